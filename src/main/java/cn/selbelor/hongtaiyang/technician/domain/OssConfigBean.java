/*
 * Public-field holder for the storage configuration reply: a code, plus a data object with the
 * endpoint, bucket name and access key pair.
 */
package cn.selbelor.hongtaiyang.technician.domain;

/**
 * commonServer/oss/info 的返回：{code, message, data:{endpoint, bucketName, accessKeyId, accessKeySecret}}
 */
public class OssConfigBean {

    public int code;
    public DataBean data;

    public static class DataBean {
        public String endpoint;
        public String bucketName;
        public String accessKeyId;
        public String accessKeySecret;
    }
}
