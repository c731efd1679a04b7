// Stand-in for the scheduler's log switch.
package schedulerlog

object SchedulerLogConfig {
    var enabled = false
        private set

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
