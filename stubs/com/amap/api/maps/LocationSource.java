// Stand-in for AMap's LocationSource (see AMap): the type the map screens implement.
package com.amap.api.maps;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
    }
}
