/*
 * One process-wide instance, created when the class loads, holding a started flag that only
 * setStarted writes.
 */
package zalvotia.net.cn.iMultimeterLibrary.multimeter;

public class MultimeterManager {
    private static final MultimeterManager manager = new MultimeterManager();
    private boolean started;

    public static MultimeterManager getMultimeterManager() {
        return manager;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
