/*
 * A LinearLayout whose height always follows its width at 40/69; the parent's height spec is
 * ignored.
 */
package cn.selbelor.hongtaiyang.technician.weidgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 宽高比69:40的LinearLayout，高度由宽度决定
 */
public class LinearLayout_69_40 extends LinearLayout {

    public LinearLayout_69_40(Context context) {
        super(context);
    }

    public LinearLayout_69_40(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 690 gives 400; 1080 gives 43200/69 = 626, rounded down.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 40 / 69, MeasureSpec.EXACTLY));
    }
}
