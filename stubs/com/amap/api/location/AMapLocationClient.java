// Stand-in for AMap's AMapLocationClient (needs AMap's servers and location service): reports, on the main thread,
// the newest fix the platform's LocationManager last knew, its address from com.amap.api.services.Place when one is
// near; error 12 without location permission, 13 when no provider knows a position.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Place;

import java.util.List;

public class AMapLocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onLocationChanged(lastKnown());
            if (started && !option.onceLocation) handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation lastKnown() {
        AMapLocation result = new AMapLocation();
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (option.mockEnable || !l.isFromMockProvider()) && (best == null || l.getTime() > best.getTime()))
                    best = l;
            }
        } catch (SecurityException e) {
            result.errorCode = 12;
            result.errorInfo = "缺少定位权限";
            return result;
        }
        if (best == null) {
            result.errorCode = 13;
            result.errorInfo = "定位失败，暂无位置信息";
            return result;
        }
        // The platform's fix is passed on unconverted, in the platform's WGS-84 coordinates.
        // AMap's own location SDK reports GCJ-02 coordinates inside China, so positions here can
        // sit a few hundred metres off from what AMap would give.
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        List<Place> near = Place.near(result.latitude, result.longitude);
        if (option.needAddress && !near.isEmpty()) {
            Place p = near.get(0);
            result.country = "中国";
            result.province = p.province;
            result.city = p.city;
            result.street = p.address;
            result.address = p.province + p.city + p.district + p.address;
        }
        return result;
    }
}
