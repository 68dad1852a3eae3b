/*
 * Actions chosen in SaveDataPopWindow: save as a spreadsheet, save as text, or reset.
 */
package zalvotia.net.cn.iMultimeter.impl;

public interface OnFragListener {
    void onSaveExcel();

    void onSaveTxt();

    void onReset();
}
