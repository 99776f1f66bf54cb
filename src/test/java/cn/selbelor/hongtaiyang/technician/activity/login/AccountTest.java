/*
 * Robolectric tests for the login and account screens, run against the Backend test server. They
 * cover password, SMS-code, face and platform login, binding a phone, a disabled account, sign-up,
 * resetting and changing a password, the agreement pages and a lapsed login. The login helper
 * opens LoginActivity in a chosen mode with the agreement already ticked, and code reads the SMS
 * code the server recorded for the number the screen used. The instance registers on the EventBus
 * only in passwordLogin, to record MessageEvent types. The @After hook unregisters it so the
 * default bus keeps no reference to a finished test.
 */
package cn.selbelor.hongtaiyang.technician.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.technician.AppTestBase;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.AccountSafeActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.FixPwdStep1Activity;
import cn.selbelor.hongtaiyang.technician.activity.setting.FixPwdStep2Activity;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {
    /**
     * Filled by on() only while this instance is registered on the default EventBus.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void on(MessageEvent e) {
        events.add(e.type);
    }

    /**
     * Tests that never registered pass the check and leave the bus untouched.
     */
    @After
    public void stopListening() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so two calls on the same
     * activity give two successive starts, as signUp relies on.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * The mode tab is clicked before the agreement box, so every caller gets a screen in that mode
     * with the agreement already accepted.
     */
    private static LoginActivity login(int tab) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, tab);
        click(a, R.id.iv_agree);
        return a;
    }

    /** Taps the screen's "get code" and returns the code the server sent by SMS to the number it names. */
    private static String code(Activity a) {
        // codeMobile is cleared first, so the wait only ends on the number set by this tap and not
        // one left from an earlier request. smsCodes is read as a JSON object keyed by phone
        // number, and the value stored under that number is the code returned.
        ReflectionHelpers.setField(a, "codeMobile", null);
        click(a, R.id.tv_get_code);
        waitFor(() -> ReflectionHelpers.getField(a, "codeMobile") != null);
        return JsonParser.parseString(Backend.tableJson("smsCodes")).getAsJsonObject().get(ReflectionHelpers.<String>getField(a, "codeMobile")).getAsString();
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /**
     * A rejected login must show the wrong-credentials toast and leave the screen open.
     */
    private static void failsToSignIn(String phone, String password) {
        LoginActivity a = login(R.id.ll_login_pwd);
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_pwd, password);
        click(a, R.id.tv_login);
        waitToast("账号或密码错误");
        assertFalse(a.isFinishing());
    }

    @Test
    public void passwordLogin() {
        EventBus.getDefault().register(this);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in the order the screen applies them: the agreement first, then an empty
        // phone number, and only then a server round trip with the wrong password.
        click(a, R.id.tv_login);
        assertEquals("请先认真阅读并同意《用户协议》及《隐私政策》", toast());
        click(a, R.id.iv_agree);
        click(a, R.id.tv_login);
        assertEquals("请输入手机号", toast());
        type(a, R.id.et_phone, PHONE);
        type(a, R.id.et_pwd, "abc99999");
        click(a, R.id.tv_login);
        waitToast("账号或密码错误");
        type(a, R.id.et_pwd, PASSWORD);
        click(a, R.id.tv_login);
        waitFor(a::isFinishing);
        // After a successful login the account's values are saved to preferences (user_id 1001,
        // the deposit flag and business hours). The push alias is set to the same id, and an event
        // of type 14 is posted on the bus.
        assertEquals("1001", SpUtils.getString(a, "user_id", ""));
        assertEquals("1", SpUtils.getString(a, "isDeposit", ""));
        assertEquals("09:00-21:00", SpUtils.getString(a, "businessHours", ""));
        assertEquals("1001", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
        assertTrue(events.contains(14));
        assertNull("a verified account is not sent to verification", shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void smsCodeLogin() {
        LoginActivity a = login(R.id.ll_login_tel);
        type(a, R.id.et_phone2, "13900000000");
        // An unregistered number gets a toast and no code, so code() is only called once a
        // registered number is typed.
        click(a, R.id.tv_get_code);
        waitToast("该手机号未注册");
        type(a, R.id.et_phone2, PHONE);
        String code = code(a);
        // The wrong code is picked to differ from the real one: if the server sent 123456, 654321
        // is typed, and otherwise 123456.
        type(a, R.id.et_code, code.equals("123456") ? "654321" : "123456");
        click(a, R.id.tv_login);
        waitToast("验证码错误");
        type(a, R.id.et_code, code);
        // The code was sent to another number than the one now typed: only the server can tell.
        type(a, R.id.et_phone2, "13800138001");
        // The next toast expected has the same text as the one already shown. Clearing the toasts
        // makes waitToast wait for a fresh one instead of passing at once.
        ShadowToast.reset();
        click(a, R.id.tv_login);
        waitToast("验证码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.et_phone2, PHONE);
        click(a, R.id.tv_login);
        waitFor(a::isFinishing);
        assertEquals("1001", SpUtils.getString(a, "user_id", ""));
    }

    /** Signs in through a platform whose account has no phone yet: the binding screen is started for result 17. */
    private static ShadowActivity.IntentForResult sentToBind(LoginActivity a, int platform) {
        click(a, platform);
        // Peeking leaves the intent queued until a start for result with request code 17 appears.
        // getNextStartedActivityForResult then removes it and returns it.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null && shadowOf(a).peekNextStartedActivityForResult().requestCode == 17);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void weChatLoginBindsAPhoneOnce() {
        LoginActivity a = login(R.id.ll_login_pwd);
        ShadowActivity.IntentForResult bind = sentToBind(a, R.id.iv_wx);
        // Until a phone is bound, no access token has been saved.
        assertTrue(SpUtils.getString(a, "access_TOKEN", "").isEmpty());
        BindTelephoneActivity b = Robolectric.buildActivity(BindTelephoneActivity.class, bind.intent).setup().get();
        type(b, R.id.et_mobile, PHONE);
        click(b, R.id.tv_get_code);
        // A number already registered is refused for binding, so a new number is used to get a
        // code and finish binding.
        waitToast("该手机号已注册");
        type(b, R.id.et_mobile, "13700000001");
        type(b, R.id.et_code, code(b));
        click(b, R.id.tv_next);
        waitFor(b::isFinishing);
        assertEquals("绑定成功", toast());
        // The binding screen's result code and intent are handed to the login screen by hand,
        // which lets it complete the sign-in and start verification.
        shadowOf(a).receiveResult(bind.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        waitFor(a::isFinishing);
        assertEquals("13700000001", SpUtils.getString(a, "mobile", ""));
        assertTrue(started(a).endsWith("VerifyIdActivity"));
        String id = SpUtils.getString(a, "user_id", "");

        // The second login through the same button finds the bound account. It finishes straight
        // to verification with the same user id, while iv_qq and iv_wb, still unbound, each lead
        // to the binding screen.
        LoginActivity again = login(R.id.ll_login_pwd);
        click(again, R.id.iv_wx);
        waitFor(again::isFinishing);
        assertEquals(id, SpUtils.getString(again, "user_id", ""));
        assertTrue("bound: no second binding", started(again).endsWith("VerifyIdActivity"));
        for (int other : new int[]{R.id.iv_qq, R.id.iv_wb}) {
            sentToBind(login(R.id.ll_login_pwd), other);
        }
    }

    /**
     * The picture is copied from stubs/server/files into the cache and wrapped as a LocalMedia
     * with both paths set. It is then delivered as a RESULT_OK answer to the given picker request.
     * Files.copy throws if the target already exists, so each call in a test uses a different file
     * name.
     */
    private static void pick(Activity a, Intent request, String picture) throws Exception {
        File f = new File(a.getCacheDir(), picture);
        Files.copy(Paths.get("stubs/server/files", picture), f.toPath());
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        m.setRealPath(f.getPath());
        ossReady();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(m))));
    }

    @Test
    public void faceLogin() throws Exception {
        LoginActivity a = login(R.id.ll_login_face);
        assertEquals("点击识别", ((TextView) a.findViewById(R.id.tv_login)).getText().toString());
        click(a, R.id.tv_login);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // The picker answer in pick goes to this same request, so its request code must be 188.
        assertEquals(188, picker.requestCode);
        // A picture without a recognised face shows a toast and keeps the screen open, while
        // face.png signs in as user 1001.
        pick(a, picker.intent, "tech2.png");
        waitToast("未识别到您的人脸，请使用其他方式登录");
        assertFalse(a.isFinishing());
        pick(a, picker.intent, "face.png");
        waitFor(a::isFinishing);
        assertEquals("1001", SpUtils.getString(a, "user_id", ""));
    }

    @Test
    public void disabledAccountGetsTheNoticeWithThePhone() {
        LoginActivity a = login(R.id.ll_login_pwd);
        type(a, R.id.et_phone, "13800138003");
        type(a, R.id.et_pwd, PASSWORD);
        click(a, R.id.tv_login);
        // The wait is on a dialog that contains tv_notice_text, not on any dialog at all. The
        // notice must show the service number, and no token may be saved.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice_text) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView notice = d.findViewById(R.id.tv_notice_text);
        assertTrue(notice.getText().toString().contains("400-800-1234"));
        assertTrue(SpUtils.getString(a, "access_TOKEN", "").isEmpty());
        assertFalse(a.isFinishing());
        notice.performClick();
        // Tapping the notice starts an intent whose data is a tel: URI for the same number.
        assertEquals("tel:400-800-1234", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    /**
     * The agree button stays disabled until 5000 ms have passed. Clicking it then closes the
     * agreement screen.
     */
    private static void agree(RegistProtocolActivity p) {
        TextView agree = p.findViewById(R.id.tv_agree);
        assertFalse(agree.isEnabled());
        pass(5000);
        assertTrue(agree.isEnabled());
        click(p, R.id.tv_agree);
        assertTrue(p.isFinishing());
    }

    @Test
    public void signUp() {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(l, R.id.tv_register_right_now);
        RegisterActivity a = next(l, RegisterActivity.class);
        // Each refused click shows a toast and also opens the agreement screen that next() picks
        // up. The registration agreement comes first and the privacy policy second.
        click(a, R.id.tv_register_next);
        assertEquals("请先阅读并同意《注册协议》", toast());
        agree(next(a, RegistProtocolActivity.class));
        click(a, R.id.tv_register_next);
        assertEquals("请先阅读并同意《隐私政策》", toast());
        agree(next(a, RegistProtocolActivity.class));
        type(a, R.id.et_mobile, PHONE);
        click(a, R.id.tv_get_code);
        waitToast("该手机号已注册");
        type(a, R.id.et_mobile, "13700000002");
        type(a, R.id.et_code, code(a));
        type(a, R.id.et_pwd, "abcdefgh12345");
        // The confirmation drops the last character, so the mismatch toast appears before any
        // request is sent.
        type(a, R.id.et_confirm_pwd, "abcdefgh1234");
        click(a, R.id.tv_register_next);
        assertEquals("两次密码输入不一致", toast());
        type(a, R.id.et_confirm_pwd, "abcdefgh12345");
        click(a, R.id.tv_register_next);
        waitFor(a::isFinishing);
        // A successful registration finishes both the register and login screens. It starts
        // verification and then the main screen, which the two started() calls pop in that order.
        assertTrue(l.isFinishing());
        assertTrue(started(a).endsWith("VerifyIdActivity"));
        assertTrue(started(a).endsWith("MainActivity"));
        assertEquals("13700000002", SpUtils.getString(a, "mobile", ""));
        signIn("13700000002", "abcdefgh12345");
    }

    @Test
    public void passwordRule() {
        // 8 characters of letters and digits pass. The 32-character password with an uppercase
        // letter and "!" passes, but the 33-character one fails. Digits only, letters only or a
        // space also fail.
        assertTrue(RegisterActivity.isPassword("abcd1234"));
        assertTrue(RegisterActivity.isPassword("abcdefgh12345"));
        assertTrue(RegisterActivity.isPassword("Abcdefgh12345678901234567890123!"));
        assertFalse(RegisterActivity.isPassword("Abcdefgh123456789012345678901234!"));
        assertFalse(RegisterActivity.isPassword("12345678"));
        assertFalse(RegisterActivity.isPassword("abcdefgh"));
        assertFalse(RegisterActivity.isPassword("abc 12345"));
    }

    /** Step 1 (phone, code) then step 2 (new password) from the given first screen. */
    private static void newPassword(FixPwdStep1Activity f, String password) {
        type(f, R.id.et_code, code(f));
        click(f, R.id.tv_next);
        FixPwdStep2Activity s = next(f, FixPwdStep2Activity.class);
        // A 5-character password is rejected locally with the 8-32 length toast before the real
        // one is typed.
        type(s, R.id.et_pwd, "abc12");
        type(s, R.id.et_confirm_pwd, "abc12");
        click(s, R.id.tv_confirm);
        assertEquals("请输入8-32位密码", toast());
        type(s, R.id.et_pwd, password);
        type(s, R.id.et_confirm_pwd, password);
        click(s, R.id.tv_confirm);
        waitFor(s::isFinishing);
        assertEquals("密码修改成功", toast());
        // Finishing step 2 also finishes step 1.
        assertTrue(f.isFinishing());
    }

    @Test
    public void forgottenPassword() {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(l, R.id.tv_forget_pwd);
        ForgetPwdActivity f = next(l, ForgetPwdActivity.class);
        assertTrue(f.findViewById(R.id.et_mobile).isEnabled());
        // A 10-digit number is rejected on the device, so the toast is read at once without
        // waiting for the server.
        type(f, R.id.et_mobile, "1380013800");
        click(f, R.id.tv_get_code);
        assertEquals("请输入正确的手机号", toast());
        type(f, R.id.et_mobile, "13900000000");
        click(f, R.id.tv_get_code);
        waitToast("该手机号未注册");
        type(f, R.id.et_mobile, PHONE);
        newPassword(f, "newpass123");
        signIn(PHONE, "newpass123");
    }

    @Test
    public void changePasswordFromTheMineTab() {
        signIn();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m, R.id.ll_tab3);
        waitFor(() -> m.findViewById(R.id.lv_other_menu) != null);
        ListView menu = m.findViewById(R.id.lv_other_menu);
        int i = 0;
        while (!"账号安全".equals(menu.getAdapter().getItem(i))) i++;
        while (shadowOf(m).getNextStartedActivity() != null) ;
        menu.performItemClick(null, i, i);
        AccountSafeActivity s = next(m, AccountSafeActivity.class);
        click(s, R.id.ll_fix_pwd);
        FixPwdStep1Activity f = next(s, FixPwdStep1Activity.class);
        // Opened from account safety, step 1 shows the signed-in phone and does not allow it to be
        // edited.
        assertFalse(f.findViewById(R.id.et_mobile).isEnabled());
        assertEquals(PHONE, ((TextView) f.findViewById(R.id.et_mobile)).getText().toString());
        newPassword(f, "changed456");
        // After the change the old password is refused and only the new one signs in.
        failsToSignIn(PHONE, PASSWORD);
        signIn(PHONE, "changed456");
    }

    private static String page(RegistProtocolActivity p) {
        // Waits until the WebView has recorded a loadDataWithBaseURL call, then returns the HTML
        // it was given.
        waitFor(() -> shadowOf((WebView) p.findViewById(R.id.web_agreement)).getLastLoadDataWithBaseURL() != null);
        return shadowOf((WebView) p.findViewById(R.id.web_agreement)).getLastLoadDataWithBaseURL().data;
    }

    private static RegistProtocolActivity page(int flag) {
        return Robolectric.buildActivity(RegistProtocolActivity.class, new Intent().putExtra("flag", flag)).setup().get();
    }

    @Test
    public void agreementPages() {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView links = l.findViewById(R.id.tv_login_protocol);
        // spans[0] opens the user agreement and spans[1] the privacy policy. Opened from login,
        // the page hides the agree button.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[1].onClick(links);
        RegistProtocolActivity privacy = next(l, RegistProtocolActivity.class);
        assertTrue(page(privacy).contains("<h3>隐私政策</h3>"));
        assertEquals(View.GONE, privacy.findViewById(R.id.tv_agree).getVisibility());
        spans[0].onClick(links);
        assertTrue(page(next(l, RegistProtocolActivity.class)).contains("<h3>用户协议</h3>"));
        // Flags 3, 10 and 4 each load their own page. Only flag 4 shows the agree button.
        assertTrue(page(page(3)).contains("爽约金"));
        assertTrue(page(page(10)).contains("入驻门店"));
        RegistProtocolActivity change = page(4);
        assertTrue(page(change).contains("变更手机号"));
        assertEquals(View.VISIBLE, change.findViewById(R.id.tv_agree).getVisibility());
        assertEquals(View.GONE, page(10).findViewById(R.id.tv_agree).getVisibility());
    }

    @Test
    public void expiredTokenSignsOut() {
        signIn();
        // The test relies on Backend.reset leaving the saved token unrecognised, so the mine tab's
        // first request is answered as a lapsed login.
        Backend.reset();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m, R.id.ll_tab3);
        waitFor(() -> "登录失效，请重新登录".equals(toast()));
        // A short pass lets the sign-out after the toast complete before the cleared token and
        // empty push alias are checked.
        pass(100);
        assertTrue(SpUtils.getString(m, "access_TOKEN", "").isEmpty());
        assertEquals("", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
        Intent i;
        while ((i = shadowOf(m).getNextStartedActivity()) != null && !i.getComponent().getClassName().equals(LoginActivity.class.getName())) ;
        assertNotNull("login opened", i);
    }
}
