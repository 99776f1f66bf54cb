/*
 * Wraps a single URL string, which is set through the constructor.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class UrlBean {
    public String url;

    public UrlBean(String url) {
        this.url = url;
    }
}
