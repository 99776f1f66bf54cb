/*
 * Interface through which a media loader hands back the loaded list of MediaEntity items in one
 * success call.
 */
package cn.selbelor.hongtaiyang.technician.mediapick.callback;

import cn.selbelor.hongtaiyang.technician.mediapick.entity.MediaEntity;

import java.util.List;

public interface LoadMediaCallback {
    /**
     * 加载媒体列表成功
     *
     * @param mediaList 媒体列表
     */
    void success(List<MediaEntity> mediaList);
}
