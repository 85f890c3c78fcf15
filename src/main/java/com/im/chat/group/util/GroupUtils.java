/*
 * Static helpers for group screens. They turn group settings into display text (member limits,
 * slow mode, user ranges, durations, join-link tips), build confirmation dialogs and the invite QR
 * bitmap, and keep a member list UI model in step with membership and typing events. That model is
 * a list plus a SparseArray keyed by int uid, and callers pass both in. The process* and
 * adjustUIList* methods share one pattern: a mode of 0 runs the private worker on the calling
 * thread and calls the callback at once. Otherwise the same worker is wrapped in a
 * TaskRunner.TaskCallback, which is started and returned, and whose result is dropped if the
 * activity has finished. History sync for newly accepted members runs in order: a SyncMsgDialog,
 * then group keys fetched through SignalManager, then a SyncHistoryMessagesReq sent over
 * ReqManager.
 */
package com.im.chat.group.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.GroupEventSender;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.adapter.GroupMemberAdapter2;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.GroupTransferOwnership;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.model.PendingMemberItemModel;
import com.im.chat.group.ui.AnonyCreateSuccessDialog;
import com.im.chat.group.ui.GroupAddMemberFailedDialog;
import com.im.chat.group.ui.SyncMsgDialog;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.SignalManager;
import com.im.chat.typing.BaseTypingData;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.file.BitmapUtils;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.qrcode.QrCodeUtil;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.widget.CircleView;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.search.SearchHelper;

import app.util.ScreenUtil;

import im.Group;
import im.PendingGroupMember;
import im.UserLastSeen;
import im.chat.SyncHistoryMessagesReq;
import im.group.CreateGroupResp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupUtils {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    static final String TAG = "f";

    /**
     * This account's uid in the group of the dialog (its in-group id in an anonymous group).
     */
    public static int getCurrentUserId(long uid, String dialogId) {
        return GroupMemberUtils.getUidInGroupByDialogId(uid, dialogId);
    }

    /**
     * A limit of 0 means unlimited and maps to the unlimited string. Values under 1000, negatives
     * included, are printed as they are. From 1000 up, integer division truncates to whole
     * thousands, so 1500 gives "1K" and 2999 gives "2K".
     */
    public static String formatMemberLimit(int members) {
        Resources resources = MyApplication.getInstance4().getResources();
        if (members == 0) {
            return resources.getString(R.string.link_unlimited);
        } else if (members < 1000) {
            return "" + members;
        } else {
            return (members / 1000) + "K";
        }
    }

    /**
     * Returns null when there is no context, so callers must check before calling show(). The
     * dialog cannot be cancelled, and the same listener is registered on both the OK and Cancel
     * buttons.
     */
    public static Dialog buildNotInGroupDialog(Context context, DialogInterface.OnClickListener dialogInterface) {
        if (context == null) {
            return null;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context)
                .setMessageRes(R.string.group_the_member_not_in_group)
                .setRightButtonAction(R.string.ok, dialogInterface)
                .setLeftButtonRes(R.string.cancel, dialogInterface)
                .setCancelable3(false);
        return builder.build();
    }

    /**
     * The icon is the same drawable whatever the arguments, and max does not affect the result.
     * usedTime picks the text: 0 gives the plain tip, and any other count is formatted into the
     * tip as a string, e.g. 3 becomes "3".
     */
    public static Pair<Drawable, String> buildJoinLinkTip(int max, int usedTime) {
        Resources resources = MyApplication.getInstance4().getResources();
        Drawable drawable;
        String text;
        drawable = resources.getDrawable(R.drawable.ic_group_link07);
        if (usedTime == 0) {
            text = resources.getString(R.string.link_join_tip03);
        } else {
            text = String.format(resources.getString(R.string.link_join_tip05), usedTime + "");
        }
        return new Pair<Drawable, String>(drawable, text);
    }

    /**
     * Only the listed intervals in seconds (0, 10, 30, 60, 300, 900, 3600) have labels, and 0
     * gives the localized "off" text. Any other value, e.g. 120, is logged as an error and yields
     * the empty string, so callers get "" rather than an exception.
     */
    public static String obtainSlowModeText(int slowModeInteval) {
        String intervalStr;
        switch (slowModeInteval) {
            case 0:
                return MyApplication.getInstance4().getString(R.string.general_off);
            case 10:
                return "10s";
            case 30:
                return "30s";
            case 60:
                return "1m";
            case 300:
                return "5m";
            case 900:
                return "15m";
            case 3600:
                return "1h";
            default: {
                intervalStr = "";
                LogUtils.error(TAG, "obtainSlowModeItemStr: error not support interval: " + slowModeInteval);
            }
        }
        return intervalStr;
    }

    /**
     * 根据UserRange返回说明文本
     */
    public static String obtainUserRangeStr(@NonNull Group.UserRange userRange, @NonNull Context ctx) {
        // The @NonNull annotations are not enforced at runtime, so a null argument is logged here
        // and answered with the empty string.
        if (userRange == null || ctx == null) {
            LogUtils.error(TAG, "obtainUserRangeStr: userRange == null || context == null, userRange: " + userRange + ", context: " + ctx);
            return "";
        }

        String userPermissionText = "";
        switch (userRange) {
            case ALL:
                userPermissionText = ctx.getString(R.string.group_everyone);
                break;
            case ADMIN:
                userPermissionText = ctx.getString(R.string.group_only_admin);
                break;
            case NONE:
                userPermissionText = ctx.getString(R.string.group_nobody);
                break;
            // Any enum value other than ALL, ADMIN or NONE leaves the text empty and only logs a
            // warning.
            default:
                LogUtils.warn(TAG, "obtainUserRangeStr: unknown userRange: " + userRange);
        }
        return userPermissionText;
    }

    /**
     * Applies an ownership transfer to the member models in the list. The callback receives true
     * if either the old or the new owner was found there. It returns null when it runs
     * synchronously (mode 0) or bails out on a guard. Otherwise it returns the started task, whose
     * onFinish hands the task back through p2cFinishCallback.
     */
    public static TaskRunner.TaskCallback processAfterTransferOwnerChanged(int mode,
                                                                           @NonNull Activity activity,
                                                                           @NonNull GroupTransferOwnership transferOwnership,
                                                                           @NonNull List<MemberItemModel> groupMemberList,
                                                                           @NonNull CallbackUtils.Callback2<Boolean> callback,
                                                                           CallbackUtils.Callback2<TaskRunner.TaskCallback> p2cFinishCallback) {
        if (transferOwnership == null || groupMemberList == null || callback == null) {
            return null;
        }

        // If the activity is already gone, nothing is changed and the callback is not called.
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
            return null;
        }

        // 直接处理
        if (mode == 0) {
            boolean recognised = updateOwnerAndNormalIdentity(transferOwnership, groupMemberList);
            callback.onCallBack(recognised);
            return null;
        }

        // 接入框架
        TaskRunner.TaskCallback p2cCallback = new TaskRunner.TaskCallback(null) {
            @Override
            public void onInterrupted(Object result) {
                LogUtils.error(TAG, "processAfterTransferOwnerChanged onInterrupted: error " + result);
            }

            @Override
            public Object run(Object arg0) throws InterruptedException {
                return updateOwnerAndNormalIdentity(transferOwnership, groupMemberList);
            }

            @Override
            public void onResult(Object result) {
                // The activity may have finished while the task ran. In that case the result is
                // dropped, but the list has already been changed by run.
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                    return;
                }
                callback.onCallBack((boolean) result);
            }

            @Override
            public void onFinish() {
                // Reports the task object itself, letting the caller drop its reference to this
                // task once it is done.
                p2cFinishCallback.onCallBack(this);
            }
        }.setTag(GroupManager.PAGE_DATA_ACTION_TAG);
        // The result is delivered through onResult only after setMainResult(true), and start()
        // must come last so that the tag and result mode are set before the task runs.
        p2cCallback.setMainResult(true);
        p2cCallback.start();
        return p2cCallback;
    }

    /**
     * Walks the list once. The old owner is demoted to Normal and the new owner is promoted to
     * Owner, and the loop stops as soon as both have been seen. If only one is in the list, only
     * that one changes and the result is still true; it is false when neither is present.
     */
    private static boolean updateOwnerAndNormalIdentity(GroupTransferOwnership transferOwnership, List<MemberItemModel> groupMemberList) {
        boolean recognisedOldOwner = false;
        boolean recognisedNewOwner = false;
        for (int i = 0; i < groupMemberList.size(); i++) {
            MemberItemModel model = groupMemberList.get(i);
            // Model ids are strings, so the numeric uids are turned into text for the comparison,
            // e.g. old uid 5 matches id "5". Because of the else-if, a model matching the old uid
            // is never also checked against the new uid.
            if (model.getId().equals(transferOwnership.getOldUid() + "")) {
                model.updateIdentity(TeamMemberType.Normal.getValue());
                recognisedOldOwner = true;
                if (recognisedNewOwner) {
                    break;
                }
            } else if (model.getId().equals(transferOwnership.getNewUid() + "")) {
                model.updateIdentity(TeamMemberType.Owner.getValue());
                recognisedNewOwner = true;
                if (recognisedOldOwner) {
                    break;
                }
            }
        }
        // True when at least one of the two identities was updated, telling the caller that the
        // list needs redrawing.
        return recognisedOldOwner || recognisedNewOwner;
    }

    /**
     * Filters members by a search string. The callback gets the filtered list in mode 0, or later
     * through the task in other modes. Any failed guard returns null and the callback is never
     * called, so a caller waiting on it must handle a null return.
     */
    public static TaskRunner.TaskCallback processSearchMemberInList(
            String searchContent,
            int mode,
            @NonNull Activity activity,
            @NonNull List<MemberItemModel> resultList,
            @NonNull List<MemberItemModel> rawDataList,
            @NonNull CallbackUtils.Callback2<List<MemberItemModel>> callback,
            CallbackUtils.Callback2<TaskRunner.TaskCallback> p2cFinishCallback
    ) {
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
            return null;
        }

        // An empty source list counts as nothing to search, and the callback is not called.
        if (resultList == null || rawDataList == null || rawDataList.isEmpty()) {
            return null;
        }

        if (callback == null) {
            return null;
        }

        // 直接处理
        if (mode == 0) {
            List<MemberItemModel> res = searchMemberInList(
                    searchContent,
                    resultList,
                    rawDataList
            );
            callback.onCallBack(res);
            return null;
        }

        // 接入框架
        TaskRunner.TaskCallback p2cCallback = new TaskRunner.TaskCallback(null) {
            @Override
            public void onInterrupted(Object result) {
                LogUtils.error(TAG, "processSearchMemberInList onInterrupted: error " + result);
            }

            @Override
            public Object run(Object arg0) throws InterruptedException {
                return searchMemberInList(
                        searchContent,
                        resultList,
                        rawDataList
                );
            }

            @Override
            public void onResult(Object result) {
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                    return;
                }
                callback.onCallBack((List<MemberItemModel>) result);
            }

            @Override
            public void onFinish() {
                p2cFinishCallback.onCallBack(this);
            }
        }.setTag(GroupManager.PAGE_DATA_ACTION_TAG);
        p2cCallback.setMainResult(true);
        p2cCallback.start();
        return p2cCallback;
    }

    /**
     * Builds the list handed to the search callback. Its contents start as a copy of clonedList
     * but are replaced before they are returned, so clonedList has no effect on the result.
     */
    private static List<MemberItemModel> searchMemberInList(
            String searchContent,
            List<MemberItemModel> clonedList,
            List<MemberItemModel> rawDataList
    ) {
        List<MemberItemModel> searchResList = new ArrayList<>();
        searchResList.addAll(clonedList);

        // With no search text, the raw list object itself is returned rather than a copy, so the
        // callback receives the caller's own source list.
        if (TextUtils.isEmpty(searchContent)) {
            return rawDataList;
        }
        searchResList.clear();
        searchResList.addAll(SearchHelper.searchMemberItems(rawDataList, searchContent));
        return searchResList;
    }

    /**
     * Applies a typing change for one member when the list is sorted on the client. If a member
     * who was not shown as online starts typing in a non-anonymous group, the member is marked
     * ONLINE, moved up behind the leading online members and the member count event is sent; that
     * path returns true. Otherwise only the visible row's typing indicator is refreshed, and the
     * method returns false.
     */
    @MainThread
    public static boolean processTypingUpdateSortByClient(
            long groupId,
            @NonNull String key,  // key是uid
            BaseTypingData data,
            @NonNull RecyclerView recyclerView,
            @NonNull IMTeam imTeam,
            @NonNull List<MemberItemModel> dataList,
            @NonNull GroupMemberAdapter2 adapter
    ) {
        if (recyclerView == null || dataList == null || adapter == null) {
            return false;
        }

        if (TextUtils.isEmpty(key)) {
            LogUtils.error(TAG, "processTypingUpdateSortByClient: error TextUtils.isEmpty(key)");
            return false;
        }

        // The key must be a decimal uid; Integer.valueOf throws NumberFormatException on any other
        // text.
        int uid = Integer.valueOf(key);
        // 查找需要的成员
        MemberItemModel findItem = null;
        int index = -1;
        // Header rows (item type 1) have no member and are skipped. findItem is reset after every
        // miss, so it is non-null only when the uid matched, and index then holds that row's
        // position.
        for (int i = 0, size = dataList.size(); i < size; i++) {
            findItem = dataList.get(i);
            if (findItem.getItemType() == 1) {
                findItem = null;
                continue;
            }
            if (findItem.getMember().getUid() == uid) {
                index = i;
                break;
            }
            findItem = null;
        }

        if (findItem == null) {
            LogUtils.error(TAG, "processTypingUpdateSortByClient: error itemModel == null, key: " + key);
            return false;
        }

        // Nothing to do when the member was not typing and the new data also clears typing.
        if (findItem.getTypingData() == null && data == null) {
            return false;
        }

        // 更新下typing数据
        findItem.setTypingData(data);
        // 更新下数据和UI，非匿名群且不在线时，更新顺序和在线状态
        if (!imTeam.isAnonymous() && !TeamUtils.isRecentlyOnline(findItem.getLastSeenType()) && findItem.getLastSeenType() != UserLastSeen.Type.ONLINE) {
            // The loop counts the leading headers and the online normal users (user type 0), and
            // stops at the first other row. The continue step advances both i and pos, while break
            // leaves pos where it is. Example: with [header, onlineA, onlineB, offlineC, target at
            // 4], pos stops at 3, so the target moves from 4 to 3. If every earlier row is
            // skipped, pos equals index and no move is needed.
            int pos = 0;
            for (int i = 0; i < index; i++, pos++) {
                // 略过header和在线的普通用户
                if (dataList.get(i).getItemType() == 1
                        || (dataList.get(i).getLastSeenType() == UserLastSeen.Type.ONLINE && dataList.get(i).getMember().getUserType() == 0)) {
                    continue;
                }
                break;
            }

            // 更新状态
            findItem.getMember().setLastSeen(UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());
            // Refreshes the model's derived fields, such as its last-seen type, from the member
            // whose last seen was just set to ONLINE.
            findItem.updateByIMTeamMember(findItem.getMember());
            // 更新顺序：移到在线的普通用户之后
            if (pos != index) {
                // Removing before inserting is safe because pos is never greater than index, so
                // the insert position is not shifted by the removal.
                dataList.remove(index);
                dataList.add(pos, findItem);
                // Adapter notifications are sent only while the list is not scrolling. During a
                // fling or drag the data changes but the rows are left to catch up on a later
                // refresh.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.notifyItemRangeChanged(0, dataList.size(), Boolean.TRUE);
                }
            } else {
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.notifyItemChanged(index, Boolean.TRUE);
                }
            }
            // 更新人数的逻辑
            GroupEventSender.sendUpdatePeopleNum(groupId, imTeam);
            // Reports that the order or online state changed, so the caller can react beyond the
            // single row.
            return true;
        } else {
            // 获取ViewHolder
            GroupMemberAdapter2.MemberViewHolder holder = null;
            // Looks only at the attached child views for a MemberViewHolder bound to this uid. A
            // member scrolled out of view has no holder and is picked up when it is next bound.
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder != null && viewHolder instanceof GroupMemberAdapter2.MemberViewHolder) {
                    GroupMemberAdapter2.MemberViewHolder memberViewHolder = (GroupMemberAdapter2.MemberViewHolder) viewHolder;
                    if (memberViewHolder.getUid2() == uid) {
                        holder = memberViewHolder;
                        break;
                    }
                }
            }

            // 专注于刷新当前显示的， 没有显示的没有必要刷新
            if (holder != null) {
                // The first argument is true while typing data is present; null data clears the
                // indicator on this row.
                adapter.updateTyping(data == null ? false : true, holder, data);
            }
        }
        // Reached when the member was already online or recently online, or when the group is
        // anonymous. Only the typing indicator changed, so the order did not.
        return false;
    }

    /**
     * Server-sorted variant: the member is found through memberMap instead of a list scan, and the
     * list order is never changed. If the member was not online or recently online, it is marked
     * ONLINE, its row is redrawn and the group's online count is raised by one; only that path
     * returns true.
     */
    @MainThread
    public static boolean processTypingUpdateSortByServer(
            long groupId,
            @NonNull String key,  // key是uid
            BaseTypingData data,
            @NonNull RecyclerView recyclerView,
            @NonNull IMTeam imTeam,
            @NonNull SparseArray<MemberItemModel> memberMap,
            @NonNull List<MemberItemModel> dataList,
            @NonNull GroupMemberAdapter2 adapter) {
        if (recyclerView == null || memberMap == null || memberMap.size() == 0 || dataList == null || dataList.isEmpty() || adapter == null) {
            return false;
        }

        if (imTeam == null) {
            return false;
        }

        if (TextUtils.isEmpty(key)) {
            LogUtils.error(TAG, "processTypingUpdateSortByServer: error TextUtils.isEmpty(key)");
            return false;
        }

        // Same key rule as the client variant: a non-numeric uid throws NumberFormatException.
        int uid = Integer.valueOf(key);
        // 查找需要的成员,等效于：memberMap.get(uid)
        MemberItemModel itemModel = memberMap.get(uid);
        if (itemModel == null) {
            return false;
        }
        // The typing data is stored on the model before the row is touched, so a holder bound
        // later still sees the current state.
        itemModel.setTypingData(data);

        // 获取ViewHolder
        GroupMemberAdapter2.MemberViewHolder holder = null;
        // Only rows currently attached to the RecyclerView are updated directly.
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder != null && viewHolder instanceof GroupMemberAdapter2.MemberViewHolder) {
                GroupMemberAdapter2.MemberViewHolder memberViewHolder = (GroupMemberAdapter2.MemberViewHolder) viewHolder;
                if (memberViewHolder.getUid2() == uid) {
                    holder = memberViewHolder;
                    break;
                }
            }
        }

        // 专注于刷新当前显示的， 没有显示的没有必要刷新
        if (holder != null) {
            adapter.updateTyping(data != null ? true : false, holder, data);
        }

        // 判断是否刷新在线时间
        UserLastSeen.Type type = null;
        // A member with no last-seen record is passed to isRecentlyOnline with a null type.
        if (itemModel.getMember().getLastSeen() != null) {
            type = itemModel.getMember().getLastSeen().getType();
        }
        boolean recentlyOnline = TeamUtils.isRecentlyOnline(type);
        // Already counted as online, so neither the online count nor the row's online state
        // changes.
        if (recentlyOnline || type == UserLastSeen.Type.ONLINE) {
            return false;
        }

        // The member is switched to ONLINE once here, and updateOnlineCount below adds 1 to the
        // team's current online count. Together these keep the count from being raised twice when
        // the same member types again.
        itemModel.getMember().setLastSeen(UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());
        itemModel.updateByIMTeamMember(itemModel.getMember());
        int index = -1;
        // Finds the member's row for the redraw; header rows (type 1) have no member and are
        // skipped.
        for (int i = 0; i < dataList.size(); i++) {
            MemberItemModel model = dataList.get(i);
            if (model.getItemType() == 1) {
                continue;
            }
            if (model.getMember().getUid() == uid) {
                index = i;
                break;
            }
        }

        // 页面是否需要刷新
        if (index >= 0) {
            // Notified with the TRUE payload so the adapter can do a partial rebind; a member
            // missing from the list is skipped.
            adapter.notifyItemChanged(index, Boolean.TRUE);
        }
        // 群在线人数加1
        GroupMemberUtils.updateOnlineCount(groupId, imTeam, imTeam.getOnlineCount() + 1);
        return true;
    }

    /**
     * Renders the invite card and writes it to the gallery, returning the saved path, or null when
     * rendering or saving fails. Building the bitmap measures and draws a full view tree, and the
     * method is annotated for a worker thread.
     */
    @WorkerThread
    public static String saveInviteQrPicture(@NonNull Context ctx,
                                             @NonNull Drawable groupAvatar,
                                             @NonNull IMTeam team, @NonNull String teamQrCodeData) {
        // 将邀请二维码图片保存到相册
        Bitmap bitmap = createInviteQrBitmap(ctx, groupAvatar, team, teamQrCodeData);
        if (bitmap != null) {
            // 保存到图片
            Pair<Boolean, String> result = BitmapUtils.saveBitmapToGallery(bitmap);
            // A null pair and a false flag are both treated as failure.
            if (result == null || !result.first) {
                LogUtils.error(TAG, "saveInviteQrPicture: error result == null || !result.first");
                return null;
            } else {
                String saveFile = result.second;
                LogUtils.debug(TAG, "saveInviteQrPicture run: saveFile path " + saveFile);
                return saveFile;
            }
        } else {
            LogUtils.error(TAG, "saveInviteQrPicture: save picture error bitmap == null");
            return null;
        }
    }

    /**
     * 在handlePendingUser完成后，调用此方法进行历史拉取
     */
    public static void syncHistoryAfterHandlePendingUser(long groupId, @NonNull Activity activity, @NonNull String dialogId, @NonNull List<Integer> uidList, @Nullable CallbackUtils.VoidCallback callback) {
        // Must be called after pending members have been handled, with their uids. Empty ids, a
        // finished activity, a missing group, a non-zero group type or a group that disallows
        // viewing history all stop here. Those early returns do not call the callback, while every
        // path that reaches the dialog ends by calling it.
        if (TextUtils.isEmpty(dialogId)) {
            LogUtils.error(TAG, "syncHistoryAfterHandlePendingUser: error TextUtils.isEmpty(dialogId)");
            return;
        }

        if (uidList == null || uidList.isEmpty()) {
            LogUtils.error(TAG, "syncHistoryAfterHandlePendingUser: error uidList == null || uidList.isEmpty()");
            return;
        }

        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
            LogUtils.error(TAG, "syncHistoryAfterHandlePendingUser: error ActivityUtil.isActivityFinished(activity), activity: " + activity);
            return;
        }

        // The true option is passed through to GroupManager together with the id parsed from the
        // dialog id.
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(groupId, TeamUtils.parseGroupId(dialogId), true);
        if (imTeam == null) {
            LogUtils.error(TAG, "syncHistoryAfterHandlePendingUser: error imTeam == null, dialogId: " + dialogId);
            return;
        }

        // History is shared only for group type 0 and when viewing history is allowed.
        if (imTeam.getGroupType() != 0 || imTeam.isDisallowViewHistory()) {
            LogUtils.error(TAG, "syncHistoryAfterHandlePendingUser: warning, forbidden to sync history, imTeam.getGroupType() != GroupConstants.KGroupTypeEncrypt || imTeam.isDisallowViewHistory(), groupId: " + imTeam.getId());
            return;
        }

        // Long.MIN_VALUE is passed as the dialog's starting time. The sync itself starts from
        // onSyncFrom with the time the user picks.
        SyncMsgDialog syncMsgDialog = new SyncMsgDialog(activity, dialogId, Long.MIN_VALUE, new SyncMsgDialog.SyncCallback() {

            @Override
            public void onSync(long selectedTime, String dateRangeStr) {
                // The sync request is sent from onSyncFrom, which the dialog calls first.
            }

            @Override
            public void onNotSync() {
                if (callback != null) {
                    callback.run2();
                }
            }

            @Override
            public void onSyncFrom(long vaMessageStartTime) {
                // SignalManager takes uids as Long, so each Integer uid is widened to long.
                List<Long> targetUuidList = new ArrayList<>(uidList.size());
                for (Integer v : uidList) {
                    targetUuidList.add(v.longValue());
                }

                ((BaseUI) activity).dismissLoadingDialog();

                // The activity is cast to BaseUI here and in the callbacks below, so callers must
                // pass a BaseUI. Keys are fetched for every target user from the chosen start
                // time, and the resulting device messages go into the request.
                SignalManager.getInstance(groupId).fetchGroupKeysForUser(targetUuidList, dialogId, vaMessageStartTime, new Callback2<SignalManager.DeviceMessageBundle>() {
                    @Override
                    public void onError(int errorCode) {
                        ((BaseUI) activity).dismissWaitDialogAsync();
                        LogUtils.error(TAG, "syncHistoryAfterHandlePendingUser shareSecureMsg onError errorCode " + errorCode);
                        // Error code 1 is shown as a network error, and any other code as a data
                        // error. The callback still runs, so the caller's flow goes on.
                        PopTipUtils.showShortToastRes(errorCode == 1 ? R.string.net_err : R.string.common_data_error);
                        if (callback != null) {
                            callback.run2();
                        }
                    }

                    @Override
                    public void onSuccess(SignalManager.DeviceMessageBundle shareParams) {
                        ((BaseUI) activity).dismissWaitDialogAsync();

                        // The result is handled on the main thread because it shows toasts and
                        // then sends the request.
                        ApplicationUtil.runOnMain(() -> {
                            if (shareParams == null || shareParams.deviceMessages == null) {
                                LogUtils.error(TAG, "syncHistoryAfterHandlePendingUser shareSecureMsg onSuccess: error shareParams == null || shareParams.deviceMessages == null, dialogId: " + dialogId);
                                PopTipUtils.showShortToastRes(R.string.common_data_error);
                                if (callback != null) {
                                    callback.run2();
                                }
                                return;
                            }

                            // Reached only with non-null device messages, which the request
                            // builder adds in bulk.
                            syncHistoryAfterHandlePendingUserInner(groupId, vaMessageStartTime, shareParams, dialogId, uidList, callback);
                        });
                    }
                });
            }

            @Override
            public void onDismissed() {
                // Closing the dialog also ends the flow by calling the callback.
                if (callback != null) {
                    callback.run2();
                }
            }
        });

        // The dialog drives the rest of the flow; this method returns right after showing it.
        syncMsgDialog.show();
    }

    /**
     * Builds and sends the history sync request. The callback runs on success, error and exception
     * alike, so callers can rely on it for cleanup once the request is sent.
     */
    static void syncHistoryAfterHandlePendingUserInner(long groupId, long vaMessageStartTime, SignalManager.DeviceMessageBundle shareParams, String dialogId, List<Integer> uidList, CallbackUtils.VoidCallback callback) {
        // A start time of 0 or less is sent as 1. The long key version and iteration are cast to
        // int for the request.
        SyncHistoryMessagesReq req = SyncHistoryMessagesReq.newBuilder()
                .setDialogId(dialogId)
                .setSyncHistoryMessageFromTimestamp(vaMessageStartTime <= 0 ? 1 : vaMessageStartTime)
                .addAllDeviceMessages(shareParams.deviceMessages)
                .setKeyVer((int) shareParams.keyVer)
                .setKeyIter((int) shareParams.keyIter)
                .addAllTargetUserIds(uidList)
                .build();

        // Each outcome shows its own toast: success, sync failed, or network error for an
        // exception.
        ReqManager.getInstance(groupId).syncHistoryMessages(req, new TcpReqObserver(true) {
            @Override
            public void onSuccess(Object data) {
                PopTipUtils.showShortToastRes(R.string.group_sync_success);
                if (callback != null) {
                    callback.run2();
                }
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                LogUtils.error(TAG, "syncHistoryAfterHandlePendingUserInner onError: error, code: " + errorCode);
                PopTipUtils.showShortToastRes(R.string.group_sync_fail);
                if (callback != null) {
                    callback.run2();
                }
            }

            @Override
            public void onException(Throwable exception, boolean isIOException) {
                LogUtils.error(TAG, "syncHistoryAfterHandlePendingUserInner onException");
                PopTipUtils.showShortToastRes(R.string.net_err);
                if (callback != null) {
                    callback.run2();
                }
            }

            @Override
            public Object parseFromPB(Packet response) throws InvalidProtocolBufferException {
                // The response body is not parsed, so onSuccess receives no data.
                return null;
            }
        });
    }

    /**
     * Uses the view's position within its parent, so the event's coordinates must be in the
     * parent's space, e.g. an event dispatched to the parent. The edges count as inside, and for a
     * multi-pointer event the pointer at the action index is used.
     */
    public static boolean isMotionInView(MotionEvent event, View view) {
        if (event == null || view == null) {
            return false;
        }
        float x = event.getX(event.getActionIndex());
        float y = event.getY(event.getActionIndex());
        // Example: a view with left 10 and right 110 accepts x from 10 through 110.
        if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
            return false;
        }
        return true;
    }

    /**
     * Checks the pointer against the view's rectangle on screen, using its measured size, so the
     * event's coordinates must already be screen-based. Edges are inclusive, as in isMotionInView.
     */
    public static boolean isMotionInViewOnScreen(MotionEvent event, View view) {
        if (event == null || view == null) {
            return false;
        }
        float x = event.getX(event.getActionIndex());
        float y = event.getY(event.getActionIndex());
        int[] location = new int[2];
        // location[0] is the screen x of the view's left edge and location[1] the screen y of its
        // top edge; var is reused for each axis in turn.
        view.getLocationOnScreen(location);
        int var = location[0];
        // 触点是否在变量区域内
        if (x < var || x > var + view.getMeasuredWidth()) {
            return false;
        }
        var = location[1];
        if (y < var || y > var + view.getMeasuredHeight()) {
            return false;
        }

        return true;
    }

    /**
     * Builds a list row for a pending member: the user id goes into the model's group id field,
     * and the name comes from contacts when available. Pending and read requests can show an
     * identity label, while ignored and accepted ones get a status text instead. Rows start
     * selected, and the proto is kept on the model.
     */
    public static PendingMemberItemModel buildPendingMemberItem(long groupId, @NonNull Resources res, PendingGroupMember pendingGroupMember) {
        PendingMemberItemModel itemModel = new PendingMemberItemModel();
        // 设置成员 ID
        itemModel.setGroupId(pendingGroupMember.getUserInfo().getUserId());
        // The pair is (display name, remark). With no contact name, the request's own user name is
        // used and no remark is set.
        Pair<String, String> displayPair = obtainDisplayNamePair(groupId, null, pendingGroupMember.getUserInfo().getUserId());
        if (displayPair != null) {
            itemModel.setName(displayPair.first);
            itemModel.setNoteName(displayPair.second);
        } else {
            // 成员名称
            itemModel.setName(pendingGroupMember.getUserInfo().getName());
        }
        itemModel.setCanShowIdentity(pendingGroupMember.getState() == PendingGroupMember.State.PENDING || pendingGroupMember.getState() == PendingGroupMember.State.READ);
        // 状态文本
        if (pendingGroupMember.getState() == PendingGroupMember.State.IGNORED) {
            itemModel.setIdentity(res.getString(R.string.common_ignored));
        } else if (pendingGroupMember.getState() == PendingGroupMember.State.ACCEPTED) {
            itemModel.setIdentity(res.getString(R.string.common_accepted));
        } else {
            itemModel.setIdentity("");
        }
        itemModel.setGroupNickName(pendingGroupMember.getDesc());
        // 默认选中
        itemModel.setSelected(true);
        // The raw pending member is attached so later actions can read its full state.
        itemModel.setMember(pendingGroupMember);

        return itemModel;
    }

    /**
     * Consumes the stored create-group response for the current user at most once. It is cleared
     * before it is used, so re-entering the chat does not show the result again. If some members
     * failed to be added, a user with link management permission gets a re-add dialog and anyone
     * else gets a toast; with no failures a success dialog is shown.
     */
    public static void updateGroupStatus(Activity activity, int groupId) {
        long userId = CurrentUser.getUserId();
        CreateGroupResp resp = GroupPermissionManager.getInstance().getCreateGroupRespTemporary(userId);
        if (resp != null) {
            // 清理建群临时数据
            GroupPermissionManager.getInstance().clearCreateGroupRespTemporary(userId);
            // 处理失败
            if (resp.getFailedMembersCount() > 0) {
                // The capacity is at least 16 even for fewer failures, e.g. 3 failed uids still
                // allocate 16 slots.
                final ArrayList<Integer> failedIds = new ArrayList<>(Math.max(resp.getFailedMembersCount(), 16));
                for (Integer failedUid : resp.getFailedMembersList()) {
                    failedIds.add(failedUid);
                }
                // 1.是否有管理链接权限
                if (GroupPermissionManager.getInstance().hasManageLinkPermissionInGroup(userId, groupId)) {
                    // 2.弹出失败再次添加弹窗
                    GroupAddMemberFailedDialog dialog2 = new GroupAddMemberFailedDialog(activity, groupId, failedIds);
                    dialog2.show();
                } else {
                    PopTipUtils.showShortToastRes(R.string.group_add_member_failed);
                    LogUtils.warn(TAG, "trySomeLogicWhenChatEntered no manage link permission, groupId: " + groupId);
                }
            } else {
                // 加群成功弹窗
                AnonyCreateSuccessDialog.showSuccessDialog(activity, groupId, resp);
            }
        }
    }

    /**
     * Adds new members to the UI map and list. The task path is used only when mode is non-zero
     * and notifyAdapterDirectly is true. Any other combination, including a non-zero mode without
     * direct notification, runs on the calling thread and returns null. Every guard failure
     * returns null without calling voidCallback.
     */
    public static TaskRunner.TaskCallback adjustUIListOnMemberAdded(long groupId,
                                                                    boolean notifyAdapterDirectly,
                                                                    boolean setAdminAtFirst,
                                                                    int mode,
                                                                    @NonNull Activity hostActivity,
                                                                    @NonNull SparseArray<MemberItemModel> groupMemberMapUI,
                                                                    @NonNull List<MemberItemModel> groupMemberListUI,
                                                                    @NonNull List<IMTeamMember> newMembers,
                                                                    @NonNull CallbackUtils.VoidCallback voidCallback,
                                                                    CallbackUtils.Callback2<TaskRunner.TaskCallback> p2cFinishCallback) {
        if (voidCallback == null) {
            return null;
        }

        if (hostActivity == null || OverlayPermissionHelper.isActivityFinishedOrDestroyed(hostActivity)) {
            return null;
        }

        if (groupMemberListUI == null) {
            return null;
        }

        if (groupMemberMapUI == null) {
            return null;
        }

        if (newMembers == null || newMembers.isEmpty()) {
            return null;
        }

        // Both conditions are needed for the task path; with notifyAdapterDirectly false the work
        // is done on the calling thread even in a non-zero mode.
        if (mode != 0 && notifyAdapterDirectly) {
            TaskRunner.TaskCallback p2cCallback = new TaskRunner.TaskCallback(null) {
                @Override
                public void onInterrupted(Object result) {
                    LogUtils.error(TAG, "adjustUIListOnMemberAdded runner onInterrupted: error " + result);
                }

                @Override
                public Object run(Object arg0) throws InterruptedException {
                    addMembersToList(groupId, notifyAdapterDirectly, setAdminAtFirst, groupMemberMapUI, groupMemberListUI, newMembers);
                    return null;
                }

                @Override
                public void onResult(Object result) {
                    if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(hostActivity)) {
                        return;
                    }
                    voidCallback.run2();
                }

                @Override
                public void onFinish() {
                    p2cFinishCallback.onCallBack(this);
                }
            }.setTag(GroupManager.PAGE_DATA_ACTION_TAG);
            p2cCallback.setMainResult(true);
            p2cCallback.start();
            return p2cCallback;
        }
        // Synchronous path: the collections are changed and voidCallback runs on the caller's
        // thread before this returns.
        addMembersToList(groupId, notifyAdapterDirectly, setAdminAtFirst, groupMemberMapUI, groupMemberListUI, newMembers);
        voidCallback.run2();
        return null;
    }

    /**
     * Uids already in the map are skipped, so repeated add events do not duplicate rows. With
     * setAdminAtFirst, new models are inserted one by one through insertMemberModel when notifying
     * directly, or only registered in the map when not. Without it, they are appended and the
     * whole list is sorted only when notifying directly.
     */
    private static void addMembersToList(long groupId, boolean notifyAdapterDirectly, boolean setAdminAtFirst, SparseArray<MemberItemModel> groupMemberMapUI, List<MemberItemModel> groupMemberListUI, List<IMTeamMember> newMembers) {
        List<MemberItemModel> newAddedMembers = new ArrayList<>(newMembers.size());
        for (IMTeamMember member : newMembers) {
            // The SparseArray is keyed by the uid cast to int, matching how the other methods here
            // look members up.
            if (groupMemberMapUI.get(((int) member.getUid())) != null) {
                continue;
            }
            final MemberItemModel itemModelInner = new MemberItemModel(member);
            newAddedMembers.add(itemModelInner);
            groupMemberMapUI.put((int) member.getUid(), itemModelInner);
            // Inserting each model keeps the list ordered without a full re-sort.
            if (notifyAdapterDirectly && setAdminAtFirst) {
                TeamUtils.insertMemberModel(groupId, groupMemberListUI, itemModelInner);
            }
        }

        // With setAdminAtFirst the list has already been handled above and must not be appended to
        // again.
        if (setAdminAtFirst) {
            return;
        }

        if (newAddedMembers.isEmpty()) {
            return;
        }

        // Appended in the order received. The sort below runs only when the adapter is notified
        // directly.
        groupMemberListUI.addAll(newAddedMembers);
        // 新加的成员排序一下
        if (notifyAdapterDirectly) {
            TeamUtils.sortMemberList(groupId, groupMemberListUI, false);
        }
    }

    /**
     * Removes members by uid from the UI list and map. boolCallback receives whether the adapter
     * needs a refresh. The task path is used for any non-zero mode; mode 0 runs inline and returns
     * null. An empty list, map or uid list returns null without calling the callback.
     */
    public static TaskRunner.TaskCallback adjustUIListOnMemberRemoved(
            @NonNull Activity hostActivity,
            int mode, List<MemberItemModel> groupMemberListConstantCache,
            @NonNull SparseArray<MemberItemModel> groupMemberMapUI,
            @NonNull List<MemberItemModel> groupMemberListUI,
            @NonNull List<Integer> removeUids,
            @NonNull CallbackUtils.Callback2<Boolean> boolCallback,
            CallbackUtils.Callback2<TaskRunner.TaskCallback> p2cFinishCallback) {

        if (hostActivity == null || OverlayPermissionHelper.isActivityFinishedOrDestroyed(hostActivity)) {
            return null;
        }

        if (boolCallback == null) {
            return null;
        }

        if (groupMemberListUI == null || groupMemberListUI.isEmpty()) {
            return null;
        }

        if (groupMemberMapUI == null || groupMemberMapUI.size() == 0) {
            return null;
        }

        if (removeUids == null || removeUids.isEmpty()) {
            return null;
        }

        // Any non-zero mode goes through the task, unlike the add path, which also checks
        // notifyAdapterDirectly.
        if (mode != 0) {
            // 接入框架
            TaskRunner.TaskCallback p2cCallback = new TaskRunner.TaskCallback(null) {
                @Override
                public void onInterrupted(Object result) {
                    LogUtils.error(TAG, "adjustUIListOnMemberRemoved runner onInterrupted: error " + result);
                }

                @Override
                public Object run(Object arg0) throws InterruptedException {
                    return removeMembersFromList(groupMemberListConstantCache, groupMemberMapUI, groupMemberListUI, removeUids);
                }

                @Override
                public void onResult(Object result) {
                    if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(hostActivity)) {
                        return;
                    }
                    boolCallback.onCallBack((boolean) result);
                }

                @Override
                public void onFinish() {
                    p2cFinishCallback.onCallBack(this);
                }
            }.setTag(GroupManager.PAGE_DATA_ACTION_TAG);
            p2cCallback.setMainResult(true);
            p2cCallback.start();
            return p2cCallback;
        }
        // 直接处理
        boolCallback.onCallBack(removeMembersFromList(groupMemberListConstantCache, groupMemberMapUI, groupMemberListUI, removeUids));
        return null;
    }

    /**
     * For each uid, the first list row whose uid or real user id matches is removed, and the map
     * entry keyed by that uid is dropped. needRefreshList starts true when there is no cache.
     * Otherwise it turns true as soon as any removed uid is found in the cache, and the cache is
     * not scanned again once it is set.
     */
    private static boolean removeMembersFromList(List<MemberItemModel> groupMemberListConstantCache, SparseArray<MemberItemModel> groupMemberMapUI, List<MemberItemModel> groupMemberListUI, List<Integer> removeUids) {
        // A null cache means there is nothing to compare against, so a refresh is always
        // requested.
        boolean needRefreshList = groupMemberListConstantCache == null;
        MemberItemModel model;
        for (Integer deletedUid : removeUids) {
            for (int i = 0; i < groupMemberListUI.size(); i++) {
                if (groupMemberListUI.get(i).getMember() == null) {
                    continue;
                }

                // The Integer uid is unboxed and widened to compare with the member's long ids.
                // Matching on the real user id as well lets a member be removed by either
                // identifier.
                if (groupMemberListUI.get(i).getMember().getUid() == deletedUid || groupMemberListUI.get(i).getMember().getRealUserId() == deletedUid) {
                    groupMemberListUI.remove(i);
                    break;
                }
            }

            // SparseArray.remove takes an int, so the boxed uid is unboxed here; a uid with no
            // entry leaves the map unchanged.
            groupMemberMapUI.remove(deletedUid);
            // 确定是否需要通知adapter刷新
            if (!needRefreshList && groupMemberListConstantCache != null) {
                // The cache is only read; it decides the refresh flag and is not changed.
                for (int i = 0; i < groupMemberListConstantCache.size(); i++) {
                    model = groupMemberListConstantCache.get(i);
                    if (model.getMember() == null) {
                        continue;
                    }
                    if (model.getMember().getUid() == deletedUid || model.getMember().getRealUserId() == deletedUid) {
                        needRefreshList = true;
                        break;
                    }
                }
            }
        }
        return needRefreshList;
    }

    /**
     * Applies member updates to existing models. updatedCallback receives the entry whose uid
     * equals groupId, or null if there is none. Mode 0 runs inline; any other mode runs through
     * the task, and guard failures return null without calling the callback.
     */
    public static TaskRunner.TaskCallback adjustUIListOnMemberUpdated(
            long groupId,
            boolean notifyAdapterDirectly,
            boolean setAdminAtFirst,
            int mode,
            @NonNull Activity hostActivity,
            @NonNull SparseArray<MemberItemModel> groupMemberMapUI,
            @NonNull List<MemberItemModel> groupMemberListUI,
            @NonNull List<IMTeamMember> teamMemberList,
            @NonNull CallbackUtils.Callback2<IMTeamMember> updatedCallback,
            CallbackUtils.Callback2<TaskRunner.TaskCallback> p2cFinishCallback) {
        if (updatedCallback == null) {
            return null;
        }

        if (hostActivity == null || OverlayPermissionHelper.isActivityFinishedOrDestroyed(hostActivity)) {
            return null;
        }

        if (groupMemberListUI == null) {
            return null;
        }

        if (groupMemberMapUI == null) {
            return null;
        }

        if (teamMemberList == null || teamMemberList.isEmpty()) {
            return null;
        }

        // Mode 0 calls the callback before returning, with the member pulled out by
        // updateMembersInList.
        if (mode == 0) {
            IMTeamMember updateMe = updateMembersInList(groupId, notifyAdapterDirectly, setAdminAtFirst, groupMemberMapUI, groupMemberListUI, teamMemberList);
            updatedCallback.onCallBack(updateMe);
            return null;
        }

        TaskRunner.TaskCallback p2cCallback = new TaskRunner.TaskCallback(null) {
            @Override
            public void onInterrupted(Object result) {
                LogUtils.error(TAG, "adjustUIListOnMemberUpdated runner onInterrupted: error " + result);
            }

            @Override
            public Object run(Object arg0) throws InterruptedException {
                return updateMembersInList(groupId, notifyAdapterDirectly, setAdminAtFirst, groupMemberMapUI, groupMemberListUI, teamMemberList);
            }

            @Override
            public void onResult(Object result) {
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(hostActivity)) {
                    return;
                }
                updatedCallback.onCallBack((IMTeamMember) result);
            }

            @Override
            public void onFinish() {
                p2cFinishCallback.onCallBack(this);
            }
        }.setTag(GroupManager.PAGE_DATA_ACTION_TAG);
        p2cCallback.setMainResult(true);
        p2cCallback.start();
        return p2cCallback;
    }

    /**
     * Each member found in the map is updated in place, and members not in the map are ignored
     * rather than added. The entry whose uid equals groupId is held back and returned instead of
     * applied. When notifying directly, the list is re-sorted afterwards because the updates may
     * change roles or online state.
     */
    private static IMTeamMember updateMembersInList(long groupId, boolean notifyAdapterDirectly, boolean setAdminAtFirst, SparseArray<MemberItemModel> groupMemberMapUI, List<MemberItemModel> groupMemberListUI, List<IMTeamMember> teamMemberList) {
        MemberItemModel currentModel;
        IMTeamMember updateMe = null;
        for (IMTeamMember member : teamMemberList) {
            // If several entries match, the last one wins, since updateMe is overwritten on each
            // match.
            if (member.getUid() == groupId) {
                updateMe = member;
                continue;
            } else {
                currentModel = groupMemberMapUI.get(((int) member.getUid()));
                if (currentModel == null) {
                    continue;
                }
                // The model in the map is the same object held by the list, so updating it here
                // also updates the visible row data.
                currentModel.updateByIMTeamMember(member);
            }
        }
        // Without direct notification the order is left as it is.
        if (notifyAdapterDirectly) {
            // 重新排序
            TeamUtils.sortMemberList(groupId, groupMemberListUI, setAdminAtFirst);
        }
        return updateMe;
    }

    /**
     * Replaces or refreshes the member collections from a full member map. callback receives the
     * map's entry for the key groupId, or null. Mode 0 runs inline; other modes run through the
     * task, and guard failures return null without calling the callback.
     */
    public static TaskRunner.TaskCallback adjustUIListOnReset(
            long groupId,
            boolean notifyAdapterDirectly,
            boolean setAdminAtFirst,
            int mode,
            @NonNull Activity hostActivity,
            @NonNull SparseArray<MemberItemModel> groupMemberMapUI,
            @NonNull List<MemberItemModel> groupMemberListUI,
            @NonNull Map<Long, IMTeamMember> newMembers,
            @NonNull CallbackUtils.Callback2<IMTeamMember> callback
            , CallbackUtils.Callback2<TaskRunner.TaskCallback> p2cFinishCallback

    ) {
        if (callback == null) {
            return null;
        }

        if (hostActivity == null || OverlayPermissionHelper.isActivityFinishedOrDestroyed(hostActivity)) {
            return null;
        }

        if (groupMemberListUI == null) {
            return null;
        }

        if (groupMemberMapUI == null) {
            return null;
        }

        if (newMembers == null || newMembers.isEmpty()) {
            return null;
        }

        if (mode == 0) {
            IMTeamMember myMember = resetMemberList(groupId, notifyAdapterDirectly, setAdminAtFirst, groupMemberMapUI, groupMemberListUI, newMembers);
            callback.onCallBack(myMember);
            return null;
        }

        TaskRunner.TaskCallback p2cCallback = new TaskRunner.TaskCallback(null) {
            @Override
            public void onInterrupted(Object result) {
                LogUtils.error(TAG, "adjustUIListOnReset runner onInterrupted: error " + result);
            }

            @Override
            public Object run(Object arg0) throws InterruptedException {
                return resetMemberList(groupId, notifyAdapterDirectly, setAdminAtFirst, groupMemberMapUI, groupMemberListUI, newMembers);
            }

            @Override
            public void onResult(Object result) {
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(hostActivity)) {
                    return;
                }
                callback.onCallBack((IMTeamMember) result);
            }

            @Override
            public void onFinish() {
                p2cFinishCallback.onCallBack(this);
            }
        }.setTag(GroupManager.PAGE_DATA_ACTION_TAG);
        p2cCallback.setMainResult(true);
        p2cCallback.start();
        return p2cCallback;
    }

    /**
     * newMembers is looked up by the key groupId, and any entry whose uid equals it is handled
     * after the loop. With direct notification both collections are rebuilt from scratch and
     * sorted. Without it, existing models are only refreshed, no other new members are added, and
     * the held-back member is inserted at the top if missing.
     */
    private static IMTeamMember resetMemberList(long groupId, boolean notifyAdapterDirectly, boolean setAdminAtFirst, SparseArray<MemberItemModel> groupMemberMapUI, List<MemberItemModel> groupMemberListUI, Map<Long, IMTeamMember> newMembers) {
        IMTeamMember myMember = newMembers.get(groupId);
        MemberItemModel model;
        // Clearing first drops members who are no longer in the map. The list is filled again in
        // the map's iteration order before the final sort.
        if (notifyAdapterDirectly) {
            // 清除
            groupMemberMapUI.clear();
            groupMemberListUI.clear();
            // Map keys are narrowed to int for the SparseArray, matching the uid-based keys used
            // elsewhere in this class.
            for (Map.Entry<Long, IMTeamMember> entry : newMembers.entrySet()) {
                // 自己的成员最后单独处理
                if (entry.getValue().getUid() == groupId) {
                    continue;
                }
                model = new MemberItemModel(entry.getValue());
                groupMemberMapUI.put(entry.getKey().intValue(), model);
                groupMemberListUI.add(model);
            }
            // Inserted at index 0 before sorting; sortMemberList then decides its final place
            // using the same id and flag.
            if (myMember != null) {
                model = new MemberItemModel(myMember);
                groupMemberListUI.add(0, model);
                groupMemberMapUI.put((int) myMember.getUid(), model);
            }
            TeamUtils.sortMemberList(groupId, groupMemberListUI, setAdminAtFirst);
        } else {
            // Members absent from the map are skipped, so this path never grows the list except
            // for the held-back member below.
            for (Map.Entry<Long, IMTeamMember> entry : newMembers.entrySet()) {
                // 自己的成员最后单独处理
                if (entry.getValue().getUid() == groupId) {
                    continue;
                }
                MemberItemModel itemModel = groupMemberMapUI.get(entry.getKey().intValue());
                if (itemModel == null) {
                    continue;
                }
                itemModel.updateByIMTeamMember(entry.getValue());
            }

            // The held-back member is added only when its uid is missing from the map, so resets
            // never duplicate it.
            if (myMember != null && groupMemberMapUI.get((int) myMember.getUid()) == null) {
                model = new MemberItemModel(myMember);
                groupMemberMapUI.put((int) myMember.getUid(), model);
                groupMemberListUI.add(0, model);
            }
        }
        return myMember;
    }

    /**
     * 格式化时间显示着：如：1 week
     *
     * @param second
     * @return
     */
    public static String formatDuration(int second) {
        // Each unit is a whole quotient of the same total, e.g. 7200 seconds gives hour 2 and min
        // 120. The order of checks below decides which unit is shown.
        Resources resources = MyApplication.getInstance4().getResources();
        int week = second / GroupUtils.SECONDS_PER_WEEK;
        int day = second / GroupUtils.SECONDS_PER_DAY;
        int min = second / GroupUtils.SECONDS_PER_MINUTE;
        int hour = second / GroupUtils.SECONDS_PER_HOUR;
        // Only exactly one week, 604800 to 1209599 seconds, uses the week form. 1209600 seconds
        // gives week 2, falls through to the day check and shows "14 days".
        if (week == 1) {
            return 1 + " " + resources.getQuantityString(R.plurals.week, 1);
        } else if (day > 0) {
            return day + " " + (day > 1 ? resources.getString(R.string.days) : resources.getString(R.string.day));
        } else if (hour > 0) {
            return hour + " " + (hour > 1 ? resources.getString(R.string.hours) : resources.getString(R.string.hour));
        } else if (min > 0) {
            // Minutes are joined to the plural string without a space, e.g. 150 seconds gives min
            // 2 and the minute plural for 2.
            return min + resources.getQuantityString(R.plurals.min, min);
        }
        // Under a minute the raw seconds are shown. Since only values above 1 take the plural
        // string, 0 and 1 both use the singular.
        return second + " " + (second > 1 ? resources.getString(R.string.seconds) : resources.getString(R.string.second));
    }

    /**
     * Returns the tip for the number of whole days until auto-disband; under one day left, or a
     * time already passed, gives the alternate tip.
     */
    public static String obtainAutoDisbandTip(long disbandTime, long currentTime) {
        // The millisecond difference is divided by 86,400,000 and truncated. For example, 1.5 days
        // gives 1, and 20 hours gives 0, which selects the alternate tip.
        int restDays = (int) ((disbandTime - currentTime) / 86400000L);
        Resources resources = MyApplication.getInstance4().getResources();
        if (restDays <= 0) {
            return resources.getString(R.string.setting_auto_disband_groups_tip_02);
        } else {
            return String.format(resources.getString(R.string.setting_auto_disband_groups_tip), "" + restDays);
        }
    }

    /**
     * Prefers the display name of the contact held in memory. Otherwise it uses the display name
     * of the passed contact, which may itself be empty. The second value is the remark, looked up
     * either way. It returns null when neither source exists, and callers then fall back to their
     * own name.
     */
    public static Pair<String, String> obtainDisplayNamePair(long groupId, ContactBean contact, int userId) {
        String name = null, mark = null;
        ContactManager nop = ContactManager.getInstance(groupId);
        ContactBean inContact = nop.getContactInMemory(userId);
        if (inContact != null && !TextUtils.isEmpty(inContact.getDisplayName())) {
            name = inContact.getDisplayName();
        }
        // The remark is fetched even when no name is found; it then comes back paired with the
        // fallback name.
        mark = ContactManager.getInstance(groupId).getRemark(userId);
        if (!TextUtils.isEmpty(name)) {
            return new Pair<String, String>(name, mark);
        }

        // Reached when the in-memory contact is missing or has an empty display name.
        if (contact != null) {
            return new Pair<String, String>(contact.getDisplayName(), mark);
        }
        return null;
    }

    /**
     * Fixed-length units: a year is 365 days and a month 30 days, e.g. 2592000 = 30 × 86400.
     * formatTimeSpanDetailed uses them as plain divisors.
     */
    public static final int SECONDS_PER_YEAR = 31536000;
    public static final int SECONDS_PER_MONTH = 2592000;
    public static final int SECONDS_PER_WEEK = 604800;
    public static final int SECONDS_PER_DAY = 86400;
    public static final int SECONDS_PER_HOUR = 3600;
    public static final int SECONDS_PER_MINUTE = 60;

    // 工具方法
    public static Dialog buildMessageDialog(Context context,
                                            String message,
                                            DialogInterface.OnClickListener dialogInterface) {
        // Same non-cancelable OK/Cancel layout as buildNotInGroupDialog, but with caller-supplied
        // text. It returns null for a null context.
        if (context == null) {
            return null;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context)
                .setMessageText(message)
                .setRightButtonAction(R.string.ok, dialogInterface)
                .setLeftButtonRes(R.string.cancel, dialogInterface)
                .setCancelable3(false);
        return builder.build();
    }

    /**
     * 弹出不是群成员
     *
     * @param context
     */
    public static Dialog buildNotMemberDialog(Context context, DialogInterface.OnClickListener dialogInterface) {
        // Returns null for a null context. Otherwise it builds a non-cancelable OK/Cancel dialog
        // with the same listener on both buttons.
        if (context == null) {
            return null;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessageRes(R.string.group_you_arenot_groupmember)
                .setCancelable3(false)
                .setRightButtonAction(R.string.ok, dialogInterface)
                .setLeftButtonRes(R.string.cancel, dialogInterface);
        return builder.build();
    }

    /**
     * 生成邀请群成员的二维码图片
     */
    public static Bitmap createInviteQrBitmap(@NonNull Context ctx,
                                              @NonNull Drawable groupAvatar,
                                              @NonNull IMTeam imTeam, @NonNull String inviteLink) {
        // Builds an off-screen view tree and renders it into a bitmap: avatar, icon and name,
        // member count, bio, and the QR code with a logo over its center. The width is 93% of the
        // display width, e.g. 1080 px gives 1004. The height is whatever the content needs, capped
        // at the screen height.
        int picWidth = (int) (ChatViewUtilities.getDisplayWidth(ctx) * 0.93);
        Resources resources = ctx.getResources();

        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setBackgroundColor(resources.getColor(R.color.white));

        // 头像
        ImageView iv = new ImageView(ctx);
        iv.setImageDrawable(groupAvatar);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_88),
                resources.getDimensionPixelSize(R.dimen.dp_88));
        // top
        lllp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_24);
        ll.addView(iv, lllp);

        LinearLayout titleVw = new LinearLayout(ctx);
        titleVw.setGravity(Gravity.CENTER);
        titleVw.setOrientation(LinearLayout.HORIZONTAL);
        // 标题前的小ICON
        iv = new ImageView(ctx);
        int imgRes;
        boolean isAnony = imTeam.isAnonymous();
        if (isAnony) {
            imgRes = R.drawable.group_anonymous;
        } else {
            imgRes = R.drawable.group_icon;
        }
        iv.setImageResource(imgRes);
        titleVw.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 标题
        TextView title = new EmojiAppCompatTextView(ctx);
        title.setTextColor(resources.getColor(R.color.title_font_main));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_20));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(imTeam.getGroupName());
        // The title is measured on its own first; the parent's measure pass below sets its final
        // size.
        title.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST));
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lllp2.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_6);
        titleVw.addView(title, lllp2);

        // title
        lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lllp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_16);
        lllp.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_16);
        lllp.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_16);
        ll.addView(titleVw, lllp);

        // 成员数量
        TextView tv = new TextView(ctx);
        tv.setTextColor(resources.getColor(R.color.prompt_text));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_14));
        tv.setText(imTeam.getMemberCount() + resources.getQuantityString(R.plurals.group_num_member, imTeam.getMemberCount()));
        lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lllp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_4);
        lllp.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_16);
        lllp.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_16);
        ll.addView(tv, lllp);

        // 介绍
        tv = new TextView(ctx);
        tv.setTextColor(resources.getColor(R.color.color_ff606266_ffcccccc));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_14));
        tv.setMaxLines(2);
        tv.setGravity(Gravity.CENTER);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setText(imTeam.getBio());
        lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lllp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_12);
        lllp.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_16);
        lllp.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_16);
        ll.addView(tv, lllp);

        // 二维码内容
        FrameLayout fl = new FrameLayout(ctx);
        lllp = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_160), resources.getDimensionPixelSize(R.dimen.dp_160));
        lllp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_24);
        lllp.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_24);
        ll.addView(fl, lllp);
        iv = new ImageView(ctx);
        // The QR bitmap is generated at the same 160dp size as its frame, so it fills the frame
        // without scaling.
        BitmapDrawable qrCodeDrawable = new BitmapDrawable(QrCodeUtil.createQrCodeWithLogo(inviteLink, resources.getDimensionPixelSize(R.dimen.dp_160), null, 0.0f));
        iv.setImageDrawable(qrCodeDrawable);
        fl.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A 40dp white circle sits under the 32dp logo, both centered, leaving a 4dp white ring
        // around the logo over the QR modules.
        CircleView cv = new CircleView(ctx);
        cv.setColor(resources.getColor(R.color.white_final));
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_40), resources.getDimensionPixelSize(R.dimen.dp_40));
        fllp.gravity = android.view.Gravity.CENTER;
        fl.addView(cv, fllp);
        View vw = new View(ctx);
        vw.setBackgroundResource(R.drawable.logo);
        fllp = new FrameLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_32), resources.getDimensionPixelSize(R.dimen.dp_32));
        fllp.gravity = android.view.Gravity.CENTER;
        fl.addView(vw, fllp);

        // 确定大小
        ll.measure(View.MeasureSpec.makeMeasureSpec(picWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ScreenUtil.screenHeight, View.MeasureSpec.AT_MOST));
        // The tree is never attached to a window, so it must be measured and laid out by hand
        // before drawing. Without this, the drawing cache would have no size.
        ll.layout(0, 0, picWidth, ll.getMeasuredHeight());
        ll.setDrawingCacheEnabled(true);
        ll.buildDrawingCache();
        // The cache is copied because it is destroyed right after. RGB_565 has no alpha, which the
        // white background does not need.
        Bitmap bitmap = ll.getDrawingCache().copy(Bitmap.Config.RGB_565, true);
        ll.setDrawingCacheEnabled(false);
        ll.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Formats in the device's default locale and time zone, with a new formatter per call rather
     * than a shared SimpleDateFormat instance. For example, a timestamp at 14:05 local time on 3
     * March 2024 gives "03/03/24 14:05".
     */
    public static String formatDateTime(long timeStamp) {
        Date date = new Date(timeStamp);
        return new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Picks the join-link icon and tip from the expiry time and usage. An endTime of 0 means no
     * expiry, and a max of 0 selects the strings with no remaining count. Otherwise the remaining
     * uses are max minus usedTime, never below 0. With an expiry, the icon moves through stages as
     * less time remains, and turns to the exhausted icon when the link has expired or its uses are
     * used up.
     */
    public static Pair<Drawable, String> buildJoinLinkTipWithTime(long endTime, long currentTime, int max, int usedTime) {
        Resources resources = MyApplication.getInstance4().getResources();
        Drawable drawable;
        String text;
        // Clamped so overused links show 0 left, e.g. max 5 with 7 uses gives 0.
        int remain = max - usedTime;
        if (remain <= 0) {
            remain = 0;
        }
        // Without an expiry, an exhausted limited link gets the exhausted icon, and a limited link
        // with uses left gets its own icon.
        if (endTime == 0) {
            if (max == 0) {
                drawable = resources.getDrawable(R.drawable.ic_group_link01);
            } else if (remain == 0) {
                drawable = resources.getDrawable(R.drawable.ic_group_link07);
            } else {
                drawable = resources.getDrawable(R.drawable.ic_group_link02);
            }
            if (max == 0) {
                if (usedTime == 0) {
                    text = resources.getString(R.string.link_join_tip03);
                } else {
                    text = String.format(resources.getString(R.string.link_join_tip05), usedTime + "");
                }
            } else {
                if (usedTime == 0) {
                    text = String.format(resources.getString(R.string.link_join_tip02), remain + "");
                } else {
                    text = String.format(resources.getString(R.string.link_join_tip04), usedTime + "", remain + "");
                }
            }
        } else {
            // 剩余时间（秒）
            long restTime = (endTime - currentTime) / 1000;
            // The remaining time is in whole seconds and may be negative once expired. The span is
            // formatted with minute and second detail, though it is only used while time remains.
            String timeSpan = formatTimeSpanDetailed(restTime, true);
            // Any positive remaining second counts as active; 0 or less selects the expired texts.
            boolean timeConstantUp = restTime > 0;
            if (timeConstantUp) {
                // 显示剩余时间
                if (max == 0) {
                    if (usedTime == 0) {
                        text = String.format(resources.getString(R.string.link_join_tip09), timeSpan);
                    } else {
                        text = String.format(resources.getString(R.string.link_join_tip08), usedTime + "", timeSpan);
                    }
                } else {
                    if (usedTime == 0) {
                        text = String.format(resources.getString(R.string.link_join_tip01), remain + "", timeSpan);
                    } else {
                        text = String.format(resources.getString(R.string.link_join_tip06), usedTime + "", remain + "", timeSpan);
                    }
                }
            } else {
                if (usedTime == 0) {
                    text = resources.getString(R.string.link_join_tip12);
                } else {
                    text = String.format(resources.getString(R.string.link_join_tip07), usedTime + "");
                }
            }
            // Thresholds are in seconds: above 3000 (50 minutes), from 1800 to 3000, from 600 to
            // 1799, and from 1 to 599 each map to their own icon. For example, 2000 seconds
            // selects the second stage. A limited link with no uses left takes the exhausted icon
            // regardless of time.
            if (timeConstantUp) {
                if (max > 0 && remain == 0) {
                    drawable = resources.getDrawable(R.drawable.ic_group_link07);
                } else if (restTime > 3000L) {
                    drawable = resources.getDrawable(R.drawable.ic_group_link03);
                } else if (restTime >= 1800L) {
                    drawable = resources.getDrawable(R.drawable.ic_group_link04);
                } else if (restTime >= 600L) {
                    drawable = resources.getDrawable(R.drawable.ic_group_link05);
                } else if (restTime > 0) {
                    drawable = resources.getDrawable(R.drawable.ic_group_link06);
                } else {
                    drawable = resources.getDrawable(R.drawable.ic_group_link07);
                }
            } else {
                drawable = resources.getDrawable(R.drawable.ic_group_link07);
            }
        }
        return new Pair<Drawable, String>(drawable, text);
    }

    /**
     * Short form: below an hour, only minutes are shown, or only seconds when under a minute.
     */
    public static String formatTimeSpan(long second) {
        return formatTimeSpanDetailed(second, false);
    }

    /**
     * Returns the largest unit that fits at least once: year, 30-day month, week, day, then hour.
     * For example, 3725 seconds gives "1 hour" and 700000 seconds gives "1 week". Below an hour,
     * showDetail decides whether minutes and seconds are both shown.
     */
    public static String formatTimeSpanDetailed(long second, boolean showDetail) {
        Resources resources = MyApplication.getInstance4().getResources();
        // Zero is written as zero minutes, using the minute plural.
        if (second == 0) {
            return "0" + resources.getQuantityString(R.plurals.min, 1);
        }

        // The year count is formatted into the plural template itself, unlike the other units,
        // which put the number in front.
        int year = (int) (second / SECONDS_PER_YEAR);
        if (year > 0) {
            return String.format(resources.getQuantityString(R.plurals.general_year, year), year + "");
        }
        int month = (int) (second / SECONDS_PER_MONTH);
        if (month > 0) {
            return month + " " + resources.getQuantityString(R.plurals.month, month);
        }
        int week = (int) (second / SECONDS_PER_WEEK);
        if (week > 0) {
            return week + " " + resources.getQuantityString(R.plurals.week, week);
        }
        int day = (int) (second / SECONDS_PER_DAY);
        if (day > 0) {
            return day + " " + resources.getString(day == 1 ? R.string.day : R.string.days);
        }
        int hour = (int) (second / SECONDS_PER_HOUR);
        if (hour > 0) {
            return hour + " " + resources.getString(hour == 1 ? R.string.hour : R.string.hours);
        }
        // Negative input skips every larger unit because the quotients are not positive, and lands
        // here with negative parts. For example, -90 gives min -1 and sec -30.
        int min = (int) (second / SECONDS_PER_MINUTE);
        int sec = (int) (second % SECONDS_PER_MINUTE);
        // Detailed output joins the minute and second formats, e.g. 125 seconds gives min 2 plus
        // sec 5. The short form shows only min 2, and 45 seconds shows only the seconds.
        if (showDetail) {
            return String.format(resources.getString(R.string.media_voice_duration_min), min) + String.format(resources.getString(R.string.media_voice_duration_second), sec);
        } else {
            if (min > 0) {
                return String.format(resources.getString(R.string.media_voice_duration_min), min);
            }
            return String.format(resources.getString(R.string.media_voice_duration_second), sec);
        }
    }
}
