package com.obvalin.digitallife.utils;

import com.meituan.android.walle.WalleChannelReader;
import com.obvalin.digitallife.application.DLApplication;

/**
 * 渠道号
 */
public class ChannelUtils {

    /**
     * The channel written into the installed APK, or null when it carries none.
     */
    public static String getWalleChannel() {
        return WalleChannelReader.getChannel(DLApplication.getInstance());
    }
}
