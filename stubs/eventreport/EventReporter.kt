// Stand-in for the event-reporting service: keeps the reported event names.
package eventreport

object EventReporter {
    val events: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun report(event: String) {
        events.add(event)
    }
}
