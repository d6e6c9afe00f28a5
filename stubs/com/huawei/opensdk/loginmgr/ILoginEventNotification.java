// Stand-in for the video-call SDK's login notification: what the SDK tells of sign-in and sign-out.
package com.huawei.opensdk.loginmgr;

public interface ILoginEventNotification {

    void onLoginSuccess();

    void onLoginFailed(String reason);

    void onLogout();
}
