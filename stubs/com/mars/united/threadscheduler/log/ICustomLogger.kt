// Stand-in for the thread-scheduler library's logger type: the pools report their work to it.
package com.mars.united.threadscheduler.log

interface ICustomLogger {
    fun log(message: String)
}
