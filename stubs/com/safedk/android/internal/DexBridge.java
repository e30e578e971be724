// Stand-in for SafeDK's bridge: records the application it is handed and logs it.
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {

    public static Application application;

    public static void appClassOnCreateBefore(Application app) {
        application = app;
        Log.d("SafeDK", "appClassOnCreateBefore " + app.getClass().getName());
    }
}
