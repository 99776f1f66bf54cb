/*
 * Lets a technician edit business hours, a self-introduction and up to five proof images,
 * prefilled from shared preferences, then posts them to the user-info API. Images come from the
 * camera or the album after a permission check and are uploaded through OSSUtils; each returned
 * server path goes into two places. It is added to imageList, which the grid adapter displays, and
 * to imageArr, a JSON array of {"url": ...} objects that is sent as proveImage. initData first
 * fetches the OSS config and hands it to OSSUtils. When the server answers code 100, the submitted
 * values are written back to preferences and the screen closes.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.CameraActivity;
import cn.selbelor.hongtaiyang.technician.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.technician.adapter.ImageSelectAdapterRect;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.dialog.SelectPhotoDialog;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssResultCallback;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资质信息及个人服务信息界面
 */
public class PersonalServiceInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_working_time;
    private EditText et_personal_desc;
    private GridView gv_my_imgs;
    /**
     * The same list instance is given to the adapter, so adding to it and calling
     * notifyDataSetChanged refreshes the grid.
     */
    private List<String> imageList = new ArrayList<>();
    private ImageSelectAdapterRect imageSelectAdapter;
    /**
     * Holds one {"url": ...} object per image, matching imageList by position; stays null until
     * saved images are parsed or the first upload succeeds.
     */
    private JSONArray imageArr;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_personal_service_info);
        setTitlePadding();
        setTitleText("资质信息及个人服务信息");
    }

    @Override
    public void initViews() {
        et_working_time = (EditText) findViewById(R.id.et_working_time);
        et_personal_desc = (EditText) findViewById(R.id.et_personal_desc);
        gv_my_imgs = (GridView) findViewById(R.id.gv_my_imgs);
        findViewById(R.id.tv_commit).setOnClickListener(this);


        imageSelectAdapter = new ImageSelectAdapterRect(mActivity, imageList, false);
        imageSelectAdapter.setMaxCount(5);
        imageSelectAdapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int type, Object... obj) {
                // Type -1 reports a removed grid position in obj[0]; it is cast to Integer and
                // unboxed, so JSONArray.remove(int) drops that index.
                if (type == -1) {
                    if (imageArr != null) {
                        imageArr.remove((Integer) obj[0]);
                    }
                    return;
                }
                // Any other callback that has arguments only reacts to "show", which opens the
                // viewer with a copy of all current URLs; other values are ignored.
                if (obj.length > 0) {
                    if (TextUtils.equals((String) obj[0], "show")) {
                        List<String> imgs = new ArrayList<>();
                        for (int i = 0; i < imageList.size(); i++) {
                            imgs.add(imageList.get(i));
                        }
                        startActivity(new Intent(mActivity, WatchActiveImageActivity.class)
                                .putExtra("path", (Serializable) imgs).putExtra("content", ""));
                    }
                    return;
                }
                // A callback with no arguments asks to add an image; every entry of
                // permissionList3 must be granted, and the & keeps a single denial false.
                boolean hasPermission3 = true;
                for (int i = 0; i < permissionList3.length; i++) {
                    hasPermission3 = hasPermission3 & (ContextCompat.checkSelfPermission(mActivity, permissionList3[i]) ==
                            PackageManager.PERMISSION_GRANTED);
                }
                if (!hasPermission3) {
                    new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                        @Override
                        public void onCallBack(int type, Object... obj) {
                            if (type == 1) {
                                // Request code 12 sends a granted result to selectOnePic in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                            }
                        }
                    }).showDialog();
                } else {
                    // 0 shoots with CameraActivity, 1 picks from the album.
                    new SelectPhotoDialog(mActivity, (which, objects) -> {
                        // The camera is started with request code 101, which onActivityResult
                        // matches together with result code 101.
                        if (which == 0) startActivityForResult(new Intent(mActivity, CameraActivity.class), 101);
                        else selectOnePic();
                    }).showDialog();
                }
            }
        });
        gv_my_imgs.setAdapter(imageSelectAdapter);

    }

    /**
     * 回调处理申请的权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array (a cancelled request) counts as refused.
        boolean hasAllPermissions = grantResults.length > 0;
        // Example: grantResults {GRANTED, DENIED} folds to false and shows the refusal message;
        // codes 10, 11 and 12 map to the camera, video and single-picture flows.
        for (int i = 0; i < grantResults.length; i++) {
            hasAllPermissions = hasAllPermissions & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        if (hasAllPermissions) {
            if (requestCode == 10) {
                startActivityForResult(new Intent(mActivity, CameraActivity.class), 101);
            }else if (requestCode == 11) {
                selectVideo();
            }else if (requestCode == 12) {
                selectOnePic();
            }
        } else {
            showMessage("权限已被拒绝，请在应用中心手动开启权限");
        }
    }
    @Override
    public void initData() {
        getOssConfig();//获取OSS配置


        // These preference keys are the same ones written after a successful commit, so reopening
        // the screen shows the last submitted values.
        et_working_time.setText(SpUtils.getString(mActivity, "businessHours", ""));
        et_personal_desc.setText(SpUtils.getString(mActivity, "selfInfo", ""));
        String proveImage = SpUtils.getString(mActivity, "proveImage", "");
        try {
            parseImageJSON(proveImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a single saved object or an array: '{"url":"a"}' becomes a one-element array, and
     * '[{"url":"a"},{"url":"b"}]' gives two grid entries.
     */
    private void parseImageJSON(String proveImage) throws JSONException {
        // An empty string, which is what a commit without images saves, leaves imageArr null and
        // the grid empty.
        if (TextUtils.isEmpty(proveImage))return;


        if (proveImage.startsWith("{")){
            //兼容保存的单条数据
            imageArr = new JSONArray();
            imageArr.put(new JSONObject(proveImage));
        }
        if (proveImage.startsWith("[")){
            imageArr = new JSONArray(proveImage);
        }

        for (int i = 0; i < imageArr.length(); i++) {
            // optString returns an empty string for an entry without "url", so positions still
            // line up with imageArr.
            imageList.add(imageArr.getJSONObject(i).optString("url"));
        }

        imageSelectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_commit){

            // Both fields are trimmed, so text made only of spaces counts as empty and stops the
            // request.
            final String workingTime = et_working_time.getText().toString().trim();
            if (TextUtils.isEmpty(workingTime)){
                MyUtils.showToast(mActivity, "请输入营业时间");
                return;
            }
            final String personalDesc = et_personal_desc.getText().toString().trim();
            if (TextUtils.isEmpty(personalDesc)){
                MyUtils.showToast(mActivity, "请输入个人简介");
                return;
            }

            Request<String> request = NoHttp.createStringRequest(Api.upUserInfo, RequestMethod.POST);
            request.add("businessHours", workingTime);
            request.add("selfInfo", personalDesc);
            // proveImage is sent only when an image array exists; without one the server receives
            // just the two text fields.
            if (imageArr != null) {
                request.add("proveImage", imageArr.toString());
            }

            CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            MyUtils.showToast(mActivity, jsonObject.getString("message"));
                            // The server's message is toasted on every reply, but only code 100
                            // saves locally and closes the screen.
                            int code = jsonObject.getInt("code");
                            if (code == 100){
                                //修改成功
                                SpUtils.getDefaultSharedPreferences(mActivity).edit()
                                        .putString("businessHours", workingTime)
                                        .putString("selfInfo", personalDesc)
                                        .putString("proveImage", imageArr != null ? imageArr.toString() : "")
                                        .apply();
                                // Closing happens only after the preference edit is queued, so the
                                // next visit reads the new values.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailed(int what, Response response) {
                        // Network or HTTP failures leave the form as it is, so the user can try
                        // again.
                        MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                        MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
                    }
            }, true);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CameraActivity answers 101 with the photo's path.
        if (requestCode == 101 && resultCode == 101) {
            uploadImage(data.getStringExtra("path"));
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST){
            //请求照片完成
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Only the first selected item is used, so each pass adds one image.
            String path = selectList.get(0).getRealPath();
            uploadImage(path);
        }
        if (requestCode == PictureConfig.REQUEST_CAMERA) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            String path = selectList.get(0).getRealPath();
            // A camera capture may have no real path, so the plain path is used as a fallback.
            if (TextUtils.isEmpty(path)) {
                path = selectList.get(0).getPath();
            }
            uploadImage(path);
        }
    }
    /**
     * 获取到OSS配置信息
     */
    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.log("hong_tai_yang获取OSS配置" + result);
                // The raw response is parsed with Gson into OssConfigBean and stored on OSSUtils
                // for the upload calls.
                OssConfigBean mBean = new Gson().fromJson(result, OssConfigBean.class);
                OSSUtils.Companion.setMBean(mBean);
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },false);
    }
    /**
     * 上传文件
     * @param path 本地路径地址
     */
    private void uploadImage(String path) {
        MyUtils.log("上传图片uploadImage" + "--path=" + path);
        OSSUtils.Companion.asyncUpLoad(mActivity, path, new OssResultCallback() {
            @Override
            public void OnOssResultListener(boolean success, OssImgResultBean bean) {
                // A failed upload changes nothing, and the grid keeps its previous contents.
                if (success){
                    //上传成功
                    if (imageArr == null) {
                        // Created lazily, so the first upload on a screen with no saved images
                        // still has an array to append to.
                        imageArr = new JSONArray();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("url", bean.getServerPath());
                        imageArr.put(jsonObject);
                        // The URL is added to both collections inside the same try, keeping entry
                        // i of imageArr and imageList in step.
                        imageList.add(bean.getServerPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageSelectAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
