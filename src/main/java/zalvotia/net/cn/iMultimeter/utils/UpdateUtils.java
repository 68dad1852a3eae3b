/*
 * Checks for and installs app updates. getUpdateUtils starts a background thread that loads a
 * properties file from the URL saved under UPDATE_URL, falling back to the update_url string. It
 * posts to the main thread a map whose single key says whether the file's versionCode is above
 * this build's, or an empty map when the fetch or parse fails. downloadApk saves apkUrl's content
 * as update.apk and opens the installer, or reports failure through showDialog. createTipDialog
 * builds the failure dialog, and dismissing it calls onDialogDismiss.
 */
package zalvotia.net.cn.iMultimeter.utils;

import zalvotia.net.cn.iMultimeter.BuildConfig;
import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeterLibrary.utils.SPUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The version file holds the properties versionCode, versionName and apkUrl.
 */
public class UpdateUtils {
    public static final String UPDATE_URL = "UPDATE_URL";
    /**
     * Every listener call is posted here, so it runs on the main thread although the work runs on
     * worker threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final OnUpdateListener listener;

    public interface OnUpdateListener {
        /**
         * Key true means a newer version is available; the value holds every property read from
         * the file.
         */
        void whetherUpdate(Map<Boolean, Map<String, String>> isUpdateData);

        void showDialog(int code, String title, String des);

        void onDialogDismiss();
    }

    private UpdateUtils(Context context, OnUpdateListener listener) {
        this.context = context;
        this.listener = listener;
        String url = (String) SPUtils.get(context, UPDATE_URL, context.getString(R.string.update_url));
        // The request starts in the constructor, so each getUpdateUtils call makes a new request.
        new Thread(() -> {
            Map<Boolean, Map<String, String>> result = new HashMap<Boolean, Map<String, String>>();
            try (InputStream in = new URL(url).openStream()) {
                Properties version = new Properties();
                version.load(in);
                Map<String, String> info = new HashMap<String, String>();
                for (String key : version.stringPropertyNames()) {
                    info.put(key, version.getProperty(key));
                }
                // versionCode=12 with this build at 11 gives {true: info}; a missing or
                // non-numeric versionCode throws, leaving the map empty.
                result.put(Integer.parseInt(info.get("versionCode")) > BuildConfig.VERSION_CODE, info);
            } catch (Exception e) {
                // No version file: the empty map.
            }
            // Posted whether or not the fetch worked, so the listener hears once per check.
            mHandler.post(() -> listener.whetherUpdate(result));
        }).start();
    }

    public static UpdateUtils getUpdateUtils(Context context, OnUpdateListener listener) {
        return new UpdateUtils(context, listener);
    }

    public void downloadApk(final Map<String, String> info) {
        new Thread(() -> {
            // Stays -1 when the connection fails before a status arrives; des then takes the
            // exception text in place of the URL.
            int code = -1;
            String des = info.get("apkUrl");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(des).openConnection();
                code = conn.getResponseCode();
                File apk = new File(context.getExternalFilesDir(null), "update.apk");
                // Any status other than 200 falls through to the failure report, with that status
                // as the code and the URL as the description.
                if (code == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // NEW_TASK is needed because context may not be an activity.
                    mHandler.post(() -> context.startActivity(new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")));
                    // Returning here skips the failure report below.
                    return;
                }
            } catch (Exception e) {
                des = e.toString();
            }
            // Copied into effectively final locals so the lambda can capture them.
            int failCode = code;
            String failDes = des;
            mHandler.post(() -> listener.showDialog(failCode, context.getString(R.string.update_failed), failDes));
        }).start();
    }

    public Dialog createTipDialog(int code, String title, String des, Context context) {
        // The code follows the message in parentheses; a 404 shows the URL followed by "(404)".
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(des + " (" + code + ")")
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.setOnDismissListener(d -> listener.onDialogDismiss());
        return dialog;
    }
}
