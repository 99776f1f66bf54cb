/*
 * Holds one activity entry's image, display type, text, subtitle, time and list of URLs.
 */
package cn.selbelor.hongtaiyang.technician.domain;

import java.util.ArrayList;

public class ActiveBean {

    public String image;
    public String showType;
    public String content;
    public String subTitle;
    public String time;
    public ArrayList<String> urls;
}
