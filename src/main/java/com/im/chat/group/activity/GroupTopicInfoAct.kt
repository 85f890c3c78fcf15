/*
 * Shows the info page for one group topic: a collapsing header with the topic and group names, a
 * row of action buttons, and a tabbed pager of media pages supplied by MediaSearchController.
 * Startup runs in a fixed order: initData reads the topic id and loads the conversation, loadGroup
 * fetches the group and the caller's own member record, and onGroupLoaded then builds the header,
 * menu and pager. Media pages can arrive before or after the views exist, so the isLoaded and
 * refreshPendingData flags decide how they are attached. Topic change callbacks are filtered by
 * dialogId, and each one reloads the conversation before it repaints the affected item.
 */
package com.im.chat.group.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.DataSetObserver
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Pair
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zenlenix.CallbackUtils
import com.zenlenix.database.Conversation
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.google.android.material.appbar.AppBarLayout
import com.im.R
import com.im.chat.group.adapter.GroupFragmentPagerAdapter
import com.im.chat.group.callback.DebouncedClickListener
import com.im.chat.group.model.IMTeam
import com.im.chat.group.model.IMTeamMember
import com.im.chat.group.ui.GroupCoordinatorLayout
import com.im.chat.group.ui.MGroupInfoAppbarLayout
import com.im.chat.group.ui.MGroupInfoViewPager
import com.im.chat.group.util.GroupMemberUtils
import com.im.chat.group.util.GroupUtils
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.getConversationName
import com.im.chat.recent.observer.DialogChangeListeners
import com.im.chat.recent.resolveRootConversation
import com.im.chat.topic.ui.TopicEditHelper
import com.im.common.dialog.CommonDialog
import com.im.common.util.ActivityUtil
import com.im.common.util.ViewUtils
import com.im.common.view.DefaultIndicator
import com.im.common.widget.StackableOptionsDialog
import com.im.contact.GroupManager
import com.im.contact.ui.RestrictedModeActivity
import com.im.contact.ui.usercard.ConversationNotificationSettingDialog
import com.im.main.CurrentUser
import com.im.main.MainActivity
import com.im.model.ServerData.ErrorUtils
import com.im.setting.appearance.AppearanceHelper
import com.im.setting.appearance.AppearanceHelper.applyFontScale
import com.im.setting.appearance.AppearanceManager
import com.im.setting.export.ExportChatHistoryActivity
import com.lorrotor.ui.fits.FitsMode
import app.util.ScreenUtil

/**
 * 话题信息页。
 */
class GroupTopicInfoAct : GroupBaseActivity(), MediaSearchController.PageHost,
        DialogChangeListeners.TopicUnreadMutedListener,
        DialogChangeListeners.ScreenShotListener,
        DialogChangeListeners.LeftListener,
        DialogChangeListeners.SaveMediaListener,
        DialogChangeListeners.TopicNameListener {
    /**
     * Log tag shared by every error path in this class.
     */
    private val TAG = GroupTopicInfoAct::class.java.simpleName
    private val vgRoot by lazy { findViewById<GroupCoordinatorLayout>(R.id.vg_root) }

    private val tvTopicNameInvisible by lazy { findViewById<TextView>(R.id.tv_topic_name_invisible) }
    private val tvTopicSubNameInvisible by lazy { findViewById<TextView>(R.id.tv_topic_sub_name_invisible) }
    private val tvTopicName by lazy { findViewById<TextView>(R.id.tv_topic_name) }
    private val tvTopicSubName by lazy { findViewById<TextView>(R.id.tv_topic_sub_name) }
    private val vgHeaderFloat by lazy { findViewById<ViewGroup>(R.id.vg_header_float) }
    private val vgHeaderNormal by lazy { findViewById<ViewGroup>(R.id.vg_header_normal) }
    private val tabIndicator by lazy { findViewById<DefaultIndicator>(R.id.tl) }
    private val viewPager by lazy { findViewById<MGroupInfoViewPager>(R.id.vp) }
    private val appBarLayout by lazy { findViewById<MGroupInfoAppbarLayout>(com.dorlalor.im.R.id.app_bar) }
    private val vgTopMenu by lazy { findViewById<ViewGroup>(R.id.vg_top_menu) }
    private val ivMenu by lazy { findViewById<ImageView>(R.id.iv_menu) }
    private val vgTitleSearch by lazy { findViewById<ViewGroup>(R.id.vg_title_search) }
    private val ivTitleSearch by lazy { findViewById<ImageView>(R.id.iv_title_search) }
    /**
     * Current account id, read once at construction; it selects the ConversationRouter, group and
     * appearance data used throughout.
     */
    private val accountId4 = CurrentUser.getUserId()
    /**
     * Colour read once at construction. createMenuItem uses it both as the fill of each round icon
     * and as the label text colour.
     */
    private val textColor = AppearanceManager.getChatBackgroundColor(accountId4)
    /**
     * Live list handed to GroupFragmentPagerAdapter and returned by getFragments; pages are only
     * ever appended to it, either in initViewPager or later in initData.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Tab entries as (index, title) pairs passed to tabIndicator.setTabs; reindexTabs keeps the
     * indexes equal to list positions.
     */
    private val tabTitles = ArrayList<Pair<Int, String>>()
    private var optionsDialog: StackableOptionsDialog? = null
    private var muteMask: View? = null
    private var moreMask: View? = null
    /**
     * True while the notification dialog opened from the mute button is showing. It outlives menu
     * rebuilds so that initTopMenu can show the mask again.
     */
    private var muteUpdating = false
    private var archiveText: TextView? = null
    private var archiveIcon: ImageView? = null
    private var muteText: TextView? = null
    private var muteIcon: ImageView? = null
    private var moreIconView: View? = null

    private var topicPresenter: MediaSearchController? = null
    private var group: IMTeam? = null
    private var dialogId: String? = null
    private var topicId: String? = null
    private var conversation: Conversation? = null
    private var groupId = 0
    private var selfMember: IMTeamMember? = null
    private var topicUnreadMutedListener: DialogChangeListeners.TopicUnreadMutedListener? = null
    private var screenShotListener: DialogChangeListeners.ScreenShotListener? = null
    /**
     * Set last in initHeaderViews. It tells the initMedia callback whether the pager already
     * exists.
     */
    private var isLoaded = false
    /**
     * Set when media finished loading before the views existed; its value is handed to
     * topicPresenter.bindViews.
     */
    private var refreshPendingData = false
    /**
     * True only while the app bar is fully collapsed, as decided by the offset listener in
     * applyStatusBarMargins.
     */
    private var atTop = false
    private var rightMargin = 0
    /**
     * Side margin applied to the floating header; bindClickListeners only ever increases it.
     */
    private var titleWidth = 0
    /**
     * Sentinel meaning no app bar offset has been seen yet.
     */
    private var lastOffset = Int.MIN_VALUE
    /**
     * Result of GroupMemberUtils.canUpdateTopic. It must be set before initTopMenu, which uses it
     * to choose which buttons to add.
     */
    private var hasPermission = false

    override fun attachBaseContext(newBase: Context?) {
        // Turns on the base activity's appearance handling right after the context is attached,
        // before onCreate runs.
        super.attachBaseContext(newBase)
        setUseAppearance(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_topic_info)
        // The callback treats a null success flag the same as false. On failure it shows the error
        // in a dialog, and dismissing that dialog closes the page.
        initData { success, errorMessage ->
            if (success != null && success) {
                loadGroup()
            } else {
                GroupUtils.buildMessageDialog(this, errorMessage) { dialog, _ ->
                    dialog.dismiss()
                    this@GroupTopicInfoAct.finish()
                }.show()
            }
        }
    }

    override fun onDestroy() {
        // Runs before super so that dialogId is still set; the call itself is skipped when
        // initData failed before dialogId was assigned.
        unsubscribeFromGroupChanges()
        super.onDestroy()
    }

    /**
     * Returns true and logs while group is still null. Every menu button built by createMenuItem
     * checks this first and ignores the tap in that case.
     */
    private fun isDataNotReady(): Boolean {
        if (group == null) {
            LogUtils.error(TAG, "isDataNotReady error imTeam == null, scene is, group: " + group)
        }
        return group == null
    }

    private fun subscribeFromGroupChanges() {
        // Hands this activity, which implements the DialogChangeListeners callbacks, to
        // queryConversationList for the topic's dialogId.
        ConversationRouter.getInstance(accountId4).queryConversationList(dialogId, false, this)
    }

    private fun unsubscribeFromGroupChanges() {
        if (dialogId != null) {
            ConversationRouter.getInstance(accountId4).queryUnreadCount(dialogId, false, this)
        }
    }

    override fun getFragments(): List<Fragment> = fragments

    override fun getCurrentIndex(): Int = viewPager.currentItem

    override fun getContext(): Context = this

    override fun onSearchEnter() {
        // While search is entered, the pager keeps a dp_48 bottom padding; onSearchExit sets it
        // back to zero.
        viewPager.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dp_48))
    }

    override fun onSearchExit() {
        viewPager.setPadding(0, 0, 0, 0)
    }

    /**
     * Reports atTop, as kept by the app bar offset listener.
     */
    override fun isMultiSelect(): Boolean = atTop

    private fun toggleCloseTopic() {
        // Sends the negation of conversation.isMentionedAll(), the same flag createMorePopup reads
        // as "closed". A result of 0 counts as success; any other code is turned into an error
        // tip, logged and shown.
        ConversationRouter.getConversationStore(accountId4).topicHelper.setTopicOption(topicId!!, !conversation!!.isMentionedAll()) { error: Int? ->
            if (error != null && error == 0) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success)
            } else {
                val s = ErrorUtils.getErrorTipStrRes(error!!)
                LogUtils.error(TAG, "closeTopic error: $error, str: $s")
                PopTipUtils.showShortToast(s)
            }
        }
    }

    private fun showDeleteConfirm() {
        // Nothing is removed until the user confirms. On success the page finishes, because the
        // topic no longer exists; on failure the page stays open and shows the error.
        CommonDialog.Builder(this).setMessageRes(R.string.delete_topic_confirm)
            .setRightButtonAction(R.string.common_confirm, DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
                ConversationRouter.getConversationStore(accountId4).topicHelper
                    .removeTopic(topicId!!) { error: Int? ->
                        if (error != null && error == 0) {
                            PopTipUtils.showShortToastRes(R.string.group_delete_sucess)
                            finish()
                        } else {
                            val s = ErrorUtils.getErrorTipStrRes(error!!)
                            LogUtils.error(TAG, "deleteTopic error: $error, str: $s")
                            PopTipUtils.showShortToast(s)
                        }
                    }
            })
            .show()
    }

    private fun editTopic() {
        // On success the conversation is fetched again from the router, so the title shows the new
        // name. onError does nothing, so a failed edit leaves the page unchanged.
        TopicEditHelper.showEditDialog(accountId4, getContext(), false, getConversationName(conversation!!), topicId!!, "",
            object : CallbackUtils.ResultCallback<Any> {
                override fun onError(code: Int, msg: String?) {}

                override fun onResult(result: Any?) {
                    reloadConversation()
                    refreshTitle()
                }
            })
    }

    private fun exportChatHistory() {
        // Exports by topic id and by the numeric group id widened to Long.
        ExportChatHistoryActivity.launch(this, topicId, groupId.toLong(), true)
    }

    private fun initTopMenu() {
        // metrics
        var metrics = resources.displayMetrics
        // When the system font scale is above 1, a copy of the metrics with scaledDensity reset to
        // density is used, so the labels do not grow while smaller scales are kept. Example:
        // density 3.0 and scaledDensity 3.9 give 12sp = 36px here instead of 47px.
        if (metrics.scaledDensity > metrics.density) {
            val newMetrics = DisplayMetrics().apply { setTo(metrics); scaledDensity = density }
            metrics = newMetrics
        }
        val v = TypedValue()
        resources.getValue(R.dimen.sp_12, v, true)
        val fontSize = TypedValue.complexToDimensionPixelSize(v.data, metrics).toFloat()
        // menu items
        vgTopMenu.removeAllViews()

        // Shows the mask over the mute icon and sets muteUpdating while the notification dialog is
        // open; dismissing the dialog clears both. The view passed in is the item's root, so
        // tv_desc is found among its children.
        fun handleMuteTap(itemView: View) {
            val dialog = ConversationNotificationSettingDialog(this, accountId4)
            dialog.setOnDismissListener { muteMask!!.visibility = View.GONE; muteUpdating = false }
            dialog.showForConversation(dialogId!!, itemView.findViewById<TextView>(R.id.tv_desc), true)
            muteMask!!.visibility = View.VISIBLE
            muteUpdating = true
        }

        // mute
        val icon = if (conversation != null) {
            if (conversation!!.isMutedState) R.string.str_un_mute else R.string.str_mute
        } else R.string.str_mute
        val desc = getString(icon)
        val drawable = if (conversation != null) {
            if (conversation!!.isMutedState) R.drawable.group_mute else R.drawable.group_unmute
        } else R.drawable.group_unmute
        val muteView = createMenuItem(desc, drawable, fontSize, object : DebouncedClickListener<Any>() {
            override fun onSafeClick(view: View) {
                handleMuteTap(view)
            }
        }) as ViewGroup
        muteIcon = muteView.findViewById(R.id.icon_iv)
        muteText = muteView.findViewById(R.id.tv_desc)
        muteMask = muteView.findViewById(R.id.view_mask)
        // If the menu is rebuilt while the notification dialog is still open, the new mute item
        // shows the mask again.
        if (muteUpdating && muteMask != null) muteMask!!.visibility = View.VISIBLE
        // Buttons shown: mute only while leftTime is 0 or less; search always. Archive and more
        // need, in addition, hasPermission. Export appears in the row only when the user has left
        // or lacks permission, and the topic is not restricted. Otherwise export is reached
        // through the more popup.
        if (group!!.leftTime <= 0L) vgTopMenu.addView(muteView)

        // search
        vgTopMenu.addView(createMenuItem(getString(R.string.search), R.drawable.group_search, fontSize, object : DebouncedClickListener<Any>() {
            override fun onSafeClick(view: View) { startChatInActivity(MainActivity::class.java, conversation!!, FitsMode.NORMAL, 0L, 0L, "") }
        }))

        // archive
        val isArchived = conversation?.isSilent()!!
        val archiveDesc = getString(if (!isArchived) R.string.str_archive else R.string.str_unarchive)
        val isArchived2 = conversation?.isSilent()!!
        val archiveDrawable = if (!isArchived2) R.drawable.group_archive else R.drawable.group_archive
        val archiveView = createMenuItem(archiveDesc, archiveDrawable, fontSize, object : DebouncedClickListener<Any>() {
            // Asks for the opposite of the current silent state. ArchiveResultCallback reports
            // only failures; the label is refreshed later, through onScreenShotEnableChanged.
            override fun onSafeClick(view: View) { ConversationRouter.getConversationStore(accountId4).topicHelper.setTopicStatus(conversation!!.correctDialogId, !conversation!!.isSilent(), ArchiveResultCallback()) }
        }) as ViewGroup
        archiveIcon = archiveView.findViewById(R.id.icon_iv)
        archiveText = archiveView.findViewById(R.id.tv_desc)
        if (group!!.leftTime <= 0L && hasPermission) vgTopMenu.addView(archiveView)

        // export
        val restrict = RestrictedModeActivity.isRestricted(resolveRootConversation(conversation!!))
        if ((group!!.leftTime > 0L || !hasPermission) && !restrict) {
            val exportView = createMenuItem(getString(R.string.ech_history_export), R.drawable.group_export, fontSize, object : DebouncedClickListener<Any>() {
                override fun onSafeClick(view: View) { exportChatHistory() }
            })
            vgTopMenu.addView(exportView)
        }

        // more
        val moreView = createMenuItem(getString(R.string.more), R.drawable.group_more, fontSize, object : DebouncedClickListener<Any>() {
            override fun onSafeClick(view: View) { showMorePopup() }
        })
        moreMask = moreView.findViewById(R.id.view_mask)
        // Keeps the mask visible when the row is rebuilt while the more popup is still showing.
        if (optionsDialog != null && optionsDialog!!.isShowing) moreMask?.visibility = View.VISIBLE
        // Anchor that showMorePopup uses to place the dropdown.
        moreIconView = moreView.findViewById(R.id.vg_icon)
        if (group!!.leftTime <= 0L && hasPermission) vgTopMenu.addView(moreView)
    }

    private fun createMenuItem(text: String, @DrawableRes drawable: Int, textSize: Float, listener: View.OnClickListener): View {
        // Root with width 0 and weight 1, so every item added to vgTopMenu gets an equal share of
        // the row.
        val vgRoot = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply { weight = 1f }
        }
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        }
        val vgIcon = FrameLayout(this).apply {
            // initTopMenu and the refresh methods look up these ids (vg_icon, icon_iv, view_mask,
            // tv_desc) inside each item, so they must stay stable.
            id = R.id.vg_icon
            val bg = GradientDrawable().apply { setColor(textColor); shape = GradientDrawable.OVAL }
            background = bg
        }
        vgIcon.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_40), resources.getDimensionPixelSize(R.dimen.dp_40)).apply { gravity = Gravity.CENTER_HORIZONTAL }
        container.addView(vgIcon)
        vgIcon.addView(ImageView(this).apply {
            setImageDrawable(resources.getDrawable(drawable))
            id = R.id.icon_iv
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        })
        // White oval at 0.7 alpha over the icon, hidden by default. It dims the button while its
        // dialog or popup is open.
        vgIcon.addView(View(this).apply {
            visibility = View.GONE
            background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(resources.getColor(R.color.white)) }
            id = R.id.view_mask
            alpha = 0.7f
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container.addView(TextView(this).apply {
            id = R.id.tv_desc; setText(text)
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = resources.getDimensionPixelSize(R.dimen.dp_8); gravity = Gravity.CENTER_HORIZONTAL
            }
        })
        vgRoot.addView(container)
        // The whole item is clickable. A tap goes to the given listener only after the
        // isDataNotReady check passes.
        vgRoot.setOnClickListener(object : DebouncedClickListener<Any>() { override fun onSafeClick(view: View) { if (isDataNotReady()) return; listener.onClick(view) } })
        return vgRoot
    }

    private fun createMorePopup() {
        // A new dialog and option list are built on every show, so options reflect the
        // conversation state at that moment.
        optionsDialog = StackableOptionsDialog(this)
        val root = ArrayList<StackableOptionsDialog.Option>()
        val restrict = RestrictedModeActivity.isRestricted(resolveRootConversation(conversation!!))
        // In restricted mode the export option stays in the list but gets a suffix and a muted
        // tint, and tapping it does nothing.
        val suffix = if (restrict) getString(R.string.msg_menu_restricted) else ""
        val export = StackableOptionsDialog.Option(getString(R.string.ech_history_export) + suffix, R.drawable.ic_user_profile_export_message) { _, _ ->
            if (!restrict) { optionsDialog!!.dismiss(); exportChatHistory() }
        }
        val tint = resources.getColor(if (restrict) R.color.prompt_text else R.color.title_font_main)
        export.drawableTint = tint; export.textColor = tint
        root.add(export)

        root.add(StackableOptionsDialog.Option(getString(R.string.topic_edit), R.drawable.note_edit_icon) { _, _ -> optionsDialog!!.dismiss(); editTopic() })
        // Close/open and delete are offered only when getTopicType() returns 1. Edit is always
        // offered.
        if (conversation!!.getTopicType() == 1) {
            val closed = conversation!!.isMentionedAll()
            root.add(StackableOptionsDialog.Option(getString(if (!closed) R.string.close_topic else R.string.open_topic), if (!closed) R.drawable.reminder_circle_close else R.drawable.topic_wells) { _, _ -> optionsDialog!!.dismiss(); toggleCloseTopic() })
        }
        if (conversation!!.getTopicType() == 1) {
            root.add(StackableOptionsDialog.Option(getString(R.string.delete_topic), R.drawable.input_delete, resources.getColor(R.color.negative), resources.getColor(R.color.negative), resources.getDimensionPixelSize(R.dimen.dp_1), null, { _, _ -> optionsDialog!!.dismiss(); showDeleteConfirm() }, null))
        }
        optionsDialog!!.setRootOptions(root)
        // Hides the more button's mask whenever the popup closes, however it was closed.
        optionsDialog!!.setOnDismissListener { moreMask!!.visibility = View.GONE }
    }

    private fun showMorePopup() {
        // Ignores a second tap while the popup is already open, so only one dialog exists at a
        // time.
        if (optionsDialog != null && optionsDialog!!.isShowing) return
        createMorePopup()
        optionsDialog!!.showAsDropDown(moreIconView!!, Gravity.END, 0, resources.getDimensionPixelSize(R.dimen.dp_10))
        moreMask!!.visibility = View.VISIBLE
    }

    private fun applyStatusBarMargins() {
        // The fixed header block, the floating header and the status placeholder are all shifted
        // or sized by the status bar height, because the content is laid out under the status bar.
        val statusBarHeight = ScreenUtil.getStatusBarHeight(this)
        findViewById<ViewGroup>(R.id.vg_below_status).apply {
            layoutParams = (layoutParams as CoordinatorLayout.LayoutParams).apply { topMargin = statusBarHeight }
            visibility = View.VISIBLE
            measureStatusBar()
        }
        vgHeaderFloat.apply {
            layoutParams = (layoutParams as CoordinatorLayout.LayoutParams).apply { topMargin = statusBarHeight }
        }
        findViewById<View>(R.id.view_status).apply {
            layoutParams = (layoutParams as CoordinatorLayout.LayoutParams).apply { height = statusBarHeight }
        }
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, offset ->
            if (Math.abs(offset) - appBarLayout.totalScrollRange == 0) {
                atTop = true; tvTopicName.setSelected(true)
            } else {
                atTop = false; tvTopicName.setSelected(false)
                tabIndicator.visibility = View.VISIBLE
                if (topicPresenter != null) topicPresenter!!.setSearchShown(false)
            }
            // Tab and search visibility is updated only when the offset actually changes. The
            // MIN_VALUE sentinel makes sure the first callback always updates.
            if (lastOffset == Int.MIN_VALUE || lastOffset != offset) updateTabVisibility(false)
            lastOffset = offset
        })
        // One-shot listener: after the first layout it moves the floating header to the normal
        // header's top, then removes itself.
        vgHeaderNormal.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                vgHeaderNormal.viewTreeObserver.removeOnGlobalLayoutListener(this)
                vgHeaderFloat.translationY = vgHeaderNormal.top.toFloat()
            }
        })
    }

    private fun measureStatusBar() {
        val view = findViewById<ViewGroup>(R.id.vg_below_status)
        // Measures the block below the status bar at the full screen width and at most the screen
        // height. The measured height is then copied to both header containers so they match it.
        view.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtil.screenWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(ScreenUtil.screenHeight, View.MeasureSpec.AT_MOST))
        val floatParams = vgHeaderFloat.layoutParams
        floatParams.height = view.measuredHeight
        vgHeaderFloat.layoutParams = floatParams
        val normalParams = vgHeaderNormal.layoutParams
        normalParams.height = view.measuredHeight
        vgHeaderNormal.layoutParams = normalParams
    }

    private fun initViewPager() {
        // Pages are added here only if the presenter was already initialized. Otherwise the pager
        // starts empty and initData's initMedia callback adds the pages later.
        val pages = if (topicPresenter!!.isInitialized) {
            val result = topicPresenter!!.buildPages()
            fragments.addAll(result.first!!)
            result
        } else {
            null
        }
        viewPager.adapter = GroupFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.adapter!!.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                val vgTlParent = findViewById<View>(R.id.tl_parent)
                val vgVpParent = findViewById<ViewGroup>(R.id.vp_parent)
                val count = viewPager.adapter!!.count
                // With no pages, the tab strip is hidden and the pager turns gray. If app bar,
                // status bar and navigation bar together are taller than the root, the app bar
                // uses an adjusted scroll range and vp_parent is given that height.
                if (count == 0) {
                    vgTlParent.visibility = View.GONE
                    viewPager.setBackgroundColor(resources.getColor(R.color.back_gray_normal))
                    val contentHeight = appBarLayout.height + ScreenUtil.getStatusBarHeight(this@GroupTopicInfoAct) + ScreenUtil.getNavigationBarHeight(this@GroupTopicInfoAct)
                    if (contentHeight > vgRoot.height) {
                        appBarLayout.setNeedChangeMaxScrollRange(true)
                        if (vgVpParent.visibility != View.VISIBLE) vgVpParent.visibility = View.VISIBLE
                        val lp = vgVpParent.layoutParams
                        lp.height = appBarLayout.adjustMaxRange
                        vgVpParent.layoutParams = lp
                    }
                } else {
                    // Once pages exist, the normal layout returns: tabs shown, white pager, a
                    // match-parent container and scroll-plus-exit-until-collapsed flags on the
                    // first app bar child.
                    vgTlParent.visibility = View.VISIBLE
                    viewPager.setBackgroundColor(resources.getColor(R.color.white))
                    if (vgVpParent.visibility != View.VISIBLE) vgVpParent.visibility = View.VISIBLE
                    val lp = vgVpParent.layoutParams
                    if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) { lp.height = ViewGroup.LayoutParams.MATCH_PARENT; vgVpParent.layoutParams = lp }
                    appBarLayout.setNeedChangeMaxScrollRange(false)
                    if (appBarLayout.childCount > 0) {
                        val child = appBarLayout.getChildAt(0)
                        val params = child.layoutParams as AppBarLayout.LayoutParams
                        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                        child.layoutParams = params
                    }
                }
            }
        })
        // Returning true consumes the touch. While search hides the tab strip, the pager cannot be
        // swiped or intercept touches.
        viewPager.setOnTouchListener { _, event -> tabIndicator.visibility != View.VISIBLE }
        viewPager.setInterceptListener { event -> tabIndicator.visibility != View.VISIBLE }

        val titleIds = ArrayList<Int>()
        // pages is non-null exactly when isInitialized was true above, so the !! calls here rely
        // on that same check.
        if (topicPresenter!!.isInitialized) {
            titleIds.addAll(pages!!.second!!)
        }
        for (i in 0 until titleIds.size) {
            tabTitles.add(Pair(i, getString(titleIds[i])))
        }
        tabIndicator.setViewPager(viewPager)
        tabIndicator.setTabs(0, tabTitles)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                updateTabVisibility(true)
                if (atTop) topicPresenter!!.hideSearchBar()
            }
        })
        // LayerDrawable.setLayerGravity needs API 23. Below that, the tab strip keeps its own
        // background and gets no bottom divider.
        if (Build.VERSION.SDK_INT >= 23) {
            val border = GradientDrawable().apply { setSize(100, resources.getDimensionPixelSize(R.dimen.dp_05)); setColor(resources.getColor(R.color.back_gray_normal)) }
            val bg = LayerDrawable(arrayOf<Drawable>(border))
            bg.setLayerGravity(0, Gravity.BOTTOM)
            tabIndicator.background = bg
        }
    }

    private fun updateTabVisibility(fromPageSelected: Boolean) {
        // Does nothing until at least one page exists and the pager has a valid current item.
        if (viewPager.currentItem == -1 || fragments.isEmpty()) return
        if (atTop) {
            vgTitleSearch.visibility = View.VISIBLE
        } else {
            if (fromPageSelected && !atTop) topicPresenter!!.hideSearchBar()
            // INVISIBLE rather than GONE, so the search button keeps its width, which the floating
            // header's margins are based on.
            vgTitleSearch.visibility = View.INVISIBLE
        }
        // Always ends by asking the presenter to refresh the page that is currently shown.
        topicPresenter!!.refreshCurrentFragment()
    }

    private fun reindexTabs() {
        // Rewrites each pair's index to its position in the list and keeps the titles. Example:
        // entries (0,A),(1,B),(0,C) become (0,A),(1,B),(2,C).
        val reindexed = ArrayList<Pair<Int, String>>(tabTitles.size)
        for (i in 0 until tabTitles.size) {
            reindexed.add(Pair(i, tabTitles[i].second))
        }
        tabTitles.clear()
        tabTitles.addAll(reindexed)
    }

    private fun reloadConversation() {
        // If the router has no conversation for dialogId, the previous one is kept, so later
        // non-null uses stay valid.
        conversation = ConversationRouter.getInstance(accountId4).getConversation(dialogId, false) ?: conversation
    }

    private fun refreshTitle() {
        val name = getConversationName(conversation!!)
        tvTopicName.text = name
        tvTopicNameInvisible.text = name
        // Both the visible and the hidden text views get the same text.
        tvTopicSubName.text = group?.name
        tvTopicSubNameInvisible.text = group?.name
    }

    private fun refreshMuteItem() {
        // muteIcon is null until initTopMenu has run, or when the mute button was never created;
        // the refresh is skipped then.
        if (muteIcon != null) {
            if (conversation!!.isMutedState) { muteIcon!!.setImageDrawable(resources.getDrawable(R.drawable.group_mute)); muteText!!.setText(R.string.str_un_mute) }
            else { muteIcon!!.setImageDrawable(resources.getDrawable(R.drawable.group_unmute)); muteText!!.setText(R.string.str_mute) }
        }
    }

    private fun refreshArchiveItem() {
        if (archiveIcon != null) {
            if (conversation!!.isSilent()) { archiveIcon!!.setImageDrawable(resources.getDrawable(R.drawable.group_archive)); archiveText!!.setText(R.string.str_unarchive) }
            else { archiveIcon!!.setImageDrawable(resources.getDrawable(R.drawable.group_archive)); archiveText!!.setText(R.string.str_archive) }
        }
    }

    private fun bindClickListeners() {
        findViewById<View>(com.dorlalor.im.R.id.iv_back).setOnClickListener(object : DebouncedClickListener<Any>() { override fun onSafeClick(view: View?) { this@GroupTopicInfoAct.onBackPressed() } })
        // This listener is never removed. Each layout where the title search area has grown wider
        // than titleWidth applies that width to both side margins of the floating header, so the
        // centered title stays clear of the button. Narrower layouts change nothing.
        vgTitleSearch.viewTreeObserver.addOnGlobalLayoutListener { val w = vgTitleSearch.width; if (w > titleWidth) { titleWidth = w; val lp = vgHeaderFloat.layoutParams as ViewGroup.MarginLayoutParams; lp.rightMargin = titleWidth; lp.leftMargin = titleWidth; vgHeaderFloat.layoutParams = lp } }
        ivTitleSearch.setOnClickListener(object : DebouncedClickListener<Any>() {
            override fun onSafeClick(view: View) {
                // tabIndicator visibility stands for search mode: GONE means search is shown. The
                // pager touch listeners read the same state.
                if (tabIndicator.visibility == View.VISIBLE) { tabIndicator.visibility = View.GONE; topicPresenter!!.setSearchShown(true) }
                else { tabIndicator.visibility = View.VISIBLE; topicPresenter!!.setSearchShown(false) }
            }
        })
    }

    private fun loadGroup() {
        // Tries the cached group first. The network path runs only when the group or the caller's
        // own member record is missing.
        group = GroupManager.getInstance().getGroupWithOption(accountId4, groupId.toLong(), true)
        selfMember = GroupMemberUtils.findSelfMember(accountId4, group)
        if (group == null || selfMember == null) {
            showWaitDialog(true)
            GroupManager.getInstance().getGroupLocalAndNet(accountId4, groupId.toLong(), false, object : GroupManager.GroupInfoCallback<Any>() {
                // On error the wait dialog is dismissed and a toast is shown, but the page stays
                // open with its views never built.
                override fun onGroupInfoGetError(msg: String?) {
                    if (ActivityUtil.isInvalid(this@GroupTopicInfoAct)) return
                    dismissWaitDialogAsync()
                    val errorMsg = if (msg == null) getString(R.string.common_data_error) else msg
                    PopTipUtils.showShortToast(errorMsg)
                    LogUtils.error(TAG, "loadGroup onGroupInfoGetError $msg, groupId: $groupId")
                }
                override fun onGroupInfoGetSuccess(group: IMTeam?, unused: Any?) {
                    if (ActivityUtil.isInvalid(this@GroupTopicInfoAct)) return
                    dismissWaitDialogAsync()
                    this@GroupTopicInfoAct.group = group
                    this@GroupTopicInfoAct.selfMember = GroupMemberUtils.findSelfMember(accountId4, this@GroupTopicInfoAct.group)
                    // A successful reply with no group is treated like an error, and the views are
                    // not built.
                    if (this@GroupTopicInfoAct.group == null) {
                        LogUtils.error(TAG, "loadGroup onGroupInfoGetSuccess group == null, groupId: $groupId")
                        PopTipUtils.showShortToast(getString(R.string.common_data_error))
                        return
                    }
                    // A caller who has not left but has no member record is only logged; loading
                    // goes on.
                    if (this@GroupTopicInfoAct.group!!.leftTime <= 0L && this@GroupTopicInfoAct.selfMember == null) LogUtils.error(TAG, "loadGroup group!!.leftTime <= 0 && selfMember == null, groupId: $groupId")
                    onGroupLoaded()
                }
            })
        } else {
            onGroupLoaded()
        }
    }

    private fun onGroupLoaded() {
        // hasPermission is computed before initHeaderViews, because initTopMenu decides from it
        // which buttons to add.
        hasPermission = GroupMemberUtils.canUpdateTopic(accountId4.toInt(), groupId, conversation!!)
        // Registration happens only after the group has loaded, so callbacks can assume the views
        // exist.
        subscribeFromGroupChanges()
        initHeaderViews()
    }

    private fun initHeaderViews() {
        tvTopicName.applyFontScale(1.0f)
        tvTopicNameInvisible.applyFontScale(1.0f)
        tvTopicSubName.applyFontScale(1.0f)
        tvTopicSubNameInvisible.applyFontScale(1.0f)
        val lp = vgHeaderFloat.layoutParams as ViewGroup.MarginLayoutParams
        // Keeps the floating header's right margin from the layout. The starting titleWidth is
        // that margin plus dp_36, and bindClickListeners may enlarge it later.
        rightMargin = lp.rightMargin
        titleWidth = resources.getDimensionPixelSize(R.dimen.dp_36) + rightMargin
        // The order below matters. The presenter is bound before the app bar listener, which calls
        // it; initTopMenu creates muteIcon before refreshMuteItem uses it; and isLoaded is set
        // last, so media arriving during setup is deferred.
        topicPresenter!!.bindViews(window, group, refreshPendingData)
        applyStatusBarMargins()
        initTopMenu()
        initViewPager()
        ViewUtils.setFakeBold(tvTopicName)
        ViewUtils.setFakeBold(tvTopicNameInvisible)
        refreshTitle()
        refreshMuteItem()
        bindClickListeners()
        isLoaded = true
    }

    private fun initData(callback: CallbackUtils.BiCallback<Boolean, String>) {
        // Reads the same key that createIntent writes. A missing or empty id fails at once with a
        // data error.
        topicId = intent?.getStringExtra("extra_param_topic_id")
        if (topicId == null || topicId!!.isEmpty()) {
            LogUtils.error(TAG, "initData: topicId == null || topicId!!.isEmpty()")
            callback.accept(false, getString(R.string.common_data_error))
            return
        }
        // The topic id doubles as the dialog id for every router lookup and listener filter.
        dialogId = topicId
        ConversationRouter.getInstance(accountId4).loadSummary(dialogId, false, object : CallbackUtils.Callback2<Conversation> {
            override fun onCallBack(conv: Conversation?) {
                conversation = conv
                if (conversation == null) {
                    LogUtils.error(TAG, "initData conversation == null, dialogId: $dialogId")
                    callback.accept(false, getString(R.string.common_data_error))
                    return
                }
                // groupId is taken from conversation.getReadTime(), narrowed to Int.
                groupId = conversation!!.getReadTime().toInt()
                topicPresenter = MediaSearchController(accountId4, this@GroupTopicInfoAct, groupId, dialogId!!, true)
                // initMedia's result is handled in its own callback, while accept(true) below is
                // called right after initMedia has been started. Media may therefore finish before
                // or after the views are built, which is why there are two paths here.
                topicPresenter?.initMedia { initialized ->
                    if (!initialized) return@initMedia
                    // Views exist: new pages and titles are appended, notifyDataSetChanged lets
                    // the pager's observer switch the layout, and reindexTabs renumbers the titles
                    // before setTabs keeps the current tab selected.
                    if (isLoaded) {
                        topicPresenter!!.onVisible()
                        val result = topicPresenter!!.buildPages()
                        val allFragments = result.first
                        val titleIds = ArrayList<Int>()
                        fragments.addAll(allFragments)
                        viewPager.adapter!!.notifyDataSetChanged()
                        titleIds.addAll(result.second)
                        for (i in 0 until titleIds.size) {
                            tabTitles.add(Pair(i, getString(titleIds[i])))
                        }
                        reindexTabs()
                        tabIndicator.setTabs(viewPager.currentItem, tabTitles)
                    } else {
                        // Views are not built yet: only the flag is recorded, and initHeaderViews
                        // later passes it to bindViews.
                        refreshPendingData = true
                    }
                }
                callback.accept(true, "")
            }
        })
    }

    override fun onTopicUnreadMutedChanged(dialogId: String?, z: Boolean) {
        if (ActivityUtil.isInvalid(this@GroupTopicInfoAct)) return
        // Events for other topics are ignored. For this topic, the conversation is reloaded before
        // the mute button is repainted.
        if (this.dialogId != null && this.dialogId == dialogId) { reloadConversation(); refreshMuteItem() }
    }

    override fun onTopicNameChanged(dialogId: String?, name: String?) {
        if (ActivityUtil.isInvalid(this@GroupTopicInfoAct)) return
        // The name shown comes from the conversation that was just reloaded, not from the name
        // argument.
        if (this.dialogId != null && this.dialogId == dialogId) { reloadConversation(); refreshTitle() }
    }

    override fun onScreenShotEnableChanged(dialogId: String?, z: Boolean) {
        if (ActivityUtil.isInvalid(this@GroupTopicInfoAct)) return
        // the store keeps a new copy of a changed topic: the page takes it before it reads the state
        if (this.dialogId != null && this.dialogId == dialogId) { conversation = ConversationRouter.getInstance(accountId4).getConversation(dialogId, false) ?: conversation; refreshArchiveItem() }
    }

    override fun onSaveMediaEnableChanged(dialogId: String?, z: Boolean) {
        if (ActivityUtil.isInvalid(this@GroupTopicInfoAct)) return
        // For this topic, a dialog that cannot be cancelled shows a data error, and confirming it
        // closes the page.
        if (this.dialogId != null && this.dialogId == dialogId) {
            CommonDialog.Builder(this@GroupTopicInfoAct)
                .setMessageRes(R.string.common_data_error)
                .setRightButtonAction(R.string.ok, DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss(); finish() })
                .setLeftButtonText("", null)
                .setCancelable(false)
                .show()
        }
    }

    override fun onLeftChanged(dialogId: String?, z: Boolean) {
    }

    private class ArchiveResultCallback : CallbackUtils.Callback2<Int> {
        override fun onCallBack(code: Int?) {
            // Success is shown through onScreenShotEnableChanged, which rereads the topic.
            if (code != null && code != 0) PopTipUtils.showShortToast(ErrorUtils.getErrorTipStrRes(code))
        }
    }

    companion object {
        private const val EXTRA_PARAM_DIALOG_ID = "extra_param_dialog_id"
        private const val EXTRA_PARAM_TOPIC_ID = "extra_param_topic_id"

        /**
         * Sets only the topic id; initData derives everything else from it.
         */
        fun createIntent(context: Context, topicId: String): Intent {
            return Intent(context, GroupTopicInfoAct::class.java).apply { putExtra(EXTRA_PARAM_TOPIC_ID, topicId) }
        }
    }
}
