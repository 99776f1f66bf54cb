/*
 * Shows a paged list of customer comments for one product, whose id arrives as the "id" intent
 * extra. Each load posts the product id and the current page to the comment endpoint. Page 1
 * replaces the list and later pages append to it, and the adapter is redrawn after every
 * successful response. Pull-to-refresh, the initial data load and a message event of type -11 all
 * restart from page 1, while load more steps the page forward. The three sort labels only change
 * their own styling.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.TechnicianRecommendAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.RecommendBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllRecommendActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The same list object given to the adapter in initViews; getList clears and fills it in place
     * and never replaces it.
     */
    private  List<RecommendBean> datas = new ArrayList<>();
    private TechnicianRecommendAdapter recommendAdapter;
    private TextView tv_sort_time,tv_sort_good,tv_sort_bad;
    /**
     * Read from the intent in initViews and sent as productId on every request.
     */
    private String id;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_all_recommend);
        setTitlePadding();
        setTitleText("全部评价");
        // Registered here and unregistered in onDestroy, so onReply receives events only while the
        // activity is alive.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReply(MessageEvent event){
        // Type -11 triggers a full reload from the first page, delivered on the main thread as the
        // subscription asks.
        if (event.type==-11){
            pageIndex=1;
            getList();
        }
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {  //下拉刷新
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The reload runs after a one second delay. finishRefreshing is called as soon as
                // the request is queued, not when its response arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getList();
                        refreshLayout.finishRefreshing();
                    }
                },1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number is advanced before the request is sent; onFailed sets
                        // it back, so the next load more asks for the same page.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                },1000);
            }
        },true);
        tv_sort_time=(TextView)findViewById(R.id.tv_sort_time);
        tv_sort_good=(TextView)findViewById(R.id.tv_sort_good);
        tv_sort_bad=(TextView)findViewById(R.id.tv_sort_bad);

        tv_sort_time.setOnClickListener(this);
        tv_sort_good.setOnClickListener(this);
        tv_sort_bad.setOnClickListener(this);


        RecyclerView rl_list= (RecyclerView) findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        rl_list.setAdapter(recommendAdapter = new TechnicianRecommendAdapter(datas,true));
        recommendAdapter.setEmptyView(getEmptyView(R.mipmap.empty_recommend,"暂无客户评价~"));
        id = getIntent().getStringExtra("id");

    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.proComment, RequestMethod.POST);
        request.add("productId",id);
        request.add("page",pageIndex);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Page 1 clears the old rows before parsing, so a refresh replaces the list. This
                // happens even when the code is not 100 or parsing fails, which leaves the list
                // empty.
                if (pageIndex==1)
                    datas.clear();
                try{
                    JSONObject object=new JSONObject(response);
                    // Only code 100 adds rows. Any other code shows the server's message as a
                    // toast and leaves the list as it stands after the clear above.
                    if (object.getInt("code")==100){

                        JSONArray jsonArray=object.getJSONObject("data").getJSONArray("comment");
                        datas.addAll(ParseProtocol.parseRecommend(jsonArray));

                    }else{
                        MyUtils.showToast(mActivity,object.optString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // This call sits outside the try, so the adapter is redrawn after every success
                // callback, including one where parsing threw.
                recommendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
                // Page 1 is never decremented, so the index stays at least 1.
                if (pageIndex > 1) pageIndex--;
            }
        },true);
    }

    @Override
    public void initData() {
        pageIndex=1;
        getList();
    }

    @Override
    public void onClick(View view) {
        // Each label passes its index to sort: time 0, good 1, bad 2.
        switch (view.getId()){

            case R.id.tv_sort_bad:
                sort(2);
                break;

            case R.id.tv_sort_good:
                sort(1);
                break;

            case R.id.tv_sort_time:
                sort(0);
                break;
        }
    }

    /**
     * Highlights the label whose index equals type with 18sp orange text and sets the other two to
     * 15sp grey. For example, sort(1) enlarges only tv_sort_good. It sends no request and does not
     * reorder datas.
     */
    private void sort(int type){
        tv_sort_time.setTextSize(TypedValue.COMPLEX_UNIT_SP,type==0?18:15);
        tv_sort_time.setTextColor(Color.parseColor(type==0?"#F37600":"#666666"));
        tv_sort_good.setTextSize(TypedValue.COMPLEX_UNIT_SP,type==1?18:15);
        tv_sort_good.setTextColor(Color.parseColor(type==1?"#F37600":"#666666"));
        tv_sort_bad.setTextSize(TypedValue.COMPLEX_UNIT_SP,type==2?18:15);
        tv_sort_bad.setTextColor(Color.parseColor(type==2?"#F37600":"#666666"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
