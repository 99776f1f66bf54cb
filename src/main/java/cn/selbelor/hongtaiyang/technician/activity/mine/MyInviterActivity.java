/*
 * Lists the users invited by the current account as a paged, pull-to-refresh list. pageIndex,
 * inherited from BaseActivity, is the state shared between the refresh callbacks and getList.
 * Refresh resets it to 1 and load-more increments it, each after a one-second delay. getList then
 * posts that page and merges the result into datas, the list the adapter renders. initData loads
 * page 1 when the screen first opens.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.MyInviterAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyInviterActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter by reference; getList mutates it in place and then
     * notifies the adapter.
     */
    private List<UserBean> datas = new ArrayList<>();
    private MyInviterAdapter myInviterAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("我邀请的用户");
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The fetch runs after one second, and finishRefreshing is called right after the
                // request is queued, not when the response arrives.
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
                        // The page is advanced before getList runs, because getList reads
                        // pageIndex when it builds the request.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rl_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(myInviterAdapter = new MyInviterAdapter(datas));
        // Registers a placeholder with an icon and text on the adapter for when datas has no
        // entries.
        myInviterAdapter.setEmptyView(getEmptyView(R.mipmap.empty_attention, "暂无邀请用户记录~"));
    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.myFriend, RequestMethod.POST);

        request.add("page", pageIndex);
        // 将Request添加到队列中
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Page 1 replaces the list, and later pages append, e.g. refresh → page 1 clears
                // then adds its records, and load-more → page 2 adds after them. The clear happens
                // before the code check, so a page-1 error reply leaves the list empty.
                if (pageIndex == 1) {
                    datas.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("records");
                        // Records under data.records are converted by ParseProtocol.parseUserList
                        // and appended in server order.
                        datas.addAll(ParseProtocol.parseUserList(jsonArray));
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error or an error code, so a cleared page 1 is redrawn,
                // showing the empty view if no rows remain.
                myInviterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getList();
    }
}
