/*
 * Drives the technician app's mine tab and the profile screens it opens under Robolectric, with
 * one test per user task. Each test checks what the screen shows and what the backend holds
 * afterwards. The helpers at the top supply the steps. open turns the next started intent into a
 * live activity. pick and shoot answer a picker or camera request with files. api and me query the
 * backend directly with the token the app stored. Every test begins with login, so each screen
 * sees a signed-in account, and every screen is opened only after the tap that starts it, because
 * open takes intents off the application's start queue in order.
 */
package cn.selbelor.hongtaiyang.technician;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videoplayer.player.VideoView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import cn.selbelor.hongtaiyang.technician.activity.CameraActivity;
import cn.selbelor.hongtaiyang.technician.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.VerifyResultActivity;
import cn.selbelor.hongtaiyang.technician.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.VerifyIdActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.CreateActiveActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.EditMainServiceActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.EditNicknameActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.EditPersonInfoActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.FixMobileActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyActiveListActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.PersonalServiceInfoActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.TechnicianIntroActivity;
import cn.selbelor.hongtaiyang.technician.adapter.MenuAdapter;
import cn.selbelor.hongtaiyang.technician.adapter.PictureAdapter;
import cn.selbelor.hongtaiyang.technician.face.camera2.Camera2Listener;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab and the profile screens it opens (issue 10). */
public class ProfileTest extends AppTestBase {

    // ---- helpers ----

    static <T extends Activity> T open(Class<T> cls) {
        // Pops the oldest intent the application started, so repeated calls walk the start queue
        // in order. The assertions fail the test at once if nothing was started or if the next
        // start is a different screen from cls.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The popped intent is handed to the built activity so its extras reach onCreate. setup
        // takes the activity through its lifecycle to a resumed, visible instance before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Signs in and drops what the sign-in itself started. */
    static void login(String phone) {
        // After sign-in, the loop drains every start-for-result the sign-in queued and the clear
        // drops the plain starts. The next open or pick then sees only what the test itself
        // triggered.
        signIn(phone, PASSWORD);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult() != null) ;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static void grant() {
        // Grants camera, microphone and storage access up front, so screens that check them go
        // straight to the picker or camera. The first résumé test calls this only after it has
        // walked the path that asks for the permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Waits for a dialog whose notice tells this and taps a view of it. */
    static void dialog(String notice, int tap) {
        // The condition is checked again against whichever dialog is latest, so an older dialog
        // with other notice text does not end the wait.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.tv_notice_text);
            return d.isShowing() && t != null && t.getText().toString().contains(notice);
        });
        // The tap goes to the view with id tap inside that same latest dialog, for example its
        // confirm button.
        ShadowDialog.getLatestDialog().findViewById(tap).performClick();
    }

    /** A file in the app's cache, a copy of a seed picture. */
    static String file(String name) throws Exception {
        // The copy lands in the app's own cache dir. REPLACE_EXISTING lets a test call file twice
        // with one name, which the failed-upload test relies on to put a deleted file back.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The seed is read relative to the test's working directory. Every name, even one ending
        // in .mp4, gets the same picture bytes; only the name and the mime type given to media
        // tell the files apart.
        Files.copy(Paths.get("stubs/server/files/cert.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return f.getPath();
    }

    /**
     * One path is set as the original, real and cropped path, so the app reaches the same file
     * whichever of the three it reads after picking or cropping.
     */
    static LocalMedia media(String path, String mime) {
        LocalMedia m = new LocalMedia();
        m.setPath(path);
        m.setRealPath(path);
        m.setCutPath(path);
        m.setMimeType(mime);
        return m;
    }

    /** Answers the picker (or camera) the activity started last with these files. */
    static void pick(Activity a, LocalMedia... picked) throws InterruptedException {
        // Takes the request from this activity's own queue, not the application's; the assertion
        // fails if the activity's next start-for-result was any other screen.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", started.intent.getComponent().getClassName());
        // Clearing drops any other starts that tap queued, so the next pick, shoot or open begins
        // from an empty queue.
        shadowOf(a).clearNextStartedActivities();
        List<LocalMedia> list = new ArrayList<>();
        for (LocalMedia m : picked) list.add(m);
        // ossReady is called before the result arrives, because the screen may start its upload
        // while it handles the result.
        ossReady();
        // putIntentResult packs the list the way the picker library returns it, so
        // onActivityResult reads it with the library's own parsing. receiveResult matches the
        // started intent to find the request code.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
        Thread.sleep(800); // the picker refuses to open twice within 800 ms of the wall clock
    }

    /** Takes a photo with the camera stand-in that caller started and hands its result back. */
    static void shoot(Activity caller, String tip) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(caller).clearNextStartedActivities();
        // The camera is built from the exact intent the caller started, so it sees the caller's
        // extras. The hint in its first child therefore differs by caller: the service screen and
        // the post list expect different texts.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        ViewGroup view = camera.findViewById(R.id.jcameraview);
        assertEquals(tip, ((TextView) view.getChildAt(0)).getText().toString());
        // The second child acts as the shutter, and the camera must finish right after. Its result
        // code and intent are passed back to the caller by hand, because Robolectric does not
        // route results between built activities.
        view.getChildAt(1).performClick();
        assertTrue(camera.isFinishing());
        ossReady();
        shadowOf(caller).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** A private field of a screen, read as a user reads a code off the phone's screen. */
    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so a field inherited from a
            // superclass is not found.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes unchecked, so the lambdas passed to waitFor can call
            // field without a try block.
            throw new RuntimeException(e);
        }
    }

    /** Asks the backend directly, as the signed-in technician. */
    static JSONObject api(String path, String... kv) throws Exception {
        // The URL starts from the app's own Api.ROOT_URL, so the request reaches the backend the
        // screens use. The token the app saved at sign-in under access_TOKEN goes in the
        // Authorization header.
        HttpURLConnection c = (HttpURLConnection) new URL(Api.ROOT_URL + path).openConnection();
        c.setRequestProperty("Authorization", SpUtils.getString(RuntimeEnvironment.getApplication(), "access_TOKEN", ""));
        // With setDoOutput and a write to the output stream, HttpURLConnection sends a POST, even
        // for an empty body as in me().
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // kv holds key, value pairs laid out flat, so its length must be even; only values are
        // URL-encoded. For example, api(path, "page", "1") sends the body page=1.
        for (int i = 0; i < kv.length; i += 2) body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The \A delimiter makes the Scanner return the whole response as one token, which is then
        // parsed as a single JSON object.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    static JSONObject me() throws Exception {
        // Reads the data object of userInfo for whichever account signed in last, since api reads
        // the token at call time.
        return api("/waiterApi/userInfo").getJSONObject("data");
    }

    static MainActivity mineTab() {
        // The name that login stored is dropped, so the wait below is for the tab's own userInfo answer.
        SpUtils.putData(RuntimeEnvironment.getApplication(), "nickName", "");
        // A fresh MainActivity is built on every call instead of reusing one left from sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ll_tab3);
        // The wait ends only once the stored name is non-empty again and the header shows exactly
        // that name, so a header left blank or stale does not pass.
        waitFor(() -> !SpUtils.getString(main, "nickName", "").isEmpty() && text(main, R.id.tv_nickname).equals(SpUtils.getString(main, "nickName", "")));
        return main;
    }

    static void menu(MainActivity main, String row) {
        ListView list = main.findViewById(R.id.lv_other_menu);
        // Scans the adapter's items from index 0 until one equals row, so row must be present in
        // the menu.
        int i = 0;
        while (!row.equals(list.getAdapter().getItem(i))) i++;
        // The row view is built fresh with getView, and performItemClick gets i as both position
        // and id, which fires the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static boolean switchOn(MainActivity main) {
        // Reads the switch state from the adapter's realSwitchResident field instead of a rendered
        // view, so no row has to be bound first.
        return ((MenuAdapter) ((ListView) main.findViewById(R.id.lv_other_menu)).getAdapter()).realSwitchResident;
    }

    static EditPersonInfoActivity profile() {
        MainActivity main = mineTab();
        // Going through the mine tab means the tab's userInfo load has finished before the profile
        // screen opens.
        click(main, R.id.ll_edit_avater);
        return open(EditPersonInfoActivity.class);
    }

    /** The activity the app starts next, once an upload in between has finished. */
    static <T extends Activity> T started(Class<T> cls) {
        // peek leaves the intent in the queue for open to pop. The wait covers an upload that has
        // to finish before the app starts the next screen.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return open(cls);
    }

    static void cell(GridView grid, int pos, int id) {
        // Builds the cell at pos with a null convertView, so each call inflates a new, freshly
        // wired view, then clicks the child id inside it, such as the adding image or the delete
        // icon.
        grid.getAdapter().getView(pos, null, grid).findViewById(id).performClick();
    }

    /** Binds one tile or row of a list and taps it (the image of a picture tile, else the row). */
    static void tile(RecyclerView list, int pos) {
        // createViewHolder and bindViewHolder run the adapter the way a RecyclerView would,
        // without any layout pass, so click listeners set during binding are in place.
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        View image = h.itemView.findViewById(R.id.image);
        (image != null ? image : h.itemView).performClick();
    }

    /** The front camera hands FaceUtil one preview frame (a device stand-in in the test). */
    static void frame(VerifyIdActivity verify) {
        // The planes follow a 4:2:0 layout. The 64×48 first plane holds 3072 bytes, the other two
        // hold 768 bytes each, and the row stride equals the width of 64.
        int w = 64, h = 48;
        ossReady();
        ((Camera2Listener) field(verify, "faceUtil")).onPreview(new byte[w * h], new byte[w * h / 4], new byte[w * h / 4], new Size(w, h), w);
    }

    // ---- one test per job ----

    /** Mine tab: the header from userInfo, the real-time switch, rows opening their screens. */
    @Test
    public void mineTab_showsProfileAndSwitchesRealTimeOrders() throws Exception {
        // The first half uses the PHONE account, whose header reads as verified, with the name and
        // scores asserted below.
        login(PHONE);
        MainActivity main = mineTab();
        assertEquals("李师傅", text(main, R.id.tv_nickname));
        assertEquals("已认证", text(main, R.id.tv_auth_status));
        assertEquals("专业手法：4.9　服务态度：4.8", text(main, R.id.tv_score));
        // After the real-time row is tapped, the toast, the backend's realSwitchResident of "0"
        // and the adapter flag must all agree that the switch is off.
        menu(main, "实时接单");
        waitFor(() -> "已关闭实时接单".equals(toast()));
        assertEquals("0", me().getString("realSwitchResident"));
        assertFalse(switchOn(main));
        // The intro row is checked through open, so the intro screen must be the next start left
        // in the queue.
        menu(main, "个人简介");
        open(TechnicianIntroActivity.class);
        // Tapping the verified status shows a notice dialog, which is dismissed through its
        // confirm view.
        click(main, R.id.tv_auth_status);
        dialog("您已实名认证成功！", R.id.tv_sure);

        // An unverified technician may not take real-time orders; the switch stays off.
        login("13800138002");
        // login replaces the stored token with the second account's, so me() below reads that
        // account.
        MainActivity other = mineTab();
        assertEquals("未认证", text(other, R.id.tv_auth_status));
        menu(other, "实时接单");
        waitFor(() -> "请先完成实名认证".equals(toast()));
        // The backend still holds "0" and the flag stays false, so the refusal leaves the switch
        // off on both sides.
        assertEquals("0", me().getString("realSwitchResident"));
        assertFalse(switchOn(other));
    }

    /** Profile: a new avatar (picked, cropped, uploaded) and the main service. */
    @Test
    public void profile_changesAvatarAndMainService() throws Exception {
        login(PHONE);
        grant();
        EditPersonInfoActivity profile = profile();
        click(profile, R.id.ll_change_avatar);
        // The picked file then goes through crop and upload before the success toast appears.
        pick(profile, media(file("face.png"), "image/png"));
        waitFor(() -> "头像修改成功".equals(toast()));
        String avatar = me().getString("avatar");
        // The new avatar must be a freshly uploaded .png URL rather than a seeded one, and the
        // same URL must be stored locally under ava.
        assertTrue(avatar.endsWith(".png") && !avatar.contains("/seed/"));
        assertEquals(avatar, SpUtils.getString(profile, "ava", ""));
        // Compares the local file's length with the served file's Content-Length, which shows the
        // whole file was uploaded.
        assertEquals(new File(file("face.png")).length(), new URL(avatar).openConnection().getContentLengthLong());

        click(profile, R.id.ll_good_at_service);
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // 12 is the request code the profile uses for the main service screen; receiveResult below
        // finds it again through the same intent.
        assertEquals(12, started.requestCode);
        EditMainServiceActivity edit = Robolectric.buildActivity(EditMainServiceActivity.class, started.intent).setup().get();
        assertEquals("中医推拿", text(edit, R.id.et_service_name));
        // Input of spaces only is refused like empty input, and the refusal is immediate, so the
        // toast is read without waiting.
        type(edit, R.id.et_service_name, "  ");
        click(edit, R.id.tv_commit);
        assertEquals("请输入主营服务", toast());
        type(edit, R.id.et_service_name, "艾灸理疗");
        click(edit, R.id.tv_commit);
        waitFor(edit::isFinishing);
        // The edit screen's result is handed back by hand, after which the profile row and the
        // server's mainServer must both show the new service.
        shadowOf(profile).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("艾灸理疗", text(profile, R.id.tv_service_name));
        assertEquals("艾灸理疗", me().getString("mainServer"));
    }

    /** Nickname: the profile opens the nickname screen, which hands the new name back. */
    @Test
    public void nickname_isEditedFromTheProfile() throws Exception {
        login(PHONE);
        EditPersonInfoActivity profile = profile();
        click(profile, R.id.et_nickname);
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(EditNicknameActivity.class.getName(), started.intent.getComponent().getClassName());
        EditNicknameActivity edit = Robolectric.buildActivity(EditNicknameActivity.class, started.intent).setup().get();
        // An empty name is refused at once, without a wait.
        type(edit, R.id.et_nickname, "");
        click(edit, R.id.tv_commit);
        assertEquals("请输入昵称", toast());
        // Thirteen characters is one over the 12 that the toast names. This refusal is awaited, so
        // it comes after a step that is not immediate.
        type(edit, R.id.et_nickname, "一二三四五六七八九十一二三");
        click(edit, R.id.tv_commit);
        waitFor(() -> "昵称不能超过12个字".equals(toast()));
        type(edit, R.id.et_nickname, "李大师");
        click(edit, R.id.tv_commit);
        waitFor(edit::isFinishing);
        assertEquals("昵称修改成功", toast());
        shadowOf(profile).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The new name must appear on the profile, on the server and in SpUtils under nickName.
        assertEquals("李大师", text(profile, R.id.tv_nickname));
        assertEquals("李大师", me().getString("nickName"));
        assertEquals("李大师", SpUtils.getString(profile, "nickName", ""));
    }

    /** Phone number: a code to the old number and one to the new, then the change. */
    @Test
    public void phone_isChangedWithACodeForEachNumber() throws Exception {
        login(PHONE);
        EditPersonInfoActivity profile = profile();
        // The number is shown masked, keeping the first three and last four digits and starring
        // the middle four.
        assertEquals("138****8000", text(profile, R.id.tv_mobile));
        click(profile, R.id.ll_fix_mobile);
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // 17 is the request code for the phone screen.
        assertEquals(17, started.requestCode);
        FixMobileActivity fix = Robolectric.buildActivity(FixMobileActivity.class, started.intent).setup().get();
        click(fix, R.id.tv_commit);
        assertEquals("请输入手机号", toast());
        // A ten-digit number fails the local format check at once. The eleven-digit number next is
        // already registered, and its refusal comes back from the server, so it is awaited.
        type(fix, R.id.et_new_mobile, "2390000111");
        click(fix, R.id.tv_get_new_code);
        assertEquals("请输入正确的手机号", toast());
        type(fix, R.id.et_new_mobile, "13800138001");
        click(fix, R.id.tv_get_new_code);
        waitFor(() -> "该手机号已注册".equals(toast()));
        type(fix, R.id.et_new_mobile, "13900001111");
        // Submitting a valid new number before any code has been requested is refused locally.
        click(fix, R.id.tv_commit);
        assertEquals("请先获取手机验证码", toast());
        click(fix, R.id.tv_get_old_code);
        click(fix, R.id.tv_get_new_code);
        // oldCodeMobile and newCodeMobile become non-null once each code request has gone out, so
        // the wait is on them rather than on a toast.
        waitFor(() -> field(fix, "oldCodeMobile") != null && field(fix, "newCodeMobile") != null);
        // The codes as the SMS brings them to each phone; only the server checks them.
        JSONObject sms = new JSONObject(server.Backend.tableJson("smsCodes"));
        type(fix, R.id.et_old_code, sms.getString(PHONE));
        // The wrong code is picked so it can never match the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        type(fix, R.id.et_new_code, "000000".equals(sms.getString("13900001111")) ? "111111" : "000000");
        click(fix, R.id.tv_commit);
        waitFor(() -> "验证码错误".equals(toast()));
        type(fix, R.id.et_new_code, sms.getString("13900001111"));
        click(fix, R.id.tv_commit);
        waitFor(fix::isFinishing);
        assertEquals("手机号修改成功", toast());
        shadowOf(profile).receiveResult(started.intent, shadowOf(fix).getResultCode(), shadowOf(fix).getResultIntent());
        assertEquals("139****1111", text(profile, R.id.tv_mobile));
        assertEquals("13900001111", me().getString("mobile"));
        // Signing in with the new number afterwards shows the change also reached sign-in.
        signIn("13900001111", PASSWORD);
    }

    /** Real-name verification: both ID sides, the face, licences, the record question, then review. */
    @Test
    public void verification_isSubmittedForReview() throws Exception {
        // The second account is unverified, so the profile's information row first asks whether to
        // verify now.
        login("13800138002");
        grant();
        EditPersonInfoActivity profile = profile();
        click(profile, R.id.ll_serious_information);
        dialog("您还未进行实名认证，是否现在认证？", R.id.tv_sure);
        VerifyIdActivity verify = open(VerifyIdActivity.class);

        // Submitting first captures the face, then stops at the first missing picture.
        click(verify, R.id.tv_commit);
        // The frame is fed after the tap, because the face capture starts when the form is
        // submitted.
        frame(verify);
        waitFor(() -> "请上传身份证正面照片".equals(toast()));

        click(verify, R.id.tv_positive_id);
        pick(verify, media(file("front.png"), "image/png"));
        // The user backs out of the front's upload dialog and opens the licence picker: the front stays the front.
        ShadowDialog.getLatestDialog().cancel();
        click(verify, R.id.rl_auth);
        // The wait on nation shows the picked picture was handled as the front side even though
        // its dialog was cancelled.
        waitFor(() -> field(verify, "nation") != null);
        // With no licences held yet, the licence picker allows 4 pictures.
        assertEquals(4, PictureSelectionConfig.getInstance().maxSelectNum);
        pick(verify, media(file("l1.png"), "image/png"), media(file("l2.png"), "image/png"));
        RecyclerView grid = verify.findViewById(R.id.recyclerView);
        // The grid counts 3 items once the two licences are in.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        click(verify, R.id.tv_negative_id);
        pick(verify, media(file("back.png"), "image/png"));
        waitFor(() -> field(verify, "backCard") != null);
        click(verify, R.id.rl_auth);
        // With two licences held, maxSelectNum drops from 4 to 2.
        assertEquals(2, PictureSelectionConfig.getInstance().maxSelectNum);
        // The request started by that last tap is taken off the queue without an answer, so it
        // does not reach a later check.
        shadowOf(verify).getNextStartedActivityForResult();

        // The stand-in holds nothing for this account: the user types name and number.
        assertEquals("", text(verify, R.id.tv_id_card));
        type(verify, R.id.tv_name, "张三");
        type(verify, R.id.tv_id_card, "4301021995");
        click(verify, R.id.tv_commit);
        // Refusals come in this order: the record question unanswered, then "yes" with no record
        // text, then a bad ID number, which is found only after a wait.
        assertEquals("请如实选择是否有犯罪记录！", toast());
        click(verify, R.id.tv_yes);
        click(verify, R.id.tv_commit);
        assertEquals("请输入刑事犯罪记录！", toast());
        click(verify, R.id.tv_no);
        click(verify, R.id.tv_commit);
        waitFor(() -> "身份证号码格式错误".equals(toast()));
        // The 18-character number ending in X is accepted.
        type(verify, R.id.tv_id_card, "43010219950505123X");
        click(verify, R.id.tv_commit);
        waitFor(verify::isFinishing);
        assertEquals("提交成功，请等待审核", toast());
        VerifyResultActivity result = open(VerifyResultActivity.class);
        assertEquals("提交成功", text(result, R.id.tv_verify_result));
        JSONObject me = me();
        // A submission under review leaves isAuthenWaiter at "1". The two picked licences are
        // stored as proveImages, and the face image is stored as a URL.
        assertEquals("1", me.getString("isAuthenWaiter"));
        assertEquals("张三", me.getString("userName"));
        assertEquals(2, new JSONArray(me.getString("proveImages")).length());
        assertTrue(me.getString("faceImage").startsWith("http"));
    }

    /** Service information: hours, introduction and proof pictures from the album and the camera. */
    @Test
    public void serviceInfo_savesHoursIntroAndProofPictures() throws Exception {
        login(PHONE);
        grant();
        EditPersonInfoActivity profile = profile();
        click(profile, R.id.ll_personal_info);
        PersonalServiceInfoActivity info = open(PersonalServiceInfoActivity.class);
        assertEquals("09:00-21:00", text(info, R.id.et_working_time));
        GridView grid = info.findViewById(R.id.gv_my_imgs);
        // The proof grid starts with 2 cells.
        assertEquals(2, grid.getAdapter().getCount());
        type(info, R.id.et_working_time, "");
        click(info, R.id.tv_commit);
        assertEquals("请输入营业时间", toast());
        type(info, R.id.et_working_time, "10:00-22:00");
        // Cell 1 opens a source dialog; its album option leads to the picker, and the grid then
        // grows to 3.
        cell(grid, 1, R.id.iv_img2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        pick(info, media(file("p1.png"), "image/png"));
        waitFor(() -> grid.getAdapter().getCount() == 3);
        cell(grid, 2, R.id.iv_img2);
        // The capture option leads to the in-app camera, whose hint for this screen is checked
        // inside shoot.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_capture).performClick();
        shoot(info, "长按拍视频");
        waitFor(() -> grid.getAdapter().getCount() == 4);
        // Deleting cell 0 before saving leaves two proof pictures.
        cell(grid, 0, R.id.iv_delete_m2);
        click(info, R.id.tv_commit);
        // The screen is still open right after the tap and finishes only later, once its uploads
        // are done.
        assertFalse(info.isFinishing());
        waitFor(info::isFinishing);
        assertEquals("修改成功", toast());
        JSONObject me = me();
        JSONArray prove = new JSONArray(me.getString("proveImage"));
        assertEquals(2, prove.length());
        // No seeded URL is left, so both saved pictures are new uploads.
        assertFalse(prove.toString().contains("/seed/"));
        // The list stored locally under proveImage must equal the server's, compared as normalized
        // JSON text.
        assertEquals(prove.toString(), new JSONArray(SpUtils.getString(info, "proveImage", "")).toString());
        assertEquals("10:00-22:00", me.getString("businessHours"));
    }

    /** Résumé: read from getwaiterInfo, a health picture and a video added, saved, read back alike. */
    @Test
    public void resume_isSavedWithItsPicturesAndVideo() throws Exception {
        login(PHONE);
        menu(mineTab(), "个人简介");
        TechnicianIntroActivity intro = open(TechnicianIntroActivity.class);
        waitFor(() -> text(intro, R.id.et_xingming).equals("李明"));
        assertEquals("男", text(intro, R.id.et_xingbie));
        RecyclerView health = intro.findViewById(R.id.rv_jiankang), video = intro.findViewById(R.id.rv_shipin);
        assertEquals(View.GONE, video.getVisibility());
        // The right-hand text switches the page into edit mode, and its label changes to the save
        // label checked below.
        click(intro, R.id.tv_righttext);
        assertEquals("保存", text(intro, R.id.tv_righttext));
        // Without the storage and camera permissions the picker waits for the user's grant.
        tile(health, 1);
        dialog("选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", R.id.tv_sure);
        // 188 is the request code of the permission request.
        assertEquals(188, shadowOf(intro).getLastRequestedPermission().requestCode);
        grant();
        // The grant result is delivered by hand. The three zeros are PERMISSION_GRANTED, one for
        // each entry of permissionList3.
        intro.onRequestPermissionsResult(188, intro.permissionList3, new int[]{0, 0, 0});
        pick(intro, media(file("health.png"), "image/png"));
        // With 2 of 3 health pictures held, the picker takes 1 more.
        tile(health, 2);
        assertEquals(1, PictureSelectionConfig.getInstance().maxSelectNum);
        pick(intro, media(file("health2.png"), "image/png"));
        tile(video, 0);
        // Tile 0 of the video list opens the picker, which is answered with an mp4.
        pick(intro, media(file("clip.mp4"), "video/mp4"));
        type(intro, R.id.et_shengao, "176");
        click(intro, R.id.tv_righttext);
        waitFor(() -> "修改成功".equals(toast()));
        JSONObject resume = api("/waiterApi/getwaiterInfo").getJSONObject("data");
        assertEquals("176", resume.getString("high"));
        // healthImage comes back as comma-joined text, whereas proveImages is JSON array text, so
        // the two are counted differently.
        assertEquals(3, resume.getString("healthImage").split(",").length);
        assertTrue(resume.getString("videos").endsWith(".mp4"));
        assertEquals(1, new JSONArray(resume.getString("proveImages")).length());
        assertEquals(2, resume.getString("imgs").split(",").length);

        // A new instance built without an intent loads the résumé again, and each list must show
        // the saved counts.
        TechnicianIntroActivity again = Robolectric.buildActivity(TechnicianIntroActivity.class).setup().get();
        waitFor(() -> text(again, R.id.et_shengao).equals("176"));
        // counts pairs each list id with its expected number of pictures, so k steps by 2 and
        // getRealCount gives the number to compare.
        int[] counts = {R.id.rv_zige, 1, R.id.rv_jiankang, 3, R.id.rv_xiangce, 2, R.id.rv_shipin, 1};
        for (int k = 0; k < counts.length; k += 2)
            assertEquals(counts[k + 1], ((PictureAdapter) ((RecyclerView) again.findViewById(counts[k])).getAdapter()).getRealCount());
    }

    /** Résumé: an upload that fails says so and leaves the page editable; the next save goes through. */
    @Test
    public void resume_saysAFailedUploadAndSavesAgain() throws Exception {
        login(PHONE);
        grant();
        menu(mineTab(), "个人简介");
        TechnicianIntroActivity intro = open(TechnicianIntroActivity.class);
        waitFor(() -> text(intro, R.id.et_xingming).equals("李明"));
        click(intro, R.id.tv_righttext);
        String picked = file("gone.png");
        tile(intro.findViewById(R.id.rv_jiankang), 1);
        pick(intro, media(picked, "image/png"));
        new File(picked).delete(); // the picked file is gone from the phone before the save
        type(intro, R.id.et_shengao, "180");
        click(intro, R.id.tv_righttext);
        // The save fails on the missing file, and the label stays on save, so the page remains in
        // edit mode.
        waitFor(() -> "文件上传失败，请重新保存".equals(toast()));
        assertEquals("保存", text(intro, R.id.tv_righttext));
        // file writes the same name back, so the next save can upload the picture.
        file("gone.png");
        click(intro, R.id.tv_righttext);
        waitFor(() -> "修改成功".equals(toast()));
        JSONObject resume = api("/waiterApi/getwaiterInfo").getJSONObject("data");
        assertEquals("180", resume.getString("high"));
        // Two health pictures are stored after the retry.
        assertEquals(2, resume.getString("healthImage").split(",").length);
    }

    /** My posts: the paged list, a picture post published, a post's pictures and a video post played. */
    @Test
    public void posts_arePublishedAndViewed() throws Exception {
        login(PHONE);
        grant();
        EditPersonInfoActivity profile = profile();
        click(profile, R.id.ll_active_list);
        MyActiveListActivity list = open(MyActiveListActivity.class);
        RecyclerView posts = list.findViewById(R.id.rl_list);
        // The list starts with two seeded posts.
        waitFor(() -> posts.getAdapter().getItemCount() == 2);
        click(list, R.id.tv_righttext);
        // The album option of the new-post dialog leads to the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_2_album).performClick();
        pick(list, media(file("post.png"), "image/png"));
        CreateActiveActivity create = started(CreateActiveActivity.class);
        // The new post screen opens with 2 cells after one picture is picked.
        assertEquals(2, ((GridView) create.findViewById(R.id.gv_select_imgs)).getAdapter().getCount());
        click(create, R.id.tv_righttext);
        assertEquals("请输入内容", toast());
        type(create, R.id.et_fill_mark, "推拿小分享");
        click(create, R.id.tv_righttext);
        waitFor(create::isFinishing);
        assertEquals("发布成功", toast());
        // The list reloads after publishing and grows to 3.
        waitFor(() -> posts.getAdapter().getItemCount() == 3);
        JSONObject first = api("/waiterApi/getShowList", "page", "1").getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertEquals("推拿小分享", first.getString("content"));
        // The first record on page 1 is the new post, and it holds one picture.
        assertEquals(1, new JSONArray(first.getString("imageOrVideo")).length());
        tile(posts, 1);
        WatchActiveImageActivity watch = open(WatchActiveImageActivity.class);
        // Tapping row 1 opens the picture viewer, whose dot row has 2 children for this post.
        assertEquals(2, ((ViewGroup) watch.findViewById(R.id.ll_points)).getChildCount());

        // A video of 95 s asks before it is uploaded, then goes out as a video post.
        String clip = file("long.mp4");
        // The retriever reports 95000 ms for this path, which the dialog shows as 01:35 (95 s is 1
        // min 35 s).
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
        click(list, R.id.tv_righttext);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_2_album).performClick();
        pick(list, media(clip, "video/mp4"));
        dialog("视频总时长：01:35", R.id.tv_sure);
        CreateActiveActivity createVideo = started(CreateActiveActivity.class);
        type(createVideo, R.id.et_fill_mark, "手法演示");
        click(createVideo, R.id.tv_righttext);
        // The video post is awaited through the list count reaching 4, not through the create
        // screen finishing.
        waitFor(() -> posts.getAdapter().getItemCount() == 4);
        tile(posts, 0);
        // Tapping row 0 starts the player, and the video's address travels in the url extra.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JustVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The media info registers a 1000 ms duration with no preparation delay for that data
        // source, so ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        JustVideoPlayActivity player = Robolectric.buildActivity(JustVideoPlayActivity.class, play).setup().get();
        VideoView view = player.findViewById(R.id.player);
        waitFor(view::isPlaying);
    }

    /** In-app camera: a photo becomes a post; leaving it hands back nothing; a recording becomes a video post. */
    @Test
    public void camera_shootsForAPost() throws Exception {
        login(PHONE);
        grant();
        EditPersonInfoActivity profile = profile();
        click(profile, R.id.ll_active_list);
        MyActiveListActivity list = open(MyActiveListActivity.class);
        click(list, R.id.tv_righttext);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_2_camera).performClick();
        // Started from the post list, the camera shows a hint that covers both photo and video.
        shoot(list, "轻触拍照，长按拍视频");
        CreateActiveActivity create = started(CreateActiveActivity.class);
        // type 0 marks a picture post, and data carries the uploaded URL.
        assertEquals(0, create.getIntent().getIntExtra("type", -1));
        assertTrue(create.getIntent().getStringExtra("data").startsWith("http"));

        click(list, R.id.tv_righttext);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_2_camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).clearNextStartedActivities();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        ((ViewGroup) camera.findViewById(R.id.jcameraview)).getChildAt(2).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(list).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        pass(1000);
        // A second later no screen has started, so the empty result is ignored.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Result code 102 with a frame path and a recording path is delivered by hand, the shape a
        // recording returns.
        shadowOf(list).receiveResult(started.intent, 102, new Intent().putExtra("path", file("frame.png")).putExtra("url", file("rec.mp4")));
        CreateActiveActivity video = started(CreateActiveActivity.class);
        // type 1 marks a video post, whose data ends in .mp4.
        assertEquals(1, video.getIntent().getIntExtra("type", -1));
        assertTrue(video.getIntent().getStringExtra("data").endsWith(".mp4"));
    }

    // ---- rules ----

    /** Recognition fills in only what the account holds; a verified account is not verified again. */
    @Test
    public void verification_prefillsWhatTheServerHoldsAndRefusesTwice() throws Exception {
        login(PHONE);
        grant();
        VerifyIdActivity verify = Robolectric.buildActivity(VerifyIdActivity.class).setup().get();
        click(verify, R.id.tv_positive_id);
        pick(verify, media(file("front.png"), "image/png"));
        // The PHONE account already holds identity data, which recognition of the front side fills
        // into name, number and sex.
        waitFor(() -> field(verify, "nation") != null);
        assertEquals("李明", text(verify, R.id.tv_name));
        assertEquals("430102199001011234", text(verify, R.id.tv_id_card));
        assertEquals("男", field(verify, "sex"));
        click(verify, R.id.tv_negative_id);
        pick(verify, media(file("back.png"), "image/png"));
        waitFor(() -> field(verify, "backCard") != null);
        click(verify, R.id.tv_no);
        click(verify, R.id.tv_commit);
        // After submit and the frame, the server refuses because the account is verified. The
        // screen stays open, and isAuthenWaiter stays at "2".
        frame(verify);
        waitFor(() -> "您已通过实名认证".equals(toast()));
        assertFalse(verify.isFinishing());
        assertEquals("2", me().getString("isAuthenWaiter"));
    }

    /** A video of a minute and more asks first, whatever its seconds past the minute. */
    @Test
    public void createActive_asksBeforeUploadingALongVideo() throws Exception {
        login(PHONE);
        grant();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateActiveActivity.class)
                .putExtra("data", "http://x/a.mp4").putExtra("path", file("a.mp4")).putExtra("type", 1);
        CreateActiveActivity create = Robolectric.buildActivity(CreateActiveActivity.class, intent).setup().get();
        GridView grid = create.findViewById(R.id.gv_select_imgs);
        // Deleting the only cell leaves nothing to publish, so the post is refused locally.
        cell(grid, 0, R.id.iv_delete_m2);
        type(create, R.id.et_fill_mark, "演示");
        click(create, R.id.tv_righttext);
        assertEquals("至少上传一张图片或视频", toast());
        String clip = file("b.mp4");
        // 70000 ms shows as 01:10, and this clip also asks before it is uploaded, like the 95 s
        // clip in the posts test.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "70000");
        cell(grid, 0, R.id.iv_img2);
        pick(create, media(clip, "video/mp4"));
        dialog("视频总时长：01:10", R.id.tv_sure);
        // Both the grid and the private imageArr must hold one entry, the uploaded video, before
        // the post is published.
        waitFor(() -> grid.getAdapter().getCount() == 1 && ((JSONArray) field(create, "imageArr")).length() == 1);
        click(create, R.id.tv_righttext);
        waitFor(create::isFinishing);
        assertEquals("发布成功", toast());
    }
}
