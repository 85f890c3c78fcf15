/*
 * Sealed root type shared by the label editor's parameters.
 */
package com.im.chat.label.ui

sealed class EditLabelParam
