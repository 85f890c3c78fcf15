/*
 * Hosts the cloud drive browser, used either as a normal file manager or, when started for
 * selection, as a picker that hands chosen nodes back to the caller. Clicks and menu actions ask
 * the view model to load a list, and each LiveData observer then fills the shared adapter, updates
 * `currentMode` and `navLevel`, and switches the header, tip row and nav bar to match. The back
 * key and the nav bar read those two fields together with the nav bean stack to choose which list
 * to load next. Edit mode and select mode both reuse the adapter's selection map, which drives the
 * bottom buttons and the picker summary.
 */
package com.im.clouddrive.page.home

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.clouddrive.widget.CloudDriveHeadView
import com.im.clouddrive.widget.FileNavView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.zenlenix.CallbackUtils
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.PopTipUtils
import com.google.android.material.tabs.TabLayout
import com.im.R
import com.im.chat.chathistorycontent.bean.VideoImageBean
import com.im.chat.chatwindow.SAFActivity
import com.im.chat.chatwindow.helper.input.msg.MessageSender
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryCallbackHelper
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean
import com.im.chat.chatwindow.widgets.panels.input.gallery.PPictureActivity
import com.im.chat.signal.SecureKeySyncManager
import com.im.clouddrive.SelectItemType
import com.im.clouddrive.adapter.DriveNodeAdapter
import com.im.clouddrive.adapter.FilePreviewAdapter
import com.im.clouddrive.dialog.CloudItemSelectDialog
import com.im.clouddrive.dialog.CreateFolderDialog
import com.im.clouddrive.dialog.DriveFileListPreviewDialog
import com.im.clouddrive.dialog.DriveMenuHelper
import com.im.clouddrive.page.CloudDriveBaseActivity
import com.im.clouddrive.page.search.CloudDriveSearchActivity
import com.im.clouddrive.page.setting.CloudDriveSettingActivity
import com.im.clouddrive.page.transfer.CloudDriveTransferDialog
import com.im.clouddrive.utils.sort.SortManager
import com.im.clouddrive.widget.FileActionListener
import com.im.clouddrive.widget.FileNavView.NavSpanBean
import com.im.common.dialog.CommonDialog
import com.im.common.media.file.browser.LocalFileBrowseActivity
import com.im.common.media.file.browser.BrowseActivityHooks
import com.im.permission.AndroidMPermissionHelper
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.AppearanceHelper.applyFontScale
import com.im.setting.screenlock.LaunchRequest
import com.im.setting.screenlock.LockManager

import app.drive.getDrivePrefs
import app.drive.getRootNodeId
import app.drive.putCloudDriveSP


/**
 * Implements the header, file action and more-menu callbacks itself, so every dialog and the head
 * view route their events back into this activity.
 */
class CloudDriveHomeActivity : CloudDriveBaseActivity<CloudDriveViewModel>(),
    FileActionListener,
    DriveMenuHelper.MenuActionListener {

    // 数据
    private var startSelect: Boolean = false
    /**
     * True while the multi-select bar for delete, move and forward is showing; it is separate from
     * the picker's `startSelect` and blocks opening search.
     */
    private var editMode: Boolean = false
    // 当前列表模式：1 根目录，2 筛选，3 回收站，4 最近，5 星标，6 已下载
    private var currentMode: Int = 1
    // 导航层级：1 顶层，2 子目录
    private var navLevel: Int = 1

    /**
     * Starts with a span count of 1 and is handed to the adapter, which switches it between list
     * and grid through `showListLayout` and `showGridLayout`.
     */
    private val gridLayoutManager = GridLayoutManager(this, 1)
    /**
     * Single adapter shared by every mode, so each observer must set the sort type and data itself
     * before showing its list.
     */
    private val cloudDriveHomeListAdapter = DriveNodeAdapter()
    /**
     * Its mode string is switched by the observers so the menu matches the list on screen; its
     * listener is this activity, set in `initView`.
     */
    private val moreMenu: DriveMenuHelper = DriveMenuHelper()

    // 子窗口
    private var transferDialog: CloudDriveTransferDialog? = null

    // 懒加载
    private val categoryDialog: CloudItemSelectDialog by lazy {
        // Built on first use, so the category list and click handler are set up only when a filter
        // control is first tapped.
        initCategoryDialog()
    }
    private val createSelectDialog: CloudItemSelectDialog by lazy {
        // One instance is reused for every add action; `showCreateSelectDialog` resets its title,
        // items and listener before each show.
        CloudItemSelectDialog(this)
    }
    /**
     * Built on first use; its item callbacks load lists and its expand callback feeds
     * `headPreviewPairLiveData`, which adds children back into this same dialog.
     */
    private val headPreviewDialog: DriveFileListPreviewDialog by lazy {
        buildPreviewDialog()
    }
    /**
     * Registered only in `setupSelectMode`, so it may be used only when `startSelect` is true; the
     * search click checks that flag first.
     */
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>
    /**
     * Each view is looked up on first access, and the `!!` throws at that point if the layout has
     * no view with the id.
     */
    private val cloud_drive_head_view by lazy { findViewById<CloudDriveHeadView>(R.id.cloud_drive_head_view)!! }
    private val navigation_tex by lazy { findViewById<FileNavView>(R.id.navigation_tex)!! }
    private val recent_tab by lazy { findViewById<TabLayout>(R.id.recent_tab)!! }
    private val tip by lazy { findViewById<TextView>(R.id.tip)!! }
    private val filter_btn by lazy { findViewById<TextView>(R.id.filter_btn)!! }
    private val filter_arrow by lazy { findViewById<View>(R.id.filter_arrow)!! }
    private val add by lazy { findViewById<View>(R.id.add)!! }
    private val edit_select_layout by lazy { findViewById<View>(R.id.edit_select_layout)!! }
    private val edit_select_del by lazy { findViewById<View>(R.id.edit_select_del)!! }
    private val edit_select_move by lazy { findViewById<View>(R.id.edit_select_move)!! }
    private val edit_select_forward by lazy { findViewById<View>(R.id.edit_select_forward)!! }
    private val start_select_layout by lazy { findViewById<View>(R.id.start_select_layout)!! }
    private val start_select_tex by lazy { findViewById<TextView>(R.id.start_select_tex)!! }
    private val start_select_btn by lazy { findViewById<View>(R.id.start_select_btn)!! }
    private val list_layout_change by lazy { findViewById<ImageView>(R.id.list_layout_change)!! }
    private val tip_layout by lazy { findViewById<ViewGroup>(R.id.tip_layout)!! }
    private val cloud_home_list by lazy { findViewById<RecyclerView>(R.id.cloud_home_list)!! }
    private val search_layout by lazy { findViewById<View>(R.id.search_layout)!! }


    companion object {
        /**
         * Held in the companion rather than the intent because a lambda cannot go into extras; it
         * stays set across activity recreation until `onDestroy` clears it.
         */
        private var selectCallback: ((HashMap<String, RowDriveNodeBean>) -> Unit)? = null

        /**
         * Inline, so the `action` lambda is inlined at the call site and no function object is
         * created for it.
         */
        private inline fun launchWithPasscode(
            context: Context,
            intent: Intent,
            action: () -> Unit
        ) {
            // Both the drive's own passcode switch and the global lock must be on; the intent is
            // then given to `LockManager`, which starts it once the lock is passed, and `action`
            // is not run.
            if (getDrivePrefs().getBoolean("PASSCODE_SWITCH_KEY", false) && LockManager.isLockEnabled()) {
                LockManager.getInstance().lockWithSource(
                    context,
                    LaunchRequest<Any>(intent),
                    "CLOUD_DRIVE",
                    true
                )
            } else {
                // Without a lock the caller's lambda starts the activity directly.
                action()
            }
        }

        /**
         * 启动选择模式
         * @param context 上下文
         * @param selectCall 回调方法，返回选择的节点列表信息
         */
        fun startForSelect(
            context: Context,
            selectCall: (HashMap<String, RowDriveNodeBean>) -> Unit,
            maxCount: Int = -1
        ) {
            // The picker flag and limit travel as extras and are read back in `initView`, where
            // the limit goes to `setSelectionLimit`.
            val intent = Intent(context, CloudDriveHomeActivity::class.java)
            intent.putExtra("INTENT_START_SELECT", true)
            intent.putExtra("INTENT_SELECT_MAX", maxCount)
            // Stored before launching, so the callback is already in place even when the start
            // waits behind the passcode screen.
            selectCallback = selectCall
            launchWithPasscode(context, intent) {
                context.startActivity(intent)
            }
        }


        /**
         * @param context 上下文
         * @param nodeId 节点ID，为null或空则跳转到初始页面
         */
        fun startWithNode(context: Context, nodeId: String? = null) {
            val intent = Intent(context, CloudDriveHomeActivity::class.java)
            // Null or empty opens the root list; any other id is opened through `showInFolder`.
            intent.putExtra("START_PAGE_INIT_NODE_ID", nodeId)
            launchWithPasscode(context, intent) {
                context.startActivity(intent)
            }
        }
    }


    override fun createViewModel(): CloudDriveViewModel = ViewModelProvider(this)
        .get(CloudDriveViewModel::class.java)

    override fun bindViewModel() {
        super.bindViewModel()

        // Root list: the second `setData` argument is computed before `currentMode` is
        // overwritten, so it is true only when the previous list was already mode 1, for example a
        // root refresh.
        viewModel.rootListLiveData.observe(this) {
            cloudDriveHomeListAdapter.setSortType(SortManager.sortType)
            cloudDriveHomeListAdapter.setData(it, currentMode == 1)
            // The mode must be set before `setTipVisibility`, because that method shows the add
            // button only when `currentMode` is 1.
            currentMode = 1
            navLevel = 1
            setTipVisibility(filter_btn, filter_arrow)
            setNavHome("FILE_NAV_ID_ROOT", getString(R.string.drive))
            filter_btn.text = getString(R.string.drive_category)
            cloud_drive_head_view.setTitleText(getString(R.string.drive_my_drive))
            cloud_drive_head_view.showUploadIcon()
            moreMenu.setMode("HOME_MODE")
        }
        // 目录节点详情和列表
        viewModel.nodeChildListLiveData.observe(this) { (currentNode, nodeList) ->
            navLevel = 2
            val isRecycle = currentNode.any { it.isTrash }
            if (isRecycle) {
                // Trash folders use the recycle sort and trash menu, with the nav home pointing at
                // trash, so back and nav clicks return to the trash list.
                cloudDriveHomeListAdapter.setSortType(SortManager.recycleSortType)
                cloudDriveHomeListAdapter.setData(nodeList, currentMode == 3)
                currentMode = 3
                moreMenu.setMode("TRASH_MODE")
                setNavHome("FILE_NAV_ID_TRASH", getString(R.string.drive_trash))
                cloud_drive_head_view.showClearIcon()
            } else {
                cloudDriveHomeListAdapter.setSortType(SortManager.sortType)
                cloudDriveHomeListAdapter.setData(nodeList, currentMode == 1)
                currentMode = 1
                moreMenu.setMode("HOME_MODE")
                setNavHome("FILE_NAV_ID_ROOT", getString(R.string.drive))
            }
            setTipVisibility(navigation_tex)
            // Each node in the list becomes a nav bean, and the title uses the first node's name
            // when the list is not empty.
            navigation_tex.pushBeans(currentNode.map { NavSpanBean(it.node_id, it.name) })
            val first = currentNode.firstOrNull()
            first?.let { cloud_drive_head_view.setTitleText(it.name) }
        }
        // Unlike the observer above, this keeps the current mode and sort, and pushes a nav bean
        // only when the view model asks for it.
        viewModel.nodeChildTripleLiveData.observe(this) { (currentNode, nodeList, isPushToNav) ->
            navLevel = 2
            setTipVisibility(navigation_tex)
            if (isPushToNav) {
                navigation_tex.pushBean(NavSpanBean(currentNode.node_id, currentNode.name))
            }
            cloud_drive_head_view.setTitleText(currentNode.name)
            cloudDriveHomeListAdapter.setData(nodeList)
        }

        // Filter results: only the folder filter gets its own nav home, so back from a sub-folder
        // opened under it returns to the folder filter and not to root.
        viewModel.filteredListLiveData.observe(this) { (list, type) ->
            cloudDriveHomeListAdapter.setData(list, currentMode == 2)
            currentMode = 2
            navLevel = 1
            setTipVisibility(filter_btn, filter_arrow)
            filter_btn.text = type.getName()
            if (type == SelectItemType.FOLDER) {
                setNavHome("FILE_NAV_ID_FILTER_FOLDER", type.getName())
            }
            cloud_drive_head_view.setTitleText(type.getName())
            cloud_drive_head_view.showUploadIcon()
        }
        // Trash list: back from here with `navLevel` 1 goes to the root list because `currentMode`
        // is no longer 1.
        viewModel.trashListLiveData.observe(this) {
            cloudDriveHomeListAdapter.setSortType(SortManager.recycleSortType)
            cloudDriveHomeListAdapter.setData(it, currentMode == 3)
            currentMode = 3
            navLevel = 1
            setTipVisibility(tip)
            setNavHome("FILE_NAV_ID_TRASH", getString(R.string.drive_trash))
            tip.text = getString(R.string.drive_trash_tip)
            cloud_drive_head_view.setTitleText(getString(R.string.drive_trash))
            cloud_drive_head_view.showClearIcon()
            moreMenu.setMode("TRASH_MODE")
        }
        // Starred and downloaded lists keep the current sort type and nav home and hide the upload
        // icons.
        viewModel.starListLiveData.observe(this) {
            cloudDriveHomeListAdapter.setData(it, currentMode == 5)
            currentMode = 5
            navLevel = 1
            setTipVisibility(tip)
            tip.text = getString(R.string.drive_starred)
            cloud_drive_head_view.setTitleText(getString(R.string.drive_starred))
            cloud_drive_head_view.hideUploadIcons()
        }
        viewModel.downloadListLiveData.observe(this) {
            cloudDriveHomeListAdapter.setData(it, currentMode == 6)
            currentMode = 6
            navLevel = 1
            setTipVisibility(tip)
            tip.text = getString(R.string.drive_downloaded_file)
            cloud_drive_head_view.setTitleText(getString(R.string.drive_downloaded_file))
            cloud_drive_head_view.hideUploadIcons()
        }

        //最近模式布局
        viewModel.recentTabsLiveData.observe(this) {
            moreMenu.setMode("RECENT_MODE")
            setTipVisibility(recent_tab)
            setupRecentTabs(it)
            cloud_drive_head_view.setTitleText(getString(R.string.drive_recent))
            cloud_drive_head_view.hideUploadIcons()
        }
        viewModel.recentListLiveData.observe(this) {
            // Recent lists are sorted with the folder sort type rather than the root or recycle
            // one.
            cloudDriveHomeListAdapter.setSortType(SortManager.folderSortType)
            cloudDriveHomeListAdapter.setData(it, currentMode == 4)
            currentMode = 4
            navLevel = 1
            setTipVisibility(recent_tab)
        }


        // 创建目录或者上传文件
        viewModel.navBeanLiveData.observe(this){ (nav, pid, isCreatedFolder) ->
            showCreateSelectDialog(nav, pid, isCreatedFolder)
        }


        // Each emission resets the title and top-level items and shows the dialog again.
        viewModel.headPreviewLiveData.observe(this) {
            headPreviewDialog.setTitleText(getString(R.string.drive))
            headPreviewDialog.setItems(it)
            headPreviewDialog.show()
        }
        viewModel.headPreviewPairLiveData.observe(this) { (childList, position) ->
            headPreviewDialog.addChildren(childList, position)
        }
        // The count is passed straight to the head view's upload badge.
        viewModel.uploadCountLiveData.observe(this) {
            cloud_drive_head_view.updateUploadPoint(it)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_cloud_drive_home

    override fun initView() {
        // Select mode and the limit come only from the extras written by `startForSelect`; a plain
        // start reads false and the default limit.
        startSelect = intent.getBooleanExtra("INTENT_START_SELECT", false)
        val maxSelectCount = intent.getIntExtra("INTENT_SELECT_MAX", -1)
        // Selection and sort state are reset on each `initView`, so a new picker does not start
        // with choices from an earlier screen.
        cloudDriveHomeListAdapter.clearSelectedNodes()
        cloudDriveHomeListAdapter.setSelectionLimit(maxSelectCount)
        SortManager.reset()
        // 初始页面id
        val pageNodeId = intent.getStringExtra("START_PAGE_INIT_NODE_ID")
        if (pageNodeId.isNullOrEmpty()) {
            // Passes true for the first load; nav clicks and back call `showRootList` with no
            // argument.
            viewModel.showRootList(true)
        } else {
            // 展开到具体目录
            showInFolder(pageNodeId, true, true)
        }

        // 更新上传数量
        viewModel.showUploadingCount()

        moreMenu.listener = this

        // 删除
        var lastDelClickTime = 0L
        edit_select_del.setOnClickListener {
            if (System.currentTimeMillis() - lastDelClickTime > 500) {
                lastDelClickTime = System.currentTimeMillis()
                val selectMap = cloudDriveHomeListAdapter.getSelectionMap()
                if (selectMap.isNotEmpty()) {
                    deleteData(selectMap.values.toList())
                }
            }
        }
        // 移动
        var lastMoveClickTime = 0L
        edit_select_move.setOnClickListener {
            if (System.currentTimeMillis() - lastMoveClickTime > 500) {
                lastMoveClickTime = System.currentTimeMillis()
                // An empty selection returns from the `also` block; otherwise the chosen beans go
                // to `moveSelectDialog` and the view model loads the folder tree it shows.
                cloudDriveHomeListAdapter.getSelectionMap().also {
                    if (it.isEmpty()) {
                        return@also
                    } else {
                        moveSelectDialog.setDataList(ArrayList(it.values))
                        viewModel.showMoveFoldersPreviewDialog()
                    }
                }
            }
        }
        // 转发
        var lastForwardClickTime = 0L
        edit_select_forward.setOnClickListener {
            if (System.currentTimeMillis() - lastForwardClickTime > 500) {
                lastForwardClickTime = System.currentTimeMillis()
                // Only beans whose `getCreated()` is true are sent, matching the rule
                // `updateEditButtons` uses to enable forwarding.
                sendToChat(cloudDriveHomeListAdapter.getSelectionMap().values.filter { it.getCreated() }.toMutableList())
            }
        }
        // 新建或上传
        var lastAddClickTime = 0L
        add.setOnClickListener {
            if (System.currentTimeMillis() - lastAddClickTime > 500) {
                lastAddClickTime = System.currentTimeMillis()
                // `getNavCurrentBean` gives null in trash and in the folder filter, so the add
                // click does nothing there; the root nav id maps to the stored root node id.
                val builder = getNavCurrentBean()
                builder?.let {
                    val pid = if (it.id == "FILE_NAV_ID_ROOT") getRootNodeId() else it.id
                    viewModel.showCreateSelectDialog(it, pid)
                }
            }
        }
        var lastSearchClickTime = 0L
        search_layout.setOnClickListener {
            if (System.currentTimeMillis() - lastSearchClickTime > 500) {
                lastSearchClickTime = System.currentTimeMillis()
                // Search is blocked in edit mode; in picker mode it is started for a result so
                // that a confirmed search selection reaches `deliverSelection`.
                if (!editMode) {
                    if (startSelect) {
                        val searchIntent = Intent(this, CloudDriveSearchActivity::class.java)
                        searchIntent.putExtra("INTENT_START_SELECT", true)
                        activityLauncher.launch(searchIntent)
                    } else {
                        val searchIntent = Intent(this, CloudDriveSearchActivity::class.java)
                        startActivity(searchIntent)
                    }
                }
            }
        }
        cloud_drive_head_view.cloudDriveHeadListener = this

        // 文件类别筛选
        var lastFilterClickTime = 0L
        filter_btn.setOnClickListener {
            if (System.currentTimeMillis() - lastFilterClickTime > 500) {
                lastFilterClickTime = System.currentTimeMillis()
                categoryDialog.show()
            }
        }
        var lastArrowClickTime = 0L
        filter_arrow.setOnClickListener {
            if (System.currentTimeMillis() - lastArrowClickTime > 500) {
                lastArrowClickTime = System.currentTimeMillis()
                categoryDialog.show()
            }
        }

        // 布局切换：当前为列表布局时切换为网格
        var lastLayoutClickTime = 0L
        list_layout_change.setOnClickListener {
            if (System.currentTimeMillis() - lastLayoutClickTime > 500) {
                lastLayoutClickTime = System.currentTimeMillis()
                // View mode 1 is the list layout here, so a click switches to the other layout,
                // and each switch stores the choice in `LIST_SPAN`.
                if (cloudDriveHomeListAdapter.getViewMode() == 1) {
                    switchListToGrid()
                } else {
                    switchListToLine()
                }
            }
        }

        cloud_home_list.apply {
            // The user's text scale from appearance settings is applied to the list before it is
            // attached.
            applyFontScale(AppearanceManager.getInstance(sessionId).getTextScale(1))
            itemAnimator = DefaultItemAnimator()
        }
        cloudDriveHomeListAdapter.attachToRecyclerView(cloud_home_list, gridLayoutManager)

        // Only folders open; a file passed to this listener is ignored.
        cloudDriveHomeListAdapter.setOnFolderOpenListener {
            if (it.getIsFolder()) {
                viewModel.showNodeChildList(it.node_id)
            }
        }
        cloudDriveHomeListAdapter.setOnItemClickListener {
            // Recent mode gets the recent variant of the item menu; every other mode uses the
            // normal one.
            val more = if (currentMode == 4) "TYPE_RECENT" else "TYPE_NORMAL"
            buildMoreMenuDialog().bind(it, more).show()
        }

        // Must run before anything else in this class uses `activityLauncher`, since that is
        // registered only in `setupSelectMode`.
        setupSelectMode()
        cloudDriveHomeListAdapter.setSelectionChangeListener { map, maxCount, isOverSize ->
            if (isOverSize) {
                val tipMsg = getString(R.string.local_file_select_exceed, maxCount)
                PopTipUtils.showShortToast(tipMsg)
            } else {
                if (startSelect) {
                    showSelectionSummary(start_select_tex, map)
                } else {
                    val data = cloudDriveHomeListAdapter.getData()
                    // Everything counts as selected only when the map size equals the loaded data
                    // size, for example 5 of 5 gives true and 4 of 5 gives false; null data always
                    // gives false.
                    val isAll = data != null && map.size == data.size
                    cloud_drive_head_view.updateSelectCount(map.size, isAll)
                    updateEditButtons(map)
                }
            }
        }

        // A stored 1 restores the list layout and anything else gives the grid; with no stored
        // value the default 1 picks the list.
        if (getDrivePrefs().getInt("LIST_SPAN", 1) == 1) {
            switchListToLine()
        } else {
            switchListToGrid()
        }

        navigation_tex.itemClick = setItemClick@{ item ->
            navigation_tex.popUntilId(item.id)
            when (item.id) {
                "FILE_NAV_ID_ROOT" -> {
                    viewModel.showRootList()
                    return@setItemClick
                }
                "FILE_NAV_ID_TRASH" -> {
                    viewModel.showTrashList()
                    return@setItemClick
                }
                "FILE_NAV_ID_FILTER_FOLDER" -> {
                    viewModel.showFilterList(SelectItemType.FOLDER)
                    return@setItemClick
                }
            }
            viewModel.showNodeChildList(item.id, false)
        }
        recent_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Each tab's tag holds its range key, so the view model gets the key rather than
                // the translated label; a null tab sends null.
                viewModel.showRecentList(tab?.tag as? String)
            }
            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }
        })
    }



    /**
     * Builds the file category picker; choosing a type loads the filtered list and closes the
     * dialog.
     */
    private fun initCategoryDialog(): CloudItemSelectDialog {
        val dialog = CloudItemSelectDialog(this)
        val cateberLabel = getString(R.string.drive_category)
        dialog.setTitleText(cateberLabel)
        dialog.setItems(listOf(
            SelectItemType.PDF,
            SelectItemType.DOCS,
            SelectItemType.EXCEL,
            SelectItemType.PHOTO,
            SelectItemType.VIDEO,
            SelectItemType.AUDIO,
            SelectItemType.APK,
            SelectItemType.ARCHIVE,
            SelectItemType.OTHER,
        ))
        dialog.setItemClickListener {
            viewModel.showFilterList(it)
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * Fixed item ids open the root, starred, downloaded, recent or trash lists; any other id is
     * taken as a folder node id and opened with `showInFolder` using its default flags.
     */
    private fun buildPreviewDialog(): DriveFileListPreviewDialog {
        val dialog = DriveFileListPreviewDialog(this)
        dialog.setItemListener(object : DriveFileListPreviewDialog.ItemListener {
            override fun onItemClick(
                bean: FilePreviewAdapter.FilePreviewBean,
                indexType: Int
            ) {
                when (bean.id) {
                    "ITEM_ID_ROOT" -> {viewModel.showRootList()}
                    "ITEM_ID_STARRED" -> {viewModel.showStarList()}
                    "ITEM_ID_DOWNLOAD" -> {viewModel.showDownloadList()}
                    "ITEM_ID_RECENT" -> {viewModel.showRecentTabList()}
                    "ITEM_ID_TRASH" -> {viewModel.showTrashList()}
                    else -> {
                        showInFolder(bean.id)
                    }
                }
                dialog.dismiss()
            }
            override fun onItemSelect(bean: FilePreviewAdapter.FilePreviewBean, indexType: Int) {
                // Expanding an entry asks the view model for its children, which come back through
                // `headPreviewPairLiveData`.
                viewModel.addHeadPreviewItem(bean, indexType)
            }

        })
        return dialog
    }

    private fun setNavHome(id: String, label: String) {
        // Replaces the bottom of the nav stack, so clicking it or backing out to it reloads that
        // list.
        navigation_tex.setHomeItem(NavSpanBean(id, label))
    }
    private fun setupRecentTabs(tabsList: List<String>?) {
        // The unselected color comes from a resource and the selected color from the current
        // theme.
        recent_tab.setTabTextColors(
            ApplicationUtil.getColor(R.color.color_ff909399_99ffffff),
            AppearanceManager.getThemeColor()
        )
        // 先清空原有标签
        recent_tab.removeAllTabs()

        // 列表为空时清空数据
        if (tabsList.isNullOrEmpty()) {
            // With no ranges, no tab gets selected, so the adapter is cleared here instead of
            // showing the previous mode's rows.
            cloudDriveHomeListAdapter.setData(null)
        } else {
            // 动态添加标签
            for (tabName in tabsList) {
                val tab = recent_tab.newTab()
                // Keys other than the today and month keys all get the earlier label.
                val tabLabel = when(tabName) {
                    "RECENT_TODAY" -> getString(R.string.drive_today)
                    "RECENT_MONTH" -> getString(R.string.drive_month)
                    else -> getString(R.string.drive_early)
                }
                tab.text = tabLabel
                tab.tag = tabName
                recent_tab.addTab(tab)
            }
        }
    }

    /**
     * Turns the screen into a picker: hides add, shows the confirm bar and back-style header, and
     * puts the adapter into selection with mode 1, while edit mode uses 0.
     */
    private fun setupSelectMode() {
        if (!startSelect) {
            return
        }
        // A RESULT_OK from the search screen delivers the selection held by this screen's adapter.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                deliverSelection()
            }
        }
        add.visibility = View.GONE
        start_select_layout.visibility = View.VISIBLE
        cloud_drive_head_view.showBackMode()
        cloudDriveHomeListAdapter.enterSelectMode(1)
        showSelectionSummary(start_select_tex, null)
        var lastClickTime: Long = 0
        start_select_btn.setOnClickListener {
            if(System.currentTimeMillis() - lastClickTime> 500) {
                lastClickTime = System.currentTimeMillis()
                deliverSelection()
            }
        }
    }

    /**
     * Returns without closing when nothing is chosen; otherwise it ends the screen through the
     * base class's `onSwipeFinish` and then hands the map to the stored callback.
     */
    private fun deliverSelection() {
        val nodeList = cloudDriveHomeListAdapter.getSelectionMap()
        if (nodeList.isNullOrEmpty()) return
        onSwipeFinish()
        selectCallback?.invoke(nodeList)

    }


    override fun attachBaseContext(newBase: Context?) {
        // Called before `super.attachBaseContext`, so the value is set before the base context is
        // attached.
        setTextConfigType(-1)
        super.attachBaseContext(newBase)
    }

    override fun onResume() {
        super.onResume()
        // On return to a picker, the summary and rows are redrawn so they show the current
        // selection map.
        if (startSelect) {
            showSelectionSummary(start_select_tex, cloudDriveHomeListAdapter.getSelectionMap())
            cloudDriveHomeListAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // The caller's callback is dropped once the picker is really closing, not on recreation.
        if (startSelect && isFinishing) {
            selectCallback = null
        }
        super.onDestroy()
    }




    /**
     * Trash and the folder filter return null, so adding is only possible from root or a real
     * folder.
     */
    private fun getNavCurrentBean(): NavSpanBean? {
        val bean = navigation_tex?.currentBean
        return if (bean?.id == "FILE_NAV_ID_TRASH" || bean?.id == "FILE_NAV_ID_FILTER_FOLDER") {
            null
        } else {
            bean
        }
    }

    // 界面显示
    private fun exitEditMode() {
        // Exiting twice is harmless because of this guard.
        if (!editMode) {
            return
        }
        editMode = false
        // The add button comes back only in root or folder mode.
        if (currentMode == 1) {
            add.visibility = View.VISIBLE
        }
        cloud_drive_head_view.showTitleMode()
        // The adapter's selection is cleared so the next edit session starts empty.
        cloudDriveHomeListAdapter.clearSelection()
        edit_select_layout.visibility = View.GONE
    }

    private fun enterEditMode() {
        editMode = true
        edit_select_layout.visibility = View.VISIBLE
        add.visibility = View.GONE
        cloud_drive_head_view.showSelectMode()
        cloudDriveHomeListAdapter.enterSelectMode(0)
        // Null starts the buttons in their empty state: delete and move disabled, and forward
        // disabled unless the list is trash.
        updateEditButtons(null)
    }

    // 切换为网格布局
    private fun switchListToGrid() {
        cloudDriveHomeListAdapter.showGridLayout()
        list_layout_change.setImageResource(R.drawable.cloud_list_line_ic)
        putCloudDriveSP { putInt("LIST_SPAN", 0) }
    }

    // 切换为列表布局
    private fun switchListToLine() {
        cloudDriveHomeListAdapter.showListLayout()
        list_layout_change.setImageResource(R.drawable.cloud_list_grid_ic)
        putCloudDriveSP { putInt("LIST_SPAN", 1) }
    }

    /**
     * Delete needs at least one item, and move also needs every item to be created; forward
     * additionally needs 1 to 10 items and no folders. For example, 3 created files enable all
     * three, while 11 files or any folder disable forward.
     */
    private fun updateEditButtons(selectedItems: HashMap<String, RowDriveNodeBean>?) {
        val count = selectedItems?.size ?: 0
        val notEmpty = count > 0
        setEnabledWithAlpha(edit_select_del, notEmpty)

        val isAllCreated = selectedItems?.values?.all { it.getCreated() } ?: false
        setEnabledWithAlpha(edit_select_move, notEmpty && isAllCreated)

        // Forward is hidden in trash mode.
        if (currentMode != 3) {
            edit_select_forward.visibility = View.VISIBLE
            val isAllFiles = selectedItems?.values?.all { !it.isFolder } ?: false
            val isInSize = count in 1..<11
            setEnabledWithAlpha(edit_select_forward, isInSize && isAllFiles && isAllCreated)
        } else {
            edit_select_forward.visibility = View.GONE
        }
    }
    private fun setEnabledWithAlpha(
        view: View,
        isSelected: Boolean
    ) {
        view.isEnabled = isSelected
        // Disabled buttons stay visible but are drawn at half opacity.
        view.alpha = if (isSelected) 1.0f else 0.5f
    }

    private fun pickFile(pid: String) {
        // From API 30 files come from the system picker; the result is dropped if this activity is
        // already going away, and null entries are removed before upload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SAFActivity.launch(this,true) {
                if (isDestroyed || isFinishing) return@launch
                viewModel.createFileData(it?.filterNotNull(),pid)
            }
        } else {
            // Older versions use the in-app file browser; only `onFileSelected` uploads, and the
            // other callbacks are passed to `BrowseActivityHooks`.
            LocalFileBrowseActivity.startWithMaxCount(this, false, "drive_local_file_select", null, 4, "",
                object : LocalFileBrowseActivity.BrowseCallback {
                    override fun getDialogId() = null
                    override fun onFileSelected(list: List<String>?) {
                        viewModel.createFileData(list,pid)
                    }
                    override fun sendMsg(item: MessageSender.SendItem?) {
                        BrowseActivityHooks.onSendMessage(this, item)
                    }
                    override fun sendMsgList(item: MutableList<MessageSender.SendItem>?, sendMode: Int) {
                        BrowseActivityHooks.onFilesAdded(this, item, sendMode)
                    }
                    override fun getBrowserTab(): BrowserTab? = BrowseActivityHooks.getInputPanel(this)
                    override fun isEditable(): Boolean = BrowseActivityHooks.isBrowseEnabled(this)
                    override fun closeTab() {
                        BrowseActivityHooks.onBrowseStart(this)
                    }
                })
        }
    }

    private fun pickImage(pid: String) {
        // Reuses the chat gallery with no chat, dialog or target id; most host callbacks are
        // passed to `GalleryCallbackHelper` or left empty, and only `sendMsgList` uploads.
        PPictureActivity.start(this, object : PPictureActivity.GalleryHost {
            override fun getChatName() = null
            override fun getDialogId() = null
            override fun getTargetId() = null
            override fun getStartType(): Int {
                return GalleryMediaManager.MODE_GROUP
            }

            override fun isGroup(): Boolean {
                return false
            }
            override fun isOnlyImage(): Boolean {
                return false
            }

            override fun getSelectedQuality(): Int {
                return 1
            }

            override fun onMediaQualityChanged(quality: Int) {
            }

            override fun updateGroup(show: Boolean) {
            }

            override fun getBubbleHandler(): BrowserTab? = GalleryCallbackHelper.getBubbleHandler(this)

            override fun isQualityVisible(): Boolean = GalleryCallbackHelper.isQualityVisible(this)

            override fun getMediaComments(): MediaUnifiedCommentsBean? = GalleryCallbackHelper.getMediaComments(this)

            override fun setMediaComments(comments: MediaUnifiedCommentsBean?) {
                GalleryCallbackHelper.setMediaComments(this, comments)
            }

            @Suppress("UNCHECKED_CAST")
            override fun getSelectedMedia(): MutableList<VideoImageBean>? = GalleryCallbackHelper.getSelectedMedia(this) as MutableList<VideoImageBean>?

            @Suppress("UNCHECKED_CAST")
            override fun getSelectedNames(): MutableList<String>? = GalleryCallbackHelper.getSelectedNames(this) as MutableList<String>?

            override fun saveSelection(selection: MutableList<VideoImageBean>?) {
                GalleryCallbackHelper.saveSelection(this, selection)
            }

            override fun getSendTextResId(): Int = GalleryCallbackHelper.getSendTextResId(this)

            override fun setSpoilerEnabled(enabled: Boolean) {
                GalleryCallbackHelper.setSpoilerEnabled(this, enabled)
            }

            override fun isSpoilerEnabled(): Boolean = GalleryCallbackHelper.isSpoilerEnabled(this)

            override fun isEditable(): Boolean = GalleryCallbackHelper.isEditable(this)

            override fun setOriginalEnabled(enabled: Boolean) {
                GalleryCallbackHelper.setOriginalEnabled(this, enabled)
            }

            override fun closeTab() {
            }

            override fun sendMsg(msg: MessageSender.SendItem) {
            }

            override fun updateEdit() {
            }

            override fun sendMsgList(msgList: List<MessageSender.SendItem>?, type: Int): Boolean {
                // Each send item becomes a path: images use the edited path when there is one,
                // otherwise the original path; videos use the path; other payloads become null and
                // are filtered out before `createFileData`.
                val mediaList = msgList?.map {sendable->
                    val media = sendable.payload as? VideoImageBean
                    if (media!=null) {
                        if (media.getFileType() == VideoImageBean.TYPE_IMAGE) {
                            media.getmEditImagePath() ?: media.getPath()
                        } else {
                            media.path
                        }
                    } else {
                        null
                    }
                }
                viewModel.createFileData(mediaList?.filterNotNull(),pid)
                // Returns true after handing the paths to `createFileData`.
                return true
            }

        })
    }

    private fun showCreateSelectDialog(nav: NavSpanBean, pid: String, isCreatedFolder: Boolean) {
        // The new folder choice is added only when the view model allowed it; file and media are
        // always offered.
        val itemList = if (isCreatedFolder) {
            listOf(SelectItemType.FILE, SelectItemType.MEDIA, SelectItemType.NEW_FOLDER)
        } else {
            listOf(SelectItemType.FILE, SelectItemType.MEDIA)
        }
        val dialog = createSelectDialog
        val title = getString(R.string.drive_add_to, nav.content)
        dialog.setTitleText(title).setItems(itemList).setItemClickListener {
            // The chooser closes before the next dialog or picker opens.
            createSelectDialog.dismiss()
            when (it) {
                SelectItemType.NEW_FOLDER -> {
                    val folderDialog = CreateFolderDialog(this)
                    folderDialog.setOnConfirmListener { name ->
                        viewModel.createFolderData(name, pid)
                    }
                    folderDialog.show()
                }
                SelectItemType.FILE -> {
                    pickFile(pid)
                }
                SelectItemType.MEDIA -> {
                    // The image picker is opened whenever `onGranted` is called, whatever its
                    // argument holds; a denial does nothing.
                    AndroidMPermissionHelper.requestPermissions(
                        ApplicationUtil.getContext(),
                        object : AndroidMPermissionHelper.PermissionCallback {
                            override fun onDenied() {
                            }

                            override fun onGranted(isGranted: Boolean) {
                                pickImage(pid)
                            }
                        },
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
                    )
                }
                else -> {
                }
            }
        }.show()
    }

    /**
     * Shows only the given children of the tip row and hides the others, then sets the add button
     * from the current mode, picker flag and edit flag, so callers must update `currentMode`
     * first.
     */
    private fun setTipVisibility(vararg visibleList: View) {
        for (index in 0 until tip_layout.getChildCount()) {
            tip_layout.getChildAt(index)?.let {
                val vi = if (visibleList.contains(it)) View.VISIBLE else View.GONE
                it.visibility = vi
            }
        }
        add.visibility = if (currentMode == 1 && !startSelect && !editMode) View.VISIBLE else View.GONE
    }



    override fun onCancel() {
        // The dialog is kept in `transferDialog` so `showInFolder` can close it when a transfer
        // item is located in its folder.
        val dialog = CloudDriveTransferDialog.show(this)
        transferDialog = dialog
        // Picking a transfer row opens the item menu in its upload or download variant.
        dialog.onItemSelected = { bean, isUpload ->
            buildMoreMenuDialog()
                .bind(bean, if (isUpload) "TYPE_UPLOAD_PAGE" else "TYPE_DOWNLOAD_PAGE")
                .show()
        }

    }

    override fun onDismiss() {
        // Asks for confirmation first; only the red right button empties the trash.
        CommonDialog.Builder(this)
            .setTitleText(getString(R.string.drive_delete_tip_title))
            .setMessageText(
                getString(R.string.drive_delete_tip_content, getString(R.string.drive_all_content))
            )
            .setMessageColor(ApplicationUtil.getColor(R.color.title_font_secondary))
            .setRightButtonAction(getString(R.string.drive_delete)) { _, _ ->
                viewModel.deleteAllTrashData()
            }
            .setRightColor(ApplicationUtil.getColor(R.color.msg_status_red))
            .build()
            .show()
    }

    override fun onSettingClick() {
        startActivity(Intent(this, CloudDriveSettingActivity::class.java))
    }

    /**
     * Re-sorts the rows already loaded in the adapter.
     */
    override fun onSortChanged(sortType: String) {
        cloudDriveHomeListAdapter.sortBy(sortType)
    }

    override fun onRefresh() {
        // Clears the whole selection.
        cloudDriveHomeListAdapter.clearAllSelection()
    }

    override fun onDelete() {
        // Selects every loaded item.
        cloudDriveHomeListAdapter.selectAll()
    }

    override fun onEditClick() {
        enterEditMode()
    }

    override fun onSyncClick() {
        // Both results go through `viewModel.onError`, only the message differs; the boolean
        // result is not checked.
        SecureKeySyncManager.syncKeysOfType4(sessionId, object : CallbackUtils.CodeResultCallback<Boolean> {
            override fun onResult(result: Boolean) {
                viewModel.onError(getString(R.string.note_sync_successs))
            }
            override fun onError(code: Int) {
                viewModel.onError(getString(R.string.note_sync_fail))
            }
        })
    }

    override fun onFilesDeleted(isAll: Boolean, detailData: Map<String, List<RowDriveNodeBean>>?) {
        // After the base handling, a finished delete or move leaves edit mode.
        super.onFilesDeleted(isAll, detailData)
        exitEditMode()
    }

    override fun onFilesMoved(isAll: Boolean, dataList: List<RowDriveNodeBean>) {
        super.onFilesMoved(isAll, dataList)
        exitEditMode()
    }

    override fun onSelectionChanged(isSelectMode: Boolean) {
        // True ends the screen through `onSwipeFinish`, false goes through this class's own back
        // handling.
        if (isSelectMode) {
            onSwipeFinish()
        } else {
            onBackPressed()
        }
    }

    override fun onEdit() {
        exitEditMode()
    }

    override fun onBackPressed() {
        // Once the base class has started finishing the screen, back does nothing.
        if (swipeFinished) return
        if (editMode) {
            exitEditMode()
            return
        }
        // Inside a folder the nav stack is popped and the id of the returned bean decides which
        // list loads; if nothing is returned, the activity handles back as usual.
        if (navLevel == 2) {
            val top = navigation_tex.popBean()
            if (top == null) {
                super.onBackPressed()
            } else {
                when (top.id) {
                    "FILE_NAV_ID_ROOT" -> {
                        viewModel.showRootList()
                    }

                    "FILE_NAV_ID_TRASH" -> {
                        viewModel.showTrashList()
                    }

                    "FILE_NAV_ID_FILTER_FOLDER" -> {
                        viewModel.showFilterList(SelectItemType.FOLDER)
                    }
                    else -> {
                        viewModel.showNodeChildList(top.id,false)
                    }
                }
            }
        } else {
            // At the top level a non-root list goes back to root, and only root leaves the screen.
            if (currentMode == 1) {
                super.onBackPressed()
            } else {
                viewModel.showRootList()
            }
        }
    }
    override fun showInFolder(nodeId: String, navigateToParent: Boolean, forceReload: Boolean) {
        // A visible transfer dialog is closed first so the located folder can be seen.
        transferDialog?.let {
            if (it.isShowing) {
                transferDialog?.dismiss()
            }
        }
        // The highlight is set on the adapter before the load is requested.
        locateItem(nodeId, navigateToParent)
        viewModel.showInitNodeChildList(nodeId,forceReload)
    }

    override fun moreClick(view: View) {
        moreMenu.showMenu(view)
    }

    override fun locateItem(nodeId: String?, navigateToParent: Boolean) {
        cloudDriveHomeListAdapter.setHighlight(nodeId, navigateToParent)
    }
    override fun onOpen() {
        // The preview dialog gets the picker flag so it can match select mode.
        viewModel.showHeadPreviewDialog(startSelect)
    }
}
