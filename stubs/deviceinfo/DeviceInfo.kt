// Stand-in for the device-info library: the device's client id, made once per process.
package deviceinfo

object DeviceInfo {
    val cuid: String = java.util.UUID.randomUUID().toString().uppercase()
}
