/*
 * Makes daemon threads named image-loader, so image loads never keep the JVM alive.
 */
package imageload;

import java.util.concurrent.ThreadFactory;

public class LoaderThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(task, "image-loader");
        thread.setDaemon(true);
        return thread;
    }
}
