/*
 * Holds static checks and conversions for user input. These cover passwords, user names, phone
 * numbers and dates, plus zero-padding of numbers. It also adds and removes the VoIPConfig.appkey
 * suffix on ids. Every check treats null or empty input as invalid.
 */
package com.mobile.voip.sdk.api.utils;

import android.text.TextUtils;

import com.mobile.voip.sdk.config.VoIPConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class StringUtils {
    /**
     * Accepts only ASCII letters, digits and the symbols in isValidSign, and when needCheckLength
     * is true the length must also be 6 to 32.
     */
    public static boolean checkPassWord(String passWord, boolean needCheckLength) {
        if(TextUtils.isEmpty(passWord)){
            return false;
        }
        if (needCheckLength == true && (passWord.length() < 6 || passWord.length() > 32)) {
            return false;
        }
        boolean valid = true;
        try {
            for (char c : passWord.toCharArray()) {
                if (c >= 'a' && c <= 'z') {
                    continue;
                }
                if (c >= 'A' && c <= 'Z') {
                    continue;
                }
                if (c >= '0' && c <= '9') {
                    continue;
                }
                if (isValidSign(c)) {
                    continue;
                }
                valid = false;
                break;
            }
        } catch (Exception e) {
            return true;
        }
        return valid;
    }

    private static boolean isValidSign(char c) {
        // The surrounding parentheses are part of the accepted set, so '(' and ')' pass as valid
        // signs.
        String sign = "(`~!@#$%^&*()-=_+[]{}|\\;:',./<>?)";
        return sign.contains(Character.toString(c));
    }

    /**
     * Pads one-character results only: 5 gives "05", 12 stays "12", and -5 stays "-5" because it
     * is already two characters long.
     */
    public static String single2Double(int time) {
        String t = String.valueOf(time);
        if (t.length() == 1) {
            t = "0" + t;
        }
        return t;
    }

    public static String checkValidDate(String inDate) {
        if (inDate == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The pattern is 16 characters long, so trimmed input of any other length is rejected
        // before parsing.
        if (inDate.trim().length() != dateFormat.toPattern().length()) {
            return null;
        }
        // Strict parsing rejects out-of-range fields such as month 13 or minute 60 instead of
        // rolling them over.
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(inDate.trim());
        } catch (ParseException pe) {
            return null;
        }
        // Returns the original input, not the trimmed text.
        return inDate;
    }

    //是否是合法的用户名：1到50位，只含“+”号、0-9、A-Z、a-z、'_'
    public static boolean checkUserName(String userName) {
        if(TextUtils.isEmpty(userName)){
            return false;
        }
        // matches() must cover the whole string, so this accepts 1 to 50 characters, all from the
        // given set.
        return userName.matches("[+0-9A-Za-z_]{1,50}$");
    }

    /**
     * 验证手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        if(TextUtils.isEmpty(mobiles)){
            return false;
        }
        // Exactly 11 digits with a leading 1.
        String telRegex = "[1]\\d{10}";
        return mobiles.matches(telRegex);
    }


    /**
     * 为groupId、phone、devid添加appKey
     */
    public static String getStringWithAppkey(String str)
    {
        // Returns the input with VoIPConfig.appkey appended, so removing the suffix gives back the
        // original id.
        if(str==null)return null;
        return str+ VoIPConfig.appkey;
    }
    /**
     * 为groupId、phone、devid移除appKey
     * @param phone 号码
     */
    public static String getStringWithOutAppKey(String phone)
    {
        // The suffix check guards the call, and only the trailing appkey is removed.
        if(!TextUtils.isEmpty(phone)&&phone.endsWith(VoIPConfig.appkey)){
            return phone.substring(0, phone.length() - VoIPConfig.appkey.length());
        }
        return phone;

    }

}
