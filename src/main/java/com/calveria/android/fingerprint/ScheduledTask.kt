/*
 * Describes periodic work as a key, an interval defaulting to 12000, a dispatcher and a suspend
 * block that yields a metrics map, with value-style equality over all four.
 */
package com.calveria.android.fingerprint

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

import java.util.concurrent.ConcurrentMap

class ScheduledTask(
    val key: String,
    val interval: Long = 12000L,
    val scope: CoroutineDispatcher = Dispatchers.IO,
    val block: suspend () -> ConcurrentMap<String, Any>
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScheduledTask) return false
        // The block is a function value compared with !=, so two tasks holding different lambda
        // instances are unequal even when their code is identical.
        return if (key != other.key) false
        else if (interval != other.interval) false
        else if (scope != other.scope) false
        else if (block != other.block) false
        else true
    }

    override fun hashCode(): Int {
        // Combines the same four fields that equals compares, so equal tasks always share a hash
        // code.
        return (((key.hashCode() * 31) + interval.hashCode()) * 31 + scope.hashCode()) * 31 + block.hashCode()
    }

    override fun toString() = "" + key + "" + interval + "" + scope + "" + block + ")"
}
