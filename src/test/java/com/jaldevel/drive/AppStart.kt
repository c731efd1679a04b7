/*
 * Prints, from a Robolectric run, what application startup leaves behind: the Application class
 * and package, the default uncaught exception handler, TaskSchedulerImpl's pool limits, the shared
 * task executor and the Terabase config values. It asserts nothing, so it passes whatever those
 * values are.
 */
package com.jaldevel.drive

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.mars.united.international.terabase.Terabase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import taskexecutor.TaskExecutors

/** The README's start command: Robolectric creates the manifest's Application; this prints what it set up. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val pools = TaskSchedulerImpl.config.threadPool
        println("application: ${app.javaClass.name} (${app.packageName})")
        // Safe calls let a run in which startup installed no handler, or no Terabase config, print
        // null instead of failing.
        println("crash handler: ${Thread.getDefaultUncaughtExceptionHandler()?.javaClass?.name}")
        println("thread pools: io ${pools.ioExecutor.maximumPoolSize}, dispatcher ${pools.dispatcherExecutor.maximumPoolSize}, growth ${pools.pressureGrowthFactor}")
        println("task executor: ${TaskExecutors.executor}")
        println("terabase: launch ${Terabase.config?.launchAppTimes}, client ${Terabase.config?.clientVersion}, UA ${Terabase.config?.extraUA}")
    }
}
