/*
 * FAQ screen: initData, pull-to-refresh and load-more all call getList, which posts
 * Api.helpProblemList and replaces the contents of the shared datas list with the parsed "data"
 * array. The two refresh callbacks run after a one-second delay and set pageIndex to 1 or add one
 * to it. The title bar's right text is set up as a contact-service link but hidden; any click
 * first has to pass checkLogin.
 */
package cn.selbelor.hongtaiyang.technician.activity.setting;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.CustomerServiceActivity;
import cn.selbelor.hongtaiyang.technician.adapter.HelpCenterAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.OrderItem;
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
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The adapter holds this same list instance, so getList must clear and refill it rather than
     * assign a new list, or the adapter would keep showing the old rows.
     */
    private List<OrderItem> datas = new ArrayList<>();
    private HelpCenterAdapter helpCenterAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("常见问题");
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The work is delayed by 1000 ms on the application handler, and finishRefreshing
                // runs right after the request is queued, so the spinner stops before the reply
                // arrives.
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

                        // pageIndex is inherited from BaseActivity.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, false);

        RecyclerView rlList = (RecyclerView) findViewById(R.id.rl_list);
        rlList.setLayoutManager(new LinearLayoutManager(mActivity));
        helpCenterAdapter = new HelpCenterAdapter(datas);
        rlList.setAdapter(helpCenterAdapter);

        TextView tvRightText = (TextView) findViewById(R.id.tv_righttext);
        // The link is styled and given a listener but hidden; the click still reaches onClick if
        // it is ever made visible.
        tvRightText.setVisibility(View.GONE);
        tvRightText.setOnClickListener(this);
        tvRightText.setTextColor(Color.parseColor("#f37600"));
        tvRightText.setText("联系客服");
    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.helpProblemList, RequestMethod.POST);
        request.add("flag", 1);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // The list is cleared before parsing, so a reply code other than 100 or a parse
                // exception leaves it empty.
                datas.clear();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<OrderItem> items = ParseProtocol.parseProblem(jsonArray);
                        datas.addAll(items);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the try block, so the list is redrawn on every successful HTTP reply,
                // including the empty cases.
                helpCenterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                // On a network failure datas is not touched and the rows already shown stay on
                // screen.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    @Override
    public void initData() {
        // First load when the screen opens; later loads come only from the refresh callbacks.
        getList();
    }


    @Override
    public void onClick(View v) {
        // The login check comes before the view id is checked, so a logged-out user gets no action
        // from any clickable view.
        if (!checkLogin()) {
            return;
        }
        if (v.getId() == R.id.tv_righttext) {
            CustomerServiceActivity.enterThis(mActivity);
        }
    }
}
