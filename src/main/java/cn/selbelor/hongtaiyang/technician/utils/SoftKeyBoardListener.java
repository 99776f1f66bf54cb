/*
 * Watches the decor view's visible frame on each global layout and reports the keyboard shown or
 * hidden when its height moves more than 200 px from the last recorded height. The first layout
 * only records a baseline; smaller moves are ignored and leave the baseline as it is.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 根据窗口可见高度的变化判断软键盘弹出和收起
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        // A one-element array lets the lambda keep and update the remembered height between
        // layouts.
        final int[] lastHeight = {0};
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            // Baseline 1800 then 1000 gives diff 800 and keyBoardShow(800); back to 1800 gives
            // -800 and keyBoardHide(800).
            int diff = lastHeight[0] - height;
            if (lastHeight[0] == 0) {
                lastHeight[0] = height;
            } else if (diff > 200) {
                lastHeight[0] = height;
                listener.keyBoardShow(diff);
            } else if (diff < -200) {
                lastHeight[0] = height;
                listener.keyBoardHide(-diff);
            }
        });
    }
}
