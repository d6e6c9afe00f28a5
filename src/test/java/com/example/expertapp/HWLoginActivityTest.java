/*
 * Robolectric tests that drive HWLoginActivity through the JavaScript bridge it registers on its
 * WebView as "android", calling it the way the web page would. Effects are checked through
 * Robolectric shadows and the SDK singletons. start sets up an activity, records its controller
 * for teardown and points webView at that activity's WebView, so js and lastUrl always act on the
 * most recently started activity. Results that arrive by broadcast are read only after idle has
 * run the main looper's queued tasks. LoginMgr, CallMgr, ServiceMgr and LocBroadcast are shared
 * singletons reached through getInstance, so their state carries over from one activity to the
 * next.
 */
package com.example.expertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.hwvideocall.yszc;
import com.huawei.opensdk.callmgr.CallMgr;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HWLoginActivityTest {

    /**
     * Every permission the activity is expected to request at once; the refused-permissions test
     * compares the requested array to this list element by element, so the order matters.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.INTERNET};
    /**
     * Expected GetLocation result when no location provider has a last known fix.
     */
    private static final String DEFAULT_LOCATION = "19.9584865700,110.2104277000";

    /**
     * Every controller made by start, torn down after each test so that no leftover activity keeps
     * reacting to broadcasts from the shared singletons.
     */
    private final List<ActivityController<HWLoginActivity>> started = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * WebView of the activity most recently built by start; js and lastUrl both read it.
     */
    private WebView webView;

    private HWLoginActivity start(boolean granted) {
        if (granted) {
            // Granting the permissions before setup means the activity finds them granted at
            // creation; without this it is left to request them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        // setup runs create, start, postCreate, resume and visible, so the activity is resumed and
        // receiving broadcasts before any test step.
        ActivityController<HWLoginActivity> controller = Robolectric.buildActivity(HWLoginActivity.class).setup();
        started.add(controller);
        webView = controller.get().mWebview;
        return controller.get();
    }

    @After
    public void destroyActivities() {
        for (ActivityController<HWLoginActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /** Calls the bridge the way the page does: by name, on the object registered as "android". */
    private Object js(String name, Object... args) throws Exception {
        // Methods are matched by name only, so the first annotated method with that name is used,
        // and args must fit its parameters or invoke throws.
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                // Lets invoke reach the method even when the bridge's class is not public.
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        // A name with no annotated method fails the test instead of quietly returning null.
        throw new NoSuchMethodException(name);
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where login and call broadcasts are
        // delivered; effects of Login or of an ended call show up only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static Intent nextStarted() {
        // Removes and returns the oldest started intent not yet checked, or null when none is
        // left, so each call uses up one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity started is the given page, and once started it shows that text. */
    private void assertOpensAndShows(Class<? extends Activity> page, int textViewId, int textId) {
        Intent intent = nextStarted();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The page is built from the very intent the app started, so any extras that intent
        // carries reach the page.
        TextView shown = Robolectric.buildActivity(page, intent).setup().get().findViewById(textViewId);
        assertEquals(app.getString(textId), shown.getText().toString());
    }

    @Test
    public void startShowsReleasePageAndStartsSdkWhenAllowed() throws Exception {
        HWLoginActivity activity = start(true);
        assertTrue(shadowOf(activity).getContentView() instanceof WebView);
        assertEquals(app.getString(R.string.url_release), lastUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Null means no permission request was made, because every permission was granted before
        // creation.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // A log under the ServiceMgr tag is taken as proof that the SDK service was started.
        assertFalse(ShadowLog.getLogsForTag("ServiceMgr").isEmpty());
        js("Login", "user", "pw");
        idle();
        // IsLoginFinish reads true once idle has delivered the success broadcast.
        assertEquals(true, js("IsLoginFinish"));
    }

    @Test
    public void refusedPermissionsAreAskedForAndOnlyTheirGrantStartsSdk() throws Exception {
        HWLoginActivity activity = start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // All permissions are expected in one request, with request code 1.
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Denying only the camera permission must be enough to hold back the SDK start.
        results[0] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(1, PERMISSIONS, results);
        // GetLocation raises a request of its own while access is missing. Granting that request
        // below must not start the SDK; only a grant of the whole set under code 1 is expected to.
        js("GetLocation");
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowLog.getLogsForTag("ServiceMgr").isEmpty());
        results[0] = PackageManager.PERMISSION_GRANTED;
        // All seven permissions are now granted under code 1, which is expected to start the
        // service.
        activity.onRequestPermissionsResult(1, PERMISSIONS, results);
        assertFalse(ShadowLog.getLogsForTag("ServiceMgr").isEmpty());
    }

    @Test
    public void agreeingToPrivacyIsRememberedAndDecliningFinishes() {
        HWLoginActivity activity = start(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("服务协议以及隐私政策", shadowOf(dialog).getTitle().toString());
        // Agreeing must keep the activity open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        // Forgets the first dialog, so the check below sees only a dialog the second activity
        // might show.
        ShadowAlertDialog.reset();
        start(true);
        // No dialog appears, because the agreement was stored and the second start skips the
        // dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clearing the firstin preferences forgets the agreement, so the dialog shows again.
        app.getSharedPreferences("firstin", Context.MODE_PRIVATE).edit().clear().commit();
        activity = start(true);
        // Declining must finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPageOpensFromLinkAndBridgeAndShowsItsText() throws Exception {
        start(true);
        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView3);
        Spanned spanned = (Spanned) text.getText();
        // The first clickable span must cover exactly the two bracketed titles.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("《服务协议》以及《隐私政策》",
                spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Clicking the link starts yszc. nextStarted uses up that intent, so assertOpensAndShows
        // below checks the intent that ShowPrivacy starts.
        links[0].onClick(text);
        assertEquals(yszc.class.getName(), nextStarted().getComponent().getClassName());
        js("ShowPrivacy");
        assertOpensAndShows(yszc.class, R.id.privacy_text, R.string.privacy_text);
    }

    @Test
    public void loginFinishesOrToastsFailure() throws Exception {
        start(true);
        js("Login", "user", "pw");
        idle();
        assertEquals(true, js("IsLoginFinish"));
        // An empty password is expected to fail the sign-in; the activity must then toast the
        // failure text and report IsLoginFinish as false again.
        js("Login", "user", "");
        idle();
        assertEquals("视频模块登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(false, js("IsLoginFinish"));
    }

    @Test
    public void videoCallCallsTheNumber() throws Exception {
        start(true);
        js("Login", "user", "pw");
        idle();
        js("VideoCall", "1001");
        // A non-zero id means a call to 1001 is going on after the login.
        assertNotEquals(0, CallMgr.getInstance().getCallId("1001"));
    }

    @Test
    public void videoCallWithLoginCallsAfterLoginAndHangUpEndsIt() throws Exception {
        start(true);
        // The call waits for the login success broadcast, so no call to 1002 exists until idle
        // runs.
        js("VideoCallWithLogin", "user", "pw", "1002");
        assertEquals(0, CallMgr.getInstance().getCallId("1002"));
        idle();
        int callId = CallMgr.getInstance().getCallId("1002");
        assertNotEquals(0, callId);

        // Ending the call notifies the registered call listener with the number. Once idle
        // delivers the resulting hang-up broadcast, the page must be told to run HangUp.
        CallMgr.getInstance().endCall(callId);
        idle();
        assertEquals("javascript:HangUp()", lastUrl());
        // A call now gives 0, which shows the activity signed out when the call ended.
        js("VideoCall", "1003");
        assertEquals("logged out after the call", 0, CallMgr.getInstance().getCallId("1003"));
        // Logging in again must not redial 1002, because the pending number was dropped once it
        // was used.
        js("Login", "user", "pw");
        idle();
        assertEquals("number cleared", 0, CallMgr.getInstance().getCallId("1002"));

        // A failed login with a number pending must drop that number too, so a later good login
        // places no call to 1005.
        js("VideoCallWithLogin", "user", "", "1005");
        idle();
        js("Login", "user", "pw");
        idle();
        assertEquals("no call after a failed login", 0, CallMgr.getInstance().getCallId("1005"));
    }

    @Test
    public void logoutSignsOutAndBroadcasts() throws Exception {
        start(true);
        js("Login", "user", "pw");
        idle();
        List<String> heard = new ArrayList<>();
        // The test listens on the logout action itself, to see that the bridge's Logout sends
        // exactly one logout broadcast.
        LocBroadcast.getInstance().registerBroadcast((name, obj) -> heard.add(name),
                new String[]{"com.huawei.opensdk.login.logout"});
        js("Logout");
        idle();
        assertEquals(Arrays.asList("com.huawei.opensdk.login.logout"), heard);
        // After logout no call may start, so the id stays 0.
        js("VideoCall", "1004");
        assertEquals(0, CallMgr.getInstance().getCallId("1004"));
    }

    @Test
    public void locationIsTheMostAccurateOrTheDefault() throws Exception {
        start(true);
        // With no provider enabled, the default comes back.
        assertEquals(DEFAULT_LOCATION, js("GetLocation"));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // GPS is accurate to 5 m and the network to 50 m, so the smaller radius wins. Rounding
        // 30.123456 and 120.654321 to four places gives 30.1235,120.6543.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(30.123456, 120.654321, 5));
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(31, 121, 50));
        assertEquals("30.1235,120.6543", js("GetLocation"));
    }

    private static Location location(double lat, double lng, float accuracy) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void tokenAndUserInfoOutliveTheActivity() throws Exception {
        start(true);
        js("SetToken", "t1");
        js("SetUserInfo", "{\"name\":\"u\"}");
        // webView now points at the second activity, so reading back the values proves they
        // outlive the first one.
        start(true);
        assertEquals("t1", js("GetToken"));
        assertEquals("{\"name\":\"u\"}", js("GetUserInfo"));
    }

    @Test
    public void deviceIdIsThePhonesWhenAllowedElseOneKeptUuid() throws Exception {
        start(true);
        String uuid = (String) js("GetDeviceId");
        // 36 characters is the length of a UUID string in its usual hyphenated form.
        assertEquals(36, uuid.length());
        // The same value again shows the UUID is stored, not made anew on each call.
        assertEquals(uuid, js("GetDeviceId"));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        // While READ_PHONE_STATE is granted, the phone's own id takes precedence over the stored
        // UUID.
        assertEquals("860000000000001", js("GetDeviceId"));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once that permission is denied, the stored UUID comes back unchanged.
        assertEquals(uuid, js("GetDeviceId"));
    }

    @Test
    public void switchEnvironmentLoadsAndKeepsTheChoice() throws Exception {
        start(true);
        // Choice 1 picks the test URL and loads it at once.
        js("SwitchEnvironment", 1);
        assertEquals(app.getString(R.string.url_release_test), lastUrl());
        // A new activity loads the saved choice instead of the release URL.
        start(true);
        assertEquals(app.getString(R.string.url_release_test), lastUrl());
        js("SwitchEnvironment", 0);
        assertEquals(app.getString(R.string.url_release), lastUrl());
    }

    @Test
    public void appPagesStayInWebViewOtherLinksOpenOutside() {
        start(true);
        String page = app.getString(R.string.url_release_test) + "orders?id=1";
        // A page under the test base URL is loaded in the WebView itself, and no intent is
        // started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page));
        assertEquals(page, lastUrl());
        assertNull(nextStarted());
        for (String outside : new String[]{"https://example.org/a", "http://localhost:9000/"}) {
            // Another host and a localhost address must both go out as an ACTION_VIEW intent
            // carrying the URL; true stops the WebView from loading them itself.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, outside));
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(outside, intent.getDataString());
        }
        // The outside links must leave the WebView on the app page.
        assertEquals(page, lastUrl());
    }

    @Test
    public void testOpensMainActivity() throws Exception {
        start(true);
        assertEquals("test1", js("test"));
        assertOpensAndShows(MainActivity.class, R.id.main_text, R.string.main_text);
    }

    @Test
    public void compositionButtonsLogInShowConsentAndToastLocation() throws Exception {
        HWLoginActivity activity = start(true);
        activity.initializeComposition();
        activity.findViewById(R.id.loginbtn).performClick();
        idle();
        assertEquals(true, js("IsLoginFinish"));
        // Clears the dialog shown at start, so the check below sees only the dialog that the call
        // button opens.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.callbtn).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.h5test).performClick();
        // No location provider is enabled here, so the toast carries the default location.
        assertEquals("loca：" + DEFAULT_LOCATION, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void broadcastsArriveOnlyBetweenResumeAndDestroy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Only create runs, so the activity is neither started nor resumed. This controller is not
        // added to started, because the test destroys it itself.
        ActivityController<HWLoginActivity> controller = Robolectric.buildActivity(HWLoginActivity.class).create();
        // start is not used here, so the bridge target must be set by hand.
        webView = controller.get().mWebview;
        js("Login", "user", "");
        idle();
        // Before resume, the failure broadcast must produce no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        controller.start().resume();
        js("Login", "user", "");
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        controller.pause().stop().destroy();
        js("Login", "user", "");
        idle();
        // After destroy the activity no longer reacts, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
