// Stand-in for Alivc live pusher (not served; a licence server): registerSDK always refuses the licence.
package com.alivc.live.pusher;

public class AlivcLiveBase {
    private static AlivcLiveBaseListener listener;

    public static void setListener(AlivcLiveBaseListener l) {
        listener = l;
    }

    public static void registerSDK() {
        if (listener != null)
            listener.onLicenceCheck(AlivcLivePushConstants.AlivcLiveLicenseCheckResultCode.INVALID, "无有效许可证，直播推流不可用");
    }
}
