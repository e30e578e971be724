/*
 * Sets up multidex, crash handling, logging and SDK startup when the process begins, then watches
 * the lifecycle of the whole process to send background and foreground messages to the Unity side.
 * On stop a timestamp is saved under "lastGoBackGroundTime", and the next start reads it back to
 * work out how many seconds the app was away.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenlazo.AndroidCallUnityHelper;
import com.fenlazo.SpUtil;
import com.fenlazo.UnityHelper;
import com.fenlazo.handler.CrashHandler;
import com.fenlazo.log.LogUtil;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can load before
        // onCreate uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/unity3d/player/App;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        Log.d("---->3d","app --- initOnCreate");

        CrashHandler.getInstance().init();

        LogUtil.init(com.fenlazo.baselib.BuildConfig.logSwitch);

        //初始化sdk
        UnityHelper.getInstance().initAdjustAndFB(this);

        LifecycleEventObserver appObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (Lifecycle.Event.ON_DESTROY == event) {
                    AndroidCallUnityHelper.invokeMethod("AndroidResult",
                            "AppDestroy","");
                    // Removing the key means the next ON_START reads 0 and sends no gap message.
                    SpUtil.Companion.getIntance().remove("lastGoBackGroundTime");
                } else if (Lifecycle.Event.ON_STOP == event) {
                    Log.d("unity","APP_2_BACKGROUND");
                    SpUtil.Companion.getIntance().putLong("lastGoBackGroundTime", System.currentTimeMillis());
                } else if (Lifecycle.Event.ON_START == event) {

                    // The default of 0 stands for "no stored time", which skips the gap report.
                    long lastTime = SpUtil.Companion.getIntance().getLong("lastGoBackGroundTime", 0);
                    if(lastTime > 0){
                        // Integer division drops the milliseconds: a 2500 ms absence gives 2, and
                        // anything under 1000 ms gives 0, which is not sent.
                        long gapTime = (System.currentTimeMillis() - lastTime) / 1000;
                        if(gapTime > 0) {
                            AndroidCallUnityHelper.invokeMethod("AndroidResult",
                                    "GoBackGroundGap",String.valueOf(gapTime));
                        }
                    }
                    // Sent on every start, whether or not a gap was reported.
                    AndroidCallUnityHelper.invokeMethod("AndroidResult",
                            "App2Foreground",""); //每次启动游戏都会调用这一次
                }
            }
        }; //生命周期监听

        // ProcessLifecycleOwner reports on the app as a whole rather than on single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appObserver);
    }
}
