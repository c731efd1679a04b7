/*
 * Sets the safe_scene custom key on Crashlytics and appends the throwable's toString text to its
 * log. The stack trace is not logged here.
 */
package com.jaldevel.drive.crash

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mars.android.gaea.safemode.SafeScene

/** Reports every uncaught exception to the crash service, tagged with the safe-mode scene. */
object CrashReporter {
    fun report(t: Throwable, scene: SafeScene) {
        FirebaseCrashlytics.getInstance().setCustomKey("safe_scene", scene.name)
        FirebaseCrashlytics.getInstance().log("crash: $t")
    }
}
