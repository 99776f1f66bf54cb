/*
 * Shows the bound store's image, name, address and bind time, and leads on to unbinding it.
 * initData posts to Api.waiterBindShop and, on a code of 100, fills the image and three text views
 * and keeps shopId in id. The unbind button passes that id to UnbindConfirmActivity. The screen
 * stays registered on EventBus from initViews until onDestroy and closes itself on a MessageEvent
 * of type 99.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息：我的所属门店
 */
public class MyBindStoreActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_store_image;
    private TextView tv_store_name, tv_store_address, tv_bind_date;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_my_bind_store);
        setTitlePadding();
        setTitleText("所属门店");
    }

    @Override
    public void initViews() {
        iv_store_image = findViewById(R.id.iv_store_image);
        tv_store_name = findViewById(R.id.tv_store_name);
        tv_store_address = findViewById(R.id.tv_store_address);
        tv_bind_date = findViewById(R.id.tv_bind_date);
        findViewById(R.id.tv_unbind_store).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnbind(MessageEvent messageEvent) {
        // Type 99 closes this screen; events of any other type are ignored.
        if (messageEvent.type == 99) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the register call in initViews, so
        // events stop reaching this screen once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initData() {
        Request<String> request = NoHttp.createStringRequest(Api.waiterBindShop, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.log("我的所属门店----" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        // optString gives an empty string for a missing key, so absent fields show
                        // as blank text instead of throwing; only a missing code or data object
                        // raises JSONException.
                        JSONObject data = jsonObject.getJSONObject("data");
                        //门店ID
                        id = data.optString("shopId");
                        //门店头像
                        String shopDoorway = data.optString("shopDoorway");
                        //门店名称
                        String shopName = data.optString("shopName");
                        //门店地址
                        String shopAddress = data.optString("shopAddress");
                        //绑定时间
                        String bindTime = data.optString("bindTime");
                        JustGlide.justGlide(mActivity, shopDoorway, iv_store_image);
                        tv_store_name.setText(shopName);
                        tv_store_address.setText("地址：" + shopAddress);
                        tv_bind_date.setText("绑定时间：" + bindTime);
                    } else {
                        // The server's message is shown as it is; getString throws if the key is
                        // absent, and the catch below only logs that.
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }

        }, true);
    }

    /**
     * Holds shopId from the last successful load. It stays null until that reply arrives, and
     * onClick passes whatever it holds at that moment.
     */
    private String id;

    @Override
    public void onClick(View view) {
        // Only the unbind button is wired to this listener, and the id check keeps any other view
        // from starting the unbind screen.
        if (view.getId() == R.id.tv_unbind_store) {
            startActivity(new Intent(mActivity, UnbindConfirmActivity.class)
                    .putExtra("id", id));
        }
    }
}
