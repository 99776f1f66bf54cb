// Stand-in for AMap's MapsInitializer (see AMap): keeps the privacy-consent flags the app sets.
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
    static boolean privacyShown, privacyAgreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
