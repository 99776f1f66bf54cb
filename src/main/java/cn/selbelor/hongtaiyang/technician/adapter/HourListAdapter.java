/*
 * Shows each string of a list as a time label in its own row, with no click handling or state.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import cn.selbelor.hongtaiyang.technician.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class HourListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HourListAdapter(List<String> data) {
        super(R.layout.listitem_hour_point, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String time) {
        // The string is displayed as given, so any formatting must be done before it enters the
        // list.
        helper.setText(R.id.tv_time_p, time);
    }
}
