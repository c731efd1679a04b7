/*
 * Tests what startup configures besides the crash handler. That covers the shared task executor,
 * TaskSchedulerImpl's pool limits, how a secondary process scales those limits and gets no logger,
 * and the one-time registration of the logger for activity callbacks. It also covers the values
 * handed to the Terabase config. Pool sizes are compared with figures derived from the host's
 * processor count, so the tests hold on any machine.
 */
package com.jaldevel.drive

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.mars.united.international.terabase.Terabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import taskexecutor.TaskExecutors
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadPoolAndTerabaseTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val cores = Runtime.getRuntime().availableProcessors()

    @Test
    fun startedAppRunsTasksOnItsPools() {
        val ran = CountDownLatch(1)
        var thread = ""
        // The write to thread happens before countDown, so it is visible once await returns true.
        TaskExecutors.executor!!.execute { thread = Thread.currentThread().name; ran.countDown() }
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        assertTrue(thread.startsWith("pool-"))
        val pools = TaskSchedulerImpl.config.threadPool
        // In the main process the io pool allows twice the cores and the dispatcher one thread per
        // core; with 8 cores that is 16 and 8.
        assertEquals(cores * 2, pools.ioExecutor.maximumPoolSize)
        assertEquals(cores, pools.dispatcherExecutor.maximumPoolSize)
        assertEquals(2.0f, pools.pressureGrowthFactor)
    }

    @Test
    fun otherProcessGetsHalfTheIoThreadsAtLeastOneAndNoLogger() {
        // A process named after the package plus a suffix, under this test's own pid, makes the
        // code see itself running outside the main process.
        val other = ActivityManager.RunningAppProcessInfo("${app.packageName}:push", Process.myPid(), null)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(other))
        assertNull(createLogger(app, "moment", true).first)
        initThreadScheduler(app)
        val pools = TaskSchedulerImpl.config.threadPool
        // The io pool gets half the cores, rounded down but never below one: 8 cores give 4, and a
        // single core still gives 1.
        assertEquals(maxOf(1, cores / 2), pools.ioExecutor.maximumPoolSize)
        assertEquals(0.5f, pools.pressureGrowthFactor)
    }

    @Test
    fun loggerIsRegisteredForActivityCallbacksOnce() {
        // The lifecycle callbacks list is read by reflection to count registrations. The
        // loggerRegistered flag is reset because an earlier app start may already have set it.
        val callbacks = ReflectionHelpers.getField<ArrayList<*>>(app, "mActivityLifecycleCallbacks")
        ReflectionHelpers.getStaticField<java.util.concurrent.atomic.AtomicBoolean>(
            Class.forName("com.jaldevel.drive.ThreadPoolInitializerKt"), "loggerRegistered").set(false)
        val before = callbacks.size
        assertNotNull(createLogger(app, "moment", true).first)
        assertNotNull(createLogger(app, "moment", true).second)
        // Two createLogger calls return a logger each time but register only one callback.
        assertEquals(before + 1, callbacks.size)
    }

    @Test
    fun terabaseGetsLaunchCountPlusOneAndLiveValues() {
        // A fresh start has no stored launch count, so the config sees 1; a stored 4 becomes 5
        // after init.
        assertEquals(1, Terabase.config!!.launchAppTimes)
        val prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE)
        prefs.edit().putInt("user_launch_app_time", 4).putString("PANPSC_KEY", "first").commit()
        TerabaseInit().init()
        val config = Terabase.config!!
        assertEquals(5, config.launchAppTimes)
        assertEquals("first", config.getPANPSC())
        prefs.edit().putString("PANPSC_KEY", "second").putString("BDUSS", "bd").commit()
        // PANPSC and BDUSS are read from prefs at each call, so later edits show without another
        // init.
        assertEquals("second", config.getPANPSC())
        assertEquals("bd", config.getBDUSS())
        domain.DomainConfig.host = "cdn.example"
        // The CDN URL is built from DomainConfig.host at call time, with an https scheme.
        assertEquals("https://cdn.example", config.getCdnUrl())

        // A cache JSON error is written to statistics.log as the event name, a tab and the
        // offending text.
        Terabase.onCacheJsonError!!("{broken")
        val log = File(RuntimeEnvironment.getApplication().filesDir, "statistics.log").readText()
        assertTrue(log.contains("terabase_cache_json_error\t{broken"))
    }
}
