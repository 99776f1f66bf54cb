/*
 * Reads a local video's duration in milliseconds through MediaMetadataRetriever.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.media.MediaMetadataRetriever;

public class FileUtils {

    /**
     * 本地视频时长（毫秒），读取失败为0
     */
    public static int getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Any failure falls to the catch and gives 0, including a missing duration, since
            // parseInt throws on null; the retriever is released in every case.
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
