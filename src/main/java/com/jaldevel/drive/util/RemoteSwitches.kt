package com.jaldevel.drive.util

import com.jaldevel.drive.kernel.architecture.config.ConfigProvider
import featureswitch.FeatureSwitch

/** Whether a crash records the name of its thread. */
fun shouldRecordThreadName(): Boolean = FeatureSwitch.isEnabled("record_thread_name")

/** Whether the thread pools are sized from the probed core count. */
fun isSupportProbeLimitCore(): Boolean = FeatureSwitch.isEnabled("probe_limit_core")

/** The stored remote configuration handed to Terabase, null when none was stored. */
fun getTerabaseRemoteConfig(): String? = ConfigProvider.getDefault().getString("terabase_remote_config")
