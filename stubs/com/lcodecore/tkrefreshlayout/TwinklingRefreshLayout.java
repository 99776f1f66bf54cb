// Stand-in for TwinklingRefreshLayout (not served): pull down at the top to refresh, pull up at the end to load more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final float mThreshold = 60 * getResources().getDisplayMetrics().density;
    private View mHeader;
    private IBottomView mBottom;
    private RefreshListenerAdapter mListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;
    private int mDragging;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a plain View, where the library takes its header interface; this stub only shows and
     * hides the header and never reports pull progress to it, unlike the bottom view.
     */
    public void setHeaderView(View header) {
        if (mHeader != null) removeView(mHeader);
        mHeader = header;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setBottomView(IBottomView bottom) {
        if (mBottom != null) removeView(mBottom.getView());
        mBottom = bottom;
        bottom.getView().setVisibility(GONE);
        addView(bottom.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** This stand-in has no over-scroll header to show. */
    public void setOverScrollRefreshShow(boolean show) {
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void startRefresh() {
        if (mRefreshing || mLoading) return;
        mRefreshing = true;
        if (mHeader != null) mHeader.setVisibility(VISIBLE);
        moveTarget(mHeader == null ? 0 : mThreshold);
        if (mListener != null) mListener.onRefresh(this);
    }

    public void finishRefreshing() {
        mRefreshing = false;
        if (mHeader != null) mHeader.setVisibility(GONE);
        moveTarget(0);
    }

    public void finishLoadmore() {
        if (!mLoading) return;
        mLoading = false;
        mBottom.onFinish();
        mBottom.getView().setVisibility(GONE);
        mBottom.reset();
        moveTarget(0);
    }

    private void startLoadMore() {
        mLoading = true;
        mBottom.startLoadingMore();
        moveTarget(-mBottom.getView().getHeight());
        if (mListener != null) mListener.onLoadMore(this);
    }

    /** The list: the layout's own child, added before the header and bottom views. */
    private View target() {
        return getChildAt(0);
    }

    private void moveTarget(float y) {
        target().setTranslationY(y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing || mLoading) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && mEnableRefresh && !target().canScrollVertically(-1)) {
                mDragging = 1;
                if (mHeader != null) mHeader.setVisibility(VISIBLE);
            } else if (dy < -mTouchSlop && mEnableLoadmore && mBottom != null && !target().canScrollVertically(1)) {
                mDragging = -1;
                mBottom.getView().setVisibility(VISIBLE);
            }
        }
        return mDragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragging == 0) return onInterceptTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        float pull = Math.min(2 * mThreshold, Math.max(0, (ev.getY() - mDownY) * mDragging) / 2);
        float fraction = pull / mThreshold;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTarget(pull * mDragging);
                if (mDragging < 0) mBottom.onPullingUp(fraction, 2 * mThreshold, pull);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean start = ev.getActionMasked() == MotionEvent.ACTION_UP && fraction >= 1;
                if (mDragging > 0) {
                    if (start) startRefresh();
                    else finishRefreshing();
                } else {
                    mBottom.onPullReleasing(fraction, 2 * mThreshold, pull);
                    if (start) startLoadMore();
                    else {
                        mBottom.getView().setVisibility(GONE);
                        mBottom.reset();
                        moveTarget(0);
                    }
                }
                mDragging = 0;
                break;
        }
        return true;
    }
}
