/*
 * Singleton call listener that turns the SDK's call-ended callback into an in-app broadcast on the
 * hang-up action. The broadcast carries the number of the ended call; the call id is dropped.
 */
package com.example.hwvideocall;

import com.huawei.opensdk.callmgr.ICallNotification;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;

public class CallFunc implements ICallNotification {

    private static final CallFunc INSTANCE = new CallFunc();

    public static CallFunc getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCallEnded(int callId, String number) {
        LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.call.hang.up", number);
    }
}
