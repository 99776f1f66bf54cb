// Stand-in for CJT's cameralibrary (not served): a button tap on JCameraView.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
