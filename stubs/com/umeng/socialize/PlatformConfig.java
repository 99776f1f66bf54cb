// Stand-in for Umeng share's PlatformConfig (not served): the stand-in platforms (see UMShareAPI) need no keys.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setQQZone(String appId, String appKey) {
    }

    public static void setQQFileProvider(String authority) {
    }

    public static void setWeixin(String appId, String appSecret) {
    }
}
