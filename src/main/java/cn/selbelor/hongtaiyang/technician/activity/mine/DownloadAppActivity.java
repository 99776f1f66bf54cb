/*
 * Lists app download entries and shows a QR image, both fetched from the server. initData posts to
 * Api.sharDownload and, on code 100, appends entries to downLoadBeans, which is the same list the
 * adapter was given in initViews. It then loads the QR image URL through Glide into qrBitmap and
 * shows it in the banner view. Only after that bitmap arrives are the tap and long-press listeners
 * attached: a tap opens the bitmap in a dialog, and a long press saves it as a JPEG under external
 * storage and registers it with the gallery. The response callback uses downloadAdapter and
 * tv_qr_title, so initViews must have set them before a response arrives.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.DownloadAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.ShowImageDialog;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.DownLoadBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.ThreadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadAppActivity extends BaseActivity {

    private ImageView iv_banner_code;
    private TextView tv_qr_title;
    /**
     * This one list instance is handed to the adapter's constructor and again to setList, and this
     * class only ever appends to it.
     */
    private List<DownLoadBean> downLoadBeans = new ArrayList<>();
    private DownloadAdapter downloadAdapter;
    /**
     * Each download entry takes the background at its own list position, so entry i uses
     * colorBg[i % 4]. There are four backgrounds in all, repeated from the fifth entry on.
     */
    private int[] colorBg = {R.drawable.c27b28b_round, R.drawable.f9b900_round, R.drawable.f88115_round, R.drawable.c2693d4_round,};
    /**
     * Pixel size of the matrix and bitmap that createQRImage builds; 500 by 500 means a pixel
     * array of 250,000 ints.
     */
    private int QR_WIDTH = 500, QR_HEIGHT = 500;
    /**
     * Set only by the Glide callback, then read by the tap dialog and by saveBCode.
     */
    private Bitmap qrBitmap;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_download_app);
    }

    @Override
    public void initViews() {
        iv_banner_code = findViewById(R.id.iv_banner_code);
        tv_qr_title = findViewById(R.id.tv_qr_title);
        RecyclerView rv_download = findViewById(R.id.rv_download_list);
        rv_download.setLayoutManager(new LinearLayoutManager(mActivity));
        downloadAdapter = new DownloadAdapter(downLoadBeans);
        rv_download.setAdapter(downloadAdapter);
    }

    @Override
    public void initData() {
        // POST with no parameters; everything shown on screen comes from the response.
        Request<String> sharDownload = NoHttp.createStringRequest(Api.sharDownload, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, sharDownload, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject respObj = new JSONObject(response);
                    int code = respObj.getInt("code");
                    // Only code 100 is treated as success; any other code shows the server's
                    // "message" as a toast.
                    if (code == 100) {
                        JSONObject data = respObj.getJSONObject("data");
                        // optString yields an empty string when the key is absent. getJSONArray
                        // and getJSONObject throw instead, and the catch below swallows that.
                        final String shareTitle = data.optString("shareTitle");
                        final String shareContent = data.optString("shareContent");
                        JSONArray appDownList = data.getJSONArray("appDownList");
                        for (int i = 0; i < appDownList.length(); i++) {
                            JSONObject jsonObject1 = appDownList.getJSONObject(i);
                            DownLoadBean downLoadBean = new DownLoadBean();
                            downLoadBean.url = jsonObject1.optString("dicDataValue");
                            downLoadBean.name = jsonObject1.optString("dicDataTitle");
                            // Taking the index modulo colorBg.length keeps it in range whatever
                            // the array's size; for example, i = 5 gives index 1.
                            downLoadBean.bgResId = colorBg[i % colorBg.length];
                            // Every entry carries the same share title and content taken from the
                            // top-level data object.
                            downLoadBean.shareTitle = shareTitle;
                            downLoadBean.shareContent = shareContent;
                            downLoadBeans.add(downLoadBean);
                        }
                        downloadAdapter.setList(downLoadBeans);
                        // The list has already been pushed to the adapter at this point, so a
                        // missing "qrCode" object throws here and leaves the list visible with no
                        // QR image and no listeners.
                        JSONObject qrCode = data.getJSONObject("qrCode");
                        String dicDataTitle = qrCode.getString("dicDataTitle");
                        tv_qr_title.setText(dicDataTitle);
                        String qrUrl = qrCode.optString("dicDataValue");
                        // asBitmap makes Glide deliver a Bitmap, which is kept in qrBitmap for the
                        // dialog and for saving rather than only being drawn.
                        Glide.with(mActivity).asBitmap().load(qrUrl).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                qrBitmap = resource;
                                Glide.with(mActivity).load(qrBitmap).into(iv_banner_code);
                                // Listeners are attached only once the bitmap has arrived, so
                                // qrBitmap is non-null whenever they fire. Taps before that do
                                // nothing.
                                setImageListener();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });

                    } else {
                        MyUtils.showToast(mActivity, respObj.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                // Shown for every transport failure, regardless of the response code.
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private void setImageListener() {
        iv_banner_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the bitmap object itself, not its URL.
                ShowImageDialog showImageDialog = new ShowImageDialog(mActivity, qrBitmap);
                showImageDialog.showDialog();
            }
        });
        iv_banner_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DownloadAppActivity.this.saveBCode();
                // Returning true consumes the long press, so the click listener does not also
                // open the image when the finger lifts.
                return true;
            }
        });
    }

    /**
     * 创建二维码图片
     */
    private Bitmap createQRImage(String url) {
        // Returns null for a null or empty url, and also when encoding throws WriterException.
        Bitmap bitmap = null;
        try {
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // The hint makes the writer encode the text as UTF-8, so non-ASCII characters survive.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // The matrix is flattened row by row, so the pixel at (x, y) sits at y * QR_WIDTH + x;
            // for example, (3, 2) lands at index 1003.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // Set modules become opaque black and unset ones opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // Passing QR_WIDTH as the stride matches the row-major layout of the pixels array
            // built above.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存二维码图片
     */
    public void saveBCode() {
        // Takes the current bitmap on a worker thread, then posts saving and the dialog telling
        // whether it was saved to MyApplication.handler after 100 ms.
        ThreadUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                // The field is copied into a final local so the delayed Runnable can capture it,
                // and it saves whatever bitmap was current at this moment.
                final Bitmap bitmap = qrBitmap;
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean saved = DownloadAppActivity.saveImageToGallery(mActivity, bitmap);
                        // The dialog text reports success or failure according to the boolean
                        // returned by saveImageToGallery.
                        Sure2DeleteDialog sure2DeleteDialog = new Sure2DeleteDialog(mActivity, saved ? "成功保存二维码到相册" : "保存二维码失败", null);
                        sure2DeleteDialog.showDialog(false);
                    }
                }, 100);
            }
        });
    }

    /**
     * 保存文件，文件名为当前时间戳
     * Returns false when the file cannot be written.
     */
    public static boolean saveImageToGallery(Activity cx, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "QrCode");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds plus ".jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // False is returned only when writing the file itself fails.
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // 其次把文件插入到系统图库
        try {
            // A FileNotFoundException from inserting into MediaStore is only printed, and the
            // method still returns true.
            MediaStore.Images.Media.insertImage(cx.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(cx, new String[]{file.getAbsolutePath()}, null, null);
        } else {
            Intent intent;
            if (file.isDirectory()) {
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
            }
            cx.sendBroadcast(intent);
        }
        return true;
    }
}
