/*
 * Runs the screen for composing a post made of text plus either up to nine pictures or one video,
 * starting from one media entry passed in the launching intent. Two lists are kept side by side:
 * imageList holds the paths the grid adapter shows, and imageArr holds the {"url": ...} objects
 * that are sent to the server, each appended in the same order. Tapping the grid's add cell checks
 * permissions, opens PictureSelector, and hands its result to onActivityResult. From there the
 * chosen files are uploaded through OSSUtils (a video is compressed first), and the returned
 * server paths are appended to both lists. The OSS settings are fetched in initData and stored on
 * OSSUtils. The title-bar button then validates the text and posts everything to Api.pushShow.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.ImageSelectAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.FileSizeUtils;
import cn.selbelor.hongtaiyang.technician.utils.FileUtils;
import cn.selbelor.hongtaiyang.technician.utils.GlideEngine;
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
 * Uses permissionList, permissionList3, mActivity and the title helpers from BaseActivity.
 */
public class CreateActiveActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_fill_mark;
    private ImageSelectAdapter imageSelectAdapter;
    private List<String> imageList = new ArrayList<>();
    private int type;//0-图片，其他-视频

    private final int TOTAL_PIC_COUNT = 9;//图片可选数目
    /**
     * Becomes the imageOrVideo parameter, so its length decides whether the screen has any media
     * at all. Delete callbacks remove from it by the adapter's index, which only stays correct
     * while it is aligned with imageList.
     */
    private JSONArray imageArr = new JSONArray();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_create_active);
        setTitlePadding();
        setTitleText("发布动态");
        // The right-hand title text is the submit button, and this activity handles its click in
        // onClick.
        TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
        tv_righttext.setText("保存");
        tv_righttext.setVisibility(View.VISIBLE);
        tv_righttext.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        et_fill_mark = findViewById(R.id.et_fill_mark);
        GridView gv_select_imgs = findViewById(R.id.gv_select_imgs);
        // A missing extra falls back to 0, which means picture mode.
        type = getIntent().getIntExtra("type", 0);
        String data = getIntent().getStringExtra("data");
        try {
            // "data" is the uploaded file's server path (MyActiveListActivity), "path" its local copy.
            JSONObject jsonObject = new JSONObject().put("url", data);
            imageArr.put(jsonObject);
            imageList.add(getIntent().getStringExtra("path"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The mode fixes the adapter for the whole screen. Picture mode uses the false flag with a
        // limit of nine; video mode uses the true flag with a limit of one.
        if (type == 0) {
            imageSelectAdapter = new ImageSelectAdapter(mActivity, imageList, false);
            imageSelectAdapter.setCallBack(new DialogCallback() {
                @Override
                public void onCallBack(int what, Object... objects) {
                    // A what of -1 is a delete, with the position in objects[0]. Only imageArr is
                    // trimmed here. Any other value is a tap on the add cell.
                    if (what == -1) {//删除
                        imageArr.remove((int) objects[0]);
                    } else {
                        // Every entry of permissionList3 must be granted. Because of the
                        // short-circuiting &&, checking stops at the first denied permission.
                        boolean hasPermissions = true;
                        for (String permission : permissionList3) {
                            hasPermissions = hasPermissions && (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED);
                        }
                        if (!hasPermissions) {
                            // A what of 1 from the notice dialog starts the system request with
                            // code 12. That code is picked up in onRequestPermissionsResult, which
                            // then opens the picture picker.
                            new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                                @Override
                                public void onCallBack(int what, Object... objects) {
                                    if (what == 1) {
                                        ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                                    }
                                }
                            }).showDialog();
                        } else {
                            // Asks only for the free slots. For example, with 3 items in imageList
                            // the picker allows 9 - 3 = 6.
                            selectMorePic(TOTAL_PIC_COUNT - imageList.size());
                        }
                    }
                }
            });
            imageSelectAdapter.setMaxCount(TOTAL_PIC_COUNT);
        } else {
            imageSelectAdapter = new ImageSelectAdapter(mActivity, imageList, true);
            imageSelectAdapter.setMaxCount(1);
            imageSelectAdapter.setCallBack(new DialogCallback() {
                @Override
                public void onCallBack(int what, Object... objects) {
                    boolean hasPermissions = true;
                    if (what == -1) { //删除
                        imageArr.remove((int) objects[0]);
                    } else {
                        // Video mode checks permissionList instead, and it asks with request code
                        // 10.
                        for (String permission : permissionList) {
                            hasPermissions = hasPermissions && (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED);
                        }
                        if (!hasPermissions) {
                            new PermissonNoticeDialog(mActivity, "访问媒体库需要授权<手机存储权限>。\n录制视频需要授权<录音权限><摄像头权限>。", new DialogCallback() {
                                @Override
                                public void onCallBack(int what, Object... objects) {
                                    if (what == 1) {
                                        ActivityCompat.requestPermissions(mActivity, permissionList, 10);
                                    }
                                }
                            }).showDialog();
                        } else {
                            // Opens a single-video picker that also allows recording of up to 60
                            // seconds. The result comes back under CHOOSE_REQUEST to
                            // onActivityResult.
                            PictureSelector.create(mActivity)
                                    .openGallery(PictureMimeType.ofVideo())//只选视频
                                    .selectionMode(PictureConfig.SINGLE)
                                    .isCamera(true)//可录像
                                    .maxVideoSelectNum(1)//视频多选时最大数量
                                    .maxSelectNum(1)
                                    .minSelectNum(1)
                                    .imageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
                                    .isEnableCrop(false)// 是否裁剪
                                    .isWithVideoImage(false)
                                    .videoMaxSecond(60)//视频最大秒
                                    .forResult(PictureConfig.CHOOSE_REQUEST);
                        }
                    }
                }
            });
        }
        gv_select_imgs.setAdapter(imageSelectAdapter);
    }

    @Override
    public void initData() {
        // The OSS settings must be stored on OSSUtils before the first upload goes through it.
        getOssConfig();
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed first, so a post of only spaces counts as empty and is rejected
        // before the media check.
        String content = et_fill_mark.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MyUtils.showToast(mActivity, "请输入内容");
            return;
        } else if (imageArr.length() == 0) {
            MyUtils.showToast(mActivity, "至少上传一张图片或视频");
            return;
        }
        Request<String> request = NoHttp.createStringRequest(Api.pushShow, RequestMethod.POST);
        request.add("content", content);
        // The server's flag is the reverse of type: picture mode (0) sends "1" and video mode
        // sends "0".
        request.add("showType", type == 0 ? "1" : "0");
        // Sent as a JSON string, for example [{"url":"a.jpg"},{"url":"b.jpg"}].
        request.add("imageOrVideo", imageArr.toString());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    // Only code 100 fires MessageEvent(10) and closes the screen. Any other code
                    // just shows the server message. Parse errors are printed and ignored.
                    if (jsonObject.getInt("code") == 100) {
                        EventBus.getDefault().post(new MessageEvent(10));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A network failure keeps the screen open with everything entered, so the user can
                // tap save again.
                MyUtils.log("失败" + " 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If grantResults is empty, the loop never runs and the result counts as granted.
        boolean hasAllGranted = true;
        for (int grantResult : grantResults) {
            hasAllGranted = hasAllGranted && (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        if (hasAllGranted) {
            // Code 10 opens the same video picker as the grid callback in video mode.
            if (requestCode == 10) {//选择视频的权限
                PictureSelector.create(mActivity)
                        .openGallery(PictureMimeType.ofVideo())//只选视频
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true)//可录像
                        .maxVideoSelectNum(1)//视频多选时最大数量
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
                        .isEnableCrop(false)// 是否裁剪
                        .isWithVideoImage(false)
                        .videoMaxSecond(60)//视频最大秒
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else if (requestCode == 11) {
                // Code 11 is not requested anywhere in this class; it goes to selectVideo.
                selectVideo();
            } else if (requestCode == 12) {
                // Code 12 resumes the picture selection that was interrupted by the permission
                // request.
                selectMorePic(TOTAL_PIC_COUNT - imageList.size());
            }
        } else {
            // One denial is enough to show this toast, and nothing is opened.
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the lists stay unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST://选择返回
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);// 图片选择结果回调
                    List<String> path = new ArrayList<>();
                    for (int i = 0; i < selectList.size(); i++) {
                        // Prefers the real file path and falls back to getPath when the real path
                        // is empty.
                        String realPath = selectList.get(i).getRealPath();
                        if (TextUtils.isEmpty(realPath)) {
                            realPath = selectList.get(i).getPath();
                        }
                        path.add(realPath);
                    }
                    // The first item's MIME type decides how the whole selection is handled. The
                    // single-selection video picker is what keeps videos and pictures from being
                    // mixed.
                    if (selectList.get(0).getMimeType().startsWith("video")) {//选取视频后
                        // The duration comes back in milliseconds and is turned into whole
                        // seconds. The size is read with unit 3, which the dialog shows as MB.
                        int localVideoDuration = FileUtils.getLocalVideoDuration(path.get(0)) / 1000;
                        double fileOrFilesSize = FileSizeUtils.getFileOrFilesSize(path.get(0), 3);
                        MyUtils.log("localVideoDuration::" + localVideoDuration);
                        MyUtils.log("fileOrFilesSize::" + fileOrFilesSize);
                        // For example, 95 seconds gives fen = 1 and shi = 35, which is shown as
                        // "01:35".
                        int shi = localVideoDuration % 60;//秒
                        int fen = localVideoDuration / 60;//分
                        String fileName = (new File(path.get(0))).getName();
                        // A clip under 30 seconds and no larger than 10 MB goes straight to
                        // compression and upload. Anything longer or larger first shows a
                        // confirmation dialog with its name, length and size.
                        if (localVideoDuration < 30 && !(fileOrFilesSize > 10)) {//时长较短且不超过10MB时直接上传
                            eVideo(path);
                        } else {
                            String content = "视频：" + fileName + "\n\n" +
                                    "视频总时长：" + (fen < 10 ? "0" + fen : fen) + ":" + (shi < 10 ? "0" + shi : shi) + "\n" +
                                    "文件大小：" + MyUtils.get1Point(fileOrFilesSize) + "MB" + "\n\n" +
                                    "视频文件过大会导致上传时间较长，是否继续上传？";
                            // The callback does not look at what; every call to it starts eVideo.
                            new Sure2DeleteDialog(mActivity, content, new DialogCallback() {
                                @Override
                                public void onCallBack(int what, Object... objects) {
                                    eVideo(path);
                                }
                            }).setContentGravity(Gravity.START).showDialog();
                        }
                    } else {//选取照片后
                        // All picked pictures go up together as one upload batch.
                        uploadFile(path);
                    }
                    break;
            }
        }
    }

    /**
     * Only path.get(0) is compressed. The upload then uses the compressed file from objects[0],
     * not the original.
     */
    private void eVideo(List<String> path) {
        VideoUtils.compressVideo(mActivity, path.get(0), new DialogCallback() {
            @Override
            public void onCallBack(int what, Object... objects) {
                //压缩完成后上传压缩后的视频
                String videoCompressPath = (String) objects[0];
                List<String> videolist = new ArrayList<>();
                videolist.add(videoCompressPath);
                uploadFile(videolist);
            }
        });
    }

    //获取OSS配置
    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                MyUtils.log("hong_tai_yang" + "获取OSS配置" + json);
                // The whole response body is mapped onto OssConfigBean and stored on OSSUtils as
                // its bean.
                OssConfigBean ossConfigBean = new Gson().fromJson(json, OssConfigBean.class);//json转实体
                OSSUtils.Companion.setMBean(ossConfigBean);//拿到后进行保存
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败" + " 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    private void uploadFile(List<String> path) {
        //上传图片
        MyUtils.log("上传图片uploadFile--path=" + path);
        // On success, each server path is appended to imageArr and imageList in the same order,
        // which keeps the two lists index-aligned. On failure, nothing changes and no message is
        // shown.
        OSSUtils.Companion.asyncUpLoad(mActivity, path, new OssMultiResultCallback() {
            @Override
            public void OnOssResultListener(boolean isSuccess, List<OssImgResultBean> imgResultBeanList) {
                if (isSuccess) {
                    for (int i = 0; i < imgResultBeanList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("url", imgResultBeanList.get(i).getServerPath());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        imageArr.put(jsonObject);
                        // Uploaded items are shown by their server path, whereas the seed item
                        // uses the local path from the intent.
                        imageList.add(imgResultBeanList.get(i).getServerPath());
                    }
                    // Redraws the grid so the new items and the count of free slots take effect.
                    imageSelectAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
