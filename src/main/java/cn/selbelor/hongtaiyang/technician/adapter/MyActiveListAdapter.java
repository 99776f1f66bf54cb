/*
 * Binds each ActiveBean to a recycler row showing its time, image and subtitle, and makes the
 * whole row open a preview of it. The click listener is set again on every bind, so a reused row
 * always opens the item it currently shows.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.technician.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.technician.domain.ActiveBean;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MyActiveListAdapter extends BaseQuickAdapter<ActiveBean, BaseViewHolder> {

    public MyActiveListAdapter(List<ActiveBean> data) {
        super(R.layout.recycleritem_my_active, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ActiveBean activeBean) {

        baseViewHolder.setText(R.id.tv_time, activeBean.time);

        ImageView iv_img = baseViewHolder.getView(R.id.iv_img);
        // The image is loaded from activeBean.image into the row's ImageView through JustGlide.
        JustGlide.justGlide(getContext(), activeBean.image, iv_img);
        baseViewHolder.setText(R.id.tv_sub, activeBean.subTitle);


        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showType "1" sends the whole urls list to the image-and-text viewer, while every
                // other value opens the video player with only the first entry of urls; both
                // intents carry the content text.
                if (activeBean.showType.equals("1")) {
                    // 预览图文
                    getContext().startActivity(new Intent(getContext(), WatchActiveImageActivity.class)
                            .putExtra("path", activeBean.urls)
                            .putExtra("content", activeBean.content));
                } else {
                    // 预览视频
                    getContext().startActivity(new Intent(getContext(), JustVideoPlayActivity.class)
                            .putExtra("url", activeBean.urls.get(0))
                            .putExtra("content", activeBean.content));
                }
            }
        });
    }
}
