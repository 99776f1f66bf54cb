/*
 * Lists saved users one page at a time. getList posts the page number to Api.colleconList. It
 * clears datas only when the reply belongs to page 1, otherwise appends the parsed records, and
 * then notifies myCollectionAdapter, which shares that list. Refresh, load-more and initData all
 * work through the inherited pageIndex, and a page that fails to load steps it back so it is
 * requested again.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.MyCollectionAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.UserBean;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏用户
 */
public class MyCollectionActivity extends BaseActivity {

    /**
     * Owned here and shared by reference with myCollectionAdapter; it is changed in place and
     * never replaced.
     */
    private List<UserBean> datas = new ArrayList<>();
    private MyCollectionAdapter myCollectionAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("收藏的用户");
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // After a 1000 ms delay the list restarts from page 1; finishRefreshing runs right
                // after the request is sent, not when the reply arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex is advanced before the request; getList steps it back when
                        // that page fails to load.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);
        RecyclerView rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        myCollectionAdapter = new MyCollectionAdapter(datas);
        rl_list.setAdapter(myCollectionAdapter);
        myCollectionAdapter.setEmptyView(getEmptyView(R.mipmap.empty_collection_, "暂无收藏的用户~"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from datas whenever the screen comes back to the front, without fetching again.
        myCollectionAdapter.notifyDataSetChanged();
    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.colleconList, RequestMethod.POST);

        final int page = pageIndex;//应答到达前pageIndex可能已被改动
        request.add("page", pageIndex);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // Decided by the captured page: page 1 replaces the list, e.g. a refresh reply
                // clears the ten old rows before adding the new ones, while page 2 or later
                // appends.
                if (page == 1) {
                    datas.clear();
                }

                try {
                    JSONObject object = new JSONObject(result);
                    // Code 100 is success; any other code shows the server message and steps
                    // pageIndex back, e.g. a failed page 3 leaves it at 2 so the next load-more
                    // retries 3.
                    if (object.getInt("code") == 100) {
                        JSONArray records = object.getJSONObject("data").getJSONArray("records");
                        datas.addAll(ParseProtocol.parseCollectionList(records));
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                        if (pageIndex > 1) pageIndex--;//该页未取到，下次加载更多重取
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the adapter is still notified with whatever
                    // datas holds.
                    e.printStackTrace();
                }
                myCollectionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                // A network failure leaves datas untouched.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
                if (pageIndex > 1) pageIndex--;//该页未取到，下次加载更多重取
            }

        }, true);
    }

    @Override
    public void initData() {
        // Opening the screen always starts from page 1.
        pageIndex = 1;
        getList();
    }


}
