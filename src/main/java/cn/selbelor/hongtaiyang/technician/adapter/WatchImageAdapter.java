/*
 * Pages full-screen images, one page per URL in imgUrls, and tapping any image finishes the
 * hosting activity. Pages that destroyItem releases go into a cache, and instantiateItem takes
 * from that cache before inflating a new layout.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;

import java.util.ArrayList;
import java.util.List;

public class WatchImageAdapter extends PagerAdapter {

    private Activity activity;
    private List<String> imgUrls;
    private String content;
    /**
     * Holds detached page views; destroyItem appends to it and instantiateItem takes from the
     * front.
     */
    private List<View> cache = new ArrayList<>();

    public WatchImageAdapter(Activity activity, List<String> imgUrls, String content) {
        this.activity = activity;
        this.imgUrls = imgUrls;
        this.content = content;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v;
        // Reuse a page view released by destroyItem when available
        if (cache.size() > 0) {
            v = cache.remove(0);
        } else {
            v = View.inflate(activity, R.layout.vpitem_image_text, null);
        }
        ImageView iv_image = v.findViewById(R.id.iv_image);
        // The image is bound on every call, so a reused view takes the URL for its new position.
        JustGlide.justGlide(activity, imgUrls.get(position), iv_image);
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
        cache.add(v);
    }

    @Override
    public int getCount() {
        return imgUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

}
