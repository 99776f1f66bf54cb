/*
 * Lists TechBean entries as grid items from griditem_oval_tech, each with an avatar image and a
 * nickname. Through MyBaseAdapter's hooks, getItemView inflates the item, createViewHolder
 * supplies an ImageViewHolder, initItemView stores its two views, and initItemData fills them for
 * a position.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.TechBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.technician.framework.MyBaseAdapter;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;

import java.util.List;

public class ShowOvalTechAdapter extends MyBaseAdapter<TechBean> {

    public ShowOvalTechAdapter(Context ctx, List<TechBean> datas) {
        super(ctx, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new ImageViewHolder();
    }

    @Override
    public int getCount() {
        // The count is the base adapter's count, unchanged.
        return super.getCount() ;
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        ImageViewHolder nHolder = (ImageViewHolder) holder;
        // Both ids must exist in griditem_oval_tech, or findViewById returns null and initItemData
        // has no view to fill.
        nHolder.iv_img2 = (ImageView) view.findViewById(R.id.iv_img2);
        nHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int pos) {
        ImageViewHolder nHolder = (ImageViewHolder) holder;
        // The four-argument JustGlide call also receives the def_service drawable along with the
        // avatar source.
        JustGlide.justGlide(ctx,datas.get(pos).avatar,nHolder.iv_img2,R.mipmap.def_service);
        nHolder.tv_name.setText(datas.get(pos).nickName);

    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_oval_tech, null);
    }

    private class ImageViewHolder extends BaseViewHolder {
        private ImageView iv_img2;
        private TextView tv_name;
    }

}
