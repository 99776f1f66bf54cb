/*
 * Binds each string into one row of a project-category list. An empty string marks a trailing
 * "view more" row instead of a real entry.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 大项目类型适配器
 */
public class BigProjectItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public BigProjectItemAdapter(List<String> dataList) {
        super(R.layout.recyleritem_project_bigger, dataList);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvDesc = helper.getView(R.id.tv_text_desc);
        // TextUtils.isEmpty treats null and "" alike, so either value turns the row into the "view
        // more>>" link in the highlight color with its bottom divider hidden.
        if (TextUtils.isEmpty(item)) {
            tvDesc.setTextColor(Color.parseColor("#F37600"));
            tvDesc.setText("查看更多>>");
            helper.setGone(R.id.v_last_line, true);
        } else {
            // The divider is shown again here because a recycled row may have been the link row
            // before.
            helper.setGone(R.id.v_last_line, false);
            tvDesc.setText(item);
            tvDesc.setTextColor(Color.parseColor("#666666"));
        }

    }

}
