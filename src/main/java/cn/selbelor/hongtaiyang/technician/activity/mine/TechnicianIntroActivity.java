/*
 * Shows and edits a technician's resume: text fields plus four picture groups (qualification
 * certificates, health certificates, album, videos), each in a horizontal PictureAdapter list.
 * initViews builds the views and leaves the page read-only, and initData loads the resume and the
 * OSS upload settings. The title button switches between read-only and editing through changeEdit.
 * A press while editing runs the save chain checkQuality, checkHealth, checkPic, checkVideo,
 * updateResume, where each step uploads its group's local files through uploadImage and moves on
 * only when that group's pending counter reaches zero. The shared selectType tells the permission
 * dialog, the pickers and onActivityResult which group to fill.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.PictureAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.domain.TechnicianInfoBean;
import cn.selbelor.hongtaiyang.technician.domain.UrlBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.GlideEngine;
import cn.selbelor.hongtaiyang.technician.utils.HttpUtil;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssResultCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技师简介页面，包含个人资格证、健康证、相册、视频的上传与保存
 */
public class TechnicianIntroActivity extends BaseActivity {
    /**
     * Each list shows one group; while the page is read-only, changeEdit, getInfo and the save
     * success callback hide any list that has no items.
     */
    private RecyclerView  rvZige  ;//个人资格证
    private RecyclerView  rvJianKang  ;//个人健康证
    private RecyclerView  rvXiangce;//相册
    private RecyclerView  rvShipin;//视频

    private TextView tvRighttext ;//保存
    /**
     * Holds the fields that changeEdit enables while editing and disables while read-only; fields
     * not added here are never touched by changeEdit.
     */
    private List<EditText> mEditList = new ArrayList<>() ;
    private EditText  etXingbie;//性别
    private EditText  etJiguan,etJianjie;//籍贯
    private ImageView ivRightimg, ivRightImg2, ivBack;
    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private LinearLayout  llStore;

    private EditText etXingming, etShengao,   etTizhong,etMinzu;
    private EditText etXueli ;//学历
    /**
     * One adapter per group; their getData lists are what the save chain reads, uploads and sends.
     */
    private PictureAdapter mZigeAdapter, mJianKangAdapter, mPicAdapter,mVideoAdapter ;
     /**
      * Set from the adapter's getData when the matching save step runs; uploadImage swaps local
      * paths in them for server paths, and updateResume joins them into the request.
      */
     private List<String> zigeList = new ArrayList<>();//资格证
    private List<String> jiankangList = new ArrayList();//健康证
    private List<String> picList = new ArrayList();//相册 图集
    private List<String> videoList = new ArrayList();//视频
     /**
      * Local files of each group still waiting for a successful upload; counted afresh in the
      * check methods at each save, lowered in uploadImage.
      */
     private int needUploadZigeCount, needUploadJiankangCount , needUploadPicCount,needUploadVideoCount;//需要上传的数量
     /**
      * Set by each adapter's click listener just before selectImage, and read later by room,
      * selectImage and onActivityResult, so picker results land in the group that was clicked
      * last.
      */
     private int selectType = 0;//选择图片种类，0-资格证 1-健康证 2-相册 3-视频
     /**
      * Starts true only so that the changeEdit(false) at the end of initViews flips it, opening
      * the page read-only; true means the button reads 保存 and a press saves.
      */
     private boolean editMode = true;//就是此时处于编辑状态

    @Override
    public void onCreateThisActivity() {
        // initViews looks up every view by id, so it needs this layout set first.
        setContentView(R.layout.activity_technician_intro);
        setTitlePadding();
        setTitleText("技师简介");
    }


    @Override
    public void initViews() {
        rlTitle = (RelativeLayout)   findViewById(R.id.rl_title);
        ivBack =   (ImageView) findViewById(R.id.iv_back);
        tvTitle =   (TextView) findViewById(R.id.tv_title);
        tvRighttext =   (TextView) findViewById(R.id.tv_righttext);
        ivRightImg2 =   (ImageView) findViewById(R.id.iv_right_img2);
        ivRightimg =   (ImageView) findViewById(R.id.iv_rightimg);

        etXingming =   (EditText) findViewById(R.id.et_xingming);
        etShengao =   (EditText) findViewById(R.id.et_shengao);
        etXingbie =   (EditText) findViewById(R.id.et_xingbie);
        etTizhong =   (EditText) findViewById(R.id.et_tizhong);
        etMinzu =   (EditText) findViewById(R.id.et_minzu);
        etXueli =   (EditText) findViewById(R.id.et_xueli);
        etJiguan =   (EditText) findViewById(R.id.et_jiguan);
        etJianjie =   (EditText) findViewById(R.id.et_jianjie);

        rvZige =   (RecyclerView) findViewById(R.id.rv_zige);
        rvJianKang =   (RecyclerView) findViewById(R.id.rv_jiankang);
        rvXiangce =   (RecyclerView) findViewById(R.id.rv_xiangce);
        rvShipin =   (RecyclerView) findViewById(R.id.rv_shipin);
        llStore =   (LinearLayout) findViewById(R.id.ll_store);


        // Opens whichever store page jumpStore picks from the server's binding state.
        llStore.setOnClickListener((v)->{
            jumpStore() ;
        });


        tvRighttext.setVisibility(View.VISIBLE);

        // Each press flips the mode; the true argument makes changeEdit save only when the press
        // comes while editing.
        tvRighttext.setOnClickListener((v) -> {
            changeEdit(true) ;
            //编辑上传的内容
        });
        // Only height, weight, education and intro are toggled; name, sex, nation and native place
        // stay as they are in both modes.
        mEditList.add(etShengao) ;
        mEditList.add(etTizhong) ;
        mEditList.add(etXueli) ;
        mEditList.add(etJianjie) ;

        // Reads 保存 here because editMode starts true; the changeEdit(false) below flips both the
        // mode and this text.
        tvRighttext.setText(editMode ? "保存" : "编辑") ;


        // The certificate list starts with edit and add modes off, and changeEdit never turns its
        // edit mode on, while its listener still sets selectType 0.
        mZigeAdapter = new PictureAdapter(mActivity, false, 3);
        mZigeAdapter.setEditMode(false);
        mZigeAdapter.setAddMode(false);
        mZigeAdapter.setOnPictureClickListener((position) -> {
            selectType = 0 ;
            selectImage();
        });
        rvZige.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvZige.setAdapter(mZigeAdapter);




        mJianKangAdapter = new PictureAdapter(mActivity, false, 3);
        mJianKangAdapter.setOnPictureClickListener((position) -> {

            selectType = 1 ;
            selectImage();
        });
        rvJianKang.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvJianKang.setAdapter(mJianKangAdapter);


        mPicAdapter = new PictureAdapter(mActivity, false, 3);
        mPicAdapter.setOnPictureClickListener((position) -> {

            selectType = 2 ;
            selectImage();
        });
        rvXiangce.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvXiangce.setAdapter(mPicAdapter);

        // Flagged as video and given the add-video icon, unlike the three picture adapters.
        mVideoAdapter = new PictureAdapter(mActivity, true, 3);
        mVideoAdapter.setVideo(true);
        mVideoAdapter.setAddResource(R.mipmap.add_video);
        mVideoAdapter.setOnPictureClickListener((position) -> {

            selectType = 3 ;
            selectImage();
        });
        rvShipin.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvShipin.setAdapter(mVideoAdapter);

        // Flips editMode from true to false without saving, so the page opens read-only and each
        // list with no items is hidden.
        changeEdit(false);
    }

    /**
     * Asks the server whether this technician has a bound store: code 100 with a non-empty shopId
     * opens MyBindStoreActivity, while an empty shopId or any other code opens
     * ToBindStoreActivity.
     */
    private void jumpStore() {

        if (!checkLogin()) {
            return;
        }


        Request<String> request;
        request = NoHttp.createStringRequest(Api.waiterBindShop, RequestMethod.POST);


        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // getJSONObject throws when data is missing, so the catch below ends the
                        // call without opening any page.
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (TextUtils.isEmpty(object.optString("shopId"))) {//没有门店id，则去绑定门店
                            startActivity(new Intent(mActivity, ToBindStoreActivity.class));
                        } else startActivity(new Intent(mActivity, MyBindStoreActivity.class));
                    } else {
                        startActivity(new Intent(mActivity, ToBindStoreActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                // A network failure only logs the code and exception and shows a toast; no page
                // opens.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);

    }

    /**
     * Saving starts before the flip: checkQuality runs while editMode is still true, and with no
     * local files it goes straight through to updateResume. Example: editing, then a press runs
     * checkQuality, sets editMode false, disables the four fields and hides empty lists;
     * read-only, then a press only sets editMode true.
     */
    public  void changeEdit(boolean needGetInfo){//切换编辑/只读状态，从编辑状态点击保存时先提交数据
        if ( editMode && needGetInfo){//点击保存提交之后
            checkQuality();//检查数据可以上传了
        }
        // The page turns read-only right after the save has started, without waiting for uploads
        // or the server reply; a failed upload or reply turns it back to editing.
        editMode =  !editMode ;

        for (  int i = 0; i < mEditList.size(); i++) {
            mEditList.get(i).setEnabled(editMode);
        }
        // The certificate list stays non-editable in both modes, and its max length is never set
        // in this method.
        mZigeAdapter.setEditMode(false);//从业资格证默认不能编辑
        mJianKangAdapter.setEditMode(editMode);
        mPicAdapter.setEditMode( editMode);
        mVideoAdapter.setEditMode( editMode);


        // While editing, every list is shown, and the health, album and video lists take a max
        // length of 3, the same limit room() uses.
        if(editMode){
            rvZige.setVisibility(View.VISIBLE);
            rvJianKang.setVisibility(View.VISIBLE);
            rvXiangce.setVisibility(View.VISIBLE);
            rvShipin.setVisibility(View.VISIBLE);
            mJianKangAdapter.setMaxLength(3);
            mPicAdapter.setMaxLength(3);
            mVideoAdapter.setMaxLength(3);
        } else {
            // In read-only mode each of the three editable lists has its max length set to its
            // item count, for example 2 album pictures give a max length of 2.
            rvZige.setVisibility( mZigeAdapter.getData().size() == 0 ? View.GONE : View.VISIBLE );//没有数据就隐藏
            rvJianKang.setVisibility(mJianKangAdapter.getData().size() == 0 ?View.GONE : View.VISIBLE );//没有数据就隐藏
            rvXiangce.setVisibility(mPicAdapter.getData().size() == 0 ? View.GONE: View.VISIBLE );//没有数据就隐藏
            rvShipin.setVisibility(mVideoAdapter.getData().size() == 0 ? View.GONE: View.VISIBLE );//没有数据就隐藏
            mJianKangAdapter.setMaxLength(mJianKangAdapter.getData().size());
            mPicAdapter.setMaxLength( mPicAdapter.getData().size());
            mVideoAdapter.setMaxLength( mVideoAdapter.getData().size());


        }


        tvRighttext.setText(editMode ? "保存" : "编辑");
    }

    /**
     * Last step of the save chain, reached from checkVideo or from the final video upload
     * callback, once every group's local paths in the lists have been replaced.
     */
    private void updateResume() {


        String sex = "" + etXingbie.getText().toString();
        String userName = "" + etXingming.getText().toString();
        String high = "" + etShengao.getText().toString();
        String weight = "" + etTizhong.getText().toString();
        String nation = "" + etMinzu.getText().toString();
        String education = "" + etXueli.getText().toString();
        String natives = "" + etJiguan.getText().toString();
        String userSelfinfo = "" + etJianjie.getText().toString();



        Map<String, String> map = new HashMap<>();
        map.put("sex", sex);
        map.put("userName", userName);
        map.put("high", high);
        map.put("weight", weight);
        map.put("nation", nation);
        map.put("education", education);
        map.put("natives", natives);
        map.put("userSelfinfo", userSelfinfo);


        // Joins with commas and drops the trailing one: [a, b] gives "a,b," and then "a,b"; an
        // empty list stays "" because the length check fails.
        StringBuilder zigeSb = new StringBuilder();
        for (int i = 0; i < zigeList.size(); i++) {
            zigeSb.append(zigeList.get(i));
            zigeSb.append(",");
        }
        if (zigeSb.length() > 1) {//删除最后一个 ，
            zigeSb.deleteCharAt(zigeSb.length() - 1);
        }
        // getInfo reads certificates back from proveImages as a JSON array of objects with url, so
        // the sent and loaded formats differ.
        map.put("proveImage", zigeSb.toString());


        // Health, album and video lists are joined the same way and sent as healthImage,
        // userImages and userVideos.
        StringBuilder healthSb = new StringBuilder();
        for (int i = 0; i < jiankangList.size(); i++) {
            healthSb.append(jiankangList.get(i));
            healthSb.append(",");
        }
        if (healthSb.length() > 1) {//删除最后一个 ，
            healthSb.deleteCharAt(healthSb.length() - 1);
        }
        map.put("healthImage", healthSb.toString());


        StringBuilder picSb = new StringBuilder();
        for (int i = 0; i < picList.size(); i++) {
            picSb.append(picList.get(i));
            picSb.append(",");
        }
        if (picSb.length() > 1) {//删除最后一个 ，
            picSb.deleteCharAt(picSb.length() - 1);
        }
        map.put("userImages", picSb.toString());


        StringBuilder videoSb = new StringBuilder();
        for (int i = 0; i < videoList.size(); i++) {
            videoSb.append(videoList.get(i));
            videoSb.append(",");
        }
        if (videoSb.length() > 1) {//删除最后一个 ，
            videoSb.deleteCharAt(videoSb.length() - 1);
        }
        map.put("userVideos", videoSb.toString());

        // The user id comes from shared preferences under user_id, with an empty string when
        // nothing is stored.
        map.put("userId", SpUtils.getString(mActivity,"user_id",""));

        MyUtils.log("上传个人简介" + map);

        HttpUtil.postRequest(mActivity, Api.updateResume, map, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String result) {

                // Leaves the page read-only, hides empty lists and sets the button to 编辑; the max
                // lengths stay as changeEdit set them when the save began.
                showMessage("修改成功");
                editMode =  false;
                rvZige.setVisibility( mZigeAdapter.getData().size() == 0 ? View.GONE : View.VISIBLE );//没有数据就隐藏
                rvJianKang.setVisibility(mJianKangAdapter.getData().size() == 0 ?View.GONE : View.VISIBLE );//没有数据就隐藏
                rvXiangce.setVisibility(mPicAdapter.getData().size() == 0 ? View.GONE: View.VISIBLE );//没有数据就隐藏
                rvShipin.setVisibility(mVideoAdapter.getData().size() == 0 ? View.GONE: View.VISIBLE );//没有数据就隐藏

                tvRighttext.setText("编辑");
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
                // changeEdit already made the page read-only when saving began, so this flips it
                // back to editing without starting another save.
                if (!editMode) changeEdit(false);//未保存，回到编辑状态
            }
        });
    }


    @Override
    public void initData() {
        // Two independent requests: the resume fills the page, and the OSS settings are needed
        // before uploadImage can upload anything.
        getInfo();


        getOssConfig();//上传图片的oss配置

    }

    /**
     * 检查数据可以上传了
     */
    private void checkQuality() {
        zigeList = mZigeAdapter.getData();

        MyUtils.log("检查从业资格证zigeList = "+zigeList);
        if (zigeList.size() == 0) {
            checkHealth();
        } else {
            needUploadZigeCount = 0;//每次保存重新计数
            for (int i = 0; i < zigeList.size(); i++) {
                // Both http and https URLs start with http and count as uploaded; any other
                // string, such as a file path, is treated as local.
                if (!zigeList.get(i).startsWith("http")) {//本地图片才上传
                    needUploadZigeCount++;
                }
            }
            // The count is complete before any upload starts, so no callback can bring it to zero
            // while files are still being counted.
            if (needUploadZigeCount == 0) {
                checkHealth();
            } else
                for (int i = 0; i < zigeList.size(); i++) {
                    if (!zigeList.get(i).startsWith("http")) {//本地图片才上传
                         uploadImage(zigeList.get(i), 0);//类型从业资格证，0
                    }
                }
        }
    }


    /**
     * 检查完从业资格证，检查健康证
     */
    private void checkHealth() {
        // Same pattern as checkQuality: local health pictures go up as type 1, and checkPic
        // follows once none are left.
        jiankangList = mJianKangAdapter.getData();
        MyUtils.log("检查健康证jiankangList = "+jiankangList);
        if (jiankangList.size() == 0) {
            checkPic();
        } else {
            needUploadJiankangCount = 0;
            for (int i = 0; i < jiankangList.size(); i++) {
                if (!jiankangList.get(i).startsWith("http")) {//本地图片才上传
                    needUploadJiankangCount++;
                }
            }
            if (needUploadJiankangCount == 0) {
                checkPic();
            } else
                for (int i = 0; i < jiankangList.size(); i++) {
                    if (!jiankangList.get(i).startsWith("http")) {//本地图片才上传

                        uploadImage(jiankangList.get(i), 1);//类型健康证，1
                    }
                }
        }

    }
    private void checkPic() {//检查相册

         // Third step: local album pictures go up as type 2, and the chain then reaches
         // checkVideo.
         picList = mPicAdapter.getData();
        MyUtils.log("检查相册picList = "+picList+(picList.size()==0));
        if (picList.size() == 0) {
            checkVideo();
        } else {
            needUploadPicCount = 0;
            for (int i = 0; i < picList.size(); i++) {
                if (!picList.get(i).startsWith("http")) {//本地图片才上传
                    needUploadPicCount++;
                }
            }
            if (needUploadPicCount == 0) {
                checkVideo();
            } else
                for (int i = 0; i < picList.size(); i++) {
                    if (!picList.get(i).startsWith("http")) {//本地图片才上传

                        uploadImage(picList.get(i), 2);//类型相册，2
                    }
                }
        }
    }
    private void checkVideo() {//检查视频

        // Last check: with nothing local it calls updateResume directly, otherwise the video
        // callback that brings the count to zero does.
        videoList = mVideoAdapter.getData();
        MyUtils.log("检查相册videoList = "+videoList+(videoList.size()==0));
        if (videoList.size() == 0) {
            updateResume();
        } else {
            needUploadVideoCount = 0;
            for (int i = 0; i < videoList.size(); i++) {
                if (!videoList.get(i).startsWith("http")) {//本地视频才上传
                    needUploadVideoCount++;
                }
            }
            if (needUploadVideoCount == 0) {
                updateResume();
            } else
                for (int i = 0; i < videoList.size(); i++) {
                    if (!videoList.get(i).startsWith("http")) {//本地视频才上传

                        uploadImage(videoList.get(i), 3);//类型视频，3
                    }
                }
        }
    }

    /**
     * Opens the picker for the group in selectType only when every permission in permissionList3
     * is granted; otherwise the notice dialog lets the user request them.
     */
    private void selectImage() {
        boolean hasPermission = true;
        // After the first denied permission, && skips the remaining checkSelfPermission calls, and
        // hasPermission stays false.
        for (String permission : permissionList3) {
            hasPermission = hasPermission && ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (!hasPermission) {

            new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                @Override
                public void onCallBack(int type, Object... values) {
                    // Dialog types 0, 1 and 2 all request with code 188 and type 3 with 75;
                    // onRequestPermissionsResult opens the single-crop picker for 188 and matches
                    // no case for 75.
                    if (type == 0) {
                        ActivityCompat.requestPermissions(mActivity, permissionList3, 188);
                    } else if (type == 1) {
                        ActivityCompat.requestPermissions(mActivity, permissionList3, 188);

                    } else if (type == 2) {//选取相册图片
                        ActivityCompat.requestPermissions(mActivity, permissionList3, 188);

                    }  else if (type == 3) {//选取视频
                        ActivityCompat.requestPermissions(mActivity, permissionList3, 75);

                    }
                }
            }).showDialog();
        } else {
            // Videos use the video picker, album photos are picked without cropping, and
            // certificates and health photos go through the crop picker, each up to the room left
            // in its group of 3.
            if(selectType == 3){//选取视频
                chooseVideo() ;
            }else
                if(selectType == 2){//选取相册
                    selectMorePic(room());
                }else selectMorePicCrop(room());

        }
    }

    /**
     * 当前分组还能添加的图片数：最多3张减去已有的
     */
    private int room() {
        // Example: selectType 1 with 1 health picture gives 2. Any selectType other than 0 or 1,
        // including 3, counts the album adapter.
        return 3 - (selectType == 0 ? mZigeAdapter : selectType == 1 ? mJianKangAdapter : mPicAdapter).getRealCount();
    }

    private void chooseVideo() {

        if (MyUtils.isMIUI()) {//小米系统打开内置视频选择
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), REQUEST_VIDEO_CODE);
        } else {//选择视频
            PictureSelector.create(mActivity)
                    .openGallery(PictureMimeType.ofVideo())
                    .selectionMode(PictureConfig.MULTIPLE)
                    .maxSelectNum(3)
                    .isSingleDirectReturn(true)
                    .isCamera(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isEnableCrop(false).forResult(REQUEST_VIDEO_CODE);


        }

    }

    /**
     * Fetches the OSS upload settings and stores them on OSSUtils.Companion, the object
     * uploadImage uploads through.
     */
    private void getOssConfig() {


        Request<String> request;
        request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);


        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("hong_tai_yang获取OSS配置" + response);
                // The whole response body is parsed as OssConfigBean, not a data field inside it.
                OssConfigBean ossConfigBean = new Gson().fromJson(response, OssConfigBean.class);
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
     * 调用OSS，上传图片或视频
     *
     * @param filePath 本地文件路径
     */
    private void uploadImage(String filePath, int type) {//type 0-资格证 1-健康证 2-相册 3-视频

        MyUtils.log("上传图片uploadImage--path=" + filePath);

        // The callback finds the group by type, replaces every entry equal to filePath with the
        // server path, lowers that group's counter and, at zero, calls the next step.
        OSSUtils.Companion.asyncUpLoad(mActivity, filePath, new OssResultCallback() {
            @Override
            public void OnOssResultListener(boolean success, OssImgResultBean ossBean) {
                //回传上传是否成功及上传结果
                if (success) {
                    // An exception here is only printed, so the rest of this callback is skipped
                    // with no message and the page stays read-only.
                    try {
                        if (type == 0) {//从业资格证
                            for (int i = 0; i < zigeList.size(); i++) {//替换list对应地址
                                if (zigeList.get(i).equals(filePath)) {
                                    zigeList.set(i, ossBean.getServerPath());
                                }
                            }
                            needUploadZigeCount--;
                            // Only the callback that brings the count to zero moves the chain on,
                            // so the next group starts once, after every file of this group was
                            // uploaded. A callback with success false leaves the count above
                            // zero, so the chain does not go on (see the else branch below).
                            if (needUploadZigeCount == 0) {
                                checkHealth();
                            }
                        } else if (type == 1) {//健康证
                            for (int i = 0; i < jiankangList.size(); i++) {//替换list对应地址
                                if (jiankangList.get(i).equals(filePath)) {
                                    jiankangList.set(i, ossBean.getServerPath());
                                }
                            }
                            needUploadJiankangCount--;
                            if (needUploadJiankangCount == 0) {
                                checkPic();
                            }
                        } else if (type == 2) {//相册
                            MyUtils.log("替换图片前picList="+String.valueOf(picList));

                            for (int i = 0; i < picList.size(); i++) {//替换list对应地址
                                if (picList.get(i).equals(filePath)) {
                                    picList.set(i, ossBean.getServerPath());
                                    MyUtils.log("替换图片后picList="+String.valueOf(picList));

                                }
                            }

                            needUploadPicCount--;
                            if (needUploadPicCount == 0) {
                                checkVideo();//检查视频之后才上传所有内容
                            }
                        }else if (type == 3) {//视频
                            for (int i = 0; i < videoList.size(); i++) {//替换list对应地址
                                if (videoList.get(i).equals(filePath)) {
                                    videoList.set(i, ossBean.getServerPath());
                                }
                            }

                            needUploadVideoCount--;
                            if (needUploadVideoCount == 0) {
                                updateResume();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//上传失败：提示并回到编辑状态，可再次保存
                    // Each failed file shows the message, but only the first flips back to
                    // editing, because later ones find editMode already true.
                    showMessage("文件上传失败，请重新保存");
                    if (!editMode) changeEdit(false);
                }
            }
        });

    }


    /**
     * Loads the resume with no parameters. A createTime that is empty or the text null counts as
     * no resume: all fields are cleared and the lists are left as they are.
     */
    private void getInfo() {

        HttpUtil.postRequest(mActivity, Api.personalResume, null, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject object = jsonObject.optJSONObject("data");
                    TechnicianInfoBean bean = new Gson().fromJson(object.toString(), TechnicianInfoBean.class);
                    MyUtils.log("个人简历解析后"+bean);
                    if(!"null".equals( bean.createTime) &&   !TextUtils.isEmpty(bean.createTime)){

                        etXingming.setText(bean.userName);
                        etShengao.setText(bean.high);
                        // Sex may come as a code or a word: 0 or 女 gives 女, 1 or 男 gives 男, and
                        // anything else gives an empty field.
                        etXingbie.setText("0".equals(bean.sex) ? "女" : ("1".equals(bean.sex) || "男".equals(bean.sex)) ? "男" : "女".equals(bean.sex) ? "女" : "") ;
                        etTizhong. setText(bean.weight);
                        etMinzu.setText(bean.nation);
                        etXueli.setText(bean.education);
                        etJiguan.setText(bean.natives);
                        etJianjie.setText(bean.userSelfinfo);

                        // Each group check also rejects the literal string null. Certificates come
                        // as a JSON array of objects with url; the other groups come as comma
                        // lists, so "a,b" gives [a, b].
                        if(!"null".equals( bean.proveImages) && !TextUtils.isEmpty(bean.proveImages) && bean.proveImages != null){//如果为空，则不用添加图集
                            String proveImages =  bean.proveImages;
                            List<UrlBean> proveImagesList = new Gson().fromJson(proveImages, new TypeToken<List<UrlBean>>() {
                            }.getType());
                            for (int i = 0 ; i < proveImagesList.size(); i++) {
                                mZigeAdapter.addData(proveImagesList.get(i).url);//资格证图片
                            }
                            MyUtils.log("获取从业资格证" );
                        }


                        if(!"null".equals( bean.healthImage) && !TextUtils.isEmpty(bean.healthImage) && bean.healthImage != null){//如果为空，则不用添加图集
                            String[] healthImage =  bean.healthImage.split(",");
                            mJianKangAdapter.addDatas(Arrays.asList(healthImage));
                            // Matches read-only mode, where max length equals the loaded count;
                            // getInfo does not set one for certificates.
                            mJianKangAdapter.setMaxLength(mJianKangAdapter.getData().size());
                        }


                        if(!"null".equals( bean.imgs) && !TextUtils.isEmpty(bean.imgs) && bean.imgs != null){//如果为空，则不用添加图集
                            MyUtils.log("相册添加数据imgs="+bean.imgs);
                             String[] xcs =  bean.imgs.split(",");
                                mPicAdapter.addDatas(Arrays.asList(xcs));
                            mPicAdapter.setMaxLength( mPicAdapter.getData().size() );
                        }


                        if(!"null".equals( bean.videos) && !TextUtils.isEmpty(bean.videos) && bean.videos != null){//如果为空，则不用添加视频
                            MyUtils.log("视频添加数据videos="+bean.videos);
                             String[] videos =  bean.videos.split(",");
                            mVideoAdapter.addDatas(Arrays.asList(videos));
                            mVideoAdapter.setMaxLength( mVideoAdapter.getData().size() );
                        }

                        // Hides empty lists, the same as changeEdit's read-only branch, since the
                        // page opens read-only.
                        rvZige.setVisibility( mZigeAdapter.getData().size() == 0 ? View.GONE : View.VISIBLE );//没有数据就隐藏
                        rvJianKang.setVisibility(mJianKangAdapter.getData().size() == 0 ?View.GONE : View.VISIBLE );//没有数据就隐藏
                        rvXiangce.setVisibility(mPicAdapter.getData().size() == 0 ? View.GONE: View.VISIBLE );//没有数据就隐藏
                        rvShipin.setVisibility(mVideoAdapter.getData().size() == 0 ? View.GONE: View.VISIBLE );//没有数据就隐藏

                        MyUtils.log("获取个人简历,mPicAdapter="+mPicAdapter.getData()+",mVideoAdapter="+mVideoAdapter.getData());
                        MyUtils.log("获取个人简历,rvXiangce.visibiilty=VISIBLE?"+(rvXiangce.getVisibility() == View.VISIBLE)+",mVideoAdapter="+mVideoAdapter.getData());
                    }else {
                        etXingming.setText("");
                        etShengao.setText("");
                        etXingbie.setText("");
                        etTizhong. setText("");
                        etMinzu.setText("");
                        etXueli.setText("");
                        etJiguan.setText("");
                        etJianjie.setText("");
                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


            // A failed load leaves the page as initViews built it, with no message.
            @Override
            public void onFail(String message) {

            }
        });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        MyUtils.log("选择相册返回" + resultCode + "---" + requestCode);
        // Pictures go to the group in selectType as it was when the picker opened; selectType 3
        // matches no case here, because videos come back under REQUEST_VIDEO_CODE.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {//选择图片

            List photos = PictureSelector.obtainMultipleResult(data);
            MyUtils.log("选择相册结果" + photos);
            MyUtils.log("选择相册后加载图片" + selectType);
            //选择完成 加入到适配器中
            switch (selectType) {
                case 0: //上传资格证
                    mZigeAdapter.addData(photos);
                    break;
                 case 1: //上传健康证
                     mJianKangAdapter.addData(photos);
                     break;
                case 2: //上传相册
                    mPicAdapter.addData(photos);
                    break;
            }


        } else if (requestCode == REQUEST_VIDEO_CODE) {//选择视频

            // Results from both video pickers, the MIUI intent and PictureSelector, are read here
            // with PictureSelector.obtainMultipleResult.
            List photos = PictureSelector.obtainMultipleResult(data);
            MyUtils.log("选择视频结果" + photos);

             mVideoAdapter.addData(photos);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults leaves allSuccess true, so the switch still runs.
        boolean allSuccess = true;
        for (int result : grantResults) {
            allSuccess = allSuccess & (result == PackageManager.PERMISSION_GRANTED);
        }
        if (allSuccess) {
            // 188 and 189 open the single-crop picker, and 190 and 191 the multi-crop picker up to
            // the room left in the current group; 75 and any other code open nothing when granted.
            switch (requestCode) {
                case 188://选取图片
                case 189:
                    selectOnePicCrop();
                    break;
                case 190:
                case 191://选取相册图片
                    selectMorePicCrop(room());//选截取图片，至多补满三张
                    break;

                default:
                    break;

            }
        } else {
            // Any denied permission gives this toast, whatever the request code.
            MyUtils.showToast(mActivity, "权限已被拒绝，请在应用中心手动开启权限");

        }

    }
}
