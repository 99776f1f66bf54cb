// Stand-in for CJT's JCameraView (not served): a fake camera, like an emulator's, that takes placeholder stills only.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    private final TextView tip;
    private JCameraListener cameraListener;
    private ClickListener leftListener, rightListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        addView(tip, params(Gravity.CENTER));
        button("拍照", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setOnClickListener(v -> {
            if (cameraListener == null) return;
            // The library takes its still from the device camera and records video on a long
            // press, while this stub hands over a blank grey 240×320 bitmap on a plain tap and
            // never calls recordSuccess.
            Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GRAY);
            cameraListener.captureSuccess(photo);
        });
        button("返回", Gravity.BOTTOM | Gravity.START).setOnClickListener(v -> {
            if (leftListener != null) leftListener.onClick();
        });
        button("更多", Gravity.BOTTOM | Gravity.END).setOnClickListener(v -> {
            if (rightListener != null) rightListener.onClick();
        });
    }

    private LayoutParams params(int gravity) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(32, 32, 32, 64);
        return lp;
    }

    private Button button(String text, int gravity) {
        Button b = new Button(getContext());
        b.setText(text);
        addView(b, params(gravity));
        return b;
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    public void setJCameraLisenter(JCameraListener listener) {
        cameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightListener = listener;
    }

    // No video, sound or device here: these settings have nothing to act on, and no error is ever raised.
    public void setSaveVideoPath(String path) {
    }

    public void setFeatures(int features) {
    }

    public void setMediaQuality(int quality) {
    }

    public void setErrorLisenter(ErrorListener listener) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
