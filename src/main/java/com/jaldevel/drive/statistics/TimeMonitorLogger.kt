/*
 * Serves as both the scheduler's logger and an activity lifecycle listener. Messages reach
 * Android's debug log under the prefix only when printWorkLog is set. The command reporter and the
 * activity timings go through that same log, and activities are timed from onActivityCreated to
 * their first onActivityResumed.
 */
package com.jaldevel.drive.statistics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.mars.united.threadscheduler.log.ICustomLogger
import command.CommandInfo

/**
 * Logs how long the scheduler's work and commands take, and how long each activity takes from
 * creation to being shown.
 */
class TimeMonitorLogger(
    application: Application,
    private val prefix: String,
    private val printWorkLog: Boolean
) : ICustomLogger, Application.ActivityLifecycleCallbacks {
    /**
     * Each entry is removed on the first resume or on destroy, so later resumes log nothing and a
     * finished activity is not held. Lifecycle callbacks arrive on the main thread, so the map
     * needs no locking.
     */
    private val createdAt = HashMap<Activity, Long>()

    override fun log(message: String) {
        if (printWorkLog) Log.d(prefix, message)
    }

    /**
     * Despite the nullable type, this always returns a lambda; for example, a command that took 12
     * ms logs "command <name> took 12ms".
     */
    fun getCommandReporter(): (CommandInfo.() -> Unit)? = { log("command $name took ${costMillis}ms") }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createdAt[activity] = SystemClock.elapsedRealtime()
    }

    override fun onActivityResumed(activity: Activity) {
        createdAt.remove(activity)?.let {
            log("${activity.javaClass.simpleName} shown after ${SystemClock.elapsedRealtime() - it}ms")
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        createdAt.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
