/*
 * Drives the same launch path as StartTest but builds each next activity by hand from the intent
 * the previous one started, and draws every visited screen to a numbered PNG file. save renders a
 * root view into an ARGB bitmap after letting pending work run, then writes it with a running
 * counter so the files sort in the order visited. The login screen opened from the orders tab is
 * kept alive while the tour looks at the other tabs, and is then filled in to sign in.
 */
package cn.selbelor.hongtaiyang.technician;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.SplashActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app from its launcher with the backend stand-in up, goes from the
 * splash to the main screen and through its three tabs, signed out and then signed in as the seed account,
 * and saves a screenshot of each screen under target/screens/. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour extends AppTestBase {
    /**
     * Counts shots per test instance and is pre-incremented, so the first file gets prefix 01 and
     * the names sort in capture order.
     */
    private int shot;

    private void save(View root, String name) throws Exception {
        // Time is moved on and queued work is given a turn before drawing, so the image shows the
        // screen after it has settled.
        pass(500);
        waitFor(() -> true);
        // The bitmap takes the root view's laid-out size. Bitmap.createBitmap rejects a width or
        // height of zero, so the view must already have been measured and laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third capture named "login-filled" would be written as
        // target/screens/03-login-filled.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private void save(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }

    private void tab(MainActivity main, int id, String name) throws Exception {
        click(main, id);
        pass(1000);
        save(main, name);
    }

    @Test
    public void tour() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        save(splash, "splash");
        Dialog rule = ShadowDialog.getLatestDialog();
        // The consent dialog draws in its own window, so its decor view is captured separately
        // from the splash screen behind it.
        save(rule.getWindow().getDecorView(), "splash-consent");
        rule.findViewById(R.id.btn_sure).performClick();
        pass(1000);
        // MainActivity is built from the exact intent the splash started, so any extras that
        // intent carries reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        save(main, "home-signed-out");
        click(main, R.id.ll_tab2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        save(login, "orders-signed-out-login");
        // The login screen stays open while main switches to the mine and home tabs, and the tour
        // returns to that same login instance below.
        tab(main, R.id.ll_tab3, "mine-signed-out");
        tab(main, R.id.ll_tab1, "home-signed-out-again");

        // Password mode is selected and the agreement box ticked before typing, because the login
        // button refuses to proceed until the agreement is accepted.
        click(login, R.id.ll_login_pwd);
        click(login, R.id.iv_agree);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_pwd, PASSWORD);
        save(login, "login-filled");
        click(login, R.id.tv_login);
        // Capture waits for the login screen to finish and then for another second, so the home
        // screen is drawn in its signed-in state.
        waitFor(login::isFinishing);
        pass(1000);
        save(main, "home-signed-in");
        tab(main, R.id.ll_tab2, "orders-signed-in");
        tab(main, R.id.ll_tab3, "mine-signed-in");
    }
}
