/*
 * Lists the user's past feedback page by page and opens the feedback form. Pull-to-refresh resets
 * pageIndex to 1 and load-more increments it, each after a one-second delay. getData then posts
 * that page and either replaces (page 1) or extends recordsChildren, which the adapter shows. When
 * the form returns RESULT_OK, the activity result launcher starts a refresh so the new entry
 * appears.
 */
package cn.selbelor.hongtaiyang.technician.activity.setting;

import android.content.Intent;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.FeedbackListAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.FeedBackItemBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedbackListActivity extends BaseActivity {

    private TwinklingRefreshLayout refresh1;
    private TextView feedbackButton;
    private RecyclerView feedbackList;
    private TwinklingRefreshLayout refresh;
    private FeedbackListAdapter feedbackListAdapter;
    /**
     * getData clears and extends this list in place rather than replacing it, then notifies the
     * adapter built from it.
     */
    private ArrayList<FeedBackItemBean.DataChild.RecordsChild> recordsChildren = new ArrayList<>();
    private ActivityResultLauncher<Intent> intentActivityResultLauncher;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_feedback_list);
        setTitlePadding();
        setTitleText("意见反馈");
    }

    @Override
    public void initViews() {
        initView();
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The one-second delay runs on the application's shared handler; finishRefreshing
                // is called once the request is queued, not when its response arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getData();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with pages 1 and 2 shown, load-more sets pageIndex to 3; if
                        // that request fails, the rollback in getData returns it to 2.
                        pageIndex++;
                        getData();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        },true);

        // Registered in initViews, during creation, because activity result launchers must be
        // registered before the activity is started.
        intentActivityResultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode()==RESULT_OK){
                    // Starting a refresh runs onRefresh above, which reloads from page 1 so the
                    // newly submitted feedback is shown.
                    refresh.startRefresh();
                }
            }
        });


    }

    @Override
    public void initData() {
        // Relies on initViews having run first, since feedbackList is bound there; clearing keeps
        // the list empty if this method runs again.
        recordsChildren.clear();
        feedbackListAdapter = new FeedbackListAdapter(recordsChildren);
        feedbackList.setLayoutManager(new LinearLayoutManager(this));
        feedbackList.setAdapter(feedbackListAdapter);
        getData();
    }

    private void getData() {

        Request<String> request = NoHttp.createStringRequest(Api.FeedbackList, RequestMethod.POST);
        request.add("page", pageIndex);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 100) {
                        // Page 1 replaces the list so a refresh does not duplicate rows, while
                        // later pages append.
                        if (pageIndex == 1) {
                            recordsChildren.clear();
                        }
                        Gson gson = new Gson();
                        FeedBackItemBean feedBackItemBean = gson.fromJson(json, FeedBackItemBean.class);
                        FeedBackItemBean.DataChild data = feedBackItemBean.getData();
                        // Without a data object nothing is added and the adapter is not notified.
                        if (data != null) {
                            recordsChildren.addAll(data.getRecords());
                            feedbackListAdapter.notifyDataSetChanged();
                        } else {
                            MyUtils.showToast(FeedbackListActivity.this, "数据异常\n请重试");
                        }



                    } else {
                        // A failed later page is asked for again by the next load-more.
                        if (pageIndex > 1) pageIndex--;
                        MyUtils.showToast(FeedbackListActivity.this, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    // A malformed body, or a null records list passed to addAll, ends here and is
                    // only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // A network failure rolls back the page number in the same way.
                if (pageIndex > 1) pageIndex--;
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private void initView() {
        refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        feedbackList = (RecyclerView) findViewById(R.id.feedback_list);
        feedbackButton = (TextView) findViewById(R.id.feedback_button);


        // Opens the form through the launcher so that its RESULT_OK can trigger a refresh.
        feedbackButton.setOnClickListener(v -> {
            intentActivityResultLauncher.launch(new Intent(mActivity, FeedbackActivity.class));
        });
    }
}
