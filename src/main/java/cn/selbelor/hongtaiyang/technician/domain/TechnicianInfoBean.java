/*
 * Holds a technician's profile: personal details, image and video fields, and create and update
 * timestamps, all as strings. A one-line toString is provided for logging.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class TechnicianInfoBean {

    public String createTime;
    public String education;
    public String healthImage;
    public String high;
    public String imgs;
    public String natives;

    public String proveImages;
    public String sex;
    public String updateTime;
    public String userId;
    public String userImages;
    public String userName;
    public String userSelfinfo;
    public String userVideos;
    public String videos;
    public String waiterUserId;
    public String weight;
    public String nation;

    @Override
    public String toString() {
        // Every field appears once, in declaration order, as label='value'. A null string shows as
        // 'null', so an unset weight prints weight='null'.
        return "TechnicianInfoBean{" +
                "createTime='" + createTime + '\'' +
                ", education='" + education + '\'' +
                ", healthImage='" + healthImage + '\'' +
                ", high='" + high + '\'' +
                ", imgs='" + imgs + '\'' +
                ", natives='" + natives + '\'' +
                ", proveImage='" + proveImages + '\'' +
                ", sex='" + sex + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", userId='" + userId + '\'' +
                ", userImages='" + userImages + '\'' +
                ", userName='" + userName + '\'' +
                ", useSelfinfo='" + userSelfinfo + '\'' +
                ", userVideos='" + userVideos + '\'' +
                ", videos='" + videos + '\'' +
                ", waiterUserId='" + waiterUserId + '\'' +
                ", weight='" + weight + '\'' +
                ", nation='" + nation + '\'' +
                '}';
    }
}
