// Stand-in for AMap's PoiItem (see com.amap.api.services.Place): a place near a reverse-geocoded point.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;

    public PoiItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
