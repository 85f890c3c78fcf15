/*
 * Exposes one top-level size value read from BaseLayout.getDp18().
 */
package com.im.chat.chatwindow.list.reaction

import com.im.chat.chatwindow.widgets.BaseLayout

val layoutSize = BaseLayout.getDp18()
