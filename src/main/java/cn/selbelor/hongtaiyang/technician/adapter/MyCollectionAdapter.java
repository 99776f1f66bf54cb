/*
 * Shows collected users as recycler rows and lets each one be removed on the server. convert binds
 * the avatar and a nickname with its remark, wires the delete button to delete, and wires the row
 * body to open the customer service screen. delete posts the entry's colleconId and takes the row
 * out of the list only after the server answers with code 100.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.CustomerServiceActivity;
import cn.selbelor.hongtaiyang.technician.domain.UserBean;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.json.JSONObject;

public class MyCollectionAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

    public MyCollectionAdapter(List<UserBean> data) {
        super(R.layout.recycleritem_my_collection, data);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, UserBean userBean) {
        ImageView iv_avatar = baseViewHolder.getView(R.id.iv_avatar);
        JustGlide.justGlide(getContext(), userBean.avatar, iv_avatar);

        TextView tv_nickname = baseViewHolder.getView(R.id.tv_nickname);
        // Html.fromHtml renders the remark after the nickname in full-width parentheses coloured
        // #27B28B; for nickName "abc" and remark "x" the text reads abc（x） with the bracketed part
        // in green.
        tv_nickname.setText(Html.fromHtml(userBean.nickName + "<font color='#27B28B'>（" + userBean.remark + "）</font>"));

        TextView tv_last_message = baseViewHolder.getView(R.id.tv_last_message);

        final View iv_red_point = baseViewHolder.getView(R.id.iv_red_point);

        TextView tv_last_time = baseViewHolder.getView(R.id.tv_last_time);

        Button btnDelete = baseViewHolder.getView(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the button is tapped rather than when the row was
                // bound, so rows removed above this one do not make it delete the wrong entry.
                delete(baseViewHolder.getLayoutPosition());
            }
        });

        baseViewHolder.getView(R.id.ll_2_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceActivity.enterThis(getContext());
                // The red dot is hidden on this view alone, and the bound UserBean is left
                // unchanged.
                iv_red_point.setVisibility(View.GONE);
            }
        });


    }

    /**
     * layoutPosition serves twice: to look up the entry whose id is sent now, and as the row to
     * remove when the reply arrives.
     */
    private void delete(final int layoutPosition) {
        Request<String> request = NoHttp.createStringRequest(Api.deleteCollecon, RequestMethod.POST);
        UserBean userBean = getItem(layoutPosition);
        request.add("colleconId", userBean.colleconId);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's message is shown whether or not the delete worked; only code
                    // 100 removes the row, and a reply that is not JSON or has no code field is
                    // caught and only printed.
                    MyUtils.showToast(getContext(), jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100)
                        removeAt(layoutPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On a network failure the response code and exception are logged and a fixed
                // bilingual toast is shown, with the list left as it was.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(getContext(), "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
