/*
 * Finds a writable storage root, builds the module's folders under it as
 * root/TV_FILE/dir/fileName, and copies streams and files. A static initializer parses the system
 * vold.fstab once at class load and keeps each dev_mount entry as a fallback mount point. The
 * fallback is used only when external storage is removable and unmounted. If nothing qualifies,
 * the app's internal files directory is used.
 */
package com.evrerel.moudleapp.moudlevoip.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.mobile.voip.sdk.api.utils.MyLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class StorageUtil {
    public static final String LOG_DIR = "Log";
    public static final String LOG_FILE = "Debug";
    private static final String DEV_MOUNT = "dev_mount";
    private static ArrayList<VoldFstab> mVolds = new ArrayList<>();
    public static final String TV_FILE = "hjqTv";

    static {
        BufferedReader reader = null;
        try {
            MyLogger.getLogger("Environment.getRootDirectory().getAbsoluteFile()").e(Environment.getRootDirectory
                    ().getAbsoluteFile().toString());
            File sysFile = new File(Environment.getRootDirectory().getAbsoluteFile() + File.separator + "etc" +
                    File.separator + "vold.fstab"
            );
            MyLogger.getLogger("Environment.getRootDirectory().getAbsoluteFile()").e(sysFile.getAbsolutePath());
            MyLogger.getLogger("Environment.getRootDirectory().getAbsoluteFile()").e("file.exists()" + sysFile.exists
                    ());
            if (sysFile.exists()) {
                FileReader fr = new FileReader(sysFile);
                reader = new BufferedReader(fr);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith(DEV_MOUNT)) {
                        // Fields are split on single spaces, and at least five are expected. For
                        // example, "dev_mount sdcard /mnt/sdcard:auto auto /devices/x" gives label
                        // sdcard, mount point /mnt/sdcard and part auto. A shorter line throws,
                        // and that ends parsing of all later lines.
                        String[] infos = line.split(" ");
                        VoldFstab vold = new VoldFstab();
                        vold.mLabel = infos[1];
                        vold.mMountPoint = infos[2].split(":")[0];
                        vold.mPart = infos[3];
                        vold.mSysfs = infos[4].split(":");
                        mVolds.add(vold);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getRootDir(Context context) {
        // External storage is chosen when it is mounted, or when it is non-removable even if
        // unmounted.
        if ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // The first parsed mount point that exists and is readable and writable wins.
            for (VoldFstab vold : mVolds) {
                File file = new File(vold.mMountPoint);
                if (file.exists() && file.canRead() && file.canWrite()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return (context != null) ? context.getFilesDir().getAbsolutePath() : null;
    }

    /**
     * mkdirs creates the whole path, so fileName also becomes a directory. Returns null only when
     * no root is found, and returns the path even if mkdirs fails.
     */
    public static File createDir(String dir, String fileName) {
        String rootDir = getRootDir(CommonResource.getInstance().getAppContext());
        File file = null;
        if (TextUtils.isEmpty(rootDir)) {
            return null;
        } else {
            file = new File(rootDir + File.separator + TV_FILE + File.separator + dir + File.separator + fileName);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }


    /**
     * Streams input into fileName inside the createDir(dir) directory in 4 KB chunks. Returns that
     * path even when writing fails, and does not close input.
     */
    public static File write2SDFromInput(String dir, String fileName, InputStream input) {
        OutputStream output = null;
        File file = null;
        try {
            // An empty fileName makes the created directory dir itself, and the target file is
            // then placed inside it.
            file = createDir(dir, "");
            if (file != null) {
                file = new File(file, fileName);
            }
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int temp;
            while ((temp = input.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Returns false without copying when either argument is a directory. Otherwise out is
     * overwritten, open and read errors propagate as IOException, and the nested finally blocks
     * close both streams.
     */
    public static boolean copyFile(File in, File out) throws IOException {
        if (in.isDirectory() || out.isDirectory())
            return false;
        FileInputStream fis = new FileInputStream(in);
        try {
            FileOutputStream fos = new FileOutputStream(out);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = fis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } finally {
                fos.close();
            }
        } finally {
            fis.close();
        }
        return true;
    }

    /**
     * Holds one parsed dev_mount line. Only mMountPoint is read in this class.
     */
    private static class VoldFstab {
        public String mLabel;
        public String mMountPoint;
        public String mPart;
        public String[] mSysfs;
    }
}
