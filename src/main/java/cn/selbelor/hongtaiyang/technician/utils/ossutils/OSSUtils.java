/*
 * Uploads local files to an OSS bucket and hands back each file's path-style address
 * (endpoint/bucket/key) on the main thread. setMBean stores the configuration and drops the cached
 * client. asyncUpLoad reads that configuration once per call and gets the shared OSSClient from
 * getClient, which builds one when none is cached. It then starts one put per path at the same
 * time. The puts finish in any order, so an atomic counter and a success flag collect them, and
 * the put that finishes last posts one callback with the results in input order.
 */
package cn.selbelor.hongtaiyang.technician.utils.ossutils;

import android.app.Activity;

import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传本地文件到OSS（path-style），服务器地址为 endpoint/bucketName/objectKey。
 * 用法：先 OSSUtils.Companion.setMBean(配置)，再 asyncUpLoad；结果在主线程回调。
 */
public class OSSUtils {

    /**
     * Single shared instance: every caller shares its configuration and its client.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private OssConfigBean mBean;
        /**
         * Built lazily by getClient and reused across uploads; null after setMBean until the next
         * upload.
         */
        private OSSClient client;

        /**
         * Clearing client makes the next upload build one from the new endpoint and keys. This
         * method is synchronized with getClient, so setting the bean and clearing the client
         * cannot interleave with a client being built.
         */
        public synchronized void setMBean(OssConfigBean bean) {
            mBean = bean;
            client = null;
        }

        public void asyncUpLoad(Activity activity, String path, final OssResultCallback callback) {
            // The list holds one path, so on success it holds exactly one result and get(0) has an
            // element. On failure the list is empty, get(0) is skipped, and null is passed
            // instead.
            asyncUpLoad(activity, Collections.singletonList(path), (success, beans) -> callback.OnOssResultListener(success, success ? beans.get(0) : null));
        }

        public void asyncUpLoad(final Activity activity, List<String> paths, final OssMultiResultCallback callback) {
            // Read into a local once, so the checks and the upload below use the same
            // configuration even if setMBean runs in between.
            OssConfigBean bean = mBean;
            // An empty path list is rejected here too: with zero puts the counter below would
            // never reach zero, and no callback would run.
            if (bean == null || bean.code != 100 || bean.data == null || paths.isEmpty()) {
                MyUtils.log("OSS上传失败：未获取OSS配置或没有文件");
                // Posted through runOnUiThread like the normal result, so callers get their answer
                // on one thread whichever way the call ends.
                activity.runOnUiThread(() -> callback.OnOssResultListener(false, new ArrayList<>()));
                return;
            }
            final OssConfigBean.DataBean config = bean.data;
            OSSClient ossClient = getClient(activity, bean);
            // One slot per path, written at that path's index, so the list handed back follows the
            // order of paths whatever order the puts finish in.
            final OssImgResultBean[] results = new OssImgResultBean[paths.size()];
            // left counts the puts not yet finished. allSuccess is set false by any failure and
            // never set back to true.
            final AtomicInteger left = new AtomicInteger(paths.size());
            final AtomicBoolean allSuccess = new AtomicBoolean(true);
            for (int i = 0; i < paths.size(); i++) {
                final int index = i;
                String path = paths.get(i);
                // A random UUID without its dashes (32 hex characters) plus the file's extension,
                // e.g. /sdcard/a.jpg becomes <32 hex>.jpg. Two uploads of the same file therefore
                // get different keys.
                final String objectKey = UUID.randomUUID().toString().replace("-", "") + getExtension(path);
                ossClient.asyncPutObject(new PutObjectRequest(config.bucketName, objectKey, path), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        results[index] = new OssImgResultBean(config.endpoint + "/" + config.bucketName + "/" + objectKey);
                        finishOne();
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        MyUtils.log("OSS上传失败：" + request.getUploadFilePath() + " " + (clientException != null ? clientException : serviceException));
                        allSuccess.set(false);
                        finishOne();
                    }

                    private void finishOne() {
                        // Only the finisher whose decrement reaches zero posts. For three paths,
                        // left goes 3, 2, 1, 0, and the third finisher reports, whether its own
                        // put succeeded or not.
                        if (left.decrementAndGet() == 0) {
                            final boolean success = allSuccess.get();
                            // On failure the addresses of the puts that did succeed are dropped
                            // and an empty list is passed.
                            activity.runOnUiThread(() -> callback.OnOssResultListener(success, success ? Arrays.asList(results) : new ArrayList<>()));
                        }
                    }
                });
            }
        }

        /**
         * 人脸/证件图片的访问地址：原图按宽800缩放
         */
        public String getFaceStyleImg(String serverPath) {
            // Appends an OSS image-processing query, e.g. .../k.jpg becomes
            // .../k.jpg?x-oss-process=image/resize,w_800.
            return serverPath + "?x-oss-process=image/resize,w_800";
        }

        /**
         * The endpoint and keys come from the bean passed in, but only when no client is cached; a
         * cached client keeps its own values until setMBean clears it. The application context is
         * used, so the client does not hold on to the Activity.
         */
        private synchronized OSSClient getClient(Activity activity, OssConfigBean bean) {
            if (client == null) {
                ClientConfiguration conf = new ClientConfiguration();
                // Path-style access puts the bucket into the path, which matches the address built
                // in onSuccess.
                conf.setPathStyleAccessEnable(true);
                client = new OSSClient(activity.getApplicationContext(), bean.data.endpoint,
                        new OSSPlainTextAKSKCredentialProvider(bean.data.accessKeyId, bean.data.accessKeySecret), conf);
            }
            return client;
        }

        private static String getExtension(String path) {
            int dot = path.lastIndexOf('.');
            // A dot counts only if it comes after the last slash. /a/b.jpg gives .jpg and
            // /a.dir/file gives "". A name with no dot and no slash also gives "", because both
            // indexes are -1.
            return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
        }
    }
}
