/*
 * Binds system messages to rows with title, subtitle and time, showing a red dot only for unread
 * ones; tapping a row marks the bean read, hides the dot at once and opens MsgDetailActivity with
 * the message's newsId under the "id" extra.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Intent;
import android.view.View;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.msg.MsgDetailActivity;
import cn.selbelor.hongtaiyang.technician.domain.MsgBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SystemMsgAdapter extends BaseQuickAdapter<MsgBean, BaseViewHolder> {

    public SystemMsgAdapter(List<MsgBean> data) {
        super(R.layout.recycleritem_system_msg, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgBean goodsItem) {
        helper.setText(R.id.tv_title, goodsItem.title);
        helper.setText(R.id.tv_subtitle, goodsItem.subTitle);
        helper.setText(R.id.tv_time, goodsItem.times);
        // setGone hides the dot when isRead is true, so each rebind keeps the dot in step with the
        // bean's flag.
        helper.setGone(R.id.iv_red_point, goodsItem.isRead);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsItem.isRead = true;
                helper.setGone(R.id.iv_red_point, true);
                getContext().startActivity(new Intent(getContext(), MsgDetailActivity.class).putExtra("id", goodsItem.newsId));
            }
        });
    }
}
