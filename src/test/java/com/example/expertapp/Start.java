/*
 * Launches HWLoginActivity the way the tests do, but without granting any permissions first, and
 * prints the WebView's last loaded URL and the latest dialog's title. It asserts nothing, so its
 * use is only to show what the screen holds.
 */
package com.example.expertapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as its host would and prints what its screen holds. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        HWLoginActivity activity = Robolectric.buildActivity(HWLoginActivity.class).setup().get();
        // getLatestDialog returns the most recent dialog of any kind, and the cast expects that
        // dialog to be an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("WebView loaded: " + shadowOf(activity.mWebview).getLastLoadedUrl());
        System.out.println("Dialog title: " + shadowOf(dialog).getTitle());
    }
}
