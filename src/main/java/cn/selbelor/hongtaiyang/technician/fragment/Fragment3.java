/*
 * Shows the technician's profile page: a header with verification status, avatar, nickname and two
 * service ratings, above a fixed list of menu labels that open other screens or call the server.
 * When an access token is stored, the header is drawn from locally stored preference keys.
 * Otherwise it shows guest placeholders. getUserInfo fetches the profile from Api.userInfo, writes
 * those keys and then redraws. The real-time order switch is a flag on the adapter: it is set from
 * the profile response and flipped only after the server accepts a change. The fragment registers
 * with EventBus in initViews and unregisters in onDestroy, refetching the profile when an event of
 * type 9 arrives.
 */
package cn.selbelor.hongtaiyang.technician.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.JuBaoActivity;
import cn.selbelor.hongtaiyang.technician.activity.VerifyResultActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.VerifyIdActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.ContractManageActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.DownloadAppActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.EditPersonInfoActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.InviteFriendsActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyBindStoreActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyCollectionActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyDepositActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyPurseActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.SelectMapActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.TechnicianIntroActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.ToBindStoreActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.AboutTemplateActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.AccountSafeActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.HelpCenterActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.SettingActivity;
import cn.selbelor.hongtaiyang.technician.adapter.MenuAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseFragment;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the header views itself; menu rows go through a separate item listener set in
 * initViews.
 */
public class Fragment3 extends BaseFragment implements View.OnClickListener {

    private TextView tv_auth_status;//认证状态
    private ImageView iv_avater;//头像
    private TextView tv_nickname;//昵称
    private TextView tv_score;//服务评分

    /**
     * Menu labels in display order. The item click handler dispatches on these exact strings, so a
     * label only does something if it matches one of the case texts.
     */
    private List<String> datas = new ArrayList<>();
    private MenuAdapter adapter;


    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated with no parent, so layout_* attributes on its root element are
        // not applied.
        return View.inflate(context, R.layout.fragment_3, null);
    }

    /**
     * Runs on the main thread. Events of any other type are ignored, and type 9 starts a fresh
     * profile fetch that rewrites the stored keys and the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserInfo(MessageEvent msg) {
        if (msg.type == 9) {
            getUserInfo();
        }
    }

    @Override
    public void initViews(View view) {
        // The matching unregister is in onDestroy; without this call onRefreshUserInfo would
        // receive no events.
        EventBus.getDefault().register(this);
        tv_auth_status = view.findViewById(R.id.tv_auth_status);
        tv_auth_status.setOnClickListener(this);
        iv_avater = view.findViewById(R.id.iv_avater);
        tv_nickname = view.findViewById(R.id.tv_nickname);
        tv_score = view.findViewById(R.id.tv_score);

        TwinklingRefreshLayout refresh = view.findViewById(R.id.refresh);
        // Pull-to-refresh and load-more are both turned off, so the layout adds no refresh
        // gestures to this page.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);
        ListView lvOtherMenu = view.findViewById(R.id.lv_other_menu);
        // The label list must be filled before the adapter is built from it.
        initAdapterData();
        adapter = new MenuAdapter(context, datas);
        lvOtherMenu.setAdapter(adapter);
        lvOtherMenu.setOnItemClickListener(((parent, view1, position, id) -> {
            // The label at the tapped position chooses the action, and every label added in
            // initAdapterData has a case here. Four entries (about, help center, download,
            // settings) open without a login check. All the others return early when checkLogin
            // reports false.
            String text = adapter.getData().get(position);
            switch (text) {
                case "我的钱包":
                    if (!checkLogin()) return;
                    startActivity(new Intent(context, MyPurseActivity.class));
                    break;
                case "个人简介":
                    if (!checkLogin()) return;
                    startActivity(new Intent(context, TechnicianIntroActivity.class));
                    break;
                case "合同管理":
                    if (!checkLogin()) return;
                    startActivity(new Intent(context, ContractManageActivity.class));
                    break;
                case "保证金管理":
                    if (!checkLogin()) return;
                    startActivity(new Intent(context, MyDepositActivity.class));
                    break;
                case "收藏的客户":
                    if (!checkLogin()) return;
                    startActivity(new Intent(context, MyCollectionActivity.class));
                    break;
                case "邀请好友":
                    if (!checkLogin()) return;
                    startActivity(new Intent(context, InviteFriendsActivity.class));
                    break;
                case "关于平台":
                    startActivity(new Intent(context, AboutTemplateActivity.class));
                    break;
                case "帮助中心":
                    startActivity(new Intent(context, HelpCenterActivity.class));
                    break;
                case "下载送健康":
                    startActivity(new Intent(context, DownloadAppActivity.class));
                    break;
                case "设置":
                    startActivity(new Intent(context, SettingActivity.class));
                    break;
                case "我的位置(出发地)":
                    if (!checkLogin()) return;
                    startActivity(new Intent(context, SelectMapActivity.class));
                    break;
                case "所属门店":
                    if (!checkLogin()) return;
                    // Asks the server for the current store binding and picks the screen from the
                    // reply, rather than opening a fixed activity.
                    Request<String> request = NoHttp.createStringRequest(Api.waiterBindShop, RequestMethod.POST);
                    CallServer.getRequestInstance().add(context, request, new HttpListener() {
                        @Override
                        public void onSucceed(int what, String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Any code other than 100 goes straight to the bind screen. A JSON
                                // parse error is only printed, so the user sees nothing.
                                if (object.getInt("code") == 100) {
                                    JSONObject jsonObject = object.getJSONObject("data");
                                    if (TextUtils.isEmpty(jsonObject.optString("shopId"))) {
                                        String bindStatus = jsonObject.optString("bindStatus");
                                        // bindStatus may arrive as a string or as a number: when
                                        // optString gives an empty value, the optInt result is
                                        // used instead. For example, a missing bindStatus gives ""
                                        // and then 0, so "0" matches and the bind screen opens. A
                                        // value of "1" shows the under-review toast.
                                        if (!"0".equals(TextUtils.isEmpty(bindStatus) ? "" + jsonObject.optInt("bindStatus") : bindStatus)) {
                                            MyUtils.showToast("审核中，请耐心等待 ");
                                        } else {
                                            startActivity(new Intent(context, ToBindStoreActivity.class));
                                        }
                                    } else {
                                        // A non-empty shopId means a store is already bound, so
                                        // the bound-store screen opens.
                                        startActivity(new Intent(context, MyBindStoreActivity.class));
                                    }
                                } else {
                                    startActivity(new Intent(context, ToBindStoreActivity.class));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response response) {
                            // Logs the HTTP response code and the exception text, then shows a
                            // generic network-failure toast.
                            MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                            MyUtils.showToast(context, "网络访问失败，请检查网络");
                        }
                    }, true);
                    break;
                case "实时接单":
                    if (!checkLogin()) return;
                    // Requests the opposite of the switch's current state; the adapter flag
                    // changes only after the server confirms.
                    changePostionStatus();
                    break;
                case "账号安全":
                    if (!checkLogin()) return;
                    startActivity(new Intent(context, AccountSafeActivity.class));
                    break;
                case "申诉":
                    if (!checkLogin()) return;
                    startActivity(new Intent(context, JuBaoActivity.class));
                    break;
            }
        }));

        view.findViewById(R.id.ll_edit_avater).setOnClickListener(this);
    }

    private void changePostionStatus() {
        Request<String> request = NoHttp.createStringRequest(Api.waiterApisetReal, RequestMethod.POST);
        // flag is the requested new state: "0" when the switch is currently on, "1" when it is
        // off.
        request.add("flag", adapter.realSwitchResident ? "0" : "1");
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The server's message is shown whatever the code, so a refusal is reported to
                    // the user too.
                    MyUtils.showToast(context, object.optString("message"));
                    if (object.getInt("code") == 100) {
                        // Flipping the flag locally, instead of refetching the profile, keeps the
                        // row in step with the request just sent. A failed or refused request
                        // leaves the flag unchanged.
                        adapter.realSwitchResident = !adapter.realSwitchResident;
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络");
            }
        }, true);

    }

    private void initAdapterData() {
        // Clearing first keeps repeated calls from duplicating rows; the order of the adds is the
        // on-screen order.
        datas.clear();
        datas.add("实时接单");
        datas.add("我的位置(出发地)");
        datas.add("账号安全");
        datas.add("申诉");
        datas.add("我的钱包");
        datas.add("个人简介");
        datas.add("合同管理");
        datas.add("保证金管理");
        datas.add("收藏的客户");
        datas.add("邀请好友");
        datas.add("关于平台");
        datas.add("帮助中心");
        datas.add("下载送健康");
        datas.add("所属门店");
        datas.add("设置");
    }

    @Override
    public void initData() {
        // An empty or missing access_TOKEN means guest mode: placeholders only, with no request.
        // With a token, stored values are shown at once and then replaced when the fetch returns.
        if (TextUtils.isEmpty(SpUtils.getString(context, "access_TOKEN", ""))) {
            setEmptyInfo();
        } else {
            setInfoUI();
            getUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from storage only, without a network call, so changes made to the stored keys
        // while the page was hidden show up on return. If the token is gone, the header falls back
        // to guest values.
        if (TextUtils.isEmpty(SpUtils.getString(context, "access_TOKEN", ""))) {
            setEmptyInfo();
        } else {
            setInfoUI();
        }
    }


    private void setEmptyInfo() {
        tv_auth_status.setText("未认证");
        // Shows the bundled default avatar and clears the score line, since a guest has no ratings
        // to show.
        JustGlide.justGlide(context, R.mipmap.def_avatar, iv_avater);
        tv_nickname.setText("游客");
        tv_score.setText("");
    }

    private void getUserInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // the response carries the messaging token, so its body is not logged
                MyUtils.log("获取用户信息");
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code 100 changes anything; other codes leave the stored keys, the
                    // switch and the header as they were.
                    if (object.getInt("code") == 100) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        // Every profile field is saved as a string through optString, so a field
                        // missing from the response is stored as an empty string rather than
                        // removed.
                        SpUtils.getDefaultSharedPreferences(context).edit()
                                .putString("user_id", jsonObject.optString("userId"))
                                .putString("ava", jsonObject.optString("avatar"))
                                .putString("rong_token", jsonObject.optString("communicationToken"))
                                .putString("nickName", jsonObject.optString("nickName"))
                                .putString("isAuthenWaiter", jsonObject.optString("isAuthenWaiter"))
                                .putString("isDeposit", jsonObject.optString("isDeposit"))
                                .putString("tackNum", jsonObject.optString("tackNum"))
                                .putString("serverNum", jsonObject.optString("serverNum"))
                                .putString("waiterAmount", jsonObject.optString("waiterAmount"))
                                .putString("mobile", jsonObject.optString("mobile"))
                                .putString("mainServer", jsonObject.optString("mainServer"))
                                .putString("lat", jsonObject.optString("lat"))
                                .putString("lon", jsonObject.optString("lon"))
                                .putString("businessHours", jsonObject.optString("businessHours"))
                                .putString("selfInfo", jsonObject.optString("selfInfo"))
                                .putString("proveImage", jsonObject.optString("proveImage"))
                                .putString("realSwitchResident", jsonObject.optString("realSwitchResident"))
                                .apply();
                        // "1" turns the switch on; any other value, including a missing field,
                        // turns it off.
                        adapter.realSwitchResident = jsonObject.optString("realSwitchResident").equals("1");
                        adapter.notifyDataSetChanged();
                        // Called after the writes because setInfoUI reads the stored keys, not
                        // this response.
                        setInfoUI();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response response) {
                // Same failure handling as the other requests, but with a bilingual toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    private void setInfoUI() {
        String isAuthen = SpUtils.getString(context, "isAuthenWaiter", "");
        // Status codes: "0" is unverified, "3" is failed and "1" is under review; any other value,
        // such as "2", is shown as verified.
        if (isAuthen.equals("0")) {
            tv_auth_status.setText("未认证");
        } else if (isAuthen.equals("3")) {
            tv_auth_status.setText("认证失败");
        } else if (isAuthen.equals("1")) {
            tv_auth_status.setText("审核中");
        } else {
            tv_auth_status.setText("已认证");
        }
        JustGlide.justGlide(context, SpUtils.getString(context, "ava", ""), iv_avater, R.mipmap.def_avatar);
        tv_nickname.setText(SpUtils.getString(context, "nickName", ""));
        tv_score.setText("专业手法：" + SpUtils.getString(context, "tackNum", "") + "　服务态度：" + SpUtils.getString(context, "serverNum", ""));
    }


    @Override
    public void onClick(View v) {
        // Both header targets require login; when checkLogin reports false, no screen or dialog
        // opens.
        if (!checkLogin()) return;
        switch (v.getId()) {
            case R.id.ll_edit_avater:
                startActivity(new Intent(context, EditPersonInfoActivity.class));
                break;
            case R.id.tv_auth_status:
                String isAuthen = SpUtils.getString(context, "isAuthenWaiter", "");
                // Uses the same status codes as setInfoUI, but here "2" gets its own dialog, while
                // "3" and any unlisted value open the result screen.
                if (isAuthen.equals("0")) {
                    // Confirming this dialog opens the ID verification screen.
                    new Sure2DeleteDialog(context, "您还未进行实名认证，是否现在认证？", new DialogCallback() {
                        @Override
                        public void onCallBack(int what, Object... obj) {
                            startActivity(new Intent(context, VerifyIdActivity.class));
                        }
                    }).setRightText("去认证").showDialog(false);
                } else if (isAuthen.equals("3")) {
                    startActivity(new Intent(context, VerifyResultActivity.class));
                } else if (isAuthen.equals("2")) {
                    // Informational only: the callback is empty, so pressing the button triggers
                    // nothing further.
                    new Sure2DeleteDialog(context, "您已实名认证成功！", new DialogCallback() {
                        @Override
                        public void onCallBack(int what, Object... obj) {
                        }
                    }).setRightText("确定").showDialog(false);
                } else {
                    startActivity(new Intent(context, VerifyResultActivity.class));
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this fragment once it is destroyed, pairing with the
        // registration in initViews.
        EventBus.getDefault().unregister(this);
    }
}
