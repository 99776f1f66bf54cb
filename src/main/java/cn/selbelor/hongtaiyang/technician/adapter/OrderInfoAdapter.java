/*
 * Shows order details as a list of name/value rows, one per MenuItem, with its key as the label
 * and its value as the text. getItemView inflates the row layout, initItemView caches the two text
 * views in an OrderInfoViewHolder, and initItemData fills them for a position.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.MenuItem;
import cn.selbelor.hongtaiyang.technician.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.technician.framework.MyBaseAdapter;

import java.util.List;

public class OrderInfoAdapter extends MyBaseAdapter<MenuItem> {

    public OrderInfoAdapter(Context ctx, List<MenuItem> datas) {
        super(ctx, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new OrderInfoViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder viewHolder, View convertView) {

        OrderInfoViewHolder holder = (OrderInfoViewHolder) viewHolder;

        holder.tv_info_name = (TextView) convertView.findViewById(R.id.tv_info_name);
        holder.tv_info_value = (TextView) convertView.findViewById(R.id.tv_info_value);

    }

    @Override
    public void initItemData(BaseViewHolder viewHolder, int position) {
        OrderInfoViewHolder holder = (OrderInfoViewHolder) viewHolder;

        // Key and value are shown exactly as given, with no formatting or checks.
        MenuItem order = datas.get(position);
        holder.tv_info_name.setText(order.key);
        holder.tv_info_value.setText(order.value);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_order_info, null);
    }




    /**
     * Caches the two text views looked up in initItemView so that initItemData can fill them
     * without searching the layout.
     */
    private class OrderInfoViewHolder extends BaseViewHolder {
        TextView tv_info_name;
        TextView tv_info_value;
    }
}
