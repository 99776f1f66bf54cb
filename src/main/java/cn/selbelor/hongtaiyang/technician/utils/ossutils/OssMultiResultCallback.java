/*
 * Receives the outcome of a multi-file OSS upload as one flag plus an ordered list of results.
 */
package cn.selbelor.hongtaiyang.technician.utils.ossutils;

import java.util.List;

public interface OssMultiResultCallback {
    /**
     * 主线程回调；成功时beans与上传的文件一一对应，有任一失败则success为false
     */
    void OnOssResultListener(boolean success, List<OssImgResultBean> beans);
}
