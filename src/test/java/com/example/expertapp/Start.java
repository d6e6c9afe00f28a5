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
        Robolectric.buildActivity(HWLoginActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("WebView loaded: " + shadowOf(HWLoginActivity.mWebview).getLastLoadedUrl());
        System.out.println("Dialog title: " + shadowOf(dialog).getTitle());
    }
}
