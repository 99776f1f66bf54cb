/*
 * Shows signed contracts as list rows with a title, a status label, the signing time and the
 * contract period. Row taps are forwarded to an optional callback that the caller sets after
 * building the adapter. A tap made before the callback is set does nothing.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.app.Activity;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.SignedContractListBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Description：合同适配器
 */

public class ContractManageAdapter extends BaseQuickAdapter<SignedContractListBean, BaseViewHolder> {
    private Activity mContext;
    /**
     * Stays null until setOnItemClickCallback is called; while null, taps are ignored.
     */
    private onItemClickCallback mListener;

    public ContractManageAdapter(List<SignedContractListBean> data, Activity context) {
        super(R.layout.item_contract_manage,data);

        this.mContext = context;
    }

    public void setOnItemClickCallback(onItemClickCallback listener) {
        this.mListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, SignedContractListBean item) {
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvStatus = helper.getView(R.id.tv_status);
        TextView tvTimeSign = helper.getView(R.id.tv_sign_time);
        TextView tvTimeContract = helper.getView(R.id.tv_contract_time);
        tvTitle.setText(item.htmlTitle);
        // Both state "0" and state "1" show as in force; any other value, null included, shows as
        // expired.
        tvStatus.setText(("0".equals(item.state) || "1".equals(item.state)) ? "履约中" : "已失效");
        tvTimeSign.setText("签约时间:" + item.startTime);
        // The period is built from startTime and endTime joined by "至", so a row starting
        // 2020-01-01 reads "合同周期:2020-01-01至…".
        tvTimeContract.setText("合同周期:" + item.startTime + "至" + item.endTime);

        helper.itemView.setOnClickListener(view -> {
            if (null != mListener) {
                // The position is looked up from the item when the tap happens, not captured at
                // bind time, so rows that shift after binding still report their current index.
                mListener.onItemClick(getItemPosition(item));
            }
        });
    }

    public interface onItemClickCallback {
        void onItemClick(int position);
    }
}
