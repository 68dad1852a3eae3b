/*
 * Receives each reading with its status flags and time, plus connect and disconnect events;
 * HomePageFragment implements it.
 */
package zalvotia.net.cn.iMultimeter.impl;

import java.util.List;

public interface OnGetDataListener {
    void onGetData(String data, List<String> status, String time);

    void onDeviceConnected();

    void onDeviceDisconnected();
}
