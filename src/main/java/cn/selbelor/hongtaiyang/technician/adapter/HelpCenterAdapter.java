/*
 * Lists help entries by title, using OrderItem only for its title and content fields. Tapping a
 * row opens MsgDetailActivity with the entry's content passed as the "content" extra.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Intent;
import android.view.View;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.msg.MsgDetailActivity;
import cn.selbelor.hongtaiyang.technician.domain.OrderItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 帮助中心
 */
public class HelpCenterAdapter extends BaseQuickAdapter<OrderItem, BaseViewHolder> {

    public HelpCenterAdapter(List<OrderItem> data) {
        super(R.layout.recycleritem_help_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderItem goodsItem) {
        helper.setText(R.id.tv_title, goodsItem.title);
        helper.itemView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra key "content" must match the key that MsgDetailActivity reads. The
                // click listener captures this row's item, so each rebind installs a listener for
                // the entry now shown.
                getContext().startActivity ( new Intent ( getContext (), MsgDetailActivity.class )
                        .putExtra ( "content", goodsItem.content ) );
            }
        });
    }

}
