/*
 * Reads values straight from the given SharedPreferences: a missing int gives the caller's
 * default, and a missing string gives null.
 */
package com.jaldevel.drive.kernel.architecture.config

import android.content.SharedPreferences

/** Stored key-value settings of the app. */
open class KeyValueConfig(private val preferences: SharedPreferences) {
    fun getInt(key: String, default: Int): Int = preferences.getInt(key, default)

    fun getString(key: String): String? = preferences.getString(key, null)
}
