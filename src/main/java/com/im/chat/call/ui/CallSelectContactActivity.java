/*
 * Contact picker for inviting call participants, built on SelectContactsActivity. createIntent
 * packs a FilterParam with the picker rules and an upper limit of 49. The subtitle shows how many
 * of those slots remain. The picked contacts come back through a local broadcast; the receiver
 * removes the preselected users, turns the rest into BaseUser entries, sets the activity result
 * and finishes.
 */
package com.im.chat.call.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.im.contact.model.IContact;
import com.im.search.SelectContactsActivity;
import com.im.search.model.FilterParam;
import com.im.user.uinfo.BaseUser;
import com.im.user.uinfo.UserAccountManager;

import java.util.ArrayList;
import java.util.List;

public class CallSelectContactActivity extends SelectContactsActivity {

    public static final int REQUEST_CODE_SELECT = 1000;
    private static final String ACTION_SELECT_CONFIRM = "select_confirm_action";
    private static final String ACTION_SELECT_RESULT = "select_result_action";

    private TextView titleView;
    private TextView hintView2;
    private TextView subTitleView;
    private ArrayList<Long> selectedUids;

    public static Intent createIntent(Context context, ArrayList<Long> selectedUids, boolean canReselectedItem) {
        Intent intent = new Intent(context, CallSelectContactActivity.class);
        FilterParam filterParam = new FilterParam();
        filterParam.setExcludeGroup(true)
                .setTitle(context.getString(com.im.R.string.group_invite))
                .setRightActionName(context.getString(com.im.R.string.ok))
                .setExcludeMyStorage(true)
                .setExcludeOfficial(true)
                .setCanReselectedItem(!canReselectedItem)
                .setExcludeRobot(true)
                .setSelectedUids(selectedUids)
                .setMultiSelectModel(true)
                .setFixedSelectModel(true)
                .setTagExpand(true)
                .setFilterUids((ArrayList) UserAccountManager.getInstance().getUserIds(false))
                .setMaxSelectCount(49);
        Bundle bundle = new Bundle();
        bundle.putSerializable("filter_condition", filterParam);
        intent.putExtras(bundle);
        return intent;
    }

    private void updateSubTitle() {
        // Remaining slots are 49 minus the current count; 3 picked shows 46.
        subTitleView.setText(String.format(getString(com.im.R.string.group_up_to_participants), 49 - selectArea.getCount()));
    }

    private void initViews() {
        subTitleView = findViewById(com.im.R.id.tv_toolbar_sub_title);
        subTitleView.setVisibility(View.VISIBLE);
        updateSubTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegate().setLocalNightMode(2);

        // selectedUids is kept only when reselection is off, so the receiver removes those users
        // only in that case.
        if (filterParam != null && !filterParam.isCanReselectedItem()) {
            selectedUids = filterParam.getSelectedUids();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SELECT_RESULT);
        filter.addAction(ACTION_SELECT_CONFIRM);
        // Registered for both actions and handled the same way; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);
        initViews();
    }

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<IContact> select = (List<IContact>) intent.getSerializableExtra("data");
            ArrayList<BaseUser> datas = new ArrayList<>();
            if (select != null) {
                // For each preselected uid, the first contact with that id as a string is removed,
                // so the result holds only newly added people.
                if (selectedUids != null && !selectedUids.isEmpty()) {
                    for (Long selectedUid : selectedUids) {
                        for (int i = 0; i < select.size(); i++) {
                            IContact contact = select.get(i);
                            String selectedId = "" + selectedUid;
                            if (TextUtils.equals(selectedId, contact.getContactId())) {
                                select.remove(contact);
                                break;
                            }
                        }
                    }
                }
                for (IContact contact : select) {
                    BaseUser userEntity = new BaseUser();
                    userEntity.setUserId(contact.getContactId());
                    userEntity.setUserName(contact.getDisplayName());
                    datas.add(userEntity);
                }
                // Each contact becomes a BaseUser with its id and display name, returned under
                // "data" with RESULT_OK.
                Intent i = new Intent().putExtra("data", datas);
                CallSelectContactActivity.this.setResult(RESULT_OK, i);
            }
            // Finishes even when no "data" list arrived; in that case no result is set here.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    @Override
    protected void refreshAll() {
        super.refreshAll();
        // The subtitle count is updated after each full refresh of the superclass.
        updateSubTitle();
    }

    @Override
    protected void onConfirmClick() {
        // With nothing selected, a RESULT_OK with an empty "data" list is set before the
        // superclass handles the confirm.
        if (selectArea.getCount() == 0) {
            Intent intent = new Intent().putExtra("data", new ArrayList<>());
            setResult(RESULT_OK, intent);
        }
        super.onConfirmClick();
    }
}
