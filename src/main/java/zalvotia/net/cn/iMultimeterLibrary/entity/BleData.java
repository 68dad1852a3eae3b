/*
 * One reading held as three strings fixed at construction; toString joins value, type and time
 * with single spaces, and any spaces inside them stay.
 */
package zalvotia.net.cn.iMultimeterLibrary.entity;

public class BleData {
    private String value;
    private String type;
    private String time;

    public BleData(String value, String type, String time) {
        this.value = value;
        this.type = type;
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return value + " " + type + " " + time;
    }
}
