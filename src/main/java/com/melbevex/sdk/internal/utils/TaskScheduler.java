/*
 * Owns one daemon scheduled thread shared across the SDK. Tasks run one at a time, immediate ones
 * in submission order and delayed ones when their delay ends, so state touched only from this
 * thread needs no locks.
 */
package com.melbevex.sdk.internal.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's one worker thread: the connection state machine and its timers run on it alone.
 */
public final class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    /**
     * Daemon so the thread never keeps the process alive. An exception from a task is caught in
     * its future instead of ending the thread.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "melbevex-sdk");
        thread.setDaemon(true);
        return thread;
    });

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public ScheduledFuture<?> schedule(Runnable task, long delayMs) {
        return executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
