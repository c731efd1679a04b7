// Stand-in for the developer settings: whether this is a dev build.
package devconfig

object DevConfig {
    @Volatile
    var enabled = false

    fun isEnabled() = enabled
}
