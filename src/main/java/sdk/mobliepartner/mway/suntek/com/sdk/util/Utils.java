package sdk.mobliepartner.mway.suntek.com.sdk.util;

/**
 * Small helpers.
 */
public class Utils {

    /** The first letter of a sort key, upper-cased, when it is A-Z; "#" otherwise. */
    public static String getAlpha(String sortKey) {
        if (sortKey == null || sortKey.trim().isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(sortKey.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
