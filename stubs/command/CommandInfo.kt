// Stand-in for the scheduler's command record: a task and how long it ran.
package command

data class CommandInfo(val name: String, val costMillis: Long)
