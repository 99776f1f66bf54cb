// Stand-in for AMap's AMapLocation (see AMapLocationClient): error code 0 and a position, or a non-zero code and why.
package com.amap.api.location;

/**
 * Unlike AMap's own AMapLocation, which extends android.location.Location, this class stands alone
 * and offers only these getters.
 */
public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    int errorCode;
    String errorInfo = "success", city = "", province = "", address = "", country = "", street = "", streetNum = "";
    double latitude, longitude;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }
}
