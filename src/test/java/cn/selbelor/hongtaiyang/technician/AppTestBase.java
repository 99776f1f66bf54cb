package cn.selbelor.hongtaiyang.technician;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import cn.selbelor.hongtaiyang.technician.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs (started before anything loads net.Api, which
 * reads its address once) and is back at its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String PHONE = "13800138000", PASSWORD = "abc12345";

    static {
        Backend.start();
    }

    @Before
    public void resetBackend() throws ReflectiveOperationException {
        Backend.reset();
        // Screens of earlier tests are never destroyed and stay subscribed: each test gets a new EventBus.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void cancelRequests() {
        // Answers to this test's requests must not reach the next test's screens: they are cancelled,
        // and what the cancelled ones still post to the main thread (onFinish) runs within this test.
        CallServer.getRequestInstance().cancelAll();
        Object queue = ReflectionHelpers.getField(CallServer.getRequestInstance(), "requestQueue");
        waitFor(() -> ((java.util.Set<?>) ReflectionHelpers.getField(queue, "mRequests")).isEmpty());
    }

    /** Runs the main looper until cond holds: the server's answers arrive from worker threads. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Uploads need the OSS settings that a screen fetches when it opens: a user takes longer than that to pick a file. */
    public static void ossReady() {
        waitFor(() -> ReflectionHelpers.getField(OSSUtils.Companion, "mBean") != null);
    }

    /** Lets the main looper's clock run on by ms, running what was posted for that time. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("not clickable: " + a.getResources().getResourceEntryName(id), v.performClick());
    }

    /** The screen that from started next, which must be a cls, built from its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The text of a TextView of the screen, null while there is none. */
    public static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in as the seed technician through LoginActivity's password tab, as a user does. */
    public static void signIn() {
        signIn(PHONE, PASSWORD);
    }

    public static void signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.ll_login_pwd);
        click(login, R.id.iv_agree);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        assertTrue(!SpUtils.getString(login, "access_TOKEN", "").isEmpty());
    }
}
