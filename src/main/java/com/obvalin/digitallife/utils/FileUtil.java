package com.obvalin.digitallife.utils;

import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * A byte count as text, for example 512B, 1.50KB, 12.30MB or 1.02GB.
     */
    public static String FormatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#0.00");
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1024 * 1024) {
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1024 * 1024 * 1024) {
            return df.format((double) fileS / (1024 * 1024)) + "MB";
        }
        return df.format((double) fileS / (1024 * 1024 * 1024)) + "GB";
    }
}
