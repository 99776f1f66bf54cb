/*
 * Thin Glide wrappers that load a URL or a drawable resource into an ImageView, optionally with
 * one fallback image used both while loading and on error.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class JustGlide {

    public static void justGlide(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void justGlide(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * 加载中和加载失败都显示defaultResId
     */
    public static void justGlide(Context context, String url, ImageView imageView, int defaultResId) {
        Glide.with(context).load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
    }
}
