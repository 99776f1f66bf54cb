/*
 * Holds the media picker's settings, the maximum pick count (default 9) and the media type
 * (default 3). They live in one shared instance reached through getInstance, and the class is
 * Parcelable so the settings can travel in a Parcel.
 */
package cn.selbelor.hongtaiyang.technician.mediapick.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaPickConfig implements Parcelable {
    //最大挑选数量
    public int maxPickNum = 9;
    //媒体类型
    @MediaPickConstants.MediaType
    public int mediaType = 3;
    private MediaPickConfig() {}
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.maxPickNum);
        dest.writeInt(this.mediaType);
    }
    /**
     * Reads the two ints in the same order writeToParcel wrote them, maxPickNum then mediaType;
     * changing the order on only one side would swap the two values.
     */
    protected MediaPickConfig(Parcel in) {
        this.maxPickNum = in.readInt();
        this.mediaType = in.readInt();
    }
    public static final Creator<MediaPickConfig> CREATOR = new Creator<MediaPickConfig>() {
        @Override
        public MediaPickConfig createFromParcel(Parcel source) {
            return new MediaPickConfig(source);
        }
        @Override
        public MediaPickConfig[] newArray(int size) {
            return new MediaPickConfig[size];
        }
    };
    /**
     * The holder class is loaded, and INSTANCE built, only on the first getInstance call. Objects
     * rebuilt through CREATOR are new instances, separate from this one.
     */
    private static class SingletonHolder {
        private static final MediaPickConfig INSTANCE = new MediaPickConfig();
    }
    public static MediaPickConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
