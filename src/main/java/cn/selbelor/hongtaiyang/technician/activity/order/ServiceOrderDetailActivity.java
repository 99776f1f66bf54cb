/*
 * Shows one service order. initData reads the order id and fetches the detail, and showOrder fills
 * each labeled line and picks the screen that the single green button opens. The activity
 * registers with EventBus on create and unregisters on destroy. A MessageEvent of type 8 reloads
 * the detail, so the view follows changes made elsewhere. Lines with no value are hidden through
 * line().
 */
package cn.selbelor.hongtaiyang.technician.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.ShowLocationMapActivity;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.OrderItem;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class ServiceOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order id from the "id" extra; MainActivity reads it to skip a reminder for the order shown.
     */
    public String id;
    /**
     * Indexed by orderState + 1, so state -1 maps to the first label and state 7 to the last;
     * states 5 and 6 share the same text.
     */
    private static final String[] STATES = {"拒绝接单", "已取消", "待付款", "待接单", "待服务", "服务中", "服务已完成", "服务已完成", "退款"};
    private TextView tv_green_btn;
    /**
     * The screen the button opens for the order's state: finish the service, the refund, or rating.
     */
    private Class<?> next;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_service_order_detail);
        setTitlePadding();
        setTitleText("订单详情");
        // Registered before the first request and matched by the unregister in onDestroy; without
        // that unregister the bus would keep holding this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        tv_green_btn = findViewById(R.id.tv_green_btn);
        tv_green_btn.setOnClickListener(this);
        // Opened from the service-time reminder: the service time is highlighted.
        if (getIntent().getBooleanExtra("show", false))
            ((TextView) findViewById(R.id.tv_order_time)).setTextColor(Color.parseColor("#f37600"));
    }

    @Override
    public void initData() {
        // Set before getDetail, which sends it as orderId; onClick also forwards it to the next
        // screen.
        id = getIntent().getStringExtra("id");
        getDetail();
    }

    /**
     * 订单改变后重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderChange(MessageEvent event) {
        // Only type 8 reloads; other event types posted on the bus are ignored here.
        if (event.type == 8) getDetail();
    }

    private void getDetail() {
        Request<String> request = NoHttp.createStringRequest(Api.orderDetail, RequestMethod.POST);
        request.add("orderId", id);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any other code toasts the server message and leaves the previous view as it
                    // was.
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
                        OrderItem item = ParseProtocol.parseOrderDetail(data);
                        // afterSaleState is copied from the raw data next to the parsed item; it
                        // picks the refund button's text in showOrder.
                        item.afterSaleState = data.optString("afterSaleState");
                        showOrder(item);
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private void showOrder(OrderItem item) {
        ((TextView) findViewById(R.id.tv_order_status)).setText(item.orderState >= -1 && item.orderState <= 7 ? STATES[item.orderState + 1] : "");
        JustGlide.justGlide(mActivity, item.coverImage, (ImageView) findViewById(R.id.iv_cover));
        ((TextView) findViewById(R.id.tv_product_name)).setText(item.productName);
        ((TextView) findViewById(R.id.tv_product_price)).setText("¥" + item.productPrice + "  ×" + item.productCount);
        line(R.id.tv_order_time, "服务时间：", item.appointmentTimes);
        line(R.id.tv_user_info, "联系人：", item.otherInfo);
        line(R.id.tv_address, "服务地址：", item.receiveAddressInfo);
        // 点击服务地址：在地图上查看并导航
        findViewById(R.id.tv_address).setOnClickListener(v -> startActivity(new Intent(mActivity, ShowLocationMapActivity.class)
                .putExtra("lat", item.receiveLat).putExtra("lng", item.receiveLon).putExtra("address", item.receiveAddressInfo).putExtra("locate", "")));
        line(R.id.tv_leave_msg, "留言：", item.leaveMsg);
        // The minutes suffix is always appended, so this value is never empty and the line always
        // shows.
        line(R.id.tv_service_duration, "服务时长：", item.waiterHours + "分钟");
        line(R.id.tv_road_cast, "路费：¥", item.freightAmount);
        // A blank or zero night fee becomes an empty value and hides the line; "0.00" parses to 0
        // and is hidden, while "30" shows as 夜间服务费：¥30.
        line(R.id.tv_night_price, "夜间服务费：¥", TextUtils.isEmpty(item.carAmount) || Float.parseFloat(item.carAmount) == 0 ? "" : item.carAmount);
        // The add-on line appears only for isOwn orders, as price over minutes, e.g. ¥98/60分钟.
        line(R.id.tv_add_clock, "加钟：", item.isOwn ? "¥" + item.projectPrice + "/" + item.projectServerPrice + "分钟" : "");
        // Shown only when isChange is the string "1"; it lists the old product and band, the
        // count, the price difference and the added minutes.
        line(R.id.tv_change_info, "改单：", "1".equals(item.isChange) ? "原项目" + item.oldproductName + "（" + item.oldbandName + "）×"
                + item.changeProductCount + "，差价¥" + item.diffencePrice + "，时间顺延" + item.changeTime + "分钟" : "");
        line(R.id.tv_paid_amount, "实付金额：¥", item.paidAmount);
        line(R.id.tv_order_no, "订单编号：", item.orderNo);
        line(R.id.tv_down_time, "下单时间：", item.downTimes);
        line(R.id.tv_pay_time, "付款时间：", item.payTime);
        // The two known pay-type codes get display names; any other value is shown as it is, and
        // an empty one hides the line.
        line(R.id.tv_pay_type, "支付方式：", "wxPay".equals(item.payType) ? "微信支付" : "aliPay".equals(item.payType) ? "支付宝" : item.payType);
        line(R.id.tv_start_time, "开始服务：", item.serverStartTime);
        line(R.id.tv_end_time, "结束服务：", item.serverEndTime);

        // 服务中可完成服务，退款单可处理退款，已完成未评价的可评价用户
        next = item.orderState == 4 && !item.isServerEnd ? FinishVerifyActivity.class
                : item.orderState == 7 ? BackMoneyInfoActivity.class
                : (item.orderState == 5 || item.orderState == 6) && item.evaluatedState == 0 ? OrderRecommendActivity.class : null;
        // next is chosen in order: state 4 without isServerEnd opens the finish step, then state 7
        // opens the refund, then states 5 or 6 with evaluatedState 0 open rating; anything else
        // leaves null and hides the button.
        tv_green_btn.setVisibility(next == null ? View.GONE : View.VISIBLE);
        // When next is neither the finish nor the rating screen, it is the refund screen, labeled
        // 处理退款 when afterSaleState is "1" and 退款详情 otherwise.
        tv_green_btn.setText(next == FinishVerifyActivity.class ? "完成服务" : next == OrderRecommendActivity.class ? "评价用户"
                : "1".equals(item.afterSaleState) ? "处理退款" : "退款详情");
    }

    /**
     * Shows label + value, or hides the line when there is no value.
     */
    private void line(int viewId, String label, String value) {
        TextView textView = findViewById(viewId);
        textView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        textView.setText(label + value);
    }

    @Override
    public void onClick(View view) {
        // Opens the screen chosen in showOrder with the same order id; showOrder hides the button
        // whenever it leaves next null.
        startActivity(new Intent(mActivity, next).putExtra("id", id));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateThisActivity, so no events reach a destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
