/*
 * Provides static helpers over PackageManager and the file system. They query activities and
 * services by intent, read installed version codes and names, and compare dotted version strings.
 * They also resolve private directories and APK paths, and read the kernel version from
 * /proc/version. A package that is not found yields -1 or an empty string rather than an
 * exception.
 */
package com.evrerel.moudleapp.moudlevoip.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class PackageUtil {
    private static final String TAG = "PackageUtil";

    /**
     * actionName is added as a category, so this matches ACTION_MAIN activities that declare that
     * category.
     */
    public static List<ResolveInfo> scanInstalledPlugins(Context context, String actionName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        List<ResolveInfo> appsInfos;
        mainIntent.addCategory(actionName);
        appsInfos = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        if (appsInfos == null) {
            appsInfos = null;
        }
        return appsInfos;
    }

    /**
     * With a null pkgname, any activity handling the action counts. Otherwise only that explicit
     * component counts. The result is true when at least one match exists.
     */
    public static boolean isComponentsInstalled(Context context, String actionName, String pkgname, String classname) {
        boolean result = false;
        Intent checkIntent = new Intent(actionName);
        if (pkgname != null) {
            checkIntent.setClassName(pkgname, classname);
        }
        List<ResolveInfo> componentsInfos = context.getPackageManager().queryIntentActivities(checkIntent, 0);
        if (componentsInfos != null && !componentsInfos.isEmpty()) {
            result = true;
        }
        return result;
    }

    /**
     * Returns -1 when the package is not installed.
     */
    public static int getPackageVersion(Context context, String packageName) {
        int result = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                result = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an empty string when the package is missing or has no version name.
     */
    public static String getPackageVersionName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        String versionName = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(versionName)) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Returns 1 only when version is higher by major.minor.patch, and 0 for equal or lower. For
     * example, ("2.1.0","2.0.9") gives 1 and ("2.0.9","2.1.0") gives 0. Lower parts are compared
     * only when the higher parts are equal as text, so "02" and "2" count as different.
     */
    public static int compareVersion(String version, String other) {
        // The split uses a literal dot, and each string needs at least three numeric parts. Fewer
        // parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String[] code = version.split("\\.");
        String[] ver = other.split("\\.");
        return Integer.parseInt(code[0]) > Integer.parseInt(ver[0]) ? 1 :
                (code[0].equals(ver[0])) && (Integer.parseInt(code[1]) > Integer.parseInt(ver[1])) ? 1 :
                        code[0].equals(ver[0]) && (code[1].equals(ver[1])) && (Integer.parseInt(code[2]) > Integer
                                .parseInt(ver[2]))
                                ? 1 : 0;
    }

    /**
     * getDir creates the private directory if it is absent. A null context or empty name returns
     * an empty string.
     */
    public static String getDirectoryPath(Context context, String dirName) {
        if (context == null || TextUtils.isEmpty(dirName)) {
            return "";
        }
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        return dir.toString();
    }

    /**
     * The app's own package is read from its ApplicationInfo. Other packages are looked up with
     * GET_UNINSTALLED_PACKAGES, and a missing package or a null versionName gives an empty string.
     */
    public static String getPackageSourceDir(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return "";
        }
        String sourceDir = "";
        if (packageName.equals(context.getPackageName())) {
            sourceDir = context.getApplicationInfo().sourceDir;
        } else {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (packageInfo == null || packageInfo.versionName == null) {
                sourceDir = "";
            } else {
                sourceDir = packageInfo.applicationInfo.sourceDir;
            }
        }
        return sourceDir;
    }

    /**
     * Picks one service package. Entries with a nonzero priority compete by priority, and
     * zero-priority entries compete by version code, all against the same running maximum. For
     * example, A with priority 5 followed by B with priority 0 and version 12 gives B, because 12
     * > 5. With no match the result is "unKnown".
     */
    public static String getPackageNameByAction(Context context, String actionName) {
        PackageManager manager;
        List<ResolveInfo> appsInfos;
        String packageName = "unKnown";
        int priorityValue = -1;
        Intent mainIntent = new Intent(actionName);
        manager = context.getPackageManager();
        appsInfos = manager.queryIntentServices(mainIntent, 0);
        int mPackageVersionCode;
        if (appsInfos != null) {
            for (int i = 0; i < appsInfos.size(); i++) {
                ResolveInfo resolveInfo = appsInfos.get(i);
                mPackageVersionCode = getPackageVersion(context, resolveInfo.serviceInfo.applicationInfo.packageName);
                if (resolveInfo.priority != 0) {
                    if (priorityValue < resolveInfo.priority) {
                        priorityValue = resolveInfo.priority;
                        packageName = resolveInfo.serviceInfo.applicationInfo.packageName;
                    }
                } else {
                    if (priorityValue < mPackageVersionCode) {
                        priorityValue = mPackageVersionCode;
                        packageName = resolveInfo.serviceInfo.applicationInfo.packageName;
                    }
                }
            }
        }
        return packageName;
    }

    //获取linux 版本
    public static String getlinuxcoreVer() {
        Process process = null;
        String kernelVersion = "";
        try {
            process = Runtime.getRuntime().exec("cat /proc/version");
        } catch (IOException e) {
        }
        // get the output line
        InputStream outs = process.getInputStream();
        InputStreamReader isrout = new InputStreamReader(outs);
        BufferedReader brout = new BufferedReader(isrout, 8 * 1024);

        String result = "";
        String line;
        // get the whole standard output string
        try {
            while ((line = brout.readLine()) != null) {
                // Lines are joined without separators.
                result += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                brout.close();
            } catch (IOException e) {
            }
            process.destroy();
        }
        try {
            // Takes the token between the first "version " and the next space. For example, "Linux
            // version 4.9.0 (build@host)" gives "4.9.0". When no space follows, the
            // IndexOutOfBoundsException is caught and an empty string is returned.
            if (!"".equals(result)) {
                String keyword = "version ";
                int index = result.indexOf(keyword);
                line = result.substring(index + keyword.length());
                index = line.indexOf(" ");
                kernelVersion = line.substring(0, index);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return kernelVersion;
    }
}
