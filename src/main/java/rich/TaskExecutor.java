/*
 * Runs each submitted Runnable on one shared cached thread pool, which reuses idle threads and
 * creates new ones when none is free.
 */
package rich;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 运营商请求在后台线程执行
 */
public final class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "rich-task");
        // Daemon threads do not keep the JVM alive while tasks are still running.
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {}

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
