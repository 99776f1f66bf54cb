/*
 * Lets the technician pick a shop and apply to join it, and shows whichever shop the server
 * reports as already bound. On load, getBindShop fills the shop card from waiterBindShop. Tapping
 * the search bar or field opens SearchStoreActivity with request code 17, and the Store it returns
 * replaces the card and becomes the target of the join request. Joining needs both a chosen store
 * and a ticked agreement box. On a success code the activity recreates itself, so the new instance
 * starts with no chosen store and reloads the card from the server.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.technician.activity.service.SearchStoreActivity;
import cn.selbelor.hongtaiyang.technician.domain.Store;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所属门店
 */
public class ToBindStoreActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_agree_protocol;

    /**
     * This starts true to match the checkbox's first state. Each tap flips it and swaps the icon.
     * The join button sends no request while it is false.
     */
    private boolean isAgree = true;
    private ImageView iv_store_image;
    private TextView tv_store_name;
    private TextView tv_store_address;
    /**
     * Set only in onActivityResult and never by getBindShop. The bound shop shown on load
     * therefore cannot be submitted; the join button needs a shop picked from search.
     */
    private Store store;
    /**
     * setUIInfo makes this block visible; getBindShop writes into its child views but never
     * changes its visibility.
     */
    private View ll_select_store;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_to_bind_store);
        setTitlePadding();
        setTitleText("所属门店");
    }

    @Override
    public void initViews() {
        iv_agree_protocol = (ImageView) findViewById(R.id.iv_agree_protocol);
        iv_agree_protocol.setOnClickListener(this);
        findViewById(R.id.tv_protocol_detail).setOnClickListener(this);
        findViewById(R.id.tv_join_in).setOnClickListener(this);
        findViewById(R.id.ll_2_search).setOnClickListener(this);
        findViewById(R.id.et_search_content).setOnClickListener(this);

        ll_select_store = findViewById(R.id.ll_select_store);
        iv_store_image = (ImageView) findViewById(R.id.iv_store_image);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_store_address = (TextView) findViewById(R.id.tv_store_address);
    }

    /**
     * Does nothing while store is null, for example when the search screen returns an Intent
     * without a "store" extra.
     */
    private void setUIInfo() {
        if (store != null) {
            ll_select_store.setVisibility(View.VISIBLE);
            JustGlide.justGlide(mActivity, store.shopDoorway, iv_store_image, R.mipmap.def_service);
            tv_store_name.setText(store.shopName);
            // Unlike the plain "地址：" string built in getBindShop, the label and address here are
            // joined by MyUtils.getDoubleColorText, which is passed the colour #666666.
            tv_store_address.setText(MyUtils.getDoubleColorText("地址：", store.shopAddress, "#666666"));
        }
    }

    @Override
    public void initData() {
        getBindShop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null Intent is required and resultCode is not checked, so any result that
        // carries data for code 17 is taken. A return with no Intent keeps the current choice.
        if (data != null) {
            switch (requestCode) {
                // 17 matches the request code passed to startActivityForResult in onClick.
                case 17:
                    // getSerializableExtra returns null when the extra is missing, and setUIInfo
                    // then leaves the card untouched.
                    store = (Store) data.getSerializableExtra("store");
                    setUIInfo();
                    break;
            }
        }
    }

    private void getBindShop() {
        // Same endpoint that StoreQualificationActivity uses to find the shop id; here the shop's
        // doorway image, name and address are read from its data object instead.
        Request<String> request = NoHttp.createStringRequest(Api.waiterBindShop, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // optString yields "" for a missing key, so with no bound shop the card
                        // shows an empty name and "地址：" followed by nothing.
                        String shopDoorway = data.optString("shopDoorway");
                        String shopName = data.optString("shopName");
                        String shopAddress = data.optString("shopAddress");
                        // This call passes no placeholder, unlike setUIInfo, which passes
                        // def_service.
                        JustGlide.justGlide(mActivity, shopDoorway, iv_store_image);
                        tv_store_name.setText(shopName);
                        tv_store_address.setText("地址："+shopAddress);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_agree_protocol:
                // Flipping the flag and swapping the icon together keeps the checkbox image in
                // step with isAgree.
                isAgree = !isAgree;
                iv_agree_protocol.setImageResource(isAgree ? R.mipmap.checkbox_select : R.mipmap.checkbox_noselect);
                break;
            case R.id.tv_protocol_detail:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 10));
                break;
            case R.id.tv_join_in:
                // The store check runs first, so a user with no shop and no agreement sees only
                // the "choose a shop" toast.
                if (store == null) {
                    MyUtils.showToast(mActivity, "请选择要入驻的门店");
                    return;
                }
                if (!isAgree) {
                    MyUtils.showToast(mActivity, "请先阅读并同意《门店绑定规则及协议》");
                    return;
                }
                Request<String> request = NoHttp.createStringRequest(Api.applyBindShop, RequestMethod.POST);
                request.add("shopId", store.shopId);
                CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The server's message is shown for both success and failure codes,
                            // and the activity stays open on failure.
                            MyUtils.showToast(mActivity, jsonObject.getString("message"), Gravity.CENTER);
                            if (jsonObject.getInt("code") == 100) {
                                // recreate builds a new instance, so store returns to null,
                                // isAgree to true, and initData fetches the bound shop again.
                                recreate();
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
                break;
            // Both the search bar and the search field open the same picker with request code 17.
            case R.id.ll_2_search:
            case R.id.et_search_content:
                startActivityForResult(new Intent(mActivity, SearchStoreActivity.class), 17);
                break;
        }
    }

}
