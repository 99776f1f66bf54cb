/*
 * Binds each OrderItem to a row of a technician's order list and connects the row's buttons to
 * order actions. convert picks texts, colors and visibility from orderState and isServerStart. The
 * states are -1 refused, 0 cancelled, 1 awaiting payment, 2 awaiting acceptance, 3 awaiting
 * service, 4 in service, 5 and 6 completed, and 7 refund. It then attaches click listeners that
 * open the detail, refusal, recommendation and customer-service screens. Taps that accept, start
 * or cancel an order go through operationOrder, which posts the request and, on a success code,
 * posts MessageEvent objects on EventBus.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.CustomerServiceActivity;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.OrderRecommendActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.RefuseOrderReasonActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.UserRecommendActivity;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.OrderItem;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.WUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.text.ParseException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ServiceOrderListAdapter extends BaseQuickAdapter<OrderItem,BaseViewHolder>{
    /**
     * Activity handed to MyUtils.call and CustomerServiceActivity.enterThis; the other screens are
     * started from getContext().
     */
    Activity mActivity;

    public ServiceOrderListAdapter(Activity context,List<OrderItem> data) {
        // Every row uses recycleritem_order_list; the library inflates it and calls convert once
        // per bound item.
        super(R.layout.recycleritem_order_list, data);
        mActivity=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final OrderItem item) {
        // Rows are recycled, so most views changed below are set in both branches of each
        // condition; otherwise a row would keep the styling of the order it showed before.
        helper.setText(R.id.tv_order_time,"服务时间 "+item.appointmentTimes);
        helper.setText(R.id.tv_create_time,item.downTimes+"下单");
        // The service time is highlighted for orders awaiting acceptance or service (states 2 and
        // 3) and drawn in the default color otherwise.
        if (item.orderState==2|| item.orderState==3){
            helper.setTextColor(R.id.tv_order_time, Color.parseColor("#f37600"));
        }else{
            helper.setTextColor(R.id.tv_order_time,Color.parseColor("#333333"));
        }
        final ImageView iv_user_avatar=helper.getView(R.id.iv_user_avatar);
        JustGlide.justGlide(getContext(),item.avatar,iv_user_avatar);
        helper.setText(R.id.tv_nickname,item.nickName);
        final TextView tv_telephone=helper.getView(R.id.tv_telephone);
        // In states 3 and 4 the phone field becomes a padded, full-height "contact" button. In
        // other states its text and background are cleared and it shrinks to wrap its empty
        // content, which is why the layout params are replaced in both branches.
        if (item.orderState==3|| item.orderState==4){
            tv_telephone.setBackgroundResource(R.drawable.bg_phone);
            tv_telephone.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
            tv_telephone.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tv_telephone.setPadding(WUtils.dp2px(20),0,WUtils.dp2px(20),0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tv_telephone.setLayoutParams(layoutParams);
            tv_telephone.setText("联系方式");

        }else{
            tv_telephone.setText("");
            tv_telephone.setBackgroundResource(0);
            tv_telephone.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
            tv_telephone.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            tv_telephone.setPadding(WUtils.dp2px(4),0,0,0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv_telephone.setLayoutParams(layoutParams);
        }
        helper.setText(R.id.tv_address,item.receiveAddressInfo);
        helper.setText(R.id.tv_distance,item.distance+"km");
        helper.setText(R.id.tv_product_name, item.productName);
        helper.setText(R.id.tv_product_price,"¥"+item.productPrice+"  ×"+item.productCount);
        helper.setText(R.id.tv_road_cast,"¥"+item.freightAmount);
        helper.setText(R.id.tv_service_duration,"/"+item.serverDuration+"分钟");
       // The ll_night_service row hides only when carAmount is non-empty and parses to zero. An
       // empty value still shows the row with just "¥", and "12.5" shows "¥12.5".
       if (!TextUtils.isEmpty(item.carAmount)&&Float.parseFloat(item.carAmount)==0){
           helper.setGone(R.id.ll_night_service,true);
       }else{
           helper.setGone(R.id.ll_night_service,false);
           helper.setText(R.id.tv_night_price,"¥"+item.carAmount);
       }

        // Cancel is offered only after acceptance and before service, that is, in state 3.
        if (item.orderState==3){
            helper.setGone(R.id.tv_cancel_order,false);
        }else{
            helper.setGone(R.id.tv_cancel_order,true);
        }

        final TextView tv_is_pay=helper.getView(R.id.tv_is_pay);
        final TextView tv_order_status=helper.getView(R.id.tv_order_status);
        final TextView tv_green_btn=helper.getView(R.id.tv_green_btn);
        TextView tvTuiStatus = helper.getView(R.id.tv_tui_status);
        // The button gets a grey background once service has started and waits for user
        // confirmation, and the theme background otherwise; the switch below sets its text and
        // visibility.
        if(item.isServerStart == 1){//1 已开始服务，等待用户确认
            tv_green_btn.setBackgroundResource(R.drawable.grey_round);
        }else{
            tv_green_btn.setBackgroundResource(R.drawable.theme_round);
        }
        // Each case sets the pay tag, the status label and the action button. States 5 and 6 share
        // the completed label, and the refund state hides both the pay tag and the button.
        switch (item.orderState){
            case -1:
                tv_is_pay.setVisibility(View.GONE);
                tv_green_btn.setVisibility(View.GONE);
                tv_order_status.setText("拒绝接单");
                break;
            case 0:
                tv_is_pay.setVisibility(View.GONE);
                tv_green_btn.setVisibility(View.GONE);
                tv_order_status.setText("已取消");
                break;
            case 1:
                tv_is_pay.setVisibility(View.VISIBLE);
                tv_is_pay.setText("未付款");
                tv_green_btn.setVisibility(View.GONE);
                tv_order_status.setText("待付款");
                break;
            case 2:
                tv_is_pay.setVisibility(View.VISIBLE);
                tv_order_status.setText("待接单");
                tv_green_btn.setVisibility(View.VISIBLE);
                tv_green_btn.setText("接单");
                break;
            case 3:
                tv_is_pay.setVisibility(View.VISIBLE);
                tv_order_status.setText("待服务");
                // In state 3 the button reads "start service" until isServerStart is 1 and then
                // "waiting for user confirmation"; the click handler ignores taps in the second
                // case.
                if(item.isServerStart == 0){
                    tv_green_btn.setVisibility(View.VISIBLE);
                    tv_green_btn.setText("开始服务");
                }else if(item.isServerStart == 1){
                    tv_green_btn.setVisibility(View.VISIBLE);
                    tv_green_btn.setText("等待用户确认中");
                }
                break;
            case 4:
                tv_is_pay.setVisibility(View.VISIBLE);
                tv_order_status.setText("服务中");
                tv_green_btn.setVisibility(View.VISIBLE);
                tv_green_btn.setText("查看详情");
                break;
            case 5:
            case 6:
                tv_is_pay.setVisibility(View.VISIBLE);
                tv_green_btn.setVisibility(View.GONE);
                tv_order_status.setText("服务已完成");
                break;
            case 7:
                //退款
                tv_is_pay.setVisibility(View.GONE);
                tv_green_btn.setVisibility(View.GONE);
                tv_order_status.setText("退款");
                break;
        }
        // The recommend-user button is hidden on every row; refuse shows only while the order
        // awaits acceptance (state 2).
        helper.setGone(R.id.tv_recommend_user,true);
        helper.setGone(R.id.tv_refuse_btn,item.orderState!=2);
        // The countdown to the quick-arrival deadline shows only for quick orders awaiting service
        // whose quickHours is positive.
        if(item.orderState == 3){
            // quickHours is parsed only for a quick order; other orders may leave it empty.
            int quickHours = item.isQuick ? Integer.parseInt(item.quickHours) : 0;
            if(item.isQuick && quickHours > 0){
                helper.setGone(R.id.ll_quick_arrive,false);
                try {
                    long now = MyUtils.parseToMinutes(MyUtils.getTodayDateTime(), null);
                    long createTime = MyUtils.parseToMinutes(item.sendTime, "yyyy-MM-dd HH:mm");
                    // Remaining minutes are quickHours × 60 plus the parsed sendTime, minus the
                    // parsed current time, with both parsed values treated as minutes. For
                    // example, quickHours 2, sendTime 600 and now 650 give 120 + 600 - 650 = 70.
                    int diffTime = (int) ((quickHours * 60 + createTime) - now);
                    // Once the deadline has passed, the countdown stops at 00:00 instead of going
                    // negative.
                    if(diffTime < 0){
                        diffTime = 0;
                    }

                    // The minutes are split into zero-padded hours and minutes: 70 gives h 1 and m
                    // 10, shown as "01:10". Hours of 100 or more print with three digits.
                    int h = diffTime/60;
                    int m = diffTime%60;

                    String hStr = h < 10 ? "0"+h : String.valueOf(h);
                    String mStr = m < 10 ? "0"+m : String.valueOf(m);

                    helper.setText(R.id.tv_last_time,"剩余时间："+hStr + ":" + mStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                helper.setGone(R.id.ll_quick_arrive,true);
            }
        }else{
            helper.setGone(R.id.ll_quick_arrive,true);
        }

        //退款状态 (1申请中 2退款失败 3退款成功)
        if (item.orderState == 7){
            helper.setGone(R.id.tv_tui_status,false);
            if (item.afterSaleState.equals("1")){
                tvTuiStatus.setText("退款申请中");
            }else if (item.afterSaleState.equals("2")){
                tvTuiStatus.setText("退款失败");
            }else if (item.afterSaleState.equals("3")){
                tvTuiStatus.setText("退款成功");
            }
        }else {
            helper.setGone(R.id.tv_tui_status,true);
        }

        // A tap anywhere on the row opens the order detail screen with the order id under the "id"
        // extra.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ServiceOrderDetailActivity.class)
                        .putExtra("id",item.orderId));
            }
        });
        // Dialing is allowed in the same states that show the contact button, and only the
        // dialog's confirm result (flag 1) places the call.
        helper.getView(R.id.tv_telephone).setOnClickListener(v -> {
            if (item.orderState==3||item.orderState==4){
                Sure2DeleteDialog dialog = new Sure2DeleteDialog(getContext(), "拨打电话?", new DialogCallback() {
                    @Override
                    public void onCallBack(int flag, Object... obj) {
                        if (flag==1){
                            MyUtils.call(mActivity,item.mobile);
                        }
                    }
                });
                dialog.setRightText("确定");
                dialog.showDialog(true);
            }
        });
        // The action follows orderState: state 2 accepts (operationOrder flag 1), state 3 starts
        // service (flag 2) unless it has already started, and state 4 opens the detail screen.
        // Other states do nothing, and they are the states in which the button is hidden.
        helper.getView(R.id.tv_green_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (item.orderState){
                    case 2:
                        operationOrder(item.orderId,1);
                        break;
                    case 3:
                        if(item.isServerStart == 1){
                            return;
                        }else if(item.isServerStart == 0){
                            operationOrder(item.orderId,2);
                        }
                        break;
                    case 4:
                        getContext().startActivity(new Intent(getContext(), ServiceOrderDetailActivity.class)
                                .putExtra("id",item.orderId));
                        break;
                }
            }
        });
        // Refusal opens a separate reason screen and does not go through operationOrder.
        helper.getView(R.id.tv_refuse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), RefuseOrderReasonActivity.class)
                        .putExtra("id",item.orderId));
            }
        });
        helper.getView(R.id.tv_recommend_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), OrderRecommendActivity.class)
                .putExtra("id",item.orderId).putExtra("user",item.userId));
            }
        });
        // A tap on the avatar opens the user's recommendation screen, keyed only by the user id.
        helper.getView(R.id.iv_user_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), UserRecommendActivity.class).putExtra("user",item.userId));
            }
        });
        helper.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's callback sends the cancellation through operationOrder with flag
                // -1.
                new Sure2DeleteDialog(getContext(), "接单后再取消订单,须赔付客户爽约金30元,并导致评分星级下降。", new DialogCallback() {
                    @Override
                    public void onCallBack(int flag, Object... obj) {
                        operationOrder(item.orderId,-1);
                    }
                }).showDialog();
            }
        });
        helper.getView(R.id.tv_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Customer service is opened from the stored Activity rather than from
                // getContext().
                CustomerServiceActivity.enterThis(mActivity);
            }
        });
    }

    //flag 1接单 2开始服务 -1取消
    private void operationOrder(String orderId, final int flag) {
        // Cancellation (-1) posts to cancelOrder without a flag, while accept (1) and start
        // service (2) both post to upOrderState with the flag; every request carries orderId.
        Request<String> request;
        if (flag==-1){
            request = NoHttp.createStringRequest(Api.cancelOrder, RequestMethod.POST);
        }else{
            request = NoHttp.createStringRequest(Api.upOrderState, RequestMethod.POST);
            request.add("flag", flag);
        }
        request.add("orderId", orderId);
        // The response is parsed as JSON. The server's message is shown as a toast when present,
        // otherwise a generic success text, whatever the code.
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                        MyUtils.showToast(getContext(), jsonObject.optString("message"));
                    } else {
                        MyUtils.showToast(getContext(), "操作成功！");
                    }
                    // Only code 100 counts as success. Every successful action posts MessageEvent
                    // 8, and starting service also posts MessageEvent 19 and plays the notice
                    // sound.
                    if (jsonObject.getInt("code") == 100) {
                        EventBus.getDefault().post(new MessageEvent(8));
                        if (flag==2){
                            EventBus.getDefault().post(new MessageEvent(19));
                            MainActivity.playSound(getContext(), R.raw.notice);
                        }
                    }
                }catch (Exception e){
                    // A body that is not JSON, or that lacks an integer code, ends here with only
                    // a stack trace.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Network failures log the response code and exception, then show a generic
                // network-error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(getContext(), "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


}
