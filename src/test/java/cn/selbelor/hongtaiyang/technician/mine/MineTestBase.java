package cn.selbelor.hongtaiyang.technician.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.selbelor.hongtaiyang.technician.AppTestBase;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Base of the mine tab's tests: opening a menu row as the user does, and reading what a screen shows. */
abstract class MineTestBase extends AppTestBase {

    /** Taps the mine tab's menu row with this label and returns the screen it started. */
    static Intent menu(String label) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ll_tab3);
        pass(100);
        ListView list = main.findViewById(R.id.lv_other_menu);
        // Screens started earlier in the test (also those started for a result) are no longer wanted.
        while (shadowOf(main).getNextStartedActivity() != null) ;
        for (int i = 0; i < list.getCount(); i++)
            if (label.equals(list.getItemAtPosition(i))) list.performItemClick(list, i, i);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && !next[0].getComponent().getClassName().endsWith("LoginActivity"));
        return next[0];
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible views of a screen, '|'-separated, after a layout pass. */
    static String shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    static String shown(View v) {
        pass(50);
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    static void waitShown(Activity a, String text) {
        try {
            waitFor(() -> shown(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + shown(a));
        }
    }

    /** The shown dialog holding this view. */
    static Dialog dialogWith(int id) {
        Dialog[] d = new Dialog[1];
        waitFor(() -> {
            for (Dialog x : ShadowDialog.getShownDialogs()) if (x.isShowing() && x.findViewById(id) != null) d[0] = x;
            return d[0] != null;
        });
        return d[0];
    }

    /** Taps row i of a list (the header, when there is one, is row 0). */
    static void row(Activity a, int listId, int i) {
        pass(50);
        assertTrue(((RecyclerView) a.findViewById(listId)).getChildAt(i).performClick());
    }
}
