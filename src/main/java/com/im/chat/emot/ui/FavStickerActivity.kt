/*
 * Shows the user's favourite stickers in a four-column grid and lets them add new ones from the
 * gallery, reorder them by dragging, and delete a selection. initViews wires up the grid, toolbar
 * and placeholder, then loads the favourites from UserStickerManager, reversed and capped at 120.
 * The same manager later pushes adds, removals and full replacements back through the listener
 * methods. The toolbar button toggles selection mode: entering it snapshots the list into
 * originalStickers, and leaving it either sends the reordered list to the manager or restores the
 * snapshot. StickerTouchCallback and StickerPreviewHelper read this activity's adapter and grid to
 * swap items and to show previews.
 */
package com.im.chat.emot.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.zenlenix.BaseApplication
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.chathistorycontent.bean.VideoImageBean
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.chat.chatwindow.helper.input.msg.MessageSender
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryCallbackHelper
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager
import com.im.chat.chatwindow.widgets.panels.input.gallery.PPictureActivity
import com.im.chat.emot.UploadSticker
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.UserStickerManager
import com.im.common.activity.BaseUI
import com.im.common.activity.DefaultTitleBarBuilder
import com.im.common.ktx.runInBackground
import com.im.common.network.tcp.TcpClient
import com.im.common.util.ChatViewUtilities
import com.im.common.view.tintview.TintCheckBox
import com.im.common.view.tintview.TintTextView
import com.im.setting.manager.SettingManager
import com.util.WaitDialog
import com.lorrotor.utilities.BaseAndroidUtilities

import java.util.ArrayList
import java.util.Collections

import kotlin.math.min

import transcode.StickerTranscoder

/**
 * 收藏表情
 */
class FavStickerActivity : BaseUI(), UserStickerManager.FavStickerListener, View.OnClickListener,
    TextWatcher {
    /**
     * Created in initViews. StickerTouchCallback reaches into it to swap items, so it must be set
     * before any drag can start.
     */
    lateinit var adapter: StickerGridAdapter
    /**
     * Copy of the grid order taken when selection mode starts. It is used to detect a reorder and
     * to put the old order back on back press or when the change is not sent.
     */
    private val originalStickers = mutableListOf<StickerInfo>()
    /**
     * Lazy, so that rv_fav is looked up only after setContentView. It is first touched in
     * initViews, where it is handed to the adapter.
     */
    private val previewHelper by lazy { StickerPreviewHelper(this, findViewById<View>(R.id.rv_fav)) }
    /**
     * Also lazy. A drag starts only through startDrag from a long click, because
     * StickerTouchCallback turns off long-press drag.
     */
    private val itemTouchHelper by lazy { ItemTouchHelper(StickerTouchCallback(this)) }

    private fun initViews() {
        val titleBarBuilder = DefaultTitleBarBuilder().apply {
            titleRes = R.string.setting_stickerpacket_favor
        }
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);
        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview)
            .setText(R.string.fav_sticker_arrange)
        // The arrange button starts hidden and is shown only once the loaded list turns out
        // non-empty.
        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview).setVisibility(View.GONE)
        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview)
            .setOnClickListener(this)
        findViewById<TintCheckBox>(R.id.tv_select_all).setOnClickListener(this);
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this);
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.rv_fav))
        findViewById<RecyclerView>(R.id.rv_fav).layoutManager = GridLayoutManager(this, 4);
        adapter = StickerGridAdapter(object : StickerGridAdapter.StickerGridListener {
            override fun onAddClicked() {
                // The add cell is ignored while selecting, so picking stickers cannot open the
                // gallery.
                if (!adapter.isSelectionMode())
                    openGalleryPicker()
            }

            override fun onItemLongClicked(holder: StickerGridAdapter.StickerViewHolder) {
                // Dragging is allowed only in selection mode.
                if (adapter.isSelectionMode()) {
                    itemTouchHelper.startDrag(holder)
                }
            }

            override fun onSelectionCountChanged(selectioncount: Int) {
                findViewById<TextView>(R.id.tv_select)
                    .text = getString(R.string.fav_sticker_select_count, selectioncount)
                // The select-all box mirrors the count: with 6 stickers and 6 selected it is
                // checked, with 5 selected it is not.
                findViewById<TintCheckBox>(R.id.tv_select_all)
                    .isChecked = selectioncount == adapter.getStickers().size
            }
        }, previewHelper)
        findViewById<RecyclerView>(R.id.rv_fav).adapter = adapter;
        // Loads asynchronously. The callback reverses the received list in place, so the last
        // stored favourite is shown first, then keeps at most 120; for example, 150 stored
        // stickers show as the newest 120.
        UserStickerManager.getInstance(accountId).getFavStickersAsync {
            Collections.reverse(it)
            val subList = it.subList(0, min(it.size, 120))
            adapter.setStickers(subList)
            findViewById<TintTextView>(R.id.action_bar_right_clickable_textview).visibility =
                if (subList.isEmpty()) View.GONE else View.VISIBLE
            updateEmptyState()
        }
        // The activity itself watches the count text, so afterTextChanged can resize the
        // neighbouring controls whenever the count changes.
        findViewById<TextView>(R.id.tv_select)
            .addTextChangedListener(this)
        findViewById<TextView>(R.id.tv_select).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            BaseApplication.getInstance().resources.getDimension(R.dimen.sp_14)
        );
        findViewById<TintCheckBox>(R.id.tv_select_all).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            BaseApplication.getInstance().resources.getDimension(R.dimen.sp_16)
        );
        findViewById<TextView>(R.id.tv_delete).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            BaseApplication.getInstance().resources.getDimension(R.dimen.sp_16)
        );
        // Appends the add-sticker prompt after two line breaks under the placeholder text. Only
        // that appended part becomes clickable.
        val text = SpannableString(
            findViewById<TextView>(R.id.tv_place_holder).text.toString()
                    + "\n\n" + resources.getString(R.string.sticker_add)
        )
        // The span starts at the old text length plus 2, skipping the two newline characters, and
        // runs to the end; a 10-character placeholder gives a span from 12 to the end. Its colour
        // follows the account's conversation theme colour.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                openGalleryPicker()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.setColor(ChatThemeUtils.getConversationColor(accountId.toInt()))
            }
        }, findViewById<TextView>(R.id.tv_place_holder).text.length + 2, text.length, 18
        )
        // A zero highlight removes the tint drawn on the pressed link. LinkMovementMethod is
        // needed for the ClickableSpan to receive taps.
        findViewById<TextView>(R.id.tv_place_holder).highlightColor = 0
        findViewById<TextView>(R.id.tv_place_holder).setMovementMethod(LinkMovementMethod.getInstance())
        findViewById<TextView>(R.id.tv_place_holder).text = text
    }

    private fun openGalleryPicker() {
        // Opens the gallery with a host that turns the chosen media into stickers instead of chat
        // messages. Most chat-related callbacks are empty or return fixed values.
        PPictureActivity.start(
            this,
            object : PPictureActivity.GalleryHost {
                override fun getSendTextResId(): Int {
                    return R.string.next
                }

                override fun getSelectedQuality(): Int {
                    return 1
                }

                // Called with the picked items while a wait dialog covers the work. Images use the
                // edited path when there is one and the file path otherwise, videos use their file
                // path, and any other payload or an empty path is skipped.
                override fun sendMsgList(
                    list: List<MessageSender.SendItem>,
                    type: Int
                ): Boolean {
                    val dialog = WaitDialog.show(this@FavStickerActivity as Context?)
                    val stickers = ArrayList<UploadSticker>();
                    for (sendItem in list) {
                        // 只处理图片和视频
                        if (sendItem.payload is VideoImageBean) {
                            (sendItem.payload as VideoImageBean).run {
                                val originImagePath: String? = if (fileType == VideoImageBean.TYPE_IMAGE) {
                                    if (TextUtils.isEmpty(getmEditImagePath()))
                                        filePath
                                    else
                                        getmEditImagePath()
                                } else if (fileType == VideoImageBean.TYPE_VIDEO) {
                                    filePath
                                } else null
                                if (originImagePath?.isNotEmpty() == true) {
                                    stickers.add(
                                        UploadSticker(
                                            originImagePath, imageQuality,
                                            fileType == VideoImageBean.TYPE_IMAGE,
                                            getIsGif()
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // Transcoding runs off the UI thread. The results are then handled on the UI
                    // thread: failed stickers are dropped, the survivors go to
                    // UploadStickerLauncher, and the dialog is dismissed in every case, including
                    // when nothing usable was picked.
                    runInBackground {
                        StickerTranscoder.transcodeAll(stickers)
                        BaseAndroidUtilities.runOnUiThread {
                            val transCodeFinishItemsSize = stickers.size;
                            stickers.removeIf { !it.isTransCodeSuccess() }
                            // A smaller size means at least one item failed. For example, 3 picked
                            // with 1 failure leaves 2 and shows the toast once.
                            if (transCodeFinishItemsSize != stickers.size) {
                                PopTipUtils.showShortToastRes(R.string.sticker_error_tip_non_conformance)
                            }
                            if (stickers.size > 0) {
                                UploadStickerLauncher.start(
                                    this@FavStickerActivity,
                                    stickers,
                                    SettingManager.getInstance(accountId).isDarkMode(null),
                                    true
                                )
                            }
                            dialog.dismiss()
                        }
                    }
                    // Returns true at once while the transcoding and upload continue
                    // asynchronously.
                    return true
                }

                override fun updateEdit() {
                }

                override fun updateGroup(isOriginChecked: Boolean) {
                }

                override fun getStartType(): Int {
                    return GalleryMediaManager.MODE_CAPTURE
                }

                override fun closeTab() {
                }

                override fun sendMsg(item: MessageSender.SendItem) {
                }

                override fun isOnlyImage(): Boolean {
                    return false
                }

                override fun isGroup(): Boolean {
                    return false
                }

                override fun getDialogId(): String {
                    return ""
                }

                override fun getTargetId(): String {
                    return ""
                }

                override fun getChatName(): String {
                    return ""
                }

                override fun onMediaQualityChanged(quality: Int) {
                }

                // The remaining selection, comment and spoiler state is delegated to
                // GalleryCallbackHelper, keyed by this host object.
                override fun getBubbleHandler(): BrowserTab? = GalleryCallbackHelper.getBubbleHandler(this)

                override fun isQualityVisible(): Boolean = GalleryCallbackHelper.isQualityVisible(this)

                override fun getMediaComments(): MediaUnifiedCommentsBean? = GalleryCallbackHelper.getMediaComments(this)

                override fun setMediaComments(comments: MediaUnifiedCommentsBean?) {
                    GalleryCallbackHelper.setMediaComments(this, comments)
                }

                @Suppress("UNCHECKED_CAST")
                override fun getSelectedMedia(): List<VideoImageBean>? =
                    GalleryCallbackHelper.getSelectedMedia(this) as List<VideoImageBean>?

                @Suppress("UNCHECKED_CAST")
                override fun getSelectedNames(): List<String>? =
                    GalleryCallbackHelper.getSelectedNames(this) as List<String>?

                override fun saveSelection(selection: List<VideoImageBean>?) {
                    GalleryCallbackHelper.saveSelection(this, selection)
                }

                override fun setSpoilerEnabled(enabled: Boolean) {
                    GalleryCallbackHelper.setSpoilerEnabled(this, enabled)
                }

                override fun isSpoilerEnabled(): Boolean = GalleryCallbackHelper.isSpoilerEnabled(this)

                override fun isEditable(): Boolean = GalleryCallbackHelper.isEditable(this)

                override fun setOriginalEnabled(enabled: Boolean) {
                    GalleryCallbackHelper.setOriginalEnabled(this, enabled)
                }

            })
    }

    /**
     * While selection mode is on, the bottom group is shown and the button reads done; otherwise
     * the group is hidden and the button reads arrange.
     */
    private fun setEditMode(mode: Boolean) {
        adapter.isSelectionMode = mode
        findViewById<Group>(R.id.tv_group).visibility =
            if (adapter.isSelectionMode) View.VISIBLE else View.GONE
        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview)
            .setText(if (adapter.isSelectionMode) R.string.done else R.string.fav_sticker_arrange)
    }

    /**
     * Applies one change pushed by UserStickerManager to the shown list with fine-grained
     * notifications, so only the affected cells update.
     */
    private fun addOrRemoveSticker(stickerInfo: StickerInfo, add: Boolean) {
        val stickers = adapter.getStickers()
        if (add) {
            // 如果不在列表中, 则把新添加的放到收藏表情首位
            if (!stickers.contains(stickerInfo)) {
                // 如果列表已满, 移除最后一个
                if (stickers.size >= 120) {
                    // At the 120 cap the last item is dropped first. With 120 items it removes
                    // index 119, and because the size is now 119, it notifies position 119.
                    stickers.removeAt(stickers.size - 1)
                    adapter.notifyItemRemoved(stickers.size)
                }
                stickers.add(0, stickerInfo)
                adapter.notifyItemInserted(0)
            }
        } else {
            // A sticker that is not in the shown list, such as one beyond the 120 shown, gives -1,
            // and nothing changes.
            val indexOf = stickers.indexOf(stickerInfo)
            if (indexOf >= 0) {
                stickers.removeAt(indexOf)
                adapter.notifyItemRemoved(indexOf)
            }
        }
        // Runs after either branch, so the placeholder appears once the last sticker goes.
        updateEmptyState()
    }

    /**
     * 更新空列表状态
     */
    private fun updateEmptyState() {
        // Exactly one of the grid and the placeholder is visible at a time.
        val empty = adapter.getStickers().isEmpty()
        findViewById<RecyclerView>(R.id.rv_fav).visibility =
            if (empty) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_place_holder).visibility =
            if (empty) View.VISIBLE else View.GONE
    }

    override fun onFavStickerAdded(stickerInfo: StickerInfo) {
        addOrRemoveSticker(stickerInfo, true)
    }

    override fun onFavStickerRemoved(stickerInfo: StickerInfo) {
        addOrRemoveSticker(stickerInfo, false)
    }

    /**
     * Replaces the whole list. It reverses the given list in place, so the caller's list is
     * changed, caps the result at 120, and leaves selection mode, which drops any unsaved order.
     */
    override fun onFavStickersChanged(stickers: List<StickerInfo>) {
        Collections.reverse(stickers)
        val subList = stickers.subList(0, min(stickers.size, 120))
        // Visibility is based on the uncapped list, which is empty exactly when the capped list
        // is.
        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview).visibility =
            if (stickers.isEmpty()) View.GONE else View.VISIBLE
        adapter.setStickers(subList)
        setEditMode(false)
        updateEmptyState()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The preview layout exists only while the window is attached and is hidden on detach.
        previewHelper.initPreviewLayout()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        previewHelper.hidePreviewLayout()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The preview helper sees every touch first. Events it consumes never reach the grid or
        // any other view.
        if (previewHelper.onTouchEvent(ev))
            return true
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fav_sticker)
        // ButterKnife binding and initViews must follow setContentView, because both look up views
        // in the inflated layout.
        ButterKnife.bind(this)
        initViews()
        // Registered after initViews, so pushed updates land on an adapter that already exists. It
        // is unregistered in onDestroy.
        UserStickerManager.getInstance(accountId).addFavStickerChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<TextView>(R.id.tv_select)
            .removeTextChangedListener(this)
        UserStickerManager.getInstance(accountId).removeFavStickerChangeListener(this)
    }

    override fun onBackPressed() {
        // In selection mode, back cancels instead of closing: the snapshot order is put back if
        // the grid was reordered, and selection mode is left.
        if (adapter.isSelectionMode) {
            if (originalStickers != adapter.getStickers()) {
                adapter.setStickers(originalStickers)
            }
            setEditMode(false)
        } else
            super.onBackPressed()
    }

    override fun onSwipeFinish() {
        super.onSwipeFinish()
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Arrange/done button: it unchecks select-all and flips the mode, and entering the
            // mode snapshots the current order.
            com.dorlalor.im.R.id.action_bar_right_clickable_textview -> {
                findViewById<TintCheckBox>(R.id.tv_select_all).isChecked = false;
                setEditMode(!adapter.isSelectionMode)
                val stickers = adapter.getStickers()
                if (adapter.isSelectionMode) {
                    originalStickers.clear()
                    originalStickers.addAll(stickers)
                } else {
                    // 退出编辑模式
                    // 收藏表情有变化, 且已连接服务器
                    if (originalStickers != stickers && TcpClient.getInstance(accountId).connectState == TcpClient.ConnectState.connected) {
                        // The copy is reversed back into stored order, undoing the display
                        // reversal, so the first shown item goes last.
                        val favStickers = ArrayList(stickers)
                        favStickers.reverse()
                        UserStickerManager.getInstance(accountId)
                            .updateFavStickers(favStickers, true)
                    } else
                        adapter.setStickers(originalStickers)
                    // The snapshot is dropped after use in either branch.
                    originalStickers.clear()
                }
            }

            com.dorlalor.im.R.id.tv_select_all -> {
                // Select-all acts only in selection mode. The box's new checked state decides
                // between selecting everything and clearing the selection.
                if (adapter.isSelectionMode)
                    if (findViewById<TintCheckBox>(R.id.tv_select_all).isChecked) {
                        adapter.selectAll()
                    } else {
                        adapter.clearSelection()
                    }
            }

            com.dorlalor.im.R.id.tv_delete -> {
                // Confirmation dialog for deleting the selection, built as a full-screen
                // bottom-style dialog. Touching outside it cancels it.
                object : Dialog(this, R.style.bottomDialog) {
                    override fun onCreate(savedInstanceState: Bundle?) {
                        super.onCreate(savedInstanceState)
                        requestWindowFeature(Window.FEATURE_NO_TITLE);
                        val inflate = LayoutInflater.from(this@FavStickerActivity)
                            .inflate(R.layout.dialog_sticker_remove_fav_confirm, null)
                        inflate.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                        // The inflated root fills the screen, so a click on it outside the content
                        // dismisses the dialog.
                        inflate.setOnClickListener { dismiss() }
                        // Confirming removes the selected items from the adapter, passes a copy of
                        // what was removed to UserStickerManager, then leaves selection mode.
                        inflate.findViewById<View>(com.dorlalor.im.R.id.tv_delete).setOnClickListener {
                            // 移除选中收藏
                            UserStickerManager.getInstance(accountId)
                                .updateFavStickers(ArrayList(adapter.removeSelected()), false)
                            setEditMode(false)
                            dismiss()
                        }
                        inflate.findViewById<View>(com.dorlalor.im.R.id.tv_cancel).setOnClickListener { dismiss() }
                        val drawable = GradientDrawable();
                        drawable.setColor(resources.getColor(R.color.white));
                        // Eight radii, x then y for each corner starting top-left: the top two
                        // corners round at 12dp and the bottom two stay square.
                        drawable.cornerRadii = floatArrayOf(
                            BaseAndroidUtilities.dp(12f).toFloat(),
                            BaseAndroidUtilities.dp(12f).toFloat(),
                            BaseAndroidUtilities.dp(12f).toFloat(),
                            BaseAndroidUtilities.dp(12f).toFloat(),
                            0f, 0f, 0f, 0f
                        )
                        inflate.findViewById<View>(R.id.content).background = drawable
                        setContentView(inflate)
                        // The window is stretched to full screen after setContentView, so the
                        // full-size root view really covers the screen and catches outside taps.
                        window?.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                }.also { it.setCanceledOnTouchOutside(true) }.show()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * Runs after the count text changes. Both updates are posted so they run after the next layout
     * pass, when tv_select's new edges are known.
     */
    override fun afterTextChanged(s: Editable) {
        findViewById<TextView>(R.id.tv_select).post {
            // Limits select-all to the room left of tv_select minus 16dp and 8dp of spacing. For
            // example, a left edge at 300px with dp16 = 48 and dp8 = 24 gives 228px.
            findViewById<TintCheckBox>(R.id.tv_select_all).maxWidth =
                findViewById<TextView>(R.id.tv_select).left - BaseLayout.getDp16() - BaseLayout.getDp8()
        }
        findViewById<TextView>(R.id.tv_delete).post {
            findViewById<TextView>(R.id.tv_delete).maxWidth =
                ChatViewUtilities.getScreenHeight() - findViewById<TextView>(R.id.tv_select).right - BaseLayout.getDp16() - BaseLayout.getDp8()
        }
    }

}
