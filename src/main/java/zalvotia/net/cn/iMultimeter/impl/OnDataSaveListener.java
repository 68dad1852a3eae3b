/*
 * Receives readings with their time, and is asked to save them as a spreadsheet or as text, or to
 * clear them.
 */
package zalvotia.net.cn.iMultimeter.impl;

import java.util.List;

public interface OnDataSaveListener {
    void onGetData(String data, List<String> status, String time);

    void saveExcel();

    void saveText();

    void reset();
}
