/*
 * Sets up shared state before any activity runs: the HTTP request queue and the two Typefaces that
 * MainActivity reads from these static fields. It then initialises the push SDK with verbose
 * logging and, on Android N and later, requests notification permission.
 */
package net.obrodex.az;

import api.PermissionResultCallback;

import requests.HttpQueue;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import com.onesignal.internal.OneSignalImp;

import debug.LogVerbosity;

import lazy.LazyValue;

import setup.QueueFactory;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherLoader;

import push.ContinuationAdapter;
import push.PushSdk;

public class MyApp extends Application {

    public static HttpQueue requestQueue;
    public static Typeface regularFont;
    public static Typeface lightFont;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Built from the Application itself, so requests enqueued by any activity share one queue
        // that outlives them.
        requestQueue = QueueFactory.newQueue(this);

        regularFont = Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/montserrat_light.ttf");

        // PushSdk.instance is a lazy value. Each getValue result is cast to OneSignalImp, and the
        // log level is set before initWithContext runs.
        LazyValue OneSignal = PushSdk.instance;
        ((OneSignalImp) OneSignal.getValue()).getDebug().setLogLevel(LogVerbosity.VERBOSE);
        ((OneSignalImp) OneSignal.getValue()).initWithContext(this, "YOUR_ONESIGNAL_APP_ID");
        // The permission request runs only on API 24 and up. Its callback is
        // PermissionResultCallback wrapped in a ContinuationAdapter bound to the main coroutine
        // dispatcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            MainCoroutineDispatcher mainDispatcher = MainDispatcherLoader.dispatcher;
            ((OneSignalImp) OneSignal.getValue()).getNotifications().requestPermission(true, new ContinuationAdapter(mainDispatcher, new PermissionResultCallback()));
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
