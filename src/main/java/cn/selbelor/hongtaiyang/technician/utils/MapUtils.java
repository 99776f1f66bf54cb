/*
 * Adds a map marker at the last location stored in MyApplication.latitude and longitude, drawn as
 * a filled anti-aliased circle on a 32x32 bitmap.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.selbelor.hongtaiyang.technician.application.MyApplication;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class MapUtils {

    /**
     * 蓝点：在最近一次定位到的位置(MyApplication.latitude/longitude)标出"我的位置"，还没有定位时不标
     */
    public static void lanDian(AMap aMap) {
        // Both coordinates at exactly 0 count as not yet located, so nothing is added; each other
        // call adds one more marker.
        if (MyApplication.latitude == 0 && MyApplication.longitude == 0) {
            return;
        }
        int size = 32;
        Bitmap dot = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#2693D4"));
        // The radius is half the size, so the circle touches all four edges; anchor 0.5, 0.5
        // centres it on the coordinate.
        new Canvas(dot).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        aMap.addMarker(new MarkerOptions()
                .position(new LatLng(MyApplication.latitude, MyApplication.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(dot))
                .anchor(0.5f, 0.5f));
    }
}
