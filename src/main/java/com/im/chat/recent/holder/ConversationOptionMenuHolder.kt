/*
 * Decides which swipe action buttons a conversation row shows on each side, and binds them. bind
 * records the folder key and the item, then updateView hides all buttons and shows again only
 * those whose configured action passes shouldShowMenu. Each shown button closes the open swipe row
 * after its action. Nothing is updated until an item has been bound.
 */
package com.im.chat.recent.holder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.im.chat.recent.ConversationItem
import com.im.chat.recent.ConversationOptionMenu
import com.im.common.widget.BothSideSwipeLayout
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager

class ConversationOptionMenuHolder(leftLayout: ViewGroup, rightLayout: ViewGroup,var swipeLayout: BothSideSwipeLayout) {
    var folderKey: String=""
    /**
     * Taken from the first three children of rightLayout and filled from sliding operations slot
     * 1; slot 0 fills the leftLayout children below.
     */
    private val leftSwipeMenuViews: List<ConversationOptionMenuView> by lazy{
        listOf(rightLayout.getChildAt(0) as ConversationOptionMenuView, rightLayout.getChildAt(1) as ConversationOptionMenuView, rightLayout.getChildAt(2) as ConversationOptionMenuView)
    }

    private val rightSwipeMenuViews: List<ConversationOptionMenuView> by lazy{
        listOf(leftLayout.getChildAt(0) as ConversationOptionMenuView, leftLayout.getChildAt(1) as ConversationOptionMenuView, leftLayout.getChildAt(2) as ConversationOptionMenuView)
    }

    var selectedItem: ConversationItem? = null

    fun bind(folderKey: String, item: ConversationItem) {
        this.folderKey = folderKey
        this.selectedItem = item
        updateView()
    }

    /**
     * Hides ARCHIVE outside the All and Archive_menu folders, PIN in Archive_menu and snooze_menu,
     * DELETE for an unavailable conversation, and READ for a read-only conversation or a blocked
     * one with nothing unread. For example, a blocked item with unreadCount 2 that is not
     * read-only still shows READ.
     */
    private fun shouldShowMenu(folderKey: String, menu: ConversationOptionMenu, item: ConversationItem): Boolean {
        return when {
            !TextUtils.equals(folderKey, "All") && !TextUtils.equals(folderKey, "Archive_menu") && menu == ConversationOptionMenu.ARCHIVE -> false
            (TextUtils.equals(folderKey, "Archive_menu") || TextUtils.equals(folderKey, "snooze_menu")) && menu == ConversationOptionMenu.PIN -> false
            !item.conversation.isAvailable && menu == ConversationOptionMenu.DELETE -> false
            else -> ((!item.isBlocked || item.unreadCount > 0) && !item.conversation.isReadOnly) || menu != ConversationOptionMenu.READ
        }
    }

    fun updateView(){
        selectedItem?.let { item ->
            val appearance = AppearanceManager.getInstance(CurrentUser.getUserId())
            // Hidden first so a reused row keeps no button from its previous item.
            leftSwipeMenuViews.forEach {
                it.visibility = View.GONE
            }
            // An operation's position picks the button at that index, and a null entry leaves that
            // button hidden.
            appearance.getSlidingOperations(1).toList()
                .forEachIndexed{ index, conversationOptionMenu ->
                if (conversationOptionMenu != null && shouldShowMenu(folderKey,conversationOptionMenu, item = item)){
                    leftSwipeMenuViews[index].visibility = View.VISIBLE
                    leftSwipeMenuViews[index].bind(folderKey,conversationOptionMenu,item){
                        swipeLayout.closeOpenedItem(false)
                    }
                }
            }
            rightSwipeMenuViews.forEach {
                it.visibility = View.GONE
            }
            appearance.getSlidingOperations(0).toList()
                .forEachIndexed{ index, conversationOptionMenu ->
                if (conversationOptionMenu != null && shouldShowMenu(folderKey,conversationOptionMenu, item = item)){
                    rightSwipeMenuViews[index].visibility = View.VISIBLE
                    rightSwipeMenuViews[index].bind(folderKey,conversationOptionMenu,item){
                        swipeLayout.closeOpenedItem(false)
                    }
                }
            }
        }
    }
}
