/*
 * Parses the LogFetchTask JSON stored under log_order_data and starts log reporting for it, or
 * reports a "cuid error" failure when its cuid differs from this device's cuid.
 */
package com.jaldevel.drive

import com.jaldevel.drive.salvage.domain.LogFetchTask
import com.google.gson.Gson
import deviceinfo.DeviceInfo
import logreport.LogReporter
import org.json.JSONObject

class LogReportHandler : OrderHandler() {
    override fun reportLogOrder(orderData: JSONObject) {
        val data = orderData.getString("log_order_data")
        val taskInfo = Gson().fromJson(data, LogFetchTask::class.java)
        taskInfo?.let {
            if (it.cuid != DeviceInfo.cuid) { // cuid 错误
                LogReporter.reportFailure(it.taskId, "cuid error")
                return
            }
            LogReporter.startReport(it)
        }
    }

}
