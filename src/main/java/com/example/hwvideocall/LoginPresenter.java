/*
 * Loads and saves the login account and starts an SDK sign-in. The account is kept in the private
 * "login" preferences. initServerData fills the view from those preferences, using an empty string
 * when no account is saved, together with the fixed server_address resource. doLogin saves the
 * account before it calls LoginMgr. attachView must run before initServerData, or mView is null.
 */
package com.example.hwvideocall;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.expertapp.R;
import com.huawei.opensdk.loginmgr.LoginMgr;

public class LoginPresenter {

    private Context context;
    private ILoginContract.LoginBaseView mView;

    public LoginPresenter(Context context) {
        this.context = context;
    }

    public void attachView(ILoginContract.LoginBaseView view) {
        mView = view;
    }

    public void initServerData() {
        String account = getPreferences().getString("account", "");
        mView.setEditText(account, context.getString(R.string.server_address));
    }

    public void doLogin(String account, String password) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("account", account);
        // commit writes synchronously, so the account is stored before the sign-in starts, even if
        // that sign-in then fails.
        editor.commit();
        LoginMgr.getInstance().login(account, password, context.getString(R.string.server_address));
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }
}
