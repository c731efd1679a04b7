// Stand-in for the object-persistence library's scheduler hook: it holds the executor it is given.
package com.netdisk.library.objectpersistence.utils

import java.util.concurrent.Executor

object PersistenceScheduler {
    var scheduler: Executor? = null
        private set

    fun setScheduler(scheduler: Executor) {
        this.scheduler = scheduler
    }
}
