// Stand-in for the DNS-intercept library: an okhttp Dns that resolves through HTTPDNS and tells
// the app of each host it resolved so.
package dnsintercept

import httpdns.DnsManager
import okhttp3.Dns
import java.net.InetAddress

class DnsInterceptor(private val dnsManager: DnsManager, private val onIntercept: (String) -> Unit) : Dns {
    override fun lookup(hostname: String): List<InetAddress> =
        dnsManager.lookup(hostname).also { onIntercept(hostname) }
}
