// Stand-in for AMap's PoiResult (see com.amap.api.services.Place): the app never runs a POI search, only implements the listener.
package com.amap.api.services.poisearch;

public class PoiResult {
}
