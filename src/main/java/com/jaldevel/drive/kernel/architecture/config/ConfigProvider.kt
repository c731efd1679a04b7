/*
 * Returns a new KeyValueConfig over the private "config" preferences on each call; it needs the
 * application context, so any call before onCreate throws.
 */
package com.jaldevel.drive.kernel.architecture.config

import android.content.Context
import com.jaldevel.drive.kernel.BaseShellApplication

/** The app's default settings, kept in its SharedPreferences "config". */
object ConfigProvider {
    fun getDefault(): KeyValueConfig =
        KeyValueConfig(BaseShellApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE))
}
