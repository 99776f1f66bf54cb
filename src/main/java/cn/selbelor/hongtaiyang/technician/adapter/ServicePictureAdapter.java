/*
 * Shows a grid of service pictures from a list of image sources, where the string "-1" marks the
 * add-picture tile. Each cell loads its image with Glide, or the add_picture drawable for the
 * marker. Taps are reported through OnOptionListener as "pic_select" for the marker, "pic_" for a
 * picture or "delete" for a close icon, together with the item's position. Cells are sized so that
 * three fit across the screen.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.utils.WUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cjt2325.cameralibrary.util.LogUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ServicePictureAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private OnOptionListener mListener;

    public ServicePictureAdapter(List<String> data) {
        super(R.layout.item_service_picture, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item, List<?> payloads) {
        super.convert(helper, item, payloads);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final String item) {
        RoundedImageView ivCover = helper.getView(R.id.iv_cover);
        ImageView ivClose = helper.getView(R.id.iv_close);
        RelativeLayout rootParent = helper.getView(R.id.root_parent);

        // The marker tile has no close icon, so it cannot be deleted through the listener.
        ivClose.setVisibility("-1".equals(item) ? View.GONE : View.VISIBLE);
        if ("-1".equals(item)) {
            ivCover.setImageResource(R.mipmap.add_picture);
        } else {
            Glide.with(getContext()).load(item).into(ivCover);
        }

        ivCover.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is looked up with getItemPosition at tap time, so it reflects
                // removals made since the cell was bound; with no listener set, taps are ignored.
                mListener.onOption("-1".equals(item) ? "pic_select" : "pic_", getItemPosition(item));
            }
        });

        ivClose.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onOption("delete", getItemPosition(item));
            }
        });

        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) rootParent.getLayoutParams();
        // The square side is a third of the screen width minus 38dp, less 12dp. For example, a
        // 1080px screen with 38dp = 114px and 12dp = 36px gives 966 / 3 - 36 = 286px.
        int imgWH = (WUtils.getScreenWidth() - WUtils.dp2px(38)) / 3 - WUtils.dp2px(12);
        LogUtil.d("图片宽高imgWH=" + imgWH + ",screenWidth=" + WUtils.getScreenWidth());
        layoutParams.width = imgWH;
        layoutParams.height = imgWH;
        rootParent.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public void setOnOptionListener(OnOptionListener listener) {
        mListener = listener;
    }

    public interface OnOptionListener {
        void onOption(String type, int position);
    }
}
