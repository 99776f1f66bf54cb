package cn.selbelor.hongtaiyang.technician.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseApplication;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timeLeftIsCountedInMinutes() throws Exception {
        assertEquals(150, MyUtils.getTodayDateTime("2024-01-01 12:30", "yyyy-MM-dd HH:mm")
                - MyUtils.getTodayDateTime("2024-01-01 10:00:59", null));
        long now = MyUtils.getTodayDateTime(MyUtils.getTodayDateTime(), null);
        assertTrue(Math.abs(System.currentTimeMillis() / 60000 - now) <= 1);
        // as ServiceOrderListAdapter: a 2-hour quick order sent 30 minutes ago has 90 minutes left
        String sent = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 30 * 60000));
        long left = 2 * 60 + MyUtils.getTodayDateTime(sent, "yyyy-MM-dd HH:mm") - now;
        assertTrue(left == 90 || left == 91);
    }

    @Test
    public void imageListJson() throws Exception {
        String json = WUtils.imgToJson(Arrays.asList("http://h/technician/a.jpg", "b.png"));
        assertEquals("[{\"url\":\"http://h/technician/a.jpg\"},{\"url\":\"b.png\"}]", json);
        assertEquals("b.png", new JSONArray(json).getJSONObject(1).optString("url"));
        assertEquals("[]", WUtils.imgToJson(Arrays.<String>asList()));
    }

    @Test
    public void preferencesRoundTrip() {
        SpUtils.getDefaultSharedPreferences(context).edit().putString("user_id", "7").apply();
        assertEquals("7", SpUtils.getString(context, "user_id", ""));
        SpUtils.putData(context, "access_TOKEN", "t1");
        SpUtils.putData(context, "system_message_switch", false);
        assertEquals("t1", SpUtils.getDefaultSharedPreferences(context).getString("access_TOKEN", ""));
        assertFalse((boolean) SpUtils.getData(context, "system_message_switch", true));
        assertTrue((boolean) SpUtils.getData(context, "content_recommendation_switch", true));
        SpUtils.clearData(context);
        assertEquals("", SpUtils.getString(context, "access_TOKEN", ""));
        assertEquals("0", SpUtils.getString(context, "user_id", "0"));
    }

    @Test
    public void cacheSize() throws Exception {
        AtyUtils.clearAllCache(context);
        assertEquals("0.0Byte", AtyUtils.getTotalCacheSize(context));
        write(new File(context.getCacheDir(), "a/b.bin"), new byte[2048]);
        assertEquals("2.00KB", AtyUtils.getTotalCacheSize(context));
        AtyUtils.clearAllCache(context);
        assertEquals("0.0Byte", AtyUtils.getTotalCacheSize(context));
    }

    @Test
    public void ossUploadGivesServerPathsInOrder() throws Exception {
        Map<String, byte[]> stored = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            stored.put(exchange.getRequestURI().getPath(), body.toByteArray());
            exchange.getResponseHeaders().add("ETag", "\"1\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
            OssConfigBean bean = new Gson().fromJson("{\"code\":100,\"message\":\"成功\",\"data\":{\"endpoint\":\"" + endpoint
                    + "\",\"bucketName\":\"technician\",\"accessKeyId\":\"k\",\"accessKeySecret\":\"s\"}}", OssConfigBean.class);
            OSSUtils.Companion.setMBean(bean);
            File a = write(new File(context.getCacheDir(), "a.jpg"), "one".getBytes());
            File b = write(new File(context.getCacheDir(), "b.png"), "two".getBytes());
            Activity activity = Robolectric.setupActivity(Activity.class);
            Object[] result = new Object[2];
            OSSUtils.Companion.asyncUpLoad(activity, Arrays.asList(a.getPath(), b.getPath()), (ok, beans) -> {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[0] = ok;
                result[1] = beans;
            });
            for (int i = 0; i < 200 && result[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(true, result[0]);
            List<OssImgResultBean> beans = (List<OssImgResultBean>) result[1];
            String first = beans.get(0).getServerPath(), second = beans.get(1).getServerPath();
            assertTrue(first.startsWith(endpoint + "/technician/") && first.endsWith(".jpg"));
            assertTrue(second.endsWith(".png"));
            assertEquals("one", new String(stored.get(first.substring(endpoint.length()))));
            assertEquals("two", new String(stored.get(second.substring(endpoint.length()))));
        } finally {
            server.stop(0);
        }
    }

    private static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
