/*
 * Shows a full-width share sheet anchored at the bottom, with three targets that share a web link
 * through the Umeng share API. Callers set title, shareUrl and desc before the user taps. Each tap
 * dismisses the sheet, builds a UMWeb card with a small thumbnail, and starts a share on the
 * matching platform. The outcome is shown to the user only as a toast from shareListener.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.utils.aimg.ImageSizeUtil;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class InviteWindowDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    public String title;
    public String shareUrl;//跳转地址
    public String desc;
    private Bitmap bitmap;

    public InviteWindowDialog(Context context, DialogCallback callback){
        super(context);
        this.callback=callback;
    }

    //友盟分享回调
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public Dialog initDialog(Context context) {
        View view= View.inflate(context, R.layout.dialog_invite_win,null);
        view.findViewById(R.id.ll_share_weixin).setOnClickListener(this);
        view.findViewById(R.id.ll_share_friend_round).setOnClickListener(this);
        view.findViewById(R.id.ll_share_qq).setOnClickListener(this);
        return initMatchDialog(view,context, Gravity.BOTTOM,android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View view) {
        // Dismissing first closes the sheet on every tap, including ids the switch does not
        // handle.
        dismissDialog();

        // The 80x80 thumbnail is decoded on the first tap and reused for later ones.
        if (bitmap == null) {
            bitmap = ImageSizeUtil.getSmallBitmap(context.getResources(), R.mipmap.share_icon, 80, 80);
        }
        UMImage image = new UMImage(context, bitmap);
        // shareUrl, title and desc are read at tap time, so values set after show still take
        // effect.
        UMWeb web = new UMWeb(shareUrl);//绑定链接
        web.setTitle(title);//标题
        web.setDescription(desc);//描述
        web.setThumb(image);  //缩略图


        switch (view.getId()){
            case R.id.ll_share_weixin://微信好友
                // The cast requires context to be an Activity, because ShareAction takes an
                // Activity.
                new ShareAction((Activity)context)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
                break;
            case R.id.ll_share_friend_round://微信朋友圈
                new ShareAction((Activity)context)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
                break;
            case R.id.ll_share_qq://QQ好友
                new ShareAction((Activity)context)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
                break;
        }
    }
}
