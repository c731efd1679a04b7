/*
 * Handles uncaught exceptions: each crash goes to CrashReporter and gets its thread name, and an
 * out-of-memory error also gets process memory details added to Crashlytics. The exception is then
 * either swallowed or passed to the wrapped default handler. It is swallowed when its type is
 * accepted and it came from a thread other than the main one, or when a feature-switched rule
 * matches on any thread.
 */
package com.jaldevel.drive

import android.database.sqlite.SQLiteException
import android.os.Build
import android.os.Looper
import android.os.Process
import android.os.RemoteException
import com.jaldevel.drive.crash.CrashLogger
import com.jaldevel.drive.crash.CrashReporter
import com.jaldevel.drive.crash.CustomOOMException
import com.jaldevel.drive.util.shouldRecordThreadName
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mars.android.gaea.safemode.SafeScene
import com.mars.kotlin.extension.Logger
import com.mars.kotlin.extension.Tag
import com.mars.kotlin.extension.e
import com.mars.united.core.debug.DevelopException
import devconfig.DevConfig
import eventreport.EventReporter
import featureswitch.FeatureSwitch
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CompletionHandlerException

@Tag("AppThreadExceptionHandler")
class AppThreadExceptionHandler(private val defaultHandler: Thread.UncaughtExceptionHandler?) :
	Thread.UncaughtExceptionHandler {

	/**
	 * 记录线程是main thread不
	 * @return true，是，false，否
	 */
	private fun Thread.isMainThread(): Boolean {
		return Looper.getMainLooper().thread == this
	}

	/**
	 * 特殊异常需要处理
	 * @param thread 异常线程
	 * @param throwable 异常
	 * @return true，处理，false，不处理
	 */
	private fun isHandledException(thread: Thread, throwable: Throwable): Boolean {
		// With this switch on, every exception is swallowed on any thread and none reaches the
		// default handler; the log type only separates the main thread from other threads.
		if (FeatureSwitch.isEnabled("catch_all_thread_exception")) {
			val type = if (thread.isMainThread()) "coroutine" else "otherThread"
			CrashLogger.logException(type, throwable)
			return true
		}
		if (FeatureSwitch.isEnabled("catch_compose_exception")) {
			if (throwable is CompletionHandlerException) {
				if (throwable.cause is IllegalStateException) {
					if (throwable.cause?.message == "This mutex is not locked") {
						CrashLogger.logException("compose", throwable)
						return true
					}
				}
			}
		}
		return false
	}

	/**
	 * 上报
	 * @param throwable 异常
	 * @return true，上报，false，不上报，使用defaultHandler处理
	 */
	private fun reportThrowable(throwable: Throwable): Boolean {
		// Unwraps one level, so a RuntimeException is judged by its cause when it has one; for
		// example, a RuntimeException wrapping a RemoteException counts as remote, while one
		// without a cause is judged as itself.
		return when ((throwable as? RuntimeException)?.cause ?: throwable) {
			is RemoteException -> {
				EventReporter.report("report_size_remote_exception")
				true
			}
			is SQLiteException -> {
				EventReporter.report("report_size_sql_exception")
				true
			}
			is SecurityException -> {
				EventReporter.report("report_size_security_exception")
				// Swallowed only when the outer throwable's message contains this package name,
				// ignoring case.
				throwable.message?.contains("com.facebook.internal", true) == true
			}
			is TimeoutException -> {
				EventReporter.report("time_out_exception")
				// Timeouts are swallowed only on API 22 and lower; newer releases pass them on.
				Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
			}
			else -> false
		}
	}

	/**
	 * OOM 异常上报信息
	 */
	@Suppress("detekt.TooGenericExceptionCaught")
	private fun addErrorInfo() {
		try {
			val builder = StringBuilder()
			builder.apply {
				// Reads this process's status, then system memory, then counts the entries under
				// the fd directory; a read that fails leaves its part out.
				readProcFile("/proc/" + Process.myPid() + "/status", this)
				readProcFile("/proc/meminfo", this)
				File("/proc/" + Process.myPid() + "/fd").listFiles()?.let { files ->
					append("current FD number " + files.size)
				}
			}
			// 获取到相关信息
			FirebaseCrashlytics.getInstance().log(builder.toString())
			FirebaseCrashlytics.getInstance().setCustomKey("exceptionType", CustomOOMException::class.java.toString())
		} catch (_: Throwable) {
		}
	}

	/**
	 * 获取文件中的字符
	 * @param path 文件路径
	 * @param builder StringBuilder
	 */
	@Suppress("detekt.TooGenericExceptionCaught")
	private fun readProcFile(path: String, builder: StringBuilder) {
		try {
			RandomAccessFile(path, "r").let {
				while (true) {
					val readLine = it.readLine() ?: break
					builder.append(readLine)
					builder.append("\r\n")
				}
				it.close()
			}
		} catch (exception: Exception) {
			exception.printStackTrace()
		}
	}

	override fun uncaughtException(thread: Thread, throwable: Throwable) {
		CrashReporter.report(throwable, SafeScene.APP_START)
		// Uses the same one-level unwrap, so an OutOfMemoryError wrapped in a RuntimeException
		// still takes the memory branch.
		val finalThrowable = (throwable as? RuntimeException)?.cause ?: throwable
		when (finalThrowable) {
			is OutOfMemoryError -> {
				FirebaseCrashlytics.getInstance().setCustomKey("thread_name", thread.name)
				addErrorInfo()
			}
			else -> {
				if (shouldRecordThreadName()) {
					FirebaseCrashlytics.getInstance().setCustomKey("thread_name", thread.name)
				}
			}
		}
		// The type check applies only off the main thread, so a main-thread RemoteException
		// reaches the default handler unless a switch rule matches; isHandledException runs only
		// when the first test fails.
		if ((!thread.isMainThread() && reportThrowable(throwable)) || isHandledException(
				thread,
				throwable
			)
		) {
			throwable.message?.e()
			if (Logger.enable && DevConfig.isEnabled()) {
				DevelopException(throwable).raise()
			}
		} else {
			// With a null default handler, the exception is dropped here.
			defaultHandler?.uncaughtException(thread, throwable)
		}
	}
}
