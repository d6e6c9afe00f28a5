// Stand-in for the video-call SDK's in-app broadcast receiver.
package com.huawei.opensdk.commonservice.localbroadcast;

public interface LocBroadcastReceiver {

    void onReceive(String broadcastName, Object obj);
}
