// Stand-in for dkplayer's VideoViewConfig under its old package (not served): builds the served xyz.doikki config.
package com.dueeeke.videoplayer.player;

public class VideoViewConfig {

    public static xyz.doikki.videoplayer.player.VideoViewConfig.Builder newBuilder() {
        return xyz.doikki.videoplayer.player.VideoViewConfig.newBuilder();
    }
}
