// Stand-in for the app-info library: whether this is a debug build.
package appinfo

object AppInfo {
    @Volatile
    var debug = false

    fun isDebug() = debug
}
