/*
 * Shows the note list for the fixed account 1 as a restricted variant of NotesActivity. launch
 * first creates default folders when no root note id is stored for account 1, then opens this
 * screen on that root in a new, cleared task. The overrides block creation and swipe, hide the
 * back button and keep pull-to-refresh off. Leaving sends the task to the back instead of
 * finishing the activity.
 */
package com.im.notebook.offline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.connection.ManagerRegistry
import com.zenlenix.utils.LogUtils
import com.im.notebook.ui.NotesActivity
import com.im.notebook.utils.NotePrefs

/**
 * 离线笔记主页
 */
class OfflineNotesActivity : NotesActivity() {
    private val TAG = "OfflineNotesActivity"

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, OfflineNotesActivity::class.java)
            // Create the root note first if none is stored yet
            if(TextUtils.isEmpty(NotePrefs.getRootNoteId(1L))){
            	ManagerRegistry.getNotebookManager(1L).createDefaultFolders()
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("bundle_note_id", NotePrefs.getRootNoteId(1L))
            context.startActivity(intent)
        }
    }

    override fun initUserId() {
        accountId = 1
        LogUtils.debug(TAG, "initUid: sub:${accountId}")
    }

    override fun isCreateAllowed(): Boolean {
        return false
    }

    override fun isTransactionAllowed(): Boolean {
        return true
    }

    override fun allowSwipe(): Boolean {
        return false
    }

    override fun setBackVisibility(i: Int) {
        backButton.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that any setup done in the parent already sees the
        // current lock state.
        transactionAllowed = ManagerRegistry.isScreenLocked()
        super.onCreate(savedInstanceState)
        disableRefresh()
    }
    private fun disableRefresh(){
        swipeRefreshLayout.isEnabled = false
        swipeRefreshLayout.isRefreshing = false
    }

	/**
	 * Ignores the argument and always passes false, so no caller can turn refresh back on.
	 */
	override fun setRefreshEnabled(enabled: Boolean){
    	super.setRefreshEnabled(false)
	}
    override fun useSwipe(): Boolean {
        return false
    }

    override fun exitActivity() {
        moveTaskToBack(true)
    }
}
