/*
 * View callbacks that LoginPresenter uses to fill in the account and server address fields.
 */
package com.example.hwvideocall;

public interface ILoginContract {

    interface LoginBaseView {

        void setEditText(String account, String serverAddress);

        void dismissLoginDialog();

        void showToast(int resId);
    }
}
