/*
 * Data-binding adapters that turn a user card's UIState and related values into view content: an
 * avatar with a role frame, a joined tag list, a single action button, a last-seen or account
 * line, a role badge, status text and emoji, a busy or focus line, and tinted start or end
 * drawables. Each adapter reads only its arguments, the current user and theme helpers. Several
 * hide their view when the input is null, empty or expired, so a later bind with no data clears
 * what an earlier bind showed.
 */
package com.im.contact.ui.usercard

import android.content.res.ColorStateList
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import app.compat.ResourceCompat
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.toDbCustomEmoji
import com.im.chat.emot.ui.StickerCustomEmojiView
import com.im.chat.group.constant.TeamMemberType
import com.im.chat.label.Label
import com.im.common.ktx.setTextOrHide
import com.im.common.network.tcp.TcpClient
import com.im.common.widget.imageview.HeadImageView
import com.im.contact.ui.usercard.Usercard.UIState
import com.im.contact.utils.ContactUtils
import com.im.contact.utils.LastSeenTimeUtils
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.widget.SettingClickable
import im.UserLastSeen
import im.UserStatus
import androidx.core.content.res.ResourcesCompat

object UserCardBindingAdapters {

    @JvmStatic
    @BindingAdapter("displayAvatar")
    fun bindAvatar(imageView: HeadImageView, state: UIState?) {
        // A query tid of -20600 is checked before anything else, including a null state or missing
        // contact, and shows the fixed self image with no frame.
        val isAISysMsgPage = state?.query?.tid == -20600L
        if (isAISysMsgPage) {
            imageView.setImageResource(R.drawable.im_contact_self)
            imageView.background = null
        } else if (state == null || state.contactId <= 0) {
            imageView.setImageResource(R.drawable.im_avatar_default)
            imageView.background = null
        } else {
            // The signed-in user's own avatar goes through the owner reload path. Any other
            // contact is loaded by id, narrowed to Int, along with its signature and pinned flag.
            if (state.contactId == CurrentUser.getUserId()) {
                imageView.reloadOwnerAvatar(false)
            } else {
                imageView.loadBuddyAvatar(state.contactId.toInt(), state.signature, state.pinned)
            }

            // sortOrder holds a team member type value. Owner and manager get a decor frame, and
            // -1 means no frame. Clearing the background in that case removes a frame left by an
            // earlier bind of a reused view.
            val background =
                when (state.sortOrder) {
                    TeamMemberType.Owner.value -> R.drawable.user_card_profile_avatar_decor_owner
                    TeamMemberType.Manager.value -> R.drawable.user_card_profile_avatar_decor_manager
                    else -> -1
                }
            if (background != -1) {
                imageView.setBackgroundResource(background)
            } else {
                imageView.background = null
            }
        }
    }

    @JvmStatic
    @BindingAdapter("displayConversationTags")
    fun bindConversationTags(settingClickable: SettingClickable, labels: List<Label>?) {
        val context = settingClickable.context
        // An empty list shows the empty tip in the prompt colour and stays visible. Only a null
        // list hides the row.
        if (labels.isNullOrEmpty()) {
            settingClickable.setSettingDisplayTextColor(ContextCompat.getColor(context, R.color.prompt_text))
            settingClickable.setSettingDisplayText(context.getString(R.string.tag_empty_tip))
        } else {
            settingClickable.setSettingDisplayTextColor(ContextCompat.getColor(context, R.color.title_font_main))
            // Names are joined with ", " in list order; for example [Work, Family] gives "Work,
            // Family".
            var text = ""
            for (label in labels) {
                text = if (TextUtils.isEmpty(text)) label.name else text + ", " + label.name
            }
            settingClickable.setSettingDisplayText(text)
        }
        settingClickable.visibility = if (labels == null) View.GONE else View.VISIBLE
    }

    @JvmStatic
    @BindingAdapter("displayIsolatedButton")
    fun bindIsolatedButton(v: TextView, state: UIState?) {
        val buttonsList = state?.buttonsField?.get()
        // This stays false unless every check below passes, and then the view is set to GONE.
        var shown = false

        // Only a single button is shown on its own
        if (state != null && state.friendFlag && buttonsList != null && buttonsList.size == 1) {
            val isolated = buttonsList[0]
            val desc = isolated.isolatedDesc
            // An incomplete description leaves the view hidden rather than showing a partly filled
            // button.
            if (desc.isComplete) {
                // The button object is stored in the view's tag, so anything holding the view can
                // read back which button it shows.
                v.tag = isolated

                // A colorRes of 0 means no colour was given, so the theme's default colour is used
                // for both the text and the icon tint.
                val color = if (desc.colorRes != 0) {
                    ApplicationUtil.getColor(desc.colorRes)
                } else {
                    AppearanceManager.getThemeColorDefault()
                }
                v.setTextColor(color)

                // If the drawable cannot be loaded, no compound drawables are set, and the view
                // keeps the ones it already had.
                ResourceCompat.getDrawable(v.context, desc.drawableRes)?.apply {
                    setTint(color)
                    v.setCompoundDrawablesRelativeWithIntrinsicBounds(this, null, null, null)
                }

                v.text = desc.getText()
                shown = true
            }
        }
        v.visibility = if (shown) View.VISIBLE else View.GONE
    }

    @JvmStatic
    @BindingAdapter(value = ["displayLastSeen", "accountText"], requireAll = false)
    fun bindLastSeen(v: TextView, lastSeen: UserLastSeen?, accountText: String?) {
        var text = ""
        var textColor = ApplicationUtil.getColor(R.color.prompt_text)
        // Non-empty accountText always wins, and last-seen is used only when there is no account
        // text. ONLINE shows the online string in the theme colour. Any other type gets formatted
        // time text in the prompt colour.
        if (lastSeen != null && TextUtils.isEmpty(accountText)) {
            if (lastSeen.type == UserLastSeen.Type.ONLINE) {
                text = ApplicationUtil.getResString(R.string.time_online)
                textColor = AppearanceManager.getThemeColorDefault()
            } else {
                text = LastSeenTimeUtils.getLastSeenText(lastSeen.lastSeenTimestamp, lastSeen.type)
            }
        } else {
            text = accountText ?: ""
        }

        v.setTextColor(textColor)
        v.setTextOrHide(text)
    }

    @JvmStatic
    @BindingAdapter("displayMemberType")
    fun bindMemberType(v: TextView, memberType: Int) {
        // -1 means no role. Any member type other than owner or manager leaves both values at -1
        // and hides the badge.
        var label = -1
        var color = -1
        if (memberType == TeamMemberType.Owner.value) {
            label = R.string.group_creator
            color = R.color.warning
        } else if (memberType == TeamMemberType.Manager.value) {
            label = R.string.group_admin
            color = R.color.auxiliary
        }

        if (label != -1) {
            v.setText(label)
            // The badge background is tinted with the role colour: warning for the owner,
            // auxiliary for a manager.
            v.backgroundTintList = ColorStateList.valueOf(ApplicationUtil.getColor(color))
        }
        v.visibility = if (label == -1) View.GONE else View.VISIBLE
    }

    @JvmStatic
    @BindingAdapter("displayStatusContent")
    fun bindStatusContent(v: TextView, userStatus: UserStatus?) {
        if (userStatus == null) {
            v.visibility = View.GONE
        } else if (userStatus.expire < TcpClient.getInstance(CurrentUser.getUserId()).serverTime && userStatus.expire != 0L) {
            v.visibility = View.GONE
        } else {
            if (TextUtils.isEmpty(userStatus.desc)) {
                v.visibility = View.GONE
            } else {
                v.visibility = View.VISIBLE
                v.text = userStatus.desc
            }
        }
    }

    /**
     * Shows the first present source in this order: a sticker with a file id, then a custom emoji,
     * then a static emoji path. It returns the view's load type, or null when nothing is shown and
     * the view is hidden.
     */
    @JvmStatic
    @BindingAdapter("displayStatusEmoji")
    fun bindStatusEmoji(view: StickerCustomEmojiView, userStatus: UserStatus?): StickerCustomEmojiView.LoadType? {
        if (userStatus == null) {
            view.visibility = View.GONE
            return null
        } else if (userStatus.hasSticker() && !TextUtils.isEmpty(userStatus.sticker.stickerFileId)) {
            // The pack id is widened to Long, and the sticker's width and height are copied onto
            // the StickerInfo after it is built.
            view.setSticker(StickerInfo(userStatus.sticker.stickerPackId.toLong(), userStatus.sticker).apply {
                width = userStatus.sticker.width
                height = userStatus.sticker.height
            })
        } else if (userStatus.hasCustomEmoji() && !TextUtils.isEmpty(userStatus.customEmoji.emoji)) {
            view.setCustomEmoji(userStatus.customEmoji.toDbCustomEmoji())
        } else if (!TextUtils.isEmpty(userStatus.emoji)) {
            view.setStaticPath(userStatus.emoji)
        } else {
            view.visibility = View.GONE
            return null
        }
        view.visibility = View.VISIBLE
        return view.loadType
    }

    /**
     * Both attribute names are listed and requireAll keeps its default, so data binding uses this
     * adapter only when a layout sets both.
     */
    @JvmStatic
    @BindingAdapter("displayUserMode", "focusUntil")
    fun bindUserMode(v: TextView, userStatus: UserStatus?, focusUntil: Long) {
        // Busy takes priority over focus. Focus is shown only when ContactUtils.isTimeBefore
        // returns true for the current user and focusUntil.
        val resId = if (userStatus?.busy == true) {
            R.string.state_busy
        } else if (ContactUtils.isTimeBefore(CurrentUser.getUserId(), focusUntil)) {
            R.string.state_focus
        } else {
            0
        }

        val resources = v.context.resources
        // The mode name is inserted into a format string. With no mode the text is empty.
        val text = if (resId != 0) {
            resources.getString(R.string.nt_user_card_last_seen_and_user_mode, resources.getString(resId))
        } else {
            ""
        }
        v.setTextOrHide(text)
    }

    /**
     * Replaces all four relative compound drawables: start gets the new drawable, and top, end and
     * bottom are cleared. An omitted attribute arrives as 0 (ID_NULL). For id that means no
     * drawable; for tintId it leaves the drawable untinted.
     */
    @JvmStatic
    @BindingAdapter(value = ["fixedDrawableStart", "fixedDrawableTint"], requireAll = false)
    fun bindFixedDrawableStart(v: TextView, id: Int, @ColorRes tintId: Int) {
        val drawable = (if (id != Resources.ID_NULL) ResourcesCompat.getDrawable(v.resources, id, null) else null)?.apply {
            if (tintId != Resources.ID_NULL) {
                setTint(ContextCompat.getColor(v.context, tintId))
            }
        }
        v.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    @JvmStatic
    @BindingAdapter(value = ["fixedDrawableEnd", "fixedDrawableEndTint"], requireAll = false)
    fun bindDrawableEnd(v: TextView, id: Int, @ColorRes tintId: Int) {
        // Same as bindFixedDrawableStart, for the end position; the start drawable is kept.
        val drawable = (if (id != Resources.ID_NULL) ResourcesCompat.getDrawable(v.resources, id, null) else null)?.apply {
            if (tintId != Resources.ID_NULL) {
                setTint(ContextCompat.getColor(v.context, tintId))
            }
        }
        // The array is ordered start, top, end, bottom, and only index 2 is replaced.
        val drawables = v.compoundDrawablesRelative
        v.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3])
    }
}
