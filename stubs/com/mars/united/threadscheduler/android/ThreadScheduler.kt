// Stand-in for the thread-scheduler library's Android settings: the event interval of its threads
// and its debug flag.
package com.mars.united.threadscheduler.android

data class ThreadEventInterval(val millis: Long)

object ThreadSchedulerInitConfig {
    var debug = false
        private set

    fun init(debug: Boolean) {
        this.debug = debug
    }
}
