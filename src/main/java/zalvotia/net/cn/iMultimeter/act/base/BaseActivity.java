/*
 * Base for the app's screens: it fills the shared title bar and runs the Bluetooth LE path to the
 * multimeter. startScan looks for an advertisement carrying MultimeterService.SERVICE_UUID; the
 * first match stops the scan, remembers the device and binds MultimeterService. That service's
 * binder is then told to connect to the device, with callbacks that forward to the overridable
 * hooks here. mScanning and mBound keep scans and bindings from stacking, and a receiver on
 * adapter state changes unbinds when Bluetooth is turning off.
 */
package zalvotia.net.cn.iMultimeter.act.base;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeterLibrary.bleprofile.BleProfileService;
import zalvotia.net.cn.iMultimeterLibrary.multimeter.MultimeterManager;
import zalvotia.net.cn.iMultimeterLibrary.multimeter.MultimeterService;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.andexert.library.RippleView;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * True between startScan and stopScan; scan results are ignored while it is false, so a late
     * result after stopScan binds nothing.
     */
    private boolean mScanning;
    /**
     * Holds bindService's result for mConnection; unbind calls unbindService only when it is set,
     * and startScan refuses to scan while it is set.
     */
    private boolean mBound;
    /**
     * Device from the matching scan result, read later when the service connects.
     */
    private BluetoothDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mStateReceiver);
        // Releases any binding still held, since mConnection belongs to this activity.
        unbind();
    }

    /**
     * The left button is hidden when leftIconRes is 0; its click goes to the activity if it
     * implements View.OnClickListener, otherwise it finishes the activity. The right ripple view
     * shows only when showRight is set, and it reports to the activity only if the activity
     * implements OnRippleCompleteListener. The layout must contain ib_title_left, tv_title and
     * rv_title_right.
     */
    public void setActivityTitle(Activity activity, int leftIconRes, String title, boolean showRight) {
        ImageButton left = activity.findViewById(R.id.ib_title_left);
        left.setVisibility(leftIconRes == 0 ? View.GONE : View.VISIBLE);
        if (leftIconRes != 0) left.setImageResource(leftIconRes);
        left.setOnClickListener(activity instanceof View.OnClickListener ? (View.OnClickListener) activity : v -> activity.finish());
        ((TextView) activity.findViewById(R.id.tv_title)).setText(title);
        RippleView right = activity.findViewById(R.id.rv_title_right);
        right.setVisibility(showRight ? View.VISIBLE : View.GONE);
        if (activity instanceof RippleView.OnRippleCompleteListener) {
            right.setOnRippleCompleteListener((RippleView.OnRippleCompleteListener) activity);
        }
    }

    public void setActivityTitle(Activity activity, int leftIconRes, int titleRes, boolean showRight) {
        setActivityTitle(activity, leftIconRes, activity.getString(titleRes), showRight);
    }

    /**
     * True only when the device declares the BLE feature and has a default adapter.
     */
    protected boolean ensureBLESupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && BluetoothAdapter.getDefaultAdapter() != null;
    }

    protected void startScan() {
        // Returns without scanning when a scan is running, a service is bound, BLE is absent or
        // the adapter is off.
        if (mScanning || mBound || !ensureBLESupported() || !BluetoothAdapter.getDefaultAdapter().isEnabled()) return;
        mScanning = true;
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(mScanCallback);
    }

    protected void stopScan() {
        // The scanner is fetched only while a scan runs, and mScanning is cleared before stopping,
        // so a second call does nothing.
        BluetoothLeScanner scanner = mScanning ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        mScanning = false;
        if (scanner != null) scanner.stopScan(mScanCallback);
    }

    private void unbind() {
        if (mBound) unbindService(mConnection);
        // Cleared either way, so a later startScan can run again.
        mBound = false;
    }

    protected void bluetoothTurningOff() {
        unbind();
    }

    protected void bluetoothStateOn() {
    }

    protected void onServiceBinded(BleProfileService.LocalBinder binder) {
    }

    /**
     * MultimeterManager's started flag is set here once indication is on and cleared in
     * onDeviceDisconnected; overrides should call super to keep it in step.
     */
    protected void onIndicationSuccess() {
        MultimeterManager.getMultimeterManager().setStarted(true);
    }

    protected void onGetData(String data, List status) {
    }

    public void onDeviceDisconnected() {
        MultimeterManager.getMultimeterManager().setStarted(false);
        unbind();
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results without a scan record or without service UUIDs are skipped.
            List<ParcelUuid> uuids = result.getScanRecord() == null ? null : result.getScanRecord().getServiceUuids();
            if (mScanning && uuids != null && uuids.contains(new ParcelUuid(MultimeterService.SERVICE_UUID))) {
                // The scan is stopped before binding, and mScanning is tested first, so a second
                // matching result cannot bind again.
                stopScan();
                mDevice = result.getDevice();
                // A failed bind leaves mBound false, so scanning may start again.
                mBound = bindService(new Intent(BaseActivity.this, MultimeterService.class), mConnection, BIND_AUTO_CREATE);
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BleProfileService.LocalBinder binder = (BleProfileService.LocalBinder) service;
            // Connects to the scanned device before the subclass hook runs.
            binder.connect(mDevice, mCallbacks);
            onServiceBinded(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Forwards the service's callbacks to this activity's hooks; BleProfileService posts them to
     * the main thread.
     */
    private final BleProfileService.BleManagerCallbacks mCallbacks = new BleProfileService.BleManagerCallbacks() {
        @Override
        public void onIndicationSuccess() {
            BaseActivity.this.onIndicationSuccess();
        }

        @Override
        public void onGetData(String data, List<String> status) {
            BaseActivity.this.onGetData(data, status);
        }

        @Override
        public void onDeviceDisconnected() {
            BaseActivity.this.onDeviceDisconnected();
        }
    };

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the default for a missing extra and matches neither case; only
            // STATE_TURNING_OFF and STATE_ON are acted on.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_TURNING_OFF) bluetoothTurningOff();
            if (state == BluetoothAdapter.STATE_ON) bluetoothStateOn();
        }
    };
}
