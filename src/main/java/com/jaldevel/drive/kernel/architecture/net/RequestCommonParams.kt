/*
 * Gathers per-request values from the package info, the build properties and the stored config.
 */
package com.jaldevel.drive.kernel.architecture.net

import android.os.Build
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigProvider

/** Values every request of the app carries. */
object RequestCommonParams {
    fun getClientVersion(): String {
        val context = BaseShellApplication.getContext()
        // Looks up the app's own package info; a null versionName becomes an empty string.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * Fields are joined by semicolons; for example, manufacturer M, model X1 and release 13 give
     * "M;X1;13".
     */
    fun getExtraUA(): String = "${Build.MANUFACTURER};${Build.MODEL};${Build.VERSION.RELEASE}"

    /** The media source the app was installed from, as the install referrer stored it. */
    fun getAppInstallMediaSource(): String? = ConfigProvider.getDefault().getString("app_install_media_source")
}
