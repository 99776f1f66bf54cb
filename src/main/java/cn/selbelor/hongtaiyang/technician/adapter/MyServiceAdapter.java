/*
 * Lists the technician's own services as recycler rows and lets each be listed, withdrawn,
 * previewed or ticked for deletion. The public isDelete flag switches every row between a normal
 * mode, with a status label and an operation bar, and a delete mode that shows a checkbox backed
 * by GoodsItem.isSelect. The list/unlist button calls operationGoods, which posts the product id
 * and a flag and, when the server answers with code 100, broadcasts MessageEvent(7) through
 * EventBus.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.service.ServiceDetailActivity;
import cn.selbelor.hongtaiyang.technician.domain.GoodsItem;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {

    /**
     * Read on each bind and on each row tap, so after it changes the rows must be bound again
     * before the new mode shows.
     */
    public boolean isDelete;

    public MyServiceAdapter(List<GoodsItem> data) {
        super(R.layout.rectckeritem_my_service, data);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final GoodsItem goodsItem) {
        TextView tv_verify_status = baseViewHolder.getView(R.id.tv_verify_status);
        ImageView iv_image = baseViewHolder.getView(R.id.iv_image);
        JustGlide.justGlide(getContext(), goodsItem.coverImage, iv_image);
        baseViewHolder.setText(R.id.tv_goods_title, goodsItem.productName);
        baseViewHolder.setText(R.id.tv_service_duration, "/" + goodsItem.serverDuration+"分钟");
        // productPrice is split for display: for "128.5" the integer part shows 128 and the
        // remainder 0.5 is passed to MyUtils.get2PointNo0; the int cast truncates toward zero.
        float price = Float.parseFloat(goodsItem.productPrice);
        int price_int = (int) price;
        baseViewHolder.setText(R.id.tv_price_int, String.valueOf(price_int));
        baseViewHolder.setText(R.id.tv_price_float, MyUtils.get2PointNo0(price - price_int));


        final ImageView iv_select_img = baseViewHolder.getView(R.id.iv_select_img);
        // In BaseQuickAdapter setGone hides the view when its flag is true, so delete mode drops
        // the divider and the operation bar.
        baseViewHolder.setGone(R.id.v_line, isDelete);
        baseViewHolder.setGone(R.id.ll_operation_layout, isDelete);

        if (isDelete) {
            tv_verify_status.setVisibility(View.GONE);
            iv_select_img.setVisibility(View.VISIBLE);
            iv_select_img.setImageResource(goodsItem.isSelect ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
        } else {
            tv_verify_status.setVisibility(View.VISIBLE);
            iv_select_img.setVisibility(View.GONE);

            // State "0" hides the label and offers listing; "1" in orange and "2" in green both
            // offer withdrawal; "3" in red offers listing again.
            switch (goodsItem.onLineState) {
                case "0":
                    // 未上架
                    tv_verify_status.setVisibility(View.GONE);
                    baseViewHolder.setText(R.id.tv_goods_up, "上架");
                    break;
                case "1":
                    // 审核中
                    tv_verify_status.setText("审核中");
                    tv_verify_status.setTextColor(Color.parseColor("#F37600"));
                    baseViewHolder.setText(R.id.tv_goods_up, "下架");
                    break;
                case "2":
                    // 已上架
                    tv_verify_status.setText("已上架");
                    baseViewHolder.setText(R.id.tv_goods_up, "下架");
                    tv_verify_status.setTextColor(Color.parseColor("#27B28B"));
                    break;
                case "3":
                    // 审核失败
                    tv_verify_status.setText("审核失败");
                    baseViewHolder.setText(R.id.tv_goods_up, "上架");
                    tv_verify_status.setTextColor(Color.parseColor("#F1585D"));
                    break;
            }
        }

        // Every listener here is set again on each bind and captures this row's goodsItem, so a
        // reused row acts on the item it currently shows.
        baseViewHolder.getView(R.id.tv_goods_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the button labels above: states "1" and "2" send flag 0 to withdraw, and
                // any other state sends flag 1 to list.
                if (goodsItem.onLineState.equals("2") || goodsItem.onLineState.equals("1")) { // 已上架 或者 审核中
                    operationGoods(goodsItem.productId, 0);
                } else { // 未上架/审核未通过
                    operationGoods(goodsItem.productId, 1);
                }
            }
        });

        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isDelete) {
                    // The choice is stored on the GoodsItem, so it survives rebinding; the
                    // checkbox image is updated directly rather than by binding the row again.
                    goodsItem.isSelect = !goodsItem.isSelect;
                    iv_select_img.setImageResource(goodsItem.isSelect ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
                }
            }
        });


        // The preview screen receives productId under the key "id".
        baseViewHolder.getView(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 预览商品
                getContext().startActivity(new Intent(getContext(), ServiceDetailActivity.class).putExtra("id", goodsItem.productId));
            }
        });

    }

    /**
     * 服务上下架
     */
    public void operationGoods(String goodsId, final int flag) {
        // The row's onLineState is not changed here; beyond the toast, the only signal of success
        // is the MessageEvent(7) posted below.
        Request<String> request = NoHttp.createStringRequest(Api.pushMyProduct, RequestMethod.POST);
        request.add("productId", goodsId);
        request.add("flag", flag);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.showToast(getContext(), jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100) {
                        EventBus.getDefault().post(new MessageEvent(7));
                    }

                } catch (JSONException e) {
                    // Parse errors and any other exception are only printed, so the list and the
                    // row stay as they were.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On a network failure the response code and exception are logged and a fixed
                // bilingual toast is shown.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(getContext(), "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
