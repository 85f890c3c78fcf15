/*
 * Provides the add-friend screen, where the user types or pastes a search term and then looks it
 * up. initViews wires the views and a text watcher. While the field has text, the watcher shows a
 * "Search <term>" tip row and hides the paste button. performSearch runs from the toolbar action,
 * the tip row or the keyboard's search key. It opens the user's own profile settings when the term
 * matches one of their own identifiers; otherwise it asks ContactManager and opens a user card
 * from the callback. onCreate must call initViews before setupSearchAction and
 * setEditorActionListener, because searchView is assigned there.
 */
package com.im.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StringUtils2;
import com.dorlalor.im.R;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactDialogUtils;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.setting.screenlock.LockManager;
import com.im.user.login.NotCareFontActivity;
import com.im.user.setting.UserProfileSettingActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;

/**
 * 添加好友
 */
public class AddSearchFriendActivity extends NotCareFontActivity {
    /**
     * Read once when the activity is constructed, and used to pick the per-user SettingManager and
     * ContactManager instances.
     */
    private final long selfId = CurrentUser.getUserId();
    private EditText searchView;
    private View searchTips;
    private View searchBar;
    private TextView searchTipText;
    private TextView cancelButton;
    private View pasteButton;

    /**
     * The paste shortcut is visible only when editable is true and the clipboard holds non-empty
     * text; the watcher passes false while the field has text, so paste is offered only for an
     * empty field.
     */
    private void refreshPasteButton(boolean editable) {
        if (editable) {
            if (TextUtils.isEmpty(ContactUtils.getClipboardText())) {
                pasteButton.setVisibility(View.GONE);
            } else {
                pasteButton.setVisibility(View.VISIBLE);
            }
        } else {
            pasteButton.setVisibility(View.GONE);
        }
    }

    private void setupSearchAction() {
        TextView saView = (TextView) findView(R.id.action_bar_right_clickable_textview);
        saView.setText(com.im.R.string.search);
        saView.setOnClickListener(this::onSearchActionClick);
    }

    private void initViews() {
        searchView = findViewById(com.im.R.id.searchView);
        searchBar = findViewById(com.im.R.id.ll_search);
        searchView.setHint(String.format(StringUtils2.getStringResource(com.im.R.string.search_hint_add_friend), StringUtils2.getStringResource(com.im.R.string.app_name)));
        // The watcher uses searchTips and searchTipText, which are assigned a few lines below, so
        // it relies on no text change happening before initViews finishes.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchTips.setVisibility(View.VISIBLE);
                    refreshPasteButton(false);

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    String t1 = getResources().getString(com.im.R.string.search);
                    builder.append(t1).append("  ").append(s.toString());
                    // The colour span starts one past the label. With the label "Search" (6 chars)
                    // and the term "abc", the builder is "Search  abc" (11 chars), so the span
                    // covers indices 7 to 11: the second space plus the term.
                    builder.setSpan(new ForegroundColorSpan(SettingManager.getInstance(selfId).getThemeColor()), t1.length() + 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    searchTipText.setText(builder);

                } else {
                    searchTips.setVisibility(View.GONE);
                    refreshPasteButton(true);
                }
            }
        });
        searchTipText = findViewById(com.im.R.id.tv_search_tip);
        searchTips = findViewById(com.im.R.id.llSearchTips);
        searchTips.setOnClickListener(this::onSearchTipClick);
        searchBar.setOnClickListener(this::onSearchBarClick);


        cancelButton = findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this::onCancelClick);
        pasteButton = findViewById(com.im.R.id.cv_paste);
        pasteButton.setOnClickListener(this::onPasteClick);
        // Posting defers the first clipboard check to a later turn of the UI thread instead of
        // doing it while the views are still being set up.
        pasteButton.post(this::onPasteViewPosted);
    }

    @Override
    protected boolean allowSwipe() {
        return false;
    }

    public void setEditorActionListener() {
        searchView.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Only the search IME action is consumed, after hiding the keyboard; other actions return
     * false so the editor keeps its default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            setSoftInputVisible(false);
            performSearch();
            return true;
        }
        return false;
    }

    private void onSearchActionClick(View v) {
        performSearch();
    }

    private void onSearchTipClick(View v) {
        performSearch();
    }

    private void onSearchBarClick(View v) {
        setSoftInputVisible(true);
    }

    private void onCancelClick(View v) {
        // Finishing after the transition lets a shared-element entry, when start was given
        // options, run in reverse on exit.
        androidx.core.app.ActivityCompat.finishAfterTransition(this);
    }

    private void onPasteClick(View v) {
        String clipboardText = ContactUtils.getClipboardText();
        searchView.setText(clipboardText);
        searchView.setSelection(clipboardText.length());
    }

    private void onPasteViewPosted() {
        refreshPasteButton(true);
    }

    private void performSearch() {
        // In destroyed mode the search is silently ignored.
        if (LockManager.getInstance().isDestroyedMode()) {
            return;
        }
        UserInfo self = UserAccountManager2.getInstance().getCachedUserInfo();
        String search = searchView.getText().toString().trim();
        // The trimmed term is checked, so input of only spaces counts as empty and shows a toast
        // without any lookup.
        if (TextUtils.isEmpty(search)) {
            PopTipUtils.showShortToast(getString(com.im.R.string.not_allow_empty));
            return;
        }
        //search self
        if (search.equals(self.getAppId()) //AppId
            || search.equals(CurrentUser.getUserNick()) //NICK
            || (UserAccountManager2.getInstance().getCountryCode2() + search).equals(CurrentUser.getUserNick())) {
            UserProfileSettingActivity.start(this);
            return;
        } else if (TextUtils.equals(self.getUserName(), search)) { // UserName
            UserProfileSettingActivity.start(this);
            return;
        }
        // Every callback path first checks whether the activity is gone, so no toast, dialog or
        // navigation starts from a finished screen.
        ContactManager.getInstance(selfId).searchContactByName(search, true, new ContactManager.UserSearchCallback() {
            @Override
            public void onSearchFail(boolean hasNetwork, int errorCode) {
                if (ContactUtils.isActivityGone(AddSearchFriendActivity.this)) {
                    return;
                }
                // Failures are sorted in this order: when hasNetwork is true, a network-error
                // toast; otherwise code 404 opens the user-not-exist dialog; any other code shows
                // the message from ContactUtils.getErrorMessage.
                if (hasNetwork) {
                    PopTipUtils.showShortToast(ApplicationUtil.getResString(com.im.R.string.contact_request_net_error));
                } else if (errorCode == 404) {
                    ContactDialogUtils.showMessageDialog(
                        AddSearchFriendActivity.this,
                        AddSearchFriendActivity.this.getString(com.im.R.string.user_not_exsit),
                        AddSearchFriendActivity.this.getString(com.im.R.string.user_tips),
                        null);
                } else {
                    PopTipUtils.showShortToast(ContactUtils.getErrorMessage(errorCode));
                }
            }

            @Override
            public void onSearchSuccess(ContactBean user, String name, String avatar) {
                if (ContactUtils.isActivityGone(AddSearchFriendActivity.this)) {
                    return;
                }
                // A null user does nothing. A user who is already a stored contact opens a card
                // with no name or avatar. The user's own id opens profile settings. Anyone else
                // opens a card with the name and avatar returned by the search.
                if (null != user) {
                    ContactBean fromDb = ContactManager.getInstance(selfId).getAnyContact(user.getContactIdL());
                    if (null != fromDb) { //search result is an existing contact
                        UsercardNavigator.start(AddSearchFriendActivity.this, user.getContactIdL(), null, null);
                    } else if (user.getContactIdL() == CurrentUser.getUserId()) {
                        UserProfileSettingActivity.start(AddSearchFriendActivity.this);
                    } else {
                        UsercardNavigator.start(AddSearchFriendActivity.this, user.getContactIdL(), name, avatar);
                    }
                }
            }
        });
    }


    /**
     * cachedOptions may be null; the activity then starts without transition options.
     */
    public static void start(Context context, ActivityOptionsCompat cachedOptions) {
        Intent intent = new Intent();
        intent.setClass(context, AddSearchFriendActivity.class);
        if (null != cachedOptions) {
            context.startActivity(intent, cachedOptions.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is assigned before super.onCreate so it is already set while the base class
        // runs its own creation.
        isDisablePreSets = true;
        super.onCreate(savedInstanceState);
        makeTranslucent();

        setContentView(com.im.R.layout.add_search_friend_activity);

        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = com.im.R.string.add_buddy;
        setupToolbarWithConfig(R.id.toolbar, builder);

        initViews();
        setupSearchAction();
        setEditorActionListener();
        waitForLayoutThenFocus(searchView);
    }
}
