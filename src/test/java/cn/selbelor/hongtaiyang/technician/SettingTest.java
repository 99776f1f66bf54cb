/*
 * Robolectric tests that drive the technician app's settings, feedback, help, message, web and
 * chat screens through real taps and check what each screen shows, stores and starts next. The
 * static helpers at the top are shared by every test: main builds the home screen, menu opens a
 * row of its mine tab, dialog and tap find and press views inside shown dialogs, page reads the
 * HTML a WebView was given, and row fetches a laid-out RecyclerView child. Tests that need a
 * signed-in user call signIn before building the screens they check, because several screens read
 * the stored token when they start.
 */
package cn.selbelor.hongtaiyang.technician;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import cn.selbelor.hongtaiyang.technician.activity.ConversationActivity;
import cn.selbelor.hongtaiyang.technician.activity.CustomerServiceActivity;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.ServiceMainActivity;
import cn.selbelor.hongtaiyang.technician.activity.SyWebActivity2;
import cn.selbelor.hongtaiyang.technician.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.technician.activity.msg.MsgDetailActivity;
import cn.selbelor.hongtaiyang.technician.activity.msg.MsgListActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.AboutTemplateActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.ContentRecommendationActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.FeedbackActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.FeedbackListActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.HelpCenterActivity;
import cn.selbelor.hongtaiyang.technician.activity.setting.SettingActivity;
import cn.selbelor.hongtaiyang.technician.adapter.FeedbackListAdapter;
import cn.selbelor.hongtaiyang.technician.adapter.SystemMsgAdapter;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: settings, feedback, help, messages, web pages, chat and the version check. */
public class SettingTest extends AppTestBase {
    /**
     * Application under test; its cache directory, package manager and permissions are changed
     * directly by the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the full create, start and resume cycle, so any work MainActivity begins on startup,
     * such as the version check, has already been started when this returns.
     */
    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a row of the mine tab's menu. */
    static <T extends Activity> T menu(MainActivity main, String row, Class<T> cls) {
        // The menu list only exists once the third tab is shown, so the tab is tapped and the list
        // waited for before searching it.
        click(main, R.id.ll_tab3);
        waitFor(() -> main.findViewById(R.id.lv_other_menu) != null);
        ListView list = main.findViewById(R.id.lv_other_menu);
        // Every row whose item equals the label is clicked, with the position also passed as the
        // row id; no break, so duplicate labels would each be clicked.
        for (int i = 0; i < list.getCount(); i++)
            if (row.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        return next(main, cls);
    }

    /** The showing dialog that holds the view id. */
    static Dialog dialog(int id) {
        // ShadowDialog keeps every dialog ever shown, so isShowing filters out dismissed ones; the
        // first showing dialog that contains the id wins, and null means none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    static void tap(int dialogView) {
        // The dialog may appear only after asynchronous work, so the lookup waits first and then
        // finds the dialog again to click the view inside it.
        waitFor(() -> dialog(dialogView) != null);
        dialog(dialogView).findViewById(dialogView).performClick();
    }

    static String page(Activity a) {
        WebView web = a.findViewById(R.id.web_agreement);
        // Pages here are filled through loadDataWithBaseURL rather than a URL load, so the
        // shadow's last such call is polled until one has happened and its HTML data is returned.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static View row(Activity a, int list, int i) {
        // getChildAt counts laid-out children, not adapter positions, so the wait requires the
        // list to exist and to hold more than i children before indexing.
        waitFor(() -> a.findViewById(list) != null && ((RecyclerView) a.findViewById(list)).getChildCount() > i);
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    @Test
    public void settingsShowThePhoneKeepTheSwitchesAndClearTheCache() throws Exception {
        signIn();
        // A 4096-byte file in the cache directory makes the shown cache size non-zero, so the
        // later clear has something to remove and the label visibly drops to 0.0Byte.
        Files.write(new File(app.getCacheDir(), "junk.bin").toPath(), new byte[4096]);
        MainActivity main = main();
        SettingActivity set = menu(main, "设置", SettingActivity.class);
        TextView phone = set.findViewById(R.id.tv_contact_us);
        // The contact number arrives asynchronously, so the label is polled before the dial intent
        // is checked against the same number.
        waitFor(() -> "400-800-1234".equals(phone.getText().toString()));
        click(set, R.id.ll_contact_us);
        Intent dial = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        Switch news = set.findViewById(R.id.mine_setting_switch);
        assertTrue(news.isChecked());
        // Both switches start checked and are flipped once here; reopening the settings screen
        // later proves the new states were persisted rather than held in the old activity.
        news.performClick();
        click(set, R.id.mine_recommendation_layout);
        ContentRecommendationActivity rec = next(set, ContentRecommendationActivity.class);
        Switch recSwitch = rec.findViewById(R.id.content_recommendation_switch);
        assertTrue(recSwitch.isChecked());
        recSwitch.performClick();

        TextView cache = set.findViewById(R.id.tv_cache_size);
        assertFalse(cache.getText().toString(), "0.0Byte".equals(cache.getText().toString()));
        click(set, R.id.ll_clear_cache);
        assertEquals("0.0Byte", cache.getText().toString());
        assertEquals("清除缓存成功~", toast());
        assertFalse(new File(app.getCacheDir(), "junk.bin").exists());

        click(set, R.id.ll_private_protocol);
        RegistProtocolActivity privacy = next(set, RegistProtocolActivity.class);
        // The extra defaults to true in this lookup, so the assertion passes only when the
        // settings screen explicitly puts agree=false on the privacy page's intent.
        assertFalse(privacy.getIntent().getBooleanExtra("agree", true));
        assertTrue(page(privacy).contains("隐私政策"));
        click(set, R.id.ll_user_protocol);
        assertTrue(page(next(set, RegistProtocolActivity.class)).contains("用户协议"));

        // Both switches come back as left.
        SettingActivity again = menu(main, "设置", SettingActivity.class);
        assertFalse(((Switch) again.findViewById(R.id.mine_setting_switch)).isChecked());
        click(again, R.id.mine_recommendation_layout);
        assertFalse(((Switch) next(again, ContentRecommendationActivity.class).findViewById(R.id.content_recommendation_switch)).isChecked());
    }

    @Test
    public void versionCheckOffersTheUpdateOrSaysItIsTheNewest() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Setting the installed versionCode to 0 makes the app older than the server's, so the
        // update dialog is expected to pop up on its own while MainActivity starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        MainActivity main = main();
        waitFor(() -> dialog(R.id.tv_update) != null);
        assertEquals("1. 优化接单提醒\n2. 修复已知问题",
                ((TextView) dialog(R.id.tv_update).findViewById(R.id.tv_version_content)).getText().toString());
        // Cancelling must dismiss the dialog; the assertNull relies on dialog skipping dismissed
        // entries.
        tap(R.id.tv_cancel);
        assertNull(dialog(R.id.tv_update));

        SettingActivity set = menu(main, "设置", SettingActivity.class);
        click(set, R.id.ll_check_version);
        tap(R.id.tv_update);
        Intent download = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Accepting the update starts an ACTION_VIEW on the APK address under the API host instead
        // of downloading in-app.
        assertEquals(Api.IP + "/download/technician.apk", download.getDataString());

        // With versionCode raised to 1 the same check now reports the app as current, and the
        // dialog names that version as V1; confirming it finishes the settings screen.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        click(set, R.id.ll_check_version);
        waitFor(() -> dialog(R.id.tv_version_name) != null);
        assertEquals("当前已是最新版本 V1", ((TextView) dialog(R.id.tv_version_name).findViewById(R.id.tv_version_name)).getText().toString());
        tap(R.id.tv_sure);
        waitFor(set::isFinishing);
    }

    @Test
    public void signOutAndClosingTheAccountForgetTheUser() {
        MainActivity main = main();
        SettingActivity guest = menu(main, "设置", SettingActivity.class);
        // No signIn has run yet, so this pass checks the guest view: both sign-out controls hidden
        // and feedback redirecting to login with a prompt.
        assertEquals(View.GONE, guest.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.ll_logout_account).getVisibility());
        click(guest, R.id.ll_feedback);
        assertEquals("请先进行登录", toast());
        next(guest, LoginActivity.class);

        signIn();
        SettingActivity set = menu(main, "设置", SettingActivity.class);
        click(set, R.id.tv_logout);
        tap(R.id.tv_cancel);
        // Cancelling the sign-out dialog must leave the stored token untouched; only the confirm
        // path below clears it.
        assertFalse(SpUtils.getString(set, "access_TOKEN", "").isEmpty());
        click(set, R.id.tv_logout);
        tap(R.id.tv_sure);
        assertEquals("", SpUtils.getString(set, "access_TOKEN", ""));
        assertEquals("", SpUtils.getString(set, "user_id", ""));
        // Signing out also resets the home screen's which field to 0, then opens login and
        // finishes settings.
        assertEquals(0, main.which);
        next(set, LoginActivity.class);
        assertTrue(set.isFinishing());

        signIn();
        SettingActivity closing = menu(main, "设置", SettingActivity.class);
        click(closing, R.id.ll_logout_account);
        tap(R.id.tv_sure);
        assertEquals("", SpUtils.getString(closing, "access_TOKEN", ""));
        assertTrue(closing.isFinishing());
        // Closing the account clears the token and finishes the screen, but unlike sign-out it
        // starts no further activity.
        assertNull(shadowOf(closing).getNextStartedActivity());
    }

    @Test
    public void feedbackWithPicturesAppearsInTheList() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SettingActivity set = menu(main(), "设置", SettingActivity.class);
        click(set, R.id.ll_feedback);
        FeedbackListActivity list = next(set, FeedbackListActivity.class);
        FeedbackListAdapter shown = (FeedbackListAdapter) ((RecyclerView) list.findViewById(R.id.feedback_list)).getAdapter();
        waitFor(() -> shown.getData().size() == 2);
        assertEquals("地图定位偶尔不准。", shown.getData().get(0).getContent());

        click(list, R.id.feedback_button);
        // peek leaves the started intent queued so next can still open the form from it, while the
        // intent is kept to deliver the form's result back to the list later.
        Intent toForm = shadowOf(list).peekNextStartedActivityForResult().intent;
        FeedbackActivity form = next(list, FeedbackActivity.class);
        click(form, R.id.tv_feedback);
        assertEquals("请输入意见反馈内容", toast());

        GridView grid = form.findViewById(R.id.iv_select_imgs);
        // The grid starts with a single cell whose picture view opens the picker; after two
        // pictures come back it holds three cells.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_img2).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        List<LocalMedia> picked = new ArrayList<>();
        // Two small real files are written so the LocalMedia paths point at existing content for
        // the upload path.
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(app.getCacheDir(), name);
            Files.write(f.toPath(), name.getBytes());
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            picked.add(m);
        }
        ossReady();
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        waitFor(() -> grid.getChildCount() == 3);
        // Item 1 is read before the cell at child 0 is deleted, so kept names the picture that
        // survives and must be the only one in the submitted images.
        String kept = (String) grid.getAdapter().getItem(1);
        grid.getChildAt(0).findViewById(R.id.iv_delete_m2).performClick();
        type(form, R.id.et_fill_suggestion, "希望能设置免打扰时段");
        click(form, R.id.tv_feedback);
        waitFor(form::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Returning RESULT_OK with no data to the list mimics the form closing, which is expected
        // to reload the list; the new entry then sits first among three, marked as awaiting a
        // reply.
        shadowOf(list).receiveResult(toForm, Activity.RESULT_OK, null);
        pass(1000);
        waitFor(() -> shown.getData().size() == 3);
        assertEquals("希望能设置免打扰时段", shown.getData().get(0).getContent());
        // The stored images field is a JSON array of objects with a url key, parsed here to check
        // there is exactly one picture left.
        JSONArray images = new JSONArray(shown.getData().get(0).getImages());
        assertEquals(1, images.length());
        assertEquals(kept, images.getJSONObject(0).getString("url"));
        assertEquals("等待回复", ((TextView) row(list, R.id.feedback_list, 0).findViewById(R.id.mine_leave_message_type)).getText().toString());
    }

    @Test
    public void helpAnswersAndTheAboutPageOpenForGuests() {
        MainActivity main = main();
        HelpCenterActivity help = menu(main, "帮助中心", HelpCenterActivity.class);
        // Runs without signIn, so help answers and the about page must load for guests; row 1 is
        // the second help entry.
        row(help, R.id.rl_list, 1).performClick();
        assertTrue(page(next(help, MsgDetailActivity.class)).contains("进入“我的钱包”"));
        assertTrue(page(menu(main, "关于平台", AboutTemplateActivity.class)).contains("上门养生服务平台"));
    }

    @Test
    public void readingAMessageMarksItReadOnTheServer() {
        signIn();
        MainActivity main = main();
        TextView unread = main.findViewById(R.id.tv_unread_count);
        // The badge must show 2 and be visible before the list is opened, giving a baseline for
        // the count dropping to 1 after one message is read.
        waitFor(() -> "2".equals(unread.getText().toString()) && unread.getVisibility() == View.VISIBLE);
        click(main, R.id.iv_rightimg);
        MsgListActivity msgs = next(main, MsgListActivity.class);
        // Row 2 is fetched first so the wait guarantees at least three laid-out rows before rows 0
        // and 2 are compared.
        View readOne = row(msgs, R.id.rl_list, 2);
        SystemMsgAdapter list = (SystemMsgAdapter) ((RecyclerView) msgs.findViewById(R.id.rl_list)).getAdapter();
        assertEquals("新订单提醒", list.getData().get(0).title);
        assertEquals(View.VISIBLE, row(msgs, R.id.rl_list, 0).findViewById(R.id.iv_red_point).getVisibility());
        assertEquals(View.GONE, readOne.findViewById(R.id.iv_red_point).getVisibility());
        row(msgs, R.id.rl_list, 0).performClick();
        MsgDetailActivity detail = next(msgs, MsgDetailActivity.class);
        assertTrue(page(detail).contains("HT20240001 等待您接单"));

        click(main, R.id.iv_rightimg);
        MsgListActivity again = next(main, MsgListActivity.class);
        SystemMsgAdapter reread = (SystemMsgAdapter) ((RecyclerView) again.findViewById(R.id.rl_list)).getAdapter();
        waitFor(() -> reread.getData().size() == 3);
        assertTrue(reread.getData().get(0).isRead);
        assertFalse(reread.getData().get(1).isRead);
        // A fresh MainActivity is built because the badge is read on startup; the read message
        // must be reflected by the server count.
        TextView unreadNow = main().findViewById(R.id.tv_unread_count);
        waitFor(() -> "1".equals(unreadNow.getText().toString()));

        // A message the server no longer has.
        Robolectric.buildActivity(MsgDetailActivity.class, new Intent(app, MsgDetailActivity.class).putExtra("id", "7999")).setup();
        waitFor(() -> "消息不存在".equals(toast()));
    }

    @Test
    public void webPagesShowTheBannerLinkAndTheServiceChat() {
        signIn();
        MainActivity main = main();
        // The banner's first child is its ViewPager; the second page is clicked once two pages are
        // laid out.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_f1)).getChildAt(0);
        waitFor(() -> banner.getChildCount() == 2);
        banner.getChildAt(1).performClick();
        SyWebActivity2 web = next(main, SyWebActivity2.class);
        // The WebView is not reachable by id, so it is found by position: second child of
        // ll_content, then that container's first child.
        WebView view = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(R.id.ll_content)).getChildAt(1)).getChildAt(0);
        assertEquals(Api.IP + "/technician/seed/event.html", shadowOf(view).getLastLoadedUrl());
        click(web, R.id.iv_cancel);
        assertTrue(web.isFinishing());

        click(main, R.id.ll_tab2);
        // The second tab shows a list whose first row carries a dialog button that leads to the
        // customer service chat page.
        waitFor(() -> row(main, R.id.rl_list, 0).findViewById(R.id.tv_dialog) != null);
        row(main, R.id.rl_list, 0).findViewById(R.id.tv_dialog).performClick();
        CustomerServiceActivity chat = next(main, CustomerServiceActivity.class);
        assertTrue(shadowOf((WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("https://chatbot.aliyuncs.com/"));
    }

    @Test
    public void chatOpensByItsLinkWithTheStoredTokenAndSavesTheCustomer() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + app.getPackageName()
                + "/conversation/private?targetId=3002&title=客户&push=true"));
        // The deep link must resolve through the manifest to ConversationActivity, so the same
        // Intent drives both runs below.
        assertEquals(ConversationActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Supplier<ConversationActivity> open = () -> Robolectric.buildActivity(ConversationActivity.class, link).setup().get();
        ConversationActivity noToken = open.get();
        pass(100);
        // Without a stored token no conversation fragment is added; pass gives the activity time
        // to fail before the toast and finishing state are checked.
        assertNull(noToken.getSupportFragmentManager().findFragmentById(R.id.fl_content));
        // not left on an empty screen: told, and closed
        assertEquals("聊天登录失效，请重新登录", toast());
        assertTrue(noToken.isFinishing());

        signIn();
        ConversationActivity chat = open.get();
        waitFor(() -> chat.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ConversationFragment);
        TextView save = chat.findViewById(R.id.tv_righttext);
        waitFor(() -> "收藏".equals(save.getText().toString()));
        TextView title = chat.findViewById(R.id.tv_title);
        waitFor(() -> "刘先生".equals(title.getText().toString()));
        click(chat, R.id.tv_righttext);
        // Saving the customer opens a dialog with a note field; its green button submits the note
        // and flips the label to the saved text.
        waitFor(() -> dialog(R.id.tv_green_btn) != null);
        ((EditText) dialog(R.id.tv_green_btn).findViewById(R.id.et_fill_mark)).setText("喜欢重一点的力度");
        tap(R.id.tv_green_btn);
        waitFor(() -> "已收藏".equals(save.getText().toString()));
        assertEquals("收藏成功", toast());

        // Opened again by its extras: saved already, so a tap asks nothing.
        ConversationActivity again = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("id", "3002")).setup().get();
        TextView saved = again.findViewById(R.id.tv_righttext);
        waitFor(() -> "已收藏".equals(saved.getText().toString()));
        // The shown-dialog count is taken before the tap so an unchanged count proves an
        // already-saved customer opens no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(again, R.id.tv_righttext);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void conversationListSignsOut() {
        signIn();
        main();
        ServiceMainActivity list = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
        // After setup the conversation list fragment must already fill the container.
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ConversationListFragment);
        click(list, R.id.tv_right_text);
        tap(R.id.tv_cancel);
        assertFalse(SpUtils.getString(list, "access_TOKEN", "").isEmpty());
        // Both header controls, the right text and the right image, lead to the sign-out dialog:
        // cancel keeps the token, confirm clears it and opens login.
        click(list, R.id.iv_right_img);
        tap(R.id.tv_sure);
        assertEquals("", SpUtils.getString(list, "access_TOKEN", ""));
        next(list, LoginActivity.class);
        assertTrue(list.isFinishing());
    }
}
