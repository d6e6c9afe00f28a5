// Stand-in for the video-call SDK's service manager: starting the service only marks it started.
package com.huawei.opensdk.servicemgr;

import android.content.Context;

import com.huawei.opensdk.commonservice.util.LogUtil;

public class ServiceMgr {

    private static final ServiceMgr INSTANCE = new ServiceMgr();

    private boolean started;

    public static ServiceMgr getServiceMgr() {
        return INSTANCE;
    }

    public void startService(Context context, String libPath) {
        started = true;
        LogUtil.i("ServiceMgr", "service started, libraries in " + libPath);
    }

    public boolean isStarted() {
        return started;
    }
}
