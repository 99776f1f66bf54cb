// Stand-in for Alivc live pusher (not served): the licence-check callback of AlivcLiveBase.
package com.alivc.live.pusher;

public interface AlivcLiveBaseListener {
    void onLicenceCheck(AlivcLivePushConstants.AlivcLiveLicenseCheckResultCode result, String reason);
}
