/*
 * Shows chat search results in a bottom sheet built on BottomDialog, using a ChatSearchListView
 * wired to the ChatSearchManager that the caller passes in. The constructor records the manager's
 * keyword at opening, sets the window animation and builds the view. The list is restored for the
 * target conversation. Its back, cancel and item-click callbacks each dismiss the dialog and,
 * except when back finds the keyword unchanged, also tell the manager what happened. After the
 * first layout pass, the sheet's content height and peek height are fixed once.
 */
package com.im.search.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.im.R;
import com.im.chat.recent.ConversationRouter;
import com.im.common.dialog.BottomDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.main.CurrentUser;
import com.im.search.ChatSearchListView;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class SearchResultDialog extends BottomDialog {
    private final ChatSearchManager searchHelper;
    /**
     * Holds the manager's keyword at construction time, not a dialog identifier; onBack compares
     * it with the current keyword to detect a search edited inside the list.
     */
    private final String dialogId;
    private View contentView;

    public SearchResultDialog(@NonNull Context context, ChatSearchManager chatSearchHelper) {
        super(context);
        this.searchHelper = chatSearchHelper;
        dialogId = chatSearchHelper.getKeyword();
        if (getWindow() != null)
            getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        initView();
    }

    private void onCancel() {
        dismiss();
        // Dismisses first, then asks the manager to move on to the next result.
        searchHelper.notifyScrollNext();
    }

    private void onItemSelected(Integer integer, View view, SearchResultItem t) {
        searchHelper.selectResult(integer);
        dismiss();
    }

    private void initView() {
        this.contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_search_result, null);
        setContentView(contentView);
        ChatSearchListView searchListView = contentView.findViewById(R.id.search_list_view);
        searchListView.setChatSearchHelper(searchHelper);
        Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(searchHelper.getTargetId(), true);
        // Without a conversation the dialog closes at once, and none of the list's back, cancel or
        // click listeners are installed.
        if (conversation == null) {
            dismiss();
            return;
        }
        // The third argument is true only for local search with a current member or a search type
        // set; the fourth is true for any local search and false when the manager uses server
        // search.
        searchListView.setupRestored(conversation,
                searchHelper.getKeyword(),
                !searchHelper.isUseServerSearch() && (searchHelper.getCurrentMember() != null || searchHelper.getSearchType() != null), !searchHelper.isUseServerSearch());
        searchListView.setOnBackListener(this::onBack);
        searchListView.setOnCancelListener(this::onCancel);
        searchListView.setOnItemClickListener(this::onItemSelected);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the sizing below runs once and
                // not on every later layout.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                BottomSheetBehavior parent = BottomSheetBehavior.from((View) contentView.getParent());
                // The height is the screen width from ChatViewUtilities minus 40 dp; when that is
                // zero or negative, the measured content height is used as the peek height and the
                // layout params are left unchanged.
                int screenHeight = ChatViewUtilities.getScreenWidth() - BaseAndroidUtilities.dp(40);
                if (screenHeight <= 0)
                    screenHeight = contentView.getHeight();
                else {
                    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    layoutParams.height = screenHeight;
                    contentView.setLayoutParams(layoutParams);
                }
                parent.setPeekHeight(screenHeight);
            }
        });
    }

    private void onBack() {
        //关键词已变更时刷新搜索，然后关闭弹窗
        if (!TextUtils.equals(dialogId, searchHelper.getKeyword())) {
            // The new keyword is read from the manager, which the list may have updated while the
            // dialog was open.
            searchHelper.refreshSearch(searchHelper.getKeyword(), false);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
