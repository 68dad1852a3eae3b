/*
 * Callback taking an index; SettingsAdapter passes the tapped row's position.
 */
package zalvotia.net.cn.iMultimeter.impl;

public interface OnAnimCompleteListener {
    void OnAnimComplete(int type);
}
