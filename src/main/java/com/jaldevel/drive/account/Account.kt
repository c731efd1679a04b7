/*
 * Reads BDUSS from the default config on every call, so a newly stored value shows at once; it is
 * null when none is stored.
 */
package com.jaldevel.drive.account

import com.jaldevel.drive.kernel.architecture.config.ConfigProvider

/** The signed-in account; its BDUSS is read from the stored config each time. */
object Account {
    fun getBduss(): String? = ConfigProvider.getDefault().getString("BDUSS")
}
