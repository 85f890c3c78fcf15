package com.im.chat.recent.observer

// A folder observer's key joins the dialog id and the folder key.

private const val KEY_SEPARATOR = "#"

fun createKey(dialogId: String, folderKey: String): String = dialogId + KEY_SEPARATOR + folderKey

fun getDialogIdFromKey(key: String): String = key.substringBefore(KEY_SEPARATOR)

fun getFolderKeyFromKey(key: String): String = key.substringAfter(KEY_SEPARATOR, "")
