/*
 * Image view shown as a square whose side follows the width it is given, because onMeasure passes
 * the width measure spec for both dimensions.
 */
package cn.selbelor.hongtaiyang.technician.mediapick.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度使用宽度的测量规格 则会正方形显示
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
