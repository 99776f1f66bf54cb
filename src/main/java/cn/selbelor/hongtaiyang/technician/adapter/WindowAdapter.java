/*
 * One object serves as the AMap info-window adapter, the marker-click listener and the
 * window-click listener, so a single instance is set for all three roles. A marker click opens
 * that marker's window and a click on the window hides it. The window is a white vertical box,
 * built in code, with the title above the snippet.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * 地图标记的信息窗：显示标记的标题和说明，点标记时弹出，点信息窗时收起。
 */
public class WindowAdapter implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {

    private Context context;

    public WindowAdapter(Context context) {
        this.context = context;
    }

    /**
     * A marker with neither title nor snippet has no window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Null is returned when both texts are empty, so no view is built for such a marker.
        if (TextUtils.isEmpty(marker.getTitle()) && TextUtils.isEmpty(marker.getSnippet())) {
            return null;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Padding values are raw pixels, not dp.
        layout.setPadding(24, 16, 24, 16);
        TextView tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setText(marker.getTitle());
        layout.addView(tvTitle);
        TextView tvSnippet = new TextView(context);
        tvSnippet.setTextColor(Color.parseColor("#666666"));
        tvSnippet.setText(marker.getSnippet());
        layout.addView(tvSnippet);
        return layout;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        // Returning true marks the click as handled, so the map's default marker-click handling
        // does not also run.
        return true;
    }
}
