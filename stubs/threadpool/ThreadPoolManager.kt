// Stand-in for the thread-pool library: real pools of the sizes it is given; each finished task is
// told to the bound logger.
package threadpool

import com.mars.united.threadscheduler.android.ThreadEventInterval
import com.mars.united.threadscheduler.log.ICustomLogger
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPoolManager private constructor(builder: Builder) {
    val eventInterval = builder.eventInterval
    val pressureGrowthFactor = builder.growthFactor
    val ioExecutor = pool("io", builder.ioThreads, builder.logger)
    val dispatcherExecutor = pool("dispatcher", builder.dispatcherThreads, builder.logger)

    private fun pool(name: String, threads: Int, logger: ICustomLogger?) =
        object : ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, LinkedBlockingQueue()) {
            override fun afterExecute(r: Runnable?, t: Throwable?) {
                logger?.log("$name pool ran $r" + (t?.let { " and failed: $it" } ?: ""))
            }
        }.apply { allowCoreThreadTimeOut(true) }

    class Builder {
        internal var logger: ICustomLogger? = null
        internal var eventInterval: ThreadEventInterval? = null
        internal var ioThreads = 1
        internal var dispatcherThreads = 1
        internal var growthFactor = 1f

        fun bindLogger(logger: ICustomLogger?) = apply { this.logger = logger }
        fun setDefaultThreadEvnetIntervalTime(interval: ThreadEventInterval) = apply { eventInterval = interval }
        fun setIODispatcherMaxThread(threads: Int) = apply { ioThreads = threads }
        fun setDispatcherMaxThread(threads: Int) = apply { dispatcherThreads = threads }
        fun setPressureGrowthFactor(factor: Float) = apply { growthFactor = factor }
        fun build() = ThreadPoolManager(this)
    }
}
