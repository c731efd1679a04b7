// Stand-in for the Kotlin extension library's logger: String.e()/d() go to android.util.Log under
// the tag "Logger" while Logger.enable is on; @Tag is only the annotation its callers carry.
package com.mars.kotlin.extension

import android.util.Log

object Logger {
    @JvmStatic
    var enable = false
}

@Target(AnnotationTarget.CLASS)
annotation class Tag(val value: String)

fun String.e() {
    if (Logger.enable) Log.e("Logger", this)
}

fun String.d() {
    if (Logger.enable) Log.d("Logger", this)
}
