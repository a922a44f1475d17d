/*
 * Turns a File into a content Uri through the support FileProvider, under the app's fixed
 * authority string.
 */
package com.obvalin.digitallife.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class DlFileProvider {
    private static final String authority = "com.obvalin.digitallife.fileprovider";

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
