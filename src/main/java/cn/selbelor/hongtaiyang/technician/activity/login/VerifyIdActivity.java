/*
 * Drives a real-name verification screen where the user uploads both sides of an ID card, a face
 * capture and up to four licence pictures, answers a criminal-record question, and then submits
 * everything in one certification request. The type field records which slot the next picture
 * fills. A click sets it, the picker or the face camera supplies a file, and uploadImage sends
 * that file to OSS and stores the returned URL by slot. A front-side upload also starts
 * recognition, which fills the ID number, the name, and the nation, address and sex fields that
 * commit later sends. One FaceUtil instance follows the activity lifecycle and hands each captured
 * face to the callback set in initData.
 */
package cn.selbelor.hongtaiyang.technician.activity.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.VerifyResultActivity;
import cn.selbelor.hongtaiyang.technician.adapter.PictureAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.domain.UrlBean;
import cn.selbelor.hongtaiyang.technician.face.FaceUtil;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;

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

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one switch in onClick handles every clickable view that
 * initViews wires up.
 */
public class VerifyIdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Slot code for the next picture: 0 is the ID front, 1 the back, 2 a face captured on submit,
     * 3 a face captured from the frame, and 4 a licence picture. Clicks set it before a picker or
     * camera opens, and selectImage, uploadImage and the permission callbacks read it.
     */
    private int type = 0;
    private ImageView iv_yes, iv_no;
    private TextView et_t_input;
    private int isPenal = -1;
    /**
     * These four are set only by a successful front-side recognition in uploadVerify and cleared
     * when it reports a non-ID picture. commit sends them as they stand, so they stay null if
     * recognition never succeeded.
     */
    private String nation;//民族
    private String natives;//住址地址
    private String sex;//性别
    private String userName;//姓名

    private FaceUtil faceUtil;
    private PictureAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * URLs built by getFaceStyleImg. An empty or null value means that picture is not uploaded
     * yet: onClick checks faceImg, and commit checks the two card URLs.
     */
    private String faceImg;
    private String frontCard;
    private String backCard;
    private String tempPath;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_verify_id);
        setTitlePadding();
        setTitleText("实名认证");
        // Created here because initViews, initData and the lifecycle callbacks all use this single
        // instance.
        faceUtil = new FaceUtil();
    }

    private TextView tv_id_card, tv_name,tv_face ;
    private ImageView tv_negative_id, iv_face,tv_positive_id;
    private RelativeLayout rl_auth;
    private ImageView ivAuth;
    @Override
    public void initViews() {
        try {
            // A failure to start the camera preview is only printed, so the remaining views are
            // still found and wired below.
            faceUtil.onCreate(mActivity, (TextureView) findViewById(R.id.texture_preview));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_positive_id = findViewById(R.id.tv_positive_id);
        tv_negative_id = findViewById(R.id.tv_negative_id);
        tv_id_card = findViewById(R.id.tv_id_card);
        tv_name = findViewById(R.id.tv_name);
        iv_face = findViewById(R.id.iv_face);
        tv_face = findViewById(R.id.tv_face);

        tv_positive_id.setOnClickListener(this);
        tv_negative_id.setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        // Tapping the face frame starts a face capture into slot 3; see the ll_frame case in
        // onClick.
        findViewById(R.id.ll_frame).setOnClickListener(this);

        iv_yes = findViewById(R.id.iv_yes);
        iv_no = findViewById(R.id.iv_no);
        findViewById(R.id.iv_yes).setOnClickListener(this);
        findViewById(R.id.tv_yes).setOnClickListener(this);
        findViewById(R.id.iv_no).setOnClickListener(this);
        findViewById(R.id.tv_no).setOnClickListener(this);

        et_t_input = findViewById(R.id.et_t_input);
        ivAuth = findViewById(R.id.iv_auth);
        rl_auth = findViewById(R.id.rl_auth);
        rl_auth.setOnClickListener(this);

        //设置recyclerview
        recyclerView = findViewById(R.id.recyclerView);

        // Three pictures per row. The limit of 4 set below matches the 4 that selectImage uses to
        // work out how many more pictures may be picked.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mAdapter = new PictureAdapter(mActivity);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setVideo(false);
        mAdapter.setMaxLength(4);
        mAdapter.setEditMode(true);
        // The tapped position is ignored. Any tap picks more licence pictures into slot 4, the
        // same slot as the rl_auth button.
        mAdapter.setOnPictureClickListener(position -> {
            type = 4;
            selectImage();
        });
    }



    @Override
    public void initData() {
        // The request is queued and returns at once. The bean reaches OSSUtils only when onSucceed
        // runs.
        getOssConfig();
        faceUtil.callback =
                new DialogCallback() {
                    @Override
                    public void onCallBack(int flag, Object... values) {
                        // Only flag 1 carries a face bitmap. It replaces the hint, is saved to a
                        // file and uploaded, and uploadImage files it by the current type: 2 from
                        // the submit button or 3 from the frame.
                        if(flag==1){
                            Bitmap bitmap = (Bitmap) values[0];
                            tv_face.setVisibility(View.GONE);
                            iv_face.setImageBitmap(bitmap);
                            String absolutePath = AtyUtils.saveFile(bitmap).getAbsolutePath();
                            MyUtils.logMore("上传图片1.path="+absolutePath);
                            uploadImage(absolutePath);
                        }
                    }
                };

    }

    /**
     * Loads the storage configuration with a GET and passes the parsed OssConfigBean to OSSUtils.
     * A failure only logs the response code and shows a network toast.
     */
    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("hong_tai_yang获取OSS配置" + response);
                OssConfigBean bean = new Gson().fromJson(response, OssConfigBean.class);
                OSSUtils.Companion.setMBean(bean);
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path) {
        MyUtils.log("上传图片uploadImage--path=" + path);
        // Loading is shown for each upload and hidden in its callback whether the upload succeeded
        // or not. A failed upload changes no field and shows no message.
        showLoading();
        final int slot = type;
        OSSUtils.Companion.asyncUpLoad(mActivity, path, (success, bean) -> {
            hideLoading();
            if (success) {
                // The branch is picked by slot, the value of type when the upload started, not when
                // it finishes. Type 0 stores the front side and starts recognition, 1 stores the back
                // side, 4 adds a licence picture to the grid, 2 stores the face image and goes on
                // to submit, and 3 only stores the face image.
                if (slot == 0) {
                    //正面
                    frontCard = OSSUtils.Companion.getFaceStyleImg(bean.getServerPath());
                    JustGlide.justGlide(mActivity, frontCard, tv_positive_id);
                    // Recognition runs on the stored URL, and its result fills the ID number and
                    // name views that commit later checks and sends.
                    uploadVerify(frontCard);
                } else if(slot == 1) {
                    //背面
                    backCard = OSSUtils.Companion.getFaceStyleImg(bean.getServerPath());
                    JustGlide.justGlide(mActivity, backCard, tv_negative_id);
                }else if (slot == 4){
                    //执业照
                    mAdapter.addData(OSSUtils.Companion.getFaceStyleImg(bean.getServerPath()));
                }else if (slot == 2){
                    //提交
                    faceImg = OSSUtils.Companion.getFaceStyleImg(bean.getServerPath());
                    MyUtils.log("上传人脸照片路径为faceImg="+faceImg+"\nserverPath="+bean.getServerPath());
                    // Submitting continues here because, when faceImg was empty, the submit button
                    // captured the face first.
                    commit();
                }else if(slot == 3){
                    // Stored without submitting, so a later tap on submit finds faceImg set and
                    // calls commit directly.
                    faceImg = OSSUtils.Companion.getFaceStyleImg(bean.getServerPath());
                    MyUtils.log("上传人脸照片路径为faceImg="+faceImg+"\nserverPath="+bean.getServerPath());

                }
            }
        });
    }

    /**
     * 识别身份证
     * id_card_side 身份证正反面 front back
     */
    private void uploadVerify(String url) {
        // Sends the front-side URL for recognition. The response's data field is itself a JSON
        // string that holds words_result, so the response is parsed twice.
        MyUtils.log("上传识别身份证" + url);
        Request<String> request = NoHttp.createStringRequest(Api.verifyId, RequestMethod.POST);
        request.add("url", url);
        request.add("id_card_side", "front");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.optString("data");
                    MyUtils.log("识别身份证data=" + data);
                    // If data is not a JSON object string, this parse throws and the catch only
                    // logs, leaving every field as it was.
                    JSONObject jsonObject1 = new JSONObject(data);
                    JSONObject wordsResult = jsonObject1.optJSONObject("words_result");
                    MyUtils.log("识别身份证words_result=" + wordsResult);
                    String status = wordsResult.optString("image_status");
                    // For a non-ID picture, what an earlier front gave is dropped and the hint
                    // changes. commit() then stops at the empty ID number check.
                    if(status.equals("non_idcard")){
                        tv_id_card.setText("");
                        tv_name.setText("");
                        userName = nation = natives = sex = null;
                        new Sure2DeleteDialog(mActivity,
                                "您上传的并非中华人民共和国居民身份证，若是其他证件请输入相应的证件信息。",
                                new DialogCallback() {
                                    @Override
                                    public void onCallBack(int flag, Object... values) {
                                        tv_id_card.setHint("证件编号");
                                    }
                                }).showDialog(false);
                    }else {
                        // getJSONObject throws when a field such as 公民身份号码 is missing, so a
                        // partial result stops at that field. Values set before it keep their new
                        // content and later fields keep their old content. For example, a missing
                        // 民族 updates the ID, the name and userName but leaves nation, natives and
                        // sex as they were.
                        String idcard = wordsResult.getJSONObject("公民身份号码").optString("words");
                        String name = wordsResult.getJSONObject("姓名").optString("words");
                        MyUtils.log("识别身份证words_result=" + wordsResult + ",idcard=" + idcard + ",name=" + name);
                        tv_id_card.setText(idcard);
                        tv_name.setText(name);
                        userName = name;
                        nation = wordsResult.getJSONObject("民族").optString("words");
                        natives = wordsResult.getJSONObject("住址").optString("words");
                        // sex holds the recognised text such as 男 or 女; commit maps it to 1 or 0.
                        sex = wordsResult.getJSONObject("性别").optString("words");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    MyUtils.log("解析出错" + e.getLocalizedMessage());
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
    protected void onStart() {
        super.onStart();
        // The camera resumes and pauses with the activity's visibility through onStart and onStop.
        faceUtil.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        faceUtil.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_positive_id://正面身份证
                type = 0;
                selectImage();
                break;
            case R.id.tv_negative_id://反面身份证
                type = 1;
                selectImage();
                break;
            case R.id.ll_frame:
                try {
                    // With camera permission, the face is captured into slot 3. Without it, type
                    // is left as it was and FaceUtil asks for the permission.
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {//已授予相机权限
                        type = 3;
                        faceUtil.getFace();
                    } else {
                        faceUtil.checkPermissionAndOpenCamera();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_commit:
                    try {
                        // With no face yet, submitting first captures one into slot 2, and that
                        // upload's callback calls commit. With a face already stored, it submits
                        // at once.
                        if (TextUtils.isEmpty(faceImg)){
                            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {//已授予相机权限
                                type = 2;
                                faceUtil.getFace();
                            } else {
                                faceUtil.checkPermissionAndOpenCamera();
                            }
                        }else {
                            commit();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                break;
            case R.id.iv_yes:
            case R.id.tv_yes://有
                // Choosing yes shows the remark input. Choosing no hides it but keeps its text,
                // which commit then leaves out.
                isPenal = 1;
                et_t_input.setVisibility(View.VISIBLE);
                iv_yes.setImageResource(R.mipmap.selectbox_select);
                iv_no.setImageResource(R.mipmap.selectbox_noselect);
                break;
            case R.id.iv_no:
            case R.id.tv_no://没有
                isPenal = 0;
                et_t_input.setVisibility(View.GONE);
                iv_yes.setImageResource(R.mipmap.selectbox_noselect);
                iv_no.setImageResource(R.mipmap.selectbox_select);
                break;
            case R.id.rl_auth://上传营业执照
                // Same slot as a tap on a grid picture, so the picture goes to the licence list.
                type = 4;
                selectImage();
                break;
        }
    }

    //提交认证
    private void commit(){
        // Checks run in a fixed order and stop at the first failure: front URL, back URL, a
        // recognised ID number, then the criminal-record answer and its remark.
        if (TextUtils.isEmpty(frontCard)){
            MyUtils.showToast(mActivity,"请上传身份证正面照片");
            return;
        }
        if (TextUtils.isEmpty(backCard)){
            MyUtils.showToast(mActivity,"请上传身份证背面照片");
            return;
        }
        if (TextUtils.isEmpty(tv_id_card.getText().toString().trim())){
            MyUtils.showToast(mActivity,"请上传正确的身份证正面照片");
            return;
        }
        // The remark is read even when "no" is chosen and the input is hidden; it is sent as
        // penalRemark only with "yes".
        String content = et_t_input.getText().toString().trim();
        // isPenal is -1 until the user answers, 1 for yes and 0 for no. Yes also requires a non-empty
        // remark.
        if (isPenal == -1) {
            MyUtils.showToast(mActivity, "请如实选择是否有犯罪记录！");
            return;
        }
        if(TextUtils.isEmpty(content)&&isPenal==1){//有犯罪记录但未填写
            MyUtils.showToast(mActivity, "请输入刑事犯罪记录！");
            return;
        }
        MyUtils.log("回传字段nation="+nation+",natives="+natives+",userName="+userName
        + ",sex="+sex);
        Request<String> request = NoHttp.createStringRequest(Api.certification, RequestMethod.POST);
        request.add("idCardFrondImage", frontCard);//身份证正面
        request.add("idCardReverseImage", backCard);//身份证反面
        // The ID number and name come from the views, not the fields, so they are whatever the
        // views show at submit time.
        request.add("idCardNum", tv_id_card.getText().toString().trim() + "");//身份证号码
        request.add("cardName",tv_name.getText().toString().trim()+"");//真实姓名
        request.add("faceImage", faceImg);//人脸照
        List<UrlBean> urlBeanList = new ArrayList<>();
        // Each grid URL becomes one UrlBean. With no licence pictures, proveImages is sent as an
        // empty JSON array.
        for (int i = 0; i <mAdapter.getData().size() ; i++) {
            UrlBean bean = new UrlBean(mAdapter.getData().get(i));
            urlBeanList.add(bean);
        }
        request.add("proveImages",new Gson().toJson(urlBeanList));//从业资格证图片
        MyUtils.log("从业资格证图片proveImages=" + new Gson().toJson(urlBeanList));
        request.add("isPenal", isPenal);//是否有刑事犯罪记录1有，0无
        request.add("penalRemark", isPenal == 1 ? content : "");//刑事犯罪记录备注
        request.add("userName",tv_name.getText().toString().trim()+"");//用户姓名
        request.add("nation",nation);//民族
        request.add("natives",natives);//地址
        // sex is overwritten in place: 男 becomes 1 and 女 becomes 0. Any other value, including
        // null or a value already mapped by an earlier commit, is sent unchanged.
        if("男".equals(sex)){
            sex ="1";
        }else if("女".equals(sex)){
            sex="0";
        }
        request.add("sex",sex);//性别
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    // The server message is always shown. Only code 100 counts as accepted: it
                    // opens the result screen with success 1, stores isAuthenWaiter as 1 and
                    // closes this screen.
                    if (jsonObject.optInt("code") == 100) {
                        startActivity(new Intent(mActivity, VerifyResultActivity.class).putExtra("success", 1));
                        SpUtils.putData(mActivity, "isAuthenWaiter", "1");
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    MyUtils.log("error----" + e.getLocalizedMessage());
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
     * Only types 0, 1 and 4 lead anywhere: 0 and 1 open a single-picture picker and 4 opens a
     * multi-picture picker. When permissions are missing, request code 12 or 13 records which
     * picker onRequestPermissionsResult should open after they are granted.
     */
    private void selectImage() {
        boolean isAllGranted = true;
        for (String per : permissionList3) {
            isAllGranted = isAllGranted && (ContextCompat.checkSelfPermission(mActivity, per) == PackageManager.PERMISSION_GRANTED);
        }
        if (!isAllGranted) {
            new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", ((flag, values) -> {
                if (type == 1 || type == 0) {
                    ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                } else if (type == 4) {
                    ActivityCompat.requestPermissions(mActivity, permissionList3, 13);
                }
            })).showDialog();
        } else {
            if (type == 1 || type == 0) {
                selectOnePic();
            } else if (type == 4) {
                // The remaining room is four minus getRealCount(). For example, with one picture
                // already present, up to three may be chosen.
                selectMorePic(4 - mAdapter.getRealCount());
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyUtils.log("onActivityResult---requestCode=" + requestCode + ",----resultCode=" + resultCode + ",---PictureConfig.CHOOSE_REQUEST=188");
        // A cancelled or failed pick returns here without uploading anything.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {//多图选择
                List<LocalMedia> picList = PictureSelector.obtainMultipleResult(data);
                // Every chosen picture is uploaded separately. Each call copies the current type,
                // so all of them land in the same slot. The real path is preferred and the plain
                // path is used when it is empty.
                for (int i = 0; i < picList.size(); i++) {
                    String path = TextUtils.isEmpty(picList.get(i).getRealPath()) ? picList.get(i).getPath() : picList.get(i).getRealPath();
                    uploadImage(path);
                }
            }// 结果回调
            // For this request code, only the first returned item is uploaded.
            if (requestCode == PictureConfig.REQUEST_CAMERA) {//选择图片
                List<LocalMedia> picList = PictureSelector.obtainMultipleResult(data);
                String originPath = picList.get(0).getRealPath();
                String path = TextUtils.isEmpty(originPath) ? picList.get(0).getPath() : originPath;
                uploadImage(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyUtils.log("1-"+e.getLocalizedMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FaceUtil sees every permission result first, including codes 12 and 13. After that, the
        // denial toast appears whatever the request code was.
        faceUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = true;
        // An empty grantResults array leaves isAllGranted true, so the picker for code 12 or 13
        // still opens.
        for (int grantResult : grantResults) {
            isAllGranted = isAllGranted && (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        if (isAllGranted) {//同意权限
            if (requestCode == 12) {//身份证正反面
                selectOnePic();
            } else if (requestCode == 13) {//从业资格证等多图
                selectMorePic(4 - mAdapter.getRealCount());
            }
        } else {
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // FaceUtil is released before the base class tears the activity down.
        faceUtil.onDestroy();
        super.onDestroy();
    }
}
