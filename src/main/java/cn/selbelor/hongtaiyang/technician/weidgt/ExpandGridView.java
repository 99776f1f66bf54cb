/*
 * A GridView measured tall enough for every row, so an enclosing scroll view does the scrolling
 * instead of the grid.
 */
package cn.selbelor.hongtaiyang.technician.weidgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部行的GridView，放在可滚动的页面中
 */
public class ExpandGridView extends GridView {

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size makes GridView report the height of all its rows. The
        // shift keeps the size within the 30 bits that a MeasureSpec leaves for size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
