/*
 * A flow layout: visible children are placed left to right and wrap to a new line when the next
 * one would overflow. The same walk, placeChildren, runs twice. In onMeasure it only sums up the
 * content size from the children's measured sizes; in onLayout it also positions them. Both passes
 * use one spacing value between items and between lines.
 */
package cn.selbelor.hongtaiyang.technician.weidgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向排列，一行放不下时换行（标签流式布局）
 */
public class HorizontalLearLayout extends ViewGroup {

    /**
     * 8 dp converted to pixels, e.g. 24 px at density 3; used both across a line and between
     * lines.
     */
    private final int spacing;

    public HorizontalLearLayout(Context context) {
        this(context, null);
    }

    public HorizontalLearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width nothing ever wraps, and all children stay on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // The children must be measured first, because placeChildren reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int[] size = placeChildren(maxWidth, false);
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given, so when onMeasure received an exact width, the lines
        // break at the same children as they did there.
        placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * 按行排列子View，返回内容宽高；layout为true时同时摆放
     */
    private int[] placeChildren(int maxWidth, boolean layout) {
        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // x > 0 keeps a child wider than the line on its own line instead of starting an empty
            // one. With maxWidth 100, spacing 8 and widths 60, 30, 50: the first sits at 0, the
            // second at 68 (ending at 98 ≤ 100), and the third wraps to a new line.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            // Measured to the child's right edge, so the trailing spacing is not counted: the
            // example above uses 98.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
        // The content height ends at the bottom of the last line with no spacing after it; with no
        // visible child the result is {0, 0}.
        return new int[]{usedWidth, y + lineHeight};
    }
}
