// Stand-in for AMap's GeocodeResult (see GeocodeSearch): the app only reverse geocodes, so none is ever made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
