/*
 * Singleton login listener that relays each SDK login event as an in-app broadcast. Success and
 * logout carry no data, and failure carries the reason string. Receivers register by these action
 * strings, so a receiver must use exactly the same text to hear them.
 */
package com.example.hwvideocall;

import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;
import com.huawei.opensdk.loginmgr.ILoginEventNotification;

public class LoginFunc implements ILoginEventNotification {

    private static final LoginFunc INSTANCE = new LoginFunc();

    public static LoginFunc getInstance() {
        return INSTANCE;
    }

    @Override
    public void onLoginSuccess() {
        LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.login.success", null);
    }

    @Override
    public void onLoginFailed(String reason) {
        LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.login.failed", reason);
    }

    @Override
    public void onLogout() {
        LocBroadcast.getInstance().sendBroadcast("com.huawei.opensdk.login.logout", null);
    }
}
