package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single encode thread: frame encoding, encoder start and stop run on it in order. After
 * shutdown the next task starts a new thread.
 */
public final class ExecutorHelper {
    /**
     * Read and replaced only under the class lock, through executor() and shutdown().
     */
    private static ExecutorService executor;

    public interface ResultCallback {
        void onResult(Object result);
    }

    /**
     * Recreated when absent or shut down, so work submitted after shutdown runs on a fresh thread.
     */
    private static synchronized ExecutorService executor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static void execute(Runnable task) {
        executor().execute(task);
    }

    /** Runs task on the encode thread and hands its result (null if it threw) to callback there. */
    public static void submit(final Callable<Object> task, final ResultCallback callback) {
        executor().execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = task.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always called on the encode thread. It gets null when the task threw an
                // Exception, but an Error skips the callback.
                callback.onResult(result);
            }
        });
    }

    /** Lets queued tasks finish, then ends the thread. */
    public static synchronized void shutdown() {
        if (executor != null) {
            // Queued tasks still run, and nothing is interrupted.
            executor.shutdown();
        }
    }
}
