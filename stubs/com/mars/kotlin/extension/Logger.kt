// Stand-in for the Kotlin extension library's logger: String.e()/d() go to android.util.Log while
// Logger.enable is on; @Tag names the class's log tag.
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
