/*
 * At application start, stores a default SAMPLING_RATE of 60 unless one is already saved, then
 * sets L.isDebug to false.
 */
package zalvotia.net.cn.iMultimeter.act.base;

import zalvotia.net.cn.iMultimeterLibrary.utils.L;
import zalvotia.net.cn.iMultimeterLibrary.utils.SPUtils;

import android.app.Application;

public class InitApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }

    private void initData() {
        // -1 is only the fallback for a missing key, so any rate already saved is kept.
        int samplingRate = (int) SPUtils.get(this, "SAMPLING_RATE", -1);
        if (samplingRate == -1) {
            SPUtils.put(this, "SAMPLING_RATE", 60);
        }
        L.isDebug = false;
    }
}
