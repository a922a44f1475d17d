/*
 * Log calls from any thread put a [level, text] pair on one shared queue. The LogHandler thread
 * takes each pair and passes it to write, which sends it to the Android log under one tag. trace
 * is dropped unless the debug flag that init reads is set.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.log;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import sdk.mobliepartner.mway.suntek.com.sdk.util.SettingUtil;

/**
 * The SDK's log: lines are queued here and written by the LogHandler thread.
 */
public class LogHelper {
    static final String TAG = "sdk";
    /**
     * Unbounded, so offer never fails for lack of room. Lines pile up here until the LogHandler
     * thread takes them.
     */
    static final BlockingQueue<String[]> QUEUE = new LinkedBlockingQueue<>();

    /**
     * false until init runs, and only trace reads it, so debug, info and error lines are always
     * queued.
     */
    public static boolean mIsDebugMode;

    /** Reads the debug switch of the current user (SettingUtil). */
    public static void init() {
        mIsDebugMode = SettingUtil.getOpenDebug();
    }

    public static void d(String text) {
        QUEUE.offer(new String[]{"D", text});
    }

    public static void i(String text) {
        QUEUE.offer(new String[]{"I", text});
    }

    public static void e(String text) {
        QUEUE.offer(new String[]{"E", text});
    }

    /**
     * Checks the flag when the call is made, so a line traced before init is lost rather than held
     * back.
     */
    public static void trace(String text) {
        if (mIsDebugMode) {
            QUEUE.offer(new String[]{"V", text});
        }
    }

    static void write(String[] line) {
        switch (line[0]) {
            case "E":
                Log.e(TAG, line[1]);
                break;
            case "I":
                Log.i(TAG, line[1]);
                break;
            case "V":
                Log.v(TAG, line[1]);
                break;
            default:
                Log.d(TAG, line[1]);
        }
    }
}
