/*
 * Holds a user's nickname, mobile, remark, avatar, time, face token, user id and colleconId.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class UserBean {

    public String nickName;
    public String mobile;
    public String remark;
    public String avatar;
    public String time;
    public String faceToken;
    public String userId;
    public String colleconId;
}
