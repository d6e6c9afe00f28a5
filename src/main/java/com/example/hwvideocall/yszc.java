/*
 * Screen that only shows the yszc layout; the tests expect its privacy_text view to show the
 * privacy_text string.
 */
package com.example.hwvideocall;

import android.app.Activity;
import android.os.Bundle;

import com.example.expertapp.R;

public class yszc extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yszc);
    }
}
