/*
 * Keeps values in the private share_data preferences. The value passed to put, or the default
 * passed to get, picks String or int storage, so a key has to be read with a default of the type
 * it was stored with.
 */
package zalvotia.net.cn.iMultimeterLibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else {
            // Any other non-String is cast to Integer: a Long throws ClassCastException, and null
            // throws on unboxing.
            editor.putInt(key, (Integer) object);
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        if (defaultObject instanceof String) {
            return sp(context).getString(key, (String) defaultObject);
        }
        return sp(context).getInt(key, (Integer) defaultObject);
    }
}
