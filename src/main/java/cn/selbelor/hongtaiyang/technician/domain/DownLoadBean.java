package cn.selbelor.hongtaiyang.technician.domain;

public class DownLoadBean {

    public String shareTitle;
    /**
     * bgResId is an int, so it reads 0 when never set.
     */
    public int bgResId;
    public String shareContent;
    public String name;
    public String url;
}
