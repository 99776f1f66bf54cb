/*
 * A centred grey text used as the refresh layout's bottom view. It shows the pull, release,
 * loading and finished states of loading more, and the layout drives it through the IBottomView
 * callbacks.
 */
package cn.selbelor.hongtaiyang.technician.weidgt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IBottomView;

/**
 * 刷新控件底部的加载更多文字
 */
public class LoadMoreLoadingView extends TextView implements IBottomView {

    public LoadMoreLoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#666666"));
        // 12 dp above and below, e.g. 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        // Starts with the same text that reset restores.
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {
        // At fraction 1 or above the text asks the user to release; below that it asks them to
        // keep pulling.
        setText(fraction >= 1 ? "松开加载更多" : "上拉加载更多");
    }

    @Override
    public void startLoadingMore() {
        setText("加载中…");
    }

    @Override
    public void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {
    }

    @Override
    public void onFinish() {
        setText("加载完成");
    }

    @Override
    public void reset() {
        setText("上拉加载更多");
    }
}
