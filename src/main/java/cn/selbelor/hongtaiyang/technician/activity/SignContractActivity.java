/*
 * Shows a vertical list of shop agreements to sign: a locally built entry for the shop passed in
 * the launch intent, followed by entries fetched from the contract-list endpoint. initViews binds
 * the adapter to the shared mData list and seeds it with the local entry. initData then requests
 * the server list, and its success callback appends to that same list and refreshes the adapter.
 * The callback relies on the adapter created in initViews already existing.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.SignContractAdapter;
import cn.selbelor.hongtaiyang.technician.domain.ContractListBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.utils.HttpUtil;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignContractActivity extends BaseActivity {
    private TextView tvRighttext;
    private ImageView ivRightImg2;
    private ImageView ivRightimg;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlTitle;
    private RecyclerView recyclerView;
    private SignContractAdapter mAdapter;
    /**
     * Backing list shared with the adapter. The local entry goes in first and stays at index 0,
     * and server entries follow in response order.
     */
    private List<ContractListBean> mData = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_sign_contract);
        setTitlePadding();
        setTitleText("签署门店协议");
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
        // The adapter is given mData before any item is added, so both the seeded entry and later
        // server entries reach it through this list.
        mAdapter = new SignContractAdapter(mData, mActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        //添加
        ContractListBean bean = new ContractListBean();
        // The first entry uses the shop id from the launch intent, which is null if the extra is
        // absent. Its empty content sets it apart from server entries, whose content is always a
        // number string.
        bean.shopId =getIntent().getStringExtra("shopId");
        bean.htmlTitle = "技师合作协议";
        bean.content = "";
        mData.add(bean);
    }

    @Override
    public void initData() {
        getList();
    }

    /**
     * Posts with no parameters and expects a JSON object whose data field is an array of contract
     * objects.
     */
    private void getList() {
        HttpUtil.postRequest(mActivity, Api.contractList, null, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject root = new JSONObject(data);
                    // getJSONArray throws when data is missing or not an array. The catch below
                    // then leaves the list with only the local entry and the adapter is not
                    // refreshed.
                    JSONArray array = root.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        ContractListBean bean = new ContractListBean();
                        bean.shopId = json.optString("shopId");
                        bean.htmlTitle = json.optString("htmlTitle");
                        // The numeric type is stored as text in content: type 2 becomes "2", and a
                        // missing type becomes "0" because optInt defaults to zero.
                        bean.content =  json.optInt("type")+"";
                        bean.htmlPdf =json.optString("htmlPdf");
                        mData.add(bean);
                    }
                    // One full refresh after the loop covers every appended row.
                    mAdapter.notifyDataSetChanged();
                    MyUtils.log("合约列表data=" + array.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String data) {

            }
        });
    }
}
