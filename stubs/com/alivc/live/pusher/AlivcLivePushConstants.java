// Stand-in for Alivc live pusher (not served): the licence-check result AlivcLiveBase reports.
package com.alivc.live.pusher;

public class AlivcLivePushConstants {
    public enum AlivcLiveLicenseCheckResultCode {
        INVALID
    }
}
