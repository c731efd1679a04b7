/*
 * Sets up the process in order: it stores the context, puts the crash handler in front of the
 * earlier default handler, then starts the scheduler and Terabase.
 */
package com.jaldevel.drive.kernel

import android.app.Application
import android.content.Context
import com.jaldevel.drive.AppThreadExceptionHandler
import com.jaldevel.drive.TerabaseInit
import com.jaldevel.drive.initThreadScheduler

/**
 * The app's start: installs the crash handler around the previous default handler, then sets up
 * the thread scheduler and Terabase.
 */
open class BaseShellApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This has to come first, because getContext throws until onCreate has stored the context,
        // and ConfigProvider and the other helpers depend on it.
        context = this
        Thread.setDefaultUncaughtExceptionHandler(
            AppThreadExceptionHandler(Thread.getDefaultUncaughtExceptionHandler())
        )
        initThreadScheduler(this)
        TerabaseInit().init()
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun getContext(): Context = context
    }
}
