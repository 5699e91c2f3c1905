package com.meldelix.livepoker.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * ThreadPoolHelper is a wrapper around Executors class and avoids maintaining
 * multiple Executer instances.
 * </p>
 * <p>
 * ThreadPoolHelper creates a single cached thread pool of executor.
 * </p>
 */
public class ThreadPoolHelper {

    /**
     * One pool shared by the whole process. Threads are created on demand and idle ones reused,
     * with no upper bound on concurrent tasks.
     */
    private static ExecutorService mTaskPool = Executors.newCachedThreadPool();

    /**
     * <p>
     * Executes a runnable method in the TaskPool.
     * </p>
     *
     * @param methodToExecute Runnable that need to be executed
     */
    public static void executeOnThread(Runnable methodToExecute) {
        // Null runnables are ignored rather than passed to execute, which would throw.
        if (methodToExecute != null) {
            mTaskPool.execute(methodToExecute);
        }
    }

}
