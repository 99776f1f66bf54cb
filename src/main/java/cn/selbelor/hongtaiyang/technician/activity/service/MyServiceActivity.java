/*
 * Shows the technician's own service items in a refreshable list and lets them delete several at
 * once. getList posts to Api.getMyProduct and, on code 100, puts the parsed records into goodsList
 * and the adapter. The title button first puts the adapter into delete mode. A second tap, if any
 * item is selected, leaves that mode and calls deleteGoods. A successful delete posts MessageEvent
 * type 7 on EventBus, which this activity receives in onChange and answers by reloading the list.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.MyServiceAdapter;
import cn.selbelor.hongtaiyang.technician.adapter.ServicePictureAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.GoodsItem;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的服务
 */
public class MyServiceActivity extends BaseActivity implements View.OnClickListener {
    private ServicePictureAdapter mAdapter;
    private MyServiceAdapter myServiceAdapter;
    /**
     * Holds the items on screen. onClick and deleteGoods read each item's isSelect from it, so it
     * must be the list last handed to the adapter.
     */
    private List<GoodsItem>  goodsList=new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("我的服务");
        // The right-hand title button toggles delete mode.
        TextView tv_righttext=findViewById(R.id.tv_righttext);
        tv_righttext.setVisibility(View.VISIBLE);
        tv_righttext.setText("删除");
        tv_righttext.setOnClickListener(this);
        // Registering lets onChange receive the type 7 event that deleteGoods posts after a
        // successful delete.
        EventBus.getDefault().register(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(MessageEvent messageEvent) {
        // Only type 7 reloads the list; other event types are ignored here.
        if (messageEvent.type == 7) {
            getList();
        }
    }
    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both handlers wait one second on the shared handler and then call getList. They
                // close the refresh or load-more indicator right after the request is queued,
                // without waiting for its reply.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pull-to-refresh resets pageIndex to 1 before reloading, while load-more
                        // adds one to it.
                        pageIndex=1;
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
                        pageIndex++;
                         getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        },false);
        RecyclerView rl_list =findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false));
        // The adapter starts with the empty goodsList and is filled when getList replies.
        rl_list.setAdapter(myServiceAdapter=new MyServiceAdapter(goodsList));
        }

    /**
     * Any code other than 100 shows the server's message and keeps the current list. JSON errors
     * are only printed.
     */
    private void getList( ){
        Request<String> request = NoHttp.createStringRequest(Api.getMyProduct,RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity,  request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    int code= jsonObject.getInt("code");
                    if (code== 100) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("records");
                         // The field is replaced by the parsed list rather than filled in place,
                         // and that same list goes to the adapter. This lets the selection scans
                         // in onClick and deleteGoods see the rows now shown.
                         goodsList = ParseProtocol.parseMyServiceList(jsonArray);
                         myServiceAdapter.setList(goodsList);
                    }else {
                        MyUtils.showToast(mActivity,  jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Logs the HTTP response code and the exception text, then shows a fixed
                // network-error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }
    @Override
    public void initData() {
        getList();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_righttext:
               // In delete mode a second tap deletes. At least one item must be selected;
               // otherwise a toast is shown and delete mode stays on.
               if (myServiceAdapter.isDelete){
                   boolean isSelect=false;
                   for (int i=0;i<goodsList.size();i++){
                       if (goodsList.get(i).isSelect) {
                           isSelect = true;
                           break;
                       }
                    }
                   if (!isSelect){
                       MyUtils.showToast(mActivity,"请选择要删除的服务");
                       return;
                   }
                   // isDelete is cleared before the request is sent, whatever its result, and
                   // the list leaves selection mode.
                   myServiceAdapter.isDelete=false;
                   myServiceAdapter.notifyDataSetChanged();
                   deleteGoods();
               }else {
                   // The first tap only turns on selection mode in the adapter and redraws the
                   // rows.
                   myServiceAdapter.isDelete=true;
                   myServiceAdapter.notifyDataSetChanged();
               }
                break;
        }
    }
    /**
     * Sends the productId of every selected item, in list order, as one comma-separated proIds
     * value. For example, selected items with ids 12 and 30 give "12,30". Commas go only between
     * ids, so a single selection has none.
     */
    private void deleteGoods( ){
        Request<String> request = NoHttp.createStringRequest(Api.deleteProduct,RequestMethod.POST);
        StringBuilder deleteId=new StringBuilder();
        for (int i=0;i<goodsList.size();i++){
            if (goodsList.get(i).isSelect){
                if (deleteId.length()>0){
                    deleteId.append(",");
                }
                deleteId.append(goodsList.get(i).productId);
            }
        }
        request.add("proIds",deleteId.toString());
        CallServer.getRequestInstance().add(mActivity,  request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    // The server message is shown for every reply that parses, whether or not it
                    // reports success.
                    MyUtils.showToast(mActivity,  jsonObject.optString("message"));
                    int code= jsonObject.getInt("code");
                    if (code== 100) {
                        // Success triggers this activity's own onChange, which reloads the list
                        // from the server.
                        EventBus.getDefault().post(new MessageEvent(7));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }
}
