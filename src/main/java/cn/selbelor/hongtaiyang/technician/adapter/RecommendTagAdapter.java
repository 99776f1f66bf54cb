/*
 * Shows a list of strings as tag items, each inflated from griditem_recommend_tag and holding one
 * TextView. The work is split across MyBaseAdapter hooks: getItemView inflates an item,
 * createViewHolder supplies the holder, initItemView stores the TextView in it, and initItemData
 * writes the string at a position into that TextView.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.technician.framework.MyBaseAdapter;

import java.util.List;

public class RecommendTagAdapter extends MyBaseAdapter<String> {


    public RecommendTagAdapter(Context ctx, List<String> datas) {
        super(ctx, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new RecommendTagViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        RecommendTagViewHolder hold = (RecommendTagViewHolder) holder;
        // initItemData reads this field, so it depends on this lookup having run for the same
        // holder.
        hold.tv_recommend_tag = view.findViewById(R.id.tv_recommend_tag);

    }

    @Override
    public void initItemData(BaseViewHolder holder, int pos) {
        RecommendTagViewHolder hold = (RecommendTagViewHolder) holder;
        hold.tv_recommend_tag.setText(datas.get(pos));


    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_recommend_tag, null);
    }

    private class RecommendTagViewHolder extends BaseViewHolder {
        TextView tv_recommend_tag;
    }

}
