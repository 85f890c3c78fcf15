package com.zenlenix.utils

import android.content.Context

/** A colour resource id's colour, from the application's resources. */
fun Int.getColor(): Int = ApplicationUtil.getColor(this)

/** A colour resource id's colour, from the given context's resources (the application's when null). */
fun Int.getColorWithContext(context: Context?): Int = ApplicationUtil.getColorWithContext(this, context)

/** A dimension resource id's size in whole pixels. */
fun Int.getDimensionInt(): Int = ApplicationUtil.getDimensionInt(this)

/** The colour of a colour resource id, from the application's resources. */
@JvmName("colorOf")
fun getColor(id: Int): Int = ApplicationUtil.getColor(id)
