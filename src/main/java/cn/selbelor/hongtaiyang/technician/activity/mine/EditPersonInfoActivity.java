/*
 * Shows and edits the technician's profile screen. It fills the avatar, nickname, masked phone
 * number and main service from SpUtils preferences, and sends each row tap either to another
 * screen or to an action on this screen. Edits that come back through startActivityForResult
 * update the labels directly. An avatar change runs a permission check, a PictureSelector pick and
 * crop, an OSS upload and an upAvatar request, and only then are the stored "ava" value and the
 * image refreshed. The verification row fetches fresh user data, rewrites the cached profile keys
 * and branches on the verification state.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.VerifyResultActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.VerifyIdActivity;
import cn.selbelor.hongtaiyang.technician.activity.service.StoreDetailActivity;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.GlideEngine;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssResultCallback;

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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Relies on mActivity, permissionList3 and the title helpers inherited from BaseActivity, and acts
 * as the click listener for every row wired in initViews.
 */
public class EditPersonInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Labels that refreshUserInfo and onActivityResult rewrite; each shows a value cached in
     * preferences rather than one read live from the server.
     */
    private TextView tv_nickname, tv_mobile, tv_service_name;
    private LinearLayout ll_serious_information;
    private ImageView iv_avatar;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_edit_person_info);
        setTitlePadding();
        setTitleText("个人资料");
    }

    @Override
    public void initViews() {

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_nickname = (TextView) this.findViewById(R.id.tv_nickname);
        tv_service_name = (TextView) this.findViewById(R.id.tv_service_name);
        tv_mobile = (TextView) this.findViewById(R.id.tv_mobile);
        ll_serious_information = (LinearLayout) findViewById(R.id.ll_serious_information);


        this.findViewById(R.id.ll_serious_information).setOnClickListener(this);

        this.findViewById(R.id.ll_fix_mobile).setOnClickListener(this);
        this.findViewById(R.id.ll_change_avatar).setOnClickListener(this);
        this.findViewById(R.id.et_nickname).setOnClickListener(this);
        this.findViewById(R.id.ll_good_at_service).setOnClickListener(this);
        this.findViewById(R.id.ll_service_address).setOnClickListener(this);
        this.findViewById(R.id.ll_personal_info).setOnClickListener(this);
        this.findViewById(R.id.ll_active_list).setOnClickListener(this);
        this.findViewById(R.id.ll_owned_store_info).setOnClickListener(this);
        this.findViewById(R.id.ll_owned_store_qualification).setOnClickListener(this);

    }

    /**
     * Requests the OSS upload settings first, when the screen opens and ahead of any image pick,
     * then fills the views from the cached profile.
     */
    @Override
    public void initData() {

        // 获取图片上传的配置信息
        getOssConfig();

        refreshUserInfo();

        // Clears the image cache folder that PictureSelector uses, so crop and compress outputs
        // from earlier picks do not pile up.
        PictureFileUtils.deleteCacheDirFile(mActivity, PictureMimeType.ofImage());

    }

    /**
     * Reads every field from preferences on each call, so it also serves as the refresh path after
     * updateAvatar stores a new "ava"; def_avatar is passed to JustGlide together with the stored
     * URL.
     */
    private void refreshUserInfo() {
        JustGlide.justGlide(mActivity, SpUtils.getString(mActivity, "ava", ""), iv_avatar, R.mipmap.def_avatar);
        tv_nickname.setText(SpUtils.getString(mActivity, "nickName", ""));
        String mobile = SpUtils.getString(mActivity, "mobile", "");
        // Only an 11-character string is masked: for "13812345678", substring(0, 3) gives "138"
        // and substring(7) gives "5678", shown as "138****5678". Any other length, including an
        // empty string, is shown unchanged.
        if (mobile.length() == 11) {
            tv_mobile.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
        } else {
            tv_mobile.setText(mobile);
        }
        tv_service_name.setText(SpUtils.getString(mActivity, "mainServer", ""));
    }

    @Override
    public void onClick(View v) {
        // Request codes 11, 17 and 12 used below are matched in onActivityResult; 12 is also the
        // permission request code, but activity results and permission results arrive through
        // separate callbacks, so the two uses do not collide.
        switch (v.getId()) {
            case R.id.ll_serious_information:

                getWorkingStatus();
                break;
            case R.id.ll_active_list:
                startActivity(new Intent(mActivity, MyActiveListActivity.class));
                break;
            case R.id.ll_personal_info:
                startActivity(new Intent(mActivity, PersonalServiceInfoActivity.class));
                break;
            case R.id.et_nickname:
                // The nickname editor's reply is read in onActivityResult from the "nickname"
                // extra.
                startActivityForResult(new Intent(mActivity, EditNicknameActivity.class), 11);
                break;
            case R.id.ll_fix_mobile:
                startActivityForResult(new Intent(mActivity, FixMobileActivity.class), 17);
                break;
            case R.id.ll_change_avatar:
                // Starts true and ANDs each check, so a single permission from permissionList3
                // that is not granted is enough to show the notice dialog instead of opening the
                // picker.
                boolean hasPermission = true;
                for (String permission : permissionList3) {
                    int perm = ContextCompat.checkSelfPermission(mActivity, permission);
                    hasPermission &= perm == PackageManager.PERMISSION_GRANTED;
                }
                if (!hasPermission) {
                    new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。",
                            new DialogCallback() {
                                @Override
                                public void onCallBack(int which, Object... values) {
                                    // Only the confirm choice (which == 1) asks the system;
                                    // request code 12 routes the answer to
                                    // onRequestPermissionsResult, which opens the picker once
                                    // everything is granted.
                                    if (which == 1) {
                                        ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                                    }
                                }
                            }).showDialog();
                } else {
                    selectPic();
                }
                break;
            case R.id.ll_good_at_service:
                startActivityForResult(new Intent(mActivity, EditMainServiceActivity.class), 12);
                break;
            case R.id.ll_service_address:
                startActivity(new Intent(mActivity, SelectMapActivity.class));
                break;
            case R.id.ll_owned_store_info:
                startActivity(new Intent(mActivity, StoreDetailActivity.class));
                break;
            case R.id.ll_owned_store_qualification:
                startActivity(new Intent(mActivity, StoreQualificationActivity.class));
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses the same AND pattern as the click handler, so the picker opens only when every
        // entry in grantResults is granted; if grantResults is empty the loop never runs and the
        // flag stays true.
        boolean haspermission = true;
        for (int i : grantResults) {
            haspermission &= i == PackageManager.PERMISSION_GRANTED;
        }
        if (haspermission) {
            switch (requestCode) {
                case 12:
                    selectPic();
                    break;
            }
        } else {
            // Any denial shows this toast, whatever the request code.
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three edit screens are handled before the RESULT_OK check, so a returned Intent with
        // any result code updates its label, while a null Intent leaves it untouched.
        if (data != null && requestCode == 11) {
            String nickname = data.getStringExtra("nickname");
            tv_nickname.setText(nickname);
            return;
        }
        if (data != null && requestCode == 12) {
            String service = data.getStringExtra("service");
            tv_service_name.setText(service);
            // The new service is also written to "mainServer" so the next refreshUserInfo shows
            // it; the nickname branch above only updates the label.
            SpUtils.putData(mActivity, "mainServer", service);
            return;
        }
        if (data != null && requestCode == 17) {
            // The returned Intent's extras are not read; the number is read again from the
            // "mobile" preference and masked with the same 11-character rule as refreshUserInfo.
            String mobile = SpUtils.getString(mActivity, "mobile", "");
            if (mobile.length() == 11) {
                tv_mobile.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
            } else {
                tv_mobile.setText(mobile);
            }
            return;
        }

        // From here on only image picker results are handled, and a pick that did not end with
        // RESULT_OK stops here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 图片选择结果回调，上传裁剪后的图片
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Selection is single and cropping is on, so the first entry's crop path is the square
            // image that gets uploaded.
            uploadImage(selectList.get(0).getCutPath());
        }
        //  系统相机回调
        if (requestCode == PictureConfig.REQUEST_CAMERA) {
            // Handled the same way as the gallery result, uploading the cropped path of the first
            // item.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            uploadImage(selectList.get(0).getCutPath());
        }
    }

    private void getOssConfig() {

        // GET request whose JSON body is parsed with Gson into an OssConfigBean.
        final Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("hong_tai_yang获取OSS配置" + response);
                OssConfigBean bean = new Gson().fromJson(response, OssConfigBean.class);
                // The parsed bean is handed to OSSUtils' companion object, the same object
                // uploadImage calls to upload.
                OSSUtils.Companion.setMBean(bean);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On failure the response code and exception are logged and a toast is shown;
                // there is no retry.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    private void uploadImage(String path) {
        MyUtils.log("上传图片uploadImage--path=" + path);
        // The result comes back through OssResultCallback; when isSuccess is false nothing is
        // shown and the stored avatar stays as it was.
        OSSUtils.Companion.asyncUpLoad(mActivity, path, new OssResultCallback() {
            @Override
            public void OnOssResultListener(boolean isSuccess, OssImgResultBean ossImgResultBean) {
                if (isSuccess) {
                    // The server-side path, not the local crop path, is what upAvatar receives and
                    // what gets cached as "ava".
                    String avatar = ossImgResultBean.getServerPath();
                    //调用上传头像的接口
                    updateAvatar(avatar);
                }
            }
        });
    }

    private void updateAvatar(String avatar) {

        Request<String> request = NoHttp.createStringRequest(Api.upAvatar, RequestMethod.POST);

        request.add("avatar", avatar);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    String message = object.getString("message");
                    // Code 100 means success. The toast uses "message", or "data" when the message
                    // is empty, and then the new path is cached and the views are refreshed.
                    if (object.getInt("code") == 100) {
                        String data = object.getString("data");
                        MyUtils.showToast(mActivity, TextUtils.isEmpty(message) ? data : message);
                        SpUtils.putData(mActivity, "ava", avatar);
                        refreshUserInfo();
                    } else {
                        MyUtils.showToast(mActivity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);

    }

    /**
     * Opens the gallery for one image with a camera entry and returns right after the pick. It
     * crops to a 1:1 square and compresses with a threshold of 100, and the result comes back to
     * onActivityResult under CHOOSE_REQUEST.
     */
    public void selectPic() {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .isCompress(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    /**
     * Refreshes the cached profile from the userInfo endpoint before deciding where the
     * verification row leads, so the branch uses the server's isAuthenWaiter from this response.
     */
    private void getWorkingStatus() {

        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);

        CallServer.getRequestInstance().add(this, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
                        data.optString("restOrWork");
                        // Copies the response fields into default shared preferences under the
                        // keys this screen reads. optString turns a missing field into an empty
                        // string, so an absent value overwrites the older one with "".
                        SpUtils.getDefaultSharedPreferences(EditPersonInfoActivity.this).edit()
                                .putString("isAuthenWaiter", data.optString("isAuthenWaiter"))
                                .putString("user_id", data.optString("userId"))
                                .putString("ava", data.optString("avatar"))
                                .putString("rong_token", data.optString("communicationToken"))
                                .putString("nickName", data.optString("nickName"))
                                .putString("isDeposit", data.optString("isDeposit"))
                                .putString("tackNum", data.optString("tackNum"))
                                .putString("serverNum", data.optString("serverNum"))
                                .putString("mobile", data.optString("mobile"))
                                .putString("mainServer", data.optString("mainServer"))
                                .putString("lat", data.optString("lat"))
                                .putString("lon", data.optString("lon"))
                                .putString("restOrWork", data.optString("restOrWork"))
                                .apply();

                        // "0" prompts for verification and "2" confirms success. "3" or any other
                        // value opens VerifyResultActivity, including the empty string from a
                        // missing field.
                        String state = SpUtils.getString(EditPersonInfoActivity.this, "isAuthenWaiter", "");
                        if (state.equals("0")) {//  0未申请

                            new Sure2DeleteDialog(EditPersonInfoActivity.this, "您还未进行实名认证，是否现在认证？", new DialogCallback() {
                                @Override
                                public void onCallBack(int type, Object... values) {
                                    // The callback opens VerifyIdActivity without checking its
                                    // type argument, so any action that reaches the callback
                                    // starts verification.
                                    Intent intent = new Intent(EditPersonInfoActivity.this, VerifyIdActivity.class);
                                    startActivity(intent);
                                }
                            }).setRightText("去认证").showDialog(false);
                        } else if (state.equals("3")) {

                            Intent intent = new Intent(EditPersonInfoActivity.this, VerifyResultActivity.class);
                            startActivity(intent);
                        } else if (state.equals("2")) {//   2已认证  审核成功

                            new Sure2DeleteDialog(EditPersonInfoActivity.this, "您已实名认证成功！", new DialogCallback() {
                                @Override
                                public void onCallBack(int type, Object... values) {

                                }
                            }).setRightText("确定").showDialog(false);
                        }else {
                            Intent intent = new Intent(EditPersonInfoActivity.this, VerifyResultActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyUtils.showToast(mActivity, "数据异常");
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Unlike the other requests, a failure here only shows a toast and logs nothing.
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, false);


    }

}
