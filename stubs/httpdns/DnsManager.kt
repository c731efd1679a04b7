// Stand-in for the HTTPDNS library: resolves with the system resolver.
package httpdns

import android.content.Context
import java.net.InetAddress

class DnsManager private constructor() {
    fun lookup(host: String): List<InetAddress> = InetAddress.getAllByName(host).toList()

    companion object {
        private val instance = DnsManager()

        fun getInstance(context: Context) = instance
    }
}
