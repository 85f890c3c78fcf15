/*
 * Parcelable EditLabelParam subtype carrying a single labelId string.
 */
package com.im.chat.label.ui

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EditLabel(val labelId: String) : EditLabelParam(), Parcelable
