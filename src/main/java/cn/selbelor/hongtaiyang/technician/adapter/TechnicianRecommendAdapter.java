/*
 * Renders comment cards for RecommendBean items: an image grid, a nested ListView fed reRecommends
 * through ReRecommendAdapter, avatar and nickname, two scores, content and time. Anonymous
 * comments get a default avatar and a fixed label instead. Buttons on each card open customer
 * service, a reply screen or a report screen, the last two keyed by productCommentId; the report
 * icon shows only when the adapter was built with showTipOff true.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.CustomerServiceActivity;
import cn.selbelor.hongtaiyang.technician.activity.service.ReplyActivity;
import cn.selbelor.hongtaiyang.technician.activity.service.TipOffActivity;
import cn.selbelor.hongtaiyang.technician.domain.RecommendBean;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class TechnicianRecommendAdapter extends BaseQuickAdapter<RecommendBean, BaseViewHolder> {

    /**
     * Set once in the constructor and applied on every bind to hide or show iv_tip_off.
     */
    private boolean showTipOff;

    public TechnicianRecommendAdapter(List<RecommendBean> data, boolean showTipOff) {
        super(R.layout.recyleritem_technician_recommend, data);
        this.showTipOff = showTipOff;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendBean goodsItem) {
        ((GridView) helper.getView(R.id.gv_recommend_images)).setAdapter(new JustShowImageAdapter(getContext(), goodsItem.images, true));
        // Hide the divider under the last item
        helper.setGone(R.id.v_line, getItemCount() == (helper.getLayoutPosition() + 1));

        ((ListView) helper.getView(R.id.lv_second_recommends)).setAdapter(new ReRecommendAdapter(getContext(), goodsItem.reRecommends));
        helper.setGone(R.id.iv_tip_off, !showTipOff);

        ImageView iv_avatar = (ImageView) helper.getView(R.id.iv_avatar);
        // Anonymous comments never show avatar or nickName, even when the bean carries them.
        if (goodsItem.isAnonym) {
            JustGlide.justGlide(getContext(), R.mipmap.def_avatar, iv_avatar);
            helper.setText(R.id.tv_nickname, "匿名");
        } else {
            JustGlide.justGlide(getContext(), goodsItem.avatar, iv_avatar);
            helper.setText(R.id.tv_nickname, goodsItem.nickName);
        }
        // Builds one score line from serverNum and tackNum, with a full-width space between the
        // two parts.
        helper.setText(R.id.tv_score, "服务态度" + goodsItem.serverNum + "分　专业手法" + goodsItem.tackNum + "分");
        helper.setText(R.id.tv_content, goodsItem.content);
        helper.setText(R.id.tv_time, goodsItem.times);

        // Listeners are set anew on each bind, so a recycled row's buttons act on the bean last
        // bound to it.
        helper.getView(R.id.tv_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceActivity.enterThis(getContext());
            }
        });
        helper.getView(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // productCommentId goes out as "id" to both ReplyActivity and TipOffActivity.
                getContext().startActivity(new Intent(getContext(), ReplyActivity.class).putExtra("id", goodsItem.productCommentId));
            }
        });
        helper.getView(R.id.iv_tip_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), TipOffActivity.class).putExtra("id", goodsItem.productCommentId));
            }
        });
    }
}
