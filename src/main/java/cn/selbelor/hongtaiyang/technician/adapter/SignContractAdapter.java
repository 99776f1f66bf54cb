/*
 * Lists contract entries by title and opens the matching agreement when a row is tapped. convert
 * sets the title and attaches the click listener each time a row is bound.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.mine.AgreementDetailActivity;
import cn.selbelor.hongtaiyang.technician.domain.ContractListBean;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SignContractAdapter extends BaseQuickAdapter<ContractListBean, BaseViewHolder> {

    /**
     * Activity handed to AgreementDetailActivity.enterThis on taps, used instead of the library's
     * own context.
     */
    private Activity mContext;

    public SignContractAdapter(List<ContractListBean> data,Activity activity) {
        super(R.layout.item_sign_contract, data);
        mContext = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContractListBean item) {
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvSign = helper.getView(R.id.tv_sign);
        tvTitle.setText(item.htmlTitle);
        LinearLayout llParent = helper.getView(R.id.ll_parent);

        // A tap on ll_parent opens AgreementDetailActivity through enterThis with the stored
        // Activity, the item's shopId, false and its htmlPdf, then logs the htmlPdf value that was
        // passed.
        llParent.setOnClickListener(v -> {
            AgreementDetailActivity.enterThis(mContext,item.shopId,false,item.htmlPdf);
            MyUtils.log("传值htmlPdf=" + item.htmlPdf);
        });

    }
}
