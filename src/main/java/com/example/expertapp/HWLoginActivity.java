/*
 * Hosts a web front end in a WebView and links it to a video-call SDK through a JavaScript bridge
 * named "android". onCreate builds the presenter and the WebView and loads a URL picked from a
 * stored preference. It starts the SDK and registers login and call handlers once the seven listed
 * runtime permissions are granted, either there or in onRequestPermissionsResult. It then shows a
 * privacy dialog until consent is stored. Page script logs in through the presenter, and SDK
 * broadcasts handled in onReceive update mIsLogin, dial the pending mCallNum, or call the page's
 * HangUp() function.
 */
package com.example.expertapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hwvideocall.CallFunc;
import com.example.hwvideocall.ILoginContract;
import com.example.hwvideocall.LoginFunc;
import com.example.hwvideocall.LoginPresenter;
import com.example.hwvideocall.MVPBaseActivity;
import com.example.hwvideocall.yszc;
import com.huawei.opensdk.callmgr.CallMgr;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcastReceiver;
import com.huawei.opensdk.commonservice.util.LogUtil;
import com.huawei.opensdk.loginmgr.LoginMgr;
import com.huawei.opensdk.servicemgr.ServiceMgr;

import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

/**
 * Serves as its own view for LoginPresenter, since createView returns this, and receives the SDK
 * broadcasts named in mActions through onReceive.
 */
public class HWLoginActivity extends MVPBaseActivity<ILoginContract.LoginBaseView, LoginPresenter> implements ILoginContract.LoginBaseView, LocBroadcastReceiver {

    private Button mLoginButton;
    private Button mCallButton;
    private Button mH5Test;
    public WebView mWebview;
    private AlertDialog.Builder builder;
    /**
     * Used only by the native login button; the WebView gets a separate bridge instance.
     */
    private H5JavaScriptInterface h5java;
    private Context context;
    /**
     * Number to dial once a login succeeds. VideoCallWithLogin sets it, and a login failure or
     * hang-up clears it back to null.
     */
    private String mCallNum;

    /**
     * Set false in onCreate and at each bridge Login call, true on the success broadcast, and
     * false on logout; page script reads it through IsLoginFinish.
     */
    private Boolean mIsLogin;

    /**
     * onResume registers these names and onDestroy unregisters them; onReceive switches on the
     * same literals, so a new name here also needs a case there.
     */
    private String[] mActions = {"com.huawei.opensdk.login.success", "com.huawei.opensdk.login.failed",
            "com.huawei.opensdk.login.logout", "com.huawei.opensdk.call.hang.up"};

    private LocationManager mLocationManager;

    /**
     * checkPermission appends each constant's name to "android.permission.", so names must match
     * platform permissions exactly; ACCESS_COARSE_LOCATION becomes
     * android.permission.ACCESS_COARSE_LOCATION.
     */
    private enum permission {
        ACCESS_COARSE_LOCATION,
        ACCESS_FINE_LOCATION
    }

    public String getLocations2(Context activity) {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        checkPermission(activity, permission.ACCESS_COARSE_LOCATION);

        boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.v("isGPSEnabled", "=" + isGPSEnabled);
        lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        return null;
    }

    //定位
    public String getLocations(Context activity) {
        // Returned unchanged when no enabled provider has a last known fix or an exception is
        // caught; format is latitude,longitude.
        String location = "19.9584865700,110.2104277000";//GPS返回格式:纬度,经度
        // At least one integer digit and at most four decimals, rounded half-even: 19.95848657
        // formats as "19.9585".
        DecimalFormat dformat = new DecimalFormat("#####0.0000");

        // The request is asynchronous, so reading continues with whatever access exists now; a
        // SecurityException is caught below and the default is returned.
        if (!checkPermission(activity, permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        }
        try {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Only providers that are currently enabled are returned.
            List<String> providers = mLocationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // Keeps the fix with the smallest accuracy radius in meters; with gps at 5 and
                // network at 30, gps wins. On a tie the earlier provider stays.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    // Found best bestLocation provider
                    bestLocation = l;
                }
            }
            if (bestLocation != null) {
                location = dformat.format(bestLocation.getLatitude()) + "," + dformat.format(bestLocation.getLongitude());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Every callback is empty; getLocations2 passes this listener to requestLocationUpdates.
     */
    public final LocationListener mLocationListener = new LocationListener() {


        public void onLocationChanged(Location location) {
        }


        public void onStatusChanged(String s, int i, Bundle bundle) {

        }


        public void onProviderEnabled(String s) {

        }


        public void onProviderDisabled(String s) {

        }

    };

    // 判断权限
    private boolean checkPermission(Context context, permission permission) {
        // For ACCESS_FINE_LOCATION this checks "android.permission.ACCESS_FINE_LOCATION" against
        // the given context.
        return context.checkCallingOrSelfPermission("android.permission." +
                permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mainContext = this;
        mIsLogin = false;
        context = this;

        // The presenter and view are attached before super.onCreate, so they already exist for
        // whatever the base class does there.
        mPresenter = createPresenter();
        mView = createView();
        mPresenter.attachView(mView);

        super.onCreate(savedInstanceState);

        h5java = new H5JavaScriptInterface(context);

        // Built in code and installed with setContentView near the end of onCreate, so it becomes
        // the activity's content.
        mWebview = new WebView(this);
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        LoadUrl();

        mWebview.setWebViewClient(new WebViewClient(){
            // Links that match a configured base URL on scheme, host and port stay in this
            // WebView. Any other link goes to the system as ACTION_VIEW. Returning true in both
            // branches stops the WebView from also loading the link itself. If no app can open a
            // link, the exception is caught and the link is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAppPage(url)) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Page script reaches these methods as android.Login(...), android.GetToken() and so on;
        // only methods marked @JavascriptInterface are visible.
        mWebview.addJavascriptInterface(new H5JavaScriptInterface(this), "android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Web content debugging is turned on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }

        // Runtime permissions start at API 23; the SDK starts only after all seven checks pass.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int hasCameraPermission = checkCallingOrSelfPermission(Manifest.permission.CAMERA);
            int hasRecordPermission = checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
            int writePermission = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int phoneState = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int coarsePermission = checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int finePermission = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int internetPermission = checkCallingOrSelfPermission(Manifest.permission.INTERNET);


            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED
                    && hasRecordPermission == PackageManager.PERMISSION_GRANTED
                    && (writePermission == PackageManager.PERMISSION_GRANTED)
                    &&(phoneState == PackageManager.PERMISSION_GRANTED)
                    &&(coarsePermission == PackageManager.PERMISSION_GRANTED)
                    &&(finePermission == PackageManager.PERMISSION_GRANTED)
                    && (internetPermission == PackageManager.PERMISSION_GRANTED) ) {

                // Starts the SDK with the app's native library directory (dataDir + "/lib"), then
                // registers the LoginFunc and CallFunc singletons for login and call events.
                // onRequestPermissionsResult repeats the same three calls.
                ServiceMgr.getServiceMgr().startService(this, getApplicationInfo().dataDir + "/lib");
                LoginMgr.getInstance().regLoginEventNotification(LoginFunc.getInstance());
                CallMgr.getInstance().regCallServiceNotification(CallFunc.getInstance());
            }
            else {
                // Request code 1 is the one onRequestPermissionsResult acts on.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.INTERNET},
                        1);
            }

        }

        setContentView(mWebview);

        // Returns without showing anything once consent has been stored.
        showPrivacy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes, such as 2 from getLocations, are ignored, as is an empty result,
        // which arrives when the request is interrupted.
        if (requestCode != 1 || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            // A single denial leaves the SDK unstarted; the check runs again the next time
            // onCreate runs.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        ServiceMgr.getServiceMgr().startService(this, getApplicationInfo().dataDir + "/lib");
        LoginMgr.getInstance().regLoginEventNotification(LoginFunc.getInstance());
        CallMgr.getInstance().regCallServiceNotification(CallFunc.getInstance());
    }

    @Override
    public void initializeComposition() {

        // Inflates the native layout with three test buttons.
        setContentView(R.layout.activity_hwlogin);

        mLoginButton = findViewById(R.id.loginbtn);
        mCallButton = findViewById(R.id.callbtn);
        mH5Test = findViewById(R.id.h5test);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same bridge method the page uses, so mIsLogin is reset before
                // the presenter login.
                h5java.Login("00000000000","PASSWORD_PLACEHOLDER");
            }
        });

        mCallButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // showPrivacy shows the dialog only while no consent is stored.
                showPrivacy();
            }
        });

        mH5Test.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Runs on the UI thread and only reads last known fixes, so it returns at once.
                String str = getLocations(context);
                Toast.makeText(getApplicationContext(), "loca："+str, Toast.LENGTH_LONG).show();
            }
        });
    }

    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            mPresenter.doLogin("00000000000","PASSWORD_PLACEHOLDER");
        }

    };

    @Override
    public void initializeData() {
        // The presenter loads server settings for the login flow.
        mPresenter.initServerData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SDK broadcasts reach onReceive only while this registration is active.
        LocBroadcast.getInstance().registerBroadcast(this, mActions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoginDialog();
        LocBroadcast.getInstance().unRegisterBroadcast(this, mActions);
    }

    @Override
    public void showToast(int resId) {
        super.showToast(resId);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected ILoginContract.LoginBaseView createView() {
        return this;
    }

    @Override
    public void setEditText(String account, String serverAddress) {
    }


    public void showLoginDialog(String str) {
    }

    @Override
    public void dismissLoginDialog() {
    }

    @Override
    public void onReceive(String broadcastName, final Object obj) {
        switch (broadcastName) {

            // A login triggered by VideoCallWithLogin leaves a number in mCallNum, which is dialed
            // here with the same true flag that VideoCall passes.
            case "com.huawei.opensdk.login.success":
                LogUtil.i("SDK_DEMO", "login success");
                dismissLoginDialog();
                mIsLogin = true;
                if(null != mCallNum){
                    CallMgr.getInstance().startCall(mCallNum, true);
                }

                break;
            case "com.huawei.opensdk.login.failed":
                LogUtil.i("SDK_DEMO", "login fail");
                dismissLoginDialog();
                Toast.makeText(context, "视频模块登录失败", Toast.LENGTH_LONG).show();
                // Clearing the number stops a later, unrelated successful login from dialing it.
                mCallNum = null;

                break;
            case "com.huawei.opensdk.login.logout":
                mIsLogin = false;
                break;
            case "com.huawei.opensdk.call.hang.up":
                // Logs out on hang-up only when the app_name resource equals this fixed string.
                if(context.getString(R.string.app_name).equals("示例应用")){
                    LoginMgr.getInstance().logout();
                }

                // WebView methods must run on the UI thread, so the page's global HangUp()
                // function is called through runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mWebview.loadUrl("javascript:HangUp()");
                    }
                });

                mCallNum = null;
                break;
            default:
                break;
        }
    }

    private void LoadUrl(){


        // Any non-empty "url" value selects the test URL and an empty or missing value selects
        // release; SwitchEnvironment writes "test" for 1 and "" otherwise.
        SharedPreferences sharedPreferences = getSharedPreferences("url", Activity.MODE_PRIVATE);
        String strRead = sharedPreferences.getString("url", "");
        if(strRead.equals(""))
        {
            mLoadUrlString = getString(R.string.url_release);
        }
        else
        {
            mLoadUrlString = getString(R.string.url_release_test);
        }
        // Posted to the UI thread because SwitchEnvironment calls this from the bridge, which runs
        // off the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebview.loadUrl(mLoadUrlString);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread, and they read
     * and write activity state such as mIsLogin and mCallNum.
     */
    private class H5JavaScriptInterface {

        private Context context;

        H5JavaScriptInterface(Context c) {
            context = c;
        }
        @JavascriptInterface
        public void Login(String account, String number) {
            // Resetting first means IsLoginFinish reports false until this attempt's success
            // broadcast arrives.
            mIsLogin = false;
            mPresenter.doLogin(account,number);
        }

        @JavascriptInterface
        public  boolean IsLoginFinish(){
            return mIsLogin;
        }

        @JavascriptInterface
        public String test(){
            // Opens MainActivity and returns a fixed string to the caller.
            Intent i = new Intent(context, MainActivity.class);
            context.startActivity(i);
            return "test1";
        }

        @JavascriptInterface
        public void VideoCall(String callNum){
            // Dials at once, whatever the value of mIsLogin.
            CallMgr.getInstance().startCall(callNum,true);
        }

        @JavascriptInterface
        public void VideoCallWithLogin(String account, String number, String callNum){
            // The login result comes back as a broadcast; on success onReceive dials the number
            // stored here.
            mPresenter.doLogin(account,number);
            mCallNum = callNum;
        }

        @JavascriptInterface
        public void Logout(){
            LoginMgr.getInstance().logout();
        }

        @JavascriptInterface
        public String GetLocation(){
            return getLocations(context);
        }

        @JavascriptInterface
        public void SetToken(String token){
            // commit writes synchronously, so a following GetToken sees the value; the "mylock"
            // file holds both the token and the user info.
            SharedPreferences sharedPreferences= getSharedPreferences("mylock", MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("token",token);
            editor.commit();
        }

        @JavascriptInterface
        public String GetToken(){
            SharedPreferences sharedPreferences = getSharedPreferences("mylock", Activity.MODE_PRIVATE);
            // Returns an empty string if no token was ever set.
            return sharedPreferences.getString("token", "");
        }

        @JavascriptInterface
        public void SetUserInfo(String userinfo){
            SharedPreferences sharedPreferences= getSharedPreferences("mylock", MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("userInfo",userinfo);
            editor.commit();
        }

        @JavascriptInterface
        public String GetUserInfo(){
            SharedPreferences sharedPreferences = getSharedPreferences("mylock", Activity.MODE_PRIVATE);
            return sharedPreferences.getString("userInfo", "");
        }





        @JavascriptInterface
        public String GetDeviceId(){
            TelephonyManager telephonyManager = null;
            String deviceId = "";

            // Uses the telephony device ID when READ_PHONE_STATE is granted and the ID is
            // non-empty.
            if(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED){

                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();

                if(null != deviceId && 0 < deviceId.length())
                {
                    return deviceId;
                }
            }
            // Otherwise a random UUID is created on the first call and stored under "guid", so
            // later calls and restarts return the same 36-character string until app data is
            // cleared.
            SharedPreferences sharedPreferences = getSharedPreferences("guid", Activity.MODE_PRIVATE);
            String strRead = sharedPreferences.getString("guid", "");
            if(strRead.equals(""))
            {
                UUID uuid = UUID.randomUUID();
                SharedPreferences.Editor editor = getSharedPreferences("guid", Activity.MODE_PRIVATE).edit();
                editor.putString("guid",uuid.toString());
                editor.commit();

                strRead = uuid.toString();
            }
            return strRead;
        }

        @JavascriptInterface
        public void SwitchEnvironment(int i){
            // A value of 1 selects the test URL and any other value selects release; LoadUrl then
            // reloads the page with the new choice.
            SharedPreferences.Editor editor = getSharedPreferences("url", Activity.MODE_PRIVATE).edit();
            editor.putString("url","test");
            if(1 == i)
            {
                editor.putString("url","test");
            }
            else
            {
                editor.putString("url","");
            }
            editor.commit();
            LoadUrl();
        }

        @JavascriptInterface
        public void ShowPrivacy(){
            // Opens the yszc activity, the same screen the dialog's clickable text opens.
            onClickPrivacy();
        }
    }

    private String mLoadUrlString = "";

    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        if (host == null || scheme == null) {
            return false;
        }
        // A page counts as in-app if it matches either base URL, whichever one is loaded now.
        String[] bases = {getString(R.string.url_release), getString(R.string.url_release_test)};
        for (String base : bases) {
            Uri baseUri = Uri.parse(base);
            if (host.equalsIgnoreCase(baseUri.getHost())
                    && scheme.equalsIgnoreCase(baseUri.getScheme())
                    && uri.getPort() == baseUri.getPort()) {
                return true;
            }
        }
        return false;
    }

    private void onClickPrivacy(){
        Intent i = new Intent(context, yszc.class);
        context.startActivity(i);
    }
    private void showPrivacy() {


        // A non-empty "firstin" value means the user has already agreed.
        SharedPreferences sharedPreferences = getSharedPreferences("firstin", Activity.MODE_PRIVATE);
        String strRead = sharedPreferences.getString("firstin", "");
        if (!strRead.equals("")) {
            return;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder("请你务必谨慎阅读，充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你视频通话等服务，我们需要使用你的设备信息，操作日志等个人信息。你可以在“我”中查看、变更、删除个人信息并管理你的授权你可以阅读《服务协议》以及《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");
        // Offsets 104 to 118 are character indices into the text above, so changing that text
        // means updating them.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClickPrivacy();
            }
        }, 104, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置部分文字点击事件

        LayoutInflater inflater = LayoutInflater.from(HWLoginActivity.this);
        final View textEntryView = inflater.inflate(R.layout.privacy, null);

        TextView tp = textEntryView.findViewById(R.id.textView3);
        tp.setText(ssb);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tp.setMovementMethod(LinkMovementMethod.getInstance());

        builder = new AlertDialog.Builder(HWLoginActivity.this).setView(textEntryView).setTitle("服务协议以及隐私政策")
                .setPositiveButton("同意",
                        new DialogInterface.OnClickListener() {
                            // Storing the flag keeps the dialog from appearing again.
                            public void onClick(DialogInterface dialog, int whichButton) {

                                SharedPreferences.Editor editor = getSharedPreferences("firstin", Activity.MODE_PRIVATE).edit();
                                editor.putString("firstin", "firstin");
                                editor.commit();
                            }
                        })
                .setNegativeButton("暂不使用",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Declining closes the activity without storing consent, so the
                                // dialog returns at the next launch.
                                finish();
                            }
                        });
        AlertDialog ad = builder.create();
        ad.show();
        // Only taps outside the dialog are blocked; the back key still follows the dialog's
        // default cancelable setting.
        ad.setCanceledOnTouchOutside(false);
    }
}
