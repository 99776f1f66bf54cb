// Stand-in for AMap's MapView (a renderer; AMap's SDK needs its native one): no tiles, only the markers' icons on a plain
// ground at their Web-Mercator places around the camera target; taps go to markers or, as a LatLng, to the map.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE4));
        paint.setColor(Color.RED);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here. AMap's MapView needs them forwarded to create,
     * resume, pause and free its renderer and to save its state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private double scale() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
    }

    private double worldX(double lon) {
        return (lon + 180) / 360 * scale();
    }

    private double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale();
    }

    private RectF bounds(Marker marker) {
        MarkerOptions o = marker.getOptions();
        Bitmap icon = o.getIcon() == null ? null : o.getIcon().getBitmap(getContext());
        float w = icon == null ? 24 : icon.getWidth(), h = icon == null ? 24 : icon.getHeight();
        float x = (float) (worldX(o.getPosition().longitude) - worldX(map.target.longitude) + getWidth() / 2.0) - w * o.getAnchorU();
        float y = (float) (worldY(o.getPosition().latitude) - worldY(map.target.latitude) + getHeight() / 2.0) - h * o.getAnchorV();
        return new RectF(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            RectF r = bounds(marker);
            Bitmap icon = marker.getOptions().getIcon() == null ? null : marker.getOptions().getIcon().getBitmap(getContext());
            if (icon != null) canvas.drawBitmap(icon, r.left, r.top, null);
            else canvas.drawOval(r, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map.infoWindow == null) return;
        RectF r = bounds(map.shown);
        int w = map.infoWindow.getMeasuredWidth(), h = map.infoWindow.getMeasuredHeight();
        int l = (int) (r.centerX() - w / 2f), t = (int) r.top - h;
        map.infoWindow.layout(l, t, l + w, t + h);
    }

    /**
     * Only short taps are handled here. Drags and pinches never move the camera, unlike AMap's
     * MapView, which pans and zooms with gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(e.getX() - downX, e.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            Marker hit = null;
            for (int i = map.markers.size() - 1; hit == null && i >= 0; i--)
                if (bounds(map.markers.get(i)).contains(e.getX(), e.getY())) hit = map.markers.get(i);
            double wx = worldX(map.target.longitude) + e.getX() - getWidth() / 2.0;
            double wy = worldY(map.target.latitude) + e.getY() - getHeight() / 2.0;
            map.tap(hit, new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale())))), wx / scale() * 360 - 180));
        }
        return true;
    }
}
