/*
 * Displays each URL string as one image cell loaded with Glide; FeedbackListAdapter uses it as the
 * nested grid of feedback attachments.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.widget.ImageView;

import cn.selbelor.hongtaiyang.technician.R;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class FeedbackListImageAdapter extends BaseQuickAdapter<String , BaseViewHolder> {

    public FeedbackListImageAdapter(List<String> data) {
        super(R.layout.feedback_list_item_image_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView imageView = (ImageView) helper.getView(R.id.image_iv);
        // Glide binds the request to the adapter's context and replaces any earlier load on a
        // recycled ImageView.
        Glide.with(getContext())
                .load(item)
                .into(imageView);
    }
}
