package com.jaldevel.drive.extra.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Marks a result that the verification flow handles itself. */
@Parcelize
class VerifyParam : Parcelable
