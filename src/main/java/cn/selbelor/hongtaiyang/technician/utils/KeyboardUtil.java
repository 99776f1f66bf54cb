/*
 * On every global layout of the decor view, sets contentView's bottom padding to the height hidden
 * below the visible frame when that exceeds a quarter of the decor height, and to zero otherwise.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 沉浸式状态栏下adjustResize不生效，软键盘弹出时给contentView底部加上键盘高度的padding
 */
public class KeyboardUtil {

    public KeyboardUtil(Activity activity, final View contentView) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            int diff = decorView.getHeight() - r.bottom;
            // With a 2000 px decor and r.bottom at 1200, diff 800 beats 500 and becomes the
            // padding; a 100 px gap stays 0.
            int padding = diff > decorView.getHeight() / 4 ? diff : 0;
            if (contentView.getPaddingBottom() != padding) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), padding);
            }
        });
    }
}
