package sdk.mobliepartner.mway.suntek.com.sdk.util;

import java.io.File;

import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;

/**
 * Where the SDK keeps its files.
 */
public class StorageUtil {

    /** The folder of downloaded SMS templates, ending in a separator. */
    public static String getMessageTemplateDir() {
        File dir = new File(SdkInitApi.getSdkInitApi().getContext().getFilesDir(), "message_template");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
