/*
 * Parcelable EditLabelParam subtype carrying one includePreselectConversation flag.
 */
package com.im.chat.label.ui

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddLabel(val includePreselectConversation: Boolean) : EditLabelParam(), Parcelable
