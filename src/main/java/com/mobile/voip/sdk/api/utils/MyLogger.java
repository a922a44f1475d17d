/*
 * Provides per-class loggers that write each message to logcat, only when DEBUG is set, and also
 * to a rolling log4j file. initLogger must configure log4j first so that file writes land in the
 * file at the given path. Each logging call hands the file write to a single background thread, so
 * file records keep their submission order. When DEBUG is off, the text written to the file is
 * shifted by encrypt instead of being written as is.
 */
package com.mobile.voip.sdk.api.utils;

import android.util.Log;

import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import de.mindpipe.android.logging.log4j.LogConfigurator;

public class MyLogger {
    public static final String FILE_NAME = "xxvoip.txt";
    public static boolean DEBUG = true;
    /**
     * Cache of loggers keyed by class name, filled lazily by getLogger.
     */
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<>();
    private static final String LOG_TAG = "SELRILIN-VOIP-SDK";
    /**
     * Amount added to every character code by encrypt.
     */
    private static final int EXP = 5;
    private String mClassName;

    /**
     * One worker thread, so queued file writes run one at a time in submission order.
     */
    static ExecutorService mExecutorService = Executors
            .newFixedThreadPool(1);

    /**
     * Directory creation and log4j setup failures are caught and only reported to logcat, so
     * logging still works afterwards but file output may be missing.
     */
    public synchronized static void initLogger(boolean isDebug, String path)
    {
        Log.e("fileutil","initlogger");
        DEBUG = isDebug;

            try
            {
                Log.e("fileutil","start initlogger");
                File f = new File(path);
                // mkdir creates only the last path element, so the parent directory must already
                // exist.
                f.mkdir();
                LogConfigurator logConfigurator = new LogConfigurator();
                logConfigurator.setUseFileAppender(true);
                logConfigurator.setRootLevel(Level.DEBUG);
                logConfigurator.setLevel("org.apache", Level.DEBUG);
                logConfigurator.setFileName(path + File.separator +FILE_NAME);
                // Rolls the file at 3 * 1024 * 1024 = 3145728 bytes and keeps up to 4 backups.
                logConfigurator.setMaxFileSize(3 * 1024 * 1024);
                logConfigurator.setMaxBackupSize(4);
                logConfigurator
                        .setFilePattern("%-d{yyyy-MM-dd HH:mm:ss} [%t:%r]-[%p]-[%-20c] %m%n");

                logConfigurator.configure();
                Log.e("fileutil", "log  configured");
            }
            catch (Exception e)
            {
                Log.e("fileutil",Log.getStackTraceString(e));
            }
    }

    /**
     * Returns the cached instance for a name, so repeated calls with the same name share one
     * logger.
     */
    public static MyLogger getLogger(String className) {

        MyLogger classLogger = sLoggerTable.get(className);

        if (classLogger == null) {
            classLogger = new MyLogger(className);
            sLoggerTable.put(className, classLogger);
        }
        return classLogger;
    }

    public MyLogger(String name) {
        mClassName = name;
    }

    private static void runInThreadPool(Runnable task)
    {
        mExecutorService.submit(task);
    }

    /**
     * DEBUG is read on the worker thread when the task runs, not when the message is queued, so
     * changing DEBUG also affects records still waiting in the queue.
     */
    private void write(String log, final String level, final Throwable tr) {
        final String logmsg = log;

        runInThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (tr == null) {
                            Logger.getLogger(mClassName).debug(
                                    DEBUG ? logmsg : encrypt(logmsg));
                            return;
                        }
                        if (DEBUG) {
                            Logger.getLogger(mClassName).debug(logmsg, tr);
                        } else {
                            Logger.getLogger(mClassName).debug(encrypt(logmsg),
                                    tr);
                        }
                    } catch (OutOfMemoryError e) {
                        // An OutOfMemoryError during the write is passed to e(String, Throwable),
                        // which queues another file write with an empty message.
                        e("", e);
                    }
                }
            });
    }

    /**
     * Adds EXP to each char code, so "ab" (97, 98) becomes "fg" (102, 103); char arithmetic wraps
     * modulo 65536, an empty string gives an empty result, and null input throws.
     */
    public static String encrypt(String input) {
        StringBuffer buf = new StringBuffer();
        char[] cs = input.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            cs[i] += EXP;
            buf.append(cs[i]);
        }
        return buf.toString();
    }

    /**
     * File records from this method go through the same debug path as the other levels; only the
     * logcat call differs by level.
     */
    public void v(String log) {
        if (DEBUG) {
            Log.v(LOG_TAG, "{Thread:" + Thread.currentThread().getName() + "}"
                    + "[" + mClassName + ":] " + log);
        }
        write(log, "DEBUG", null);
    }

    public void d(String log) {
        if (DEBUG) {
            Log.d(LOG_TAG, "{Thread:" + Thread.currentThread().getName() + "}"
                    + "[" + mClassName + ":] " + log);
        }
        write(log, "DEBUG", null);
    }

    public void i(String log) {
        if (DEBUG) {
            Log.i(LOG_TAG, "{Thread:" + Thread.currentThread().getName() + "}"
                    + "[" + mClassName + ":] " + log);
        }
        write(log, "info", null);
    }

    public void w(String log) {
        if (DEBUG) {
            Log.w(LOG_TAG, "{Thread:" + Thread.currentThread().getName() + "}"
                    + "[" + mClassName + ":] " + log);
        }
        write(log, "warn", null);
    }

    public void e(String log) {
        if (DEBUG) {
            Log.e(LOG_TAG, "{Thread:" + Thread.currentThread().getName() + "}"
                    + "[" + mClassName + ":] " + log);
        }
        write(log, "error", null);
    }

    /**
     * The stack trace becomes the message text, so the file record is written with no Throwable
     * attached.
     */
    public void e(Throwable e) {
        e(Log.getStackTraceString(e));
    }

    public void w(String log, Throwable tr) {
        if (DEBUG) {
            Log.w(LOG_TAG, "{Thread:" + Thread.currentThread().getName() + "}"
                    + "[" + mClassName + ":] " + log);
            // tr must be non-null when DEBUG is true, or this call throws before the file write is
            // queued.
            tr.printStackTrace();
        }
        write(log, "warn", tr);
    }

    public void e(String log, Throwable tr) {
        if (DEBUG) {
            Log.e(LOG_TAG, "{Thread:" + Thread.currentThread().getName() + "}"
                    + "[" + mClassName + ":] " + log);
            tr.printStackTrace();
        }
        write(log, "error", tr);
    }
}
