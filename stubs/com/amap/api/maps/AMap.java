// Stand-in for AMap's map controller (AMap's SDK needs its native renderer): keeps markers, camera and listeners for MapView.
package com.amap.api.maps;

import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;
    Marker shown;
    View infoWindow;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        view.requestLayout();
        view.invalidate();
    }

    /**
     * This moves the camera at once. AMap's animateCamera moves it gradually over an animation
     * instead.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void remove() {
                hideInfoWindow();
                markers.remove(this);
                view.invalidate();
            }

            @Override
            public void showInfoWindow() {
                show(this);
            }

            @Override
            public void hideInfoWindow() {
                if (shown != this) return;
                view.removeView(infoWindow);
                shown = null;
                infoWindow = null;
            }
        };
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        if (shown != null) shown.hideInfoWindow();
        markers.clear();
        view.invalidate();
    }

    private void show(final Marker marker) {
        if (shown != null) shown.hideInfoWindow();
        // With no adapter, or one that returns null from both methods, no window appears here.
        // AMap falls back to its default window showing the marker's title and snippet.
        if (!markers.contains(marker) || infoWindowAdapter == null) return;
        View v = infoWindowAdapter.getInfoWindow(marker);
        if (v == null) v = infoWindowAdapter.getInfoContents(marker);
        if (v == null) return;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        shown = marker;
        infoWindow = v;
        view.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    void tap(Marker marker, LatLng point) {
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
            return;
        }
        if (shown != null) shown.hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
