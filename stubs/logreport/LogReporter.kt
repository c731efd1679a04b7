// Stand-in for the log-collection service (its server commands devices): keeps the reports it was
// asked to start and the failures it was told of.
package logreport

import com.jaldevel.drive.salvage.domain.LogFetchTask

object LogReporter {
    val started: MutableList<LogFetchTask> = java.util.Collections.synchronizedList(mutableListOf())
    val failures: MutableList<Pair<String?, String>> = java.util.Collections.synchronizedList(mutableListOf())

    fun startReport(task: LogFetchTask) {
        started.add(task)
    }

    fun reportFailure(taskId: String?, reason: String) {
        failures.add(taskId to reason)
    }
}
