/*
 * Shows a blurred, dimmed overlay menu for one manual-download row. The tapped row's card is
 * redrawn near its on-screen position, with a short list of actions under it. At construction the
 * activity window is captured and blurred, and the tapped view's rectangle is stored. onCreate
 * then sets ContainerView as content, builds the menu list from the download's state and refreshes
 * MenuAdapter. ContainerView measures and places the card and the list, and for paused or
 * downloading rows passes a listener that rewrites the card's progress bar and size text. Each
 * MenuViewHolder maps its action to a manual-download manager call, chat navigation or the
 * onSelect callback, then dismisses.
 */
package com.im.common.filetransfer.manual

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.connection.ManagerRegistry
import com.zenlenix.BaseActivity
import com.zenlenix.BaseAlertDialog
import com.zenlenix.database.RowManualDownload
import com.zenlenix.utils.AppFileUtils
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.chat.MessageForwardHelper
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.message.imMsgCenter.ImMessageCache
import com.im.common.activity.BaseUI
import com.im.common.ktx.loadImage
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.common.util.ChatViewUtilities
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintBgImageView
import com.im.common.view.tintview.TintImageView
import com.im.common.view.tintview.TintTextView
import com.im.main.CurrentUser
import com.im.main.MainActivity
import com.im.setting.appearance.AppearanceManager
import com.im.setting.crash.ByteCountFormatter
import com.im.user.UserIntentHelper
import com.lorrotor.immersion.Immersion
import com.lorrotor.ui.fits.FitsMode
import com.lorrotor.utilities.BaseAndroidUtilities
import com.lorrotor.utilities.ImageUtilities

/**
 * context must be an Activity, because it is cast to one for the window capture and the immersion
 * setup. clickView is read only once, in init, for its visible rectangle.
 */
class ItemMenuDialog(
    context: Context,
    clickView: View,
    private val download: RowManualDownload
) : BaseAlertDialog(context, R.style.BlurMenuDialog) {

    /**
     * Blurred copy of the window, made once in init and painted first in ContainerView.onDraw, so
     * it shows the screen as it was when the dialog was built.
     */
    private val background: BitmapDrawable
    /**
     * Bounds of the tapped view in global coordinates. onLayout reads it to place the card, and
     * onAttachedToWindow reads it for the entry animation.
     */
    private val clickRect = Rect()
    private val activity: Activity = context as Activity
    private val rootView by lazy { ContainerView(context) }
    /**
     * Called by the SELECT action just before the dialog closes; when it is null, SELECT only
     * dismisses.
     */
    var onSelect : (() -> Unit)? = null

    /**
     * One row of the action list: the label text, the icon resource and the action that the click
     * handler switches on.
     */
    class ItemMenu(val name: String, @DrawableRes val iconRes: Int, val action : ItemAction) {

        enum class ItemAction {
            RAISE,
            CANCEL,
            DELETE_CACHE,
            VIEW_IN_CHAT,
            SELECT
        }
    }

    init {
        val decorView = activity.window.decorView
        this@ItemMenuDialog.background = blurBackground(decorView)
        // getGlobalVisibleRect fills clickRect with only the visible part of the view, so a row
        // that is partly off screen gives a clipped rectangle.
        clickView.getGlobalVisibleRect(clickRect)
    }

    /**
     * Captures a bitmap of the view through ChatViewUtilities and blurs it with ImageUtilities.
     * The bounds are set to the view's width and height, so draw() fills that area whatever the
     * bitmap's pixel size.
     */
    private fun blurBackground(backup: View): BitmapDrawable {
        val blurBitmap = ImageUtilities.blurWallpaper(
            ChatViewUtilities.captureScaledViewBitmap(backup),
            6
        )
        val backgroundDrawable = BitmapDrawable(
            context.resources,
            blurBitmap
        )
        backgroundDrawable.setBounds(
            0, 0, backup.width, backup.height
        )
        return backgroundDrawable
    }

    /**
     * Picks three actions by state. Any state other than STATE_DONE gives raise priority, cancel
     * and view in chat. STATE_DONE gives delete cache, view in chat and multiple selection. List
     * order here is the on-screen order, and the last entry's divider is hidden.
     */
    protected fun buildMenus(): List<ItemMenu> {
        val menus = ArrayList<ItemMenu>()
        if (download.getState() != RowManualDownload.STATE_DONE) {
            menus.add(ItemMenu(ApplicationUtil.getResString(R.string.chat_download_raise_priority), R.drawable.raise_priority, ItemMenu.ItemAction.RAISE))
            menus.add(ItemMenu(ApplicationUtil.getResString(R.string.local_file_cancel_download), R.drawable.reminder_circle_close, ItemMenu.ItemAction.CANCEL))
            menus.add(ItemMenu(ApplicationUtil.getResString(R.string.download_view_in_chat), R.drawable.media_browse_menu_icon_viewinchat, ItemMenu.ItemAction.VIEW_IN_CHAT))
        } else {
            menus.add(ItemMenu(ApplicationUtil.getResString(R.string.downloaded_cache_delete), R.drawable.del_and_quit, ItemMenu.ItemAction.DELETE_CACHE))
            menus.add(ItemMenu(ApplicationUtil.getResString(R.string.download_view_in_chat), R.drawable.media_browse_menu_icon_viewinchat, ItemMenu.ItemAction.VIEW_IN_CHAT))
            menus.add(ItemMenu(ApplicationUtil.getResString(R.string.multiple_selection), R.drawable.send_receipt_icon, ItemMenu.ItemAction.SELECT))
        }
        return menus
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status bar text is made dark whenever the current user's chat theme is not night mode.
        val isLightMode = !ChatThemeUtils.isNightMode(CurrentUser.getUserId())
        Immersion.with(activity, this)
            .statusBarDarkFont(isLightMode)
            .transparentNavigationBar()
            .navigationBarDarkIcon(true)
            .init()
        // Content is set before menus exist, so the adapter first reports zero items. Assigning
        // menus and then calling notifyDataSetChanged is what fills the list.
        setContentView(rootView)
        menus = buildMenus()
        rootView.containerAdapter.notifyDataSetChanged()
    }


    /**
     * Full-screen root that paints the blur and the dim layer itself. It holds two children: the
     * inflated download card and the action list, which does not scroll.
     */
    inner class ContainerView(context: Context) : BaseLayout(context) {

        private val list = RecyclerView(context)
        private val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_manual_download, null)
        /**
         * Set in onMeasure and compared in onLayout to decide whether the card can stay at the
         * tapped row.
         */
        private var contentHeight = 0
        private val adapter = MenuAdapter()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private var progressListener: FileDownloadListener? = null
        private val dp8: Int = getDp8()
        private val dp32: Int = getDp32()
        private val dp44: Int = getDp44()

        init {
            // A ViewGroup skips onDraw by default; clearing this flag lets onDraw paint the
            // blurred background.
            setWillNotDraw(false)
            bindItemView()
            itemView.setBackgroundResource(R.drawable.bg_dialog_rectangle_white_bg)
            addView(itemView)
            // Scrolling is turned off because onMeasure sizes the list exactly to its rows.
            list.setLayoutManager(object:LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false){
                override fun canScrollVertically(): Boolean {
                    return false
                }
            })
            list.setAdapter(adapter)
            list.setItemViewCacheSize(5)
            list.setBackgroundResource(R.drawable.bg_dialog_rectangle_gray_bg)
            addView(list)
            // Taps that reach the container itself close the dialog.
            this.setOnClickListener {
                dismiss()
            }
        }

        val containerAdapter: MenuAdapter get() = adapter

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // FLAG_IGNORE_GLOBAL_SETTING makes the tap vibrate even when haptic feedback is turned
            // off system-wide.
            performHapticFeedback(
                HapticFeedbackConstants.KEYBOARD_TAP,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
            // The list grows from half to full size over 100 ms. Its pivot is set to the top-left
            // corner, so it expands rightward and downward from that corner.
            ValueAnimator.ofFloat(0.5f, 1f)
                .apply {
                    addUpdateListener { anim->
                        val animatedValue = anim.animatedValue as Float
                        list.pivotX = 0f
                        list.pivotY = 0f
                        list.scaleX = animatedValue
                        list.scaleY = animatedValue
                    }
                    duration = 100
                }
                .start()
            // Start the card at the clicked row's width and shrink it to the inset width
            val menuScale = clickRect.width() * 1f / (clickRect.width() - dp8 * 2)
            // Example: if the row is 1080 pixels wide and dp8 is 24 pixels, menuScale is 1080 /
            // 1032 ≈ 1.047. The card then narrows from that scale back to 1.
            ObjectAnimator.ofFloat(itemView, "scaleX", menuScale, 1f)
                .apply {
                    duration = 100
                }
                .start()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            progressListener?.let {
                // When the view leaves the window, the same listener is passed to
                // FileTranslateHelper.attachListener for this file id.
                FileTranslateHelper.attachListener(download.getFileId(), it)
            }
        }

        override fun onDraw(canvas: Canvas) {
            // Draws the blurred screenshot first, then a translucent black rectangle over the
            // whole view to dim it.
            this@ItemMenuDialog.background.draw(canvas)
            paint.color = 0x4D000000
            canvas.drawRect(
                0f, 0f, measuredWidth.toFloat(),
                measuredHeight.toFloat(), paint
            )
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            // Keep the card at the clicked row if everything fits below it, otherwise anchor to the bottom
            val i: Int = if (clickRect.top + contentHeight + dp32 * 2 <= bottom) {
                clickRect.top
            } else {
                // Example: clickRect.top 1500, contentHeight 400, dp32 96 and bottom 2000 give
                // 1500 + 400 + 192 = 2092, which is more than 2000. The card top is then bottom
                // minus the list height, dp8, the card height and dp32, leaving dp32 of space
                // under the list.
                bottom - list.measuredHeight - dp8 - itemView.measuredHeight - dp32
            }
            // The card is inset dp8 from the left edge; its width comes from onMeasure, which is
            // the parent width minus two dp8.
            itemView.layout(dp8, i, dp8 + itemView.measuredWidth, i + itemView.measuredHeight)
            // The list is right-aligned with a dp8 margin and sits dp8 below the card.
            val currentLeftPosition = right - dp8 - list.measuredWidth
            list.layout(
                currentLeftPosition,
                i + itemView.measuredHeight + dp8,
                currentLeftPosition + list.measuredWidth,
                i + itemView.measuredHeight + dp8 + list.measuredHeight
            )
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The card width is the available width minus dp8 on each side.
            val width = getMeasureSize(widthMeasureSpec) - dp8 * 2
            itemView.measure(makeExactSpec(width), 0)
            measureChild(
                itemView,
                makeExactSpec(width),
                makeExactSpec(itemView.measuredHeight)
            )
            val currentHeight = 0 + itemView.measuredHeight + dp8
            // Each menu row gets dp44 of height, so three actions need 3 × dp44. Before menus is
            // set, the list measures to zero height.
            val menuHeight = if (menus != null) {
                menus!!.size * dp44
            } else 0
            contentHeight = currentHeight + currentHeight
            // The list width is a fixed 250 dp, whatever the screen width.
            list.measure(
                makeExactSpec(BaseAndroidUtilities.dp(250f)),
                makeExactSpec(menuHeight)
            )
            // The container always takes the full size it is offered.
            setMeasuredDimension(
                getMeasureSize(widthMeasureSpec),
                getMeasureSize(heightMeasureSpec)
            )
        }

        /**
         * Fills the card from the download row once, when the container is built. Later only the
         * progress bar and the size text change, through the listener.
         */
        fun bindItemView() {
            itemView.findViewById<TintTextView>(R.id.fileName).text = download.getFileName()
            itemView.findViewById<View>(R.id.divider).visibility = View.INVISIBLE
            itemView.findViewById<ProgressBar>(R.id.progressbar).progressTintList =
                ColorStateList.valueOf(
                    AppearanceManager.getChatBackgroundColor(
                        CurrentUser.getUserId()
                    )
                )
            // A finished download shows the done icon instead of a progress bar.
            itemView.findViewById<ProgressBar>(R.id.progressbar).visibility =
                if (download.getState() == RowManualDownload.STATE_DONE) View.GONE else View.VISIBLE
            itemView.findViewById<TintBgImageView>(R.id.downloadOk).visibility =
                if (download.getState() == RowManualDownload.STATE_DONE) View.VISIBLE else View.GONE
            itemView.findViewById<TintImageView>(R.id.state).visibility = View.GONE
            // The sender text reads " · sender", or " · sender -> dialog" when dialogName is not
            // empty.
            var name = " · " + download.senderName
            if (!TextUtils.isEmpty(download.dialogName)) {
                name += " -> " + download.dialogName
            }
            itemView.findViewById<EmojiAppCompatTextView>(R.id.senderInfo).text = name
            itemView.findViewById<AppCompatTextView>(R.id.fileSize).text =
                AppFileUtils.formatSizeWithUnit(download.getFileSize().toDouble())
            // A null or empty thumbnail array falls back to an icon chosen from the file name.
            if (download.getThumbnail() != null && download.getThumbnail().size != 0) {
                itemView.findViewById<AppCompatImageView>(R.id.fileThumb).loadImage(download.getThumbnail())
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.fileThumb).loadImage(FileTypeUtils.getIconResFromPath(download.getFileName()))
            }

            // Progress is followed only for paused or downloading rows; rows in any other state
            // keep the static size text.
            if (this@ItemMenuDialog.download.getState() == RowManualDownload.STATE_PAUSE
                || this@ItemMenuDialog.download.getState() == RowManualDownload.STATE_DOWNLOADING
            ) {
                progressListener = object : FileDownloadListener() {
                    fun updateProgress(progress: Long?, total: Long?) {
                        var total = total
                        // A missing or zero total falls back to the stored file size.
                        if (total == null || total == 0L) {
                            total = download.getFileSize()
                        }
                        // Example: progress 512 with total 2048 gives 25. Progress 0 gives 0,
                        // which the next step raises to 1, so a started download shows a sliver.
                        var percent = ((progress ?: 0L) * 1f / total * 100).toInt()
                        if (percent == 0) {
                            percent = 1
                        }
                        val progressBar = itemView.findViewById<ProgressBar>(R.id.progressbar)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Animated updates need API 24. When the bar still reads 0, the first
                            // update jumps straight to the value instead of animating.
                            if (progressBar.progress != 0) {
                                progressBar.setProgress(percent, true)
                            } else {
                                progressBar.progress = percent
                            }
                        } else {
                            progressBar.progress = percent
                        }
                        // The size text changes from the total size to "downloaded/total", both
                        // formatted by ByteCountFormatter.
                        val desp =
                            ByteCountFormatter.format((progress ?: 0L)) + "/" + ByteCountFormatter.format(
                                total
                            )
                        itemView.findViewById<AppCompatTextView>(R.id.fileSize).text = desp
                    }

                    // Failure and success also redraw from the task's own progress and size. A
                    // null task gives 0 progress over the stored file size.
                    override fun onFail(task: DownloadTask?, errno: Int, desp: String?) {
                        updateProgress(task?.progress, task?.fileSize)
                    }

                    override fun onProgress(
                        task: DownloadTask?, total: Long,
                        progress: Long, speed: Long
                    ) {
                        updateProgress(progress, total)
                    }

                    override fun onSuccess(task: DownloadTask?) {
                        updateProgress(task?.progress, task?.fileSize)
                    }
                }
                // Hands the listener to FileTranslateHelper.downloadFileTask for this file id.
                FileTranslateHelper.downloadFileTask(download.getFileId(), progressListener)
            }
        }
    }

    /**
     * Inflated without a parent. The bound ItemMenu is kept so the click handler knows which
     * action to run.
     */
    inner class MenuViewHolder(context: Context) :
        RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_manual_dialog, null)) {

        private var menu: ItemMenu? = null

        init {
            itemView.setOnClickListener {
                // Each manager action passes this dialog's single download to the current user's
                // manual download manager, then dismisses. A holder clicked before bind has a null
                // action and only dismisses.
                when (menu?.action) {
                    ItemMenu.ItemAction.RAISE -> {
                        ManagerRegistry.getManualDownloadManager(CurrentUser.getUserId()).resumeDownload(download)
                        dismiss()
                    }
                    ItemMenu.ItemAction.CANCEL -> {
                        ManagerRegistry.getManualDownloadManager(CurrentUser.getUserId()).cancelDownloads(listOf(download))
                        dismiss()
                    }
                    ItemMenu.ItemAction.DELETE_CACHE -> {
                        ManagerRegistry.getManualDownloadManager(CurrentUser.getUserId()).deleteFilesAndRows(listOf(download))
                        dismiss()
                    }
                    ItemMenu.ItemAction.VIEW_IN_CHAT -> {
                        // VIEW_IN_CHAT dismisses first. It navigates only when both
                        // BaseActivity.instance and this holder's context are BaseUI; otherwise
                        // nothing opens.
                        dismiss()
                        if (BaseActivity.instance is BaseUI && context is BaseUI) {
                            val msg = ImMessageCache.getInstance(CurrentUser.getUserId()).getMsgByServerIdOrDb(download.getDialogId(), download.getMessageId())
                            // A message found through ImMessageCache opens its chat directly.
                            // Otherwise MainActivity is started with a target built from the
                            // dialog and message ids.
                            if (msg != null) {
                                MessageForwardHelper.startChatForMessage((context as BaseUI), CurrentUser.getUserId(), (context as BaseUI).javaClass, false, FitsMode.NORMAL, msg)
                            } else {
                                UserIntentHelper.startMainActivity(BaseActivity.instance, CurrentUser.getUserId(),
                                    MainActivity.createMessageTarget(BaseActivity.instance, CurrentUser.getUserId(), download.getDialogId(), download.getMessageId()))
                            }
                        }
                    }
                    ItemMenu.ItemAction.SELECT -> {
                        onSelect?.invoke()
                        dismiss()
                    }

                    else -> dismiss()
                }
            }
        }

        /**
         * Stores the menu for the click handler and fills the label and icon; the last row hides
         * its divider line.
         */
        fun bind(m: ItemMenu, last: Boolean) {
            menu = m
            itemView.findViewById<AppCompatTextView>(R.id.name).setText(menu!!.name)
            itemView.findViewById<AppCompatImageView>(R.id.image).setImageResource(menu!!.iconRes)
            itemView.findViewById<View>(R.id.line).visibility = if (last) View.INVISIBLE else View.VISIBLE
        }

    }

    /**
     * Null until onCreate runs buildMenus; the adapter and onMeasure treat null as an empty list.
     */
    private var menus: List<ItemMenu>? = null

    inner class MenuAdapter : RecyclerView.Adapter<MenuViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MenuViewHolder {
            return MenuViewHolder(viewGroup.context)
        }

        override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
            val menu = menus?.get(position)
            // A position equal to size − 1 marks the final row, for example position 2 of 3.
            holder.bind(menu!!, position == menus!!.size - 1)
        }

        override fun getItemCount(): Int {
            return if (menus == null) {
                0
            } else {
                menus!!.size
            }
        }
    }

}
