/*
 * Decodes the meter's display frame and formats times. getDisplay matches the low seven bits of
 * bytes 0-3 against the segment table, so a byte with no match adds only its point, if it has one.
 * getStatus reads bytes 4-6 as one 24-bit little-endian mask and names each set bit from FLAGS.
 * The time helpers build a new US-locale SimpleDateFormat on each call, so no formatter is shared
 * between threads.
 */
package zalvotia.net.cn.iMultimeterLibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The display frame: four seven-segment digits (bit 7 a point before it), then three flag bytes.
 */
public class ParseData {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F, 0x38};
    private static final String CHARS = "0123456789L";
    public static final String[] FLAGS = {"MINUS", "AC", "DC", "AUTO", "HOLD", "DIODE", "BUZZ", "n", "u", "m",
            "k", "M", "V", "A", "OHM", "F", "HZ", "PERCENT", "DEGC", "DEGF"};

    public static String getDisplay(byte[] frame) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // E.g. 0x86 gives '.1': bit 7 adds the point, and 0x06 matches index 1.
            if ((frame[i] & 0x80) != 0) sb.append('.');
            for (int j = 0; j < SEGMENTS.length; j++) {
                if ((frame[i] & 0x7F) == SEGMENTS[j]) sb.append(CHARS.charAt(j));
            }
        }
        return sb.toString();
    }

    public static List<String> getStatus(byte[] frame) {
        // E.g. bytes 0x04, 0x10, 0x00 give 0x1004, which is bit 2 (DC) and bit 12 (V); bits 20-23
        // have no name and are ignored.
        int bits = (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8 | (frame[6] & 0xFF) << 16;
        List<String> status = new ArrayList<String>();
        for (int i = 0; i < FLAGS.length; i++) {
            if ((bits & 1 << i) != 0) status.add(FLAGS[i]);
        }
        return status;
    }

    public static String getTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    public static String getTxtTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    public static Date stringToDate(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            // An unparseable string gives null, so callers must check for it.
            return null;
        }
    }
}
