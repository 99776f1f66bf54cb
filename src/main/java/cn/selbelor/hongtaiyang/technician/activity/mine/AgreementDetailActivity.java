/*
 * Shows the agreement for one shop and lets the user sign it or renew it. initViews reads the
 * intent extras and wires the buttons. It then either downloads a PDF from a passed URL or asks
 * the server for details; the `htmlflg` value in the reply picks between rendering HTML and
 * fetching the signed PDF. The `renewal` flag is shared by setView and the bottom button, so it
 * must be set before either runs. Signing runs as a chain: the drawn signature is saved and
 * uploaded, then bindStore runs, and sign closes the screen when the server returns code 100.
 * initData stores the OSS configuration on OSSUtils ahead of any upload.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.Const;
import cn.selbelor.hongtaiyang.technician.utils.HttpUtil;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.weidgt.LinePathView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议详情
 */
public class AgreementDetailActivity extends BaseActivity {

    private RelativeLayout rlTitle;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRighttext;
    private ImageView ivRightImg2;
    private ImageView ivRightimg;
    private WebView webAgreement;
    private TextView tvRenewal;
    private LinePathView signView;
    private LinearLayout llSignName;
    PDFView pdfView;

    private ImageView ivClose;
    private TextView tvClearPath;
    private TextView tvSubmitSign;

    private String shopId;
    /**
     * True means the PDF view and the one-click renew button are shown; false means HTML with the
     * signature panel. It starts from the intent extra and is overwritten by getDetail from the
     * server's `htmlflg`.
     */
    private boolean renewal;
    /**
     * URL of the PDF to download, taken either from the "pdf" extra or from `htmlPdf` in the
     * signed-detail reply. downFile needs it to contain a "." to pick the file extension.
     */
    private String htmlPdf;


    /**
     * Extras are read back under the same keys "id", "renewal" and "pdf" in initViews. "pdf" is
     * only read when `renewal` is true; otherwise the URL comes from the server.
     */
    public static void enterThis(Activity actity, String id, boolean renewal, String pdf) {
        Intent intent = new Intent(actity, AgreementDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("renewal", renewal);
        intent.putExtra("pdf", pdf);
        MyUtils.log("协议详情---enterThis  id=" + id + ",,pdf=" + pdf);
        actity.startActivity(intent);
    }


    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement_detail);
        setTitlePadding();
        setTitleText("协议详情");
    }

    @Override
    public void initViews() {
        // shopId is sent with every request this screen makes.
        shopId = getIntent().getStringExtra("id");
        renewal = getIntent().getBooleanExtra("renewal", false);
        MyUtils.log("协议详情---shopId=" + shopId + ",renewal=" + renewal);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRighttext = (TextView) findViewById(R.id.tv_righttext);
        ivRightImg2 = (ImageView) findViewById(R.id.iv_right_img2);
        ivRightimg = (ImageView) findViewById(R.id.iv_rightimg);
        webAgreement = (WebView) findViewById(R.id.web_agreement);
        tvRenewal = (TextView) findViewById(R.id.tv_renewal);
        signView = (LinePathView) findViewById(R.id.signView);
        signView.setBackColor(getResources().getColor(R.color.grey_line));
        llSignName = (LinearLayout) findViewById(R.id.ll_sign_name);

        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvClearPath = (TextView) findViewById(R.id.tv_clear_path);
        tvSubmitSign = (TextView) findViewById(R.id.tv_submit_sign);

        // HTML from getDetail is rendered through this WebView, and the UTF-8 encoding matches the
        // charset passed to loadDataWithBaseURL.
        webAgreement.getSettings().setDefaultTextEncodingName("utf-8");

        // The same button does two jobs: it renews at once when `renewal` is true, otherwise it
        // only reveals the signature panel for drawing.
        tvRenewal.setOnClickListener(view -> {
            MyUtils.log("点击签约或续约----renewal=" + renewal);
            if (renewal) {
                renewal();
            } else {
                llSignName.setVisibility(View.VISIBLE);
            }
        });
        tvClearPath.setOnClickListener(view -> signView.clear());
        // The signature is turned into a bitmap, saved to a local file, and that file path starts
        // the upload, bind and sign chain.
        tvSubmitSign.setOnClickListener(view -> {
            Bitmap bitmap = signView.saveToBitmap(true, 10);
            String signName = AtyUtils.saveFile(bitmap).getAbsolutePath();
            uploadImage(signName);
        });
        ivClose.setOnClickListener(view -> llSignName.setVisibility(View.GONE));

        // Applies the intent's flag right away so the layout is consistent before any network
        // reply. getDetail may later flip `renewal` and call setView again.
        setView();
        MyUtils.log("协议详情renewal=" + renewal);
        // With renewal true the detail request is skipped entirely and the PDF is loaded straight
        // from the passed URL.
        if (renewal) {
            htmlPdf = getIntent().getStringExtra("pdf");
            downFile();
        } else {
            getDetail();
        }

    }


    /**
     * Posts the stored "user_id" (empty string if none is saved) and shopId. If the reply has no
     * `data` object, or the request fails, the screen keeps the layout set from the intent.
     */
    private void getDetail() {

        Map<String, Object> params = new HashMap<>();
        params.put("userId", SpUtils.getString(mActivity, "user_id", ""));
        params.put("shopId", shopId);

        HttpUtil.postRequest(mActivity, Api.agreementDetail, params, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String response) {
                MyUtils.logMore("获取协议详情" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject joData = object.optJSONObject("data");
                    if (joData != null) {
                        int htmlFlag = joData.optInt("htmlflg");
                        String content = joData.optString("htmlContent");
                        MyUtils.log("获取协议详情htmlFlag=" + htmlFlag);

                        // optInt yields 0 when the key is missing. For example, `htmlflg` 1 sets
                        // renewal to true and fetches the signed PDF, while 0 or a missing key
                        // keeps the HTML and signature panel.
                        AgreementDetailActivity.this.renewal = htmlFlag == 1;
                        if (renewal) {
                            getSignedDetail();
                        } else {
                            setView();
                            // Without a base URL the HTML is rendered from the string alone;
                            // `htmlContent` defaults to an empty string when absent.
                            webAgreement.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                        }

                    }
                } catch (JSONException e) {
                    MyUtils.log("加载协议详情error=" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {

            }
        });
    }

    /**
     * Runs only after getDetail has found the agreement signed. setView is called again here so
     * the PDF view and renew button appear before the download finishes.
     */
    private void getSignedDetail() {

        Map<String, Object> params = new HashMap<>();
        params.put("userId", SpUtils.getString(mActivity, "user_id", ""));
        params.put("shopId", shopId);

        HttpUtil.postRequest(mActivity, Api.signedAgreementDetail, params, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String response) {
                MyUtils.logMore("获取已签约协议详情" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject joData = object.optJSONObject("data");
                    if (joData != null) {

                        // optString returns "" when the key is missing; downFile then returns
                        // early because "" contains no ".".
                        htmlPdf = joData.optString("htmlPdf");

                        setView();
                        downFile();
                    }
                } catch (JSONException e) {
                    MyUtils.log("加载协议详情error=" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {

            }
        });
    }

    /**
     * Fetches the OSS settings with a GET, parses them with Gson into OssConfigBean and keeps them
     * on the OSSUtils companion. A failure only logs and shows a toast.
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
                MyUtils.log("失败" + " 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/" + "NETWORK ERROR. ");
            }
        }, false);


    }


    /**
     * 上传图片
     */
    private void uploadImage(String path) {
        MyUtils.log("上传图片uploadImage--path=" + path);
        // Only a successful upload moves on, passing the uploaded file's server path to bindStore.
        // A failed upload ends the chain here without a message.
        OSSUtils.Companion.asyncUpLoad(mActivity, path, (b, ossImgResultBean) -> {
            if (b) {
                bindStore(ossImgResultBean.getServerPath());
            }
        });
    }

    /**
     * signName is the server path of the uploaded signature image, not a typed name. signDate is
     * today's date formatted as year-month-day.
     */
    private void sign(String signName) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);
        params.put("signName", signName);
        params.put("signDate", mFormat.format(new Date()));

        HttpUtil.postRequest(mActivity, Api.submitSign, params, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    showMessage(object.optString("message"));
                    // The server message is shown whatever the code is, but the screen only closes
                    // on code 100, so the user can retry otherwise.
                    if (object.getInt("code") == 100) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFail(String result) {
                showMessage(result);
            }
        });
    }

    /**
     * Sends only shopId. Only a reply with code 100 goes on to submit the signature; any other
     * code stops the chain with nothing shown.
     */
    private void bindStore(String signPic) {
        Request<String> request = NoHttp.createStringRequest(Api.applyBindShop, RequestMethod.POST);
        request.add("shopId", shopId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    if (100 == object.optInt("code")) {
                        sign(signPic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败" + " 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }


    /**
     * Any reply that parses as JSON shows its message, returns RESULT_OK to the caller and closes
     * the screen, whatever code it carries. A failed request does nothing.
     */
    private void renewal() {

        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);

        HttpUtil.postRequest(mActivity, Api.oneClickRenewal, params, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    String message = object.optString("message");

                    showMessage(message);
                    setResult(RESULT_OK);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String result) {

            }
        });
    }

    @Override
    public void initData() {
        getOssConfig();
    }

    /**
     * One flag drives all four views: renewal shows the PDF and the "一键续约" button, otherwise the
     * WebView, the signature panel and the "签约" button.
     */
    private void setView() {
        tvRenewal.setText(renewal ? "一键续约" : "签约");
        pdfView.setVisibility(renewal ? View.VISIBLE : View.GONE);
        webAgreement.setVisibility(renewal ? View.GONE : View.VISIBLE);
        llSignName.setVisibility(renewal ? View.GONE : View.VISIBLE);
    }

    private void downFile() {
        MyUtils.log("协议详情页下载pdf,pdf=" + htmlPdf);
        // The extension is cut from the last "." in the whole URL. For example, ".../doc/a.pdf"
        // gives ".pdf" and a cache name of "Cache_<current millis>.pdf", so each download gets a
        // new file.
        if (!htmlPdf.contains("."))
            return;
        int indexPoint = htmlPdf.lastIndexOf(".");
        String lastName = htmlPdf.substring(indexPoint);
        String cacheName = "Cache_" + System.currentTimeMillis() + lastName;

        // The download runs off the main thread because Android does not allow network access on
        // it.
        new Thread(() -> {//启动新线程(业务处理)
            InputStream is;
            try {
                is = new URL(htmlPdf).openStream();
                // openFileOutput writes into the app's private files directory. The later load
                // relies on Const.Data_FileDirPath naming that same directory.
                OutputStream os = mActivity.openFileOutput(cacheName, Context.MODE_PRIVATE);
                byte[] bytes = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of stream. For example,
                // 2500 bytes are written as 1024, 1024 and 452.
                while ((len = is.read(bytes)) > 0) {
                    os.write(bytes, 0, len);
                }
                is.close();
                os.close();

                // PDFView is a view, so loading it must go back onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {//刷新界面
                        pdfView.fromFile(new File(Const.Data_FileDirPath + "/" + cacheName)).load();

                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lifecycle is forwarded so the WebView pauses and resumes its own processing along
        // with the screen.
        webAgreement.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webAgreement.onResume();
    }
}
