/*
 * Drives one camera through Camera2. start creates a background HandlerThread and picks the
 * camera, preview size and display orientation. It then opens the camera at once, or later once
 * the TextureView's surface exists. After opening, one session feeds both the TextureView surface
 * and a YUV ImageReader, and each acquired frame's three planes are copied to arrays and passed to
 * the listener with the Y row stride. Methods that change state synchronize on the helper, and the
 * open and configure callbacks close late arrivals when stop has run meanwhile.
 */
package cn.selbelor.hongtaiyang.technician.face.camera2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * 用Camera2在TextureView上预览，并通过ImageReader(YUV_420_888)把每帧的Y/U/V分量交给Camera2Listener。
 * 相机在后台线程上打开；任何失败都通过onCameraError回调。
 */
public class Camera2Helper {

    private final Context context;
    private final Camera2Listener listener;
    private final TextureView textureView;
    private final Point maxPreviewSize, minPreviewSize, previewViewSize;
    /**
     * Surface.ROTATION_* index 0..3; setUpCamera multiplies it by 90 to get degrees.
     */
    private final int rotation;
    /**
     * Preferred camera id; switchCamera rewrites it, and setUpCamera falls back to the first id
     * when it is null or not in the list.
     */
    private String specificCameraId;

    /**
     * The id actually opened, which can differ from specificCameraId.
     */
    private String cameraId;
    private Size previewSize;
    private int displayOrientation;
    private boolean isMirror;
    /**
     * thread doubles as the started flag: start returns early while it is set, and onOpened closes
     * a camera that arrives after stop has cleared it.
     */
    private HandlerThread thread;
    private Handler handler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private ImageReader imageReader;

    private Camera2Helper(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        textureView = builder.textureView;
        maxPreviewSize = builder.maxPreviewSize;
        minPreviewSize = builder.minPreviewSize;
        previewViewSize = builder.previewViewSize;
        rotation = builder.rotation;
        specificCameraId = builder.specificCameraId;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("Camera2Helper");
        thread.start();
        handler = new Handler(thread.getLooper());
        try {
            // On a setup failure, stop undoes the new thread before the error is reported, so
            // start can be called again later.
            setUpCamera();
        } catch (Exception e) {
            stop();
            listener.onCameraError(e);
            return;
        }
        // When the surface is not ready yet, openCamera runs from onSurfaceTextureAvailable
        // instead.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceListener);
        }
    }

    public synchronized void stop() {
        // Teardown goes session first, then the device, then the reader whose surface the session
        // used, then the thread the callbacks ran on.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
            // onCameraClosed fires only when a device was actually open.
            listener.onCameraClosed();
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (thread != null) {
            // quitSafely lets messages already due finish before the looper ends; handler is
            // nulled so openCamera does nothing afterwards.
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public void release() {
        stop();
        // Detaching the listener keeps a surface that becomes available later from reopening the
        // camera.
        textureView.setSurfaceTextureListener(null);
    }

    /**
     * 切换到下一个摄像头
     */
    public synchronized void switchCamera() {
        try {
            List<String> ids = Arrays.asList(getManager().getCameraIdList());
            // With fewer than two cameras nothing changes and the current camera keeps running.
            if (ids.size() < 2) {
                return;
            }
            // Takes the next id in the system list and wraps around: for ids [0,1,2] with current
            // 2, (2+1)%3 gives 0. When cameraId is not in the list, indexOf gives -1 and the first
            // id is chosen.
            specificCameraId = ids.get((ids.indexOf(cameraId) + 1) % ids.size());
        } catch (Exception e) {
            listener.onCameraError(e);
            return;
        }
        // The switch takes effect through a full restart, because setUpCamera reads
        // specificCameraId.
        stop();
        start();
    }

    private CameraManager getManager() {
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * 选摄像头（优先specificCameraId）、预览尺寸、显示方向
     */
    private void setUpCamera() throws CameraAccessException {
        String[] ids = getManager().getCameraIdList();
        if (ids.length == 0) {
            throw new IllegalStateException("没有可用的摄像头");
        }
        cameraId = Arrays.asList(ids).contains(specificCameraId) ? specificCameraId : ids[0];
        CameraCharacteristics characteristics = getManager().getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Sizes come from those offered for SurfaceTexture output; createSession uses the same
        // size for the ImageReader.
        previewSize = choosePreviewSize(map.getOutputSizes(SurfaceTexture.class));
        Integer sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        isMirror = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        int degrees = rotation * 90;
        int sensorOrientation = sensor == null ? 0 : sensor;
        // Back camera with sensor 90 and rotation 0: (90-0+360)%360 gives 90. Front camera with
        // sensor 270 and rotation 0: (360-270%360)%360 gives 90, and the front case also reports
        // isMirror.
        displayOrientation = isMirror ? (360 - (sensorOrientation + degrees) % 360) % 360 : (sensorOrientation - degrees + 360) % 360;
    }

    /**
     * 在最小、最大尺寸之间选宽高比最接近预览控件的尺寸，没有合适的就用第一个
     */
    private Size choosePreviewSize(Size[] sizes) {
        // The ratio is the long side over the short side, so portrait and landscape views compare
        // alike; a missing or zero view size falls back to 16:9. A 1080x2160 view gives 2.0.
        float viewRatio = previewViewSize == null || previewViewSize.x == 0 || previewViewSize.y == 0 ? 16f / 9
                : (float) Math.max(previewViewSize.x, previewViewSize.y) / Math.min(previewViewSize.x, previewViewSize.y);
        Size best = null;
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            // Sizes whose area is above the max or below the min are skipped; a null bound means
            // no limit on that side.
            if (maxPreviewSize != null && area > (long) maxPreviewSize.x * maxPreviewSize.y
                    || minPreviewSize != null && area < (long) minPreviewSize.x * minPreviewSize.y) {
                continue;
            }
            // Strict less-than keeps the earliest of equally close sizes. With a view ratio of
            // 2.0, 1920x1080 (diff 0.22) loses to 1440x720 (diff 0).
            if (best == null || ratioDiff(size, viewRatio) < ratioDiff(best, viewRatio)) {
                best = size;
            }
        }
        // When every size is filtered out, the first offered size is used regardless of the
        // bounds.
        return best != null ? best : sizes[0];
    }

    private static float ratioDiff(Size size, float ratio) {
        return Math.abs((float) Math.max(size.getWidth(), size.getHeight()) / Math.min(size.getWidth(), size.getHeight()) - ratio);
    }

    private synchronized void openCamera() {
        // A null handler means stop has already run, so a surface that becomes ready afterwards
        // opens nothing.
        if (handler == null) {
            return;
        }
        try {
            // Device callbacks go to deviceCallback on the background handler.
            getManager().openCamera(cameraId, deviceCallback, handler);
        } catch (Exception e) {
            listener.onCameraError(e);
        }
    }

    private synchronized void createSession(CameraDevice camera) throws CameraAccessException {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        // The TextureView buffer is given the chosen preview size, so the preview and the reader
        // frames share one size.
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface surface = new Surface(texture);
        // maxImages of 2, together with acquireLatestImage, lets a slow consumer skip frames
        // instead of stalling the stream.
        imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(imageListener, handler);
        final CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        request.addTarget(surface);
        request.addTarget(imageReader.getSurface());
        request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        camera.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession captureSession) {
                synchronized (Camera2Helper.this) {
                    // stop can close the device while the session is still being configured; such
                    // a late session is closed instead of kept.
                    if (cameraDevice == null) {
                        captureSession.close();
                        return;
                    }
                    session = captureSession;
                    try {
                        // The repeating request has no capture callback; frames reach the listener
                        // only through the ImageReader.
                        session.setRepeatingRequest(request.build(), null, handler);
                    } catch (Exception e) {
                        listener.onCameraError(e);
                    }
                }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession captureSession) {
                listener.onCameraError(new IllegalStateException("预览配置失败"));
            }
        }, handler);
    }

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (Camera2Helper.this) {
                // stop ran before the camera finished opening, so the new device is closed and not
                // stored.
                if (thread == null) {
                    camera.close();
                    return;
                }
                cameraDevice = camera;
                try {
                    createSession(camera);
                } catch (Exception e) {
                    listener.onCameraError(e);
                    return;
                }
            }
            // Reported outside the lock after createCaptureSession has been requested; the size,
            // orientation and mirror values come from setUpCamera.
            listener.onCameraOpened(camera, cameraId, previewSize, displayOrientation, isMirror);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            synchronized (Camera2Helper.this) {
                // Only the device field is cleared here; the session, reader and thread stay until
                // stop.
                cameraDevice = null;
            }
            listener.onCameraClosed();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            synchronized (Camera2Helper.this) {
                cameraDevice = null;
            }
            // error is the CameraDevice.StateCallback ERROR_* code passed through as a number.
            listener.onCameraError(new IllegalStateException("摄像头错误：" + error));
        }
    };

    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireLatestImage drops older queued images and returns null when none is ready.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            Image.Plane[] planes = image.getPlanes();
            // In YUV_420_888, plane 0 is Y, 1 is U and 2 is V; only the Y row stride is passed,
            // not the U/V pixel or row strides.
            listener.onPreview(toBytes(planes[0].getBuffer()), toBytes(planes[1].getBuffer()), toBytes(planes[2].getBuffer()),
                    previewSize, planes[0].getRowStride());
            // Closing returns the buffer to the reader; without it both slots would fill and no
            // further frames would arrive.
            image.close();
        }
    };

    private static byte[] toBytes(ByteBuffer buffer) {
        // Copies the remaining bytes, which moves the buffer position to its limit.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Used when the surface becomes ready after start; openCamera ignores the call after
            // stop.
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Values are copied into the helper by build. The helper uses context, listener and
     * textureView without null checks, so they must be set. rotation defaults to 0, and an unset
     * specificCameraId leads to the first camera.
     */
    public static final class Builder {
        private Context context;
        private Camera2Listener listener;
        private TextureView textureView;
        private Point maxPreviewSize, minPreviewSize, previewViewSize;
        private String specificCameraId;
        private int rotation;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder cameraListener(Camera2Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder previewOn(TextureView textureView) {
            this.textureView = textureView;
            return this;
        }

        public Builder maxPreviewSize(Point maxPreviewSize) {
            this.maxPreviewSize = maxPreviewSize;
            return this;
        }

        public Builder minPreviewSize(Point minPreviewSize) {
            this.minPreviewSize = minPreviewSize;
            return this;
        }

        public Builder previewViewSize(Point previewViewSize) {
            this.previewViewSize = previewViewSize;
            return this;
        }

        public Builder specificCameraId(String specificCameraId) {
            this.specificCameraId = specificCameraId;
            return this;
        }

        /**
         * @param rotation 屏幕方向，Surface.ROTATION_0..270
         */
        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Camera2Helper build() {
            return new Camera2Helper(this);
        }
    }
}
