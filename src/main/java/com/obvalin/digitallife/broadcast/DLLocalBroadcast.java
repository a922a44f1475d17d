/*
 * In-process event bus built on LocalBroadcastManager. Every event travels as one Intent with a
 * fixed action, carrying an integer type extra. A single receiver reads that type and fans the
 * Intent out to the listeners registered for it in a shared static map. initialize() must run
 * once, after DLApplication has set its instance, before any event can be delivered.
 */
package com.obvalin.digitallife.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obvalin.digitallife.application.DLApplication;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DLLocalBroadcast {

    private static final String BROADCAST_ACTION = "com.obvalin.digitallife.localbroadcast";

    private static final String INTENT_TYPE = "com.obvalin.digitallife.type";

    /**
     * Maps each broadcast type to its listeners; a queue may hold the same listener twice, and
     * then it is called twice.
     */
    public static final ConcurrentHashMap<Integer, ConcurrentLinkedQueue<BroadcastListener>> _listeners = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<BroadcastListener>>();

    public static void initialize() {
        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        // The receiver is registered only here, so events sent before initialize() reach no
        // listener.
        LocalBroadcastManager.getInstance(DLApplication.getInstance()).registerReceiver(receiver, intentFilter);
    }

    /**
     * 发送广播.
     *
     * @param data  传递数据
     * @param type  广播类型
     */
    public static void sendBrocast(Intent data, int type) {
        Intent i = new Intent(BROADCAST_ACTION);
        i.putExtra(INTENT_TYPE, type);
        if (data != null) {
            // The caller's extras are added after the type, so an extra in data under the same key
            // would replace it.
            i.putExtras(data);
        }
        LocalBroadcastManager.getInstance(DLApplication.getInstance()).sendBroadcast(i);
    }

    /**
     * 注册广播.
     * @param type  广播类型
     * @param listener  广播回调
     */
    public static void registerReceiver(int type, BroadcastListener listener) {
        ConcurrentLinkedQueue<BroadcastListener> array = _listeners.get(type);
        if (array == null) {
            array = new ConcurrentLinkedQueue<BroadcastListener>();
            _listeners.put(type, array);
        }
        array.add(listener);
    }

    /**
     * 取消注册广播.
     * @param type 广播类型
     * @param listener 广播回调
     */
    public static void unRegisterReceiver(int type, BroadcastListener listener) {
        ConcurrentLinkedQueue<BroadcastListener> array = _listeners.get(type);
        if (array != null) {
            // Removes one occurrence only; an empty queue stays in the map.
            array.remove(listener);
        }
    }

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(INTENT_TYPE)) {
                int type = intent.getIntExtra(INTENT_TYPE, -1);
                // Stripped so listeners see only the sender's extras.
                intent.removeExtra(INTENT_TYPE);
                // An Intent missing a usable type reads as -1 and is dropped, as is any type of
                // zero or less.
                if (type > 0) {
                    ConcurrentLinkedQueue<BroadcastListener> array = _listeners.get(type);
                    if (array != null) {
                        for (BroadcastListener l : array) {
                            l.onReceive(intent);
                        }
                    }
                }
            }
        }
    };
}
