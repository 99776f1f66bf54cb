package cn.selbelor.hongtaiyang.technician.face.camera2;

import android.hardware.camera2.CameraDevice;
import android.util.Size;

/**
 * Camera2接口
 */
public interface Camera2Listener {
    /**
     * 当预览数据改变时回调
     *
     * @param y 数据
     * @param u 数据
     * @param v 数据
     * @param previewSize 尺寸
     * @param stride 步长
     */
    void onPreview(byte[] y, byte[] u, byte[] v, Size previewSize, int stride);

    /**
     * 当摄像头打开时调用
     *
     * @param cameraDevice 摄像头实例
     * @param cameraId 摄像头id
     * @param previewSize 预览尺寸
     * @param displayOrientation 预览方向
     * @param isMirror 镜像情况
     */
    void onCameraOpened(CameraDevice cameraDevice, String cameraId, Size previewSize, int displayOrientation,
                        boolean isMirror);

    /**
     * 当摄像头关闭后回调
     */
    void onCameraClosed();

    /**
     * 当出现异常的时候回调
     *
     * @param e 异常
     */
    void onCameraError(Exception e);
}
