/*
 * Backs a ListView of editable steps, one Step per row, where each row's EditText shows the step's
 * inputThing and a delete icon removes that step. Typed text stays in the row views until saveData
 * copies it back, so notifyDataSetChanged saves before refreshing, while justNotifyDataSetChanged
 * refreshes without saving.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.Step;
import cn.selbelor.hongtaiyang.technician.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.technician.framework.MyBaseAdapter;

import java.util.List;

public class StepInputAdapter extends MyBaseAdapter<Step> {

    private ListView lv_step_list;

    public StepInputAdapter(Context ctx, List<Step> datas, ListView lv_step_list) {
        super(ctx, datas);
        this.lv_step_list = lv_step_list;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new StepViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View v) {
        StepViewHolder h = (StepViewHolder) holder;
        h.et_input_step = (EditText) v.findViewById(R.id.et_input_step);
        h.iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
    }

    @Override
    public void initItemData(BaseViewHolder holder, final int position) {
        StepViewHolder h = (StepViewHolder) holder;
        h.et_input_step.setText(datas.get(position).inputThing);
        h.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first so text typed in other rows is kept; the refresh that follows skips
                // saving, because after the removal the child positions no longer line up with the
                // data indices.
                saveData();
                datas.remove(position);
                justNotifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        saveData();
        super.notifyDataSetChanged();
    }

    public void justNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Writes each visible child into the data item it shows.
     */
    public void saveData() {
        // Only laid-out children are read, so off-screen rows keep their last saved text; child i
        // maps to item getFirstVisiblePosition() + i, e.g. with first visible 3, children 0..2 go
        // to items 3..5.
        for (int i = 0; i < lv_step_list.getChildCount(); i++) {
            TextView et_input_step = lv_step_list.getChildAt(i).findViewById(R.id.et_input_step);
            // The text is trimmed, so leading and trailing spaces never reach inputThing.
            datas.get(lv_step_list.getFirstVisiblePosition() + i).inputThing = et_input_step.getText().toString().trim();
        }
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.recycleritem_service_step, null);
    }

    private class StepViewHolder extends BaseViewHolder {
       EditText et_input_step;
       ImageView iv_delete;
    }
}
