/*
 * Backs a grid for choosing images or videos with its own cell layout: chosen paths come first,
 * then one add tile while fewer than maxCount entries exist. Taps go to one callback in three
 * shapes. The add tile reports its position, a chosen tile reports (position, "show"), and a
 * delete reports (-1, position) after the entry has been removed. isVideo switches the add icon
 * and shows a play overlay on chosen tiles.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.framework.MyBaseAdapter;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * 图片选择
 */

public class ImageSelectAdapterRect extends MyBaseAdapter<String> {

    /**
     * This is the total number of cells, including the add tile; setMaxCount changes it, and the
     * new value applies on the next refresh.
     */
    private int maxCount = 5;
    public boolean isVideo;
    public ImageSelectAdapterRect(Context context, List<String> datas,boolean isVideo) {
        super(context, datas);
        this.isVideo = isVideo;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new ImageViewHoldeer();
    }

    private class ImageViewHoldeer extends BaseViewHolder {
        private ImageView iv_img2;
        private ImageView iv_delete_m2;
        private ImageView iv_video_icon;
    }

    private DialogCallback callback;

    public void setCallBack(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initItemView(BaseViewHolder holder, View convertView) {
        ImageViewHoldeer mHolder = (ImageViewHoldeer) holder;

        mHolder.iv_img2 = (ImageView) convertView.findViewById(R.id.iv_img2);
        mHolder.iv_delete_m2 = (ImageView) convertView.findViewById(R.id.iv_delete_m2);
        mHolder.iv_video_icon = (ImageView) convertView.findViewById(R.id.iv_video_icon);

    }

    public void setMaxCount(int count) {
        maxCount = count;
    }

    @Override
    public int getCount() {
        // The count is computed from datas directly: with maxCount 5, four items give 5 cells
        // (four plus the add tile) and five items give 5 cells with no add tile.
        if (datas.size() >= maxCount)
            return maxCount;
        return datas.size() + 1;
    }

    @Override
    public void initItemData(BaseViewHolder holder, final int position) {
        ImageViewHoldeer mHolder = (ImageViewHoldeer) holder;
        // This index only exists when getCount appended the extra cell, so it is always the add
        // tile.
        if (position == datas.size()) {
            Glide.with(ctx).load(isVideo ? R.mipmap.add_video : R.mipmap.add_picture).into(mHolder.iv_img2);
            mHolder.iv_delete_m2.setVisibility(View.GONE);
            mHolder.iv_video_icon.setVisibility(View.GONE);
            mHolder.iv_img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null)
                        callback.onCallBack(position);
                }
            });
        } else {
            // Chosen tiles pass the "show" argument, so the listener can tell a tap on an existing
            // image from a tap on the add tile, which passes only a position.
            mHolder.iv_img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null)
                        callback.onCallBack(position,"show");
                }
            });
            mHolder.iv_delete_m2.setVisibility(View.VISIBLE);
            if (isVideo)
                mHolder.iv_video_icon.setVisibility(View.VISIBLE);
            else {
                mHolder.iv_video_icon.setVisibility(View.GONE);
            }
            mHolder.iv_delete_m2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal happens before the callback and the refresh, so both the listener
                    // and the redrawn grid see the shorter list, and the add tile returns once the
                    // count falls below maxCount.
                    datas.remove(position);
                    if(callback!=null){
                        callback.onCallBack(-1,position);
                    }
                    notifyDataSetChanged();
                }
            });
            // Strings beginning with "http" are loaded as remote URLs; anything else is read as a
            // local file path and wrapped in a file Uri.
            if (datas.get(position).startsWith("http")) {
                Glide.with(ctx).load(datas.get(position)).into(mHolder.iv_img2);
            } else {
                Glide.with(ctx).load(Uri.fromFile(new File(datas.get(position)))).into(mHolder.iv_img2);
            }
        }
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_image_rect, null);
    }

}
