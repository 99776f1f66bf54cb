// Stand-in for AMap's Marker (see com.amap.api.maps.AMap, which makes them).
package com.amap.api.maps.model;

public abstract class Marker {
    private final MarkerOptions options;

    protected Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public abstract void remove();

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();
}
