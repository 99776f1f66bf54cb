// Stand-in for AMap's GeocodeSearch (AMap's servers can't be reached): reverse geocodes from the places in
// com.amap.api.services.Place, answering on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Place;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        List<Place> near = Place.near(query.point.getLatitude(), query.point.getLongitude());
        final RegeocodeAddress address = new RegeocodeAddress();
        if (!near.isEmpty()) {
            Place p = near.get(0);
            address.province = p.province;
            address.city = p.city;
            address.district = p.district;
            address.formatAddress = p.province + p.city + p.district + p.address;
            if (p.distanceTo(query.point.getLatitude(), query.point.getLongitude()) <= query.radius) address.building = p.name;
        }
        List<PoiItem> pois = new ArrayList<>();
        // Every place within 50 km becomes a POI here, whatever the query's radius. AMap limits
        // the returned POIs to that radius; here the radius only decides whether the building name
        // is filled in.
        for (Place p : near) pois.add(new PoiItem(p.name));
        address.pois = pois;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(address), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
