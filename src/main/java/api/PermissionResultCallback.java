package api;

import android.util.Log;

/** Receives the notification permission answer and logs it. */
public class PermissionResultCallback {

    public void onResult(boolean accepted) {
        Log.i("PermissionResult", "notifications enabled: " + accepted + " (" + Thread.currentThread().getName() + ")");
    }
}
