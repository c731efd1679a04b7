package com.calveria.android.fingerprint

import Nl.f0
import Nl.i

import java.util.concurrent.ConcurrentMap

abstract class MetricsProvider(cache: ConcurrentMap<String, Any>?) {

    val cache: ConcurrentMap<String, Any> = requireNotNull(cache) { "" }

    fun addAll(map: ConcurrentMap<String, Any>) {
        cache.putAll(map)
    }

    fun fetchMetrics(): ConcurrentMap<String, Any> = i.e(f0.b()) {
        load()
    }

    /** Collects the metrics returned by [fetchMetrics]. */
    abstract suspend fun load(): ConcurrentMap<String, Any>
}
