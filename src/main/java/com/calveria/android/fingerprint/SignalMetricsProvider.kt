/*
 * Fills the shared concurrent cache on each load. All scheduled tasks start at once, each in its
 * own scope and cut off after its interval, and their results are merged in list order. Then the
 * scan results, the signature hashes and a probed value are added under keys from the native
 * helper.
 */
package com.calveria.android.fingerprint

import android.content.Context
import com.calveria.android.config.Options
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * The device signature's signals: every scheduled task (each within its interval), the feature
 * scan with the device details, the app's signature hashes and the probed value.
 */
class SignalMetricsProvider(
    private val context: Context,
    private val tasks: List<ScheduledTask>,
    private val scanOptions: ScanOptions,
    private val collector: SignalCollector,
    private val options: Options
) : MetricsProvider(ConcurrentHashMap()) {
    override suspend fun load(): ConcurrentMap<String, Any> = coroutineScope {
        // A task that times out yields null and adds nothing, while a task that throws fails the
        // whole scope.
        tasks.map { task -> async(task.scope) { withTimeoutOrNull(task.interval) { task.block() } } }
            .forEach { result -> result.await()?.let { addAll(it) } }
        addAll(collectScan(scanOptions, collector))
        cache[collector.nativeUtils.getKeyValue("")] = signatureHashes(context)
        val probeKey = collector.nativeUtils.getKeyValue("")
        cache[probeKey] = probeValue(probeKey, options)
        cache
    }
}
