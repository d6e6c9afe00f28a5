// Stand-in for the video-call SDK's login manager: a plain sign-in that reaches no server.
package com.huawei.opensdk.loginmgr;

import com.huawei.opensdk.commonservice.util.LogUtil;
import com.huawei.opensdk.servicemgr.ServiceMgr;

public class LoginMgr {

    private static final LoginMgr INSTANCE = new LoginMgr();

    private ILoginEventNotification notification;
    private String account;

    public static LoginMgr getInstance() {
        return INSTANCE;
    }

    public void regLoginEventNotification(ILoginEventNotification notification) {
        this.notification = notification;
    }

    public void login(String account, String password, String serverAddress) {
        String reason = null;
        if (!ServiceMgr.getServiceMgr().isStarted()) {
            reason = "service not started";
        } else if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
            reason = "account or password is empty";
        }
        this.account = reason == null ? account : null;
        LogUtil.i("LoginMgr", account + "@" + serverAddress + ": " + (reason == null ? "signed in" : reason));
        if (notification == null) {
            return;
        }
        if (reason == null) {
            notification.onLoginSuccess();
        } else {
            notification.onLoginFailed(reason);
        }
    }

    public boolean isLogin() {
        return account != null;
    }

    public void logout() {
        account = null;
        if (notification != null) {
            notification.onLogout();
        }
    }
}
