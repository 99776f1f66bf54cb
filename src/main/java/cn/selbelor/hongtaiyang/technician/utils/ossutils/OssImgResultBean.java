/*
 * Immutable holder for the address of one uploaded file, created by OSSUtils after a successful
 * put.
 */
package cn.selbelor.hongtaiyang.technician.utils.ossutils;

public class OssImgResultBean {

    private final String serverPath;

    public OssImgResultBean(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getServerPath() {
        return serverPath;
    }
}
