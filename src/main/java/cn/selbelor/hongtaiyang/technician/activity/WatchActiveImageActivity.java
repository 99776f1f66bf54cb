/*
 * Full-screen image viewer: a ViewPager pages through the image URLs passed in the path extra,
 * with a row of dot indicators marking the current page. initViews builds the adapter and one dot
 * per image, and a page listener moves the selected state between dots. initData then jumps to the
 * starting index from the intent.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.WatchImageAdapter;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;

import java.util.List;

public class WatchActiveImageActivity extends BaseActivity {

    private ViewPager vp_content;
    private List<String> imgUrls;
    private LinearLayout ll_points;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_watch_iamge_activity);
    }

    @Override
    public void initViews() {
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        // The extra must hold a serialized List of strings; the dot loop below also reads its
        // size.
        imgUrls = (List<String>) getIntent().getSerializableExtra("path");
        String content = getIntent().getStringExtra("content");
        // A missing caption becomes an empty string before it reaches the adapter.
        if(TextUtils.isEmpty(content)){
            content="";
        }
        vp_content.setAdapter(new WatchImageAdapter(mActivity, imgUrls, content));
        ll_points = (LinearLayout) findViewById(R.id.ll_points);
        for (int i = 0; i < imgUrls.size(); i++) {
            View pointView = View.inflate(mActivity, R.layout.llitem_point, null);
            ImageView iv_points = (ImageView) pointView.findViewById(R.id.iv_point);
            // Only the first dot starts selected, matching page 0 before initData moves the pager.
            iv_points.setSelected(i == 0);
            ll_points.addView(pointView);
        }
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset on each selection: with three images and position 2, dots 0
                // and 1 are deselected and dot 2 is selected.
                for (int i = 0; i < ll_points.getChildCount(); i++) {
                    View child = ll_points.getChildAt(i);
                    ImageView iv_points = (ImageView) child.findViewById(R.id.iv_point);
                    iv_points.setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {
        // Defaults to 0. setCurrentItem fires onPageSelected when the page changes, which keeps
        // the dots in step.
        int index = getIntent().getIntExtra("index", 0);
        vp_content.setCurrentItem(index);
    }

    @Override
    public boolean isDark() {
        return false;
    }
}
