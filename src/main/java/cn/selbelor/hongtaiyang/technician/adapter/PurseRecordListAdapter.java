/*
 * Binds wallet record rows from RecordBean items into listitem_purse_record_list. Type "1" rows
 * fill an order block with technician, shop and order amounts and a remark. Every other type fills
 * a summary block whose label and sign come from the type code. The BaseQuickAdapter setGone(id,
 * isGone) hides a view when the flag is true.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.text.TextUtils;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.RecordBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class PurseRecordListAdapter extends BaseQuickAdapter<RecordBean, BaseViewHolder> {

    public PurseRecordListAdapter(List<RecordBean> data) {
        super(R.layout.listitem_purse_record_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordBean item) {
        // Rows without a type are left exactly as they were last bound.
        if(item.type == null) {
            return;
        }

        if(item.type.equals("1")) {
            // True hides the view, so this branch hides ll_layout_type_1 and shows
            // ll_layout_type_2.
            helper.setGone(R.id.ll_layout_type_1,true);
            helper.setGone(R.id.ll_layout_type_2,false);

            helper.setText(R.id.tv_over_date,item.time);
            helper.setText(R.id.tv_order_number,item.orderNo);

            //技师所得
            helper.setGone(R.id.ll_tech_layout, TextUtils.isEmpty(item.amount));
            if(item.amount != null) {
                if (item.amount.startsWith("-")) {
                    helper.setText(R.id.tv_tech_get, item.amount);
                } else {
                    helper.setText(R.id.tv_tech_get, "+" + item.amount);
                }
            }
            //商家所得
            helper.setGone(R.id.ll_store_layout, TextUtils.isEmpty(item.shopAmount));
            if(item.shopAmount != null) {
                if (item.shopAmount.startsWith("-")) {
                    helper.setText(R.id.tv_store_get, item.shopAmount);
                } else {
                    helper.setText(R.id.tv_store_get, "+" + item.shopAmount);
                }
            }

            //订单金额
            helper.setGone(R.id.ll_order_layout, TextUtils.isEmpty(item.orderAmount));
            if(item.orderAmount != null) {
                if (item.orderAmount.startsWith("-")) {
                    helper.setText(R.id.tv_order_amount, item.orderAmount);         //支出用-
                } else {
                    helper.setText(R.id.tv_order_amount, "+" + item.orderAmount);   //收入用+
                }
            }

            helper.setText(R.id.tv_other_desc, item.remark);

        } else {
            // Reverses the visibility pair chosen in the type "1" branch.
            helper.setGone(R.id.ll_layout_type_1,false);
            helper.setGone(R.id.ll_layout_type_2,true);

            // The sign here comes from the type code, not from the amount text: type "0" with
            // amount "30" shows "-30". A type outside 0 to 4 leaves tv_content and tv_amount
            // unchanged.
            if(item.type.equals("0")) {         //提现
                helper.setText(R.id.tv_content, "提现");
                helper.setText(R.id.tv_amount, "-" + item.amount);
            } else if(item.type.equals("1")) {  //完成订单
                helper.setText(R.id.tv_content, "完成订单");
                helper.setText(R.id.tv_amount, "+" + item.amount);
            } else if(item.type.equals("2")) {  //邀请好友
                helper.setText(R.id.tv_content, "邀请好友");
                helper.setText(R.id.tv_amount, "+" + item.amount);
            } else if(item.type.equals("3")) {  //技师取消订单
                helper.setText(R.id.tv_content, "技师取消订单");
                helper.setText(R.id.tv_amount, "-" + item.amount);
            } else if(item.type.equals("4")) {  //用户取消订单
                helper.setText(R.id.tv_content, "用户取消订单");
                helper.setText(R.id.tv_amount, "+" + item.amount);
            }

            helper.setText(R.id.tv_time,item.time);
            helper.setText(R.id.tv_status, item.state);
            helper.setText(R.id.tv_reason, item.remark);
            // The reason line is hidden when the remark is null or empty.
            helper.setGone(R.id.tv_reason, TextUtils.isEmpty(item.remark));

        }

    }
}
