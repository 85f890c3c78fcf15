/*
 * Renders one swipe action button and runs its action on tap. bind sets the background, chooses
 * the selected or default label and icon from the item's state, and installs a click listener. The
 * click dispatches by action type to the matching manager and then invokes the caller's callback.
 */
package com.im.chat.recent.holder

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.im.R
import com.im.chat.recent.ConversationHelper
import com.im.chat.recent.ConversationItem
import com.im.chat.recent.ConversationManager
import com.im.chat.recent.ConversationOptionMenu
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.MuteManager
import com.im.chat.recent.snooze.SnoozeHelper

class ConversationOptionMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.dialog_option_menu, this)
    }

    val mName: TextView by lazy { findViewById(R.id.name_tv) }
    val mIcon: ImageView by lazy { findViewById(R.id.icon_iv) }

    fun bind(folderKey: String,optionMenu: ConversationOptionMenu,item: ConversationItem,clickCallBack:()->Unit) {
        setBackgroundResource(optionMenu.colorRes)
        // Each action takes its selected look from one item flag: READ when nothing is unread,
        // ARCHIVE when blocked, MUTE when top, MARK when flagged and PIN when in a folder, while
        // DELETE is always selected.
        val isSelected = when(optionMenu){
            ConversationOptionMenu.READ -> {
                if (item.hasUnread()) false else true
            }
            ConversationOptionMenu.ARCHIVE -> item.isBlocked
            ConversationOptionMenu.DELETE -> true
            ConversationOptionMenu.MUTE -> item.isTop
            ConversationOptionMenu.MARK -> item.isFlagged
            ConversationOptionMenu.PIN -> item.isInFolder
        }
        mName.setText(if (isSelected) optionMenu.selectedNameRes else optionMenu.defaultNameRes)
        mIcon.setImageResource(if (isSelected) optionMenu.selectedIconRes else optionMenu.defaultIconRes)
        // The listener is replaced on each bind, so a recycled view acts on the latest item and
        // folder.
        setOnClickListener {
            handleOptionClick(optionMenu,this,item,folderKey,clickCallBack,it)
        }
    }

    private fun handleOptionClick(
        optionMenu: ConversationOptionMenu,
        view: ConversationOptionMenuView,
        item: ConversationItem,
        folderKey: String,
        clickCallBack: () -> Unit,
        view1: View
    ) {
        when(optionMenu){
            ConversationOptionMenu.READ -> {
                markAsRead(item)
            }
            ConversationOptionMenu.ARCHIVE -> {
                // Passes the opposite of the current isBlocked flag, and MUTE and MARK below
                // likewise pass the opposite of isTop and isFlagged.
                ConversationManager.confirmArchive(view,item.accountId, listOf(item.dialogId), !item.isBlocked)
            }
            ConversationOptionMenu.DELETE -> {
                ConversationManager.showDeleteConversationDialog(view.context, item.conversation, null)
            }
            ConversationOptionMenu.MUTE -> {
                MuteManager.showMuteDialog(view, item.accountId, item.conversation, !item.isTop)
            }
            ConversationOptionMenu.MARK -> {
                SnoozeHelper.toggleSnooze(view,item.accountId,item.dialogId, !item.isFlagged)
            }
            ConversationOptionMenu.PIN ->{
                applyFolderAction(folderKey, item)
            }
        }
        // Runs after whichever branch was taken, so the holder closes the swipe row for every
        // action.
        clickCallBack.invoke()
    }

    /**
     * In the All folder it calls setPinned with the opposite of isInFolder; in any other folder it
     * removes the conversation from that folder.
     */
    private fun applyFolderAction(folderKey: String, item: ConversationItem) {
        if (TextUtils.equals(folderKey,"All")){
            ConversationRouter.getInstance(item.accountId).setPinned(item.dialogId,!item.isInFolder,null)
        }else{
            ConversationHelper.getFolderManager(item.accountId).removeConversationFromFolder(folderKey,item.conversation)
        }
    }

    /**
     * With unread messages it calls syncConversations; with none it calls addConversationDelayed,
     * which matches the READ button's two looks.
     */
    private fun markAsRead(item: ConversationItem) {
        if (item.hasUnread()) {
            ConversationRouter.getConversationStore(item.accountId).syncConversations(listOf(item.dialogId), null)
        } else {
            ConversationRouter.getConversationStore(item.accountId).addConversationDelayed(item.dialogId)
        }
    }
}
