/*
 * Shows the user's signed contracts and opens one only if the user is bound to a shop. Every
 * onResume reloads the list: getData clears mData, the list the adapter shows, then refills it
 * from signedContractList, parsing each element with Gson. Tapping a row calls getBindShop with
 * that row's htmlPdf. When bindStatus is "1", getBindShop opens AgreementDetailActivity with the
 * shopId and that url; otherwise it shows a message.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.SignContractActivity;
import cn.selbelor.hongtaiyang.technician.adapter.ContractManageAdapter;
import cn.selbelor.hongtaiyang.technician.domain.SignedContractListBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.HttpUtil;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractManageActivity extends BaseActivity {


    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRighttext;
    private ImageView ivRightImg2;
    private ImageView ivRightimg;
    private RecyclerView recyclerView;
    /**
     * Shared with mAdapter, which reads it directly, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<SignedContractListBean> mData = new ArrayList<>();
    private ContractManageAdapter mAdapter;
    private RelativeLayout rlTitle;


    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_contract_manage);

        setTitlePadding();
        setTitleText("合同管理");
    }

    @Override
    public void initViews() {
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRighttext = (TextView) findViewById(R.id.tv_righttext);
        ivRightImg2 = (ImageView) findViewById(R.id.iv_right_img2);
        ivRightimg = (ImageView) findViewById(R.id.iv_rightimg);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mAdapter = new ContractManageAdapter(mData, mActivity);
        mAdapter.setOnItemClickCallback(new ContractManageAdapter.onItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                // The position indexes mData, which at this point holds the same rows the adapter
                // shows.
                getBindShop(mData.get(position).htmlPdf);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        tvRighttext.setText("去签约");
        // The "go sign" action is wired to SignContractActivity but hidden, so it does nothing
        // until it is made visible.
        tvRighttext.setVisibility(View.GONE);
        tvRighttext.setOnClickListener(v -> startActivity(new Intent(mActivity, SignContractActivity.class)));
    }

    /**
     * The url is captured from the tapped contract and passed on only when the binding check
     * succeeds. Any JSON or parsing error is just printed, and the user stays on this screen.
     */
    private void getBindShop(String url) {
        Request<String> request = NoHttp.createStringRequest(Api.getBindShop, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.logMore("是否已入驻门店" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String bindStatus = data.optString("bindStatus");

                        // Compared as a string, so a missing bindStatus (empty from optString)
                        // counts as not bound.
                        if ("1".equals(bindStatus)) {
                            String shopId = data.optString("shopId");
                            AgreementDetailActivity.enterThis(mActivity, shopId, true, url);
                        } else
                            showMessage("您还未入驻门店,请入驻后查看");

                    } else {
                        MyUtils.showToast(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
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

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not in initData, refreshes the list each time the user comes back, for
        // example after signing a contract.
        getData();
    }

    private void getData() {
        // Cleared before each request so repeated resumes do not append duplicates. The adapter is
        // notified at once, so no row is left shown for an item the list no longer holds, and again
        // after a successful parse.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        HttpUtil.postRequest(mActivity, Api.signedContractList, null, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String result) {
                MyUtils.log("获取合同列表---" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.optJSONArray("data");
                    // A missing or null data array is an empty list.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        Object o = jsonArray.get(i);
                        // Each array element is turned back into JSON text and mapped by Gson onto
                        // SignedContractListBean, whose htmlPdf field the item click reads.
                        String s = String.valueOf(o);
                        Gson gson = new Gson();
                        SignedContractListBean bean = gson.fromJson(s, SignedContractListBean.class);
                        mData.add(bean);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

}
