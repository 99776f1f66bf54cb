/*
 * Shows the technician's order list as five tabbed pages in a ViewPager, each page a
 * ServiceOrderListFragment told its index and given a back-reference to this fragment. Tab clicks
 * and page swipes both go through perform, which restyles the tab row and keeps it in step with
 * the pager. Per-status count badges come from one POST request, sent on initData, on every resume
 * and on each qualifying EventBus order event. The EventBus registration made in initViews is
 * removed in onDestroy, so initViews must run before events can arrive.
 */
package cn.selbelor.hongtaiyang.technician.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseFragment;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class Fragment2 extends BaseFragment implements View.OnClickListener{

    /**
     * Assigned in initViews; notifyOrder and perform both dereference it, so they must not run
     * before initViews.
     */
    ViewPager vp_content;
    /**
     * Pages in tab order; the adapter serves these same instances, so the index a page is given
     * matches its pager position.
     */
    private List<ServiceOrderListFragment> fragmentList = new ArrayList<>();
    /**
     * Tab labels and underlines are kept as parallel lists filled by initTab in the same order, so
     * index i in each refers to the same tab.
     */
    private List<TextView> textViewList = new ArrayList<>();
    private List<View> lineList = new ArrayList<>();
    /**
     * Set in initViews before the adapter is attached, because getCount reads its size; its five
     * entries fix the number of pages.
     */
    private List<String> listTitle;
    /**
     * Badges filled by getOrderCounts: tv_oval shows recCount, tv_oval2 loadCount, tv_oval3
     * serCount and tv_oval4 evaCount.
     */
    private TextView tv_oval;
    private TextView tv_oval2;
    private TextView tv_oval3;
    private TextView tv_oval4;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_2,null);
    }

    /**
     * 订单改变推送
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderChange(MessageEvent event) {
        // Only events whose type equals 8 are handled; all other MessageEvents are ignored here.
        if (event.type == 8) {
            notifyOrder();
            getOrderCounts();
        }
    }

    /**
     * Only the page currently on screen is asked to reload; other pages keep their data until they
     * are selected again, which calls their initData.
     */
    public void notifyOrder() {
        int currentItem = vp_content.getCurrentItem();
        fragmentList.get(currentItem).onOrderChange();
    }

    @Override
    public void initViews(View fatherViews) {
        EventBus.getDefault().register(this);
        setTitlePadding();
        ImageView iv_back = (ImageView) fatherViews.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.GONE);
        TextView tv_title = (TextView) fatherViews.findViewById(R.id.tv_title);
        tv_title.setText("我的订单");
        //初始化tab
        initTab(fatherViews);
        //初始化viewpager
        vp_content = (ViewPager) fatherViews.findViewById(R.id.vp_content);

        listTitle = new ArrayList<>();
        listTitle.add("全部订单");
        listTitle.add("待接单");
        listTitle.add("待服务");
        listTitle.add("服务中");
        listTitle.add("已完成");
        //生成fragment; after a recreation the pager gets back its pages by their tags, so those are kept
        for (int i = 0; i < listTitle.size(); i++) {
            ServiceOrderListFragment fragment = (ServiceOrderListFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_content + ":" + i);
            if (fragment == null) fragment = new ServiceOrderListFragment();
            // Index and back-reference are set again even on a page found by tag, since those
            // fields are not kept when the fragment is rebuilt.
            fragment.index = i;
            fragment.fragment2 = this;
            fragmentList.add(fragment);
        }
        vp_content.setAdapter(new OrderListPagerAdapter(getChildFragmentManager()));
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step with swipes; each newly selected page also reloads
                // its data through initData.
                perform(position);
                fragmentList.get(position).initData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tv_oval = fatherViews.findViewById(R.id.tv_oval);
        tv_oval2 = fatherViews.findViewById(R.id.tv_oval2);
        tv_oval3 = fatherViews.findViewById(R.id.tv_oval3);
        tv_oval4 = fatherViews.findViewById(R.id.tv_oval4);
    }

    @Override
    public void initData() {
        getOrderCounts();
    }

    @Override
    public void onResume() {
        super.onResume();
        getOrderCounts();
    }

    /**
     * 获取各状态订单数量
     */
    private void getOrderCounts() {
        // Every outcome only updates the four badges and nothing else on the screen.
        Request<String> request = NoHttp.createStringRequest(Api.obliCount, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any code other than 100 leaves the badges as they were; missing count keys
                    // fall back to 0 through optInt and so hide their badge.
                    if (object.getInt("code") == 100){
                        JSONObject jsonObject = object.getJSONObject("data");
                        int recCount = jsonObject.optInt("recCount", 0);
                        int serCount = jsonObject.optInt("serCount", 0);
                        int evaCount = jsonObject.optInt("evaCount", 0);
                        int loadCount = jsonObject.optInt("loadCount", 0);

                        // A zero count hides the badge instead of showing "0"; for example
                        // recCount 3 makes tv_oval visible with the text "3".
                        if (recCount == 0){
                            tv_oval.setVisibility(View.GONE);
                        }else {
                            tv_oval.setVisibility(View.VISIBLE);
                            tv_oval.setText(String.valueOf(recCount));
                        }

                        if (serCount == 0){
                            tv_oval3.setVisibility(View.GONE);
                        }else {
                            tv_oval3.setVisibility(View.VISIBLE);
                            tv_oval3.setText(String.valueOf(serCount));
                        }

                        if (evaCount == 0){
                            tv_oval4.setVisibility(View.GONE);
                        }else {
                            tv_oval4.setVisibility(View.VISIBLE);
                            tv_oval4.setText(String.valueOf(evaCount));
                        }

                        if (loadCount == 0){
                            tv_oval2.setVisibility(View.GONE);
                        }else {
                            tv_oval2.setVisibility(View.VISIBLE);
                            tv_oval2.setText(String.valueOf(loadCount));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, so the badges keep whatever the last successful
            // response set.
            @Override
            public void onFailed(int what, Response response) {

            }
        },false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hands out the prebuilt instances from fragmentList instead of creating pages, so getItem(i)
     * only works for i below the list's size.
     */
    class OrderListPagerAdapter extends FragmentPagerAdapter{

        public OrderListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return listTitle.size();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab container maps to the zero-based page below it, so rl_tab_1 opens page 0 and
        // rl_tab_5 opens page 4.
        switch (v.getId()){
            case R.id.rl_tab_1:
                perform(0);
                break;
            case R.id.rl_tab_2:
                perform(1);
                break;
            case R.id.rl_tab_3:
                perform(2);
                break;
            case R.id.rl_tab_4:
                perform(3);
                break;
            case R.id.rl_tab_5:
                perform(4);
                break;
        }
    }

    /**
     * Styles the tab at position as active (underline shown, bold, 15sp, dark text) and all others
     * as inactive (underline hidden, normal, 14sp, grey text), then moves the pager. When that
     * move changes the page, onPageSelected calls this method again and loads the page's data, so
     * a tap and a swipe end in the same state.
     */
    private void perform(int position){
        // Walks textViewList but indexes lineList with the same i, so both lists must hold the
        // same number of entries.
        for (int i = 0; i < textViewList.size(); i++) {
            TextView textView = textViewList.get(i);
            lineList.get(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
            textView.setTypeface(Typeface.defaultFromStyle(i == position ? Typeface.BOLD : Typeface.NORMAL));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == position ? 15f : 14f);
            textView.setTextColor(Color.parseColor(i == position ? "#1d1d1d" : "#666666"));
        }
        vp_content.setCurrentItem(position);
    }

    /**
     * Clicks are routed to this fragment's onClick; labels and underlines are added in tab order,
     * which perform relies on to match them with page positions.
     */
    private void initTab(View fatherView) {
        fatherView.findViewById(R.id.rl_tab_1).setOnClickListener(this);
        fatherView.findViewById(R.id.rl_tab_2).setOnClickListener(this);
        fatherView.findViewById(R.id.rl_tab_3).setOnClickListener(this);
        fatherView.findViewById(R.id.rl_tab_4).setOnClickListener(this);
        fatherView.findViewById(R.id.rl_tab_5).setOnClickListener(this);
        TextView tv_text_1 = fatherView.findViewById(R.id.tv_text_1);
        TextView tv_text_2 = fatherView.findViewById(R.id.tv_text_2);
        TextView tv_text_3 = fatherView.findViewById(R.id.tv_text_3);
        TextView tv_text_4 = fatherView.findViewById(R.id.tv_text_4);
        TextView tv_text_5 = fatherView.findViewById(R.id.tv_text_5);
        textViewList.add(tv_text_1);
        textViewList.add(tv_text_2);
        textViewList.add(tv_text_3);
        textViewList.add(tv_text_4);
        textViewList.add(tv_text_5);
        View v_line_1 = fatherView.findViewById(R.id.v_line_1);
        View v_line_2 = fatherView.findViewById(R.id.v_line_2);
        View v_line_3 = fatherView.findViewById(R.id.v_line_3);
        View v_line_4 = fatherView.findViewById(R.id.v_line_4);
        View v_line_5 = fatherView.findViewById(R.id.v_line_5);
        lineList.add(v_line_1);
        lineList.add(v_line_2);
        lineList.add(v_line_3);
        lineList.add(v_line_4);
        lineList.add(v_line_5);
    }
}
