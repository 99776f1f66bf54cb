/*
 * Full-screen portrait capture screen built on JCameraView that returns its outcome to the caller
 * through the activity result. The intent extra "type" selects the camera features and the hint
 * text. A photo finishes with result 101 and a saved image path. A video finishes with 102, the
 * video url and a saved first-frame image path. A camera error finishes with 103. onResume and
 * onPause forward to the camera view so it follows the activity's lifecycle.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;

import java.io.File;

public class CameraActivity extends AppCompatActivity {
    private JCameraView jCameraView;
    /**
     * Feature value read from the "type" extra; it is 258 when the caller sets none.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);
        initView();
    }

    /**
     * Public with a View argument so it can serve as a click handler. The dialog's type and args
     * are ignored, and confirming runs the normal back behaviour, which finishes without setting a
     * result.
     */
    public void On_Back(View view) {
        new Sure2DeleteDialog(this, "确定取消本次视频录制？", new DialogCallback() {
            @Override
            public void onCallBack(int type, Object... args) {
                onBackPressed();
            }
        }).showDialog();
    }


    private void initView() {
        jCameraView = (JCameraView) findViewById(R.id.jcameraview);

        //设置视频保存路径
        jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath()
                + File.separator + "hty_video");
        // Value 259 gets the hint about tapping for a photo and long-pressing for video. Any other
        // value, the default 258 included, gets the video-only hint.
        type = getIntent().getIntExtra("type", 258);
        jCameraView.setFeatures(type);
        if (type == 259) {
            jCameraView.setTip("轻触拍照，长按拍视频");
        } else {
            jCameraView.setTip("长按拍视频");
        }

        jCameraView.setMediaQuality(2000000);
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                Log.i("CJT", "camera error");
                // The intent carries no extras, so the caller gets only result code 103 before the
                // screen closes.
                Intent intent = new Intent();
                CameraActivity.this.setResult(103, intent);
                MyUtils.showToast(CameraActivity.this, "未知错误，请重试。");
                CameraActivity.this.finish();
            }

            @Override
            public void AudioPermissionError() {
                // Only shows a toast: unlike onError, this sets no result and leaves the screen
                // open.
                Toast.makeText(CameraActivity.this, "给点录音权限可以?", Toast.LENGTH_SHORT).show();
            }
        });

        //JCameraView监听
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                String path = FileUtil.saveBitmap("JCamera", bitmap);

                Intent intent = new Intent();
                intent.putExtra("path", path);
                Log.e("tag", "setJCameraLisenter = " + path);
                CameraActivity.this.setResult(101, intent);
                CameraActivity.this.finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                String path = FileUtil.saveBitmap("JCamera", firstFrame);
                MyUtils.showToast(CameraActivity.this, "视频已保存在“/hty_video”目录下。");
                Log.e("CJT", "url = " + url + ", Bitmap = " + path);
                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("url", url);
                CameraActivity.this.setResult(102, intent);
                CameraActivity.this.finish();
            }
        });

        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Finishes without calling setResult, so the caller receives the default cancelled
                // result with no data.
                finish();
            }
        });
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(CameraActivity.this, "Right", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //全屏显示
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |  //hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN |  //hide status bar
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

}
