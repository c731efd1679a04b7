/*
 * Runs a scan, stores its JSON text in a map, then collects details and stores them. If collection
 * fails, the error is logged and an empty string is stored instead.
 */
package com.calveria.android.fingerprint

import com.calveria.android.logging.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import org.json.JSONObject

suspend fun collectScan(scanOptions: ScanOptions, collector: SignalCollector): ConcurrentMap<String, Any> {
    val map = ConcurrentHashMap<String, Any>()
    // The scan argument is derived from a key entry and a constant.
    val scannedData = scanOptions.scan(keys[1] xor 0x756ae8f7L)
    val updatedMap = scannedData.toMap()
    val jsonObject = JSONObject(updatedMap)
    map[collector.nativeUtils.getKeyValue("")] = jsonObject.toString()
    val collectedData: String
    try {
        collectedData = collector.collectDetails(collector.detailSource)
    } catch (ex: Exception) {
        Logger.getDefault().logError(ex)
        // The map returned early still holds the scan entry written above.
        map[collector.nativeUtils.getKeyValue("")] = ""
        return map
    }
    map[collector.nativeUtils.getKeyValue("")] = collectedData
    return map
}

private val keys = longArrayOf(2113878040, 1969934311)
