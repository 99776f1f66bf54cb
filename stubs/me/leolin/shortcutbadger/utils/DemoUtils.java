// Stand-in for ShortcutBadger's DemoUtils (not in the served artifact): sets the badge through ShortcutBadger.
package me.leolin.shortcutbadger.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class DemoUtils {

    public static void show(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
