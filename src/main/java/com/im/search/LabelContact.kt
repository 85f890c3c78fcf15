/*
 * Presents a chat label as a contact, so labels can appear in contact lists and pickers. Equality
 * and hash follow the label alone, so selection, hint and loaded dialog ids never affect identity.
 * The dialog ids and hint start empty and are filled later by the label list, which sets isInit
 * once they are loaded.
 */
package com.im.search

import android.text.TextUtils
import android.widget.ImageView
import com.im.R
import com.im.chat.label.Label
import com.im.contact.model.ContactHelper
import com.im.contact.model.IContact

data class LabelContact(var label: Label) : IContact {
    var isSelected: Boolean = false
    var hint: String = ""//标签包含的会话名称

    var isInit: Boolean = false//是否给label里面的会话赋过值
    var dialogIds: List<String> = mutableListOf()//标签里面的会话id

    override fun getOriginalId(): String = label.id

    override fun hashCode(): Int {
        return label.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LabelContact) return false
        if (label != other.label) return false
        return true
    }

    override fun getDisplayName(): String = label.name

    override fun loadHead(headView: ImageView) {
        headView.setImageResource(R.drawable.ic_label)
    }

    /**
     * A label with an empty id gets a single space; any other label gets the decimal string of its
     * id's hash.
     */
    override fun getContactId(): String {
        return if (TextUtils.isEmpty(label.id)) {
            " "
        } else {
            label.id.hashCode().toString()
        }
    }

    override fun getContactType(): Int {
        return 6
    }

    override fun getSelfStyle(): Int {
        return ContactHelper.getDefaultType(this)
    }
}
