/*
 * Supplies BleProfileService with the multimeter's service and measurement characteristic UUIDs,
 * and turns each received frame into display text and a flag list. Those are handed to the
 * callbacks on the main thread. Frames are thinned by time: lastTime holds the elapsed-realtime
 * milliseconds of the last accepted frame, or -1 before any.
 */
package zalvotia.net.cn.iMultimeterLibrary.multimeter;

import zalvotia.net.cn.iMultimeterLibrary.bleprofile.BleProfileService;
import zalvotia.net.cn.iMultimeterLibrary.utils.ParseData;
import zalvotia.net.cn.iMultimeterLibrary.utils.SPUtils;

import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.List;
import java.util.UUID;

public class MultimeterService extends BleProfileService {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID MEASUREMENT_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private long lastTime = -1;

    public class MultimeterBinder extends LocalBinder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MultimeterBinder();
    }

    @Override
    protected UUID getServiceUUID() {
        return SERVICE_UUID;
    }

    @Override
    protected UUID getCharacteristicUUID() {
        return MEASUREMENT_UUID;
    }

    @Override
    protected void onCharacteristicValue(byte[] value) {
        long now = SystemClock.elapsedRealtime();
        // The rate is read on every frame, so a new rate applies at once; 30 gives a gap of 60000
        // / 30 = 2000 ms, and a stored 0 makes the division throw.
        int rate = (int) SPUtils.get(this, "SAMPLING_RATE", 60);
        // At most SAMPLING_RATE readings a minute; the first goes at once.
        if (lastTime >= 0 && now - lastTime < 60000 / rate) return;
        // Rejected frames leave lastTime alone, so the gap counts from the last accepted frame,
        // not from the last one received.
        lastTime = now;
        final String data = ParseData.getDisplay(value);
        final List<String> status = ParseData.getStatus(value);
        runOnMain(() -> mCallbacks.onGetData(data, status));
    }
}
