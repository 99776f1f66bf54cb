/*
 * Shows the technician's service orders as a paged list and, on tabs whose index is 0 or 2, runs a
 * countdown of the remaining service time on visible quick-order rows. getDataList posts page and
 * flag (the tab index) to Api.myOrder. On page 1 its response handler clears orderList, then
 * appends the parsed records. Pull-to-refresh, initData and onOrderChange reset pageIndex to 1,
 * and load-more increments it. The countdown is a self-rescheduling Handler message 0 that reads
 * orderList and rl_list by position. It ends when the fragment is destroyed or when its tab is not
 * the current page of fragment2.vp_content.
 */
package cn.selbelor.hongtaiyang.technician.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.ServiceOrderListAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.OrderItem;
import cn.selbelor.hongtaiyang.technician.framework.BaseFragment;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*   服务订单列表
**/
public class ServiceOrderListFragment extends BaseFragment {

    /**
     * Kept as a field because the countdown tick reads its LinearLayoutManager to find the rows on
     * screen.
     */
    private RecyclerView rl_list;

    private ServiceOrderListAdapter serviceOrderListAdapter;
    /**
     * Filled only by the response handler in getDataList, and read by position in the tick to
     * match rows on screen; the adapter is given this list in initViews.
     */
    private List<OrderItem> orderList = new ArrayList<>();
    Fragment2 fragment2;


    /**
     * Message 0 is the only one used: each tick posts the next one 1000 ms later, so a single
     * chain keeps running.
     */
    private Handler TickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Clears any pending tick so that a restart from getDataList cannot leave two chains,
            // each rescheduling itself.
            TickHandler.removeMessages(0);
            // These early returns skip the reschedule at the end, so the loop stops and restarts
            // only after a later successful load on tab 0 or 2.
            if (!isActive) return; //已经不属于Activity
            if (index != fragment2.vp_content.getCurrentItem()) return; //当前Fragment并不是显示中的，避免空计时

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rl_list.getLayoutManager();
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();//第一个可见的子项
            linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();//最后一个可见的子项

            if (orderList.size() > 0) {

                // Only visible rows are updated, because off-screen rows have no view to write
                // into. Until the list is laid out again the positions may be stale (-1, or past a
                // shorter list).
                for (int i = Math.max(firstVisiblePosition, 0); i <= lastVisiblePosition && i < orderList.size(); i++) {
                    OrderItem item = orderList.get(i);
                    // quickHours is parsed only for a quick order waiting for service.
                    int hour = item.orderState == 3 && item.isQuick ? Integer.parseInt(item.quickHours) : 0;
                    // A quickHours value of 0 gives hour 0, so that row gets no countdown.
                    if (item.orderState == 3 && item.isQuick && hour > 0) {//快速订单
                        View targetView = linearLayoutManager.findViewByPosition(i);// 获得指定位置的View
                        try {
                            long todayDateTime = MyUtils.parseToMinutes(MyUtils.getTodayDateTime(), null);
                            // The deadline is the send time plus hour * 60, in the units
                            // MyUtils.parseToMinutes returns.
                            long timeEnd = MyUtils.parseToMinutes(item.sendTime, "yyyy-MM-dd HH:mm") + hour * 60;
                            // Overdue orders are clamped to 0 and show "00:00" rather than a
                            // negative time.
                            int timeDiff = (int) (timeEnd - todayDateTime);
                            if (timeDiff < 0) timeDiff = 0;
                            // For example, a difference of 90 gives hoursLeft 1 and minutesLeft 30, shown as
                            // "01:30".
                            int hoursLeft = timeDiff / 60;
                            int minutesLeft = timeDiff % 60;
                            // Single digits are zero-padded, so 5 becomes "05"; values of 100 or
                            // more keep all their digits.
                            String h = hoursLeft < 10 ? "0" + hoursLeft : String.valueOf(hoursLeft);
                            String m = minutesLeft < 10 ? "0" + minutesLeft : String.valueOf(minutesLeft);
                            TextView tv_last_time = (TextView) targetView.findViewById(R.id.tv_last_time);
                            if (tv_last_time != null) tv_last_time.setText("剩余时间：" + h + ":" + m);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            TickHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };
    /**
     * Cleared in onDestroy so that a tick already queued does nothing.
     */
    private boolean isActive = true;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_recycler, null);
    }

    /**
     * Reloads from the first page, but goes through the same 1000 ms throttle as every load, so a
     * call right after another request is dropped.
     */
    public void onOrderChange(){
        pageIndex=1;
        getDataList();
    }

    @Override
    public void initViews(View view) {
        //下拉刷新
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The reload starts after a one-second delay, and finishRefreshing runs as soon as
                // the request is queued, not when the response arrives.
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
                // The same delay applies to load-more; pageIndex is incremented before the request
                // so that the next page is asked for and appended.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        getDataList();
                        refreshLayout.finishLoadmore();
                    }
                },1000);
            }
        },true);

        rl_list = (RecyclerView) view.findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built here with orderList, so getDataList must not run its response
        // handler before initViews has set serviceOrderListAdapter.
        rl_list.setAdapter(serviceOrderListAdapter = new ServiceOrderListAdapter(getActivity(), orderList));

        //空view
        serviceOrderListAdapter.setEmptyView(getEmptyView(R.mipmap.empty_order,"暂无任何订单，赶快下单吧"));
    }


    /**
     * Time of the last request that was sent; it starts at 0, so the first call always passes the
     * throttle.
     */
    private long lastRequestMillis;

    /**
     * 网络请求
     */
    private void getDataList() {
        // Drops a call made within 1000 ms of the last one: a call at t sends, and a call at t+600
        // ms returns without a request.
        if (System.currentTimeMillis() - lastRequestMillis < 1000) return;
        lastRequestMillis = System.currentTimeMillis();
        Request<String> request = NoHttp.createStringRequest(Api.myOrder, RequestMethod.POST);//默认为GET请求
        request.add("page",pageIndex);
        // flag is this fragment's tab index, so each tab asks the server for its own order set.
        request.add("flag",index);

        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                //清空数据
                if (pageIndex == 1) orderList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // 100 is the only code treated as success; any other code shows the server's
                    // message field as a toast.
                    if (code==100){
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataObj.getJSONArray("records");
                        orderList.addAll(ParseProtocol.parseOrderList(jsonArray));
                    }else{
                        MyUtils.showToast(context,jsonObject.optString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Only tabs 0 and 2 restart the countdown, and they run the first tick at once
                // instead of waiting one second.
                if(index == 0 || index == 2){
                    TickHandler.removeMessages(0);
                    TickHandler.sendEmptyMessage(0);
                }
                // Runs after errors as well, so a list cleared on page 1 is shown empty.
                serviceOrderListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                // On failure the list and the countdown are left as they were.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },index==fragment2.vp_content.getCurrentItem());
    }

    @Override
    public void initData() {
        // The first load requests page 1.
        pageIndex=1;
        getDataList();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so no further tick is queued for this fragment.
        TickHandler.removeMessages(0);
        isActive=false;
    }
}
