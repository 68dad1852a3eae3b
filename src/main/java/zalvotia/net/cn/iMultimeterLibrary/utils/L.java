/*
 * Error logging that forwards to Log.e only while the static isDebug flag is true.
 */
package zalvotia.net.cn.iMultimeterLibrary.utils;

import android.util.Log;

public class L {
    public static boolean isDebug = true;

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, msg);
    }
}
