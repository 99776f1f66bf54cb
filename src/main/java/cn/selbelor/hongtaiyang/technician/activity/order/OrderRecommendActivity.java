/*
 * Collects a review for the order named by the launching intent's "id" extra: a 1 to 5 star grade,
 * review tags, a typed comment and up to 9 images, all sent in one request. initData starts two
 * independent async requests: one fetches the OSS upload configuration and the other fetches the
 * tag list, which is drawn as toggle chips. Adding an image goes through a permission check, then
 * the external picker (onActivityResult), then an OSS upload. Each uploaded server path is
 * appended to pathList for the grid and to imageArr for submission. Selection state lives in each
 * chip's view tag and in serviceStar, and commitRecommend reads both when submitting. On code 100
 * it posts MessageEvent(8) and closes.
 */
package cn.selbelor.hongtaiyang.technician.activity.order;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.ImageSelectAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssMultiResultCallback;
import cn.selbelor.hongtaiyang.technician.weidgt.HorizontalLearLayout;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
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

public class OrderRecommendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the inflated tag chips. Each chip's TextView carries a Boolean view tag meaning
     * "selected", which refreshAll and getSelectTags read back.
     */
    private HorizontalLearLayout hll_tags;
    private EditText et_fill_mark;
    private ImageSelectAdapter imageSelectAdapter;
    /**
     * Server paths of the uploaded images, handed to imageSelectAdapter, so notifyDataSetChanged
     * redraws the grid from this list. Its size also sets how many more images the picker may
     * return.
     */
    private List<String> pathList = new ArrayList<>();
    /**
     * Image cap of 9. Both the adapter's max count and the picker's remaining count derive from
     * it.
     */
    private final int TOTAL_PIC_COUNT = 9;
    /**
     * Grade from 1 to 5, set by changeServiceStar. It stays 0 if no star is tapped and is then
     * sent as grade 0.
     */
    private int serviceStar;
    private ImageView iv_star_11;
    private ImageView iv_star_12;
    private ImageView iv_star_13;
    private ImageView iv_star_14;
    private ImageView iv_star_15;
    private List<String> tagList = new ArrayList<>();
    /**
     * JSON array of {"url": serverPath} objects sent as the "images" field. Entries are appended
     * in the same order as pathList.
     */
    private JSONArray imageArr = new JSONArray();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_order_recommend);
        setTitlePadding();
        setTitleText("评价");
    }

    @Override
    public void initViews() {
        GridView gv_select_imgs = findViewById(R.id.iv_select_imgs);
        gv_select_imgs.setAdapter(imageSelectAdapter = new ImageSelectAdapter(mActivity, pathList, false));
        imageSelectAdapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int code, Object... datas) {
                // Code -1 is the delete action, with the clicked index in datas[0]. The Integer
                // cast unboxes to JSONArray.remove(int), which removes by position. Any other code
                // means the add cell was tapped.
                if (code == -1) {
                    //点击图片删除索引
                    imageArr.remove((Integer) datas[0]);
                } else {
                    // Starts at 1 and is ANDed with 1 for each granted permission, so it ends at 1
                    // only when every entry of permissionList3 is granted. An empty list also
                    // leaves it at 1.
                    int permission = 1;
                    for (String per : permissionList3) {
                        permission &= ContextCompat.checkSelfPermission(mActivity, per) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                    }
                    if (permission == 0) {
                        new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                            @Override
                            public void onCallBack(int code, Object... datas) {
                                if (code == 1) {//点击
                                    // Request code 12 is matched in onRequestPermissionsResult,
                                    // which opens the picker once the grant comes back.
                                    ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                                }
                            }
                        }).showDialog();
                    } else {
                        // Asks only for the free slots: with 3 images uploaded, 9 - 3 = 6.
                        selectMorePic(TOTAL_PIC_COUNT - pathList.size());
                    }
                }
            }
        });
        imageSelectAdapter.setMaxCount(TOTAL_PIC_COUNT);

        et_fill_mark = findViewById(R.id.et_fill_mark);
        hll_tags = findViewById(R.id.hll_tags);
        iv_star_11 = findViewById(R.id.iv_star_11);
        iv_star_12 = findViewById(R.id.iv_star_12);
        iv_star_13 = findViewById(R.id.iv_star_13);
        iv_star_14 = findViewById(R.id.iv_star_14);
        iv_star_15 = findViewById(R.id.iv_star_15);
        iv_star_11.setOnClickListener(this);
        iv_star_12.setOnClickListener(this);
        iv_star_13.setOnClickListener(this);
        iv_star_14.setOnClickListener(this);
        iv_star_15.setOnClickListener(this);
        // The commit button shares this activity's onClick with the five stars.
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Both requests are asynchronous and neither waits for the other.
        getOssConfig();
        getTags();
    }

    //获取评价标签
    private void getTags() {
        Request<String> request = NoHttp.createStringRequest(Api.getTag, RequestMethod.POST);
        // Flag 1 selects which tag set the server returns; RefuseOrderReasonActivity sends 4 to
        // the same endpoint.
        request.add("flag", 1);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // 100 is the success code across this screen; any other code shows the
                    // server's message instead of chips.
                    if (object.getInt("code") == 100) {
                        JSONArray array = object.getJSONArray("data");
                        for (int j = 0; j < array.length(); j++) {
                            // Names accumulate in tagList without clearing, and showTags redraws
                            // chips for the whole list.
                            tagList.add(array.getJSONObject(j).optString("tagName"));
                        }
                        showTags();
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int i, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    //填充标签
    private void showTags() {
        // Removing old chips first keeps them from doubling when showTags runs again.
        hll_tags.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            View view = View.inflate(mActivity, R.layout.linearitem_search_text, null);
            TextView tv_word_content = view.findViewById(R.id.tv_word_content);
            tv_word_content.setText(tagList.get(i));
            tv_word_content.setBackgroundResource(R.drawable.cd6_line_round);
            tv_word_content.setTextColor(Color.parseColor("#444444"));
            // False means unselected. The click handler flips it and refreshAll repaints from it.
            tv_word_content.setTag(false);
            tv_word_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting appends the tag text to the comment box. Deselecting only flips
                    // the state and leaves any text already appended.
                    boolean select = !(boolean) view.getTag();
                    if (select) {
                        //选中时，文字添加到editText中
                        et_fill_mark.append(tv_word_content.getText());
                    }
                    view.setTag(select);
                    // Repaints every chip, not just the clicked one, because selection exists only
                    // in each view's tag.
                    refreshAll();
                }
            });
            hll_tags.addView(view);
        }
    }

    /**
     * A chip whose tag is true gets theme_round with white text; one whose tag is false gets the
     * outline with dark gray text, matching the initial look set in showTags.
     */
    private void refreshAll() {
        for (int i = 0; i < hll_tags.getChildCount(); i++) {
            View view1 = hll_tags.getChildAt(i);
            TextView textView = view1.findViewById(R.id.tv_word_content);
            boolean select = (boolean) textView.getTag();
            if (select) {
                textView.setBackgroundResource(R.drawable.theme_round);
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                textView.setBackgroundResource(R.drawable.cd6_line_round);
                textView.setTextColor(Color.parseColor("#444444"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks come back with another result code and are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:// 图片选择结果回调
                    List<LocalMedia> select = PictureSelector.obtainMultipleResult(data);

                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < select.size(); i++) {
                        // Prefers the real file path and falls back to getPath when it is empty.
                        String realPath = select.get(i).getRealPath();
                        if (TextUtils.isEmpty(realPath)) {
                            realPath = select.get(i).getPath();
                        }
                        paths.add(realPath);
                    }
                    // 上传到阿里OSS
                    uploadImage(paths);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取OSS配置
     */
    private void getOssConfig() {
        // A GET with no parameters. The body is parsed straight into OssConfigBean without
        // checking a code field.
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String result) {
                MyUtils.log("hong_tai_yang获取OSS配置" + result);
                Gson gson = new Gson();
                OssConfigBean bean = gson.fromJson(result, OssConfigBean.class);
                // Stored on OSSUtils' companion object, which is shared static state rather than a
                // field of this activity.
                OSSUtils.Companion.setMBean(bean);
            }

            @Override
            public void onFailed(int i, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    private void uploadImage(List<String> paths) {
        MyUtils.log("上传图片uploadImage--path=" + paths);

        OSSUtils.Companion.asyncUpLoad(mActivity, paths, new OssMultiResultCallback() {
            @Override
            public void OnOssResultListener(boolean success, List<OssImgResultBean> ossImgResultBeans) {
                // On failure nothing is added and no message is shown.
                if (success) {
                    if (imageArr == null) {
                        imageArr = new JSONArray();
                    }
                    try {
                        for (int i = 0; i < ossImgResultBeans.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            // Each server path goes into both collections in the same loop, so
                            // index i refers to the same image in imageArr and in pathList.
                            jsonObject.put("url", ossImgResultBeans.get(i).getServerPath());
                            imageArr.put(jsonObject);
                            pathList.add(ossImgResultBeans.get(i).getServerPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Redraws the grid, which reads pathList through the adapter.
                    imageSelectAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same AND-fold as in initViews, applied to grantResults. An empty result array leaves it
        // at 1 and falls through to the switch.
        int permission = 1;
        for (int per : grantResults) {
            permission &= per == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        if (permission == 0) {
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        } else {
            switch (requestCode) {
                case 12:
                    //拍照&选图
                    selectMorePic(TOTAL_PIC_COUNT - pathList.size());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_star_11:
                changeServiceStar(1);
                break;
            case R.id.iv_star_12:
                changeServiceStar(2);
                break;
            case R.id.iv_star_13:
                changeServiceStar(3);
                break;
            case R.id.iv_star_14:
                changeServiceStar(4);
                break;
            case R.id.iv_star_15:
                changeServiceStar(5);
                break;
            case R.id.tv_commit:
                //提交评论
                if (TextUtils.isEmpty(et_fill_mark.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入评论内容");
                    return;
                }

                commitRecommend();
                break;
            default:
                break;
        }
    }

    /**
     * Sends orderId from the "id" intent extra, along with grade, the trimmed content, images as a
     * JSON string and tags as a JSON string. The server message is toasted whether or not the code
     * is 100.
     */
    private void commitRecommend() {
        Request<String> request = NoHttp.createStringRequest(Api.waiterComment, RequestMethod.POST);
        request.add("orderId", getIntent().getStringExtra("id"));
        request.add("grade", serviceStar);
        request.add("content", et_fill_mark.getText().toString().trim());
        request.add("images", imageArr.toString());
        // If building the tag string throws, the request goes out without a "tags" field.
        try {
            request.add("tags", getSelectTags());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    MyUtils.showToast(mActivity, object.optString("message"));
                    if (object.getInt("code") == 100) {
                        // MessageEvent(8) goes to EventBus subscribers before the screen closes;
                        // RefuseOrderReasonActivity posts the same value.
                        EventBus.getDefault().post(new MessageEvent(8));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int i, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Builds a JSON string from the selected chips: with chips A, B and C where only B is
     * selected, it returns [{"tagName":"B"}], and with none selected it returns [].
     */
    private String getSelectTags() throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < hll_tags.getChildCount(); i++) {
            View view1 = hll_tags.getChildAt(i);
            TextView textView = view1.findViewById(R.id.tv_word_content);
            boolean select = (boolean) textView.getTag();
            if (select) {
                JSONObject object = new JSONObject();
                object.put("tagName", textView.getText());
                array.put(object);
            }
        }
        return array.toString();
    }

    /**
     * Fills every star up to the given rank: for 3, stars 11 to 13 show full and 14 to 15 show
     * empty. Tapping the same star again keeps the same grade.
     */
    private void changeServiceStar(int star) {
        serviceStar = star;
        iv_star_11.setImageResource(serviceStar >= 1 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_12.setImageResource(serviceStar >= 2 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_13.setImageResource(serviceStar >= 3 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_14.setImageResource(serviceStar >= 4 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_15.setImageResource(serviceStar >= 5 ? R.mipmap.star_full : R.mipmap.star_empty);
    }
}
