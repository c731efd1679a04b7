/*
 * Tests the default uncaught exception handler that the app's onCreate installs around the handler
 * that was already set. RecordingApp sets a handler that only appends to passedOn and then calls
 * super.onCreate. Anything the app's handler passes on therefore lands in that list, and anything
 * it swallows does not. Tests call the handler directly with a worker thread or the main looper's
 * thread, then check passedOn, the event reporter and the Crashlytics keys and logs. The switches
 * and debug flags the tests flip are reset after each one.
 */
package com.jaldevel.drive

import android.database.sqlite.SQLiteException
import android.os.Looper
import android.os.RemoteException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jaldevel.drive.kernel.BaseShellApplication
import com.mars.kotlin.extension.Logger
import com.mars.united.core.debug.DevelopException
import devconfig.DevConfig
import eventreport.EventReporter
import featureswitch.FeatureSwitch
import kotlinx.coroutines.CompletionHandlerException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
@Config(application = AppThreadExceptionHandlerTest.RecordingApp::class)
class AppThreadExceptionHandlerTest {
    /** The app's start, with a recording handler as the default that its onCreate wraps. */
    class RecordingApp : BaseShellApplication() {
        override fun onCreate() {
            // passedOn lives in the companion object and outlives each application, so it is
            // cleared at every app start before the recording handler goes in.
            passedOn.clear()
            Thread.setDefaultUncaughtExceptionHandler { _, t -> passedOn += t }
            // super.onCreate must run after the recording handler is set, because the app wraps
            // whatever default it finds and passes unhandled cases on to it.
            super.onCreate()
        }
    }

    companion object {
        val passedOn = mutableListOf<Throwable>()
    }

    private val worker = Thread("worker-7")
    /**
     * This is a getter, so the main looper's thread is read at each use rather than once at
     * construction.
     */
    private val main get() = Looper.getMainLooper().thread
    private val crashes = FirebaseCrashlytics.getInstance()

    @After
    fun reset() {
        FeatureSwitch.set("catch_all_thread_exception", false)
        FeatureSwitch.set("catch_compose_exception", false)
        Logger.enable = false
        DevConfig.enabled = false
    }

    /** The handler the app's start installed, wrapped around the recording previous handler. */
    private fun handler(): Thread.UncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()!!

    @Test
    fun swallowsListedKindsOffMainAndPassesOthersOn() {
        val handler = handler()
        // Off the main thread, a RemoteException (even as the cause of a RuntimeException) and an
        // SQLiteException are swallowed. Each leaves a report event instead of reaching the
        // previous handler.
        handler.uncaughtException(worker, RuntimeException(RemoteException("binder died")))
        handler.uncaughtException(worker, SQLiteException("disk"))
        assertTrue(passedOn.isEmpty())
        assertTrue(EventReporter.events.containsAll(listOf("report_size_remote_exception", "report_size_sql_exception")))

        val other = IllegalStateException("boom")
        // A kind outside the list reaches the previous handler, and the safe_scene key is still
        // set on the way.
        handler.uncaughtException(worker, other)
        assertEquals(listOf<Throwable>(other), passedOn)
        assertEquals("APP_START", crashes.customKeys["safe_scene"])
    }

    @Test
    fun outOfMemoryRecordsThreadNameAndMemoryFigures() {
        // An OutOfMemoryError records the thread's name, an exception type ending in
        // CustomOOMException and a log line with memory figures, and it is still passed on.
        handler().uncaughtException(worker, OutOfMemoryError("heap"))
        assertEquals("worker-7", crashes.customKeys["thread_name"])
        assertTrue(crashes.customKeys["exceptionType"]!!.endsWith("CustomOOMException"))
        assertTrue(crashes.logs.any { it.contains("MemTotal") })
        assertEquals(1, passedOn.size)
    }

    @Test
    fun mainThreadAndConditionalKindsArePassedOn() {
        val handler = handler()
        // On the main thread even a listed kind is passed on, as are a plain SecurityException and
        // a TimeoutException off it. Only the SecurityException whose message carries the marker
        // text is swallowed, which leaves the count at 3.
        handler.uncaughtException(main, RemoteException("main"))
        handler.uncaughtException(worker, SecurityException("permission denied"))
        handler.uncaughtException(worker, TimeoutException("finalizer"))
        assertEquals(3, passedOn.size)
        handler.uncaughtException(worker, SecurityException("in COM.FACEBOOK.INTERNAL code"))
        assertEquals(3, passedOn.size)
    }

    @Test
    fun catchAllSwitchSwallowsEverythingWithItsThreadType() {
        // With this switch on, everything is swallowed whatever the thread, and the log line's
        // prefix tells main-thread crashes apart from other-thread ones.
        FeatureSwitch.set("catch_all_thread_exception", true)
        val handler = handler()
        handler.uncaughtException(main, IllegalStateException("ui"))
        handler.uncaughtException(worker, IllegalStateException("bg"))
        assertTrue(passedOn.isEmpty())
        assertTrue(crashes.logs.any { it.startsWith("caught coroutine exception") && it.contains("ui") })
        assertTrue(crashes.logs.any { it.startsWith("caught otherThread exception") && it.contains("bg") })
    }

    @Test
    fun composeMutexCaseIsSwallowedOnlyWithItsSwitch() {
        // A CompletionHandlerException wrapping the mutex message is passed on at first and
        // swallowed once its switch is on.
        val mutex = CompletionHandlerException("handler", IllegalStateException("This mutex is not locked"))
        val handler = handler()
        handler.uncaughtException(main, mutex)
        assertEquals(1, passedOn.size)
        FeatureSwitch.set("catch_compose_exception", true)
        handler.uncaughtException(main, mutex)
        assertEquals(1, passedOn.size)
    }

    @Test(expected = DevelopException::class)
    fun debugDevBuildReRaisesASwallowedCrash() {
        // With both debug flags on, a kind that would be swallowed is raised again as
        // DevelopException, which the test expects.
        Logger.enable = true
        DevConfig.enabled = true
        handler().uncaughtException(worker, SQLiteException("disk"))
    }
}
