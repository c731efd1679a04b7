// Stand-in for the shared task-executor holder that the app's libraries submit their work to.
package taskexecutor

import java.util.concurrent.Executor

object TaskExecutors {
    var executor: Executor? = null
        private set

    fun setExecutor(executor: Executor) {
        this.executor = executor
    }
}
