package zalvotia.net.cn.iMultimeter.impl;

public interface OnAnimCompleteListener {
    /**
     * The ripple of the row at this position has completed.
     */
    void OnAnimComplete(int type);
}
