/*
 * Shows the technician's service pictures in a three-column grid and keeps the server's list in
 * step with it. mData holds the picture URLs in display order, followed by a "-1" entry that
 * stands for the add tile. ServicePictureAdapter draws the grid and reports "delete" and
 * "pic_select" actions back. Adding goes through selectPic, onActivityResult, uploadImage (to OSS)
 * and uploadServicePicture, and deleting goes through deletePicture. Both posts send the complete
 * remaining URL list as imgsFile to the same endpoint, never a single item.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.ServicePictureAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.domain.PostImgBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.GlideEngine;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.WUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssMultiResultCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ServicePictureActivity extends BaseActivity {
    /**
     * Picture URLs plus the "-1" placeholder, passed to the adapter in initViews. Every callback
     * below edits it and then calls notifyDataSetChanged to redraw the grid.
     */
    private List<String> mData = new ArrayList<>();
    RecyclerView recyclerView;
    private ServicePictureAdapter mAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_service_picture);
        setTitlePadding();
        setTitleText("服务图片");
    }

    @Override
    public void initData() {
        // Both requests are asynchronous and independent of each other. getOssConfig stores the
        // upload settings in OSSUtils so they are in place before the user can start an upload.
        getOssConfig();
        getServicePicture();
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter=new ServicePictureAdapter(mData);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity,3));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setEmptyView(getEmptyView(R.mipmap.empty_active, "暂无服务图片"));

        mAdapter.setOnOptionListener((action, position) -> {
            switch (action) {
                case "delete":
                    // The delete is worked out on a copy, so the grid only changes once the server
                    // accepts it. position indexes mData, and the placeholder is only ever
                    // appended last, so a real picture has the same index in the copy.
                    List<String> rest = new ArrayList<>(mData);
                    rest.remove(position);
                    // The placeholder is taken out so that it is not serialized and posted as an
                    // image path; the grid keeps it until the server has deleted the picture.
                    rest.remove("-1");
                    deletePicture(WUtils.imgToJson(rest),position);
                    break;
                case "pic_select":
                    // 是否已获得全部所需权限
                    boolean granted = true;
                    // permissionList3 and mActivity are inherited. Every listed permission must be
                    // granted, otherwise the notice dialog is shown instead of the picker.
                    for (String permission : permissionList3) {
                        granted &= ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
                    }
                    if (!granted) {
                        new PermissonNoticeDialog(mActivity
                                , "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                            @Override
                            public void onCallBack(int position, Object... value) {
                                // Button 1 of the notice dialog asks for the permissions with
                                // request code 12. This callback does not open the picker, so the
                                // user taps the add tile again after granting.
                                if (position == 1) {
                                    ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                                }
                            }
                        }).showDialog();
                    } else {
                        selectPic();
                    }
                    break;
            }
        });
    }

    public void selectPic() {
        // Opens a multi-select gallery with the camera, a 1:1 crop and compression. The cap is 10
        // - mData.size(), and mData still holds the placeholder here. For example, 3 pictures plus
        // the placeholder give a size of 4, so up to 6 more can be picked, 9 in total.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(10 - mData.size())
                .isSingleDirectReturn(true)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(true)//是否裁剪
                .withAspectRatio(1, 1)
                .isCompress(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CHOOSE_REQUEST must match the code passed to forResult in selectPic.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> mSelectList = PictureSelector.obtainMultipleResult(data);
            // The cropped files upload asynchronously, so the size check below runs at once on the
            // list as it was before any new URLs arrive.
            uploadImage(mSelectList);
            // With 8 pictures plus the placeholder (size 9) the add tile is dropped here.
            // uploadServicePicture then decides again from the final count.
            if(mData.size()>=9&&mData.contains("-1")){
                mData.remove("-1");
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除服务图片
     */
    private void deletePicture(String imgs, int pos) {
        MyUtils.log("删除图片deletePicture--path=" +imgs);
        // Deletion reuses the upload endpoint. imgs is the JSON of the pictures that should remain
        // after pos is removed.
        Request<String> request = NoHttp.createStringRequest(Api.uploadServicePicture, RequestMethod.POST);
        request.add("userId", SpUtils.getString(mActivity, "user_id", ""));
        request.add("imgsFile", imgs);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.log("删除服务图片" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On code 100 the entry at pos is removed and a placeholder is appended if
                    // there is none. With any other code only the server message is shown.
                    if (jsonObject.getInt("code") == 100) {
                        mData.remove(pos);
                        if (!mData.contains("-1")) mData.add("-1");
                        mAdapter.notifyDataSetChanged();
                    }
                    // The server message is shown after both success and failure codes.
                    showMessage(jsonObject.optString("message"));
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
     * Parses the whole response into OssConfigBean and stores it on the OSSUtils companion, where
     * the later asyncUpLoad call in uploadImage runs. Gson errors are not caught here.
     */
    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.log("hong_tai_yang获取OSS配置" + result);
                Gson gson = new Gson();
                OssConfigBean bean = gson.fromJson(result, OssConfigBean.class);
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
     * Uploads each picked image's crop output (getCutPath, which is filled because cropping is on)
     * to OSS. Only on overall success are the returned server paths appended after the existing
     * URLs. The placeholder is removed first so it stays out of the posted JSON. On failure mData
     * is left as it was and nothing is posted.
     */
    private void uploadImage(List<LocalMedia> path) {
        MyUtils.log("上传图片uploadImage--path=" + path);
        List<String> ossList = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            ossList.add(path.get(i).getCutPath());
        }
        MyUtils.log("上传图片uploadImage--ossList=" + ossList);
        OSSUtils.Companion.asyncUpLoad(mActivity, ossList, new OssMultiResultCallback() {
            @Override
            public void OnOssResultListener(boolean isSuccess,List<OssImgResultBean> resultBean) {
                if(isSuccess){
                    mData.remove("-1");
                    for (int i = 0; i < resultBean.size(); i++) {
                        mData.add(resultBean.get(i).getServerPath());
                    }
                    // mData already holds the new URLs before the server replies. The grid is only
                    // redrawn in uploadServicePicture's success branch.
                    uploadServicePicture(WUtils.imgToJson(mData));
                }
            }
        });
    }

    /**
     * Posts the full URL list. On code 100 the add tile is restored while at most 8 pictures exist
     * and removed otherwise: 8 pictures give 9 tiles including the add tile, and 9 pictures give 9
     * tiles without it. With any other code only the server message is shown and the grid is not
     * redrawn.
     */
    private void uploadServicePicture(String path) {
        MyUtils.log("上传图片uploadServicePicture--path=" + path);
        Request<String> request = NoHttp.createStringRequest(Api.uploadServicePicture, RequestMethod.POST);
        request.add("userId", SpUtils.getString(mActivity, "user_id", ""));
        request.add("imgsFile", path);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.log("上传服务图片" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        MyUtils.log("上传图片uploadServicePicture--Arrays.asList(path.split(\",\"))=" + Arrays.asList(path.split(",")));
                        MyUtils.log("上传图片uploadServicePicture--mData=" + mData);
                        if (mData.size() <= 8) {
                            if (!mData.contains("-1")) {
                                mData.add("-1");
                            }
                        } else {
                            mData.remove("-1");
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showMessage(jsonObject.optString("message"));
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
     * 首次获取服务图片
     */
    private void getServicePicture() {
        // Loads the saved pictures once at start. data.imgsFile is a JSON array string whose
        // objects' url fields are appended to mData in order.
        Request<String> request = NoHttp.createStringRequest(Api.getServicePicture, RequestMethod.POST);
        request.add("userId", SpUtils.getString(mActivity, "user_id", ""));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.log("获取服务图片" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        String imgsFile = jsonObject.getJSONObject("data").optString("imgsFile");
                        MyUtils.log("首次获取服务图片imgsFile="+imgsFile);
                        // If imgsFile is missing or empty, optString gives an empty string and
                        // Gson returns null. datas.size() then throws, and the catch below resets
                        // the grid.
                        List<PostImgBean> datas = new Gson().fromJson(imgsFile,new TypeToken<List<PostImgBean>>() {}.getType());
                        MyUtils.log("首次获取服务图片datas="+datas);
                        for (int i = 0; i < datas.size(); i++) {
                            mData.add(datas.get(i).url);
                        }
                    } else {
                        showMessage(jsonObject.optString("message"));
                    }
                    // Runs for every response code, so a failed load still gets the add tile. The
                    // 8-picture limit matches the one in uploadServicePicture.
                    if (mData.size() <= 8) {
                        if (!mData.contains("-1")) {
                            mData.add("-1");
                        }
                    } else {
                        mData.remove("-1");
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // After any parse error only the placeholder remains, so pictures can still be
                    // added.
                    mData.clear();
                    mData.add("-1");
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);
    }

}
