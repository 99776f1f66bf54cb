/*
 * Shows the name and licence images of the shop the current technician is bound to. initData first
 * asks waiterBindShop for the bound shop's id, and only if one comes back does getStoreDetail ask
 * shopDetail for that shop; the parsed StoreBean is kept in a field and drawn by updateUI. Both
 * network callbacks write into the view fields, so initView must have filled them before any
 * response arrives. Each licence image either loads with a tap-to-view listener or, when its URL
 * is empty, has its block hidden and its caption marked as not uploaded.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.StoreBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.weidgt.LinearLayout_69_40;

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
 * 门店资质
 */
public class StoreQualificationActivity extends BaseActivity {

    private TextView tvZhizhaoDetail;
    private TextView tvStoreName;
    private LinearLayout_69_40 llYingyezhizhaoParent;
    private ImageView ivYingyezhizhao;
    private TextView tvSanitaryDetail;
    private ImageView ivSanitary;
    /**
     * Null until the shopDetail request succeeds; updateUI and the image click listeners read it,
     * and they are only reached after it has been set.
     */
    private StoreBean storeBean;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_store_qualification);
        setTitlePadding();
        setTitleText("门店资质");
    }

    @Override
    public void initViews() {
        initView();
    }

    // 初始化view
    private void initView() {
        tvZhizhaoDetail = (TextView) findViewById(R.id.tv_zhizhao_detail);
        tvStoreName = (TextView) findViewById(R.id.tv_store_name);
        llYingyezhizhaoParent = (LinearLayout_69_40) findViewById(R.id.ll_yingyezhizhao_parent);
        ivYingyezhizhao = (ImageView) findViewById(R.id.iv_yingyezhizhao);
        tvSanitaryDetail = (TextView) findViewById(R.id.tv_sanitary_detail);
        ivSanitary = (ImageView) findViewById(R.id.iv_sanitary);
    }

    @Override
    public void initData() {
        getStoreId();
    }

    /**
     *  获取门店id
     */
    private void getStoreId() {
        // No parameters are added; the shop id is read from data.shopId in the reply.
        Request<String> request = NoHttp.createStringRequest(Api.waiterBindShop, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 100 is treated as success on every request in these screens; any
                    // other code shows the server's message as a toast.
                    if (jsonObject.getInt("code") == 100) {
                        // optString returns "" when shopId is absent, so a missing and an empty id
                        // both take the "无门店信息" branch. getJSONObject throws if "data" is missing,
                        // which lands in the catch below and leaves the screen unchanged.
                        String id = jsonObject.getJSONObject("data").optString("shopId");
                        if (TextUtils.isEmpty(id)) {
                            tvStoreName.setText("无门店信息");
                        } else {
                            getStoreDetail(id);
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString() );
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    /**
     * 获取单个门店资质
     */
    private void getStoreDetail(String id) {
        Request<String> request = NoHttp.createStringRequest(Api.shopDetail, RequestMethod.POST);
        request.add("shopId", id);
        // Position comes from MyApplication's static fields as they stand when the request is
        // built.
        request.add("lon", MyApplication.longitude);  // 我的经纬度
        request.add("lat", MyApplication.latitude);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The catch below takes any Exception, not just JSONException, so an error
                        // thrown while parsing or while drawing in updateUI is logged and the
                        // screen is left as it was.
                        storeBean = ParseProtocol.parseStoreDetail(data);
                        updateUI();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, false);
    }

    private void updateUI() {
        // TextUtils.isEmpty is true for both null and "", so a licence field that is missing or
        // blank hides its block. Otherwise the image loads with def_service as the placeholder and
        // gets a tap listener.
        if (TextUtils.isEmpty(storeBean.businessLic)) {
            findViewById(R.id.ll_yingyezhizhao_parent).setVisibility(View.GONE);
            tvZhizhaoDetail.setText("营业执照（未上传）");
        } else {
            JustGlide.justGlide(mActivity, storeBean.businessLic, ivYingyezhizhao, R.mipmap.def_service);
            ivYingyezhizhao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer takes a list of paths, so the single URL is wrapped in a one-item
                    // ArrayList. The cast to Serializable is needed because List itself does not
                    // extend Serializable, and it selects the putExtra(String, Serializable)
                    // overload.
                    List<String> list = new ArrayList<>();
                    list.add(storeBean.businessLic);
                    startActivity(new Intent(mActivity, WatchActiveImageActivity.class)
                            .putExtra("path", (Serializable) list)
                            .putExtra("content", ""));
                }
            });
        }
        // Same handling as the business licence, applied to the sanitary permit with its own
        // parent block and caption.
        if (TextUtils.isEmpty(storeBean.sanitaryPermit)) {
            findViewById(R.id.ll_sanitary_parent).setVisibility(View.GONE);
            tvSanitaryDetail.setText("卫生许可证（未上传）");
        } else {
            JustGlide.justGlide(mActivity, storeBean.sanitaryPermit, ivSanitary, R.mipmap.def_service);
            ivSanitary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> list = new ArrayList<>();
                    list.add(storeBean.sanitaryPermit);
                    startActivity(new Intent(mActivity, WatchActiveImageActivity.class)
                            .putExtra("path", (Serializable) list)
                            .putExtra("content", ""));
                }
            });
        }
        // The shop name is set last, after both licence blocks, so it is filled whether or not
        // either image exists.
        tvStoreName.setText(storeBean.shopName);
    }
}
