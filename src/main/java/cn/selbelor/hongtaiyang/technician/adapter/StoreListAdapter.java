/*
 * Binds each Store to a store row, showing its name, an address line built from a fixed prefix
 * plus the address drawn as a second span in the given color, and its doorway image.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.widget.ImageView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.Store;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class StoreListAdapter extends BaseQuickAdapter<Store, BaseViewHolder> {

    public boolean isDelete;

    public StoreListAdapter(List<Store> data) {
        super(R.layout.recycleritem_store_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Store bean) {
        helper.setText(R.id.tv_store_name, bean.shopName);
        helper.setText(R.id.tv_store_address, MyUtils.getDoubleColorText("地址：", bean.shopAddress, "#666666"));
        ImageView iv_image = (ImageView) helper.getView(R.id.tv_store_image);
        // Loads shopDoorway into the row image through JustGlide, also passing the def_service
        // drawable resource.
        JustGlide.justGlide(getContext(), bean.shopDoorway, iv_image, R.mipmap.def_service);
    }
}
