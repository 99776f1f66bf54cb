/*
 * Runs the screen where a technician creates a new service or edits an existing one, and submits
 * it to the server. In add mode, with no "id" extra, initData loads the option lists and uses the
 * first entries as defaults. In edit mode it first loads the saved service, fills the form, and
 * then loads the option lists. Picked images and videos are uploaded through OSSUtils, and each
 * returned server URL is stored both for display (imageList, videoList) and for submission
 * (imageArr, videoObj). The option fields keep their submitted values in view tags. onClick
 * validates the form and hands off to commitService, which posts everything and finishes the
 * screen on success.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.ImageSelectAdapter;
import cn.selbelor.hongtaiyang.technician.adapter.StepInputAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.dialog.SelectItemDialog;
import cn.selbelor.hongtaiyang.technician.dialog.SelectServiceDialog;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.OrderItem;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.domain.ServiceCate;
import cn.selbelor.hongtaiyang.technician.domain.Step;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.technician.utils.FileSizeUtils;
import cn.selbelor.hongtaiyang.technician.utils.FileUtils;
import cn.selbelor.hongtaiyang.technician.utils.GlideEngine;
import cn.selbelor.hongtaiyang.technician.utils.KeyboardUtil;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.VideoUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssMultiResultCallback;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建服务
 */
public class CreateServiceActivity extends BaseActivity implements View.OnClickListener, DialogCallback {

    /**
     * Shows the name of selectCate. getServiceType(false) sets it in edit mode, and the category
     * dialog callback sets it when the user picks a category.
     */
    private TextView tv_cate_name;
    private GridView gv_imgs, gv_videos;
    /**
     * Caps the image grid through setMaxCount; the video grid is capped at 1 separately.
     */
    private final int TOTAL_PIC_COUNT = 6;
    /**
     * Both grids use the same adapter class, and the constructor flag (true for videos) tells them
     * apart. Each adapter reports deletes with code -1 and add requests with any other code.
     */
    private ImageSelectAdapter imageSelectAdapter, videoSelectAdapter;
    /**
     * Shared with StepInputAdapter, which renders and edits it. It starts with one empty Step, is
     * replaced with the saved flow in edit mode, and is serialized by getStep on commit.
     */
    private List<Step> stepList = new ArrayList<>();
    private ListView lv_step_list;
    private StepInputAdapter stepInputAdapter;
    /**
     * The {"url": ...} object sent as productVideo. A null value means no video, and commit then
     * sends an empty string.
     */
    private JSONObject videoObj;

    private TextView tv_duration_text; // 服务时长
    private TextView tv_far_distance_text; // 最远上门
    private ImageView iv_arrive_quick; // 是否秒到
    private TextView tv_free_distance_text; // 免费距离
    private TextView tv_more_distance_text; // 加价距离
    private TextView tv_quick_desc; // 秒到描述
    private TextView tv_service_price; // 服务价格

    private ImageView iv_check_service_price_1, iv_check_service_price_2; // 选中状态
    private TextView tv_check_service_price_1, tv_check_service_price_2; // 文字状态
    private View ll_price_type_1_layout, ll_price_type_2_layout;
    private EditText et_input_all_price; // 包单费用
    private EditText et_project_price; // 项目费用
    private TextView tv_surplus_count;
    private EditText et_input_rules; // 使用规则

    /**
     * Display URLs for the image grid, kept in step with imageArr, which is what actually gets
     * submitted.
     */
    private List<String> imageList = new ArrayList<>();
    private List<String> videoList = new ArrayList<>();
    /**
     * Four option lists whose index matches selectIndex: 0 duration, 1 farthest distance, 2 free
     * distance, 3 extra-charge distance. getOtherParams fills them.
     */
    private List<List<OrderItem>> selectionList = new ArrayList<>(); // 选项数据集合
    /**
     * Null until a category is chosen or loaded, and commit refuses to run while it is null. Its
     * brandId is submitted as parentbrandId and its branddataId as brandId.
     */
    private ServiceCate.ChildDataBean selectCate;
    /**
     * An empty list means the categories have not been loaded yet, so tapping the category row
     * fetches them first.
     */
    private List<ServiceCate> serviceCate = new ArrayList<>(); // 服务分类
    /**
     * Rich-text description returned by the editor screen (request 29). Commit requires it to be
     * non-empty.
     */
    private String htmlContent = "";
    private boolean isQuickArrive;
    /**
     * True selects the package price mode and shows layout 1; false selects the project price mode
     * and shows layout 2. initData forces false before the first changePriceStatus, and edit mode
     * then overwrites it from isOwn.
     */
    private boolean isAll = true;
    /**
     * Read from the intent extra "id" in initData. Commit uses it to choose between the add
     * endpoint and the update endpoint.
     */
    private String id; // 如果为空则表示添加，否则表示编辑
    /**
     * Remembered on every click so that showSelectCateDialog can anchor the dialog to the tapped
     * row, even when the dialog opens later from a network callback.
     */
    private View currentClickView;
    private TextView et_service_name;
    /**
     * Chooses which of the four option fields a selection dialog edits. The dialog callback reads
     * it when the user picks, not when the dialog opens.
     */
    private int selectIndex;
    /**
     * JSON array of {"url": ...} objects submitted as productImage. Commit's image check counts
     * this array, not imageList. Edit mode replaces it with the saved array.
     */
    private JSONArray imageArr = new JSONArray();

    @Override
    public void onCreateThisActivity() {
        // Inflated by hand so that the same root view can be handed to KeyboardUtil below.
        View rootView = View.inflate(mActivity, R.layout.activity_create_service2, null);
        setContentView(rootView);
        // 处理软键盘
        if (Build.VERSION.SDK_INT >= 21) {
            new KeyboardUtil(mActivity, rootView);
        }
        setTitlePadding();
        setTitleText("我的服务");

        // AND-folds the grant states, so result stays 1 only if every permission in
        // permissionList2 is granted. For example, granted then denied gives 1&1=1, then 1&0=0.
        int result = 1; // 值为1代表全部已授权
        for (String s : permissionList2) {
            int re = ContextCompat.checkSelfPermission(mActivity, s);
            result &= re == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        if (result != 0) {
            // 已授权时清除图片选择器的缓存文件
            PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofAll());
            PictureFileUtils.deleteAllCacheDirFile(this);
        }
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tv_video_title)).setText(Html.fromHtml("服务视频<font color='#FF6C6C'>（非必填）</font>"));
        ((TextView) findViewById(R.id.tv_use_rule_title)).setText(Html.fromHtml("服务功效<font color='#FF6C6C'>（非必填）</font>"));
        et_service_name = (TextView) findViewById(R.id.et_service_name);
        tv_cate_name = (TextView) findViewById(R.id.tv_cate_name);
        tv_duration_text = (TextView) findViewById(R.id.tv_duration_text);
        tv_far_distance_text = (TextView) findViewById(R.id.tv_far_distance_text);
        tv_free_distance_text = (TextView) findViewById(R.id.tv_free_distance_text);
        tv_more_distance_text = (TextView) findViewById(R.id.tv_more_distance_text);

        tv_quick_desc = (TextView) findViewById(R.id.tv_quick_desc);
        tv_service_price = (TextView) findViewById(R.id.tv_service_price);

        iv_arrive_quick = (ImageView) findViewById(R.id.iv_arrive_quick);
        // All of these rows route to onClick, which switches on the view id.
        iv_arrive_quick.setOnClickListener(this);
        findViewById(R.id.ll_kuaisuda).setOnClickListener(this);
        findViewById(R.id.ll_select_duration).setOnClickListener(this);
        findViewById(R.id.ll_select_distance).setOnClickListener(this);
        findViewById(R.id.ll_select_free_distance).setOnClickListener(this);
        findViewById(R.id.ll_distance_cast).setOnClickListener(this);
        findViewById(R.id.ll_weight_text).setOnClickListener(this);
        findViewById(R.id.ll_select_service_cate).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);

        gv_imgs = (GridView) findViewById(R.id.gv_imgs);
        gv_videos = (GridView) findViewById(R.id.gv_videos);

        imageSelectAdapter = new ImageSelectAdapter(mActivity, imageList, false);
        // Grid callback: code -1 is a delete with the position in params[0]; any other code is a
        // request to add an image.
        imageSelectAdapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int code, Object... params) {
                if (code == -1) {
                    // Removes the same position from imageArr so that the submitted images match
                    // the grid. The cast unboxes the Object parameter for JSONArray.remove(int).
                    imageArr.remove((Integer) params[0]);
                } else {
                    // The same AND-fold over permissionList3. Any missing permission shows an
                    // explanation dialog; confirming it (code 1) requests the permissions with
                    // code 12, which onRequestPermissionsResult maps to selectPic.
                    int result = 1; // 值为1代表全部已授权
                    for (String s : permissionList3) {
                        int re = ContextCompat.checkSelfPermission(mActivity, s);
                        result &= re == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                    }
                    if (result == 0) {
                        new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                            @Override
                            public void onCallBack(int code, Object... params) {
                                if (code == 1) {
                                    ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                                }
                            }
                        }).showDialog();
                    } else {
                        // With every permission granted, the image picker opens directly.
                        selectPic();
                    }
                }
            }
        });
        imageSelectAdapter.setMaxCount(TOTAL_PIC_COUNT);
        gv_imgs.setAdapter(imageSelectAdapter);

        // The video grid holds at most one video.
        videoSelectAdapter = new ImageSelectAdapter(mActivity, videoList, true);
        videoSelectAdapter.setMaxCount(1);
        videoSelectAdapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int code, Object... params) {
                if (code == -1) {
                    // Deleting the video clears videoObj, so commit sends an empty productVideo.
                    videoObj = null;
                } else {
                    int result = 1; // 值为1代表全部已授权
                    // Checks permissionList. A confirmed request uses code 10, which reopens this
                    // same video picker once the permissions are granted.
                    for (String s : permissionList) {
                        int re = ContextCompat.checkSelfPermission(mActivity, s);
                        result &= re == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                    }
                    if (result == 0) {
                        new PermissonNoticeDialog(mActivity, "访问媒体库需要授权<手机存储权限>。\n录制视频需要授权<录音权限><摄像头权限>。", new DialogCallback() {
                            @Override
                            public void onCallBack(int code, Object... params) {
                                if (code == 1) {
                                    ActivityCompat.requestPermissions(mActivity, permissionList, 10);
                                }
                            }
                        }).showDialog();
                    } else {
                        // 选择视频
                        PictureSelector.create(mActivity)
                                .openGallery(PictureMimeType.ofVideo())
                                .selectionMode(PictureConfig.SINGLE)
                                .isCamera(true)
                                .maxVideoSelectNum(1)
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
                                .isEnableCrop(false)// 是否裁剪
                                .isWithVideoImage(false)// 视频和图片一起选择 ofAll 模式下效果
                                .videoMaxSecond(60)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    }
                }
            }
        });
        gv_videos.setAdapter(videoSelectAdapter);

        findViewById(R.id.tv_add_step).setOnClickListener(this);
        lv_step_list = (ListView) findViewById(R.id.lv_step_list);
        // Seeds one empty row so that a blank step input is visible from the start; edit mode
        // clears it again.
        stepList.add(new Step());
        stepInputAdapter = new StepInputAdapter(mActivity, stepList, lv_step_list);
        lv_step_list.setAdapter(stepInputAdapter);

        iv_check_service_price_1 = (ImageView) findViewById(R.id.iv_check_service_price_1);
        tv_check_service_price_1 = (TextView) findViewById(R.id.tv_check_service_price_1);
        iv_check_service_price_2 = (ImageView) findViewById(R.id.iv_check_service_price_2);
        tv_check_service_price_2 = (TextView) findViewById(R.id.tv_check_service_price_2);
        // The icon and the label of each price option trigger the same toggle.
        iv_check_service_price_1.setOnClickListener(this);
        tv_check_service_price_1.setOnClickListener(this);
        iv_check_service_price_2.setOnClickListener(this);
        tv_check_service_price_2.setOnClickListener(this);

        ll_price_type_1_layout = findViewById(R.id.ll_price_type_1_layout);
        et_input_all_price = (EditText) findViewById(R.id.et_input_all_price);
        ll_price_type_2_layout = findViewById(R.id.ll_price_type_2_layout);
        et_project_price = (EditText) findViewById(R.id.et_project_price);
        // The activity is passed as the DialogCallback, and its onCallBack reruns calcPrice.
        // Whenever MyUtils invokes it for either field, the displayed service price is refreshed.
        MyUtils.setMoneyLimit(et_input_all_price, "", this);
        MyUtils.setMoneyLimit(et_project_price, "", this);

        tv_surplus_count = (TextView) findViewById(R.id.tv_surplus_count);
        et_input_rules = (EditText) findViewById(R.id.et_input_rules);
        et_input_rules.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the remaining characters out of 200; for example, 35 typed characters show
                // 165. This only displays the count and does not cut the text.
                int surplusCount = 200 - s.toString().length();
                tv_surplus_count.setText("还可输入" + surplusCount + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every entry in grantResults must be granted. An empty array leaves result at 1 and takes
        // the granted branch.
        int result = 1; // 值为1代表全部已授权
        for (int rs : grantResults) {
            result &= rs == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        if (result != 0) {
            // 获得权限后做的操作
            if (requestCode == 10) {
                // 选择视频
                PictureSelector.create(mActivity)
                        .openGallery(PictureMimeType.ofVideo())
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true)
                        .maxVideoSelectNum(1)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .videoMaxSecond(60)
                        .imageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
                        .isEnableCrop(false)// 是否裁剪
                        .isWithVideoImage(false)// 视频和图片一起选择 ofAll 模式下效果
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else if (requestCode == 11) {
                selectVideo();
            } else if (requestCode == 12) {
                selectPic();
            }
        } else {
            // Any single denial shows only this toast, and the pending pick is dropped.
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initData() {
        // Loads the upload configuration into OSSUtils each time the screen opens, independently
        // of the form requests.
        getOssConfig();

        id = getIntent().getStringExtra("id");

        // In add mode the options load immediately and their first entries become the defaults. In
        // edit mode the detail callback calls getOtherParams itself after filling the form, and
        // the default step is skipped because id is set.
        if (TextUtils.isEmpty(id)) {
            // 添加模式
            getOtherParams(); // 获取其他的配置选项
        } else {
            // 编辑模式
            getServiceEditDetail();
        }

        getDesc();

        // This default is applied at once. The edit-mode response arrives later, overwrites isAll
        // from isOwn, and calls changePriceStatus again.
        isAll = false;
        changePriceStatus(); // 默认是项目价展示
    }

    private void getDesc() {
        // Posts flag "12" to Api.getPar and shows the returned parValue as the quick-arrival
        // description.
        Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
        request.add("flag", "12");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // Only code 100 updates the text; any other code is ignored without a message.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String parValue = data.optString("parValue");
                        tv_quick_desc.setText(parValue);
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
        }, false);
    }

    /**
     * 查询服务详情
     */
    private void getServiceEditDetail() {
        // Loads the saved service by productId. The last argument here is true, unlike getDesc.
        Request<String> request = NoHttp.createStringRequest(Api.proInfo, RequestMethod.POST);
        request.add("productId", id);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // The bean gets only the two ids here, mapped the same way commitService
                        // sends them back. Its name is filled in by getServiceType.
                        selectCate = new ServiceCate.ChildDataBean();
                        selectCate.brandId = data.optString("parentbrandId");
                        selectCate.branddataId = data.optString("brandId");
                        // Fetches the categories without a dialog, so the response writes the
                        // category name into tv_cate_name.
                        getServiceType(false);

                        et_service_name.setText(data.optString("productName"));

                        tv_service_price.setText(data.optString("productPrice"));

                        tv_duration_text.setText(data.optString("serverDuration"));
                        // Text and tag are both set because commitService submits the tag, not the
                        // displayed text.
                        tv_duration_text.setTag(data.optString("serverDuration"));

                        tv_far_distance_text.setText(data.optString("orderDistance"));
                        tv_far_distance_text.setTag(data.optString("orderDistance"));

                        // Only the string "1" turns quick arrival on; any other value, including a
                        // missing one, leaves it off.
                        isQuickArrive = data.optString("isQuick").equals("1");
                        iv_arrive_quick.setImageResource(isQuickArrive ? R.mipmap.selectbox_redselect : R.mipmap.selectbox_noselect);

                        tv_free_distance_text.setText(data.optString("freeDistance"));
                        tv_free_distance_text.setTag(data.optString("freeDistance"));

                        tv_more_distance_text.setText(data.optString("outDistance"));
                        tv_more_distance_text.setTag(data.optString("outDistance"));

                        // 图片
                        imageArr = new JSONArray(data.optString("productImage"));
                        for (int i = 0; i < imageArr.length(); i++) {
                            imageList.add(imageArr.getJSONObject(i).optString("url"));
                        }
                        imageSelectAdapter.notifyDataSetChanged();

                        // 视频
                        if (!TextUtils.isEmpty(data.optString("productVideo"))) {
                            videoObj = new JSONObject(data.optString("productVideo"));
                            videoList.add(videoObj.optString("url"));
                            videoSelectAdapter.notifyDataSetChanged();
                        }

                        // 服务流程
                        String str = data.optString("remark");
                        MyUtils.log("服务流程1：" + str);
                        JSONArray array = new JSONArray(str);
                        MyUtils.log("服务流程2：" + array.toString());
                        stepList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Step step = new Step();
                            MyUtils.log("服务流程3：" + array.getJSONObject(i));
                            step.inputThing = array.getJSONObject(i).optString("flow");
                            stepList.add(step);
                        }
                        stepInputAdapter.justNotifyDataSetChanged();

                        // 图文介绍
                        htmlContent = data.optString("content");

                        // 费用
                        et_input_all_price.setText(data.optString("ownPrice"));
                        et_project_price.setText(data.optString("projectPrice"));

                        et_input_rules.setText(data.optString("useRule"));

                        isAll = data.optString("isOwn").equals("1");
                        // Recomputes tv_service_price from the active price field, replacing the
                        // productPrice text set above.
                        changePriceStatus();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 再获取其他参数
                getOtherParams(); // 获取其他的配置选项
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private void getOtherParams() {
        Request<String> request = NoHttp.createStringRequest(Api.getOptions, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The options come as arrays under the keys "0" to "3", in selectIndex
                        // order. A missing key throws, and the catch leaves only the lists added
                        // before it.
                        for (int i = 0; i < 4; i++) {
                            JSONArray array = data.getJSONArray(i + "");
                            List<OrderItem> list = new ArrayList<>();
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                OrderItem orderItem = new OrderItem();
                                // Text and value both come from "value", so what is shown and what
                                // is submitted are identical.
                                orderItem.text = obj.optString("value");
                                orderItem.value = obj.optString("value");
                                list.add(orderItem);

                                // 设置右边默认值
                                if (TextUtils.isEmpty(id) && j == 0) {
                                    switch (i) {
                                        case 0:
                                            tv_duration_text.setText(orderItem.value);
                                            tv_duration_text.setTag(orderItem.value);
                                            break;
                                        case 1:
                                            tv_far_distance_text.setText(orderItem.value);
                                            tv_far_distance_text.setTag(orderItem.value);
                                            break;
                                        case 2:
                                            tv_free_distance_text.setText(orderItem.value);
                                            tv_free_distance_text.setTag(orderItem.value);
                                            break;
                                        case 3:
                                            tv_more_distance_text.setText(orderItem.value);
                                            tv_more_distance_text.setTag(orderItem.value);
                                            break;
                                    }
                                }
                            }
                            // Appended rather than replaced, so list index i stays aligned with
                            // key i.
                            selectionList.add(list);
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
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

    /**
     * isShowDialog chooses what the response does and is also passed through as the last argument
     * to CallServer.
     */
    private void getServiceType(boolean isShowDialog) {
        Request<String> request = NoHttp.createStringRequest(Api.getBrand, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        serviceCate = ParseProtocol.parseServiceCateList(data);

                        // This moves the saved category to the front and copies its name into
                        // selectCate, which in edit mode carries only the two ids. If no brandId
                        // matches, the order is unchanged and the name stays unset.
                        if (selectCate != null) {
                            // 把选中的放到第一位
                            for (int i = 0; i < serviceCate.size(); i++) {
                                if (serviceCate.get(i).brandId.equals(selectCate.brandId)) {
                                    ServiceCate cate = serviceCate.remove(i);
                                    selectCate.name = cate.name;
                                    serviceCate.add(0, cate);
                                    break;
                                }
                            }
                        }
                        // The dialog path is used from onClick. The label path is used only from
                        // the edit detail, where selectCate is already set; its name stays unset
                        // if no category matched.
                        if (isShowDialog) {
                            showSelectCateDialog();
                        } else {
                            tv_cate_name.setText(selectCate.name);
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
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
        }, isShowDialog);
    }

    /**
     * 改变“定价方式”的状态
     */
    public void changePriceStatus() {
        // Both icons and both layouts mirror isAll, so exactly one price input is visible at a
        // time.
        iv_check_service_price_1.setImageResource(isAll ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
        iv_check_service_price_2.setImageResource(isAll ? R.mipmap.selectbox_noselect : R.mipmap.selectbox_select);
        ll_price_type_1_layout.setVisibility(isAll ? View.VISIBLE : View.GONE);
        ll_price_type_2_layout.setVisibility(isAll ? View.GONE : View.VISIBLE);
        // 显示服务价格
        calcPrice();
    }

    /**
     * 根据“定价方式”显示计算金额
     */
    private void calcPrice() {
        String price;
        // Package mode shows the typed text as is, or the field's hint when it is empty.
        if (isAll) {
            String trim = et_input_all_price.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                price = et_input_all_price.getHint().toString();
            } else {
                price = trim;
            }
        } else {
            // Project mode also falls back to the hint, but it parses the value as a float and
            // formats it with get2Point, so the text or hint must be numeric.
            String trim = et_project_price.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                trim = et_project_price.getHint().toString();
            }
            price = MyUtils.get2Point(Float.parseFloat(trim));
        }
        // This displayed value is what commitService sends as productPrice.
        tv_service_price.setText(price);
    }

    @Override
    public void onClick(View v) {
        // Saved before the switch so that showSelectCateDialog has an anchor even when it runs
        // later from the category response.
        currentClickView = v;
        switch (v.getId()) {
            case R.id.ll_select_duration:
                // 选择服务时长
                selectIndex = 0;
                showSelectionDialog(v);
                break;
            case R.id.ll_select_distance:
                // 最远上门距离
                selectIndex = 1;
                showSelectionDialog(v);
                break;

            case R.id.iv_arrive_quick:
            case R.id.ll_kuaisuda:
                // 秒到点击
                isQuickArrive = !isQuickArrive;
                iv_arrive_quick.setImageResource(isQuickArrive ? R.mipmap.selectbox_redselect : R.mipmap.selectbox_noselect);
                break;
            case R.id.ll_select_free_distance:
                // 免费距离
                selectIndex = 2;
                showSelectionDialog(v);
                break;
            case R.id.ll_distance_cast:
                // 加价距离
                selectIndex = 3;
                showSelectionDialog(v);
                break;
            case R.id.ll_weight_text:
                // 编辑文本
                startActivityForResult(new Intent(mActivity, EditScrollAdDescription.class).putExtra("html", htmlContent), 29);
                break;
            case R.id.ll_select_service_cate:
                // 选择服务分类
                if (serviceCate.size() == 0) {
                    getServiceType(true);
                } else {
                    showSelectCateDialog();
                }
                break;
            case R.id.iv_check_service_price_1:
            case R.id.tv_check_service_price_1:
                // 选中包单方式
                isAll = true;
                changePriceStatus();
                break;
            case R.id.iv_check_service_price_2:
            case R.id.tv_check_service_price_2:
                // 选中项目方式
                isAll = false;
                changePriceStatus();
                break;

            case R.id.tv_add_step:
                // 添加流程节点
                stepList.add(new Step());
                stepInputAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_commit:
                // Checks run in order: category, name, the price field for the active mode, at
                // least one uploaded image, at least one step, then the description. The first
                // failure shows a toast and stops the commit.
                if (selectCate == null) {
                    MyUtils.showToast(mActivity, "请选择服务分类");
                    return;
                }

                if (TextUtils.isEmpty(et_service_name.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入服务名称");
                    return;
                }

                if (isAll) {
                    if (TextUtils.isEmpty(et_input_all_price.getText().toString().trim())) {
                        MyUtils.showToast(mActivity, "请输入包单费用");
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(et_project_price.getText().toString().trim())) {
                        MyUtils.showToast(mActivity, "请输入项目费");
                        return;
                    }
                }

                // 检查是否有上传的图片
                if (imageArr.length() == 0) {
                    MyUtils.showToast(mActivity, "请上传服务照片");
                    return;
                }

                // 检查是否已录入服务流程
                if (stepList.size() == 0) {
                    MyUtils.showToast(mActivity, "请添加服务流程");
                    return;
                }

                // 检查图文是否有编写
                if (TextUtils.isEmpty(htmlContent)) {
                    MyUtils.showToast(mActivity, "请编辑图文介绍");
                    return;
                }
                commitService();
                break;
        }
    }

    private void commitService() {
        Request<String> request;

        // With no id the service is added; with an id it is updated, and only then is productId
        // sent.
        if (TextUtils.isEmpty(id)) {
            request = NoHttp.createStringRequest(Api.addProduct, RequestMethod.POST);
        } else {
            request = NoHttp.createStringRequest(Api.upProduct, RequestMethod.POST);
            request.add("productId", id);
        }
        // The child id goes out as brandId and the parent id as parentbrandId, the reverse of the
        // field names on selectCate.
        request.add("brandId", selectCate.branddataId);
        request.add("parentbrandId", selectCate.brandId);
        request.add("productName", et_service_name.getText().toString().trim());
        // Sends the price text that calcPrice last displayed.
        request.add("productPrice", tv_service_price.getText().toString().trim());
        // The option values come from the view tags set by the defaults, the edit detail or the
        // selection dialog.
        request.add("serverDuration", (String) tv_duration_text.getTag());
        request.add("orderDistance", (String) tv_far_distance_text.getTag());
        request.add("isQuick", isQuickArrive ? "1" : "0");
        request.add("freeDistance", (String) tv_free_distance_text.getTag());
        request.add("outDistance", (String) tv_more_distance_text.getTag());

        request.add("productImage", imageArr.toString());
        request.add("productVideo", videoObj == null ? "" : videoObj.toString());
        try {
            // saveData must run before getStep, which reads inputThing from stepList. If a
            // JSONException occurs, remark is left out but the request is still sent.
            stepInputAdapter.saveData(); // 存储数据
            request.add("remark", getStep());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.add("content", htmlContent);
        request.add("isOwn", isAll ? "1" : "0");
        // Both prices are always sent; isOwn tells the server which one applies.
        request.add("ownPrice", et_input_all_price.getText().toString().trim());
        request.add("projectPrice", et_project_price.getText().toString().trim());
        request.add("projectServerPrice", "");
        request.add("useRule", et_input_rules.getText().toString().trim());

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    // The server message is shown for any code. Only code 100 posts
                    // MessageEvent(7) on the default EventBus and closes the screen.
                    if (jsonObject.getInt("code") == 100) {
                        EventBus.getDefault().post(new MessageEvent(7));
                        finish();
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

    /**
     * Turns each Step into {"flow": inputThing}, in list order. For example, steps "a" and "b"
     * become [{"flow":"a"},{"flow":"b"}].
     */
    private String getStep() throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < stepList.size(); i++) {
            Step step = stepList.get(i);
            JSONObject obj = new JSONObject();
            obj.put("flow", step.inputThing);
            array.put(obj);
        }
        return array.toString();
    }

    /**
     * Anchors the option dialog just below the tapped row, at its left x and bottom y on screen.
     */
    private void showSelectionDialog(View v) {
        // 获取view的高
        int height = v.getHeight();
        // 获取view在屏幕中的位置
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // 获取view左侧x坐标
        int x = location[0];
        // 获取view底部y坐标
        int y = (location[1] + height);
        // selectionList.get(selectIndex) needs the options to be loaded. Until then (or after the
        // request failed) they are asked for again, and the next tap shows them.
        if (selectionList.size() <= selectIndex) {
            getOtherParams();
            return;
        }
        // The callback code is the index of the chosen item within the list for selectIndex.
        new SelectItemDialog(mActivity, selectionList.get(selectIndex), new DialogCallback() {
            @Override
            public void onCallBack(int code, Object... params) {
                // Sets both the visible text and the submitted tag of the field picked by
                // selectIndex.
                OrderItem o = selectionList.get(selectIndex).get(code);
                switch (selectIndex) {
                    case 0:
                        tv_duration_text.setText(o.text);
                        tv_duration_text.setTag(o.value);
                        break;
                    case 1:
                        tv_far_distance_text.setText(o.text);
                        tv_far_distance_text.setTag(o.value);
                        break;
                    case 2:
                        tv_free_distance_text.setText(o.text);
                        tv_free_distance_text.setTag(o.value);
                        break;
                    case 3:
                        tv_more_distance_text.setText(o.text);
                        tv_more_distance_text.setTag(o.value);
                        break;
                }
            }
        }).showDialog(x, y);
    }

    /**
     * Positions the category dialog at the on-screen top y of the last clicked view.
     */
    private void showSelectCateDialog() {
        // 获取view在屏幕中的位置
        int[] location = new int[2];
        currentClickView.getLocationOnScreen(location);
        MyUtils.log("展示服务分类0" + serviceCate);
        new SelectServiceDialog(mActivity, serviceCate, new SelectServiceDialog.OnCateCallback() {
            @Override
            public void onCateCallback(ServiceCate.ChildDataBean cate) {
                // Replaces selectCate with the full chosen bean, which carries both ids and the
                // name.
                selectCate = cate;
                tv_cate_name.setText(cate.name);
            }
        }).showDialog(location[1]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor result is taken whenever data is present, whatever the resultCode.
        if (requestCode == 29 && data != null) {
            htmlContent = data.getStringExtra("html");
        }
        // Picker results are handled only on RESULT_OK; cancelling leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // Videos use the real path, falling back to the plain path when it is empty.
                // Images use the cropped path, because selectPic always crops.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                List<String> path = new ArrayList<>();
                for (int i = 0; i < selectList.size(); i++) {
                    if (selectList.get(i).getMimeType().startsWith("video")) {
                        String url = selectList.get(i).getRealPath();
                        if (TextUtils.isEmpty(url)) {
                            url = selectList.get(i).getPath();
                        }
                        path.add(url);
                    } else {
                        path.add(selectList.get(i).getCutPath());
                    }
                }
                // The media type is judged from the first item only; both pickers return a single
                // item.
                if (selectList.get(0).getMimeType().startsWith("video")) {
                    // 压缩视频
                    int localVideoDuration = FileUtils.getLocalVideoDuration(path.get(0));
                    localVideoDuration = localVideoDuration / 1000;
                    // The size is compared with 10 below and shown with an "MB" label in the
                    // prompt.
                    double fileOrFilesSize = FileSizeUtils.getFileOrFilesSize(path.get(0), 3);
                    MyUtils.log("localVideoDuration::" + localVideoDuration);
                    MyUtils.log("fileOrFilesSize::" + fileOrFilesSize);
                    // The duration is split for display, e.g. 75 s gives minute 1 and seconds 15,
                    // shown as "01:15". The upload skips the prompt only when the whole video is
                    // under 30 s and the size is not above 10.
                    int seconds = localVideoDuration % 60;
                    int minute = localVideoDuration / 60;
                    String name = new File(path.get(0)).getName();
                    if (localVideoDuration < 30 && !(fileOrFilesSize > 10)) {
                        eVideo(path);
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append("视频：" + name + "\n\n");
                        sb.append("视频总时长：");
                        sb.append(minute < 10 ? "0" + minute : minute);
                        sb.append(":");
                        sb.append(seconds < 10 ? "0" + seconds : seconds);
                        sb.append("\n");
                        sb.append("文件大小：" + MyUtils.get1Point(fileOrFilesSize) + "MB");
                        sb.append("\n\n");
                        sb.append("视频文件过大会导致上传时间较长，是否继续上传？");
                        // Confirming the prompt compresses and uploads the video just as the
                        // short-video path does.
                        new Sure2DeleteDialog(mActivity, sb.toString(), new DialogCallback() {
                            @Override
                            public void onCallBack(int code, Object... params) {
                                eVideo(path);
                            }
                        }).setContentGravity(Gravity.START).showDialog();
                    }
                } else {
                    // Images are uploaded straight away, without compression.
                    upload(path, "image");
                }
            }
        }
    }

    /**
     * Compresses the first path, then uploads the single compressed file, whose path arrives in
     * params[0], as a video.
     */
    private void eVideo(List<String> localMediaList) {
        VideoUtils.compressVideo(mActivity, localMediaList.get(0), new DialogCallback() {
            @Override
            public void onCallBack(int code, Object... params) {
                String filePath = (String) params[0];
                List<String> localMediaList_2 = new ArrayList<>();
                localMediaList_2.add(filePath);
                upload(localMediaList_2, "video");
            }
        });
    }

    /**
     * A GET request whose whole body is parsed by Gson into OssConfigBean and stored in the
     * OSSUtils companion for the uploads.
     */
    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                MyUtils.log("hong_tai_yang获取OSS配置" + string);
                OssConfigBean ossConfigBean = new Gson().fromJson(string, OssConfigBean.class);
                OSSUtils.Companion.setMBean(ossConfigBean);
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * 上传文件
     */
    private void upload(List<String> localMediaList, String type) {
        MyUtils.log("上传图片uploadImage--path=" + localMediaList);
        OSSUtils.Companion.asyncUpLoad(mActivity, localMediaList, new OssMultiResultCallback() {
            @Override
            public void OnOssResultListener(boolean result, List<OssImgResultBean> resultBeans) {
                if (result) {
                    // Recreates the array if it is null, before appending the upload results.
                    if (imageArr == null) {
                        imageArr = new JSONArray();
                    }
                    try {
                        for (int i = 0; i < resultBeans.size(); i++) {
                            JSONObject obj = new JSONObject();
                            obj.put("url", resultBeans.get(i).getServerPath());
                            if (type.equals("image")) {
                                imageArr.put(obj);
                                imageList.add(resultBeans.get(i).getServerPath());
                                imageSelectAdapter.notifyDataSetChanged();
                            } else {
                                // For a video, videoObj is overwritten, so only the last result is
                                // submitted.
                                videoObj = obj;
                                videoList.add(resultBeans.get(i).getServerPath());
                                videoSelectAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        });
    }

    /**
     * Single image, returned directly once chosen, camera allowed, cropped to 4:3. The result
     * arrives under CHOOSE_REQUEST and is uploaded from its cropped path.
     */
    public void selectPic() {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
                .isEnableCrop(true)// 是否裁剪
                .withAspectRatio(4, 3)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Invoked through the money-limit callback set in initViews; it recalculates the displayed
     * price from the active price field.
     */
    @Override
    public void onCallBack(int code, Object... args) {
        calcPrice();
    }
}
