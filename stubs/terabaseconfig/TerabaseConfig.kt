// Stand-in for Terabase's configuration type.
package terabaseconfig

import android.content.Context
import dnsintercept.DnsInterceptor

class TerabaseConfig(
    val maxSize: Int,
    val launchAppTimes: Int,
    val context: Context,
    val clientVersion: String,
    val extraUA: String,
    val getPANPSC: () -> String?,
    val getBDUSS: () -> String?,
    val getNdutFmt: () -> String?,
    val productId: String,
    val getCdnUrl: () -> String,
    val dnsInterceptor: DnsInterceptor,
    val isDebug: Boolean,
    val getMediaSource: () -> String?
)
