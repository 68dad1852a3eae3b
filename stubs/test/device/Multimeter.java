/*
 * Stand-in for the multimeter, a BLE device, played through Robolectric's Bluetooth shadows.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Multimeter {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    private static final String CHARS = "0123456789L";
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F, 0x38};
    private static final List<String> FLAGS = Arrays.asList(
            "MINUS AC DC AUTO HOLD DIODE BUZZ n u m k M V A OHM F HZ PERCENT DEGC DEGF".split(" "));
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
    public BluetoothGatt gatt;
    private BluetoothGattCharacteristic measurement;

    public static List<ScanCallback> scanCallbacks() {
        return new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
    }

    /** Answers the scans: flags, then the service UUID 0xFFF0. */
    public void advertise() {
        byte[] advertisement = {2, 1, 6, 3, 3, (byte) 0xF0, (byte) 0xFF};
        // Each call gives one result per current scan, whereas a real BLE device keeps
        // advertising, so a scan started afterwards finds nothing until advertise runs again.
        for (ScanCallback callback : scanCallbacks()) {
            callback.onScanResult(1, new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -60, 0L));
        }
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    public void accept() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = new BluetoothGattCharacteristic(uuid("fff4"), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        shadowOf(gatt).notifyConnection(ADDRESS);
    }

    public boolean isIndicating() {
        return Arrays.equals(shadowOf(gatt).getLatestWrittenBytes(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    /** Indicates a frame showing the text (right-aligned) and the flags. */
    public void send(String display, String... flags) {
        byte[] frame = new byte[7];
        int digit = 4 - display.replace(".", "").length();
        int point = 0;
        for (char c : display.toCharArray()) {
            if (c == '.') {
                point = 0x80;
            } else {
                frame[digit++] = (byte) (SEGMENTS[CHARS.indexOf(c)] | point);
                point = 0;
            }
        }
        int bits = 0;
        for (String flag : flags) {
            bits |= 1 << FLAGS.indexOf(flag);
        }
        for (int i = 0; i < 3; i++) {
            frame[4 + i] = (byte) (bits >> 8 * i);
        }
        measurement.setValue(frame);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // Both forms, as Android calls them.
        callback.onCharacteristicChanged(gatt, measurement, frame);
        callback.onCharacteristicChanged(gatt, measurement);
    }

    public void drop() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }
}
