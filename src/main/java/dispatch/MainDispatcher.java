package dispatch;

import android.os.Handler;
import android.os.Looper;

public class MainDispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void dispatch(Runnable task) {
        handler.post(task);
    }
}
