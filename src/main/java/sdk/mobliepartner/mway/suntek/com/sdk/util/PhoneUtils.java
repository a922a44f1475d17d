package sdk.mobliepartner.mway.suntek.com.sdk.util;

/**
 * Phone number helpers.
 */
public class PhoneUtils {

    /** The number without its leading +86. */
    public static String del86(String number) {
        return number != null && number.startsWith("+86") ? number.substring(3) : number;
    }

    /** Digits only (3 to 20 of them, spaces and hyphens allowed), with an optional leading +. */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.replace(" ", "").replace("-", "").matches("\\+?\\d{3,20}");
    }
}
