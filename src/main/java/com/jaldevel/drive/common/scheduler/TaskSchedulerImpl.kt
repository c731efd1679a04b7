/*
 * Wraps the configured pools in executors that refuse work before start and report each command's
 * run time.
 */
package com.jaldevel.drive.common.scheduler

import android.os.SystemClock
import command.CommandInfo
import schedulerconfig.SchedulerConfig
import java.util.concurrent.Executor

/**
 * Runs the app's tasks on the configured pools: IO work on the IO dispatcher, scheduled work on
 * the dispatcher. Each task's run time goes to the command reporter.
 */
object TaskSchedulerImpl {
    /**
     * Set by TaskScheduler.getInstance; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var config: SchedulerConfig
    private var started = false

    fun start() {
        started = true
    }

    fun getTaskExecutor(): Executor = executor { config.threadPool.ioExecutor }

    fun getTaskScheduler(): Executor = executor { config.threadPool.dispatcherExecutor }

    /**
     * The started check runs on the submitting thread, so an early submit throws there. The pool
     * is looked up again on each submit. The elapsed milliseconds reach the reporter only when the
     * command returns normally.
     */
    private fun executor(pool: () -> Executor) = Executor { command ->
        check(started) { "TaskScheduler is not started" }
        pool().execute {
            val start = SystemClock.elapsedRealtime()
            command.run()
            config.commandReporter?.invoke(CommandInfo(command.toString(), SystemClock.elapsedRealtime() - start))
        }
    }
}
