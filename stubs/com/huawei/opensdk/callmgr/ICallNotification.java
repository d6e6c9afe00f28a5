// Stand-in for the video-call SDK's call notification: what the SDK tells of calls.
package com.huawei.opensdk.callmgr;

public interface ICallNotification {

    void onCallEnded(int callId, String number);
}
