/*
 * Shows each child entry of a service category as one row displaying its name, with no click
 * handling or selection state.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.ServiceCate;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 选择项目
 */
public class ItemSelectChildAdapter extends BaseQuickAdapter<ServiceCate.ChildDataBean, BaseViewHolder> {

    public ItemSelectChildAdapter(List<ServiceCate.ChildDataBean> data) {
        super(R.layout.recycleritem_service_item_child, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceCate.ChildDataBean goodsItem) {
        TextView tvChild = helper.getView(R.id.tv_child);
        // Only the name field is read, so no other field of the child bean affects the row.
        tvChild.setText(goodsItem.name);
    }
}
