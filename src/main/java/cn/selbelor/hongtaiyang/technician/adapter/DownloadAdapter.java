/*
 * Renders each download entry as a button whose label and background come from the entry. A tap
 * opens a share dialog filled with the entry's share title, share text and URL. Each tap builds a
 * new dialog, and no state is shared between rows.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.dialog.InviteWindowDialog;
import cn.selbelor.hongtaiyang.technician.domain.DownLoadBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 下载
 */
public class DownloadAdapter extends BaseQuickAdapter<DownLoadBean, BaseViewHolder> {

    public DownloadAdapter( List<DownLoadBean> data) {
        super(R.layout.listitem_download_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DownLoadBean msgBean) {
        TextView tvDown = helper.getView(R.id.tv_download_server);
        tvDown.setText(msgBean.name);
        // bgResId is used as a drawable resource id for the button background.
        tvDown.setBackgroundResource(msgBean.bgResId);
        // Rebinding a recycled view replaces this listener, so a tap always uses the entry the row
        // currently shows.
        tvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are filled in before showDialog so the dialog already has its content
                // when it appears.
                InviteWindowDialog inviteWindowDialog = new InviteWindowDialog(getContext(), null);
                inviteWindowDialog.title = msgBean.shareTitle;
                inviteWindowDialog.desc = msgBean.shareContent;
                inviteWindowDialog.shareUrl = msgBean.url;
                inviteWindowDialog.showDialog();
            }
        });
    }
}
