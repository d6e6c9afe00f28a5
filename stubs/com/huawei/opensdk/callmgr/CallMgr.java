// Stand-in for the video-call SDK's call manager: keeps one call and connects no media.
package com.huawei.opensdk.callmgr;

import com.huawei.opensdk.commonservice.util.LogUtil;
import com.huawei.opensdk.loginmgr.LoginMgr;

public class CallMgr {

    private static final CallMgr INSTANCE = new CallMgr();

    private ICallNotification notification;
    private int lastCallId;
    private int callId;
    private String callNumber;

    public static CallMgr getInstance() {
        return INSTANCE;
    }

    public void regCallServiceNotification(ICallNotification notification) {
        this.notification = notification;
    }

    /** Returns the new call's id, or 0 when no call could start. */
    public int startCall(String number, boolean isVideoCall) {
        if (!LoginMgr.getInstance().isLogin() || number == null || number.isEmpty()) {
            LogUtil.i("CallMgr", "call to " + number + " not started");
            return 0;
        }
        callId = ++lastCallId;
        callNumber = number;
        LogUtil.i("CallMgr", (isVideoCall ? "video" : "audio") + " call " + callId + " to " + number);
        return callId;
    }

    /** The id of the call going on with that number, or 0. */
    public int getCallId(String number) {
        return number.equals(callNumber) ? callId : 0;
    }

    public void endCall(int callId) {
        if (callId == 0 || callId != this.callId) {
            return;
        }
        String number = callNumber;
        this.callId = 0;
        callNumber = null;
        if (notification != null) {
            notification.onCallEnded(callId, number);
        }
    }
}
