/*
 * Shows a technician's home screen and keeps it current from the server. Each request is a NoHttp
 * POST sent through CallServer, and its JSON body is accepted only when "code" is 100. initViews
 * binds the views and registers for EventBus. initData then fills the month header and calls
 * getFirstPageInfo for the banner, free hours and unread count, and getWorkingStatus for the
 * profile. Events of type 6 or -21 run both requests again. getWorkingStatus caches
 * "isAuthenWaiter", "isDeposit" and "restOrWork", and checkVerified, the login prompts and
 * changeWorkingStatus act on those cached values, so those actions depend on a successful profile
 * response.
 */
package cn.selbelor.hongtaiyang.technician.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.BannerDetailActivity;
import cn.selbelor.hongtaiyang.technician.activity.ServicePictureActivity;
import cn.selbelor.hongtaiyang.technician.activity.SignContractActivity;
import cn.selbelor.hongtaiyang.technician.activity.SyWebActivity2;
import cn.selbelor.hongtaiyang.technician.activity.VerifyResultActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.IntoStationActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.VerifyIdActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.ToBindStoreActivity;
import cn.selbelor.hongtaiyang.technician.activity.msg.MsgListActivity;
import cn.selbelor.hongtaiyang.technician.activity.service.MyServiceActivity;
import cn.selbelor.hongtaiyang.technician.activity.service.OrderTimeActivity;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.AdBean;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseFragment;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.weidgt.Banner_17_5;

import com.haibin.calendarview.CalendarView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一个界面
 */
public class Fragment1 extends BaseFragment implements View.OnClickListener {

    /**
     * Header text, set once in initData from the calendar's current year and month.
     */
    private TextView tv_current_month_year;
    private TextView tv_workstatus_1, tv_workstatus_2;
    private Banner_17_5 banner_f1;
    /**
     * Banner entries; each successful home page response clears and refills this list before it is
     * handed to setBanner.
     */
    private List<AdBean> adList = new ArrayList<>();
    private CalendarView mCalendarView;
    private TextView tv_unread_count;
    /**
     * Set to false only when a verification dialog is shown or getPrice is started, so with
     * isAuthenWaiter "1" or any unlisted value a later profile refresh can still prompt.
     */
    private boolean once = true;// 只登录弹出一次
    /**
     * Raw JSON array text from the home page "freeHours" field; setCalendar parses it and onClick
     * forwards it unchanged to OrderTimeActivity, and it stays null until the first successful
     * response.
     */
    private String freeHours;
    /**
     * The "parValue" from the getPar request, kept for the life of this fragment; once it is
     * non-empty, getPrice decides from it without another request.
     */
    private String tPrice;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // Inflating with a null root means no layout params from the container are applied to the
        // returned view.
        return View.inflate(context, R.layout.fragment_1, null);
    }

    @Override
    public void initViews(View mBaseView) {
        setTitlePadding();
        // Registration is what lets onFreshHour receive MessageEvent on the main thread; it is
        // undone in onDestroyView, as a new view registers again.
        EventBus.getDefault().register(Fragment1.this);
        tv_current_month_year = mBaseView.findViewById(R.id.tv_current_month_year);
        tv_workstatus_1 = mBaseView.findViewById(R.id.tv_workstatus_1);
        tv_workstatus_2 = mBaseView.findViewById(R.id.tv_workstatus_2);
        mCalendarView = mBaseView.findViewById(R.id.calendarView);
        tv_unread_count = mBaseView.findViewById(R.id.tv_unread_count);
        // Limits the calendar to the current month, from day 1 to its last day.
        mCalendarView.setRange(mCalendarView.getCurYear(), mCalendarView.getCurMonth(),
                1, mCalendarView.getCurYear(),
                mCalendarView.getCurMonth(), Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        // These ids, the three below, and the two status labels all route to onClick;
        // tv_free_time, ll_set_free_time and jump share one case there.
        mBaseView.findViewById(R.id.tv_free_time).setOnClickListener(this);
        mBaseView.findViewById(R.id.ll_create_service).setOnClickListener(this);
        mBaseView.findViewById(R.id.ll_my_service).setOnClickListener(this);
        mBaseView.findViewById(R.id.iv_rightimg).setOnClickListener(this);
        mBaseView.findViewById(R.id.ll_set_free_time).setOnClickListener(this);
        mBaseView.findViewById(R.id.jump).setOnClickListener(this);
        banner_f1 = mBaseView.findViewById(R.id.banner_f1);
        tv_workstatus_1.setOnClickListener(this);
        tv_workstatus_2.setOnClickListener(this);
    }

    /**
     * Any other event type is ignored. Unlike initData, this handler calls getWorkingStatus
     * without first checking for a stored token.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreshHour(MessageEvent event) {
        if (event.type == 6 || event.type == -21) {
            getFirstPageInfo();
            getWorkingStatus();
        }
    }

    @Override
    public void initData() {
        // Joins the year, "年", the month and "月" as shown by the calendar view.
        tv_current_month_year.setText(mCalendarView.getCurYear() + "年" + mCalendarView.getCurMonth() + "月");
        getFirstPageInfo();
        // Without a stored token the profile is not requested, so the status label and the cached
        // verification keys keep whatever an earlier session left; with no cached isAuthenWaiter,
        // checkVerified returns false and opens nothing.
        if (!TextUtils.isEmpty(SpUtils.getString(context, "access_TOKEN", ""))) {
            getWorkingStatus();
        }
    }

    /**
     * Sends no parameters. On success the fields are handled in order: banner, freeHours, unread
     * badge, calendar. A missing "banner" array throws into the catch, so freeHours, the badge and
     * the calendar are then left unchanged.
     */
    private void getFirstPageInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.pageHome, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        adList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("banner");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            AdBean adBean = new AdBean();
                            adBean.content = jsonObject1.optString("content");
                            adBean.url = jsonObject1.optString("url");
                            adBean.image = jsonObject1.optString("image");
                            adBean.type = jsonObject1.optString("type");
                            adList.add(adBean);
                        }
                        setBanner(banner_f1, adList);
                        // getString throws when "freeHours" is absent, which leaves the banner
                        // updated but the badge and calendar unchanged.
                        freeHours = jsonObject.getString("freeHours");
                        // A missing or zero count hides the badge; for example 3 shows "3".
                        int newCount = jsonObject.optInt("newCount", 0);
                        if (newCount > 0) {
                            tv_unread_count.setVisibility(View.VISIBLE);
                            tv_unread_count.setText(String.valueOf(newCount));
                        } else {
                            tv_unread_count.setVisibility(View.GONE);
                        }
                        // A malformed freeHours string makes setCalendar throw JSONException,
                        // which the catch below only logs.
                        setCalendar();
                    } else {
                        // Any code other than 100 shows the server's message and changes nothing
                        // on screen.
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Logs the HTTP code and exception, then shows a fixed bilingual toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Only today's date can be marked. Every freeHours entry whose week matches today and has a
     * non-empty "hours" array puts the same key, so the map ends with at most one entry. With
     * empty freeHours, or no match, setSchemeDate receives an empty map.
     */
    private void setCalendar() throws JSONException {
        JSONArray jsonArray = null;
        if (!TextUtils.isEmpty(freeHours)) {
            jsonArray = new JSONArray(freeHours);
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is why month + 1 is passed below; May gives 4 here
        // and 5 in the scheme.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week is 0 for Sunday through 6
        // for Saturday, and getIntWeek must return that same numbering to match.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        MyUtils.log("year:::" + year);
        MyUtils.log("month:::" + month);
        MyUtils.log("day:::" + day);
        MyUtils.log("week:::" + week);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each entry needs a "week" string and an "hours" array; getJSONArray throws when
                // "hours" is missing, and that aborts the whole marking.
                if (OrderTimeActivity.getIntWeek(jsonObject.optString("week")) == week) {
                    if (jsonObject.getJSONArray("hours").length() != 0) {
                        MyUtils.log("jsonObject.optString(\"week\"):" + jsonObject.optString("week"));
                        // The key is the scheme calendar's toString, so repeated matches for today
                        // overwrite one entry instead of adding more.
                        map.put(getSchemeCalendar(year, month + 1, day, 0xFF40db25, "假").toString(),
                                getSchemeCalendar(year, month + 1, day, 0xFF40db25, "假"));
                    }
                }
            }
        }
        mCalendarView.setSchemeDate(map);
    }

    /**
     * Failures and non-100 codes are ignored here, leaving the label and cache as they were.
     */
    private void getWorkingStatus() {
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        // optString returns "" for a missing field, and "" is not "0", so the
                        // label below then shows working.
                        String status = jsonObject.optString("restOrWork");
                        // Caches the profile. checkVerified, changeWorkingStatus and the prompts
                        // below read "isAuthenWaiter", "isDeposit" and "restOrWork" back from
                        // these keys.
                        SpUtils.getDefaultSharedPreferences(context).edit().putString("user_id", jsonObject.optString("userId"))
                                .putString("ava", jsonObject.optString("avatar"))
                                .putString("rong_token", jsonObject.optString("communicationToken"))
                                .putString("nickName", jsonObject.optString("nickName"))
                                .putString("isAuthenWaiter", jsonObject.optString("isAuthenWaiter"))
                                .putString("isDeposit", jsonObject.optString("isDeposit"))
                                .putString("tackNum", jsonObject.optString("tackNum"))
                                .putString("serverNum", jsonObject.optString("serverNum"))
                                .putString("mobile", jsonObject.optString("mobile"))
                                .putString("mainServer", jsonObject.optString("mainServer"))
                                .putString("lat", jsonObject.optString("lat"))
                                .putString("lon", jsonObject.optString("lon"))
                                .putString("restOrWork", jsonObject.optString("restOrWork"))
                                .apply();
                        // Only "0" shows the resting text and background; every other value,
                        // including "", shows working.
                        if (status.equals("0")) {
                            tv_workstatus_1.setText("休息中");
                            tv_workstatus_1.setBackgroundResource(R.drawable.noworking_bg_oval);
                        } else {
                            tv_workstatus_1.setText("工作中");
                            tv_workstatus_1.setBackgroundResource(R.drawable.working_bg_oval);
                        }
                        String isAuthenWaiter = SpUtils.getString(context, "isAuthenWaiter", "");
                        // 0:待认证 1:待审核 2：审核成功 3：审核失败
                        String isDeposit = SpUtils.getString(context, "isDeposit", "");
                        // Checked in this order: "0" prompts for verification, "3" prompts to
                        // verify again, and "2" without deposit "1" starts getPrice(3). For
                        // example, isAuthenWaiter "2" and isDeposit "0" lead to getPrice.
                        if (once) {
                            if (isAuthenWaiter.equals("0")) {
                                new Sure2DeleteDialog(context, "您还未进行实名认证，认证成功后就可以发布服务了。", new DialogCallback() {
                                    @Override
                                    public void onCallBack(int btnNum, Object... objects) {
                                        // The callback opens the verification screen whatever
                                        // btnNum it is given, unlike the dialog in getBindShop,
                                        // which checks for 1.
                                        startActivity(new Intent(context, VerifyIdActivity.class));

                                    }
                                }).setRightText("去认证").showDialog();
                                once = false;
                            } else if (isAuthenWaiter.equals("3")) {
                                new Sure2DeleteDialog(context, "您的实名认证审核失败了，请重新认证。", new DialogCallback() {
                                    @Override
                                    public void onCallBack(int btnNum, Object... objects) {
                                        startActivity(new Intent(context, VerifyResultActivity.class));

                                    }
                                }).setRightText("重新认证").showDialog();
                                once = false;
                            } else if (isAuthenWaiter.equals("2")) {
                                if (!isDeposit.equals("1")) {
                                    // With tag 3, a cached price of zero or below toggles the
                                    // working status. After a fresh price fetch only tag 2 acts,
                                    // so a zero price fetched here does nothing further.
                                    getPrice(3);
                                    once = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, false);
    }

    /**
     * The tag picks what happens when no payment is due: 1 opens ServicePictureActivity, 2 opens
     * MyServiceActivity and 3 calls changeWorkingStatus. The only call in this class passes 3.
     */
    private void getPrice(int tag) {
        MyUtils.log("---getPrice---price=" + tPrice + "----tag=" + tag);
        // parseDouble throws NumberFormatException for non-numeric text, and this branch has no
        // catch of its own, so the exception reaches the caller's try. For example, "99.00" parses
        // to 99.0 and shows the payment dialog, while "0" runs the tag action.
        if (!TextUtils.isEmpty(tPrice)) {
            if (Double.parseDouble(tPrice) > 0) {
                new Sure2DeleteDialog(context, "为方便您后续快捷提现，建议支付" + tPrice + "元后发布任务。", (btnNum, objects) -> startActivity(new Intent
                        (context, IntoStationActivity.class))).setRightText("去支付").showDialog();
            } else {
                if (2 == tag) {
                    startActivity(new Intent(context, MyServiceActivity.class));
                } else if (1 == tag) {
                    startActivity(new Intent(context, ServicePictureActivity.class));
                } else if (3 == tag) {
                    changeWorkingStatus();
                }
            }
        } else {
            Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
            // Sends flag "7" as the only request parameter.
            request.add("flag", "7");
            CallServer.getRequestInstance().add(context, request, new HttpListener() {
                @Override
                public void onSucceed(int what, String response) {
                    MyUtils.log("获取price=" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("code") == 100) {
                            jsonObject = jsonObject.getJSONObject("data");
                            // A missing "parValue" stores "", and parseDouble("") then throws into
                            // the catch; because "" counts as empty, the next call requests the
                            // price again.
                            tPrice = jsonObject.optString("parValue");
                            if (Double.parseDouble(tPrice) > 0) {
                                new Sure2DeleteDialog(context, "为方便您后续快捷提现，建议支付" + tPrice + "元后发布任务。", new DialogCallback() {
                                    @Override
                                    public void onCallBack(int btnNum, Object... objects) {
                                        startActivity(new Intent(context, IntoStationActivity.class));
                                    }
                                }).setRightText("去支付").showDialog();
                            } else {
                                // Only tag 2 acts after a fresh fetch; tags 1 and 3 stop here when
                                // the price is zero or below.
                                if (2 == tag) {
                                    startActivity(new Intent(context, MyServiceActivity.class));
                                }
                            }
                        } else {
                            MyUtils.showToast(context, jsonObject.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                    MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
                }
            }, true);
        }
    }

    /**
     * On code 100, an empty or missing shopId shows the binding prompt and any other value opens
     * ServicePictureActivity. A missing "data" object makes optJSONObject return null, and the
     * resulting exception is caught below.
     */
    private void getBindShop() {
        Request<String> request = NoHttp.createStringRequest(Api.getBindShop, RequestMethod.POST);
        CallServer.getRequestInstance().add(getActivity(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.logMore("是否已入驻门店" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        String shopId = dataObject.optString("shopId");
                        if (TextUtils.isEmpty(shopId)) {
                            Sure2DeleteDialog sureDialog = new Sure2DeleteDialog(getActivity(), "您还未入住门店，入住门店后才可接取服务哦", (btnNum, objects) -> {
                                // Only btnNum 1 opens the store-binding screen.
                                if (btnNum == 1)
                                    startActivity(new Intent(getActivity(), ToBindStoreActivity
                                            .class));
                            });
                            sureDialog.setRightText("去入住");
                            sureDialog.showDialog();
                        } else {
                            startActivity(new Intent(getActivity(), ServicePictureActivity
                                    .class));
                        }
                    } else {
                        MyUtils.showToast(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(getActivity(), "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Requests the agreement details. Any "htmlflg" other than "1", including a missing one, shows
     * the signing prompt, and confirming passes the returned shopId to SignContractActivity; "1"
     * opens ServicePictureActivity.
     */
    private void judgeSign() {
        Request<String> request = NoHttp.createStringRequest(Api.agreementDetail, RequestMethod.POST);
        CallServer.getRequestInstance().add(getActivity(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.logMore("是否签约承诺书" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        String isSign = dataObject.optString("htmlflg");
                        String shopId = dataObject.optString("shopId");
                        if (!"1".equals(isSign)) {
                            Sure2DeleteDialog sureDialog = new Sure2DeleteDialog(getActivity(), "您还未签署协议，签收协议后才可编辑服务哦", (btnNum, objects) -> {
                                if (btnNum == 1)
                                    startActivity(new Intent(getActivity(), SignContractActivity
                                            .class).putExtra("shopId", shopId));
                            });
                            sureDialog.setRightText("去签约");
                            sureDialog.showDialog();
                        } else {
                            startActivity(new Intent(getActivity(), ServicePictureActivity
                                    .class));
                        }
                    } else {
                        MyUtils.showToast(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(getActivity(), "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * 设置Calendar
     *
     * @param year   年
     * @param month  月
     * @param day    日
     * @param color  颜色
     * @param scheme 说明
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String scheme) {
        // Builds a new calendar-library object with the given fields; the caller passes the month
        // already one-based.
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(scheme);
        return calendar;
    }

    @Override
    public void onClick(View v) {
        // checkLogin runs before every case, so no listed view acts while it returns false.
        if (!checkLogin()) return;
        switch (v.getId()) {
            case R.id.tv_free_time:
            case R.id.ll_set_free_time:
            case R.id.jump:
                // Replaces null with "", so OrderTimeActivity never receives a null extra, even
                // before the home page has loaded.
                if (TextUtils.isEmpty(freeHours))
                    freeHours = "";
                startActivity(new Intent(context, OrderTimeActivity.class).putExtra("freeHours",
                        freeHours));
                break;
            case R.id.ll_create_service:
                // A verified user then goes through the shop-binding check, which decides between
                // the binding prompt and the service picture screen.
                if (checkVerified(1))
                    getBindShop();

                break;
            case R.id.ll_my_service:
                if (checkVerified(2)) {
                    startActivity(new Intent(context, MyServiceActivity.class));
                }
                break;
            case R.id.iv_rightimg:
                // Opening messages requires login only, not verification.
                startActivity(new Intent(context, MsgListActivity.class));
                break;
            case R.id.tv_workstatus_1:
            case R.id.tv_workstatus_2:
                // Toggling requires the cached status "2"; otherwise checkVerified may open a
                // verification screen and the status is left unchanged.
                if (checkVerified(3)) {
                    MyUtils.log("切换开工休息--true");
                    changeWorkingStatus();
                } else {
                    MyUtils.log("切换开工休息--false");
                }
                break;
        }
    }

    /**
     * Decides from the cached isAuthenWaiter alone and returns true only for "2". "0" opens
     * VerifyIdActivity, "1" and "3" open VerifyResultActivity, and "" or any other value returns
     * false without opening anything.
     */
    private boolean checkVerified(int tag) {
        String isAuthenWaiter = SpUtils.getString(context, "isAuthenWaiter", "");
        MyUtils.log("实名认证---isAuthenWaiter=" + isAuthenWaiter);
        if (isAuthenWaiter.equals("2")) {
            return true;
        } else if (isAuthenWaiter.equals("0")) {
            startActivity(new Intent(context, VerifyIdActivity.class));
        } else if (isAuthenWaiter.equals("3")) {// 审核失败
            startActivity(new Intent(context, VerifyResultActivity.class));
        } else if (isAuthenWaiter.equals("1")) {
            startActivity(new Intent(context, VerifyResultActivity.class));
        }
        return false;
    }

    /**
     * Sends no parameters. The toast shows the server message for any parseable response. On code
     * 100 the new state is worked out locally from the cached value: "0" becomes "1" (working),
     * and any other value, "1" or "", becomes "0" (resting). The label therefore relies on the
     * cache matching the server.
     */
    private void changeWorkingStatus() {
        Request<String> request = NoHttp.createStringRequest(Api.restOrWork, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.showToast(context, jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100) {
                        String status = SpUtils.getString(context, "restOrWork", "");
                        if (status.equals("0")) {
                            status = "1";
                            tv_workstatus_1.setText("工作中");
                            tv_workstatus_1.setBackgroundResource(R.drawable.working_bg_oval);
                        } else {
                            status = "0";
                            tv_workstatus_1.setText("休息中");
                            tv_workstatus_1.setBackgroundResource(R.drawable.noworking_bg_oval);
                        }
                        // Writing the flipped value back lets the next toggle start from it, and
                        // later getWorkingStatus responses overwrite it.
                        SpUtils.putData(context, "restOrWork", status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, false);
    }

    /**
     * The list passed in is the adList field. Each item's image URL is loaded into iv_img through
     * JustGlide.
     */
    private void setBanner(BGABanner banner_fragment1, List<AdBean> adList) {
        banner_fragment1.setAdapter(new BGABanner.Adapter<View, AdBean>() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, AdBean model, int position) {
                ImageView imageView = itemView.findViewById(R.id.iv_img);
                JustGlide.justGlide(context, model.image, imageView);
            }
        });
        // The banner is given the item layout, the ads, and a tips list of three empty strings.
        banner_fragment1.setData(R.layout.viewpage_banner, adList, Arrays.asList("", "", ""));
        banner_fragment1.setDelegate(new BGABanner.Delegate<View, AdBean>() {

            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, AdBean model, int position) {
                // type "0" opens BannerDetailActivity with the content text; any other type,
                // including "" for a missing field, opens SyWebActivity2 with the url.
                if (model.type.equals("0")) {
                    startActivity(new Intent(context, BannerDetailActivity.class)
                            .putExtra("content", model.content));
                } else {
                    startActivity(new Intent(context, SyWebActivity2.class)
                            .putExtra("url", model.url));
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Nothing reloads on resume; refreshes come only from initData and the EventBus events.
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initViews, so a destroyed view no longer receives events.
        EventBus.getDefault().unregister(this);
    }
}
