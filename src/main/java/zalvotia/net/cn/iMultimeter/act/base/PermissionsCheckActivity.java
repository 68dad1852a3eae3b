/*
 * Base activity that its subclasses extend for runtime permission handling. onCreate maps request
 * codes to permissions in permissionArr. Permission results are forwarded to EasyPermissions,
 * which calls back the empty onPermissionsGranted and onPermissionsDenied for subclasses to
 * override. showPermissionDialog keeps one PermissionsRequestDialog whose cancel and toSettings
 * callbacks close it, and toSettings also opens the settings screen that matches the request code.
 */
package zalvotia.net.cn.iMultimeter.act.base;

import zalvotia.net.cn.iMultimeter.dialog.PermissionsRequestDialog;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class PermissionsCheckActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks
        , PermissionsRequestDialog.OnPermissionsRequestListener {
    public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final int REQUEST_STORAGE_CODE = 10000;
    public static final int REQUEST_LOCATION_CODE = 10001;
    public static final int REQUEST_GPS_CODE = 10002;
    private PermissionsRequestDialog dialog;
    /**
     * Keyed by REQUEST_STORAGE_CODE and REQUEST_LOCATION_CODE; REQUEST_GPS_CODE has no entry and
     * is only used to open location settings.
     */
    protected SparseArray permissionArr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionArr = new SparseArray();
        permissionArr.put(REQUEST_STORAGE_CODE, STORAGE_PERMISSION);
        permissionArr.put(REQUEST_LOCATION_CODE, LOCATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this as the callback target is what routes results to onPermissionsGranted and
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Opens this app's details page in system settings, where a denied permission can be granted
     * by hand; the outcome returns to onActivityResult under requestCode.
     */
    protected void goToSettings(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Tries the location-source settings screen first and, if no activity handles it, the general
     * settings screen; if that also fails, nothing is opened.
     */
    protected void toOpenGps(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            // Fall back to the general settings screen
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The dialog is built once: later calls only replace its message, so requestCode and
     * isHintContent from a later call are ignored until hidePermissionDialog clears the instance.
     */
    protected void showPermissionDialog(String msg, int requestCode, boolean isHintContent) {
        if (dialog == null) {
            dialog = new PermissionsRequestDialog(this, msg, this, requestCode, isHintContent);
        } else {
            dialog.setContent(msg);
        }
        dialog.show();
    }

    protected void hidePermissionDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void cancel(int requestCode) {
        hidePermissionDialog();
    }

    @Override
    public void toSettings(int requestCode) {
        hidePermissionDialog();
        // Storage and location both go to the app details page and REQUEST_GPS_CODE goes to
        // location settings; any other code only closes the dialog.
        if (requestCode == REQUEST_LOCATION_CODE || requestCode == REQUEST_STORAGE_CODE)
            goToSettings(requestCode);
        if (requestCode == REQUEST_GPS_CODE) toOpenGps(requestCode);
    }

    public boolean isGpsOpen(Context context) {
        // Below API 23 location is taken as on; from there an empty or null
        // LOCATION_PROVIDERS_ALLOWED value means no provider is enabled.
        if (Build.VERSION.SDK_INT < 23) return true;
        String providers = Settings.System.getString(context.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(providers);
    }

    protected IntentFilter makeFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        return intentFilter;
    }
}
