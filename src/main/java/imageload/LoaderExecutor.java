package imageload;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** A thread pool whose queued tasks, comparable loads, run by priority. */
public class LoaderExecutor extends ThreadPoolExecutor {

    public LoaderExecutor(int coreSize, int maxSize, long keepAlive, TimeUnit unit,
            PriorityBlockingQueue<Runnable> queue, LoaderThreadFactory threadFactory) {
        super(coreSize, maxSize, keepAlive, unit, queue, threadFactory);
    }
}
