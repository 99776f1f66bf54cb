/*
 * Shows a read-only grid of image paths or URLs loaded with Glide, without add or delete tiles.
 * Tapping any cell opens WatchActiveImageActivity with the whole list as the "path" extra and the
 * tapped index as "index". isRound chooses between two cell layouts when cells are inflated.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.technician.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.framework.MyBaseAdapter;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.List;

/**
 * 展示图片，点击查看大图。
 */

public class JustShowImageAdapter extends MyBaseAdapter<String> {

    /**
     * Fixed at construction; it only affects which layout getItemView inflates.
     */
    private boolean isRound;
    public JustShowImageAdapter(Context context, List<String> datas,boolean isRound) {
        super(context, datas);
        this.isRound=isRound;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new ImageViewHoldeer();
    }

    private class ImageViewHoldeer extends BaseViewHolder {
        private ImageView iv_img2;
    }

    private DialogCallback callback;

    public void setCallBack(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // Unlike the selection adapters, no extra cell is added, so every cell maps to one data
        // entry.
        return super.getCount();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View convertView) {
        ImageViewHoldeer mHolder = (ImageViewHoldeer) holder;

        mHolder.iv_img2 = (ImageView) convertView.findViewById(R.id.iv_img2);

    }

    @Override
    public void initItemData(BaseViewHolder holder, final int position) {
        ImageViewHoldeer mHolder = (ImageViewHoldeer) holder;
        Glide.with(ctx).load(datas.get(position)).into(mHolder.iv_img2);
        // The listener is set on the whole cell view rather than only the image, so a tap anywhere
        // in the cell opens the viewer.
        mHolder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast throws ClassCastException at tap time if the list's class does not
                // implement Serializable; ArrayList does implement it.
                ctx.startActivity(new Intent(ctx, WatchActiveImageActivity.class).putExtra("path",(Serializable)datas).putExtra("index",position));
            }
        });
    }

    @Override
    public View getItemView() {
        // A true isRound inflates griditem_show_image, and a false one inflates
        // griditem_show_rimage.
        return View.inflate(ctx, isRound?R.layout.griditem_show_image:R.layout.griditem_show_rimage, null);
    }

}
