/*
 * Shows WorkDay entries as tappable cells whose marker image follows each entry's isSelect flag. A
 * tap flips the flag on the entry itself and updates the marker at once. The new state is then
 * reported to dialogCallback as 1 for selected or 0 for unselected. The last cell hides its
 * trailing divider.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.WorkDay;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class HourWorkAdapter extends BaseQuickAdapter<WorkDay, BaseViewHolder> {

    public HourWorkAdapter(List<WorkDay> data) {
        super(R.layout.griditem_hour_rect, data);
    }

    /**
     * Optional listener assigned directly by the caller; while null, toggles still change the
     * entry but are not reported.
     */
    public DialogCallback dialogCallback;
    @Override
    protected void convert(BaseViewHolder helper, WorkDay workDay) {
        ImageView iv_rect = helper.getView(R.id.iv_rect);
        // INVISIBLE rather than GONE keeps the marker's space, so a cell does not change size when
        // it is toggled.
        if(workDay.isSelect)
            iv_rect.setVisibility(View.VISIBLE);
        else
            iv_rect.setVisibility(View.INVISIBLE);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workDay.isSelect = !workDay.isSelect;
                if(workDay.isSelect)
                    iv_rect.setVisibility(View.VISIBLE);
                else
                    iv_rect.setVisibility(View.INVISIBLE);
                if(dialogCallback!=null)
                    dialogCallback.onCallBack(workDay.isSelect?1:0);

            }
        });
        // With five items only layout position 4 equals getItemCount()-1, so only that cell hides
        // v_last.
        helper.setGone(R.id.v_last, helper.getLayoutPosition()==getItemCount()-1);
    }
}
