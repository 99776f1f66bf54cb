/*
 * Wallet screen showing the commission balance in a header above a paged list of transaction
 * records. The balance is cached in shared preferences under "waiterAmount". initData shows the
 * cached value first, then getUserInfo fetches the current value, stores it and writes it to the
 * header. Records follow the same pageIndex scheme as other lists: refresh resets to page 1 and
 * load-more increments it. The activity stays registered on the default EventBus from creation
 * until onDestroy, so a type-11 MessageEvent reloads both the balance and page 1.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.PurseRecordListAdapter;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.RecordBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPurseActivity extends BaseActivity implements View.OnClickListener {

    private List<RecordBean> recordList = new ArrayList<>();
    private PurseRecordListAdapter adapter;
    /**
     * Lives in the list header, not the activity layout, so it is only usable after initViews
     * inflates the header.
     */
    private TextView tv_my_commission;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("我的钱包");
        // Registration here is paired with the unregister in onDestroy; onWithdraw is the
        // subscriber method EventBus finds on this class.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onWithdraw(MessageEvent event) {
        // Only events of type 11 trigger a reload; all other types are ignored.
        if (event.type == 11) {
            initData();
            getUserInfo();
        }
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // new Handler() binds to the calling thread's looper, and the delayed block
                // reloads page 1 plus the balance, then ends the refresh animation without waiting
                // for either reply.
                new Handler().postDelayed(() -> {
                    pageIndex = 1;
                    getRecordList();
                    getUserInfo();
                    refreshLayout.finishRefreshing();
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Advances pageIndex before getRecordList reads it, and also refetches the balance
                // on each load-more.
                new Handler().postDelayed(() -> {
                    pageIndex++;
                    getRecordList();
                    getUserInfo();
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rl_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter = new PurseRecordListAdapter(recordList));
        View headView = View.inflate(mActivity, R.layout.layout_my_purse_head, null);
        // The header is added as a separate adapter header, so recordList holds only transaction
        // rows.
        adapter.addHeaderView(headView);
        tv_my_commission = (TextView) headView.findViewById(R.id.tv_my_commission);
        headView.findViewById(R.id.ll_commission_withdraw).setOnClickListener(this);
    }

    private void getRecordList() {
        Request<String> request = NoHttp.createStringRequest(Api.waiterTransactionRecord, RequestMethod.POST);

        request.add("page", pageIndex);
        // 将Request添加到队列中
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Page 1 clears the list before parsing, so refresh replaces the records and later
                // pages append. For example, page 1 with 10 records and then page 2 with 10
                // records yields 20 rows.
                if (pageIndex == 1) {
                    recordList.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Non-100 codes are skipped without a message, but the adapter is still
                    // notified, so a page-1 error shows an emptied list.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("records");
                        recordList.addAll(ParseProtocol.parsePurseRecord(jsonArray));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {

            }
        }, true);
    }

    @Override
    public void initData() {
        // Shows the last cached balance immediately, or an empty string if none is stored, until
        // getUserInfo's reply replaces it.
        tv_my_commission.setText(SpUtils.getString(mActivity, "waiterAmount", ""));
        getUserInfo();
        pageIndex = 1;
        getRecordList();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // 创建一个请求,String格式．
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        // 将Request添加到队列中
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // apply() updates the in-memory preferences at once, so the getString on
                        // the next line reads the new balance even though the disk write happens
                        // later.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit().putString("waiterAmount", data.optString("waiterAmount")).apply();
                        tv_my_commission.setText(SpUtils.getString(mActivity, "waiterAmount", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        // Only the withdraw row in the header is registered with this listener, so it is the only
        // id handled.
        switch (v.getId()) {
            case R.id.ll_commission_withdraw:
                startActivity(new Intent(mActivity, CommissionWithdrawActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops MessageEvents from reaching this activity and touching its views
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
