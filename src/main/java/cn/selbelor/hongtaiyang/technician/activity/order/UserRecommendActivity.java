/*
 * Shows one user's rating page and lets the viewer add that user to a collection with a remark.
 * initData reads the "user" intent extra into userId and calls getList. getList posts to
 * Api.myWaiterComment to fill the avatar, nickname, star icons, tag grid and comment list, then
 * calls getIsCollectionStatus, which sets the collection label and makes it clickable. Tapping the
 * label while isCollection is false opens MarkUserDialog, whose text feeds collection();
 * collection and cancelCollection update isCollection and the label only when the server answers
 * with code 100.
 */
package cn.selbelor.hongtaiyang.technician.activity.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.RecommendTagAdapter;
import cn.selbelor.hongtaiyang.technician.adapter.UserOwnRecommendAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.MarkUserDialog;
import cn.selbelor.hongtaiyang.technician.domain.RecommendBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRecommendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from the "user" intent extra in initData and sent with every request, so it is null for
     * any request made before initData runs.
     */
    private String       userId;
    /**
     * Mirrors the server's collect flag; getIsCollectionStatus, collection and cancelCollection
     * write it, and onClick reads it to decide whether to open the remark dialog.
     */
    private boolean      isCollection;
    private ImageView    iv_avatar;
    private TextView     tv_nickname;
    /**
     * The five star icons are shown or hidden one by one against whole-number thresholds of the
     * score in getList.
     */
    private ImageView    iv_star_1;
    private ImageView    iv_star_2;
    private ImageView    iv_star_3;
    private ImageView    iv_star_4;
    private ImageView    iv_star_5;
    private TextView     tv_collection;
    private GridView     gv_recommend_tags;
    /**
     * getList clears and refills this list in place and then notifies the adapter, so the list
     * object handed to the adapter is never replaced.
     */
    private List<RecommendBean> recommendList = new ArrayList<>();
    private UserOwnRecommendAdapter recommendAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_user_own_recommend);

        setTitlePadding();
        setTitleText("用户评价");
    }

    @Override
    public void initViews() {
        // Both callbacks wait 1000 ms on the application handler before reloading, and they end
        // the refresh or load-more animation as soon as the request is queued, not when its
        // response arrives.
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex is not declared in this class, so it comes from BaseActivity.
                        pageIndex = 1;
                        getList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getList clears recommendList before filling it, so a load-more shows
                        // only the latest response rather than appending to the earlier one.
                        pageIndex ++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, false);

        iv_avatar = findViewById(R.id.iv_avatar);
        tv_nickname = findViewById(R.id.tv_nickname);
        iv_star_1 = findViewById(R.id.iv_star_1);
        iv_star_2 = findViewById(R.id.iv_star_2);
        iv_star_3 = findViewById(R.id.iv_star_3);
        iv_star_4 = findViewById(R.id.iv_star_4);
        iv_star_5 = findViewById(R.id.iv_star_5);
        tv_collection = findViewById(R.id.tv_collection);
        gv_recommend_tags = findViewById(R.id.gv_recommend_tags);
        RecyclerView rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter is kept in a field so getList's response handler can call
        // notifyDataSetChanged on it.
        rl_list.setAdapter(recommendAdapter = new UserOwnRecommendAdapter(recommendList));
        recommendAdapter.setEmptyView(getEmptyView(R.mipmap.empty_recommend, "暂无评价~"));
    }

    /**
     * Fetches the profile, tags and comments for userId and writes them into the views on success;
     * the status request is queued right after, without waiting for this response, so the two
     * responses may come back in either order.
     */
    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.myWaiterComment, RequestMethod.POST);
        request.add("userId", userId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    // Views change only when code is 100; any other code shows the server's
                    // message and leaves the current views as they are.
                    if(object.getInt("code") == 100){
                        JSONObject data = object.getJSONObject("data");

                        //头像
                        JustGlide.justGlide(mActivity, data.optString("avatar"), iv_avatar);
                        //昵称
                        tv_nickname.setText(data.optString("nickName"));
                        //好评率
                        double score = data.optDouble("score");
                        // For example, a score of 3.5 shows stars 1 to 3 and hides stars 4 and 5.
                        // A missing score gives NaN from optDouble, every comparison is false, and
                        // all five stars are hidden.
                        iv_star_1.setVisibility(score >= 1 ? View.VISIBLE : View.GONE);
                        iv_star_2.setVisibility(score >= 2 ? View.VISIBLE : View.GONE);
                        iv_star_3.setVisibility(score >= 3 ? View.VISIBLE : View.GONE);
                        iv_star_4.setVisibility(score >= 4 ? View.VISIBLE : View.GONE);
                        iv_star_5.setVisibility(score >= 5 ? View.VISIBLE : View.GONE);
                        data.optString("userId");
                        //标签
                        JSONArray tags = data.getJSONArray("tags");
                        List<String> tagTexts = new ArrayList<>();
                        for (int i = 0; i < tags.length(); i++) {
                            // Each tag becomes "name(count)", so tagName "A" with counts "12" is
                            // shown as "A(12)".
                            tagTexts.add(tags.getJSONObject(i).optString("tagName") + "(" + tags.getJSONObject(i).optString("counts") + ")");
                        }
                        gv_recommend_tags.setAdapter(new RecommendTagAdapter(mActivity, tagTexts));
                        //评价
                        JSONArray comment = data.getJSONArray("comment");

                        recommendList.clear();
                        for (int i = 0; i < comment.length(); i++) {
                            JSONObject item = comment.getJSONObject(i);

                            RecommendBean bean = new RecommendBean();
                            bean.avatar = item.optString("avatar");
                            bean.nickName = item.optString("nickName");
                            bean.times = item.optString("times");
                            bean.content = item.optString("content");
                            bean.images = new ArrayList<>();

                            // "images" holds a JSON array encoded as a string; optString gives ""
                            // when the key is absent, so comments without images skip parsing and
                            // keep an empty list.
                            if(!TextUtils.isEmpty(item.optString("images"))){
                                // If this string is not a valid array of objects, the exception
                                // reaches the outer catch, which ends the loop and skips
                                // notifyDataSetChanged.
                                JSONArray images = new JSONArray(item.optString("images"));
                                for (int j = 0; j < images.length(); j++) {
                                    bean.images.add(images.getJSONObject(j).optString("url"));
                                }
                            }
                            recommendList.add(bean);
                        }
                        recommendAdapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // The same failure handler appears in each request: it logs the response code and
                // the exception, then shows a fixed network-error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);

        getIsCollectionStatus();
    }

    /**
     * Reads whether userId is already collected and sets the label to match.
     */
    private void getIsCollectionStatus() {
        Request<String> request = NoHttp.createStringRequest(Api.exitCollect, RequestMethod.POST);
        request.add("userId", userId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    if(object.getInt("code") == 100){
                        JSONObject data = object.getJSONObject("data");
                        // Only the exact string "1" counts as collected; any other value,
                        // including a missing key (optString gives ""), counts as not collected.
                        isCollection = data.optString("isCollect").equals("1");
                        tv_collection.setText(isCollection ? "已收藏" : "收藏");
                        // The click listener is attached only after a successful status response,
                        // so the label ignores taps until then.
                        tv_collection.setOnClickListener(UserRecommendActivity.this);
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    @Override
    public void initData() {
        // getStringExtra returns null when the extra is absent, and that null is then sent as
        // userId.
        userId = getIntent().getStringExtra("user");
        pageIndex = 1;
        getList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_collection:
                // When the user is already collected, a tap does nothing.
                if(!isCollection){
                    new MarkUserDialog(mActivity, new DialogCallback() {
                        @Override
                        public void onCallBack(int what, Object... obj) {
                            // The dialog's first callback argument is cast to String and sent as
                            // the remark.
                            collection((String) obj[0]);
                        }
                    }).showDialog();
                }
                break;
        }
    }

    /**
     * Sends userId under the key "colleconId", shows the server message whatever the code, and
     * clears the flag and label only on code 100.
     */
    private void cancelCollection() {
        Request<String> request = NoHttp.createStringRequest(Api.deleteCollecon, RequestMethod.POST);
        request.add("colleconId", userId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    MyUtils.showToast(mActivity, object.optString("message"));
                    if(object.getInt("code") == 100){
                        isCollection = false;
                        tv_collection.setText(isCollection ? "已收藏" : "收藏");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Posts userId and the remark from the dialog, shows the server message whatever the code, and
     * sets the flag and label only on code 100.
     */
    private void collection(String remark) {
        Request<String> request = NoHttp.createStringRequest(Api.collect, RequestMethod.POST);
        request.add("userId", userId);
        request.add("remark", remark);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    MyUtils.showToast(mActivity, object.optString("message"));
                    if(object.getInt("code") == 100){
                        isCollection = true;
                        tv_collection.setText(isCollection ? "已收藏" : "收藏");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
