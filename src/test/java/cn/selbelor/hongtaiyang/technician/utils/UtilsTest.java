package cn.selbelor.hongtaiyang.technician.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.selbelor.hongtaiyang.technician.framework.BaseApplication;


import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;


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

    private static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
