/*
 * Holds a required shared metrics cache and turns a subclass's suspend load into a blocking call.
 */
package com.calveria.android.fingerprint

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import java.util.concurrent.ConcurrentMap

abstract class MetricsProvider(cache: ConcurrentMap<String, Any>?) {

    /**
     * A null argument makes construction throw IllegalArgumentException.
     */
    val cache: ConcurrentMap<String, Any> = requireNotNull(cache) { "" }

    fun addAll(map: ConcurrentMap<String, Any>) {
        cache.putAll(map)
    }

    /**
     * Blocks the calling thread until load completes on the IO dispatcher. The returned map is not
     * merged into cache.
     */
    fun fetchMetrics(): ConcurrentMap<String, Any> = runBlocking(Dispatchers.IO) {
        load()
    }

    /** Collects the metrics returned by [fetchMetrics]. */
    abstract suspend fun load(): ConcurrentMap<String, Any>
}
