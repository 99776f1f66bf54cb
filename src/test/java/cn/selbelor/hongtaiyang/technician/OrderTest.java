/*
 * Robolectric tests that drive the real order screens against the backend AppTestBase starts and
 * resets before each test. Each test signs in, opens MainActivity's orders tab, acts on rows of
 * its five pages, and follows the screens they open. Results are checked both in the UI and in the
 * backend's state, through direct HTTP calls made with the stored token. page, list, rows and row
 * find the fragment, RecyclerView, data and row views of one page. pass moves only the looper's
 * clock, while settle and Thread.sleep move the wall clock that the pages throttle reloads by.
 */
package cn.selbelor.hongtaiyang.technician;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.technician.activity.CustomerServiceActivity;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.ShowLocationMapActivity;
import cn.selbelor.hongtaiyang.technician.activity.SplashActivity;
import cn.selbelor.hongtaiyang.technician.activity.msg.MsgListActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.BackMoneyInfoActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.FinishVerifyActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.OrderRecommendActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.RefuseOrderReasonActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.UserRecommendActivity;
import cn.selbelor.hongtaiyang.technician.adapter.ServiceOrderListAdapter;
import cn.selbelor.hongtaiyang.technician.domain.OrderItem;
import cn.selbelor.hongtaiyang.technician.face.camera2.Camera2Listener;
import cn.selbelor.hongtaiyang.technician.fragment.Fragment2;
import cn.selbelor.hongtaiyang.technician.framework.BaseFragment;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab, the order screens it opens and pushes (issue 9). */
@Config(qualifiers = "h2000dp")
public class OrderTest extends AppTestBase {
    /**
     * Tab views for pages 0 to 4; tab(i, …) clicks TABS[i] and then waits on the page whose index
     * is i.
     */
    private static final int[] TABS = {R.id.rl_tab_1, R.id.rl_tab_2, R.id.rl_tab_3, R.id.rl_tab_4, R.id.rl_tab_5};
    /**
     * Set by ordersTab or by a test itself; page, list, rows and row all read it, so it must be
     * set before they are used.
     */
    private MainActivity main;

    // ---- helpers ----

    /** Signed in, the main screen on its orders tab; page 0 (all orders) loaded. */
    private void ordersTab() {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ll_tab2 opens the orders tab. Page 0's first load holds 10 rows, and the load-more step
        // later brings it to 11.
        click(main, R.id.ll_tab2);
        waitFor(() -> rows(0) == 10);
    }

    /** Opens page i of the orders tab and waits for its list. */
    private void tab(int i, int rows) {
        click(main, TABS[i]);
        waitFor(() -> rows(i) == rows);
        // rows counts adapter data, which can be present before the list has laid out its views;
        // 20 ms of looper time lets that layout run before rows are looked up.
        pass(20);
    }

    private BaseFragment page(int i) {
        // Looks through MainActivity's fragments for the Fragment2, then through its child
        // fragments for the BaseFragment with index i. The result is null while the orders tab or
        // that page does not exist yet.
        for (Fragment f2 : main.getSupportFragmentManager().getFragments())
            if (f2 instanceof Fragment2)
                for (Fragment f : f2.getChildFragmentManager().getFragments())
                    if (((BaseFragment) f).index == i) return (BaseFragment) f;
        return null;
    }

    private RecyclerView list(int i) {
        // Null while the page is missing.
        return page(i) == null ? null : page(i).getView().findViewById(R.id.rl_list);
    }

    private int rows(int i) {
        // -1 while there is no list, so waitFor(() -> rows(i) == n) keeps waiting instead of
        // failing on null.
        return list(i) == null ? -1 : ((ServiceOrderListAdapter) list(i).getAdapter()).getData().size();
    }

    private View row(int i, int pos) {
        // Scrolling first, then running 20 ms of looper time, gives the position a laid-out
        // holder. findViewHolderForAdapterPosition returns null for positions that are not laid
        // out.
        list(i).scrollToPosition(pos);
        pass(20);
        return list(i).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A page drops a load within a second (wall clock) of its last one: wait before reloading it. */
    private static void settle() throws InterruptedException {
        // Thread.sleep moves the wall clock, which pass does not.
        Thread.sleep(1000);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next activity started from anywhere in the application and does not wait, so the
     * start must already have happened. setup() takes the screen through create, start and resume.
     */
    static <T extends Activity> T open(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps a view of the latest dialog. */
    static void dialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog must still be showing. The click's result is not asserted, unlike
        // AppTestBase.click.
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
    }

    /** A pull on a view: down to refresh, up to load more. */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // DOWN, two MOVEs and UP, 10 ms apart (times t, t+10, t+20, t+20). From the centre y, the
        // finger goes to y + dy/2 and then y + dy. With dy = -1000 that is y, y-500, y-1000,
        // y-1000, a pull up.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1] * 10, e[0], x, y + dy * e[1] / 2, 0));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Asks the backend directly, as the signed-in technician. */
    static JSONObject api(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Api.ROOT_URL + path).openConnection();
        // The stored token is sent as it is in the Authorization header.
        c.setRequestProperty("Authorization", SpUtils.getString(RuntimeEnvironment.getApplication(), "access_TOKEN", ""));
        // Output turns on POST, so the parameters go as a form body.
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // Values are URL-encoded and keys are not. The body begins with '&': api("/x", "orderId",
        // "5002", "flag", "1") sends &orderId=5002&flag=1.
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The \A delimiter makes the whole response a single token, which is then parsed as JSON.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    // ---- jobs ----

    /** The five pages load by flag and page, pull to refresh and load more; the tabs count. */
    @Test
    public void listsByTabWithCountsAndPaging() throws Exception {
        ordersTab();
        // tv_oval to tv_oval4 are the badges of pages 1 to 4. The later tests bear this out:
        // accepting an order takes one from tv_oval and adds one to tv_oval2. The badges arrive on
        // their own request, so the first one is waited for.
        waitFor(() -> "2".equals(text(main, R.id.tv_oval)));
        assertEquals("2", text(main, R.id.tv_oval2));
        assertEquals("1", text(main, R.id.tv_oval3));
        assertEquals("1", text(main, R.id.tv_oval4));

        View refresh = page(0).getView().findViewById(R.id.refresh);
        // Scrolls to row 9, the last of the first load, before pulling up to load more.
        row(0, 9);
        settle();
        drag(refresh, -1000);
        // A second of looper time lets the pull's handling run before the result is awaited.
        pass(1000);
        waitFor(() -> rows(0) == 11);
        // Back at the top for the pull down, which reloads from the first page, so the count
        // returns from 11 to 10.
        row(0, 0);
        settle();
        drag(refresh, 1000);
        pass(1000);
        waitFor(() -> rows(0) == 10);

        tab(1, 2);
        assertEquals("待接单", text(row(1, 0), R.id.tv_order_status));
        assertEquals("接单", text(row(1, 0), R.id.tv_green_btn));
        tab(3, 1);
        assertEquals("查看详情", text(row(3, 0), R.id.tv_green_btn));
        tab(4, 2);
        assertEquals("服务已完成", text(row(4, 1), R.id.tv_order_status));

        // 待服务: a quick order shows its time left, ticking on; an ordinary one (no quickHours) none.
        Thread.sleep(1000); // a page reloads, and restarts its tick, only a second after its last load
        tab(2, 2);
        assertEquals(View.VISIBLE, row(2, 0).findViewById(R.id.ll_quick_arrive).getVisibility());
        // The time left is shown as hours:minutes; either minute is accepted because the wall
        // clock can cross a minute while the page loads.
        assertTrue(text(row(2, 0), R.id.tv_last_time).matches("剩余时间：01:(29|30)"));
        assertEquals(View.GONE, row(2, 1).findViewById(R.id.ll_quick_arrive).getVisibility());
        ((TextView) row(2, 0).findViewById(R.id.tv_last_time)).setText("");
        // The text was blanked, so its return shows the ticking rewrites it. Each check first
        // advances the looper by 100 ms.
        waitFor(() -> {
            pass(100);
            return text(row(2, 0), R.id.tv_last_time).matches("剩余时间：01:(29|30)");
        });
    }

    /** Time left = send time + quickHours - now, never below zero; only for quick orders waiting for service. */
    @Test
    public void quickOrderTimeLeft() {
        Activity a = Robolectric.setupActivity(Activity.class);
        List<OrderItem> items = new ArrayList<>();
        ServiceOrderListAdapter adapter = new ServiceOrderListAdapter(a, items);
        // Columns: orderState, isQuick, quickHours, minutes since sendTime, and the expected text
        // (null for hidden). 2 h minus 30 min gives 01:30; 1 h minus 90 min would be -30 min and
        // shows 00:00; 3 h minus 5 min gives 02:55. The last two cases are hidden: one is not
        // quick, the other is in state 2.
        String[][] cases = {{"3", "1", "2", "30", "01:30"}, {"3", "1", "1", "90", "00:00"}, {"3", "1", "3", "5", "02:55"},
                {"3", "0", "", "30", null}, {"2", "1", "2", "30", null}};
        for (String[] c : cases) {
            OrderItem item = new OrderItem();
            item.orderState = Integer.parseInt(c[0]);
            item.isQuick = c[1].equals("1");
            item.quickHours = c[2];
            // The send time keeps only minutes, like the pattern passed to SimpleDateFormat.
            item.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - Long.parseLong(c[3]) * 60000));
            // Fields not under test get neutral values.
            item.carAmount = "0";
            item.afterSaleState = "";
            items.add(item);
        }
        // A RecyclerView with a layout manager serves as the parent, so rows can be created and
        // bound directly, without a layout pass.
        RecyclerView parent = new RecyclerView(a);
        parent.setLayoutManager(new LinearLayoutManager(a));
        parent.setAdapter(adapter);
        for (int i = 0; i < cases.length; i++) {
            BaseViewHolder h = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(h, i);
            View quick = h.itemView.findViewById(R.id.ll_quick_arrive);
            assertEquals(cases[i][4] == null ? View.GONE : View.VISIBLE, quick.getVisibility());
            if (cases[i][4] != null) assertEquals("剩余时间：" + cases[i][4], text(h.itemView, R.id.tv_last_time));
        }
    }

    /** Accept, start the service, cancel behind the confirmation, call the customer, customer service. */
    @Test
    public void actionsInARow() throws Exception {
        ordersTab();
        tab(1, 2);
        // The accept reloads the page, which loaded less than a second ago; waiting first keeps
        // that reload from being dropped.
        settle();
        row(1, 0).findViewById(R.id.tv_green_btn).performClick();
        // The accepted order leaves page 1: its rows go from 2 to 1, tv_oval2 goes from 2 to 3,
        // and tv_oval from 2 to 1.
        waitFor(() -> rows(1) == 1);
        assertEquals("接单成功", toast());
        waitFor(() -> "3".equals(text(main, R.id.tv_oval2)));
        assertEquals("1", text(main, R.id.tv_oval));

        // Accepted meanwhile elsewhere: the server refuses, the row stays.
        assertEquals(100, api("/waiterApi/upOrderState", "orderId", "5002", "flag", "1").getInt("code"));
        row(1, 0).findViewById(R.id.tv_green_btn).performClick();
        waitFor(() -> "订单状态已变更，请刷新后重试".equals(toast()));
        assertEquals(1, rows(1));

        // Page 2 now has 4 rows: the 2 seeded, the one accepted by tap, and 5002.
        tab(2, 4);
        settle();
        View first = row(2, 0);
        assertEquals("开始服务", text(first, R.id.tv_green_btn));
        // The notice sound (this JVM stops it at closing the file, after the player took it).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Field sound = MainActivity.class.getDeclaredField("mp");
        sound.setAccessible(true);
        MediaPlayer player = (MediaPlayer) sound.get(null);
        // The player is reset to IDLE, so any later state other than IDLE shows that starting the
        // service played the sound.
        player.reset();
        first.findViewById(R.id.tv_green_btn).performClick();
        waitFor(() -> "已开始服务，等待用户确认".equals(toast()));
        assertNotEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        waitFor(() -> "等待用户确认中".equals(text(row(2, 0), R.id.tv_green_btn)));
        settle();
        // A second tap while waiting only repeats the waiting toast; 100 ms of looper time lets it
        // show.
        row(2, 0).findViewById(R.id.tv_green_btn).performClick();
        pass(100);
        assertEquals("已开始服务，等待用户确认", toast());

        // Cancel: the dialog's cancel keeps the order; its confirm cancels it, at 30 yuan.
        row(2, 0).findViewById(R.id.tv_cancel_order).performClick();
        // The first try is backed out through the dialog's cancel, so the list still has 4 rows
        // when the second try confirms.
        dialog(R.id.tv_cancel);
        row(2, 0).findViewById(R.id.tv_cancel_order).performClick();
        dialog(R.id.tv_sure);
        waitFor(() -> rows(2) == 3);
        assertEquals("订单已取消", toast());
        assertEquals("1250.50", api("/waiterApi/userInfo").getJSONObject("data").getString("waiterAmount"));

        row(2, 0).findViewById(R.id.tv_telephone).performClick();
        // Calling needs a confirmation first. ACTION_DIAL only opens the dialer with the number
        // filled in; it does not place the call.
        dialog(R.id.tv_sure);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912340003", dial.getDataString());
        row(2, 0).findViewById(R.id.tv_dialog).performClick();
        open(CustomerServiceActivity.class);
    }

    /** Recreated (say, turned) after the orders tab was open, the main screen keeps one orders tab whose pages load and follow changes. */
    @Test
    public void ordersTabAfterARecreation() throws Exception {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        click(main, R.id.ll_tab2);
        waitFor(() -> rows(0) == 10);
        // recreate destroys the activity and builds a new one from its saved state, which restores
        // the fragments the old one held; the count below checks that none of them was added
        // twice.
        main = controller.recreate().get();
        click(main, R.id.ll_tab2);
        tab(1, 2);
        int tabs = 0; // home and orders, each once
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof BaseFragment) tabs++;
        assertEquals(2, tabs);
        settle();
        // The accept still updates the page of the recreated tab, so that page is the one
        // receiving reloads.
        row(1, 0).findViewById(R.id.tv_green_btn).performClick();
        waitFor(() -> rows(1) == 1);
    }

    /** Refuse with a reason: tags fill the text; an empty reason is refused; the order leaves 待接单. */
    @Test
    public void refuseWithAReason() throws Exception {
        ordersTab();
        tab(1, 2);
        row(1, 0).findViewById(R.id.tv_refuse_btn).performClick();
        RefuseOrderReasonActivity refuse = open(RefuseOrderReasonActivity.class);
        // The reason tags come from the backend, four of them.
        waitFor(() -> tags(refuse).getChildCount() == 4);
        click(refuse, R.id.tv_feedback);
        assertEquals("请输入拒单缘由", toast());
        tap(refuse, 0);
        // Tapping a tag fills the text with the tag inside curly quotes, and the backend stores
        // that text as it is.
        assertEquals("“时间冲突”", text(refuse, R.id.et_fill_suggestion));
        // The refusal reloads page 1, which loaded less than a second ago.
        settle();
        click(refuse, R.id.tv_feedback);
        waitFor(refuse::isFinishing);
        assertEquals("已拒绝接单", toast());
        waitFor(() -> rows(1) == 1);
        JSONObject order = api("/waiterApi/orderDetail", "orderId", "5001").getJSONObject("data");
        // The refused order is stored in state -1.
        assertEquals(-1, order.getInt("orderState"));
        assertEquals("“时间冲突”", order.getString("refuseRemark"));
    }

    /** A finished order's detail → rate the customer: stars, a tag, text and a picture. */
    @Test
    public void rateTheCustomer() throws Exception {
        ordersTab();
        tab(4, 2);
        row(4, 0).performClick();
        ServiceOrderDetailActivity detail = open(ServiceOrderDetailActivity.class);
        waitFor(() -> "评价用户".equals(text(detail, R.id.tv_green_btn)));
        click(detail, R.id.tv_green_btn);
        OrderRecommendActivity rate = open(OrderRecommendActivity.class);
        waitFor(() -> tags(rate).getChildCount() == 4);
        // The order of the checks is tested too: missing text is reported before a missing score.
        click(rate, R.id.tv_commit);
        assertEquals("请输入评论内容", toast());
        tap(rate, 0);
        assertEquals("守时", text(rate, R.id.et_fill_mark));
        click(rate, R.id.tv_commit);
        waitFor(() -> "请为用户评分".equals(toast()));

        File png = new File(rate.getCacheDir(), "r.png");
        // A PNG from the test files is copied into the cache and plays the picked picture; its
        // path and real path both point at the copy.
        Files.copy(Paths.get("stubs/server/files/cert.png"), png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        LocalMedia m = new LocalMedia();
        m.setPath(png.getPath());
        m.setRealPath(png.getPath());
        GridView grid = rate.findViewById(R.id.iv_select_imgs);
        // With these permissions granted, the add cell starts the picker instead of asking for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Builds the grid's first cell and taps it; the tap starts the picker for a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_img2).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(rate).getNextStartedActivityForResult();
        // The upload starts as soon as the result arrives and needs OSSUtils' configuration.
        // Without it, asyncUpLoad reports failure at once.
        ossReady();
        shadowOf(rate).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(m))));
        // The grid grows to 2 cells once the picked image is in.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The score this tap gives shows up below in the backend as 4.0.
        click(rate, R.id.iv_star_14);
        type(rate, R.id.et_fill_mark, "守时，家里整洁");
        settle();
        click(rate, R.id.tv_commit);
        waitFor(rate::isFinishing);
        assertEquals("评价成功", toast());
        // Once the customer has been rated, the detail hides its button and page 4's badge
        // disappears.
        waitFor(() -> detail.findViewById(R.id.tv_green_btn).getVisibility() == View.GONE);
        waitFor(() -> main.findViewById(R.id.tv_oval4).getVisibility() == View.GONE);

        JSONObject reviews = api("/waiterApi/myWaiterComment", "userId", "3003").getJSONObject("data");
        JSONObject mine = reviews.getJSONArray("comment").getJSONObject(0);
        assertEquals("守时，家里整洁", mine.getString("content"));
        // images is a JSON array stored as a string, so it is parsed a second time. The stored URL
        // is the uploaded picture's address under Api.IP + "/technician/".
        assertTrue(new JSONArray(mine.getString("images")).getJSONObject(0).getString("url").startsWith(Api.IP + "/technician/"));
        assertEquals("守时", reviews.getJSONArray("tags").getJSONObject(0).getString("tagName"));
        assertEquals(4.0, reviews.getDouble("score"), 0);
    }

    /** A customer's reviews from the row's avatar; a saved customer stays saved, another is saved with a note. */
    @Test
    public void aCustomersReviews() throws Exception {
        ordersTab();
        tab(1, 2);
        row(1, 0).findViewById(R.id.iv_user_avatar).performClick();
        UserRecommendActivity user = open(UserRecommendActivity.class);
        // Both the click listener and the nickname are set only after the customer has loaded.
        waitFor(() -> user.findViewById(R.id.tv_collection).hasOnClickListeners() && !text(user, R.id.tv_nickname).isEmpty());
        assertEquals("已收藏", text(user, R.id.tv_collection));
        assertEquals("陈女士", text(user, R.id.tv_nickname));
        // Star 4 shown and star 5 hidden means four stars.
        assertEquals(View.VISIBLE, user.findViewById(R.id.iv_star_4).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.iv_star_5).getVisibility());
        GridView tags = user.findViewById(R.id.gv_recommend_tags);
        assertEquals(Arrays.asList("守时(2)", "好沟通(1)"), Arrays.asList(tags.getAdapter().getItem(0), tags.getAdapter().getItem(1)));
        RecyclerView comments = user.findViewById(R.id.rl_list);
        assertEquals(2, comments.getAdapter().getItemCount());
        // Tapping save on a customer who is already saved opens no dialog, so the latest dialog
        // stays the same object.
        Dialog before = ShadowDialog.getLatestDialog();
        click(user, R.id.tv_collection);
        assertEquals(before, ShadowDialog.getLatestDialog());

        row(1, 1).findViewById(R.id.iv_user_avatar).performClick();
        UserRecommendActivity other = open(UserRecommendActivity.class);
        waitFor(() -> other.findViewById(R.id.tv_collection).hasOnClickListeners() && !text(other, R.id.tv_nickname).isEmpty());
        assertEquals("收藏", text(other, R.id.tv_collection));
        assertEquals(View.GONE, other.findViewById(R.id.iv_star_1).getVisibility());
        // Saving a new customer asks for a note in a dialog, and its green button saves it.
        click(other, R.id.tv_collection);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_fill_mark)).setText("喜欢重手法");
        dialog(R.id.tv_green_btn);
        waitFor(() -> "已收藏".equals(text(other, R.id.tv_collection)));
        assertEquals("收藏成功", toast());
        // The backend now lists this customer as saved.
        assertEquals("1", api("/waiterApi/exitCollect", "userId", "3002").getJSONObject("data").getString("isCollect"));
    }

    /** The order detail: what it shows; finishing a service (face photo) and a refund start from it. */
    @Test
    public void orderDetailFinishAndRefund() throws Exception {
        ordersTab();
        tab(3, 1);
        row(3, 0).findViewById(R.id.tv_green_btn).performClick();
        ServiceOrderDetailActivity detail = open(ServiceOrderDetailActivity.class);
        // The detail screen received the order id of the tapped row.
        assertEquals("5005", detail.id);
        waitFor(() -> "完成服务".equals(text(detail, R.id.tv_green_btn)));
        assertEquals("服务中", text(detail, R.id.tv_order_status));
        assertEquals("¥198.00  ×1", text(detail, R.id.tv_product_price));
        assertEquals("联系人：刘先生（男士）13912340002", text(detail, R.id.tv_user_info));
        assertEquals("改单：原项目中医推拿（推拿按摩）×1，差价¥30.00，时间顺延30分钟", text(detail, R.id.tv_change_info));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_night_price).getVisibility());
        assertEquals("支付方式：支付宝", text(detail, R.id.tv_pay_type));
        // The service address opens the place on the map, to navigate there.
        click(detail, R.id.tv_address);
        ShowLocationMapActivity place = open(ShowLocationMapActivity.class);
        assertEquals(22.5478, place.getIntent().getDoubleExtra("lat", 0), 0);
        assertEquals(114.0689, place.getIntent().getDoubleExtra("lng", 0), 0);
        assertEquals("广东省深圳市福田区深南大道6009号车公庙绿景广场B座", text(place, R.id.tv_address));

        click(detail, R.id.tv_green_btn);
        FinishVerifyActivity finish = open(FinishVerifyActivity.class);
        // Before the camera permission is granted, the tap only brings up a dialog.
        click(finish, R.id.tv_finish_service);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(finish, R.id.tv_finish_service);
        // One blank frame is fed in as YUV 4:2:0 planes with stride w: Y takes w × h = 3072 bytes,
        // and U and V take w × h / 4 = 768 bytes each. That frame is enough for the screen to
        // finish the service.
        int w = 64, h = 48;
        ((Camera2Listener) field(finish, "faceUtil")).onPreview(new byte[w * h], new byte[w * h / 4], new byte[w * h / 4], new Size(w, h), w);
        waitFor(finish::isFinishing);
        assertEquals("服务已完成", toast());
        waitFor(() -> "评价用户".equals(text(detail, R.id.tv_green_btn)));
        assertEquals("服务已完成", text(detail, R.id.tv_order_status));
        waitFor(() -> main.findViewById(R.id.tv_oval3).getVisibility() == View.GONE);
        // The face photo is stored as an address under Api.IP.
        assertTrue(api("/waiterApi/orderDetail", "orderId", "5005").getJSONObject("data").getString("faceImage").startsWith(Api.IP));

        // A refund asked for: the detail opens it; an empty reply is refused; accepted, it shows the outcome.
        tab(0, 10);
        // Back on page 0, the order with a refund request is at row 6.
        row(0, 6).performClick();
        ServiceOrderDetailActivity refundOrder = open(ServiceOrderDetailActivity.class);
        waitFor(() -> "处理退款".equals(text(refundOrder, R.id.tv_green_btn)));
        click(refundOrder, R.id.tv_green_btn);
        BackMoneyInfoActivity refund = open(BackMoneyInfoActivity.class);
        // The refund screen first loads the customer's stated reason.
        waitFor(() -> "临时有事，无法在家".equals(text(refund, R.id.et_fill_mark)));
        click(refund, R.id.tv_accept);
        assertEquals("请填写回复内容", toast());
        type(refund, R.id.et_technician_feedback, "好的，已同意");
        // Accepting reloads the list, which loaded less than a second ago.
        settle();
        click(refund, R.id.tv_accept);
        waitFor(refund::isFinishing);
        assertEquals("已同意退款", toast());
        // The refund moves the detail's button from handling the refund to viewing its outcome.
        waitFor(() -> "退款详情".equals(text(refundOrder, R.id.tv_green_btn)));
        click(refundOrder, R.id.tv_green_btn);
        BackMoneyInfoActivity done = open(BackMoneyInfoActivity.class);
        waitFor(() -> "已接受用户退款申请".equals(text(done, R.id.tv_replay_result)));
        // After the refund has been handled, its screen hides the accept and refuse buttons.
        assertEquals(View.GONE, done.findViewById(R.id.ll_btn_layout).getVisibility());
        waitFor(() -> "退款成功".equals(text(row(0, 6), R.id.tv_tui_status)));
    }

    /** A tapped notification: while the app runs it opens the order or the messages; else it starts at the splash. */
    @Test
    public void pushesOpenTheirScreens() {
        signIn();
        // With a main screen running, a tapped push opens its target screen directly.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        push(12, "5001");
        assertEquals("5001", open(ServiceOrderDetailActivity.class).id);
        // A push for an order the backend does not have still opens the detail screen, which then
        // reports it as missing.
        push(40, "5012");
        open(ServiceOrderDetailActivity.class);
        waitFor(() -> "订单不存在".equals(toast()));
        // A message push comes as 30 or 50: either opens the system messages.
        push(50, "7001");
        assertEquals(1, open(MsgListActivity.class).getIntent().getIntExtra("sys", 0));
        push(30, "7002");
        assertEquals(1, open(MsgListActivity.class).getIntent().getIntExtra("sys", 0));

        // The main screen is destroyed, so the pushes that follow take the path for an app that is
        // not running.
        running.pause().stop().destroy();
        // The notice_protocol preference is set to "1" before the cold pushes, which start at
        // SplashActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("notice_protocol", 0).edit().putString("notice_protocol", "1").commit();
        assertEquals("5003", coldPush(26, "5003", ServiceOrderDetailActivity.class).id);
        assertEquals(1, coldPush(50, "7001", MsgListActivity.class).getIntent().getIntExtra("sys", 0));
    }

    /** A push tapped while the app is not running: the splash hands it to a new main screen, closed again after it opened cls. */
    private static <T extends Activity> T coldPush(int type, String id, Class<T> cls) {
        push(type, id);
        SplashActivity splash = open(SplashActivity.class);
        // A second of looper time lets the splash start the main screen and finish.
        pass(1000);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        // The new main screen is built from the splash's intent, which carries the push.
        ActivityController<MainActivity> cold = Robolectric.buildActivity(MainActivity.class, main).setup();
        T opened = open(cls);
        // Destroyed again, so the next cold push also finds no main screen running.
        cold.pause().stop().destroy();
        return opened;
    }

    private static void push(int type, String id) {
        // Uses JPush's notification-opened action and is limited to this app's package. The extra
        // is JSON with type and id as strings, e.g. {"type":"12","id":"5001"}.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}"));
        // 10 ms of looper time lets the receiver run.
        pass(10);
    }

    /** The tag views a screen fills into its hll_tags; tap(a, i) taps one. */
    private static ViewGroup tags(Activity a) {
        return a.findViewById(R.id.hll_tags);
    }

    private static void tap(Activity a, int i) {
        // Each tag view's own text view is what takes the tap.
        tags(a).getChildAt(i).findViewById(R.id.tv_word_content).performClick();
    }
}
