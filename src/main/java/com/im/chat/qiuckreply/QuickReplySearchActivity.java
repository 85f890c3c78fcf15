/*
 * Searches quick-reply messages by keyword as the user types and shows matches, or a no-data hint
 * when a non-empty query finds nothing. Each query runs as a task tagged SEARCH_TASK_TAG, queued
 * work is removed before a new submit, and results are posted back to the main thread. The keyword
 * field holds the latest query, so late results for an older query are dropped. The target dialog
 * info from the intent is passed to the result view.
 */
package com.im.chat.qiuckreply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.KeyboardUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.pinMsg.pinlist.search.SearchInputView;
import com.im.chat.qiuckreply.customui.NoDataHintView;
import com.im.chat.qiuckreply.customui.QRSearchResultView;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.common.activity.BaseUI;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class QuickReplySearchActivity extends BaseUI {

    /**
     * Tag of the executor queue shared by start and searchKeyword.
     */
    private static final String SEARCH_TASK_TAG = "QR_SEARCH_VIEW_TP";

    @BindView(R.id.qr_search_input)
    SearchInputView mSearchEdit;

    @BindView(R.id.qr_search_result_view)
    QRSearchResultView mResultView;

    @BindView(R.id.qr_search_nodata_view)
    NoDataHintView mNoDataHintView;

    @BindView(R.id.qr_search_cancel)
    TintTextView mCancelView;
    private QRTargetDialogInfo targetDialogInfo;
    /**
     * Latest query text; the result callback compares against it to drop stale results.
     */
    private String keyword = "";
    public static void start(Context context, QRTargetDialogInfo targetDialogInfo) {
        Intent intent = new Intent();
        intent.setClass(context, QuickReplySearchActivity.class);
        intent.putExtra("extra_target_dialog_info", targetDialogInfo);
        context.startActivity(intent);
        // Prepares the tagged executor at launch, ahead of the first search.
        ExecutorsManager.preloadExecutor(SEARCH_TASK_TAG, 1);
    }

    private void searchKeyword(String keyword) {
        // An empty query cancels queued searches and clears the results without showing the
        // no-data hint.
        if(TextUtils.isEmpty(keyword)){
            ExecutorsManager.removeTasks(SEARCH_TASK_TAG);
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    updateEmptyState(false);
                    mResultView.setNewDataList(new ArrayList<>());
                }
            });
        } else {
            // Queued searches for earlier text are removed before the new one is submitted.
            ExecutorsManager.removeTasks(SEARCH_TASK_TAG);
            ExecutorsManager.submitSingleRunnable(SEARCH_TASK_TAG, new Runnable() {
                @Override
                public void run() {
                    QuickReplyMan manager = QuickReplyMan.getInstance(accountId);

                    List list = manager.getReplyMessages(keyword);
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // If the user types "ab" then "abc", the "ab" result can arrive after
                            // keyword has become "abc"; that result is discarded here.
                            if (!TextUtils.equals(keyword, QuickReplySearchActivity.this.keyword)) {
                                return;
                            }
                            // The hint shows only when the query found nothing and the current
                            // query is non-empty.
                            updateEmptyState((list == null || list.size() <= 0) && !TextUtils.isEmpty(QuickReplySearchActivity.this.keyword));
                            mResultView.setNewDataList(list);
                        }
                    });
                }
            });
        }
    }

    /**
     * Hint and results never show together: true shows only the hint, false shows only the
     * results.
     */
    private void updateEmptyState(boolean isOpen){
        mNoDataHintView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        mResultView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
    }

    private void initExtras() {

    }

    private void initViews() {
        // Top padding of the status bar's height keeps the content below it.
        getWindow().getDecorView().setPadding(0, ChatViewUtilities.getStatusBarHeight(this),0,0);
        mNoDataHintView.setHintText(R.string.quick_no_keyword,0);
        mNoDataHintView.setVisibility(View.GONE);
        mSearchEdit.setListener(new SearchInputView.SearchCallback() {
            @Override
            public void onSearch(String content) {
                // Stored before searching so the staleness check sees the newest text.
                keyword = content;
                searchKeyword(content);
            }

            @Override
            public void onCancel() {
            }
        });
        mSearchEdit.showKeyboard();

        mResultView.setUserId(accountId);

        mCancelView.setClickable(true);
        mCancelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean allowSwipe(){
        return true;
    }

    @Override
    public void setSwipeable(boolean swipeable){
        // Ignores the argument, so the screen always stays swipeable.
        super.setSwipeable(true);
    }

    @Override
    public void finish() {
        KeyboardUtils.hideKeyboard(getWindow());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_search);
        ButterKnife.bind(this);
        targetDialogInfo = (QRTargetDialogInfo) getIntent().getSerializableExtra("extra_target_dialog_info");
        mResultView.setTargetDialogInfo(targetDialogInfo);
        // Set before initViews, which passes it to the result view, and before any search reads
        // it.
        accountId = CurrentUser.getUserId();
        setSwipeable(true);
        initViews();
        initExtras();
    }

    @Override
    protected void onDestroy() {
        KeyboardUtils.hideKeyboard(getWindow());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
