package com.obvalin.digitallife.ui.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user as the login reply's data.userinfo gives it (and as DLLoginInfoDB stores it).
 */
public class DlUserInfo {

    public long userId;
    public long mobile;
    public String nickName;
    /** 1 = 男, 2 = 女, 0 = not set. */
    public int gender;
    public String avatar;
    public String address;
    /** Milliseconds; only the month and day are meant. */
    public long birthday;
    public boolean isBMCC;

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    /**
     * The gender as shown, e.g. "男".
     */
    public String getGender() {
        return gender == 1 ? "男" : gender == 2 ? "女" : "";
    }

    /**
     * The birthday as shown, e.g. "3月7日", or "" when not set.
     */
    public String getBirthday() {
        return birthday == 0 ? "" : new SimpleDateFormat("M月d日").format(new Date(birthday));
    }

    public String getAddress() {
        return address == null ? "" : address;
    }
}
