/*
 * Bottom dialog listing the stored accounts so the user can pick one. onCreate builds the list and
 * its adapter in initViews, then loadAccounts fills it, closing the dialog at once when no
 * accounts exist. Each row shows an avatar and nickname, a check mark on the current user, and a
 * divider on every row but the last. A tap notifies the listener, switches the current account
 * when saveOnSelect was passed, and closes the dialog.
 */
package com.im.user.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.dorlalor.im.R;
import com.im.chat.chatwindow.list.WrapContentLinearLayoutManager;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.dialog.BottomDialog;
import com.im.common.widget.imageview.HeadImageView;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import app.user.callback.UserCallbacks;

import java.util.List;

public class SelectAccountDialog extends BottomDialog {

    private final String tag = SelectAccountDialog.class.getSimpleName();

    private BaseRecyclerAdapter<UserInfo> accountAdapter;
    /**
     * Marks the row with the check; bindData compares it by reference, so it must be the same
     * instance as one in the account list for the mark to show. It is filled from the cached user
     * info when null.
     */
    private UserInfo currentUser;
    private UserCallbacks.UserInfoCallback accountSelectListener;
    /**
     * When true, a chosen account becomes the current user through UserAccountManager.
     */
    private final boolean saveOnSelect;

    public SelectAccountDialog(@NonNull Context context, UserInfo currentUserInfo, boolean saveOnSelect) {
        super(context);
        currentUser = currentUserInfo;
        this.saveOnSelect = saveOnSelect;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Null or empty account data is logged and the dialog dismissed without filling the list.
     */
    private void loadAccounts() {
        List<UserInfo> data = UserAccountManager.getInstance().getAccounts();
        if(data == null || data.isEmpty()) {
            LogUtils.error(tag, "account data is exception");
            dismiss();
            return;
        }

        if(currentUser == null) {
            currentUser = UserAccountManager2.getInstance().getCachedUserInfo();
        }
        accountAdapter.setData2(data);
    }

    private void initViews() {
        findViewById(R.id.cancel).setOnClickListener(view -> {onCancelClick(view);});
        RecyclerView listView = (RecyclerView) findViewById(com.im.R.id.content);
        LinearLayoutManager mLayout = new WrapContentLinearLayoutManager(getContext());
        mLayout.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(mLayout);
        accountAdapter = new BaseRecyclerAdapter<UserInfo>() {
            @NonNull
            @Override
            public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder2<UserInfo>(createView(com.im.R.layout.layout_item_account, parent)
                        , true) {
                    private HeadImageView avatarView;
                    private TextView nameView;
                    private View selectView;
                    private View lineView;

                    @Override
                    public void initView(View rootView) {
                        avatarView = rootView.findViewById(R.id.avatar);
                        nameView = rootView.findViewById(R.id.name);
                        selectView = rootView.findViewById(com.im.R.id.select);
                        lineView = rootView.findViewById(R.id.line);
                    }

                    @Override
                    public void bindData(int position, UserInfo data) {
                        // The current account loads its avatar through the login path, while
                        // others load theirs by user id and nickname.
                        if(data.isCurrentAccount()) {
                            avatarView.loadLoginAvatar(false, data);
                        } else {
                            avatarView.loadBuddyAvatar((int)data.getUserId(), data.getNick(), false);
                        }
                        nameView.setText(data.getNick());
                        selectView.setVisibility(data == currentUser ? View.VISIBLE : View.GONE);

                        // Hides the divider on the last row; with three accounts, only position 2
                        // has none.
                        lineView.setVisibility(position == getData().size() - 1 ? View.GONE : View.VISIBLE);
                    }

                    // Runs the base click handling, then reports the tapped account.
                    @Override
                    public void dispatchClick(View rootView, UserInfo data) {
                        super.dispatchClick(rootView, data);
                        onAccountChosen(data);
                    }
                };
            }
        };
        listView.setAdapter(accountAdapter);
    }

    /**
     * The listener is notified only for a non-null account and only if one was set; the account
     * switch happens after it, and the dialog closes in every case.
     */
    private void onAccountChosen(UserInfo data) {
        if(data != null && accountSelectListener != null) {
            accountSelectListener.onLoaded(data);
        }

        if(saveOnSelect) {
            UserAccountManager.getInstance().changeCurrentUser(data, null);
        }

        dismiss();
    }

    public void setOnAccountSelectedListener(UserCallbacks.UserInfoCallback onAccountSelectedListener) {
        this.accountSelectListener = onAccountSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadAccounts, since loadAccounts hands data to the adapter
        // that initViews creates.
        setContentView(com.im.R.layout.dialog_select_account);
        initViews();
        loadAccounts();
    }
}
