/*
 * Turns a user status into a descriptor for either a sticker or a custom emoji, then loads that
 * item's pack and data in the background so a view can draw it and a dialog can show the pack.
 * getEmojiDescriptor picks the subclass from the status fields, and each subclass starts its loads
 * in init and stores the results in private fields as they arrive. The pack name is published
 * through value, which marks the descriptor as set and forwards the name to callback. Until the
 * matching load finishes, applyTo returns false and createDialog returns null.
 */
package com.im.contact.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View

import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.chat.emot.sticker.GlobalStickerLoader
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.StickerPackInfo
import com.im.chat.emot.sticker.UserStickerManager
import com.im.chat.emot.sticker.createStickerDialogCallback
import com.im.chat.emot.ui.StickerCustomEmojiView
import com.im.chat.emot.widget.AbsShowDialog
import com.im.chat.emot.widget.ShowCustomEmojiDialog
import com.im.chat.emot.widget.ShowStickerDialog
import com.im.chat.emot.widget.StickerDialogParams
import com.im.common.ktx.ViewUtils
import com.im.common.ktx.work

import im.CustomEmoji
import im.Sticker
import im.UserStatus

sealed class EmojiDescriptor {

    companion object {
        /**
         * A sticker with a non-empty file id wins over a custom emoji when both are present. The
         * sticker branch reports asynchronously on the main thread, while the custom emoji and
         * empty branches call onResult at once on the caller's thread.
         */
        fun UserStatus.getEmojiDescriptor(
            uid: Long,
            onResult: (EmojiDescriptor?) -> Unit
        ) {
            if (hasSticker() && !TextUtils.isEmpty(sticker.stickerFileId)) {
                work {
                    val stickerManager = UserStickerManager.getInstance(uid)
                    val fileId = this@getEmojiDescriptor.sticker.stickerFileId
                    // A file id that hasFavStickerFileId reports for this uid gives no descriptor,
                    // so onResult receives null.
                    if (stickerManager.hasFavStickerFileId(fileId)) {
                        // If the work block already runs on the main thread, onResult is called
                        // inline; otherwise it is posted, so this branch always answers on the
                        // main thread.
                        if (ApplicationUtil.isMainThread()) {
                            onResult(null)
                        } else {
                            ApplicationUtil.runOnMain {
                                onResult(null)
                            }
                        }
                    } else {
                        if (ApplicationUtil.isMainThread()) {
                            onResult(StickerDescriptor(this@getEmojiDescriptor.sticker))
                        } else {
                            ApplicationUtil.runOnMain {
                                onResult(StickerDescriptor(this@getEmojiDescriptor.sticker))
                            }
                        }
                    }
                }
            } else if (hasCustomEmoji()) {
                onResult(CustomEmojiDescriptor(customEmoji))
            } else {
                onResult(null)
            }
        }
    }

    /**
     * The pack load and the sticker load are independent, so pack (and with it value) and info may
     * arrive in either order.
     */
    class StickerDescriptor(srcSticker: Sticker) : EmojiDescriptor() {
        private var pack: StickerPackInfo? = null
        private var info: StickerInfo? = null

        init {
            LogUtils.verbose(
                "BF109",
                "try load sticker descriptor: pId = ${srcSticker.stickerPackId}, fId = ${srcSticker.stickerFileId}"
            )

            // The pack id is converted to Long for the loader, and this result is the only thing
            // that sets value for a sticker.
            GlobalStickerLoader.getStickerPackAsync(srcSticker.stickerPackId.toLong(), true) { pack ->
                onPackLoaded(pack)
            }

            GlobalStickerLoader.getStickerAsync(
                srcSticker.stickerPackId.toLong(),
                srcSticker.stickerFileId,
                srcSticker.thumbFileId
            ) { info ->
                onInfoLoaded(info)
            }
        }

        private fun onPackLoaded(pack: StickerPackInfo?) {
            LogUtils.verbose(
                "BF109",
                "find sticker pack, pId = ${pack?.packId}, pName = ${pack?.name}"
            )
            setPack(pack)
        }

        private fun onInfoLoaded(info: StickerInfo?) {
            LogUtils.verbose(
                "BF109",
                "find sticker info, fId = ${info?.fileId}, emoji = ${info?.shortCut}"
            )
            // Storing info notifies nobody, so only applyTo calls made after this point can draw
            // the sticker.
            this.info = info
        }

        private fun setPack(pack: StickerPackInfo?) {
            this.pack = pack
            // A null pack still assigns "" and marks the descriptor as set, so a callback receives
            // an empty name rather than waiting forever.
            value = pack?.name ?: ""
        }

        /**
         * The view is updated only when info has loaded, and true reports that it was; false lets
         * the caller handle a sticker that has not loaded yet.
         */
        override fun applyTo(view: StickerCustomEmojiView): Boolean {
            return info?.let {
                view.setSticker(it)
                true
            } ?: false
        }

        /**
         * The dialog is already shown when it is returned; null means the pack has not arrived
         * yet.
         */
        override fun createDialog(context: Context): Dialog? {
            if (pack == null) {
                return null
            }
            val pack = this.pack ?: return null
            val dialog = ShowStickerDialog(context, pack, "")
            dialog.showWithParams(
                null,
                StickerDialogParams(true, true, false, false, true),
                createStickerDialogCallback(context, dialog, null)
            )
            return dialog
        }
    }

    /**
     * The pack comes from an async loader callback, while the emoji itself is fetched inside a
     * work block and written back on the main thread.
     */
    class CustomEmojiDescriptor(srcCustomEmoji: CustomEmoji) : EmojiDescriptor() {
        private var pack: RowCustomEmojiPack? = null
        private var emoji: RowCustomEmojiPack.RowCustomEmoji? = null

        init {
            LogUtils.verbose(
                "BF109",
                "try load custom emoji descriptor: pId = ${srcCustomEmoji.packId}, eId = ${srcCustomEmoji.customEmojiId}"
            )
            GlobalStickerLoader.getCustomEmojiPackAsync(srcCustomEmoji.packId, true) { pack ->
                onPackLoaded(pack)
            }
            work {
                val emoji = GlobalStickerLoader.getCustomEmoji(
                    srcCustomEmoji.packId,
                    srcCustomEmoji.customEmojiId,
                    true
                )
                LogUtils.verbose(
                    "BF109",
                    "find custom emoji pack, eId = ${emoji?.emojiId}, emoji = ${emoji?.emoji}"
                )
                // setEmoji always runs on the main thread, which keeps the emoji write on the same
                // thread that applyTo reads it from.
                if (ApplicationUtil.isMainThread()) {
                    setEmoji(emoji)
                } else {
                    ApplicationUtil.runOnMain {
                        setEmoji(emoji)
                    }
                }
            }
        }

        private fun onPackLoaded(pack: RowCustomEmojiPack?) {
            LogUtils.verbose(
                "BF109",
                "find custom emoji pack, pId = ${pack?.getPackId()}, pName = ${pack?.getName()}"
            )
            setPack(pack)
        }

        private fun setEmoji(emoji: RowCustomEmojiPack.RowCustomEmoji?) {
            this.emoji = emoji
        }

        private fun setPack(pack: RowCustomEmojiPack?) {
            this.pack = pack
            value = pack?.name ?: ""
        }

        /**
         * Returns true only after the loaded emoji has been passed to the view.
         */
        override fun applyTo(view: StickerCustomEmojiView): Boolean {
            return emoji?.let {
                view.setCustomEmoji(it)
                true
            } ?: false
        }

        override fun createDialog(context: Context): Dialog? {
            if (pack == null) {
                return null
            }
            // The non-null assertion relies on the null check just above. The listener anchors the
            // dialog to the context's decor view.
            val dialog = ShowCustomEmojiDialog(context, pack!!)
            dialog.showForEmoji(null, StickerDialogParams(true, false),
                object : AbsShowDialog.SendListener<RowCustomEmojiPack.RowCustomEmoji> {
                    override fun getAnchorView(): View? {
                        return with(ViewUtils) { context.getDecorView() }
                    }

                    override fun onSelected(data: RowCustomEmojiPack.RowCustomEmoji) {
                    }

                    override fun onSend(
                        data: RowCustomEmojiPack.RowCustomEmoji,
                        first: Boolean,
                        second: Boolean,
                        third: Boolean
                    ) {
                    }
                })
            return dialog
        }
    }

    /**
     * Assigning a callback calls it right away when a value already exists, so a listener added
     * after loading still gets the current pack name.
     */
    var callback: ((String) -> Unit)? = null
        set(value) {
            field = value
            notifyCallback()
        }

    /**
     * This flag tells an unset value apart from one set to an empty string, because both read as
     * "".
     */
    private val hasValue = booleanArrayOf(false)

    /**
     * Only the subclasses assign value. Each assignment marks the descriptor as set and notifies
     * the callback, so a repeated pack load notifies again.
     */
    var value: String = ""
        protected set(value) {
            field = value
            hasValue[0] = true
            notifyCallback()
        }

    val isSet: Boolean
        get() = hasValue[0]

    /**
     * Both setters call this; it does nothing until value has been assigned at least once.
     */
    private fun notifyCallback() {
        if (isSet) {
            callback?.invoke(value)
        }
    }

    abstract fun applyTo(view: StickerCustomEmojiView): Boolean

    abstract fun createDialog(context: Context): Dialog?

}
