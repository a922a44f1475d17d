package com.obvalin.digitallife.utils;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class MobileNumberUtils {

    /**
     * 11 digits, starting with 1 and a second digit from 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidMobileNo(String mobileNo) {
        return mobileNo != null && MOBILE.matcher(mobileNo.trim()).matches();
    }
}
