/*
 * Reads and writes typed values in the app's default SharedPreferences. putData chooses the editor
 * method from the runtime type of value and getData chooses the getter from the type of the
 * default, so a key must be read with a default of the type it was written with. Writes use apply,
 * which updates memory at once and the disk in the background.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 所有数据都存在默认的SharedPreferences中，与getDefaultSharedPreferences是同一份
 */
public class SpUtils {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        // Boolean, Integer, Long and Float keep their type; anything else, Double included, is
        // stored as its toString, and null is passed to putString, which removes the key.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object getData(Context context, String key, Object defValue) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        // Reading a key with a default of a different type than it was stored as makes the getter
        // throw ClassCastException.
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // Any other default type falls through to here, so defValue must be a String or null.
        return sp.getString(key, (String) defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void clearData(Context context) {
        // clear removes every key in the default preferences, not only ones written through this
        // class.
        getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
