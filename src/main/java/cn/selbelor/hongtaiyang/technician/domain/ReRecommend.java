/*
 * Holds one entry's avatar, nickname, text and time.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class ReRecommend {

    public String avatar;
    public String nickName;
    public String content;
    public String times;
}
