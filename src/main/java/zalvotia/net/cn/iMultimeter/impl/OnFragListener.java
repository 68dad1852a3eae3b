package zalvotia.net.cn.iMultimeter.impl;

/**
 * The save pop-up's choices.
 */
public interface OnFragListener {
    void onSaveExcel();

    void onSaveTxt();

    void onReset();
}
