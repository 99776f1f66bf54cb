/*
 * Holds one message's id, title, subtitle, times text and read flag.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class MsgBean {

    public boolean isRead;
    public String newsId;
    public String subTitle;
    public String times;
    public String title;
}
