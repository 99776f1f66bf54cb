package cn.selbelor.hongtaiyang.technician.framework;

import com.dueeeke.videoplayer.player.VideoView;

import xyz.doikki.videoplayer.controller.BaseVideoController;

/**
 * Base for a screen with one player: the subclass finds mVideoView in initViews. The player pauses,
 * resumes and is released with the screen, and gets the back key first (to leave full screen).
 */
public abstract class VideoBaseActivity extends BaseActivity {

    protected VideoView mVideoView;

    /**
     * A controller without controls of its own: a tap on the video pauses or resumes it.
     */
    protected BaseVideoController getCommenController(String url) {
        return new BaseVideoController(mActivity) {
            {
                setOnClickListener(v -> togglePlay());
            }

            @Override
            protected int getLayoutId() {
                return 0;
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.release();
    }

    @Override
    public void onBackPressed() {
        if (!mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
