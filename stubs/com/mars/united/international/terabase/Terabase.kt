// Stand-in for the Terabase base-services library: keeps the configuration it is started with.
package com.mars.united.international.terabase

import terabaseconfig.TerabaseConfig

object Terabase {
    var remoteConfig: String? = null
        private set
    var config: TerabaseConfig? = null
        private set
    var onCacheJsonError: ((String) -> Unit)? = null
        private set

    fun init(remoteConfig: String?, config: TerabaseConfig, onCacheJsonError: (String) -> Unit) {
        this.remoteConfig = remoteConfig
        this.config = config
        this.onCacheJsonError = onCacheJsonError
    }
}
