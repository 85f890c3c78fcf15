/*
 * Shows the current user's manual downloads in a RecyclerView and lets the user pause, resume,
 * clear, delete, share or forward them. Rows come from the manual download manager through loadAll
 * or searchDownloads callbacks into showDownloads, which sorts them, adds group headers and hands
 * the mixed list to DriveTransferAdapter on the main thread. The adapter reports taps and bulk
 * actions back through ActionListener, and bulk actions work on the last list cached in downloads.
 * While the view is attached, every manager state change reruns the last search with the stored
 * text and filter.
 */
package com.im.common.filetransfer.manual

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.connection.ManagerRegistry
import com.zenlenix.BaseActivity
import com.zenlenix.database.RowManualDownload
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.KeyboardUtils
import com.im.R
import com.im.chat.chathistorycontent.imagebrowse.childiview.MediaShareHelper
import com.im.chat.chatwindow.ForwardMsgDialog
import com.im.chat.message.imMsgCenter.ImMessageCache
import com.im.chat.message.imMsgCenter.MsgManager.SendMsgData
import com.im.common.dialog.CommonDialog
import com.im.common.util.ChatViewUtilities
import com.im.contact.model.IContact
import com.im.main.CurrentUser
import com.im.search.model.SearchFilter
import com.im.setting.dataManager.CacheControlActivity
import java.util.ArrayList

class ManualDownloadView : RelativeLayout, DriveTransferAdapter.ActionListener {

    /**
     * A secondary constructor body runs after the property initializers below, so adapter and
     * stateListener already exist when initViews runs; the layout must be inflated first because
     * initViews looks up its child views.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.manual_download_view, this)
        initViews()
    }

    private val TAG: String? = ManualDownloadView::class.simpleName
    /**
     * Read once at construction; every manager and message-cache call in this view uses this id.
     */
    private val userId = CurrentUser.getUserId()
    /**
     * Null until the first load or search returns; until then pauseAll, startAll and the clear
     * dialog do nothing. After a search it holds only the matching rows.
     */
    private var downloads: List<RowManualDownload>? = null

    private val adapter = DriveTransferAdapter()
    /**
     * Set only by the clear dialog's left button and consumed by refresh; it does not track the
     * adapter's select mode.
     */
    private var selectMode = false
    private var searchFilter: SearchFilter? = null
    private var searchText = ""

    private val stateListener = ManualDownloadStateListener()

    private inner class ManualDownloadStateListener : ManualDownloadManager.StateListener {

        // isFinished is ignored; each change reruns the stored search, which before any search
        // means empty text and a null filter.
        override fun onStateChanged(isFinished: Boolean) {
            search(searchText, searchFilter)
        }

    }

    private fun loadDownloads() {
        ManagerRegistry.getManualDownloadManager(userId).loadAll { downloads ->
            showDownloads(downloads)
        }
    }

    /**
     * Builds the list on the calling thread and applies it on the main thread. Headers go before
     * the first unfinished row and the first finished row met, so grouping follows the order
     * sortDownloads leaves. Example: sorted [downloading A, paused B, done C, done D] gives
     * [header 1 with isAllPause false, A, B, header 3, C, D], six items.
     */
    private fun showDownloads(downloads: List<RowManualDownload>) {
        this@ManualDownloadView.downloads = downloads

        // Room for every row plus the two possible headers.
        val data = ArrayList<Any>(downloads.size + 2)
        var infoHeader: DriveTransferAdapter.HeaderItem? = null
        var isPrintedDownloadedHeader = false
        ManualDownloadManager.sortDownloads(downloads)
        for (d in downloads) {
            val item = DriveTransferAdapter.TransferItem(d)
            if (item.state != RowManualDownload.STATE_DONE) {
                if (infoHeader == null) {
                    // isAllPause starts true and stays true only if no unfinished row is in the
                    // downloading state.
                    infoHeader = DriveTransferAdapter.HeaderItem(1, true)
                    data.add(infoHeader)
                }
                if (infoHeader.isAllPause && item.state == RowManualDownload.STATE_DOWNLOADING) {
                    infoHeader.isAllPause = false
                }
            } else if (!isPrintedDownloadedHeader) {
                data.add(DriveTransferAdapter.HeaderItem(3))
                isPrintedDownloadedHeader = true
            }
            data.add(item)
        }
        ApplicationUtil.runOnMain {
            // With no finished rows in the list, select mode is cancelled.
            if (!isPrintedDownloadedHeader) {
                adapter.cancelSelectMode()
            }
            // The count includes headers, so the example above reports 6, not 4.
            loadFinishListener?.invoke(data.size)
            // Changing adapter data while RecyclerView is computing layout makes it throw, so the
            // update is posted until that pass ends.
            if (findViewById<RecyclerView>(R.id.recycleView).isComputingLayout) {
                post {
                    adapter.setData(data)
                }
            } else {
                adapter.setData(data)
            }
        }
    }

    /**
     * Called on the main thread after each load or search with the adapter item count, headers
     * included.
     */
    var loadFinishListener: ((Int) -> Unit)? = null

    private fun setAdapterSelectModel(isSelectModel: Boolean) {
        adapter.setSelectMode(isSelectModel)
        // The menu bar holding delete, share and forward is visible only in select mode.
        findViewById<RelativeLayout>(R.id.menuLayout).visibility =
            if (isSelectModel) VISIBLE else GONE
    }

    private fun initViews() {

        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        adapter.setActionListener(this)
        findViewById<RecyclerView>(R.id.recycleView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycleView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Assumes the view's context is an Activity; the cast throws otherwise.
                    KeyboardUtils.hideNavigationBar((context as Activity).window)
                }
            }
        })
        findViewById<AppCompatTextView>(R.id.selectCount).setOnClickListener {
            setAdapterSelectModel(false)
        }
        findViewById<AppCompatImageView>(R.id.delete).setOnClickListener {
            ManagerRegistry.getManualDownloadManager(userId)
                .deleteFilesAndRows(adapter.getSelectedDownloads())
            // Disables and dims the action buttons after deleting, but leaves select mode on.
            onSelectionChanged(0)
        }

        findViewById<AppCompatImageView>(R.id.share).setOnClickListener {
            val mediaShareHelper = MediaShareHelper()
            val msgs = mutableListOf<SendMsgData>()
            // Selected rows whose message is missing or deleted are skipped; each remaining
            // message goes into its own SendMsgData.
            for (it in adapter.getSelectedDownloads()) {
                val msg = ImMessageCache.getInstance(userId)
                    .getMsgByServerIdOrDb(it.dialogId, it.messageId)
                if ((msg != null && !msg.isDeleted)) {
                    val sendMsgData = SendMsgData()
                    sendMsgData.msgs = arrayListOf(msg)
                    msgs.add(sendMsgData)
                }
            }
            // Only a completed forward leaves select mode; completion or cancel keeps the
            // selection.
            mediaShareHelper.shareMessages(
                context, msgs, object : MediaShareHelper.ShareCallback {
                    override fun onForwarded(results: List<IContact>?) {
                        setAdapterSelectModel(false)
                    }

                    override fun onCompleted() {
                    }

                    override fun onCancelled() {
                    }
                }, true
            )
        }
        findViewById<AppCompatImageView>(R.id.forward).setOnClickListener {
            val forwardMessages = mutableListOf<SendMsgData>()
            for (it in adapter.getSelectedDownloads()) {
                val msg = ImMessageCache.getInstance(userId)
                    .getMsgByServerIdOrDb(it.dialogId, it.messageId)
                if ((msg != null && !msg.isDeleted)) {
                    val sendMsgData = SendMsgData()
                    sendMsgData.msgs = arrayListOf(msg)
                    forwardMessages.add(sendMsgData)
                }
            }
            // Same message gathering as share; only onSent leaves select mode.
            ForwardMsgDialog.forwardWithSendType(
                context,
                userId,
                1,
                forwardMessages,
                object : ForwardMsgDialog.ForwardCallback {
                    override fun onSent() {
                        setAdapterSelectModel(false)
                    }

                    override fun onCancel() {

                    }

                    override fun onContactsSelected(targets: List<IContact>?) {
                    }
                },
            )
        }
    }

    // Reloads the list once after the cache was cleared from the clear dialog.
    fun refresh() {
        // Reloads only if the clear-cache option was picked, then resets the flag so later calls
        // do nothing until it is picked again. The reload uses loadAll, not the stored search.
        if (selectMode) {
            loadDownloads()
            selectMode = false
        }
    }

    fun search(searchText: String, filter: SearchFilter?) {
        // Trimmed text and filter are stored so state changes repeat the same query; "  pdf " is
        // kept as "pdf".
        val str = searchText.trim()
        searchFilter = filter
        this.searchText = str
        ManagerRegistry.getManualDownloadManager(userId)
            .searchDownloads(this.searchText, searchFilter) { downloads ->
                showDownloads(
                    downloads
                )
            }
    }

    override fun pauseAll() {
        // Uses the cached list, so after a search only matching unfinished rows are paused.
        val toPause = downloads?.let { list -> list.filter { it.state != RowManualDownload.STATE_DONE } }
        if (toPause != null)
            ManagerRegistry.getManualDownloadManager(userId)
                .pauseDownloads(toPause)
    }

    /**
     * The left option flags the view for refresh and clears the app cache; the right option
     * deletes the files and rows of finished downloads in the cached list.
     */
    override fun clearAll() {
        CommonDialog.Builder(context).setTitleRes(R.string.download_clear_tip_tile).setMessageText(
            String.format(
                ApplicationUtil.getResString(R.string.download_clear_tip_content),
                ChatViewUtilities.getAppName(context)
            )
        )
            .setLeftButtonTextRes(R.string.download_clear_tip_option_01)
            .setLeftListener { _, _ ->
                selectMode = true
                CacheControlActivity.clearCache(BaseActivity.instance)
            }.setRightButtonRes(R.string.download_clear_tip_option_02).setRightListener { _, _ ->
                val toClear =
                    downloads?.let { list -> list.filter { it.state == RowManualDownload.STATE_DONE } }

                if (toClear != null) {
                    ManagerRegistry.getManualDownloadManager(userId)
                        .deleteFilesAndRows(toClear)
                }
            }.showDialog()
    }

    override fun startAll() {
        // Resumes every unfinished row in the cached list, including ones already downloading; as
        // with pauseAll, a search narrows it.
        val toResume = downloads?.let { list -> list.filter { it.state != RowManualDownload.STATE_DONE } }

        if (toResume != null)
            ManagerRegistry.getManualDownloadManager(userId)
                .startDownloads(toResume)
    }

    override fun onSelectionChanged(selectedCount: Int) {
        // With nothing selected the three action buttons are disabled, dimmed to half opacity, and
        // the count is blanked.
        if (selectedCount == 0) {
            findViewById<AppCompatImageView>(R.id.delete).isEnabled = false
            findViewById<AppCompatImageView>(R.id.share).isEnabled = false
            findViewById<AppCompatImageView>(R.id.forward).isEnabled = false

            findViewById<AppCompatImageView>(R.id.delete).alpha = 0.5f
            findViewById<AppCompatImageView>(R.id.share).alpha = 0.5f
            findViewById<AppCompatImageView>(R.id.forward).alpha = 0.5f
            findViewById<AppCompatTextView>(R.id.selectCount).text = ""
        } else {
            findViewById<AppCompatImageView>(R.id.delete).isEnabled = true
            findViewById<AppCompatImageView>(R.id.share).isEnabled = true
            findViewById<AppCompatImageView>(R.id.forward).isEnabled = true

            findViewById<AppCompatImageView>(R.id.delete).alpha = 1.0f
            findViewById<AppCompatImageView>(R.id.share).alpha = 1.0f
            findViewById<AppCompatImageView>(R.id.forward).alpha = 1.0f

            findViewById<AppCompatTextView>(R.id.selectCount).text = selectedCount.toString()
        }
    }

    override fun onItemLongPress(itemView: View, download: RowManualDownload) {
        val popupMenu = ItemMenuDialog(context, itemView, download)
        // onSelect is set after show, which works because it is read only when the user picks that
        // entry later.
        popupMenu.show()
        popupMenu.onSelect = { setAdapterSelectModel(true) }
    }

    override fun startDownload(download: RowManualDownload) {
        ManagerRegistry.getManualDownloadManager(userId).startDownloads(listOf(download))
    }

    override fun pauseDownload(download: RowManualDownload) {
        ManagerRegistry.getManualDownloadManager(userId)
            .pauseDownloads(listOf(download))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is paired with removal on detach so the manager does not keep a reference
        // to a detached view.
        ManagerRegistry.getManualDownloadManager(userId).addStateListener(stateListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ManagerRegistry.getManualDownloadManager(userId).removeStateListener(stateListener)
    }

}
