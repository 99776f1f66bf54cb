/*
 * Shows a service product's detail screen for the product id given as the "id" intent extra.
 * initData fetches the detail, passing the stored user id. A code-100 reply goes to updateUI,
 * which keeps the JSON in jsonData and fills the title, scores, fee, rules, media banner, process
 * steps, price, tags, comments, body content and business hours. setBanner builds the banner from
 * adBeans, and a video entry there opens a player. The share icon and the all-comments link do
 * nothing until a successful load has set jsonData.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.technician.adapter.BigProjectItemAdapter;
import cn.selbelor.hongtaiyang.technician.adapter.RecommendTagAdapter;
import cn.selbelor.hongtaiyang.technician.adapter.TechnicianRecommendAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.InviteWindowDialog;
import cn.selbelor.hongtaiyang.technician.domain.AdBean;
import cn.selbelor.hongtaiyang.technician.domain.RecommendBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.WebUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Whole "data" object of the last successful detail reply; null until then. onClick uses it
     * both as the loaded flag and as the source of the share fields.
     */
    private JSONObject jsonData;
    private BGABanner bga_banner;
    private RecyclerView rv_project_list;
    private GridView gv_recommend_tags;
    /**
     * Banner models. updateUI appends the optional video first and then each image, so when a
     * video exists it is item 0.
     */
    private List<AdBean> adBeans = new ArrayList<>();
    /**
     * Tag labels that updateUI builds in the form tagName(counts) for the grid.
     */
    private List<String> tags = new ArrayList<>();
    private List<RecommendBean> recommends = new ArrayList<>();
    private RecyclerView rv_two_recommend;
    private TextView tv_all_recommend;
    private TextView tv_product_duration;
    private TextView tv_product_price,tv_product_name,tv_service_score,tv_work_time;
    private WebView web_content;
    private String id;
    private boolean isCollect;
    private TextView tv_service_item_description;
    private View ll_rule_layout;
    private TextView tv_use_rule;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_service_detail);
        setTitlePadding();
        // Alpha 127 of 255 makes the title bar white at about half opacity over the content
        // beneath it.
        findViewById(R.id.rl_title).setBackgroundColor(Color.argb(127, 255, 255, 255));
        ImageView iv_rightimg = (ImageView) findViewById(R.id.iv_rightimg);

        iv_rightimg.setVisibility(View.VISIBLE);
        iv_rightimg.setImageResource(R.mipmap.share_btn);
        iv_rightimg.setOnClickListener(this);
    }

    @Override
    public void initViews() {

        ll_rule_layout = findViewById(R.id.ll_rule_layout);
         tv_use_rule = (TextView) findViewById(R.id.tv_use_rule);
        tv_work_time = (TextView) findViewById(R.id.tv_work_time);

        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_service_score = (TextView)findViewById(R.id.tv_service_score);
        tv_product_price = (TextView)findViewById(R.id.tv_product_price);
        tv_product_duration = (TextView)findViewById(R.id.tv_product_duration);
        web_content = (WebView) findViewById(R.id.web_content);
        bga_banner = (BGABanner) findViewById(R.id.bga_banner);
        rv_project_list = (RecyclerView) findViewById(R.id.rv_project_list);
        rv_project_list.setLayoutManager(new LinearLayoutManager(mActivity));
        gv_recommend_tags = (GridView) findViewById(R.id.gv_recommend_tags);
        rv_two_recommend = (RecyclerView) findViewById(R.id.rv_two_recommend);
        rv_two_recommend.setLayoutManager(new LinearLayoutManager(mActivity));

        tv_all_recommend = (TextView) findViewById(R.id.tv_all_recommend);

        tv_service_item_description = (TextView) findViewById(R.id.tv_service_item_description);

        tv_all_recommend.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // Product id; it is also passed on to AllRecommendActivity as its "id" extra.
        id = getIntent().getStringExtra("id");
        getDetail();
    }

    private void getDetail() {
        Request<String> request = NoHttp.createStringRequest(Api.proDetail, RequestMethod.POST);
        request.add("productId", id);
        // With no saved user, the userId parameter is sent as an empty string.
        request.add("userId", SpUtils.getString(mActivity, "user_id", ""));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Any other code only shows the server message. A JSONException thrown inside
                    // updateUI is caught below and stops filling at the failing field, leaving the
                    // later views as laid out.
                    if (obj.getInt("code") == 100) {
                        JSONObject data = obj.getJSONObject("data");

                        updateUI(data);
                    } else {
                        MyUtils.showToast(mActivity, obj.optString("message"));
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

    private void updateUI(JSONObject data) throws JSONException {

        jsonData = data;
        String productName = jsonData.optString("productName");
        // Titles over 8 characters are cut: a 10-character name shows its first 8 followed by
        // "...", while tv_product_name still gets the full name.
        if (productName.length()>8){
            setTitleText(productName.substring(0,8) + "...");
        } else {
            setTitleText(productName);
        }
        tv_product_name.setText(productName);
        tv_service_score.setText("服务态度"+ data.optString("serverNum")+"分　专业手法"+ data.optString("tackNum")+"分");

     // An isOwn of "1" hides the fee line. Any other value, including a missing field read as "",
     // shows the fee built from projectPrice.
     if (jsonData.optString("isOwn").equals("1")){
         tv_service_item_description.setVisibility(View.GONE);
     }else {
         tv_service_item_description.setVisibility(View.VISIBLE);
         tv_service_item_description.setText("项目费"+jsonData.optString("projectPrice")+"元");
     }

     // 使用规则
        String useRule = jsonData.optString("useRule");
        // An empty or missing useRule hides the whole rule block instead of showing it blank.
        if (TextUtils.isEmpty(useRule)){
            ll_rule_layout.setVisibility(View.GONE);
        }else {
            ll_rule_layout.setVisibility(View.VISIBLE);
            tv_use_rule.setText(useRule);
        }


        // productVideo holds a JSON object encoded as a string, so it is parsed a second time.
        // Only its url is kept, flagged as video so the banner adds a play overlay.
        if (!TextUtils.isEmpty(data.optString("productVideo"))) {
            JSONObject jsonObject = new JSONObject(data.optString("productVideo"));
            AdBean adBean = new AdBean();
            adBean.image = jsonObject.optString("url");
            adBean.isVideo = true;
            adBeans.add(adBean);
        }

        if (!TextUtils.isEmpty(data.optString("productImage"))) {
            // productImage is likewise a string holding a JSON array, and each element's url
            // becomes one banner image.
            JSONArray productImage = new JSONArray(data.optString("productImage"));
            for (int i = 0; i < productImage.length(); i++) {
                JSONObject jsonObject = productImage.getJSONObject(i);
                AdBean adBean = new AdBean();

                adBean.image = jsonObject.optString("url");
                adBeans.add(adBean);
            }
        }

        setBanner();

        // remark has no emptiness check: if it is missing, optString gives "" and the JSONArray
        // constructor throws, ending updateUI before price, tags and comments are set. Otherwise
        // each element's flow text becomes one row of the process list.
        JSONArray remark = new JSONArray(data.optString("remark"));
        List<String> projectContent = new ArrayList<>();
        for (int i = 0; i < remark.length(); i++) {
            JSONObject jsonObject = remark.getJSONObject(i);
            projectContent.add(jsonObject.optString("flow"));
        }
        BigProjectItemAdapter projectItemAdapter = new BigProjectItemAdapter(projectContent);
        rv_project_list.setAdapter(projectItemAdapter);
        tv_product_price.setText(data.optString("productPrice"));
        tv_product_duration.setText("/"+data.optString("serverDuration")+"分钟");
        // getJSONArray throws when tags is absent, which ends updateUI early in the same way.
        JSONArray tagsJsonArr = data.getJSONArray("tags");

        for (int i = 0; i < tagsJsonArr.length(); i++) {
            JSONObject jsonObject = tagsJsonArr.getJSONObject(i);
            // A tag named "A" with counts 3 becomes the label "A(3)".
            tags.add(jsonObject.optString("tagName")+"("+jsonObject.optString("counts")+")");
        }



        gv_recommend_tags.setAdapter(new RecommendTagAdapter(mActivity, tags));

        // The comment array is parsed by ParseProtocol and shown without the full-list flag. The
        // all-comments link becomes visible only when at least one comment exists.
        recommends = ParseProtocol.parseRecommend(data.getJSONArray("comment"));


        TechnicianRecommendAdapter technicianRecommendAdapter = new TechnicianRecommendAdapter(recommends,false);
        rv_two_recommend.setAdapter(technicianRecommendAdapter);

        if (recommends.size() > 0) {
            tv_all_recommend.setVisibility(View.VISIBLE);
        }
        // The product's long description in "content" goes into the web view through WebUtils.
        WebUtils.loadData(web_content, jsonData.optString("content"));
        tv_work_time.setText(data.optString("businessHours"));
    }

    private void setBanner() {

        bga_banner.setAdapter(new BGABanner.Adapter<View, AdBean>() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, final AdBean model, int position) {

                ImageView iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
                // AdBean keeps a single url field, so a video item also passes its video url to
                // JustGlide here.
                JustGlide.justGlide(mActivity,model.image, iv_img, R.mipmap.def_service);
                View ll_video_layout = itemView.findViewById(R.id.ll_video_layout);

                // Only video entries get the overlay, and a tap on it starts JustVideoPlayActivity
                // with the url as the "url" extra; the else branch hides the overlay for image
                // items.
                if (model.isVideo) {
                    ll_video_layout.setVisibility(View.VISIBLE);
                    ll_video_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(mActivity, JustVideoPlayActivity.class).putExtra("url", model.image));
                        }
                    });
                } else {
                    ll_video_layout.setVisibility(View.GONE);
                }
            }
        });
        // setData takes the item layout, the models and a list of tips, and here the tips are
        // three empty strings.
        bga_banner.setData(R.layout.banner_service_detail, adBeans, Arrays.asList("", "", ""));

    }

    @Override
    public void onClick(View v) {

        // Blocks both buttons until a detail load has succeeded, since the share fields come from
        // jsonData.
        if ( jsonData == null){
            return;
        }

        switch (v.getId()) {
            case R.id.iv_rightimg:


                // Title, description and url are copied onto the dialog's fields before
                // showDialog, so the share uses this product's values.
                InviteWindowDialog inviteWindowDialog = new InviteWindowDialog(mActivity, null);

                String shareTitle = jsonData.optString("shareTitle");
                String shareContent = jsonData.optString("shareContent");
                String shareUrl = jsonData.optString("url");
                String coverImg  = jsonData.optString("coverImage");

                inviteWindowDialog.title = shareTitle;
                inviteWindowDialog.desc = shareContent;
                inviteWindowDialog.shareUrl = shareUrl;

                inviteWindowDialog.showDialog();

                break;

            case R.id.tv_all_recommend:
                // Opens the full comment list for this same product id.
                startActivity(new Intent(mActivity, AllRecommendActivity.class).putExtra("id", id));
                break;
        }
    }

}
