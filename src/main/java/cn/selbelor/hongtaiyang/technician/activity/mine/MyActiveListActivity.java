/*
 * Shows a paged list of posts from Api.getShowList and starts the flow for adding a new one.
 * getList fetches one page at a time: a reply for page 1 replaces activeList, and any later page
 * is appended to it. Pull-to-refresh, load-more and a type-10 MessageEvent all reach getList
 * through the shared pageIndex. Adding a post goes from the header button to a choice dialog, then
 * a permission check, then either CameraActivity or the PictureSelector album, and the result
 * returns in onActivityResult. Images are uploaded directly, videos are compressed first, and a
 * successful upload opens CreateActiveActivity with the server path.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.CameraActivity;
import cn.selbelor.hongtaiyang.technician.adapter.MyActiveListAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.dialog.SelectActivewayDialog;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.ActiveBean;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.technician.utils.FileSizeUtils;
import cn.selbelor.hongtaiyang.technician.utils.FileUtils;
import cn.selbelor.hongtaiyang.technician.utils.GlideEngine;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.VideoUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssResultCallback;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyActiveListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list owned by this screen and shared by reference with myActiveListAdapter, so
     * getList changes it in place and then notifies the adapter instead of replacing it.
     */
    private List<ActiveBean> activeList = new ArrayList<>();
    private MyActiveListAdapter myActiveListAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("动态");

        TextView tv_righttext = findViewById(R.id.tv_righttext);
        tv_righttext.setText("添加动态");
        tv_righttext.setVisibility(View.VISIBLE);
        tv_righttext.setOnClickListener(this);
        // Registering here lets onNewCreate receive MessageEvent posts while this screen exists.
        EventBus.getDefault().register(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewCreate(MessageEvent event) {
        // Only type 10 triggers a reload; it restarts from page 1, so the list is cleared and
        // refilled when the reply arrives.
        if (event.type == 10) {
            pageIndex = 1;
            getList();
        }
    }


    @Override
    public void initViews() {

        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The reload starts after a 1000 ms delay, and finishRefreshing is called right
                // after getList sends its request, so the spinner closes before the reply comes
                // back.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex moves forward before the request; getList steps it back if
                        // that page fails, e.g. a failed page 3 leaves pageIndex at 2 so the next
                        // load-more asks for 3 again.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);

        RecyclerView rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter holds activeList itself, so every reply handled by getList shows up through
        // this same adapter.
        myActiveListAdapter = new MyActiveListAdapter(activeList);
        rl_list.setAdapter(myActiveListAdapter);
        myActiveListAdapter.setEmptyView(getEmptyView(R.mipmap.empty_active, "暂无动态~"));
    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.getShowList, RequestMethod.POST);

        final int page = pageIndex;//应答到达前pageIndex可能已被改动
        request.add("page", pageIndex);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // Uses the captured page rather than pageIndex to decide: a reply for page 1
                // replaces the list, and any other page appends to it. The clear runs before
                // parsing, so a page-1 reply with a non-100 code or bad JSON leaves the list
                // empty.
                if (page == 1) {
                    activeList.clear();
                }

                try {
                    JSONObject object = new JSONObject(result);
                    // A code of 100 marks success; the records array under data is parsed by
                    // ParseProtocol and appended.
                    if (object.getInt("code") == 100) {
                        JSONArray records = object.getJSONObject("data").getJSONArray("records");
                        activeList.addAll(ParseProtocol.parseActiveList(records));
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                        if (pageIndex > 1) pageIndex--;//该页未取到，下次加载更多重取
                    }
                } catch (Exception e) {
                    // A parse failure is only logged; the adapter is still notified below with
                    // whatever activeList holds.
                    e.printStackTrace();
                }
                myActiveListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                // A transport failure leaves activeList as it was; only pageIndex is stepped back
                // below.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
                if (pageIndex > 1) pageIndex--;//该页未取到，下次加载更多重取
            }

        }, true);
    }

    @Override
    public void initData() {
        // Opening the screen restarts paging at 1 and fetches the OSS configuration in the same
        // pass.
        pageIndex = 1;
        getList();
        getOssConfig();
    }


    @Override
    public void onClick(View view) {
        // 0 shoots with CameraActivity (permission request 10), 1 picks from the album (11).
        new SelectActivewayDialog(mActivity, (which, objects) -> addActive(which == 0 ? 10 : 11)).showDialog();
    }

    private void addActive(int requestCode) {
        // Starts true and ANDs in the result for each entry of permissionList, so a single missing
        // permission sends the user to the notice dialog instead.
        boolean isGrant = true;
        for (String permission : permissionList) {
            isGrant &= ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (!isGrant) {
            PermissonNoticeDialog permissonNoticeDialog = new PermissonNoticeDialog(mActivity, "访问相册需要授权<手机存储权限>。\n录制视频需要授权<录音权限><摄像头权限>。", new DialogCallback() {
                @Override
                public void onCallBack(int which, Object... objects) {
                    // Only which == 1 requests the permissions; the request code 10 or 11 doubles
                    // as the permission request code, so the chosen path can be resumed
                    // afterwards.
                    if (which == 1) {
                        // onRequestPermissionsResult then opens the camera or the same picker.
                        ActivityCompat.requestPermissions(mActivity, permissionList, requestCode);
                    }
                }
            });
            permissonNoticeDialog.showDialog();
        } else if (requestCode == 10) {
            // Request code 101 is matched in onActivityResult, where CameraActivity's own result
            // codes choose between photo and video.
            startActivityForResult(new Intent(mActivity, CameraActivity.class).putExtra("type", 259), 101);
        } else {
            // onActivityResult only handles PictureConfig.CHOOSE_REQUEST.
            PictureSelector.create(mActivity)
                    .openGallery(PictureMimeType.ofAll())
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)
                    .maxVideoSelectNum(1)
                    .maxSelectNum(1)//最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .videoMaxSecond(60)//显示多少秒以内的视频or音频也可适用
                    .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                    .isEnableCrop(false)// 是否裁剪
                    .isWithVideoImage(false)
                    .isCompress(true)// 是否压缩
                    .minimumCompressSize(100)// 小于多少kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }

    }

    /**
     * Every grant result must be granted. Codes 10 and 11 resume the camera or album path from
     * addActive, 12 is passed on to selectOnePic, and any denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGrant = true;
        for (int result : grantResults) {
            isGrant &= result == PackageManager.PERMISSION_GRANTED;
        }

        if (isGrant) {
            if (requestCode == 10) {
                startActivityForResult(new Intent(mActivity, CameraActivity.class).putExtra("type", 259), 101);
            } else if (requestCode == 11) {
                // Uses the same picker settings as addActive; change both together so the two
                // paths stay alike.
                PictureSelector.create(mActivity)
                        .openGallery(PictureMimeType.ofAll())
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true)
                        .maxVideoSelectNum(1)
                        .videoMaxSecond(60)
                        .maxSelectNum(1)//最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .isEnableCrop(false)// 是否裁剪
                        .isWithVideoImage(false)
                        .isCompress(true)// 是否压缩
                        .minimumCompressSize(100)// 小于多少kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else if (requestCode == 12) {
                selectOnePic();
            }
        }
        else {
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CameraActivity answers 101 with a photo's path, 102 with a recorded video's url.
        if (requestCode == 101 && resultCode == 101) {
            uploadFile(data.getStringExtra("path"), "image");
        } else if (requestCode == 101 && resultCode == 102) {
            eVideo(data.getStringExtra("url"));
        }
        // This check comes after the camera branch because CameraActivity's result codes 101 and
        // 102 are not RESULT_OK (-1); moving this return up would drop every camera result.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Only the first selection is read, since the picker runs in single mode. The real
            // path is preferred, and getPath is the fallback when it is empty.
            LocalMedia media = selectList.get(0);
            String originPath = selectList.get(0).getRealPath();
            if (TextUtils.isEmpty(originPath))
                originPath = selectList.get(0).getPath();

            if (media.getMimeType().startsWith("video")) {
                int localVideoDuration = FileUtils.getLocalVideoDuration(originPath);
                // Duration comes back in milliseconds and is cut to whole seconds, e.g. 95400 ms
                // becomes 95 s, which is shown below as 01:35.
                localVideoDuration = localVideoDuration / 1000;
                double fileOrFilesSize = FileSizeUtils.getFileOrFilesSize(originPath, 3);
                MyUtils.log("localVideoDuration::" + localVideoDuration);
                MyUtils.log("fileOrFilesSize::" + fileOrFilesSize);
                int second = localVideoDuration % 60;
                int mintue = localVideoDuration / 60;
                String videoName = new File(originPath).getName();
                // A video shorter than 30 s and no larger than 10 (the size the message reports in
                // MB) goes straight to compression and upload. For example, 20 s at 8.0 MB skips
                // the dialog, while 45 s or 12 MB asks first.
                if (localVideoDuration < 30 && !(fileOrFilesSize > 10)) {//符合时长及大小直接上传
                    eVideo(originPath);
                } else {
                    // Minutes and seconds are zero-padded to two digits, e.g. 95 s gives mintue 1
                    // and second 35, shown as 01:35, and the size is formatted by get1Point.
                    String message = "视频：" + videoName + "\n\n" + "视频总时长：" + (mintue < 10 ? "0" + mintue : mintue) + ":" + (second < 10 ? "0" + second : second) + "\n" + "文件大小：" + MyUtils.get1Point(fileOrFilesSize) + "MB" + "\n\n" + "视频文件过大会导致上传时间较长，是否继续上传？";
                    String finalOriginPath = originPath;
                    new Sure2DeleteDialog(mActivity, message, new DialogCallback() {
                        @Override
                        public void onCallBack(int which, Object... objects) {
                            // Upload proceeds when the dialog calls back; which is not inspected
                            // here.
                            eVideo(finalOriginPath);
                        }
                    }).setContentGravity(Gravity.START).showDialog();
                }
            } else if (media.getMimeType().startsWith("image")) {
                uploadFile(originPath, "image");
            }else{
                MyUtils.showToast(mActivity,"请选择图片或视频");
            }
        }

    }

    /**
     * Called from initData. The reply is parsed whole by Gson into OssConfigBean and stored on
     * OSSUtils' companion for the uploads that follow.
     */
    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.log("hong_tai_yang获取OSS配置" + result);
                OssConfigBean ossConfigBean = new Gson().fromJson(result, OssConfigBean.class);
                OSSUtils.Companion.setMBean(ossConfigBean);
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }

        }, false);
    }

    /**
     * Uploads the local file through OSSUtils. Only on success does it open CreateActiveActivity,
     * with the server path as data, the local path as path, and type 0 for image or 1 for any
     * other type, such as video. A failed upload opens nothing.
     */
    private void uploadFile(String imgPath, String type) {

        MyUtils.log("上传图片uploadImage--path=" + imgPath);
        OSSUtils.Companion.asyncUpLoad(mActivity, imgPath, new OssResultCallback() {
            @Override
            public void OnOssResultListener(boolean isSuccess, OssImgResultBean response) {
                if (isSuccess) {

                    if (type.equals("image")) {
                        startActivity(new Intent(mActivity, CreateActiveActivity.class).putExtra("data", response.getServerPath()).putExtra("path", imgPath).putExtra("type", 0));
                    } else {
                        startActivity(new Intent(mActivity, CreateActiveActivity.class).putExtra("data", response.getServerPath()).putExtra("path", imgPath).putExtra("type", 1));

                    }
                }
            }
        });
    }

    /**
     * Compresses the video first; the callback's first object is the compressed file's path, which
     * is then uploaded as a video.
     */
    private void eVideo(String originPath) {
        VideoUtils.compressVideo(mActivity, originPath, new DialogCallback() {
            @Override
            public void onCallBack(int which, Object... objects) {
                String path = (String) objects[0];
                uploadFile(path, "video");
            }
        });
    }


}
