// Stand-in for the domain configuration: the CDN host, which a server update may change.
package domain

object DomainConfig {
    @Volatile
    var host = "cdn.localhost"

    fun getCdnHost() = host
}
