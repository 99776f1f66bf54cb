/*
 * Binds each feedback record into a row showing its time, content, reply and an optional nested
 * grid of attached images. The record's images field is parsed as a JSON array of objects, and the
 * url member of each object is collected. The collected URLs are handed to
 * FeedbackListImageAdapter inside a three-column grid. Rows without images hide the grid, and
 * records without a reply show a waiting placeholder.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.FeedBackItemBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈列表适配器
 */

public class FeedbackListAdapter extends BaseQuickAdapter<FeedBackItemBean.DataChild.RecordsChild, BaseViewHolder> {

    public FeedbackListAdapter(List<FeedBackItemBean.DataChild.RecordsChild> data) {
        super(R.layout.feedback_list_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedBackItemBean.DataChild.RecordsChild item) {
        TextView txtTime = (TextView) helper.getView(R.id.mine_leave_message_time);
        TextView content = (TextView) helper.getView(R.id.mine_leave_message_content);
        TextView txtReply = (TextView) helper.getView(R.id.mine_leave_message_type);
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.mine_leave_message_list);

        String images = item.getImages();
        // Null or empty images hide the grid; the visibility is set on both branches so a recycled
        // row does not keep the previous record's state.
        if (TextUtils.isEmpty(images)) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // If parsing throws, the stack trace is printed and the grid stays visible without
            // receiving a new adapter.
            try {
                JSONArray jsonArray = new JSONArray(images);
                ArrayList<String> imageUrlList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // optString returns an empty string when an element has no url member, so that
                    // element still takes a grid cell.
                    String url = jsonObject.optString("url");
                    imageUrlList.add(url);
                }
                // A fresh layout manager and adapter are created on every bind, replacing whatever
                // this recycled view held before.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(new FeedbackListImageAdapter(imageUrlList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        txtTime.setText(item.getCreateTime());
        content.setText(item.getContent());
        String reply = item.getReply();
        // A null or empty reply is replaced by the "waiting for reply" text.
        if (TextUtils.isEmpty(reply)) {
            reply = "等待回复";
        }
        txtReply.setText(reply);
    }
}
