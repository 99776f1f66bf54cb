// Stand-in for AMap's search AMapException (see com.amap.api.services.Place): the checked exception GeocodeSearch declares.
package com.amap.api.services.core;

public class AMapException extends Exception {
}
