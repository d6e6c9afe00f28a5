// Stand-in for the video-call SDK's in-app broadcasts: hands each to the receivers of its action on the main thread.
package com.huawei.opensdk.commonservice.localbroadcast;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocBroadcast {

    private static final LocBroadcast INSTANCE = new LocBroadcast();

    private final Map<String, Set<LocBroadcastReceiver>> receivers = new HashMap<>();

    public static LocBroadcast getInstance() {
        return INSTANCE;
    }

    public synchronized void registerBroadcast(LocBroadcastReceiver receiver, String[] actions) {
        for (String action : actions) {
            receivers.computeIfAbsent(action, k -> new LinkedHashSet<>()).add(receiver);
        }
    }

    public synchronized void unRegisterBroadcast(LocBroadcastReceiver receiver, String[] actions) {
        for (String action : actions) {
            Set<LocBroadcastReceiver> set = receivers.get(action);
            if (set != null) {
                set.remove(receiver);
            }
        }
    }

    public void sendBroadcast(final String action, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (LocBroadcastReceiver receiver : receiversOf(action)) {
                    receiver.onReceive(action, data);
                }
            }
        });
    }

    private synchronized List<LocBroadcastReceiver> receiversOf(String action) {
        Set<LocBroadcastReceiver> set = receivers.get(action);
        return set == null ? new ArrayList<LocBroadcastReceiver>() : new ArrayList<>(set);
    }
}
