/*
 * Holds one advertisement's link, type, image, text and a video flag.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class AdBean {

    public String url;
    public String type;
    public String image;
    public String content;
    public boolean isVideo;
}
