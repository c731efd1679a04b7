/*
 * Builds and starts the app's task scheduler. createLogger supplies a timing logger and command
 * reporter in the main process only. initThreadScheduler then sizes a ThreadPoolManager from the
 * core count and wraps it in a SchedulerConfig. It starts the scheduler and installs its executor
 * and scheduler for TaskExecutors and PersistenceScheduler. The main process gets larger IO pools
 * than other processes.
 */
package com.jaldevel.drive

import android.app.Application
import appinfo.AppInfo
import com.jaldevel.drive.common.scheduler.TaskScheduler
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.statistics.TimeMonitorLogger
import com.jaldevel.drive.util.isSupportProbeLimitCore
import com.mars.united.core.os.ProcessUtil
import com.mars.united.threadscheduler.android.ThreadEventInterval
import com.mars.united.threadscheduler.android.ThreadSchedulerInitConfig
import com.mars.united.threadscheduler.log.ICustomLogger
import com.netdisk.library.objectpersistence.utils.PersistenceScheduler
import command.CommandInfo
import schedulerconfig.SchedulerConfig
import schedulerlog.SchedulerLogConfig
import taskexecutor.TaskExecutors
import threadpool.ThreadPoolManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This flag is shared by all createLogger calls, so a logger is registered for activity callbacks
 * at most once per process, even when createLogger runs on several threads.
 */
private val loggerRegistered = AtomicBoolean(false)

// 记录耗时
fun createLogger(
    application: Application,
    prefix: String,
    printWorkLog: Boolean
): Pair<ICustomLogger?, (CommandInfo.() -> Unit)?> {
    val isMainProcess = ProcessUtil.isMainProcess(application)
    // Outside the main process, both returned values are null, so the pool builder and
    // SchedulerConfig receive a null logger and reporter.
    val logger = if (isMainProcess) {
        TimeMonitorLogger(application, prefix, printWorkLog)
    } else {
        null
    }
    val commandReporter = logger?.getCommandReporter()
    if (ProcessUtil.isMainProcess(application) && logger is Application.ActivityLifecycleCallbacks) {
        if (loggerRegistered.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(logger)
        }
    }
    return logger to commandReporter
}

fun initThreadScheduler(application: Application) {
    val (logger, reporter) = createLogger(application, prefix = "moment", printWorkLog = true)
    val probeLimitCore = if (isSupportProbeLimitCore()) {
        Runtime.getRuntime().availableProcessors()
    } else {
        null
    }
    val config = if (ProcessUtil.isMainProcess(application)) {
        val builder = ThreadPoolManager.Builder()
        builder.bindLogger(logger)
        // In the main process, 8 cores give an IO dispatcher of 16 threads, a general dispatcher
        // of 8 threads and a growth factor of 2.0, with a 3-second event interval.
        val threadPoolManager = builder
            .setDefaultThreadEvnetIntervalTime(ThreadEventInterval(3_000L))
            .setIODispatcherMaxThread(((probeLimitCore ?: Runtime.getRuntime().availableProcessors()) * 2.0f).toInt())
            .setDispatcherMaxThread(probeLimitCore ?: Runtime.getRuntime().availableProcessors())
            .setPressureGrowthFactor(2.0f)
            .build()
        SchedulerConfig(commandReporter = reporter, threadPool = threadPoolManager)
    } else {
        val builder = ThreadPoolManager.Builder()
        builder.bindLogger(logger)
        // Other processes, e.g. 8 cores: IO dispatcher 4 threads, growth factor 0.5; at least one
        // thread, so that a single core still runs IO work.
        val threadPoolManager = builder
            .setDefaultThreadEvnetIntervalTime(ThreadEventInterval(3_000L))
            .setIODispatcherMaxThread(((probeLimitCore ?: Runtime.getRuntime().availableProcessors()) * 0.5f).toInt().coerceAtLeast(1))
            .setDispatcherMaxThread(probeLimitCore ?: Runtime.getRuntime().availableProcessors())
            .setPressureGrowthFactor(0.5f)
            .build()
        SchedulerConfig(commandReporter = reporter, threadPool = threadPoolManager)
    }
    ThreadSchedulerInitConfig.init(AppInfo.isDebug())
    SchedulerLogConfig.setEnabled(AppInfo.isDebug())
    // The scheduler is initialised and started before its executor and scheduler are handed to
    // TaskExecutors and PersistenceScheduler, so work submitted through them reaches a running
    // scheduler.
    TaskScheduler.init(config)
    TaskScheduler.getInstance().start()
    TaskExecutors.setExecutor(TaskSchedulerImpl.getTaskExecutor())
    PersistenceScheduler.setScheduler(TaskSchedulerImpl.getTaskScheduler())
}
