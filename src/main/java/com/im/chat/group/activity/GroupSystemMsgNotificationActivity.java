/*
 * Screen where the user picks who sees the system messages posted when members join or leave a
 * group. onCreate reads the group id, loads the group, and converts its two stored visibility
 * numbers into UserRange values; if any step fails it shows a dialog that closes the screen.
 * Otherwise it builds three selectable rows per section (ALL, ADMIN, NONE). Tapping a row sends an
 * update request, and the fields joinUserRange and leftUserRange change only after the server
 * reports success. Those two fields decide which row's icon is selected, so refreshChecks must run
 * after the rows exist and again after each change.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.tintview.TintImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;

import im.Group.UserRange;

import java.util.ArrayList;
import java.util.List;

public class GroupSystemMsgNotificationActivity extends GroupBaseActivity {
    private final String TAG = GroupSystemMsgNotificationActivity.class.getSimpleName();
    /**
     * The same key is written by createIntent and read by initData.
     */
    private static final String EXTRA_GROUP_ID = "extra_param_group_id";
    /**
     * Captured when the instance is created, then used for the group lookup, the request manager
     * and the local group update.
     */
    private final long userId = CurrentUser.getUserId();
    private int groupId;
    private IMTeam imTeam;
    /**
     * The range currently applied for join messages. It drives which join row is selected and lets
     * updateRange skip taps on the row that is already selected. The left-message range below
     * works the same way.
     */
    private UserRange joinUserRange;
    private UserRange leftUserRange;
    /**
     * Filled by addRangeItems in display order, then walked by refreshChecks to toggle each row's
     * icon.
     */
    private List<RangeItem> joinItems = new ArrayList<>();
    private List<RangeItem> leftItems = new ArrayList<>();
    
    /**
     * Pairs one range value and its section (join or left) with the icon of its row. The checked
     * flag mirrors the icon's selected state and is written only by refreshChecks.
     */
    private static class RangeItem {
        private UserRange userRange;
        private boolean joined;

        ImageView icon;
        boolean checked;

        public RangeItem(UserRange userRange, boolean joined) {
            this.userRange = userRange;
            this.joined = joined;
        }
    }

    /**
     * initData treats -1 as a missing id, so a caller passing -1 gets the error dialog.
     */
    public static Intent createIntent(@NonNull Context context, int groupId) {
        Intent intent = new Intent(context, GroupSystemMsgNotificationActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_system_msg_notification);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView mTvTitle = getToolbar().findViewById(R.id.tv_toolbar_title);
        mTvTitle.setText(R.string.system_msg_notification);

        // Returning here skips building the rows, so addRangeItems never runs with a null group or
        // null ranges. Confirming the dialog finishes the activity.
        if (!initData()) {
            GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GroupSystemMsgNotificationActivity.this.finish();
                }
            });
            return;
        }
        addRangeItems();
        setupExtras();
    }

    /**
     * Checks each input in order and stops at the first one missing, logging which one. Returns
     * true only when the group and both ranges are available.
     */
    private boolean initData() {
        if (getIntent() == null) {
            LogUtils.error(TAG, "initData: getIntent() == null");
            return false;
        }
        // The default of -1 doubles as the "not supplied" marker checked just below.
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
        if (groupId == -1) {
            LogUtils.error(TAG, "initData: groupId == -1");
            return false;
        }
        imTeam = GroupManager.getInstance().getGroupWithOption(userId, groupId, true);
        if (imTeam == null) {
            LogUtils.error(TAG, "initData: imTeam == null, groupId: " + groupId);
            return false;
        }
        // Protobuf forNumber returns null for a number the enum does not define, which the null
        // check below turns into a failure.
        joinUserRange = UserRange.forNumber(imTeam.getVisibleRangeForMemberJoin());
        leftUserRange = UserRange.forNumber(imTeam.getVisibleRangeForMemberLeft());
        if (joinUserRange == null || leftUserRange == null) {
            LogUtils.error(TAG, "initData: joinUserRange == null || leftUserRange == null, joinUserRange: " + joinUserRange + ", leftUserRange: " + leftUserRange);
            return false;
        }
        return true;
    }

    private void setupExtras() {
    }

    /**
     * Join rows go into vg_joined and left rows into vg_left, each in the order ALL, ADMIN, NONE.
     * Only NONE is flagged as the last row, so it gets the plain white background.
     */
    private void addRangeItems() {
        LinearLayout vg_joined = findViewById(R.id.vg_joined);
        LinearLayout vg_left = findViewById(R.id.vg_left);

        Pair<RangeItem, View> rangeItemInfo;

        rangeItemInfo = createItem(true, UserRange.ALL, false);
        joinItems.add(rangeItemInfo.first);
        vg_joined.addView(rangeItemInfo.second);

        rangeItemInfo = createItem(true, UserRange.ADMIN, false);
        joinItems.add(rangeItemInfo.first);
        vg_joined.addView(rangeItemInfo.second);

        rangeItemInfo = createItem(true, UserRange.NONE, true);
        joinItems.add(rangeItemInfo.first);
        vg_joined.addView(rangeItemInfo.second);

        rangeItemInfo = createItem(false, UserRange.ALL, false);
        leftItems.add(rangeItemInfo.first);
        vg_left.addView(rangeItemInfo.second);

        rangeItemInfo = createItem(false, UserRange.ADMIN, false);
        leftItems.add(rangeItemInfo.first);
        vg_left.addView(rangeItemInfo.second);

        rangeItemInfo = createItem(false, UserRange.NONE, true);
        leftItems.add(rangeItemInfo.first);
        vg_left.addView(rangeItemInfo.second);

        // Must run after all rows exist, because refreshChecks reads each item's icon.
        refreshChecks(true);
        refreshChecks(false);

        // Group type 1 hides the "member left" settings
        if (imTeam.getGroupType() == 1) {
            findViewById(R.id.tv_left).setVisibility(View.GONE);
            vg_left.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the row's icon on the item so that refreshChecks can later toggle the icon without
     * searching the view tree.
     */
    private Pair<RangeItem, View> createItem(boolean joined, UserRange range, boolean lastItem) {
        RangeItem rangeItem = new RangeItem(range, joined);
        Pair<ViewGroup, ImageView> itemInfo = createItemView(rangeItem.joined, rangeItem.userRange, lastItem);
        rangeItem.icon = itemInfo.second;
        return new Pair<>(rangeItem, itemInfo.first);
    }

    private Pair<ViewGroup, ImageView> createItemView(boolean joined, UserRange range,  boolean lastItem) {
        String strUserRange = GroupUtils.obtainUserRangeStr(range, this);

        RelativeLayout itemView = new RelativeLayout(this);
        if (lastItem) {
            itemView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            itemView.setBackgroundResource(R.drawable.group_info_item_bg);
        }
        itemView.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_16),
                getResources().getDimensionPixelSize(R.dimen.dp_18),
                getResources().getDimensionPixelSize(R.dimen.dp_16),
                getResources().getDimensionPixelSize(R.dimen.dp_18));
        // The click captures this row's section and range, so each row requests exactly its own
        // value.
        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                updateRange(joined, range);
            }
        });

        ViewGroup.LayoutParams itemViewLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(itemViewLp);

        TextView textView = new TextView(this);
        textView.setText(strUserRange);
        // The dimension is already converted to pixels, so it is applied as pixels to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_17));
        textView.setTextColor(getResources().getColor(R.color.title_font_main));
        RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLp.addRule(RelativeLayout.CENTER_VERTICAL);
        itemView.addView(textView, tvLp);

        // The right-hand icon whose selected state refreshChecks toggles to mark the current
        // choice.
        AppCompatImageView ivRightArrow = new TintImageView(this);
        RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_16),
                getResources().getDimensionPixelSize(R.dimen.dp_16));
        ivLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivLp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivRightArrow.setImageResource(R.drawable.language_item_selector);
        itemView.addView(ivRightArrow, ivLp);

        return new Pair<>(itemView, ivRightArrow);
    }

    /**
     * Taps on the currently selected range return without a request. Otherwise the change is sent,
     * and local state is left untouched until success, so on an error or exception the old row
     * stays selected. For example, with join set to ADMIN, tapping the join ALL row sends
     * joined=true and ALL; on success the group stores ALL's number, joinUserRange becomes ALL,
     * and only the ALL join row is selected.
     */
    private void updateRange(boolean joined, UserRange userRange) {
        if (joined && joinUserRange.equals(userRange)) {
            LogUtils.warn(TAG, "processItemCheck: isJoined && joinUserRange.equals(userRange), no need to update");
            return;
        }
        if (!joined && leftUserRange.equals(userRange)) {
            LogUtils.warn(TAG, "processItemCheck: !isJoined && leftUserRange.equals(userRange), no need to update");
            return;
        }

        ReqManager.getInstance(userId).updateGroupVisibleRange(groupId, joined, userRange, new TcpReqObserver(true) {
            @Override
            public void onError(int errCode, Packet responsePacket) {
                // The error is looked up from the response packet's command value and turned into
                // display text for both the log and the toast.
                im.Error pbError = im.Error.valueOf(responsePacket.getCmd());
                String msg = TeamUtils.getErrorText(pbError);
                LogUtils.error(TAG, "processItemCheck error " + errCode + " " + msg);
                // The error is still logged, but the toast is skipped once the screen is finishing
                // or destroyed.
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupSystemMsgNotificationActivity.this)) {
                    return;
                }
                PopTipUtils.showShortToast(msg, true);
            }

            @Override
            public void onException(Throwable t, boolean failed) {
                String msg = t.getLocalizedMessage();
                LogUtils.error(TAG, "processItemCheck onException error " + msg);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupSystemMsgNotificationActivity.this)) {
                    return;
                }
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupSystemMsgNotificationActivity.this, t), true);
            }

            @Override
            public Object parseFromPB(Packet responsePacket) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                // Both the group object and the field are updated. The field feeds the next
                // equality check and refreshChecks, and the group object is what gets saved
                // locally.
                if (joined) {
                    imTeam.setVisibleRangeForMemberJoin(userRange.getNumber());
                    joinUserRange = userRange;
                } else {
                    imTeam.setVisibleRangeForMemberLeft(userRange.getNumber());
                    leftUserRange = userRange;
                }
                refreshChecks(joined);
                GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
            }
        });
    }

    /**
     * Selects the row whose range equals the section's current range and clears all the others. If
     * the current range is a defined value other than ALL, ADMIN or NONE, no row in that section
     * ends up selected.
     */
    private void refreshChecks(boolean joined) {
        UserRange checkedRange = joined ? joinUserRange : leftUserRange;
        for (RangeItem rangeItem : joined ? joinItems : leftItems) {
            if (rangeItem.userRange.equals(checkedRange)) {
                rangeItem.checked = true;
                rangeItem.icon.setSelected(true);
            } else {
                rangeItem.checked = false;
                rangeItem.icon.setSelected(false);
            }
        }
    }
}
