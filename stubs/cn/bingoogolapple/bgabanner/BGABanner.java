// Stand-in for BGABanner (the served one needs the old support library): pages of one item layout on AndroidX's ViewPager.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {

    private final ViewPager mPager;
    private final List<View> mViews = new ArrayList<>();
    private List<?> mModels;
    private Adapter mAdapter;
    private Delegate mDelegate;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** The tips are not shown: this stand-in has no tip bar. */
    public void setData(int layoutResId, List<?> models, List<String> tips) {
        mModels = models;
        mViews.clear();
        for (int i = 0; i < models.size(); i++) {
            mViews.add(LayoutInflater.from(getContext()).inflate(layoutResId, mPager, false));
        }
        // Unlike the library's banner, which by default plays its pages automatically and in a
        // loop, this stub's pager holds exactly one page per model and never turns on its own.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mViews.get(position);
                Object model = mModels.get(position);
                if (mAdapter != null) mAdapter.fillBannerItem(BGABanner.this, view, model, position);
                view.setOnClickListener(v -> {
                    if (mDelegate != null) mDelegate.onBannerItemClick(BGABanner.this, v, model, position);
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }
}
