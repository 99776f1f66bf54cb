// Stand-in for CJT's cameralibrary (not served): camera errors from JCameraView.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
