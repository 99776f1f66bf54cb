// Stand-in for dkplayer's VideoViewManager under its old package (not served): sets the served xyz.doikki config.
package com.dueeeke.videoplayer.player;

public class VideoViewManager {

    public static void setConfig(xyz.doikki.videoplayer.player.VideoViewConfig config) {
        xyz.doikki.videoplayer.player.VideoViewManager.setConfig(config);
    }
}
