/*
 * A signature pad. A stroke in progress lives in path and is drawn on top of an offscreen bitmap.
 * When the finger lifts, the stroke is painted into the bitmap and the path is emptied. bounds
 * grows with every touched point so that saveToBitmap can crop to the written area. The bitmap
 * exists once the view has a size or an export asked for it; clear and setBackColor erase it.
 */
package cn.selbelor.hongtaiyang.technician.weidgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：手指轨迹画在背景色上，可清除，可导出为图片
 */
public class LinePathView extends View {

    /**
     * Round caps and joins with a 4 dp width, e.g. 12 px at density 3.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * 已写内容的范围，导出时用来裁掉空白
     */
    private final RectF bounds = new RectF();
    /**
     * Created and replaced only in ensureCache; cacheCanvas always draws into the current
     * cacheBitmap.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    /**
     * Used both to fill the bitmap and as its erase color, so exports show it behind the strokes.
     */
    private int backColor = Color.WHITE;
    private float lastX, lastY;

    public LinePathView(Context context) {
        this(context, null);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        // Changing the color erases everything written so far, because the bitmap is refilled with
        // the new color.
        clear();
    }

    public void clear() {
        if (cacheBitmap != null) {
            cacheBitmap.eraseColor(backColor);
        }
        path.reset();
        bounds.setEmpty();
        invalidate();
    }

    /**
     * @param clearBlank 是否裁掉四周空白
     * @param blank      裁剪后保留的边距(px)
     */
    public Bitmap saveToBitmap(boolean clearBlank, int blank) {
        // A view with no size yet still exports a 1×1 bitmap of the background. When the view is
        // laid out, these sizes match the cache, and nothing is rebuilt.
        ensureCache(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        // Nothing to crop to (no cropping asked, or nothing written): a copy of the whole pad is
        // returned.
        if (!clearBlank || bounds.isEmpty()) {
            return Bitmap.createBitmap(cacheBitmap);
        }
        // Half the stroke width is added so the outer edge of the ink is kept: blank 10 with a 12
        // px stroke gives a margin of 16.
        float margin = blank + paint.getStrokeWidth() / 2;
        // With bounds (50, 40)-(200, 120), margin 16 and a 300×200 bitmap, the crop is left 34,
        // top 24, right 216, bottom 136.
        int left = (int) Math.max(0, bounds.left - margin);
        int top = (int) Math.max(0, bounds.top - margin);
        int right = (int) Math.min(cacheBitmap.getWidth(), bounds.right + margin);
        int bottom = (int) Math.min(cacheBitmap.getHeight(), bounds.bottom + margin);
        // Width and height are kept at least 1, since createBitmap rejects zero sizes.
        return Bitmap.createBitmap(cacheBitmap, left, top, Math.max(right - left, 1), Math.max(bottom - top, 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is skipped because a bitmap cannot have a zero width or height.
        if (w > 0 && h > 0) {
            ensureCache(w, h);
        }
    }

    private void ensureCache(int w, int h) {
        // Rebuilt only when the size changes. The new bitmap starts blank, so bounds is reset to
        // match it, and earlier strokes are gone.
        if (cacheBitmap == null || cacheBitmap.getWidth() != w || cacheBitmap.getHeight() != h) {
            cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            cacheBitmap.eraseColor(backColor);
            bounds.setEmpty();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        // The live stroke goes on top of what is already committed.
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each segment curves to the midpoint of the last two points, with the previous
                // point as the control. From (10, 10) to (20, 30), the curve goes to (15, 20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stroke ends exactly at the lift point, is committed to the bitmap, then
                // reset so onDraw does not draw it a second time.
                path.lineTo(x, y);
                // Before the view has a size there is no canvas, and the stroke is dropped.
                if (cacheCanvas != null) {
                    cacheCanvas.drawPath(path, paint);
                }
                path.reset();
                break;
        }
        if (bounds.isEmpty()) {
            // The first point seeds a 1×1 rectangle: a union with an empty rectangle at 0,0 would
            // pull the origin into the bounds.
            bounds.set(x, y, x + 1, y + 1);
        } else {
            bounds.union(x, y);
        }
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
