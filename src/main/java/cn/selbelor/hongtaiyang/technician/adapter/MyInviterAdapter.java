/*
 * Binds each invited user to a recycler row showing avatar, nickname, mobile number and time, with
 * no click handling.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.widget.ImageView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.UserBean;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MyInviterAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

    public MyInviterAdapter(List<UserBean> data) {
        super(R.layout.recycleritem_my_inviter, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UserBean userBean) {
        ImageView iv_avatar = baseViewHolder.getView(R.id.iv_avatar);
        JustGlide.justGlide(getContext(), userBean.avatar, iv_avatar);

        // The text fields are set straight from the UserBean fields, with no formatting.
        baseViewHolder.setText(R.id.tv_nickname, userBean.nickName);
        baseViewHolder.setText(R.id.tv_telephone, userBean.mobile);
        baseViewHolder.setText(R.id.tv_time, userBean.time);
    }
}
