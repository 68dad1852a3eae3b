/*
 * Turns a reading's status flags into a unit. getUnitType picks a kind, a prefix and a unit, each
 * the display symbol of the first flag found in its table, or empty if none is found.
 */
package zalvotia.net.cn.iMultimeter.utils;

import java.util.List;

public class Config {
    /**
     * Flag and symbol arrays line up by index: PREFIX_FLAGS[i] shows as PREFIXES[i], and
     * UNIT_FLAGS[i] shows as UNITS[i].
     */
    private static final String[] KINDS = {"AC", "DC"};
    private static final String[] PREFIX_FLAGS = {"n", "u", "m", "k", "M"};
    private static final String[] PREFIXES = {"n", "µ", "m", "k", "M"};
    private static final String[] UNIT_FLAGS = {"V", "A", "OHM", "F", "HZ", "PERCENT", "DEGC", "DEGF"};
    private static final String[] UNITS = {"V", "A", "Ω", "F", "Hz", "%", "°C", "°F"};

    public static class UnitType {
        public final String kind;
        public final String prefix;
        public final String unit;

        UnitType(String kind, String prefix, String unit) {
            this.kind = kind;
            this.prefix = prefix;
            this.unit = unit;
        }

        public String getLabel() {
            // Empty when no unit flag matched; otherwise trim drops the space left by an empty
            // kind, so [DC, m, V] gives "DC mV" and [OHM, k] gives "kΩ".
            return unit.isEmpty() ? "" : (kind + " " + prefix + unit).trim();
        }
    }

    public static UnitType getUnitType(List<String> status) {
        return new UnitType(find(status, KINDS, KINDS), find(status, PREFIX_FLAGS, PREFIXES), find(status, UNIT_FLAGS, UNITS));
    }

    private static String find(List<String> status, String[] flags, String[] symbols) {
        // Array order sets priority when several flags are present; a status holding both AC and
        // DC yields "AC".
        for (int i = 0; i < flags.length; i++) {
            if (status.contains(flags[i])) return symbols[i];
        }
        return "";
    }
}
