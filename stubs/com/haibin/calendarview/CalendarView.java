// Stand-in for CalendarView (not served): the current month as a grid, days outside the range greyed, scheme days marked.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {

    private static final String WEEK = "日一二三四五六";
    /**
     * The month shown is fixed by the clock when the view is built; unlike the library view, this
     * one cannot page to other months and reports no date clicks or selection.
     */
    private final java.util.Calendar mNow = java.util.Calendar.getInstance();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity = getResources().getDisplayMetrics().density;
    private String mMin = "00000000";
    private String mMax = "99999999";
    private Map<String, Calendar> mSchemes = new HashMap<>();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCurYear() {
        return mNow.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return mNow.get(java.util.Calendar.MONTH) + 1;
    }

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        mMin = Calendar.key(minYear, minYearMonth, minYearDay);
        mMax = Calendar.key(maxYear, maxYearMonth, maxYearDay);
        invalidate();
    }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes;
        invalidate();
    }

    private int firstColumn() {
        java.util.Calendar first = (java.util.Calendar) mNow.clone();
        first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        return first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int rows() {
        return 1 + (firstColumn() + mNow.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (rows() * 44 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = 44 * mDensity;
        mPaint.setTextSize(14 * mDensity);
        for (int i = 0; i < 7; i++) {
            mPaint.setColor(Color.GRAY);
            canvas.drawText(WEEK.substring(i, i + 1), cellW * (i + 0.5f), cellH * 0.6f, mPaint);
        }
        int days = mNow.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int column = firstColumn();
        for (int day = 1; day <= days; day++, column++) {
            float x = cellW * (column % 7 + 0.5f);
            float y = cellH * (column / 7 + 1);
            String key = Calendar.key(getCurYear(), getCurMonth(), day);
            Calendar scheme = mSchemes.get(key);
            mPaint.setTextSize(14 * mDensity);
            if (scheme != null) {
                mPaint.setColor(scheme.schemeColor);
                canvas.drawCircle(x, y + cellH / 2, cellH * 0.4f, mPaint);
                mPaint.setColor(Color.WHITE);
            } else {
                mPaint.setColor(key.compareTo(mMin) < 0 || key.compareTo(mMax) > 0 ? Color.LTGRAY : Color.BLACK);
            }
            canvas.drawText(String.valueOf(day), x, y + cellH * 0.55f, mPaint);
            if (scheme != null && scheme.scheme != null) {
                mPaint.setTextSize(10 * mDensity);
                canvas.drawText(scheme.scheme, x, y + cellH * 0.85f, mPaint);
            }
        }
    }
}
