/*
 * Decodes a drawable resource at a reduced size and then scales it to an exact width and height.
 */
package cn.selbelor.hongtaiyang.technician.utils.aimg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageSizeUtil {

    /**
     * 按目标尺寸采样解码资源图片，再缩放成width x height
     */
    public static Bitmap getSmallBitmap(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's bounds, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Doubles the sample size while a further halving still covers the target: a 2000x1600
        // image for 400x300 stops at 4, giving 500x400, since 8 would give 250 wide.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // createScaledBitmap then stretches to exactly width x height, without keeping the aspect
        // ratio.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, resId, options), width, height, true);
    }
}
