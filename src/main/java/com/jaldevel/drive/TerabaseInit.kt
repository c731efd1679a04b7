/*
 * Initialises the Terabase library with its remote config, a TerabaseConfig built from app,
 * account and network settings, and a callback that logs cache JSON errors as statistics events.
 */
package com.jaldevel.drive

import appinfo.AppInfo
import com.jaldevel.drive.account.Account
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigProvider
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.jaldevel.drive.network.request.onDnsIntercept
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.util.getTerabaseRemoteConfig
import com.mars.united.international.terabase.Terabase
import dnsintercept.DnsInterceptor
import domain.DomainConfig
import httpdns.DnsManager
import terabaseconfig.TerabaseConfig

class TerabaseInit {
    fun init() {
        val abTestLaunch = ConfigProvider.getDefault().getInt("user_launch_app_time", 0)
        // Adds one to the stored user_launch_app_time value, so the current launch is included; a
        // missing value defaults to 0 and gives 1.
        val totalLaunch = abTestLaunch + 1
        Terabase.init(
            getTerabaseRemoteConfig(),
            TerabaseConfig(
                maxSize = 100,
                launchAppTimes = totalLaunch,
                context = BaseShellApplication.getContext(),
                clientVersion = RequestCommonParams.getClientVersion(),
                extraUA = RequestCommonParams.getExtraUA(),
                getPANPSC = { ConfigProvider.getDefault().getString("PANPSC_KEY") },
                getBDUSS = { Account.getBduss() },
                getNdutFmt = { ConfigProvider.getDefault().getString("ndut_fmt") },
                productId = "jaldevel",
                getCdnUrl = { "https://" + DomainConfig.getCdnHost() },
                dnsInterceptor = DnsInterceptor(DnsManager.getInstance(BaseShellApplication.getContext()), ::onDnsIntercept),
                isDebug = AppInfo.isDebug(),
                getMediaSource = RequestCommonParams::getAppInstallMediaSource
            )
        ) { JaldevelStatisticsLogForMutilFields.getInstance().logEvent("terabase_cache_json_error", it) }
    }
}
