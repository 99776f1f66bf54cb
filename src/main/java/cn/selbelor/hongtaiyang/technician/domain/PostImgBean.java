/*
 * Wraps one image URL that is set by the constructor; toString prints it as
 * PostImgBean{url='...'}, with 'null' shown for a null URL.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class PostImgBean {

    public String url;

    public PostImgBean(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "PostImgBean{" +
                "url='" + url + '\'' +
                '}';
    }
}
