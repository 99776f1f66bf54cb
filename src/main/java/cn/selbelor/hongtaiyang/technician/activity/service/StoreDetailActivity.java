/*
 * Shows the details of the store the current user is bound to, loaded through two chained POST
 * requests. initData starts getStoreId, which asks for the bound shop id; only a code 100 reply
 * with a non-empty shopId leads on to getStoreDetail, which sends that id together with the
 * coordinates held in MyApplication. The parsed StoreBean is kept in a field, and updateUI copies
 * it into the views that initViews cached, so updateUI needs both the views and storeBean to be
 * set. Tapping a licence image opens the image viewer, and tapping the phone line asks for
 * confirmation before dialing.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.technician.adapter.ShowOvalTechAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.StoreBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店信息
 */

public class StoreDetailActivity extends BaseActivity {
    /**
     * View references are looked up once in initViews and reused by updateUI on every successful
     * detail load.
     */
    private TextView tv_store_name,
            tv_sale_count_and_distance,
            tv_work_time_range,
            tv_store_telephone_number,
            tv_store_address,
            tv_shop_notice,
            tv_zhizhao_detail,
            tvSanitaryDetail;
    private GridView gv_tech_list;
    private ImageView iv_yingyezhizhao,
            ivSanitary;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_owned_store_detail);
        setTitlePadding();
        setTitleText("门店信息");
    }

    @Override
    public void initViews() {
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_sale_count_and_distance = (TextView) findViewById(R.id.tv_sale_count_and_distance);
        tv_work_time_range = (TextView) findViewById(R.id.tv_work_time_range);
        tv_store_telephone_number = (TextView) findViewById(R.id.tv_store_telephone_number);
        tv_store_address = (TextView) findViewById(R.id.tv_store_address);
        tv_shop_notice = (TextView) findViewById(R.id.tv_shop_notice);

        gv_tech_list = (GridView) findViewById(R.id.gv_tech_list);

        iv_yingyezhizhao = (ImageView) findViewById(R.id.iv_yingyezhizhao);
        tv_zhizhao_detail = (TextView) findViewById(R.id.tv_zhizhao_detail);

        tvSanitaryDetail = (TextView) findViewById(R.id.tv_sanitary_detail);
        ivSanitary = (ImageView) findViewById(R.id.iv_sanitary);
    }

    @Override
    public void initData() {
        getStoreId();
    }

    /**
     * This is the first step of the chain: it posts with no parameters and decides from the reply
     * whether the detail request is made at all.
     */
    private void getStoreId() {
        Request<String> request = NoHttp.createStringRequest(Api.waiterBindShop, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // optString returns an empty string when shopId is absent, so the isEmpty
                        // check below treats a missing id and an empty id the same way.
                        String shopId = jsonObject.getJSONObject("data").optString("shopId");
                        if (TextUtils.isEmpty(shopId)) {
                            // With no shop bound, only the name line gets the placeholder text;
                            // the other views keep their layout defaults and no detail request is
                            // sent.
                            tv_store_name.setText("无门店信息");
                        } else {
                            getStoreDetail(shopId);
                        }
                    } else {
                        // A missing message makes getString throw, and that is caught below, so a
                        // non-100 reply then shows no toast.
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    /**
     * Set only in getStoreDetail's success callback. The click listeners read it at tap time
     * rather than capturing it, so they always use the most recent bean.
     */
    private StoreBean storeBean;

    /**
     * 获得门店信息
     */
    private void getStoreDetail(String storeId) {
        // Posts the shop id plus lon and lat taken from MyApplication; on code 100 it parses data
        // into storeBean and redraws through updateUI.
        Request<String> request = NoHttp.createStringRequest(Api.shopDetail, RequestMethod.POST);
        request.add("shopId", storeId);
        request.add("lon", MyApplication.longitude);
        request.add("lat", MyApplication.latitude);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        storeBean = ParseProtocol.parseStoreDetail(data);
                        updateUI();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, false);
    }

    private void updateUI() {
        // An empty licence URL hides the whole image row and changes the label to mark it as not
        // uploaded. Otherwise the image loads with def_service as the placeholder.
        if (TextUtils.isEmpty(storeBean.businessLic)) {
            findViewById(R.id.ll_yingyezhizhao_parent).setVisibility(View.GONE);
            tv_zhizhao_detail.setText("营业执照（未上传）");
        } else {
            // 设置营业执照
            JustGlide.justGlide(mActivity,
                    storeBean.businessLic,
                    iv_yingyezhizhao,
                    R.mipmap.def_service);
            iv_yingyezhizhao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer takes a list of paths in the path extra, so the single URL is
                    // wrapped in a one-item ArrayList, which is Serializable, along with an empty
                    // content extra.
                    List<String> watch_path = new ArrayList<>();
                    watch_path.add(storeBean.businessLic);
                    startActivity(new Intent(mActivity, WatchActiveImageActivity.class)
                            .putExtra("path", (Serializable) watch_path)
                            .putExtra("content", ""));
                }
            });
        }

        // This follows the same hide-or-load pattern as the business licence, applied to the
        // sanitary permit URL and its own row.
        if (TextUtils.isEmpty(storeBean.sanitaryPermit)) {
            findViewById(R.id.ll_sanitary_parent).setVisibility(View.GONE);
            tvSanitaryDetail.setText("卫生许可证（未上传）");
        } else {
            // 设置卫生许可证
            JustGlide.justGlide(mActivity,
                    storeBean.sanitaryPermit,
                    ivSanitary,
                    R.mipmap.def_service);
            ivSanitary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> watch_path = new ArrayList<>();
                    watch_path.add(storeBean.sanitaryPermit);
                    startActivity(new Intent(mActivity, WatchActiveImageActivity.class)
                            .putExtra("path", (Serializable) watch_path)
                            .putExtra("content", ""));
                }
            });
        }

        tv_store_name.setText(storeBean.shopName);

        // For example, saleCount 12 and distance 1.5 produce the label, then 12, two full-width
        // spaces, the distance label, and 1.5km. The km unit is appended to whatever value the
        // bean holds.
        tv_sale_count_and_distance.setText("总销量：" + storeBean.saleCount
                + "　　距离：" + storeBean.distance + "km");

        // Each line passes a fixed label and a bean value through getDoubleColorText. The phone
        // line uses a different colour string from the others.
        tv_work_time_range.setText(MyUtils.getDoubleColorText("营业时间：", storeBean.businessHours, "#606060"));
        tv_store_telephone_number.setText(MyUtils.getDoubleColorText("门店电话：", storeBean.postSaleTel, "#F37600"));
        tv_store_telephone_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog text and the number dialed both come from postSaleTel as read when
                // the user taps.
                new Sure2DeleteDialog(mActivity, "是否拨打号码：" + storeBean.postSaleTel, new DialogCallback() {
                    @Override
                    public void onCallBack(int index, Object... values) {
                        // Only callback index 1 places the call; any other index closes the dialog
                        // without dialing.
                        if (index == 1) {
                            AtyUtils.callPhone(mActivity, storeBean.postSaleTel);
                        }
                    }
                }).setRightText("呼叫").showDialog();
            }
        });
        tv_store_address.setText(MyUtils.getDoubleColorText("地址：", storeBean.shopAddress, "#606060"));
        tv_shop_notice.setText(MyUtils.getDoubleColorText("公告：", storeBean.shopDynamic, "#606060"));

        // A new adapter is built on each update from the bean's avatars list and fills the
        // technician grid.
        gv_tech_list.setAdapter(new ShowOvalTechAdapter(mActivity, storeBean.avatars));
    }

}
