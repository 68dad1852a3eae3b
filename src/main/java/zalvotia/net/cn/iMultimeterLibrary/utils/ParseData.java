package zalvotia.net.cn.iMultimeterLibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Decodes the multimeter's display frame: four seven-segment digits, then three flag bytes.
 */
public class ParseData {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Segment patterns (bits 0-6 are segments a-g) and the characters they show. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F, 0x38};
    private static final String CHARS = "0123456789L";
    /** Flag names in bit order of b4 | b5 << 8 | b6 << 16. */
    public static final String[] FLAGS = {"MINUS", "AC", "DC", "AUTO", "HOLD", "DIODE", "BUZZ", "n", "u", "m",
            "k", "M", "V", "A", "OHM", "F", "HZ", "PERCENT", "DEGC", "DEGF"};

    /**
     * The display text: digits and decimal points left to right, blank digits dropped.
     */
    public static String getDisplay(byte[] frame) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if ((frame[i] & 0x80) != 0) sb.append('.');
            for (int j = 0; j < SEGMENTS.length; j++) {
                if ((frame[i] & 0x7F) == SEGMENTS[j]) sb.append(CHARS.charAt(j));
            }
        }
        return sb.toString();
    }

    /**
     * The names of the flags set in bytes 4 to 6, in bit order.
     */
    public static List<String> getStatus(byte[] frame) {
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

    /**
     * The time for file names, without spaces or colons.
     */
    public static String getTxtTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Reads getTime's text back; null when it can't be read.
     */
    public static Date stringToDate(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
