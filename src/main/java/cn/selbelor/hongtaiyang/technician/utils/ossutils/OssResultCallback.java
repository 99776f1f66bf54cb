/*
 * Single-file counterpart of OssMultiResultCallback, used by the one-path upload.
 */
package cn.selbelor.hongtaiyang.technician.utils.ossutils;

public interface OssResultCallback {
    /**
     * 主线程回调；失败时bean为null
     */
    void OnOssResultListener(boolean success, OssImgResultBean bean);
}
