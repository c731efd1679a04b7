// Stand-in for the scheduler's configuration: its pools and the reporter of its commands.
package schedulerconfig

import command.CommandInfo
import threadpool.ThreadPoolManager

class SchedulerConfig(val commandReporter: (CommandInfo.() -> Unit)?, val threadPool: ThreadPoolManager)
