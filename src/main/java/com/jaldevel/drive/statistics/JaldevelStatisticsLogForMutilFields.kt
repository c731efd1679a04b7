package com.jaldevel.drive.statistics

import com.jaldevel.drive.kernel.BaseShellApplication
import java.io.File

/** Appends statistics events, one line each with its fields, to the app's pending statistics file. */
class JaldevelStatisticsLogForMutilFields private constructor() {
    fun logEvent(name: String, vararg fields: String?) {
        synchronized(this) {
            file().appendText((listOf(name) + fields).joinToString("\t") + "\n")
        }
    }

    fun file() = File(BaseShellApplication.getContext().filesDir, "statistics.log")

    companion object {
        private val instance = JaldevelStatisticsLogForMutilFields()

        @JvmStatic
        fun getInstance() = instance
    }
}
