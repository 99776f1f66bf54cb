/*
 * Fills listitem_rerecommend rows from a list of ReRecommend entries for MyBaseAdapter.
 * getItemView inflates the row, createViewHolder makes the holder, initItemView caches the four
 * views from that row, and initItemData writes the avatar, nickname, time and content for a
 * position. initItemView and initItemData both cast to ReRecommendViewHolder, so they need holders
 * from createViewHolder.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.ReRecommend;
import cn.selbelor.hongtaiyang.technician.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.technician.framework.MyBaseAdapter;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;

import java.util.List;

public class ReRecommendAdapter extends MyBaseAdapter<ReRecommend> {

    public ReRecommendAdapter(Context ctx, List<ReRecommend> datas) {
        super(ctx, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new ReRecommendViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        ReRecommendViewHolder viewHolder = (ReRecommendViewHolder) holder;
        // The ids must exist in listitem_rerecommend, the layout getItemView inflates.
        viewHolder.iv_avatar2 = (ImageView) view.findViewById(R.id.iv_avatar2);
        viewHolder.tv_nickname2 = (TextView) view.findViewById(R.id.tv_nickname2);
        viewHolder.tv_time2 = (TextView) view.findViewById(R.id.tv_time2);
        viewHolder.tv_content2 = (TextView) view.findViewById(R.id.tv_content2);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        ReRecommendViewHolder viewHolder = (ReRecommendViewHolder) holder;
        // datas and ctx are the list and context handed to the constructor through the base class.
        ReRecommend reRecommend = datas.get(position);
        JustGlide.justGlide(ctx, reRecommend.avatar, viewHolder.iv_avatar2);
        viewHolder.tv_nickname2.setText(reRecommend.nickName);
        viewHolder.tv_time2.setText(reRecommend.times);
        viewHolder.tv_content2.setText(reRecommend.content);
    }

    @Override
    public View getItemView() {
        // Inflated with no parent, so the layout root's own layout parameters are not applied.
        return View.inflate(ctx, R.layout.listitem_rerecommend, null);
    }

    /**
     * Caches row views so initItemData does not search the layout again.
     */
    private class ReRecommendViewHolder extends BaseViewHolder {
        ImageView iv_avatar2;
        TextView tv_nickname2;
        TextView tv_time2;
        TextView tv_content2;
    }
}
