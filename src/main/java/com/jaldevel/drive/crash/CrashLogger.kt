/*
 * Adds a breadcrumb to the Crashlytics log holding the type label and the full stack trace; it
 * records no separate non-fatal event.
 */
package com.jaldevel.drive.crash

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Records a swallowed exception, with the kind of thread it came from, in the crash log. */
object CrashLogger {
    fun logException(type: String, t: Throwable) {
        FirebaseCrashlytics.getInstance().log("caught $type exception: ${t.stackTraceToString()}")
    }
}
