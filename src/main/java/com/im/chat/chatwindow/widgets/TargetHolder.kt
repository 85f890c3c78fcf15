/*
 * Wraps any view as a plain RecyclerView holder for animator calls made outside a list.
 */
package com.im.chat.chatwindow.widgets

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TargetHolder constructor(view: View) : RecyclerView.ViewHolder(view)
