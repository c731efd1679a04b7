/*
 * Records a dns_intercept event, with the host name as its value, through the statistics file
 * writer.
 */
package com.jaldevel.drive.network.request

import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields

/** Called when a host name is resolved through HTTPDNS instead of the system resolver. */
fun onDnsIntercept(host: String) {
    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("dns_intercept", host)
}
