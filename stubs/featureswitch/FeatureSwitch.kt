// Stand-in for the remote feature switches: switches a caller turns on or off.
package featureswitch

object FeatureSwitch {
    private val enabled = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    fun set(name: String, on: Boolean) {
        if (on) enabled.add(name) else enabled.remove(name)
    }

    fun isEnabled(name: String) = name in enabled
}
