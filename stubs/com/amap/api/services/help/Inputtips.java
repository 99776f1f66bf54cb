// Stand-in for AMap's Inputtips (AMap's servers can't be reached): the places in com.amap.api.services.Place whose
// name or address holds the keyword, answered on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Place;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        String key = query.keyword == null ? "" : query.keyword.trim();
        for (Place p : Place.ALL) {
            if (key.isEmpty() || !(p.name.contains(key) || p.address.contains(key))) continue;
            // With the city limit on, only a city-name prefix is matched here. A city code or
            // adcode, which AMap's Inputtips also accepts as the city, therefore filters out every
            // tip.
            if (query.cityLimit && query.city != null && !p.city.startsWith(query.city)) continue;
            tips.add(new Tip(p.name, p.province + p.city + p.district, p.address, new LatLonPoint(p.lat, p.lon)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
