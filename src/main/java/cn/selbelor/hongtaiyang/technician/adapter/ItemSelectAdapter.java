/*
 * Shows strings as item labels using whichever row layout the caller supplies. Only with the
 * service-item layout does it adjust the bottom padding, giving the last row none and every other
 * row 20dp.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 选择项目
 */
public class ItemSelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * The layout id is kept here so convert can tell which layout the rows were inflated from.
     */
    private int layoutRes;//当前layoutId

    public ItemSelectAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
        layoutRes=layoutResId;
    }

    @Override
    protected void convert(BaseViewHolder helper, String goodsItem) {
        helper.setText(R.id.tv_items, goodsItem);
        if(layoutRes== R.layout.recycleritem_service_item){
            TextView tvItem=helper.getView(R.id.tv_items);
            // Padding is set on both branches so a recycled row never keeps the last row's zero
            // padding after it moves to another position.
            if(helper.getLayoutPosition()==getItemCount()-1)
                tvItem.setPadding(0,0,0, MyUtils.dip2px(getContext(), (float)0.0));
            else
                tvItem.setPadding(0,0,0,MyUtils.dip2px(getContext(), (float)20.0));
        }
    }
}
