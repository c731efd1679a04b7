/*
 * Keeps the configuration given to init and copies it into TaskSchedulerImpl on every getInstance
 * call, which throws IllegalStateException until init has run.
 */
package com.jaldevel.drive.common.scheduler

import schedulerconfig.SchedulerConfig

/** Holds the scheduler's configuration until the scheduler is started. */
object TaskScheduler {
    private var config: SchedulerConfig? = null

    fun init(config: SchedulerConfig) {
        this.config = config
    }

    fun getInstance(): TaskSchedulerImpl {
        TaskSchedulerImpl.config = checkNotNull(config) { "TaskScheduler.init was not called" }
        return TaskSchedulerImpl
    }
}
