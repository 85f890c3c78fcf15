/*
 * Shows all reminders of the signed-in user in one list: unfinished reminders first, then a
 * divider row, then completed reminders, which appear only while the adapter is expanded. The
 * divider is the ReminderItem whose isEnabled() returns true and which has no reminder data.
 * unfinishedList and completedList hold every reminder, and filteredUnfinished and
 * filteredCompleted hold search matches; methods use the filtered pair whenever searchKeyword is
 * non-empty, and displayList is rebuilt from the active pair. Manager events arrive through
 * reminderListener and mostly trigger a rebuild through reloadList, while user actions edit the
 * lists in place, save through ReminderManager and notify the adapter. onCreate must run initData,
 * initViews and bindListeners in that order, because the listeners use the adapter and views that
 * initViews creates.
 */
package com.im.setting.reminder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.util.DateTimeUtils;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.common.notice.NoticeManager;
import com.im.common.util.ViewUtils;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.SwipeManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.utils.ReminderUtils;
import com.im.user.TargetIntent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import chat.ReminderItem;

public class ReminderAllActivity extends BaseUI {

    private final static String TAG = ReminderAllActivity.class.getSimpleName();
    /**
     * Intent extra keys, written by createTargetIntent and read by initData and onNewIntent; the
     * uid extra is read as a long, with -1 meaning it is absent.
     */
    private final static String EXTRA_REMINDER_ID = "extra_param_reminder_id";
    private static final String EXTRA_UID = "extra_param_uid";

    /**
     * Read once when the activity object is constructed; every manager call, listener registration
     * and server-time lookup in this class uses this id.
     */
    private final long uid = CurrentUser.getUserId();
    /**
     * Rows the adapter shows: the unfinished rows ending with the divider, followed by the
     * completed rows only while expanded. It is cleared and refilled in place and never
     * reassigned, because the adapter is constructed with this same list object.
     */
    private List<ReminderItem> displayList = new ArrayList<>();
    /**
     * All unfinished reminders sorted by order time, with the divider as the last element once
     * reloadList has run; several methods read the last element as the divider.
     */
    private List<ReminderItem> unfinishedList = new ArrayList<>();
    private List<ReminderItem> completedList = new ArrayList<>();
    /**
     * Search results built by filterReminders; they always keep the divider row and are used only
     * while searchKeyword is non-empty.
     */
    private List<ReminderItem> filteredUnfinished = new ArrayList<>();
    private List<ReminderItem> filteredCompleted = new ArrayList<>();
    private RecyclerView recyclerView;
    private ReminderAdapter adapter;

    // search
    private EditText searchView;
    // select all
    private TextView selectCountText;
    private ImageView selectAllIcon;
    private ViewGroup bottomMenu;
    /**
     * Select-all state shown by selectAllIcon; flipped by the select-all controls and recomputed
     * from the row flags by refreshSelectState.
     */
    private boolean selectAll;
    // edit btn
    private TintTextView editButton;
    private boolean resumed2;
    private ViewGroup emptyView;
    private ViewGroup nonEmptyView;
    /**
     * Trimmed search text as last passed to filterReminders; null or empty means the full lists
     * are in use.
     */
    private String searchKeyword;

    /**
     * Receives reminder changes for uid from ReminderManager; registered in bindListeners and
     * removed in onDestroy.
     */
    private ReminderManager.ReminderChangeListener reminderListener = new ReminderManager.ReminderChangeListener() {
        @Override
        public void onReminderAdded(@NonNull ReminderData data) {
            // buildUIData may return null, and the event is then ignored.
            ReminderItem item = ReminderUtils.buildUIData(uid, data);
            if (item != null) {

                // The new item goes to the front of its list, and sortByOrderTime then decides
                // where it ends up.
                if (!item.getReminderData().isCompleted()) {
                    unfinishedList.add(0, item);
                    ReminderUtils.sortByOrderTime(unfinishedList);
                } else {
                    completedList.add(0, item);
                    ReminderUtils.sortByOrderTime(completedList);
                }
                // With a search active the display is not rebuilt, so the visible results stay as
                // they are until the keyword changes; without a search, reloadList rebuilds every
                // list from the manager.
                if (TextUtils.isEmpty(searchKeyword)) {
                    reloadList();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onReminderUpdated(ReminderData data) {
            // The full lists are rebuilt first, so an active search is then re-applied to get
            // filtered lists that point at the new item objects; filterReminders notifies the
            // adapter itself. The select count is refreshed last because reloadList carries the
            // selection flags over.
            reloadList();
            if (!TextUtils.isEmpty(searchKeyword)) {
                filterReminders(searchKeyword);
            } else {
                adapter.notifyDataSetChanged();
            }
            refreshSelectState();
        }

        @Override
        public void onRemindersUpdated(@NonNull List<ReminderData> list) {
            // onReminderUpdated ignores its argument, so a bulk update is handled as one full
            // reload.
            onReminderUpdated(null);
        }

        @Override
        public void onRemindersDeleted(@NonNull List<ReminderData> list) {
            // Each id is removed from every list that may hold it; indexOfReminder skips the
            // divider row.
            for (ReminderData data : list) {
                // delete from display list
                removeReminder(displayList, data.getRemind_id());
                removeReminder(filteredUnfinished, data.getRemind_id());
                removeReminder(filteredCompleted, data.getRemind_id());
                // reloadList places each reminder in only one of the two full lists, so
                // completedList is searched only when the id was not found in unfinishedList.
                boolean isRemovedInList = removeReminder(unfinishedList, data.getRemind_id());

                if (isRemovedInList) {
                    continue;
                }

                for (int i = 0; i < completedList.size(); i++) {
                    if (completedList.get(i).getReminderData().getRemind_id().equals(data.getRemind_id())) {
                        completedList.remove(i);
                        break;
                    }
                }
            }

            // One full refresh covers all removals; the data observer then updates the empty
            // state.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * The position of the reminder with this id in list, or -1. The divider is excluded before
     * comparing ids because it has no reminder data.
     */
    private static int indexOfReminder(List<ReminderItem> list, String remindId) {
        for (int i = 0; i < list.size(); i++) {
            if (!(list.get(i).isEnabled()) && (list.get(i).getReminderData().getRemind_id().equals(remindId))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the reminder with this id from list; false when list does not hold it.
     */
    private static boolean removeReminder(List<ReminderItem> list, String remindId) {
        int index = indexOfReminder(list, remindId);
        if (index < 0) {
            return false;
        }
        list.remove(index);
        return true;
    }

    /**
     * Deletes one row after the user confirms the delete dialog. position was captured when the
     * dialog opened, so it is checked again against the current displayList, and the row's id must
     * still match, before anything is sent to the manager.
     */
    private void deleteReminder(String reminderId, int position) {
        if (position >= displayList.size()) {
            // 已经被其他设备处理完了，不处理
            LogUtils.error(TAG, "delData: error pos >= uiList.size(), means already deleted by other device");
            return;
        }
        ReminderItem item = displayList.get(position);
        // The divider has no reminder to delete, and an id mismatch means the rows moved since the
        // dialog opened; either case only logs.
        if (!item.isEnabled() && item.getReminderData().getRemind_id().equals(reminderId)) {
            if (!item.isEnabled()) {
                List<ReminderData> list = new ArrayList<>(1);
                list.add(item.getReminderData());
                ReminderManager.getInstance().deleteReminders(uid, list, false, new ReminderManager.OnReminderSavedListener() {
                    @Override
                    public void onSaved(ReminderData data) {
                        PopTipUtils.showShortToastRes(R.string.group_delete_sucess);

                        // On success the row leaves displayList by index and leaves the full lists
                        // by comparing ReminderData references, not ids.
                        displayList.remove(position);
                        for (int i = 0; i < unfinishedList.size(); i++) {
                            if (unfinishedList.get(i).getReminderData() == item.getReminderData()) {
                                unfinishedList.remove(i);
                                break;
                            }
                        }
                        for (int i = 0; i < completedList.size(); i++) {
                            if (completedList.get(i).getReminderData() == item.getReminderData()) {
                                completedList.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.error(TAG, "delData onError: " + error);
                        PopTipUtils.showShortToastRes(R.string.common_data_error);
                    }
                });
            }
        } else {
            LogUtils.error(TAG, "delData: error dataUI.isCompletedMenu() || !dataUI.getData().getRemind_id().equals(reminderId)");
        }
    }

    /**
     * Deletes every row whose selection flag is set, after a confirmation dialog; with nothing
     * selected it returns at once.
     */
    private void confirmDeleteSelected() {
        Pair<Boolean, List<ReminderItem>> result = getSelectedItems();

        List<ReminderItem> items = result.second;
        if (items == null || items.isEmpty()) {
            return;
        }

        new CommonDialog.Builder(this)
                .setMessageRes(R.string.reminder_delete_tip)
                .setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected rows' ReminderData are gathered into one list, so a single
                        // deleteReminders call removes them all.
                        List<ReminderData> list = new ArrayList<>(items.size());
                        for (ReminderItem item : items) {
                            list.add(item.getReminderData());
                        }
                        ReminderManager.getInstance().deleteReminders(uid, list, false, new ReminderManager.OnReminderSavedListener() {
                            @Override
                            public void onSaved(ReminderData data) {
                                PopTipUtils.showShortToastRes(R.string.group_delete_sucess);

                                // After deletion the lists are rebuilt from the manager rather
                                // than patched, so every deleted row disappears at once;
                                // updateEditMode is then called to toggle edit mode, on failure as
                                // well.
                                unfinishedList.clear();
                                completedList.clear();
                                displayList.clear();

                                reloadList();

                                if (displayList.isEmpty()) {
                                    updateEmptyState();
                                }
                                updateEditMode();
                            }

                            @Override
                            public void onError(String error) {
                                LogUtils.error(TAG, "doDeleteSelected delete onError: " + error);
                                PopTipUtils.showShortToastRes(R.string.common_data_error);
                                updateEditMode();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Handles the done control of the row at position. An unfinished repeating reminder with a
     * pending repeat moves on to its next occurrence and stays unfinished, any other unfinished
     * reminder becomes completed, and a completed one is reopened. The change is saved through
     * updateReminder, the item is moved to the front of its list, and displayList is rebuilt from
     * the chosen pair.
     */
    private void toggleComplete(int position) {
        List<ReminderItem> uncompleteList;
        List<ReminderItem> completeList;

        // During a search only the filtered lists are rearranged; filterReminders regroups the
        // full lists by completion state once it runs with an empty keyword.
        if (!TextUtils.isEmpty(searchKeyword)) {
            uncompleteList = filteredUnfinished;
            completeList = filteredCompleted;
        } else {
            uncompleteList = unfinishedList;
            completeList = completedList;
        }


        ReminderItem item = displayList.get(position);

        // nowTime from ReminderUtils drives the schedule calculations, while the TcpClient server
        // time stamps last_updated and orderTime below.
        long nowTime = ReminderUtils.getServerTime(uid);
        long serverTime = TcpClient.getInstance(uid).getServerTime();
        ReminderData data = item.getReminderData();
        // swapped records that the item changes lists; it stays false only when a repeating
        // reminder moves on to another occurrence.
        boolean swapped = false;
        if (!data.isCompleted() && data.getNextRepeatTime() > 0) {
            data.setReminded(true);

            // 重复提醒的，需要计算出下次的足迹时间
            if (data.getShowReminderTime() == data.getNextRepeatTime()) {
                // The occurrence on screen is the pending repeat, so the series is advanced. With
                // no end date, a positive repeat count and at most one remaining repeat, the
                // series ends: for example repeatCount 5 with remainingRepeatCount 1 sets
                // nextRepeatTime to 0, and the reminder is completed below. Otherwise the next
                // repeat after nowTime is computed.
                if (data.getEndDate() == 0 && data.getRepeatCount() > 0 && data.getRemainingRepeatCount() <= 1) {
                    data.setNextRepeatTime(0);
                    data.setRemainingRepeatCount(0);
                } else {
                    long nextRepeatTime = ReminderUtils.getNextRepeatTime(data, nowTime);
                    data.setNextRepeatTime(nextRepeatTime);
                }
            }

            // A next occurrence exists: it becomes the shown and valid time, and
            // fillReminderTimeInfo rebuilds the row's time text from it.
            if (data.getNextRepeatTime() > 0) {
                // 计算剩余重复次数
                data.setShowReminderTime(data.getNextRepeatTime());
                data.setValidTime(data.getNextRepeatTime());

                // The remaining count is recomputed only when the new occurrence lies after
                // nowTime.
                if (data.getShowReminderTime() > nowTime) {
                    data.setRemainingRepeatCount(ReminderUtils.getRemainingRepeatCount(data, nowTime));
                }

                ReminderUtils.fillReminderTimeInfo(uid, item, nowTime);
                // 若有通知 去掉小红点
                NoticeManager.getInstance().onNoticeRemoved(uid, data.getRemind_id(), -1);
            } else {
                // 非重复  或 重复已经完成
                // 重复设为完成时，页面的提醒时间应为最后一次的重复时间
                if (data.getRepeatPattern() != null && data.getRepeatPattern().getInterval() > 0) {
                    // For a pattern with a positive interval the row shows the final occurrence; a
                    // lastTime of 0 or less leaves the shown time as it was.
                    long lastTime = ReminderUtils.getLastRepeatTime(data);
                    if (lastTime > 0) {
                        data.setShowReminderTime(lastTime);
                        ReminderUtils.fillReminderTimeInfo(uid, item, nowTime);
                    }
                }
                // The series has ended, so the reminder becomes completed and changes lists.
                data.setCompleted(true);
                swapped = true;
            }
        } else {
            // No pending repeat, so the completed flag is simply flipped.
            if (!item.getReminderData().isCompleted()) {
                // 重复设为完成时，页面的提醒时间应为最后一次的重复时间
                long lastTime = ReminderUtils.getLastRepeatTime(data);
                // The shown time moves to the last repeat only when there is one and it differs
                // from the current shown time.
                if (lastTime > 0 && data.getShowReminderTime() != lastTime) {
                    data.setShowReminderTime(lastTime);
                    ReminderUtils.fillReminderTimeInfo(uid, item, nowTime);
                }
                item.getReminderData().setCompleted(true);
            } else {
                item.getReminderData().setCompleted(false);

                // Reopening a repeating reminder schedules its next occurrence after nowTime and
                // makes that the valid time.
                if (data.getRepeatPattern() != null && data.getRepeatPattern().getInterval() > 0) {
                    long nextRepeatTime = ReminderUtils.getNextRepeatTime(data, nowTime);
                    data.setNextRepeatTime(nextRepeatTime);
                    data.setValidTime(data.getNextRepeatTime());
                }
                // reminded is cleared only when the remind time has not been notified yet and,
                // truncated to the minute, is still ahead of nowTime. For example a remind time of
                // 10:30:45 is compared as 10:30:00, so at 10:20 the reminder counts as not yet
                // reminded, while at 10:30:10 the flag is left as it was.
                if (data.getRemind_time() > 0 && data.getLastNotifyTime() < data.getRemind_time()) {
                    Calendar nowCal = Calendar.getInstance();
                    nowCal.setTimeInMillis(data.getRemind_time());
                    DateTimeUtils.clearSecondsAndMillis(nowCal);

                    if (nowTime < nowCal.getTimeInMillis()) {
                        data.setReminded(false);
                    }
                }
            }
            // 点击标记后，要还原通知铃铛
            item.getReminderData().setNotifyUnRead(false);
            swapped = true;
        }


        // Both stamps use the server time; the new orderTime changes where sortByOrderTime places
        // this reminder.
        item.getReminderData().setLast_updated(serverTime);
        item.getReminderData().setOrderTime(serverTime);
        // A completed reminder has no pending alert: snooze state and valid time are cleared and
        // any notice for it is removed.
        if (data.isCompleted()) {
            // 处于完成状态，变更属性
            data.setReminded(true);
            data.setValidTime(0);
            data.setNextSnoozeTime(0);
            data.setLastSnoozeNotifyTime(0);
            data.setSnooze(-1);
            // 若有通知 去掉小红点
            NoticeManager.getInstance().onNoticeRemoved(uid, data.getRemind_id(), -1);
        }

        // Saved with no callback, so the list edits below happen without waiting for the save to
        // finish.
        ReminderManager.getInstance().updateReminder(uid, item.getReminderData(), false, true, null);

        if (swapped) {
            // 变为重复设为完成时，需加入设为完成列表
            if (item.getReminderData().isCompleted()) {
                // The item goes to the front of the completed list and is removed from the
                // unfinished list by reference.
                completeList.add(0, item);

                int removedIndex = -1;
                for (int i = 0; i < uncompleteList.size(); i++) {
                    if (uncompleteList.get(i) == item) {
                        removedIndex = i;
                        break;
                    }
                }
                if (removedIndex >= 0) {
                    uncompleteList.remove(removedIndex);
                }
            } else {
                // The item goes to the front of the unfinished list and is removed from the
                // completed list by reference; the divider stays last.
                uncompleteList.add(0, item);

                int removedIndex = -1;
                for (int i = 0; i < completeList.size(); i++) {
                    if (completeList.get(i) == item) {
                        removedIndex = i;
                        break;
                    }
                }
                if (removedIndex >= 0) {
                    completeList.remove(removedIndex);
                }
            }
        } else {
            // Same list: adding at index 0 and then removing the last occurrence moves an item
            // that is already present to the front, and if the item was absent the add and removal
            // cancel out. For example [B, A, C] with A becomes [A, B, A, C] and then [A, B, C].
            if (item.getReminderData().isCompleted()) {
                completeList.add(0, item);
                for (int i = completeList.size() - 1; i >= 0; i--) {
                    if (completeList.get(i) == item) {
                        completeList.remove(i);
                        break;
                    }
                }
            } else {
                uncompleteList.add(0, item);
                for (int i = uncompleteList.size() - 1; i >= 0; i--) {
                    if (uncompleteList.get(i) == item) {
                        uncompleteList.remove(i);
                        break;
                    }
                }
            }
        }

        // displayList is rebuilt from the chosen pair; the unfinished side ends with the divider,
        // and completed rows are added only while expanded.
        displayList.clear();
        displayList.addAll(uncompleteList);
        if (adapter.isExpanded()) {
            displayList.addAll(completeList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores keyword as given and compares it in lower case with each row's label. An empty
     * keyword restores the full lists; any other keyword builds the filtered lists and puts the
     * adapter into expanded mode, because both filtered groups are shown.
     */
    private void filterReminders(String keyword) {
        this.searchKeyword = keyword;
        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.toLowerCase();
        }
        if (TextUtils.isEmpty(keyword)) {
            // 恢复
            List<ReminderItem> copyList = new ArrayList<>(unfinishedList.size() + completedList.size());

            // unfinishedList holds at least the divider that reloadList appends, and the divider
            // is its last element. It is set aside, the rest is regrouped by isCompleted and
            // sorted, and the divider is appended again so it stays last. The regrouping matters
            // because toggleComplete during a search only moved items between the filtered lists.
            ReminderItem label = unfinishedList.get(unfinishedList.size() - 1);
            copyList.addAll(unfinishedList);
            copyList.addAll(completedList);

            unfinishedList.clear();
            completedList.clear();

            for (ReminderItem item : copyList) {
                // Rows without reminder data, the divider among them, are dropped here and the
                // divider is re-added below.
                if (item.getReminderData() == null) {
                    continue;
                }
                if (item.getReminderData().isCompleted()) {
                    completedList.add(item);
                } else {
                    unfinishedList.add(item);
                }
            }

            ReminderUtils.sortByOrderTime(unfinishedList);
            ReminderUtils.sortByOrderTime(completedList);
            unfinishedList.add(label);
            displayList.clear();
            displayList.addAll(unfinishedList);
            if (adapter != null && adapter.isExpanded()) {
                displayList.addAll(completedList);
            }
            adapter.notifyDataSetChanged();
        } else {
            // The divider is always kept; any other row needs a non-empty label that contains the
            // keyword. For example the keyword "Call" becomes "call" and matches a label "Weekly
            // Call" after both are lower-cased.
            filteredUnfinished.clear();
            filteredCompleted.clear();

            for (ReminderItem item : unfinishedList) {
                String contentStr = TextUtils.isEmpty(item.getLabel()) ? null : item.getLabel().toLowerCase();
                if (item.isEnabled()) {
                    filteredUnfinished.add(item);
                    continue;
                }
                if (null == contentStr) {
                    continue;
                }
                if (contentStr.contains(keyword)) {
                    filteredUnfinished.add(item);
                }
            }

            for (ReminderItem item : completedList) {
                String contentStr = TextUtils.isEmpty(item.getLabel()) ? null : item.getLabel().toLowerCase();
                if (item.isEnabled()) {
                    filteredCompleted.add(item);
                    continue;
                }
                if (null == contentStr) {
                    continue;
                }

                if (contentStr.contains(keyword)) {
                    filteredCompleted.add(item);
                }
            }

            displayList.clear();
            displayList.addAll(filteredUnfinished);
            displayList.addAll(filteredCompleted);
            // Both filtered groups are already in displayList, so the adapter is switched to
            // expanded to match; toggleExpanded is called only when it is collapsed.
            if (!adapter.isExpanded()) {
                adapter.toggleExpanded();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ReminderAllActivity.class);
    }

    /**
     * Builds a target intent that opens this screen for one reminder; both extras are read back in
     * initData.
     */
    public static TargetIntent createTargetIntent(Context context, @NonNull String reminderId, @NonNull long fromUid) {
        TargetIntent intent = new TargetIntent(ReminderAllActivity.class);
        intent.putExtra(EXTRA_REMINDER_ID, reminderId);
        intent.putExtra(EXTRA_UID, fromUid);
        return intent;
    }

    /**
     * Reads the optional reminder id and source uid from the launch intent, clears the notice for
     * that reminder and loads the lists. Returns false, which makes onCreate finish the activity,
     * only when a reminder id is present and the uid extra is missing or -1; by then the notice
     * has already been removed.
     */
    private boolean initData() {
        if (getIntent() != null) {
            String reminderId = getIntent().getStringExtra(EXTRA_REMINDER_ID);
            long fromUid = getIntent().getLongExtra(EXTRA_UID, -1);

            if (!TextUtils.isEmpty(reminderId)) {
                NoticeManager.getInstance().onNoticeRemoved(uid, reminderId, -1);
                if (fromUid == -1) {
                    LogUtils.error(TAG, "initDatas: fromUid == -1 || fromUid != uid, fromUid: " + fromUid + ", uid: " + uid);
                    return false;
                }
            }
        }
        // The adapter does not exist yet, so reloadList adds no completed rows to displayList
        // here.
        reloadList();

        return true;
    }

    /**
     * Rebuilds both full lists and displayList from ReminderManager's current reminders for uid
     * and does not notify the adapter itself. Selection flags and the read flag of existing rows
     * are carried over by remind id, and the divider's flag is carried over under the key "label".
     */
    private void reloadList() {
        Map<String, ReminderItem> originUIMap = new HashMap<>();
        // 保存原来的数据
        for (ReminderItem item : unfinishedList) {
            // Rows without reminder data, such as the divider, are stored under the fixed key
            // "label".
            if (item.getReminderData() == null) {
                originUIMap.put("label", item);
                continue;
            }
            originUIMap.put(item.getReminderData().getRemind_id(), item);
        }
        for (ReminderItem item : completedList) {
            if (item.getReminderData() == null) {
                originUIMap.put("label", item);
                continue;
            }
            originUIMap.put(item.getReminderData().getRemind_id(), item);
        }

        displayList.clear();
        unfinishedList.clear();
        completedList.clear();

        List<ReminderData> dataList = ReminderManager.getInstance().obtainAllReminders(uid);
        long nowTime = ReminderUtils.getServerTime(uid);

        // 刷新全部 uid 的数据
        for (ReminderData data : dataList) {
            // All rows are built against one nowTime, so their time texts are computed for the
            // same instant.
            ReminderItem dataUI = ReminderUtils.buildUIDataAt(uid, data, nowTime);
            if (dataUI == null || dataUI.getReminderData() == null) {
                // 不应该出现此类异常，记录下来
                LogUtils.error(TAG, "initListFromManager dataUI.getData() == null, dataUI.getContentStr(): " + (dataUI == null ? null : dataUI.getLabel()));
                continue;
            } else {
                if (data.isCompleted()) {
                    completedList.add(dataUI);
                } else {
                    unfinishedList.add(dataUI);
                }
            }

            // 恢复 显示、选中等状态
            ReminderItem originItem = originUIMap.get(dataUI.getReminderData().getRemind_id());
            if (originItem != null) {
                dataUI.setVisible(originItem.isVisible());
                // A row that is already read stays read; otherwise it takes the read flag of the
                // row it replaces, so a rebuild never makes a read row unread again.
                if (!dataUI.isRead()) {
                    dataUI.setRead(originItem.isRead());
                }
            }
        }

        ReminderUtils.sortByOrderTime(unfinishedList);
        ReminderUtils.sortByOrderTime(completedList);

        // A new divider is created each time and appended as the last unfinished row; its
        // selection flag is copied from the previous divider.
        ReminderItem line = new ReminderItem(true);
        ReminderItem originItem = originUIMap.get("label");
        if (originItem != null) {
            line.setVisible(originItem.isVisible());
        }
        unfinishedList.add(line);
        displayList.addAll(unfinishedList);
        if (adapter != null && adapter.isExpanded()) {
            displayList.addAll(completedList);
        }
    }

    /**
     * Any notice count change for this user triggers a full refresh, so the rows reflect the new
     * notice state.
     */
    private NoticeManager.NoticeNumListener noticeListener = new NoticeManager.NoticeNumListener() {

        @Override
        public void onNumUpdated(long updateId, int channelType, int num) {
            if (updateId == uid) {
                adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Registers the manager listeners and wires the click and text handlers; it must run after
     * initViews because it uses the adapter, selectAllIcon, editButton and searchView.
     */
    private void bindListeners() {
        NoticeManager.getInstance().registerNotifyListener(noticeListener);
        ReminderManager.getInstance().registerCallback(uid, reminderListener);

        // Every adapter change, including a full refresh, checks again whether the empty view or
        // the list should be shown.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateEmptyState();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyState();
            }
        });

        // The empty-state button and the new-reminder control both open the detail screen with a
        // null reminder.
        findViewById(R.id.tv_empty_new_reminder).setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onSafeClick(View v) {
                openNewReminder();
            }

        });

        findViewById(R.id.vg_new_reminder).setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onSafeClick(View v) {
                openNewReminder();
            }

        });

        // Shared by the select-all text and icon: flips selectAll and applies it to every row of
        // the active lists.
        View.OnClickListener selectClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAll = !selectAll;

                applySelectAll();
            }

        };

        // select all
        findViewById(com.dorlalor.im.R.id.tv_select_all).setOnClickListener(selectClick);
        selectAllIcon.setOnClickListener(selectClick);

        // delete items
        findViewById(com.dorlalor.im.R.id.tv_delete).setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onSafeClick(View v) {
                confirmDeleteSelected();
            }

        });
        // The delete text and the delete icon both go through the same confirmation dialog.
        findViewById(com.dorlalor.im.R.id.iv_delete).setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onSafeClick(View v) {
                confirmDeleteSelected();
            }

        });

        // edit
        editButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                updateEditMode();
            }
        });

        // Every edit filters with the trimmed text, so clearing the box or typing only spaces
        // restores the full lists.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterReminders(s.toString().trim());
            }
        });
    }

    /**
     * Finds the views, builds the adapter on displayList with the row action callbacks, attaches
     * drag handling and the row line decoration, and sets the first empty state.
     */
    private void initViews() {
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        ((TextView) getToolbar().findViewById(R.id.tv_toolbar_title)).setText(R.string.reminder);
        editButton = (TintTextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        recyclerView = findViewById(R.id.rv);
        searchView = findViewById(R.id.searchView);
        selectCountText = findViewById(R.id.tv_select_num);
        bottomMenu = findViewById(R.id.vg_bottom_menu);
        selectAllIcon = findViewById(R.id.iv_select_all);
        emptyView = findViewById(R.id.vg_empty);
        nonEmptyView = findViewById(R.id.vg_non_empty);

        editButton.setText(R.string.common_edit);


        // Drag rules come from ReminderDragCallback; the same helper also starts drags that the
        // adapter requests through onSwipeStart.
        ReminderDragCallback callback = new ReminderDragCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        // adapter
        adapter = new ReminderAdapter(this, displayList, new SwipeManager(), new ReminderAdapter.ReminderActionListener() {
            @Override
            public void onExpandChanged(boolean isExpanded) {
                // Expanding appends the completed rows of the active pair after the current rows;
                // collapsing rebuilds displayList from the unfinished rows, which end with the
                // divider.
                if (!TextUtils.isEmpty(searchKeyword)) {
                    if (isExpanded) {
                        displayList.addAll(filteredCompleted);
                    } else {
                        displayList.clear();
                        displayList.addAll(filteredUnfinished);
                    }
                } else {
                    if (isExpanded) {
                        displayList.addAll(completedList);
                    } else {
                        displayList.clear();
                        displayList.addAll(unfinishedList);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCheckChanged(int position, boolean checked) {
                // Called after a row's selection flag changes. The divider acts as the group
                // checkbox for completed rows: toggling it copies its flag to every completed row
                // of the active pair, and toggling a completed row sets the divider's flag to
                // whether every completed row is selected.
                ReminderItem item = displayList.get(position);

                List<ReminderItem> completeList = completedList;
                List<ReminderItem> uncompleteList = unfinishedList;

                if (!TextUtils.isEmpty(searchKeyword)) {
                    completeList = filteredCompleted;
                    uncompleteList = filteredUnfinished;
                }

                if (item.isEnabled()) {
                    for (ReminderItem i : completeList) {
                        i.setVisible(item.isVisible());
                    }

                    if (adapter.isExpanded()) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (item.getReminderData().isCompleted()) {
                    boolean hasNonChecked = false;
                    // The divider is read as the last element of the unfinished list; that holds
                    // for both the full and the filtered list.
                    boolean lastVisible = uncompleteList.get(uncompleteList.size() - 1).isVisible();
                    for (ReminderItem i : completeList) {
                        if (!i.isVisible()) {
                            hasNonChecked = true;
                            break;
                        }
                    }

                    boolean newVisible = !hasNonChecked;
                    // The list is refreshed only when the divider's flag actually changes.
                    if (newVisible != lastVisible) {
                        uncompleteList.get(uncompleteList.size() - 1).setVisible(newVisible);

                        adapter.notifyDataSetChanged();
                    }
                }
                refreshSelectState();
            }

            @Override
            public void onItemClick(View v, int position) {
                // In edit mode a row tap does not open the detail screen, and tapping the divider
                // never does.
                if (adapter.isEditMode()) {
                    return;
                }
                ReminderItem item = displayList.get(position);
                if (!item.isEnabled()) {
                    startActivity(ReminderDetailActivity.newIntent(ReminderAllActivity.this, displayList.get(position).getReminderData(), 0));
                }
            }

            // pos is captured now, and deleteReminder checks it again once the user confirms.
            @Override
            public void onDeleteClick(String reminderId, int pos) {
                new CommonDialog.Builder(ReminderAllActivity.this)
                        .setMessageRes(R.string.reminder_delete_tip)
                        .setRightButtonAction(R.string.ok, (dialog, which) -> confirmDelete(reminderId, pos, dialog, which))
                        .show();
            }

            private void confirmDelete(String reminderId, int pos, DialogInterface dialog, int which) {
                deleteReminder(reminderId, pos);
            }

            @Override
            public void onTimeClick(int position) {
                // Completed reminders keep their time and only log; for others the time dialog
                // opens.
                ReminderData data = displayList.get(position).getReminderData();
                final String remindId = data.getRemind_id();

                if (data.isCompleted()) {
                    // 文本和时间都不可操作
                    Log.w(TAG, "onTimeClick: data.isCompleted(), no need change time");
                    return;
                } else {
                    new ReminderSetTimeDialog(ReminderAllActivity.this, null, data, false,
                            new ReminderSetTimeDialog.OnTimeSetListener() {
                                // The item is looked up again by its id when the time is
                                // chosen, not when the dialog opens.
                                @Override
                                public void onTimeSelected(long timeInMillis) {
                                    long nowTime = ReminderUtils.getServerTime(uid);
                                    long serverTime = TcpClient.getInstance(uid).getServerTime();
                                    int index = indexOfReminder(displayList, remindId);
                                    if (index < 0) {
                                        return;
                                    }
                                    ReminderItem dataUI = displayList.get(index);
                                    ReminderData data = dataUI.getReminderData();

                                    // 变化了才去除
                                    boolean isDateChange = data.getRemind_time() != timeInMillis ? true : false;
                                    data.setRemind_time(timeInMillis);
                                    // 这里要重新计算到达状态
                                    data.setReminded(data.getRemind_time() < nowTime);
                                    data.setNotifyUnRead(false);
                                    // 先更新last_updated
                                    data.setLast_updated(serverTime);

                                    if (isDateChange) {
                                        data.setLastNotifyTime(0);
                                        data.setShowReminderTime(timeInMillis);

                                        // 对终止时间作同步修改
                                        if (data.getEndDate() > 0) {
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTimeInMillis(data.getRemind_time());
                                            Calendar calendarNew = Calendar.getInstance();
                                            calendarNew.setTimeInMillis(data.getEndDate());
                                            calendarNew.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                                            calendarNew.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                                            calendarNew.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
                                            calendarNew.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
                                            data.setEndDate(calendarNew.getTimeInMillis());
                                        }
                                        // 只有未完成的才需要更新
                                        if (!data.isCompleted()) {
                                            // 对重复时间同步更新
                                            ReminderUtils.updateRepeatAfterRemindTimeChanged(data, nowTime);
                                        }
                                        data.setRemindType(-1);
                                    }

                                    // The row text is rebuilt and the reminder saved, and only
                                    // that row is refreshed because its position does not change.
                                    ReminderUtils.fillReminderTimeInfo(uid, dataUI, nowTime);
                                    ReminderManager.getInstance().updateReminder(uid, data, false, true, null);
                                    adapter.notifyItemChanged(index);

                                    PopTipUtils.showShortToastRes(R.string.set_success);
                                }
                            }).show();
                }
            }

            // The drag goes through the same ReminderDragCallback checks as a long-press drag.
            @Override
            public void onSwipeStart(RecyclerView.ViewHolder holder) {
                // 交给 helper 处理
                helper.startDrag(holder);
            }

            @Override
            public void onDoneClick(int position) {
                toggleComplete(position);
            }

            // Collects the data of every completed reminder, skipping rows without data, and
            // deletes them after ClearCompleteDialog confirms; it does nothing in edit mode or
            // when there are no completed reminders.
            @Override
            public void onClearCompleted() {
                if (adapter.isEditMode() || completedList.isEmpty()) {
                    LogUtils.warn(TAG, "onCompleteClearClick: warning adapter.isInEditMode() || doneList.isEmpty(), no need to clear");
                } else {
                    List<ReminderData> allDoneList = new ArrayList<>(completedList.size());
                    for (ReminderItem info : completedList) {
                        if (info.getReminderData() == null) {
                            continue;
                        }
                        allDoneList.add(info.getReminderData());
                    }

                    new ClearCompleteDialog(ReminderAllActivity.this, () -> deleteCompletedReminders(allDoneList)).show();
                }
            }

            private void deleteCompletedReminders(List<ReminderData> allDoneList) {
                deleteReminders(allDoneList);
            }

        });


        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Reserves two divider heights below each row and draws a line across the lower half of
        // that gap, indented from the left by padding and running to the right edge; only
        // ReminderViewHolder rows get the line.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private Paint paint;
            private int dividerHeight = getResources().getDimensionPixelSize(R.dimen.dp_05);
            private int padding = getResources().getDimensionPixelSize(R.dimen.dp_16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = dividerHeight * 2;
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);

                // The paint is created on the first draw and reused afterwards.
                if (paint == null) {
                    paint = new Paint();
                    paint.setColor(getResources().getColor(R.color.gray_line));
                }

                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View itemView = parent.getChildAt(i);
                    if (parent.getChildViewHolder(itemView) instanceof ReminderAdapter.ReminderViewHolder) {
                        c.drawLine(itemView.getLeft() + padding, itemView.getBottom() + dividerHeight,
                                itemView.getRight(), itemView.getBottom() + dividerHeight * 2, paint);
                    }
                }
            }
        });

        // Sets the empty state from the lists loaded by initData, before bindListeners adds the
        // adapter observer.
        updateEmptyState();
    }

    private void openNewReminder() {
        startActivity(ReminderDetailActivity.newIntent(this, null, 0));
    }

    /**
     * Returns the selected rows of the active pair, unfinished first, and whether select-all
     * should show as checked. That flag needs every unfinished reminder selected and the divider's
     * flag set, which onCheckChanged sets when every completed row is selected. For example with
     * two unfinished rows selected, one completed row selected and the divider set, the result is
     * true with 3 rows.
     */
    private Pair<Boolean, List<ReminderItem>> getSelectedItems() {
        List<ReminderItem> uncompleteList;
        List<ReminderItem> completeList;
        if (!TextUtils.isEmpty(searchKeyword)) {
            uncompleteList = filteredUnfinished;
            completeList = filteredCompleted;
        } else {
            uncompleteList = unfinishedList;
            completeList = completedList;
        }

        boolean isSelectComplete;
        List<ReminderItem> selectItems = new ArrayList<>(displayList.size());

        boolean lineChecked = false;
        boolean uncomplete = true;
        // 先处理未完成状态的，这里需要排除最后一个分割线
        for (ReminderItem info : uncompleteList) {
            if (info.isEnabled()) {
                lineChecked = info.isVisible();
                continue;
            }

            if (info.isVisible()) {
                selectItems.add(info);
            } else {
                uncomplete = false;
            }
        }

        // 处理完成状态的
        for (ReminderItem info : completeList) {
            if (info.isEnabled()) {
                continue;
            }

            if (info.isVisible()) {
                selectItems.add(info);
            }
        }

        isSelectComplete = lineChecked & uncomplete;

        return new Pair<>(isSelectComplete, selectItems);
    }

    /**
     * Swaps a and b by reference within list, only when both are found; a list holding one or
     * neither is left unchanged, which lets onMove call this on all four lists.
     */
    private void swapItems(List<ReminderItem> list, ReminderItem a, ReminderItem b) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int aIndex = -1;
        int bIndex = -1;
        for (int i = 0; i < list.size(); ++i) {
            ReminderItem item = list.get(i);
            if (item == a) {
                aIndex = i;
            } else if (item == b) {
                bIndex = i;
            }
            if (aIndex != -1 && bIndex != -1) {
                break;
            }
        }

        if (aIndex != -1 && bIndex != -1) {
            Collections.swap(list, aIndex, bIndex);
        }
    }

    /**
     * Toggles edit mode. When entering, select-all and the count are reset and the selection flag
     * of every row in the full lists is cleared first, so a new edit session starts with nothing
     * selected. The bottom menu and the edit button text then follow the adapter's new mode.
     */
    private void updateEditMode() {
        if (!adapter.isEditMode()) {
            selectAll = false;
            applySelectAll();
            selectCountText.setText(String.format(getString(R.string.media_bottom_select_count), 0));

            for (ReminderItem item : unfinishedList) {
                item.setVisible(false);
            }
            for (ReminderItem item : completedList) {
                item.setVisible(false);
            }
        }
        adapter.toggleEditMode(completedList.isEmpty());
        if (adapter.isEditMode()) {
            bottomMenu.setVisibility(View.VISIBLE);
            editButton.setText(R.string.done);
        } else {
            bottomMenu.setVisibility(View.GONE);
            editButton.setText(R.string.common_edit);
        }
    }

    /**
     * The unfinished list carries the divider, so a combined size of 1 or less means there are no
     * reminders; for example one reminder plus the divider gives 2 and shows the list.
     */
    private void updateEmptyState() {
        if (unfinishedList.size() + completedList.size() <= 1) {
            emptyView.setVisibility(View.VISIBLE);
            nonEmptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            nonEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paints the select-all icon, writes selectAll into the selection flag of every row of the
     * active pair, the divider included, then refreshes the count and the list.
     */
    private void applySelectAll() {
        final int themeColor = SettingManager.getInstance(uid).getThemeColor();
        if (selectAll) {
            ViewUtils.setImageTint(selectAllIcon, themeColor);
            selectAllIcon.setImageResource(R.drawable.im_contact_checkbox_checked_green);
        } else {
            ViewUtils.setImageTint(selectAllIcon, Integer.MAX_VALUE);
            selectAllIcon.setImageResource(R.drawable.common_select_unchecked);
        }

        List<ReminderItem> uncompleteList;
        List<ReminderItem> completeList;
        if (!TextUtils.isEmpty(searchKeyword)) {
            uncompleteList = filteredUnfinished;
            completeList = filteredCompleted;
        } else {
            uncompleteList = unfinishedList;
            completeList = completedList;
        }

        for (ReminderItem info : uncompleteList) {
            info.setVisible(selectAll);
        }

        for (ReminderItem info : completeList) {
            info.setVisible(selectAll);
        }

        Pair<Boolean, List<ReminderItem>> pair = getSelectedItems();
        selectCountText.setText(String.format(getString(R.string.media_bottom_select_count), pair.second.size()));

        adapter.notifyDataSetChanged();
    }

    /**
     * Recomputes the count and the select-all icon from the row flags without changing any row.
     */
    private void refreshSelectState() {
        Pair<Boolean, List<ReminderItem>> pair = getSelectedItems();
        selectCountText.setText(String.format(getString(R.string.media_bottom_select_count), pair.second.size()));
        if (pair.first) {
            selectAll = true;

            final int themeColor = SettingManager.getInstance(uid).getThemeColor();
            ViewUtils.setImageTint(selectAllIcon, themeColor);
            selectAllIcon.setImageResource(R.drawable.im_contact_checkbox_checked_green);
        } else {
            selectAll = false;

            ViewUtils.setImageTint(selectAllIcon, Integer.MAX_VALUE);
            selectAllIcon.setImageResource(R.drawable.common_select_unchecked);
        }
    }

    /**
     * Lets rows be reordered by a long-press drag in edit mode. A move is accepted only between
     * two reminder rows with the same completion state, so a drag cannot cross the divider or the
     * boundary between the groups, and each accepted move rewrites the order time of every
     * reminder on screen.
     */
    private class ReminderDragCallback extends ItemTouchHelper.Callback {

        /**
         * Allows a drag only in edit mode, and only for a ReminderViewHolder whose position maps
         * to a row that is not the divider.
         */
        private boolean canDragItem(RecyclerView.ViewHolder holder) {

            if (!adapter.isEditMode()) {
                return false;
            }

            if (holder != null && holder instanceof ReminderAdapter.ReminderViewHolder) {
                ReminderAdapter.ReminderViewHolder viewHolder = (ReminderAdapter.ReminderViewHolder) holder;
                // The holder's position is checked against displayList before use; an out-of-range
                // position is logged and treated as not draggable.
                ReminderItem dataUI = viewHolder.getItemPosition() >= 0 && viewHolder.getItemPosition() < displayList.size() ? displayList.get(viewHolder.getItemPosition()) : null;
                if (dataUI == null) {
                    LogUtils.warn(TAG, "adapter canDrag: warning dataUI == null, pos " + viewHolder.getItemPosition());
                    return false;
                }
                return !dataUI.isEnabled();
            } else {
                LogUtils.warn(TAG, "adapter canDrag: warning viewHolder is not ReminderListAdapter.ItemViewHolder");
                return false;
            }
        }

        /**
         * True only when both holders map to reminder rows that are both completed or both
         * unfinished; a divider or an out-of-range position gives false.
         */
        private boolean isSameCompletion(RecyclerView.ViewHolder a, RecyclerView.ViewHolder b) {
            if (a != null && a instanceof ReminderAdapter.ReminderViewHolder
                    && b != null && b instanceof ReminderAdapter.ReminderViewHolder) {
                ReminderAdapter.ReminderViewHolder aHolder = (ReminderAdapter.ReminderViewHolder) a;
                ReminderAdapter.ReminderViewHolder bHolder = (ReminderAdapter.ReminderViewHolder) b;
                ReminderItem aItem = aHolder.getItemPosition() >= 0 && aHolder.getItemPosition() < displayList.size() ? displayList.get(aHolder.getItemPosition()) : null;
                if (aItem == null) {
                    return false;
                }

                ReminderItem bItem = bHolder.getItemPosition() >= 0 && bHolder.getItemPosition() < displayList.size() ? displayList.get(bHolder.getItemPosition()) : null;
                if (bItem == null) {
                    return false;
                }

                if (!(aItem.isEnabled() || bItem.isEnabled())) {
                    return aItem.getReminderData().isCompleted() == bItem.getReminderData().isCompleted();
                }
            }

            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            if (null != viewHolder && viewHolder instanceof ReminderAdapter.ReminderViewHolder &&
                    target != null && target instanceof ReminderAdapter.ReminderViewHolder) {
                ReminderAdapter.ReminderViewHolder viewHolder2 = (ReminderAdapter.ReminderViewHolder) viewHolder;
                ReminderAdapter.ReminderViewHolder target2 = (ReminderAdapter.ReminderViewHolder) target;

                if (canDragItem(viewHolder)
                        && canDragItem(target2)
                        && isSameCompletion(viewHolder, target2)) {


                    // Positions come from the adapter, and the two items are swapped by reference
                    // in all four lists so the full and filtered orders agree with displayList.
                    int from = viewHolder.getAdapterPosition();
                    int to = target.getAdapterPosition();
                    ReminderItem fromItem = displayList.get(from);
                    ReminderItem toItem = displayList.get(to);

                    swapItems(filteredUnfinished, fromItem, toItem);
                    swapItems(filteredCompleted, fromItem, toItem);
                    swapItems(unfinishedList, fromItem, toItem);
                    swapItems(completedList, fromItem, toItem);

                    Collections.swap(displayList, from, to);

                    List<ReminderData> writeDbDatas = new ArrayList<>(unfinishedList.size());
                    long nowTime = TcpClient.getInstance(uid).getServerTime();
                    int minTime = 0;
                    // Order values are rewritten from the bottom row up, each one higher than the
                    // row below: with nowTime 1000 and three reminders on screen, the bottom gets
                    // 1001, the middle 1002 and the top 1003. Rows without data, such as the
                    // divider, are skipped, and every rewritten reminder is flagged for sync and
                    // database write.
                    for (int i = displayList.size() - 1; i >= 0; --i) {
                        ReminderData data = displayList.get(i).getReminderData();
                        if (data == null) {
                            continue;
                        }
                        // 重新设置排序 顺序值
                        data.setLast_updated(nowTime);
                        data.setOrderTime(nowTime + (++minTime));
                        data.setNeedSync(true);
                        data.setNeedWriteDb(true);
                        writeDbDatas.add(data);
                    }
                    ReminderUtils.sortByOrderTime(unfinishedList);
                    adapter.notifyItemMoved(from, to);

                    // 更新 DB 和同步
                    if (!writeDbDatas.isEmpty()) {
                        // The batch save is posted to the current thread's queue, so it runs after
                        // onMove has returned.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                ReminderManager.getInstance().updateReminderList(uid, writeDbDatas, false, false, null);
                            }
                        });
                    }

                    return true;
                } else {
                    return false;
                }
            } else {
                LogUtils.warn(TAG, "adapter onMove: warning viewHolder or target is not ReminderListAdapter.ItemViewHolder");
                return false;
            }
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            if (canDragItem(viewHolder)) {
                // 3 is ItemTouchHelper.UP | DOWN, so rows drag only vertically, and 0 disables
                // swiping; rows that fail canDragItem get no movement at all.
                return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
            } else {
                return 0;
            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Any long press starts the drag handling, but getMovementFlags lets only rows passing
            // canDragItem move.
            return true;
        }

    }

    /**
     * Deletes the given reminders; on success all lists are rebuilt from the manager and the list
     * and empty state are refreshed, and on failure the lists stay unchanged.
     */
    private void deleteReminders(List<ReminderData> list) {
        ReminderManager.getInstance().deleteReminders(uid, list, false, new ReminderManager.OnReminderSavedListener() {
            @Override
            public void onSaved(ReminderData data) {
                PopTipUtils.showShortToastRes(R.string.group_delete_sucess);

                unfinishedList.clear();
                completedList.clear();
                displayList.clear();

                reloadList();
                adapter.notifyDataSetChanged();

                updateEmptyState();
            }

            @Override
            public void onError(String error) {
                LogUtils.error(TAG, "clearAllComplete delete onError: " + error);
                PopTipUtils.showShortToastRes(R.string.common_data_error);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        setUseAppearance(true);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Loads the data first and finishes early when initData rejects the intent, before any view or
     * listener is set up; otherwise it builds the views, binds the listeners, then queues
     * ReminderManager's database sync for uid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder_all);

        if (!initData()) {
            finish();
            return;
        }

        initViews();

        bindListeners();

        ReminderManager.getInstance().enqueueSyncDbRunnable(uid);

    }

    @Override
    protected void onDestroy() {
        // Removes the two listeners that bindListeners registered.
        NoticeManager.getInstance().unRegisterNotifyListener(noticeListener);
        ReminderManager.getInstance().unRegisterCallback(uid, reminderListener);
        super.onDestroy();
    }

    /**
     * A new launch only clears the notice for the given reminder; the uid extra is not checked
     * here and the list is not reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String reminderId = intent.getStringExtra(EXTRA_REMINDER_ID);
            if (!TextUtils.isEmpty(reminderId)) {
                NoticeManager.getInstance().onNoticeRemoved(uid, reminderId, -1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed2 = true;
    }

}
