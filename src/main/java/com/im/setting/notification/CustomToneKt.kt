/*
 * Converts custom ringtones to and from database rows, field by field, through private helpers.
 * Also offers a TCP availability check and two preference key strings.
 */
package com.im.setting.notification

import android.annotation.SuppressLint
import com.zenlenix.database.CustomToneEntity
import com.zenlenix.utils.NetworkUtils
import com.im.common.network.tcp.TcpClient
import com.im.setting.notification.model.AppRingtone

fun AppRingtone.CustomTone.toDbRow(): CustomToneEntity {
    return customToneToDbRow(this)
}

fun CustomToneEntity.toCustomTone(): AppRingtone.CustomTone {
    return rowToCustomTone(this)
}

/**
 * Returns true when the TCP client is in any state other than connected, or when the network is
 * unavailable, even if the connection state says connected.
 */
fun TcpClient.isUnavailable(): Boolean {
    return getConnectState() != TcpClient.ConnectState.connected || !NetworkUtils.isAvailable()
}

@SuppressLint("WrongConstant")
private fun rowToCustomTone(row: CustomToneEntity): AppRingtone.CustomTone =
    AppRingtone.CustomTone(row.type, row.name, row.fileId, row.timestamp, row.aesKey, row.path, row.uriString)

/**
 * Copies every field that rowToCustomTone reads, so a tone written and read back keeps the same
 * values.
 */
private fun customToneToDbRow(tone: AppRingtone.CustomTone): CustomToneEntity {
    return CustomToneEntity().apply {
        fileId = tone.fileId
        type = tone.type
        name = tone.name
        timestamp = tone.timestamp
        aesKey = tone.aesKey
        path = tone.path
        uriString = tone.uriString
    }
}

/**
 * Both keys are built from AppRingtoneManager's simple class name plus a fixed suffix, so renaming
 * that class changes the keys.
 */
val firstUpdateFinishedKey: String = "${AppRingtoneManager::class.java.simpleName}_FIRST_UPDATE_FINISHED"
val updatingStateKey: String = "${AppRingtoneManager::class.java.simpleName}_UPDATING_STATE"
