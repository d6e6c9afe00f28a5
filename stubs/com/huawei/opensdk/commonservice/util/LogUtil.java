// Stand-in for the video-call SDK's logger: writes to the Android log.
package com.huawei.opensdk.commonservice.util;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
