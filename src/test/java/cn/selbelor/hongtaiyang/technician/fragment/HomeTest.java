/*
 * Tests the home tab of MainActivity and holds the static helpers that ServiceTest also uses. The
 * helpers all rest on until, which advances the main clock before each check, so posted work,
 * server answers and layout all happen while a test waits. started consumes the next launched
 * intent and checks its target, open builds that activity, dialog searches the shown dialogs, row
 * scrolls a RecyclerView and returns an item view, and calendarMarks reads CalendarView's private
 * marks by reflection. The tests sign in as seeded accounts that differ in verification and
 * deposit, and they check prompts, the calendar, banners, the work switch and the weekly hours.
 */
package cn.selbelor.hongtaiyang.technician.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.haibin.calendarview.CalendarView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.selbelor.hongtaiyang.technician.AppTestBase;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.BannerDetailActivity;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.SyWebActivity2;
import cn.selbelor.hongtaiyang.technician.activity.login.IntoStationActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.VerifyIdActivity;
import cn.selbelor.hongtaiyang.technician.activity.service.OrderTimeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (Fragment1); ServiceTest follows it into the service screens with these helpers. */
public class HomeTest extends AppTestBase {

    /** Waits while the main clock runs on, so that layout passes happen too. */
    public static void until(BooleanSupplier cond) {
        // Each poll first moves the clock on by pass(20), so the condition sees the work that was
        // due by then.
        waitFor(() -> {
            pass(20);
            return cond.getAsBoolean();
        });
    }


    /**
     * Every seeded account shares PASSWORD; only the phone number decides which state the home tab
     * shows.
     */
    public static MainActivity home(String phone) {
        signIn(phone, PASSWORD);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static Intent started(Activity from, Class<?> cls) {
        // The peek leaves the intent queued, and the get below consumes it, so successive calls
        // see successive launches.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // Only the component class name is compared, not extras or flags.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        // setup runs the activity through create, start, resume and visible with the launched
        // intent.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** The shown dialog holding the view id (and the text, if given). */
    public static Dialog dialog(int id, String text) {
        // A one-element array, because the lambda cannot assign a local; when several dialogs
        // match, the last one listed wins.
        Dialog[] found = new Dialog[1];
        until(() -> {
            // The text is matched against the dialog's notice view, not against the view with the
            // given id.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(id) != null && (text == null || text(d.findViewById(R.id.tv_notice_text)).contains(text)))
                    found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    public static void toastIs(String text) {
        // Waits, unlike a direct toast() check, for toasts that come only after a server answer.
        until(() -> text.equals(toast()));
    }

    static Map<?, ?> calendarMarks(Activity main) {
        try {
            // The calendar's marks live in a private field; their count is the number of marked
            // days, and a renamed field fails here as IllegalStateException.
            Field f = CalendarView.class.getDeclaredField("mSchemes");
            f.setAccessible(true);
            return (Map<?, ?>) f.get(main.findViewById(R.id.calendarView));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static View row(RecyclerView list, int pos) {
        // Scrolling first makes the list bind a holder for this position; pos is an adapter
        // position.
        list.scrollToPosition(pos);
        until(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void homeShowsUnreadCountAndFreeDayAndPromptsForVerificationAndDeposit() {
        // Built with no sign-in, so protected entries are refused and lead to login.
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(guest, R.id.ll_my_service);
        assertEquals("请先进行登录", toast());
        started(guest, LoginActivity.class);

        MainActivity main = home(PHONE);
        TextView unread = main.findViewById(R.id.tv_unread_count);
        until(() -> "2".equals(text(unread)) && unread.getVisibility() == View.VISIBLE);
        // seed: free hours every day but Sunday; only today's cell is marked
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        // Free hours on every day but Sunday mean one mark today, or none when today is Sunday.
        assertEquals(sunday ? 0 : 1, calendarMarks(main).size());

        // This account is unverified: the prompt comes at once, "my service" leads to verification
        // too, and the unread badge stays hidden.
        MainActivity unverified = home("13800138002");
        dialog(R.id.tv_sure, "您还未进行实名认证").findViewById(R.id.tv_sure).performClick();
        started(unverified, VerifyIdActivity.class);
        click(unverified, R.id.ll_my_service);
        started(unverified, VerifyIdActivity.class);
        assertEquals(View.GONE, unverified.findViewById(R.id.tv_unread_count).getVisibility());

        // This account has no deposit, so its prompt leads to the station entry screen.
        MainActivity unpaid = home("13800138004");
        dialog(R.id.tv_sure, "建议支付99.00元").findViewById(R.id.tv_sure).performClick();
        started(unpaid, IntoStationActivity.class);
    }

    /** The calendar spans the whole month, to its last day; closed, the home tab stops taking events. */
    @Test
    public void calendarSpansTheMonthAndTheClosedTabTakesNoEvents() throws ReflectiveOperationException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Field max = CalendarView.class.getDeclaredField("mMax");
        max.setAccessible(true);
        Calendar now = Calendar.getInstance();
        // MONTH is zero-based, hence the +1; getActualMaximum gives the month's last day, 28 to
        // 31, and the expected value is its year, month and day digits run together.
        assertEquals(String.format(Locale.US, "%04d%02d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.getActualMaximum(Calendar.DAY_OF_MONTH)),
                max.get(controller.get().findViewById(R.id.calendarView)));

        // The home tab is the fragment hosted in ll_container; the checks below show that it is
        // registered on the EventBus while shown and unregistered by destroy.
        Fragment home = controller.get().getSupportFragmentManager().findFragmentById(R.id.ll_container);
        assertTrue(EventBus.getDefault().isRegistered(home));
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(home));
    }

    @Test
    public void bannersOpenTheRecruitingPageAndTheEventPage() {
        MainActivity main = home(PHONE);
        // The banner's first child is its ViewPager; the wait for two children means that both
        // banners have loaded.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_f1)).getChildAt(0);
        until(() -> pager.getChildCount() == 2);
        pager.getChildAt(0).performClick();
        BannerDetailActivity page = open(main, BannerDetailActivity.class);
        WebView web = page.findViewById(R.id.web_agreement);
        // The first banner's page comes as HTML passed to loadDataWithBaseURL, so its text is
        // checked in that data.
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("诚邀持证技师加入"));

        pager.getChildAt(1).performClick();
        // The second banner opens a web screen whose url ends with the seeded event page.
        assertTrue(started(main, SyWebActivity2.class).getStringExtra("url").endsWith("/technician/seed/event.html"));
    }

    @Test
    public void workSwitchFlipsTheStateTheServerKeeps() {
        MainActivity main = home(PHONE);
        TextView status = main.findViewById(R.id.tv_workstatus_1);
        until(() -> "工作中".equals(text(status)));
        click(main, R.id.tv_workstatus_2);
        toastIs("已切换为休息中");
        assertEquals("休息中", text(status));
        // A fresh MainActivity shows the resting state, so the switch was stored by the server and
        // not only shown.
        TextView again = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_workstatus_1);
        until(() -> "休息中".equals(text(again)));
        click(main, R.id.tv_workstatus_1);
        toastIs("已切换为工作中");
        assertEquals("工作中", text(status));

        // verified but no deposit: the server keeps a resting technician at rest
        MainActivity unpaid = home("13800138004");
        TextView rest = unpaid.findViewById(R.id.tv_workstatus_1);
        // The deposit prompt is found by its sure button and text, then closed with its cancel
        // button.
        dialog(R.id.tv_sure, "建议支付").findViewById(R.id.tv_cancel).performClick();
        click(unpaid, R.id.tv_workstatus_1);
        toastIs("请先缴纳保证金");
        // The refusal leaves the status as it was.
        assertEquals("休息中", text(rest));
    }

    @Test
    public void weeklyHoursAreSetByRangeAndShownOnTheHomeCalendar() {
        MainActivity main = home(PHONE);
        // The unread badge appearing is taken as the sign that the home tab has finished loading.
        until(() -> main.findViewById(R.id.tv_unread_count).getVisibility() == View.VISIBLE);
        click(main, R.id.ll_set_free_time);
        OrderTimeActivity week = open(main, OrderTimeActivity.class);
        RecyclerView grid = week.findViewById(R.id.rv_time_duration);
        // cell = hour * 7 + weekday: Monday 09:00 is set in the seed, Sunday 09:00 not
        assertEquals(View.VISIBLE, row(grid, 9 * 7 + 1).findViewById(R.id.iv_rect).getVisibility());
        assertEquals(View.INVISIBLE, row(grid, 9 * 7).findViewById(R.id.iv_rect).getVisibility());
        // the divider shows under every row but the last
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.v_last).getVisibility());
        // check-all twice clears the plan: no day is free, so the home calendar marks nothing
        click(week, R.id.tv_check_all);
        click(week, R.id.tv_check_all);
        click(week, R.id.tv_commit);
        toastIs("设置成功");
        assertTrue(week.isFinishing());
        // Committing an empty plan leaves the home calendar with no marks.
        until(() -> calendarMarks(main).isEmpty());

        click(main, R.id.tv_free_time);
        OrderTimeActivity again = open(main, OrderTimeActivity.class);
        RecyclerView grid2 = again.findViewById(R.id.rv_time_duration);
        click(again, R.id.tv_quick_select);
        Dialog range = dialog(R.id.et_start_time, null);
        ((EditText) range.findViewById(R.id.et_start_time)).setText("9");
        ((EditText) range.findViewById(R.id.et_end_time)).setText("9");
        range.findViewById(R.id.tv_sure).performClick();
        // Equal start and end are refused before anything is sent, so the toast is read at once.
        assertEquals("起止时间不能相等", toast());
        ((EditText) range.findViewById(R.id.et_end_time)).setText("12");
        range.findViewById(R.id.tv_sure).performClick();
        assertFalse(range.isShowing());
        until(() -> row(grid2, 9 * 7).findViewById(R.id.iv_rect).getVisibility() == View.VISIBLE);
        // The range is end-exclusive: 9 to 12 sets hours 9, 10 and 11, so cell 12 * 7 = 84 stays
        // off.
        assertEquals(View.INVISIBLE, row(grid2, 12 * 7).findViewById(R.id.iv_rect).getVisibility());
        click(again, R.id.tv_commit);
        // MessageEvent(6) reloads the home tab: today is marked, and the new plan goes on
        until(() -> calendarMarks(main).size() == 1);
        click(main, R.id.jump);
        // The jump entry passes the current plan to the hours screen as JSON in the freeHours
        // extra.
        String hours = started(main, OrderTimeActivity.class).getStringExtra("freeHours");
        StringBuilder all = new StringBuilder();
        // One entry per day, starting with Sunday; substring(1) drops the leading comma of the
        // first entry.
        for (char day : "日一二三四五六".toCharArray()) all.append(",{\"week\":\"").append(day).append("\",\"hours\":[9,10,11]}");
        assertEquals("[" + all.substring(1) + "]", hours);
    }
}
