/*
 * Plays one video. The url from the "url" extra is handed both to a controller built by
 * getCommenController and to the VideoView. Playback starts only when the url is non-empty.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.text.TextUtils;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.VideoBaseActivity;

import com.dueeeke.videoplayer.player.VideoView;

public class JustVideoPlayActivity extends VideoBaseActivity {


    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_just_video_play);
    }

    @Override
    public void initViews() {
        mVideoView = (VideoView) findViewById(R.id.player);
        String videoUrl = getIntent().getStringExtra("url");
        mVideoView.setVideoController(getCommenController(videoUrl));
        // An empty or absent url leaves the player idle.
        if ((mVideoView != null) && (!TextUtils.isEmpty(videoUrl))) {
            mVideoView.setUrl(videoUrl);
            mVideoView.start();
        }
    }

    @Override
    public void initData() {

    }
}
