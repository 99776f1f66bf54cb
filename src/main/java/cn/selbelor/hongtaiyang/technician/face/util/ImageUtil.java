package cn.selbelor.hongtaiyang.technician.face.util;

import com.cjt2325.cameralibrary.util.LogUtil;

public class ImageUtil {
    /**
     * 把 YUV422格式的数据y,u,v 转成YUV420sp
     *
     * @param y y分量
     * @param u u分量
     * @param v v分量
     * @param nv21 y+v+u
     * @param stride 行步长
     * @param height 高度
     */
    public static void yuv422ToYuv420sp(byte[] y, byte[] u, byte[] v, byte[] nv21, int stride, int height) {
        try {
            System.arraycopy(y, 0, nv21, 0, y.length);
            // Chroma stops after half of each 422 plane is used. For example, 640x480 with stride
            // 640 gives 307200 + 76800 + 76800 = 460800, so 76800 V/U pairs follow the Y plane.
            int count = y.length + u.length / 2 + v.length / 2;
            // 每隔一个取u,v，丢弃一半色度数据
            for (int j = 0, k = stride * height; k < count; ) {
                nv21[k] = v[j];
                nv21[k + 1] = u[j];
                k += 2;
                j += 2;
            }
        } catch (Exception e) {
            LogUtil.e("yuv422ToYuv420sp_Error:" + e.getMessage());
        }
    }

    /**
     * 把YUV420的数据y,u,v 转成YUV420sp
     *
     * @param y y分量
     * @param u u分量
     * @param v v分量
     * @param nv21 y+v+u
     * @param stride 行步长
     * @param height 高度
     */
    public static void yuv420ToYuv420sp(byte[] y, byte[] u, byte[] v, byte[] nv21, int stride, int height) {
        try {
            System.arraycopy(y, 0, nv21, 0, y.length);
            // Every U and V byte is used here, with V before U in each pair to match the nv21
            // layout.
            int count = y.length + u.length + v.length;
            for (int i = stride * height, j = 0; i < count; ) {
                nv21[i++] = v[j];  //由于采集到的是u,v有些应该是v,u数组，
                nv21[i++] = u[j++];// 如果数据倒转了，则需要交换u,v
            }
        } catch (Exception e) {
            LogUtil.e("yuv420ToYuv420sp_Error:"+e.getMessage());
        }
    }
}
