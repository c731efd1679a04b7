// Stand-in for the core library's ProcessUtil: the main process is the one named after the package.
package com.mars.united.core.os

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtil {
    fun isMainProcess(context: Context): Boolean {
        val manager = context.getSystemService(ActivityManager::class.java)
        val process = manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }
        return process == null || process.processName == context.packageName
    }
}
