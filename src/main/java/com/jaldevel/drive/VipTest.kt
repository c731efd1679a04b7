/*
 * Parcelable holder for a VIP product whose Gson field names map productId to serverProductId.
 */
package com.jaldevel.drive

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
internal class VipTest(
    @SerializedName("isAutoRenew") val isAutoRenew: Boolean,
    @SerializedName("productId") val serverProductId: String,
    @SerializedName("googleProductId") val googleProductId: String
) : Parcelable
