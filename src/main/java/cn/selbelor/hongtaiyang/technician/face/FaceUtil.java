/*
 * Drives a Camera2 preview on a TextureView and turns one requested frame into a Bitmap. After
 * onCreate, the view's first layout triggers a camera-permission check; if permission is missing
 * it shows a notice dialog and makes a system request, then builds a Camera2Helper sized to the
 * view and starts it. The helper feeds YUV planes to onPreview, which drops frames until getFace
 * arms a one-shot flag. That frame is then converted, downscaled, rotated and mirrored on a single
 * worker thread, and passed to callback with type 1 on the UI thread. The host Activity must
 * forward onRequestPermissionsResult, onPause, onResume and onDestroy.
 */
package cn.selbelor.hongtaiyang.technician.face;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraDevice;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.face.camera2.Camera2Helper;
import cn.selbelor.hongtaiyang.technician.face.camera2.Camera2Listener;
import cn.selbelor.hongtaiyang.technician.face.util.ImageUtil;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceUtil implements ViewTreeObserver.OnGlobalLayoutListener, Camera2Listener {
    private static final String TAG = "MainActivity";
    /**
     * 所需的所有权限信息
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };
    /**
     * This request code is shared by requestPermissions and onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    /**
     * Passed to the helper as the camera to open, and compared with openedCameraId when deciding
     * whether to mirror a captured frame.
     */
    private static final String CAMERA_ID = "1";
    private TextureView textureView;
    private int displayOrientation;
    private boolean isMirrorPreview;
    private int currentIndex = 0;
    private Camera2Helper camera2Helper;
    /**
     * The conversion buffer is allocated on the first captured frame from its stride and height,
     * then reused; only the single worker thread writes it.
     */
    private byte[] nv21;
    /**
     * Single-threaded, so queued frame conversions run one at a time, in order, and never touch
     * nv21 at the same time.
     */
    private ExecutorService imageProcessExecutor;
    private static final int PROCESS_INTERVAL = 50;
    private String openedCameraId;
    private Activity mActivity;
    /**
     * Receives type 1 and the captured Bitmap on the UI thread; when it is null, the frame is
     * still converted and then discarded.
     */
    public DialogCallback callback;

    /**
     * Must run first, because it sets the activity, view and executor that every later call uses.
     * The camera is not opened here but on the view's first layout, once its size is known.
     */
    public void onCreate(Activity activity, TextureView preview) {
        mActivity = activity;
        textureView = preview;
        imageProcessExecutor = Executors.newSingleThreadExecutor();
        initView();
    }

    private void initView() {
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Returns true for a null or empty list. Otherwise &= checks every permission without stopping
     * early and yields false if any one is not granted.
     */
    private boolean checkPermissions(String[] neededPermissions) {
        if (neededPermissions == null || neededPermissions.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String neededPermission : neededPermissions) {
            allGranted &= ContextCompat.checkSelfPermission(mActivity, neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    /**
     * Reads the view's width and height, so it must run after layout. The helper picks a preview
     * size between 1280x720 and 1920x1080 and is started right away.
     */
    private void initCamera() {
        camera2Helper = new Camera2Helper.Builder()
                .cameraListener(this)
                .maxPreviewSize(new Point(1920, 1080))
                .minPreviewSize(new Point(1280, 720))
                .specificCameraId(CAMERA_ID)
                .context(mActivity)
                .previewOn(textureView)
                .previewViewSize(new Point(textureView.getWidth(), textureView.getHeight()))
                .rotation(mActivity.getWindowManager().getDefaultDisplay().getRotation())
                .build();
        camera2Helper.start();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must match the request code 1 passed to requestPermissions in checkPermissionAndOpenCamera.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            // Each result contributes 1 if granted and 0 otherwise, and the AND keeps 1 only when
            // all are granted. For example, [granted, denied] goes 1 then 0 and shows the toast.
            // An empty result array leaves 1 and opens the camera.
            int allPermission = 1;
            for (int j : grantResults) {
                allPermission = allPermission & (j == PackageManager.PERMISSION_GRANTED ? 1 : 0);
            }
            if (allPermission != 0) {
                initCamera();
            } else {
                Toast.makeText(mActivity, "权限被拒绝，如需该功能，请在设置中手动开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // Removed before acting, so later relayouts do not re-run the permission check or build a
        // second helper.
        textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        checkPermissionAndOpenCamera();
    }

    public void checkPermissionAndOpenCamera() {
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            new PermissonNoticeDialog(mActivity, "App摄像头权限：使用人脸识别快速登录及人脸认证需要开启摄像头权限。", new DialogCallback() {
                @Override
                public void onCallBack(int type, Object... obj) {
                    // Only type 1 from the dialog leads to the system request; any other type
                    // leaves the camera unopened until this method is called again.
                    if (type == 1) {
                        ActivityCompat.requestPermissions(mActivity, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
                    }
                }
            }).showDialog();
        } else {
            initCamera();
        }
    }

    public void onPause() {
        // camera2Helper exists only after permission is granted and initCamera has run, so pause
        // and resume before that do nothing.
        if (camera2Helper != null) {
            camera2Helper.stop();
        }
    }

    public void onResume() {
        if (camera2Helper != null) {
            camera2Helper.start();
        }
    }

    @Override
    public void onCameraOpened(CameraDevice cameraDevice, String cameraId, final Size previewSize, final int displayOrientation, boolean isMirror) {
        Log.i(TAG, "onCameraOpened:  previewSize = " + previewSize.getWidth() + "x" + previewSize.getHeight());
        // These values are read later by the worker thread to orient and mirror captured frames.
        this.displayOrientation = displayOrientation;
        this.isMirrorPreview = isMirror;
        this.openedCameraId = cameraId;
    }

    private boolean captureRequested;

    @Override
    public synchronized void onPreview(final byte[] y, final byte[] u, final byte[] v, final Size previewSize, final int stride) {
        // The flag is cleared before the work is queued, so one getFace call yields at most one
        // processed frame. Further frames are dropped until the flag is armed again.
        if (!captureRequested) {
            return;
        } else {
            captureRequested = false;
        }
        // After onDestroy the executor is null or shut down, so execute throws; the catch swallows
        // the exception and the frame is lost.
        try {
            imageProcessExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (nv21 == null) {
                        // NV21 holds a full Y plane plus an interleaved VU plane of half that
                        // size. For example, stride 1280 and height 720 give 1280*720*3/2 =
                        // 1,382,400 bytes.
                        nv21 = new byte[stride * previewSize.getHeight() * 3 / 2];
                    }
                    // The ratio of Y length to U length shows the chroma layout: 2 means chroma is
                    // halved only horizontally, and 4 means it is halved in both directions, e.g.
                    // 921,600 / 230,400 = 4 for 1280x720. Any other ratio skips conversion, and
                    // nv21 keeps its earlier contents.
                    if (y.length / u.length == 2) {
                        ImageUtil.yuv422ToYuv420sp(y, u, v, nv21, stride, previewSize.getHeight());
                    } else if (y.length / u.length == 4) {
                        ImageUtil.yuv420ToYuv420sp(y, u, v, nv21, stride, previewSize.getHeight());
                    }
                    // The width is the stride so that rows line up with any padding; the crop
                    // rectangle below limits the JPEG to the real preview width.
                    YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, stride, previewSize.getHeight(), null);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    yuv.compressToJpeg(new Rect(0, 0, previewSize.getWidth(), previewSize.getHeight()), 100, stream);
                    byte[] jpg = stream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at a quarter of each dimension, so a 1280x720 frame becomes 320x180,
                    // with one sixteenth of the pixels.
                    options.inSampleSize = 4;
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length, options);

                    Matrix matrix = new Matrix();
                    // Camera "0" is rotated by displayOrientation and every other camera by its
                    // negative; with 90, camera 0 turns +90 degrees and camera 1 turns -90
                    // degrees.
                    matrix.postRotate("0".equals(openedCameraId) ? displayOrientation : -displayOrientation);
                    // XOR flips horizontally when exactly one of the two conditions holds. Camera
                    // 1 with a non-mirrored preview is flipped, camera 1 with a mirrored preview
                    // is not, and any other camera is flipped only if its preview is mirrored.
                    if (CAMERA_ID.equals(openedCameraId) ^ isMirrorPreview) {
                        matrix.postScale(-1, 1);
                    }
                    // Applies the rotation and the flip to the whole downscaled bitmap, producing
                    // one new bitmap without filtering.
                    final Bitmap previewBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread, so the callback can update views directly.
                            // callback is read at delivery time, so one set after the capture was
                            // armed still receives the frame.
                            if (callback != null)
                                callback.onCallBack(1, previewBitmap);
                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onCameraClosed() {
        Log.i(TAG, "onCameraClosed: ");
    }

    @Override
    public void onCameraError(Exception e) {
        e.printStackTrace();
    }

    public void onDestroy() {
        // shutdown lets an already queued frame finish but rejects new ones, which onPreview's
        // catch then absorbs. The field is nulled so a second onDestroy skips this step.
        if (imageProcessExecutor != null) {
            imageProcessExecutor.shutdown();
            imageProcessExecutor = null;
        }
        if (camera2Helper != null) {
            camera2Helper.release();
        }
    }

    public void switchCamera(View v) {
        // Does nothing until the helper has been created, which happens only after permission is
        // granted.
        if (camera2Helper != null) {
            camera2Helper.switchCamera();
        }
    }

    /**
     * Arms capture of just the next preview frame. Synchronized like onPreview, so the camera
     * thread sees the flag.
     */
    public synchronized void getFace() {
        captureRequested = true;
    }
}
