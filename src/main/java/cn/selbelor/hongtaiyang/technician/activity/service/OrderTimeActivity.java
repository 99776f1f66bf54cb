/*
 * Edits a weekly plan of free hours as a grid of 168 WorkDay cells, 24 hour rows by 7 weekday
 * columns, where cell index = hour * 7 + weekday and weekday 0 is Sunday. initData takes the plan
 * as JSON text from the freeHours intent extra, or fetches it from Api.pageHome when that is
 * empty. initHour then marks the matching cells. Cell taps, check-all and the quick range dialog
 * all change isSelect on the shared datas list, and isAll tracks whether every cell is on. Commit
 * turns the cells back into one hour list per weekday, posts it to Api.setFreeTime and, on
 * success, posts MessageEvent type 6 and closes.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.HourListAdapter;
import cn.selbelor.hongtaiyang.technician.adapter.HourWorkAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.setTimeRangeDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.WorkDay;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约时间设置
 */
public class OrderTimeActivity extends BaseActivity  implements View.OnClickListener {
    private RecyclerView rv_time_hour;
    private RecyclerView rv_time_duration;
    private ImageView iv_check_all;
    /**
     * Holds one cell per weekday-hour pair, filled to 168 in initViews, with position = hour * 7 +
     * weekday.
     */
    private List<WorkDay> datas = new ArrayList<>();
    /**
     * True only when every cell is selected; it drives the check-all icon.
     */
    private boolean isAll;
    private HourWorkAdapter hourWorkAdapter;
    /**
     * JSON array text of {week, hours} objects, taken from the intent or the server.
     */
    private String freeHours;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_order_time);
        setTitlePadding();
        setTitleText("设置周计划");

    }

    @Override
    public void initViews() {
        rv_time_hour = findViewById(R.id.rv_time_hour);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_time_hour.setLayoutManager(linearLayoutManager);
        List<String> hours = new ArrayList<>();
        // Builds 25 labels, 00:00 through 24:00. Single digits get a leading zero, so 7 gives
        // "07:00".
        for (int i = 0; i < 25; i++) {
            if (i < 10) {
                hours.add("0" + i + ":" + "00");
            } else {
                hours.add(i + ":" + "00");
            }
        }
        rv_time_hour.setAdapter(new HourListAdapter(hours));
        rv_time_duration = findViewById(R.id.rv_time_duration);
        // Seven columns make each grid row one hour and each column one weekday, with Sunday
        // first.
        rv_time_duration.setLayoutManager(new GridLayoutManager(mActivity, 7));
        // 24 hours × 7 days = 168 cells, all unselected until initHour or the user marks them.
        for (int i = 0; i < 168; i++) {
            datas.add(new WorkDay(false));
        }
        rv_time_duration.setAdapter(hourWorkAdapter = new HourWorkAdapter(datas));
        // Type 1 rescans all 168 cells, stops at the first unselected one, and sets isAll and the
        // icon from the result. Any other type clears isAll without a scan.
        hourWorkAdapter.dialogCallback = new DialogCallback() {
            @Override
            public void onCallBack(int type, Object... datas) {
                if (type == 1) {
                    boolean allSelected = true;
                    for (int j = 0; j < OrderTimeActivity.this.datas.size(); j++) {
                        allSelected = allSelected && OrderTimeActivity.this.datas.get(j).isSelect;
                        if (!allSelected) {
                            break;
                        }
                    }
                    isAll = allSelected;
                    iv_check_all.setImageResource(isAll ? R.mipmap.checkall_select : R.mipmap.checkall_noselect);
                } else {
                    isAll = false;
                    iv_check_all.setImageResource(R.mipmap.checkall_noselect);
                }
            }
        };
        // The hour labels and the grid scroll together. Each list copies its scroll delta to the
        // other only while it is itself being scrolled. The copied scrollBy leaves the other list
        // idle, so it is not sent back.
        rv_time_hour.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    rv_time_duration.scrollBy(dx, dy);
                }
            }
        });
        rv_time_duration.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    rv_time_hour.scrollBy(dx, dy);
                }

            }
        });
        // iv_check_all is used by the adapter callback and by initHour, so it must be set before
        // either runs.
        iv_check_all = findViewById(R.id.iv_check_all);
        findViewById(R.id.tv_check_all).setOnClickListener(this);
        iv_check_all.setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.tv_quick_select).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // A non-empty extra avoids a network call; otherwise the plan is loaded from Api.pageHome.
        // initHour needs hourWorkAdapter and iv_check_all, so this must run after initViews.
        freeHours = getIntent().getStringExtra("freeHours");
        if (TextUtils.isEmpty(freeHours)) {
            getFreeHours();
        } else {
            try {
                initHour();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getFreeHours() {
        Request<String> request = NoHttp.createStringRequest(Api.pageHome, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity,  request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // freeHours arrives as a string that holds JSON, which initHour parses
                        // again.
                        freeHours = data.getString("freeHours");

                        initHour();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On a network failure this logs the response code and exception and leaves the
                // grid as it is.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Each entry's week name becomes a weekday through getIntWeek, and each hour in its hours
     * array selects cell column * 7 + row. For example, week "三" with hour 9 sets position 9 * 7 +
     * 3 = 66. Hours must be 0 to 23 to stay within the 168 cells. Cells that are not listed keep
     * their state, and isAll is then recomputed the same way as in the type 1 callback.
     */
    private void initHour() throws JSONException {
        JSONArray jsonArray = new JSONArray(freeHours);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            int row = getIntWeek(jsonObj.optString("week"));
            // The hours value is read as text and parsed again. It may therefore arrive either as
            // a nested array or as its string form.
            JSONArray jsonArray2 = new JSONArray(jsonObj.optString("hours"));
            for (int j = 0; j < jsonArray2.length(); j++) {
                int column = jsonArray2.optInt(j);
                int position = column * 7 + row;
                datas.get(position).isSelect = true;
            }
        }
        hourWorkAdapter.notifyDataSetChanged();
        boolean allSelected = true;
        for (int i = 0; i < datas.size(); i++) {
            allSelected = allSelected && datas.get(i).isSelect;
            if (!allSelected) {
                break;
            }
        }
        isAll = allSelected;
        iv_check_all.setImageResource(isAll ? R.mipmap.checkall_select : R.mipmap.checkall_noselect);
    }

    /**
     * Maps the weekday names to grid columns 1 to 6. "天", "日" and any unknown name all give 0, the
     * Sunday column that getWeekName writes as "日".
     */
    public static int getIntWeek(String week) {
        switch (week) {
            case "一":
                return 1;
            case "二":
                return 2;
            case "三":
                return 3;
            case "四":
                return 4;
            case "五":
                return 5;
            case "六":
                return 6;
            case "天":
                return 0;
            case "日":
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_check_all:
            case R.id.tv_check_all:
                // Check-all flips isAll and sets every cell to match, so a second tap clears the
                // whole grid.
                isAll = !isAll;
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).isSelect = isAll;
                }
                hourWorkAdapter.notifyDataSetChanged();
                iv_check_all.setImageResource(isAll ? R.mipmap.checkall_select : R.mipmap.checkall_noselect);
                break;
            case R.id.tv_commit:
                // Builds seven lists indexed by weekday. Each selected cell i goes to list i % 7
                // as hour i / 7, so cell 66 adds hour 9 to weekday 3. Hours come out in ascending
                // order because cells are scanned by index.
                List<List<Integer>> list = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    list.add(new ArrayList<Integer>());
                }
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).isSelect) {
                        list.get(i % 7).add(i / 7);
                    }
                }
                try {
                    commit(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_quick_select:
                setTimeRangeDialog dialog = new setTimeRangeDialog(mActivity, new DialogCallback() {
                    @Override
                    public void onCallBack(int type, Object... datas) {
                        // The dialog returns start and end hours, and end is exclusive. When end <
                        // start the range wraps past midnight: start 22, end 6 selects cells 0–41
                        // (hours 0–5) and 154–167 (hours 22–23). Otherwise start 9, end 18 selects
                        // cells 63–125 (hours 9–17), and equal start and end select nothing. Every
                        // other cell is cleared.
                        int start = (int) datas[0];
                        int end = (int) datas[1];
                        if (end < start) {
                            for (int i = 0; i < OrderTimeActivity.this.datas.size(); i++) {
                                if (i < end * 7 || i >= start * 7)
                                    OrderTimeActivity.this.datas.get(i).isSelect = true;
                                else
                                    OrderTimeActivity.this.datas.get(i).isSelect = false;
                            }
                        } else {
                            for (int i = 0; i < OrderTimeActivity.this.datas.size(); i++) {
                                if (i < end * 7 && i >= start * 7)
                                    OrderTimeActivity.this.datas.get(i).isSelect = true;
                                else
                                    OrderTimeActivity.this.datas.get(i).isSelect = false;
                            }
                        }
                        hourWorkAdapter.notifyDataSetChanged();
                        // Check-all is rescanned as after a tap on a cell: on only for 0 to 24.
                        hourWorkAdapter.dialogCallback.onCallBack(1);
                    }
                });
                dialog.showDialog();
                break;
        }
    }

    /**
     * Sends all seven weekdays as a JSON array of {week, hours} objects under freeHours, the same
     * shape initHour reads. Days with no hours are included too. For example, with only cell 66
     * selected, weekday "三" gets hours [9] and the other six get empty arrays.
     */
    private void commit(List<List<Integer>> list) throws JSONException {
        Request<String> request = NoHttp.createStringRequest(Api.setFreeTime, RequestMethod.POST);
        JSONArray weekPlan = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = new JSONObject();
            json.put("week", getWeekName(i));
            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < list.get(i).size(); j++) {
                jsonArray.put(list.get(i).get(j));
            }
            json.put("hours", jsonArray);
            weekPlan.put(json);
        }
        request.add("freeHours", weekPlan.toString());
        CallServer.getRequestInstance().add(mActivity,  request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        // The activity closes only on code 100, after posting type 6. Otherwise it
                        // stays open and shows the server message.
                        EventBus.getDefault().post(new MessageEvent(6));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * The inverse of getIntWeek for 0 to 6, with 0 giving "日". Any other index gives an empty
     * name.
     */
    private String getWeekName(int i) {
        String name = "";
        switch (i) {
            case 0:
                name = "日";
                break;
            case 1:
                name = "一";
                break;
            case 2:
                name = "二";
                break;
            case 3:
                name = "三";
                break;
            case 4:
                name = "四";
                break;
            case 5:
                name = "五";
                break;
            case 6:
                name = "六";
                break;
        }
        return name;
    }
}
