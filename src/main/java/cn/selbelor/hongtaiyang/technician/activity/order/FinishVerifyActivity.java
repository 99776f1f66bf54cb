/*
 * Finishes an order once the technician's face has been captured and uploaded. initData stores the
 * order id, starts fetching the OSS config into OSSUtils, and installs the callback that receives
 * the captured face. Tapping finish checks the permissionList2 permissions and then the camera
 * before asking FaceUtil for a face. The face bitmap is saved to a file and uploaded to OSS, the
 * local copy deleted, and the styled URL posted with the order id. Success posts events 8 and 19
 * and closes. FaceUtil follows the activity lifecycle through the forwarded resume, pause, destroy
 * and permission-result calls.
 */
package cn.selbelor.hongtaiyang.technician.activity.order;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.face.FaceUtil;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssResultCallback;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 完成服务技师验证
 */

public class FinishVerifyActivity extends BaseActivity implements View.OnClickListener {
    private String id;
    /**
     * Created in onCreateThisActivity because initViews binds it to the preview and initData sets
     * its callback, and both use it.
     */
    private FaceUtil faceUtil;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_finish_service_verify);
        setTitlePadding();
        setTitleText("完成服务，技师识别");
        faceUtil = new FaceUtil();
    }

    @Override
    public void initViews() {
        ImageView back = findViewById(R.id.iv_back);
        back.setImageResource(R.mipmap.btn_close);
        findViewById(R.id.tv_finish_service).setOnClickListener(this);

        // Binds the camera preview to texture_preview; this relies on faceUtil already existing.
        faceUtil.onCreate(mActivity, (TextureView) findViewById(R.id.texture_preview));
    }

    @Override
    protected void onResume() {
        // FaceUtil is resumed before super.onResume and paused before super.onPause, keeping the
        // preview in step with the screen.
        faceUtil.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        faceUtil.onPause();
        super.onPause();
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
        // The OSS settings this request receives are stored in OSSUtils for the later upload in
        // uploadImage.
        getOssConfig();
        faceUtil.callback = new DialogCallback() {
            @Override
            public void onCallBack(int code, Object... obj) {
                // Only code 1 carries data, a Bitmap in obj[0]; other codes are ignored.
                if (code == 1) {
                    Bitmap bitmap = (Bitmap) obj[0];
                    // The bitmap is written to a file because the OSS upload takes a local path.
                    String path = AtyUtils.saveFile(bitmap).getAbsolutePath();
                    uploadImage(path);
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_finish_service:  //完成服务
                boolean granted = true;
                // Every permission in permissionList2 must be granted. The non-short-circuit &
                // still checks them all, but the result equals a plain AND.
                for (String permission : permissionList2) {
                    granted = granted & ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
                }
                if (!granted) {
                    // The dialog explains the need first. Only its confirm result, code 1, asks
                    // for the permissions under request code 11, which onRequestPermissionsResult
                    // then handles.
                    new PermissonNoticeDialog(mActivity, "人脸识别需要授权<手机存储权限>。", new DialogCallback() {
                        @Override
                        public void onCallBack(int code, Object... obj) {
                            if (code == 1) {
                                ActivityCompat.requestPermissions(mActivity, permissionList2, 11);
                            }
                        }
                    }).showDialog();
                } else {
                    // Camera permission is checked on its own. If it is missing, checkPermissionAndOpenCamera runs
                    // instead of getFace.
                    int res = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
                    if (res == PackageManager.PERMISSION_GRANTED) {
                        faceUtil.getFace();
                    } else {
                        faceUtil.checkPermissionAndOpenCamera();
                    }
                }

                break;
        }
    }

    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String response) {
                MyUtils.log("hong_tai_yang获取OSS配置" + response);
                // The whole response is parsed into OssConfigBean with no check of a result code
                // before it is stored.
                OssConfigBean mBean = new Gson().fromJson(response, OssConfigBean.class);
                OSSUtils.Companion.setMBean(mBean);
            }

            @Override
            public void onFailed(int i, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    private void uploadImage(final String path) {
        MyUtils.log("上传图片uploadImage--path=" + path);
        OSSUtils.Companion.asyncUpLoad(mActivity, path, new OssResultCallback() {
            @Override
            public void OnOssResultListener(boolean success, OssImgResultBean resultBean) {
                if (success) {
                    // The local image is deleted only after a successful upload. On failure the
                    // file stays and a toast says so.
                    new File(path).delete();
                    // The server path of the uploaded image is turned by getFaceStyleImg into the
                    // URL sent as faceImage.
                    String url = resultBean.getServerPath();
                    String faceStyleImg = OSSUtils.Companion.getFaceStyleImg(url);
                    finishService(faceStyleImg);
                } else {
                    MyUtils.showToast(mActivity, "图片上传失败，请重试");
                }
            }
        });
    }

    private void finishService(final String path) {
        Request<String> request = NoHttp.createStringRequest(Api.finishOrder, RequestMethod.POST);
        request.add("orderId", id);
        request.add("faceImage", path);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The message is toasted whatever the code. Only code 100 posts events 8 and
                    // 19 for listeners and closes the screen; on other codes the technician can
                    // capture again.
                    MyUtils.showToast(mActivity, object.optString("message"));
                    if (object.getInt("code") == 100) {
                        EventBus.getDefault().post(new MessageEvent(8));
                        EventBus.getDefault().post(new MessageEvent(19));
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int i, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FaceUtil gets the results first so it can react to its own request codes before the
        // checks below.
        faceUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean ok = true;
        // All results must be granted. An empty grantResults, as with a cancelled request, skips
        // the loop and counts as granted.
        for (int gra : grantResults) {
            ok = ok & gra == PackageManager.PERMISSION_GRANTED;
        }
        if (ok) {
            // Code 12 goes to selectOnePic. Code 11 repeats the finish button's camera check, so
            // capture goes on right after storage access is granted.
            if (requestCode == 12) {
                selectOnePic();
            }
            if (requestCode == 11) {
                int res = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
                if (res == PackageManager.PERMISSION_GRANTED) {
                    faceUtil.getFace();
                } else {
                    faceUtil.checkPermissionAndOpenCamera();
                }
            }
        } else {
            // Any denial shows this toast, whatever the request code, including codes that
            // FaceUtil handles.
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Face resources are released before super.onDestroy while the activity is still usable.
        faceUtil.onDestroy();
        super.onDestroy();
    }
}
