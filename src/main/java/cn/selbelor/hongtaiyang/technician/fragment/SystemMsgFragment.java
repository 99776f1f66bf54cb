/*
 * Shows system messages in a list loaded by POST to Api.myNews. Each record is mapped field by
 * field into a MsgBean and appended to msgList, which the adapter is given in initViews.
 * Pull-to-refresh and initData set pageIndex to 1, and the response handler clears the list on
 * page 1. Load-more increments pageIndex and calls the same loader. Refresh and load-more both
 * wait one second before calling it.
 */
package cn.selbelor.hongtaiyang.technician.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.SystemMsgAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.MsgBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseFragment;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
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
 * 系统消息
 */
public class SystemMsgFragment extends BaseFragment {

    private SystemMsgAdapter systemMsgAdapter;
    /**
     * Filled only in getDataList's response handler and rendered by systemMsgAdapter.
     */
    private List<MsgBean> msgList = new ArrayList<>();

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_recycler,null);
    }

    @Override
    public void initViews(View view) {
        //下拉刷新
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // finishRefreshing runs as soon as the request is queued, not when the response
                // arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex=1;
                        getDataList();
                        refreshLayout.finishRefreshing();
                    }
                },1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more also waits one second and ends its animation without waiting for the
                // reply.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        getDataList();
                        refreshLayout.finishLoadmore();
                    }
                },1000);
            }
        },false);

        RecyclerView rl_list = (RecyclerView) view.findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is created with msgList here, so initViews must run before a response
        // arrives.
        rl_list.setAdapter(systemMsgAdapter = new SystemMsgAdapter(msgList));

        //空view
        systemMsgAdapter.setEmptyView(getEmptyView(R.mipmap.empty_msg,"您暂时无消息~"));
    }

    /**
     * 网络请求
     */
    private void getDataList() {
        // Unlike the order list, this loader has no 1000 ms throttle, so each refresh or load-more
        // sends a request.
        Request<String> request = NoHttp.createStringRequest(Api.myNews, RequestMethod.POST);//默认为GET请求
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                //清空数据
                if (pageIndex == 1) msgList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // 100 is the success code; any other code shows the server's message as a
                    // toast.
                    if (code==100){
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataObj.getJSONArray("records");

                        // Server keys map one place down: subTitle fills title, and subContent
                        // fills subTitle.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            msgBean.newsId = object.optString("newsId");
                            msgBean.title = object.optString("subTitle");
                            msgBean.subTitle = object.optString("subContent");
                            msgBean.times = object.optString("times");
                            // Only the exact string "1" counts as read; a missing key gives
                            // optString's empty string, which makes isRead false.
                            msgBean.isRead = object.optString("isRead").equals("1");
                            msgList.add(msgBean);
                        }
                    }else{
                        MyUtils.showToast(context,jsonObject.optString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs after errors too, so a page-1 list cleared by a bad reply is shown empty.
                systemMsgAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                // On failure msgList is left unchanged and only a log line and a toast are
                // produced.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }

    @Override
    public void initData() {
        // The first load asks for page 1, so the list starts empty and is filled from the
        // response.
        pageIndex=1;
        getDataList();
    }
}
