/*
 * Receives readings for a graph and is asked to save the graph or reset it.
 */
package zalvotia.net.cn.iMultimeter.impl;

import java.util.List;

public interface OnGraphDataListener {
    void onGetData(String data, List<String> status, String time);

    void saveGraph();

    void reset();
}
