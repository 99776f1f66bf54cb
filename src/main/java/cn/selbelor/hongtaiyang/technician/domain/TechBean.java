/*
 * Holds one technician's nickname, avatar and user id.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class TechBean {

    public String nickName;
    public String avatar;
    public String userId;
}
