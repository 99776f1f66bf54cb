/*
 * Collects a feedback text and up to three images and posts them to the suggestion endpoint.
 * initData fetches the OSS configuration into OSSUtils. A tap on the adapter's add slot checks
 * permissions and opens the picker for the remaining slots, and the picked files are uploaded
 * through OSSUtils. Each returned server path is appended both to pathList, which the grid shows,
 * and to imageArr, which is sent with the text. A server code of 100 sets RESULT_OK and closes the
 * screen so the caller can reload.
 */
package cn.selbelor.hongtaiyang.technician.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.ImageSelectAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_fill_suggestion;
    /**
     * Upper bound on images; it is given to the adapter and used to compute how many more images
     * the picker may return.
     */
    private final int TOTAL_COUNT = 3;
    /**
     * Server paths of uploaded images, handed to the adapter as its data; its size decides the
     * number of remaining picker slots.
     */
    private List<String> pathList = new ArrayList<>();
    private ImageSelectAdapter imageSelectAdapter;
    /**
     * Holds one object with a url field per uploaded image, in upload order; the whole array is
     * serialized into the images parameter on submit, so an empty array is sent when no image was
     * added.
     */
    private JSONArray imageArr = new JSONArray();




    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_feedback);
        setTitlePadding();
        setTitleText("意见反馈");
    }

    @Override
    public void initViews() {

        et_fill_suggestion = (EditText) findViewById(R.id.et_fill_suggestion);
        GridView iv_select_imgs = (GridView) findViewById(R.id.iv_select_imgs);
        iv_select_imgs.setVisibility(View.VISIBLE);
        imageSelectAdapter = new ImageSelectAdapter(mActivity, pathList, false);
        iv_select_imgs.setAdapter(imageSelectAdapter); //设置添加图片adapter
        imageSelectAdapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int type, Object... obj) {
                // The adapter reports a removed image with type -1 and its position in obj[0]; the
                // Integer unboxes to JSONArray.remove(int), so the entry at that index is dropped
                // rather than an entry with a matching value.
                if (type == -1) {
                    imageArr.remove((Integer) obj[0]);
                    return;
                }

                // Any other type means the add slot was tapped, and every permission in
                // permissionList3 must already be granted for the picker to open directly.
                boolean isGrant3 = true;
                for (String permission : permissionList3) {
                    isGrant3 &= (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED);
                }
                if (!isGrant3) {
                    new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                        @Override
                        public void onCallBack(int type, Object... obj) {
                            if (type == 1) {
                                // Request code 12 is what onRequestPermissionsResult checks to
                                // resume opening the picker after the grant.
                                ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                            }
                        }
                    }).showDialog();
                } else {
                    // Asks only for the free slots: with 3 allowed and one image already uploaded,
                    // the picker gets 2.
                    selectMorePic(TOTAL_COUNT - pathList.size());
                }

            }
        });
        imageSelectAdapter.setMaxCount(TOTAL_COUNT);

        findViewById(R.id.tv_feedback).setOnClickListener(this);

    }

    @Override
    public void initData() {

        // Fetched up front so the settings are stored in OSSUtils before the first pick starts an
        // upload.
        getOssConfig();
    }



    @Override
    public void onClick(View v) {
        // Only the text is required, and trimming means whitespace alone counts as empty; images
        // are optional.
        String content = et_fill_suggestion.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MyUtils.showToast(mActivity, "请输入意见反馈内容");
            return;
        }
        Request<String> request = NoHttp.createStringRequest(Api.addSuggest, RequestMethod.POST);
        request.add("content", content);
        // imageArr holds only images whose upload has already finished, so pictures still
        // uploading when the button is pressed are not sent.
        request.add("images", imageArr.toString());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The server message is shown on success and on failure alike; only code 100
                    // returns RESULT_OK, which the list screen uses to reload.
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        setResult(Activity.RESULT_OK);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks and any other non-OK results are ignored.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                // Prefers the real file path and falls back to getPath when it is empty.
                String localPath = selectList.get(i).getRealPath();
                if (TextUtils.isEmpty(localPath)) {
                    localPath = selectList.get(i).getPath();
                }
                paths.add(localPath);
            }
            // All picked files are uploaded together in a single batch.
            uploadImage(paths);
        }

    }

    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                MyUtils.log("hong_tai_yang获取OSS配置" + json);
                Gson gson = new Gson();
                OssConfigBean bean = gson.fromJson(json, OssConfigBean.class);
                // The whole response is parsed into the bean and stored on the OSSUtils companion
                // without checking its code, so the later asyncUpLoad call can read it.
                OSSUtils.Companion.setMBean(bean);
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    private void uploadImage(List<String> path) {

        MyUtils.log("上传图片uploadImage--path=" + path);
        OSSUtils.Companion.asyncUpLoad(mActivity, path, new OssMultiResultCallback() {
            @Override
            public void OnOssResultListener(boolean isSuccess, List<OssImgResultBean> files) {
                // On failure nothing is added, so the grid and imageArr stay as they were; inside
                // the loop, a file whose entry throws is skipped and the rest are still added.
                if (isSuccess) {

                    for (int i = 0; i < files.size(); i++) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("url", files.get(i).getServerPath());
                            imageArr.put(object);
                            pathList.add(files.get(i).getServerPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Both lists grow together in the loop above, so one notify refreshes the
                    // grid.
                    imageSelectAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGrantSuccess = true;
        // A single denial fails the whole request and shows the toast instead.
        for (int i : grantResults) {
            isGrantSuccess &= (i == PackageManager.PERMISSION_GRANTED);
        }
        if (isGrantSuccess) {
            // Only the picker request made from the add slot resumes here; grants for other codes
            // do nothing more.
            if (requestCode == 12) {
                selectMorePic(TOTAL_COUNT - pathList.size());
            }

        } else {
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }
}
