/*
 * A BGABanner whose height always follows its width at 5/17; the parent's height spec is ignored.
 */
package cn.selbelor.hongtaiyang.technician.weidgt;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.bgabanner.BGABanner;

/**
 * 宽高比17:5的轮播图，高度由宽度决定
 */
public class Banner_17_5 extends BGABanner {

    public Banner_17_5(Context context) {
        super(context);
    }

    public Banner_17_5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division rounds down: a width of 340 gives 100, and 1080 gives 5400/17 = 317.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 5 / 17, MeasureSpec.EXACTLY));
    }
}
