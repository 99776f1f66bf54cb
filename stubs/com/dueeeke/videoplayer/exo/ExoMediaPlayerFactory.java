// Stand-in for dkplayer's ExoPlayer factory (ExoPlayer is not on the class path): hands on to the platform MediaPlayer factory.
package com.dueeeke.videoplayer.exo;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;

public class ExoMediaPlayerFactory {

    public static AndroidMediaPlayerFactory create() {
        return AndroidMediaPlayerFactory.create();
    }
}
