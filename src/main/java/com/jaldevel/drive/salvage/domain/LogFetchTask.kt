package com.jaldevel.drive.salvage.domain

import com.google.gson.annotations.SerializedName

/** A log-fetch task of the push channel: the device it is for and its id. */
data class LogFetchTask(
    @SerializedName("cuid") val cuid: String? = null,
    @SerializedName("taskId") val taskId: String? = null
)
