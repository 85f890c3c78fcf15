/*
 * Holds one friend's five privacy permissions packed as bits of a single integer, and exposes each
 * bit as a bindable Boolean property for Android data binding. Every property getter reads its bit
 * from flags. Every setter returns early when the value is unchanged; otherwise it flips the bit
 * and notifies the matching BR field.
 */
package com.im.contact.ui

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.im.BR

class FriendPrivacyPermission(
    val name: String,

    flags: Int
) : BaseObservable() {
    companion object {
        private const val LAST_SEEN_FLAG = 1
        private const val STATUS_FLAG = 2
        private const val CALL_ME_FLAG = 4
        private const val FORWARDED_FLAG = 8
        private const val PROFILE_PHOTO_FLAG = 16
    }

    /**
     * Assigning this field directly sends no property-change notification, so bound views only
     * refresh when the Boolean properties are set.
     */
    var flags = flags

    private fun hasFlag(value: Int): Boolean {
        // True only when every bit of value is set in flags; for example, with flags = 5 (1 or 4),
        // hasFlag(4) gives 4 and 5 = 4, so true, while hasFlag(2) gives 0, so false.
        return value == (value and this.flags)
    }

    private fun setFlag(flag: Int, value: Boolean) {
        this.flags = if (value) {
            this.flags or flag
        } else {
            // Clears the bit by AND-ing with the inverted mask; for example, flags = 5 with flag 4
            // gives 5 and ~4 = 1.
            this.flags and flag.inv()
        }
    }

    @get:Bindable
    var lastSeen: Boolean
        get() = hasFlag(LAST_SEEN_FLAG)
        set(value) {
            // Skipping unchanged values avoids redundant binding notifications and update loops
            // with two-way bound views.
            if (lastSeen == value) {
                return
            }

            setFlag(LAST_SEEN_FLAG, value)
            notifyPropertyChanged(BR.lastSeen)
        }

    @get:Bindable
    var status: Boolean
        get() = hasFlag(STATUS_FLAG)
        set(value) {
            if (status == value) {
                return
            }

            setFlag(STATUS_FLAG, value)
            notifyPropertyChanged(BR.status)
        }

    @get:Bindable
    var callMe: Boolean
        get() = hasFlag(CALL_ME_FLAG)
        set(value) {
            if (callMe == value) {
                return
            }

            setFlag(CALL_ME_FLAG, value)
            notifyPropertyChanged(BR.callMe)
        }

    @get:Bindable
    var forwardedMessages: Boolean
        get() = hasFlag(FORWARDED_FLAG)
        set(value) {
            if (forwardedMessages == value) {
                return
            }

            setFlag(FORWARDED_FLAG, value)
            notifyPropertyChanged(BR.forwardedMessages)
        }

    @get:Bindable
    var profilePhoto: Boolean
        get() = hasFlag(PROFILE_PHOTO_FLAG)
        set(value) {
            if (profilePhoto == value) {
                return
            }

            setFlag(PROFILE_PHOTO_FLAG, value)
            notifyPropertyChanged(BR.profilePhoto)
        }

    /**
     * Prints the decoded Booleans rather than the raw flags integer.
     */
    override fun toString(): String {
        return "FriendPrivacyPermission(" +
                "name='$name', " +
                "lastSeen=${lastSeen}, " +
                "status=${status}, " +
                "callMe=${callMe}, " +
                "forwardedMessages=${forwardedMessages}, " +
                "profilePhoto=${profilePhoto}" +
                ")"
    }

}
