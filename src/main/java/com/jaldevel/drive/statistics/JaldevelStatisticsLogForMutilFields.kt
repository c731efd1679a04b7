/*
 * Appends each event as one line, holding its name and value separated by a tab, to statistics.log
 * in the app's files directory.
 */
package com.jaldevel.drive.statistics

import com.jaldevel.drive.kernel.BaseShellApplication
import java.io.File

/** Appends statistics events, one line each with its value, to the app's pending statistics file. */
class JaldevelStatisticsLogForMutilFields private constructor() {
    fun logEvent(name: String, value: String?) {
        // Locking the single shared instance keeps lines from concurrent callers from
        // interleaving; a null value is written as the text "null".
        synchronized(this) {
            File(BaseShellApplication.getContext().filesDir, "statistics.log").appendText("$name\t$value\n")
        }
    }

    companion object {
        private val instance = JaldevelStatisticsLogForMutilFields()

        @JvmStatic
        fun getInstance() = instance
    }
}
