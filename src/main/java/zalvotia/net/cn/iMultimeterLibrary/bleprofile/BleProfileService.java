/*
 * Base for a service that holds one GATT connection. LocalBinder.connect closes any earlier link
 * and connects to the given device. Once connected, services are discovered, and the subclass's
 * characteristic gets notifications enabled plus an indication value written to its descriptor. A
 * successful descriptor write reports onIndicationSuccess, each changed value goes raw to
 * onCharacteristicValue, and a drop of the current link closes it and reports
 * onDeviceDisconnected. Subclasses supply the two UUIDs and decode the values.
 */
package zalvotia.net.cn.iMultimeterLibrary.bleprofile;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

/**
 * The GATT link to one device, with indication on the subclass's characteristic; the callbacks
 * run on the main thread.
 */
public abstract class BleProfileService extends Service {
    /**
     * The descriptor that receives the indication-enable value.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    /**
     * Set by connect before the link opens, so callbacks fired by that link find it.
     */
    protected BleManagerCallbacks mCallbacks;

    public interface BleManagerCallbacks {
        void onIndicationSuccess();

        void onGetData(String data, List<String> status);

        void onDeviceDisconnected();
    }

    public class LocalBinder extends Binder {
        public void connect(BluetoothDevice device, BleManagerCallbacks callbacks) {
            mCallbacks = callbacks;
            // Only one link at a time: the old one is closed and cleared before the new
            // connectGatt.
            close();
            // autoConnect false makes a direct connection attempt instead of waiting for the
            // device to appear.
            mGatt = device.connectGatt(BleProfileService.this, false, mGattCallback);
        }

        public void disconnect() {
            close();
        }
    }

    protected abstract UUID getServiceUUID();

    protected abstract UUID getCharacteristicUUID();

    protected abstract void onCharacteristicValue(byte[] value);

    protected void runOnMain(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        close();
    }

    private void close() {
        BluetoothGatt gatt = mGatt;
        // Cleared first: the callback reports no lost link for it.
        mGatt = null;
        if (gatt != null) gatt.close();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == mGatt) {
                mGatt = null;
                gatt.close();
                // Posted because GATT callbacks arrive on a binder thread, not the main thread.
                runOnMain(() -> mCallbacks.onDeviceDisconnected());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(getServiceUUID());
            // A device lacking the service or the characteristic stays connected but never reports
            // success.
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(getCharacteristicUUID());
            if (characteristic != null) {
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                // setValue only stages the bytes; writeDescriptor sends them, and the answer
                // arrives in onDescriptorWrite.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed write reports nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) runOnMain(() -> mCallbacks.onIndicationSuccess());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Runs off the main thread; subclasses go through runOnMain before calling mCallbacks.
            onCharacteristicValue(characteristic.getValue());
        }
    };
}
