/*
 * Robolectric tests that run the app from its launcher entry. They cover the consent dialog on the
 * splash, the three main tabs signed out and then signed in, the HTTP request queue, the periodic
 * position upload and file upload through OSSUtils. Every test leans on the AppTestBase helpers
 * (click, next, waitFor, pass, signIn). The private post helper turns a CallServer callback into a
 * value the test can wait on. getPar builds the parameter request that several assertions read
 * back.
 */
package cn.selbelor.hongtaiyang.technician;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.SplashActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import server.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /** The launcher: consent on a first run, then the three tabs; the orders tab asks for a sign-in. */
    @Test
    public void startsFromTheLauncherThroughTheThreeTabs() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent has to resolve to SplashActivity, so a change to the manifest's
        // launcher entry shows up here before any screen is built.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The consent dialog is the latest one shown once splash setup has run. Tapping btn_sure
        // stores "1" under notice_protocol in the preferences file of the same name, and that is
        // the value the next assertion reads.
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule.isShowing());
        rule.findViewById(R.id.btn_sure).performClick();
        assertEquals("1", app.getSharedPreferences("notice_protocol", 0).getString("notice_protocol", ""));
        // Time is moved on before next() looks for the MainActivity the splash started, and the
        // splash itself is then expected to be finishing.
        pass(1000);
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());

        // Signed out, the orders tab opens LoginActivity. After signIn the same tab is clicked
        // again, and the tv_oval badge is awaited until it reads "2".
        click(main, R.id.ll_tab2);
        next(main, LoginActivity.class);
        signIn();
        click(main, R.id.ll_tab2);
        waitFor(() -> "2".equals(text(main, R.id.tv_oval)));
        click(main, R.id.ll_tab3);
        // The mine tab is checked through fragmentThird's own view, waiting until the nickname
        // shows the signed-in account's name.
        waitFor(() -> "李师傅".equals(((TextView) main.fragmentThird.getView().findViewById(R.id.tv_nickname)).getText().toString()));
    }

    /**
     * A one-slot array lets the anonymous listener hand its value back. onSucceed stores the body
     * String and onFailed stores the Response object, so callers tell success from failure by the
     * type of got[0]. The test blocks until either callback has written the slot.
     */
    private static Object[] post(Request<String> request) {
        Object[] got = new Object[1];
        CallServer.getRequestInstance().add(RuntimeEnvironment.getApplication(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                got[0] = response;
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                got[0] = response;
            }
        }, false);
        waitFor(() -> got[0] != null);
        return got;
    }

    /**
     * Only the flag parameter is sent. In the test below, "3" returns code 100 with the phone
     * number as parValue, and "99" returns code 101 with a message.
     */
    private static Request<String> getPar(String flag) {
        Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
        request.add("flag", flag);
        return request;
    }

    /** CallServer over the NoHttp replacement: an answer, a refusal, no server at all. */
    @Test
    public void requestsAnswerRefuseOrFail() throws Exception {
        JSONObject ok = new JSONObject((String) post(getPar("3"))[0]);
        assertEquals(100, ok.getInt("code"));
        assertEquals("400-800-1234", ok.getJSONObject("data").getString("parValue"));

        JSONObject no = new JSONObject((String) post(getPar("99"))[0]);
        assertEquals(101, no.getInt("code"));
        assertEquals("参数不存在", no.getString("message"));

        // Nothing listens on port 1 of the loopback address, so the connection fails, onFailed
        // fires and the stored Response carries the exception.
        Object failed = post(NoHttp.createStringRequest("http://127.0.0.1:1/api/commonServer/getPar", RequestMethod.POST))[0];
        assertTrue(failed instanceof Response);
        assertNotNull(((Response<?>) failed).getException());

        // Stopped, the queue gives way to a new one for later requests.
        CallServer.getRequestInstance().stopAll();
        assertEquals(100, new JSONObject((String) post(getPar("3"))[0]).getInt("code"));
    }

    /** The main screen sends the technician's position, and again a minute later when a send failed. */
    @Test
    public void positionIsSentAgainAfterAFailedSend() throws Exception {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and a GPS fix is simulated before MainActivity is
        // built, so the activity finds a position as soon as it starts.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5415);
        here.setLongitude(114.0596);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        String url = Api.upWaiterLonLat;
        Api.upWaiterLonLat = "http://127.0.0.1:1/api/waiterApi/upWaiterLonLat"; // the first send finds no network
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The wait ends once MyApplication.latitude holds the simulated value, that is, once
            // the activity has taken the fix and tried the unreachable URL. The finally block puts
            // the real URL back so the later resend, and later tests, reach the backend.
            waitFor(() -> MyApplication.latitude == 22.5415);
        } finally {
            Api.upWaiterLonLat = url;
        }
        // Each poll moves time on by 5000 ms, so a resend about a minute later comes after roughly
        // twelve polls. The test succeeds when the users table holds realLat as the string
        // "22.5415".
        waitFor(() -> {
            pass(5000);
            return Backend.tableJson("users").contains("\"realLat\":\"22.5415\"");
        });
    }

    /** A file uploaded through OSSUtils to the configured bucket comes back as a URL serving the same bytes. */
    @Test
    public void ossUploadComesBackAsItsUrl() throws Exception {
        // The upload settings come from getOssConfig through the same post helper, are parsed with
        // Gson into OssConfigBean and are set on OSSUtils before any upload starts.
        String info = (String) post(NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET))[0];
        OSSUtils.Companion.setMBean(new Gson().fromJson(info, OssConfigBean.class));
        File a = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write(bytes);
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        // got[0] receives the success flag and got[1] the result beans, both in one callback, so
        // waiting on got[0] alone is enough.
        Object[] got = new Object[2];
        OSSUtils.Companion.asyncUpLoad(activity, Arrays.asList(a.getPath()), (success, beans) -> {
            got[0] = success;
            got[1] = beans;
        });
        waitFor(() -> got[0] != null);
        assertEquals(true, got[0]);
        String url = ((List<OssImgResultBean>) got[1]).get(0).getServerPath();
        // The URL is passed as the assertion message so a failure shows it. It must start with
        // Api.IP + "/technician/" and keep the .jpg ending.
        assertTrue(url, url.startsWith(Api.IP + "/technician/") && url.endsWith(".jpg"));
        try (InputStream in = new URL(url).openStream()) {
            // The 16-byte buffer is larger than the 5-byte file, and copyOf trims it to the n
            // bytes read. The comparison assumes a single read returns all five bytes.
            byte[] back = new byte[16];
            int n = in.read(back);
            assertArrayEquals(bytes, Arrays.copyOf(back, n));
        }
    }
}
