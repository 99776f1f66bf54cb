/*
 * Binds a user's own comments to rows: an image grid fed bean.images through JustShowImageAdapter,
 * the avatar loaded with JustGlide, and nickname, time and content text.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.widget.GridView;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.RecommendBean;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class UserOwnRecommendAdapter extends BaseQuickAdapter<RecommendBean, BaseViewHolder> {

    public UserOwnRecommendAdapter(List<RecommendBean> data) {
        super(R.layout.recycleritem_user_own_recommen, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendBean bean) {

        ((GridView) helper.getView(R.id.gv_imgs)).setAdapter(new JustShowImageAdapter(getContext(), bean.images, true));
        ImageView iv_avatar = (ImageView) helper.getView(R.id.iv_avatar);
        // There is no anonymous branch here, so avatar and nickName are always shown as the bean
        // gives them.
        JustGlide.justGlide(getContext(), bean.avatar, iv_avatar);
        helper.setText(R.id.tv_nickname, bean.nickName);
        helper.setText(R.id.tv_time, bean.times);
        helper.setText(R.id.tv_content, bean.content);
    }
}
