/*
 * Runs database work on one background thread in submission order, and runs it inline when the
 * caller is already on that thread, so nested calls execute at once instead of queueing behind
 * their own task.
 */
package com.galnonia.englishessays.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DbExecutor {

    final static ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile static Thread executorThread;

    static {
        executor.execute(() -> /* Wait for executor start working */ executorThread = Thread.currentThread());
    }

    public static void runOnDbThread(Runnable runnable) {
        // Wait until the executor thread is known
        while (executorThread == null) {
            Thread.yield();
        }

        if (executorThread == Thread.currentThread()) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }
}
