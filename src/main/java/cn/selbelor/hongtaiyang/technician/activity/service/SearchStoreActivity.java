/*
 * Searches shops by the text in the search box, lists the results, and opens a shop's detail when
 * a row is tapped. Several triggers run the same getList: the right-hand title text, the keyboard
 * Enter key, and the pull-to-refresh and load-more gestures. The gestures first wait one second on
 * the app's shared handler. getList replaces the contents of storeList, the list the adapter was
 * built on, then tells the adapter to redraw, so an empty result shows the empty view. A first
 * search runs from initData with whatever the box holds at launch.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.mine.AgreementDetailActivity;
import cn.selbelor.hongtaiyang.technician.adapter.StoreListAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.Store;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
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

public class SearchStoreActivity extends BaseActivity implements View.OnClickListener {

    private StoreListAdapter storeListAdapter;
    private EditText et_search_content;
    /**
     * Time of the last Enter-triggered search, in milliseconds; it starts at 0, so the first Enter
     * always passes the one-second guard.
     */
    private long cacheTimeMill;
    private List<Store> storeList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_search_store);
        setTitlePadding();
    }

    @Override
    public void initViews() {

        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The runnable calls finishRefreshing right after getList, without waiting for the
                // listener, so the spinner stops before the reply arrives.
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
                // Load-more follows the same pattern: after one second it runs getList and then
                // ends the load-more state in the same runnable.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, false);

       RecyclerView rl_list = (RecyclerView) findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        storeListAdapter = new StoreListAdapter(storeList);
        rl_list.setAdapter(storeListAdapter);
        storeListAdapter.setEmptyView(getEmptyView(R.mipmap.empty_search, "搜索结果为空"));
        storeListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // position indexes storeList, the list the adapter was built on, so the tapped
                // row's shopId opens its detail.
                AgreementDetailActivity.enterThis(mActivity,storeList.get(position).shopId,false,"");
            }
        });
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        et_search_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter can arrive as both a key-down and a key-up event. The guard drops any
                // Enter within 1000 ms of the last accepted one, so a down at t and an up at t+80
                // ms start a single search.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (System.currentTimeMillis() - cacheTimeMill < 1000) {
                        return false;
                    }
                    // Closes the soft keyboard first so the result list is not hidden behind it.
                    AtyUtils.closeSoftInput(mActivity);
                    cacheTimeMill = System.currentTimeMillis();
                    pageIndex = 1;
                    getList();
                }
                // Returning false leaves the key unconsumed, so the EditText still gets its own
                // handling of it.
                return false;
            }
        });
        findViewById(R.id.tv_righttext).setOnClickListener(this);

    }


    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.searchShop, RequestMethod.POST);
        request.add("searchName", et_search_content.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Clearing before parsing means a non-100 code or a parse error ends with an empty
                // list, which shows the empty view instead of the previous results.
                storeList.clear();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 100) {
                        JSONArray data = obj.getJSONArray("data");
                        List<Store> shop = ParseProtocol.parseStoreList(data);
                        storeList.addAll(shop);
                    } else {
                        MyUtils.showToast(mActivity, obj.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs for every successful reply, including the error branches, so the adapter
                // always redraws to match storeList.
                storeListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On a network failure storeList is left untouched, so the last results stay on
                // screen.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    @Override
    public void initData() {
        getList();
    }

    @Override
    public void onClick(View v) {
        // Same search path as Enter, but without the one-second guard.
        AtyUtils.closeSoftInput(mActivity);
        pageIndex = 1;
        getList();
    }
}
