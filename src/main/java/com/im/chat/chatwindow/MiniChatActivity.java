/*
 * Shows one conversation as a compact card over a blurred, darkened snapshot of the screen that
 * opened it, with an optional action menu below the card in SCALE_MIN mode. The static open and
 * build methods capture the caller's window, shrink it to a third of each side, store it in
 * BitmapCache under a millisecond key and start this activity with that key and the dialog id as
 * extras. onCreate then parses the intent, builds the menu, plays the open animation and, when it
 * ends, loads either a chat view or a topic list into the bottom container. A background thread
 * blurs the snapshot and hands the result to BlurHandler, which sets it as the root background.
 * The static flag sCreateIfMissing is set by callers before a launch and read and reset by the
 * next parseIntent. Listeners registered in onCreate and onNewIntent are released, the close
 * broadcast is sent and the snapshot is dropped in beforeFinish.
 */
package com.im.chat.chatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.call.ui.WindowCutoutUtils;
import com.im.chat.chatwindow.helper.ChatWindowController;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.chatwindow.widgets.panels.ChatTitlePanel;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.recent.ConversationUtils;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MuteManager;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.folder.FolderCallbacks;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderMenu;
import com.im.chat.recent.folder.FolderMenuListenerUtils;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.chat.recent.snooze.SnoozeHelper;
import com.im.chat.recent.unread.UnreadCallbacks;
import com.im.chat.recent.unread.UnreadManager;
import com.im.chat.topic.ui.TopicContentView;
import com.im.chat.topic.ui.TopicEditHelper;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.util.ChatViewUtilities;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.screenlock.LockManager;
import com.im.user.TargetIntent;
import com.im.user.UserIntentHelper;
import com.im.user.uinfo.util.UserSessionHelper;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.ImageUtilities;

import im.chat.DeleteMessageResp;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most listener callbacks below either close the window or flip the checked state of one menu row
 * so its title and icon follow the conversation's current state.
 */
public class MiniChatActivity extends BaseUI implements View.OnClickListener, DialogChangeListeners.SaveMediaListener,
        DialogChangeListeners.ReactedListener, DialogChangeListeners.ScreenShotListener,
        DialogChangeListeners.TopicUnreadMutedListener, DialogChangeListeners.ArchiveListener,
        FolderCallbacks.FolderMenuCallback, LockManager.ModelChangeListener, DialogChangeListeners.TopicNameListener,
        UnreadCallbacks.UnreadCountListener, DialogChangeListeners.LeftListener {

    private static final String TAG = "MiniChatActivity";
    public static final String CLOSE_ACTION = "MiniChatActivityclose";
    /**
     * Handed from the static openers to the next parseIntent, which copies it into createIfMissing
     * and resets it to true, so a caller that clears it affects only the one launch that follows.
     */
    public static boolean sCreateIfMissing = true;
    private TextView sessionNameView;
    private String targetId, title, digest;
    private long uid;
    /**
     * Per-instance copy of sCreateIfMissing; the same value is used for every conversation lookup
     * and for registering and unregistering the conversation listener, so both calls match.
     */
    private boolean createIfMissing;
    private BlurHandler handler;
    /**
     * Parsed from the intent by enum name; only SCALE_MIN builds the action menu and keeps the
     * soft keyboard hidden when the chat view is shown.
     */
    private FitsMode fitsMode;
    /**
     * Requested menu entries in display order, replaced from the intent in parseIntent; it is null
     * there when the launch was not SCALE_MIN, because the extra is only written for that mode.
     */
    private ArrayList<Integer> menuTypes = new ArrayList<>();
    /**
     * Built from menuTypes by buildMenuItems and rebuilt whenever folder data changes; rows whose
     * type does not apply to the conversation are left out.
     */
    private ArrayList<MenuItem2> menuItems;
    private RecyclerView menuRecycler;
    private ImageView closeButton;
    private boolean isGroup;
    public String dialogId;
    private Conversation conversation;
    private LinearLayout bottomContainer;
    private ChatWindowController chatPresenter;
    private ChatMainView chatMainView;
    private LayerDrawable blurDrawable;
    private Bitmap blurBitmap;
    /**
     * Millisecond key of this window's snapshot in BitmapCache; 0 means no snapshot has been taken
     * over yet.
     */
    private long bgKey;
    /**
     * Horizontal scale of the top card and basis of the menu margin: each side keeps (1 - 0.95) *
     * 0.5 of the screen width, so a 1080px screen leaves 27px on either side.
     */
    private final float menuScale = 0.95F; // 宽度系数
    private MyRootLayout rootLayout;
    private HeadImageView avatarView;
    private CardView topCard, menuCard;
    /**
     * 56dp turned into pixels (168px at density 3); used as the space below the card while the
     * keyboard is hidden.
     */
    private final int navBarHeightPx = Math.round(ChatViewUtilities.getDensity() * 56f);
    /**
     * 8dp in pixels; the gap below the card while the keyboard is shown, and part of the menu
     * height budget.
     */
    private final int gapPx = Math.round(ChatViewUtilities.getDensity() * 8f);
    /**
     * Largest height the menu card may take while showing folders; stays 0 until both layout
     * listeners in setupMenu have run.
     */
    private int menuHeight;
    /**
     * Screen width minus both menu margins; menu rows never widen the card beyond this.
     */
    private int maxMenuWidth;
    /**
     * Raw pixels, not dp, added to a row's measured title width to leave room for the icon and
     * padding.
     */
    private final int textPaddingPx = 250;
    private String folderKey;
    private List<FolderData> folders;
    private RecyclerView.Adapter menuAdapter, folderAdapter;
    private RelativeLayout folderBack;
    /**
     * 44dp row height shared by both adapters and the folder back row; also used to decide whether
     * the folder list needs a capped height.
     */
    private final int folderRowHeightPx = Math.round(ChatViewUtilities.getDensity() * 44f);
    private final int menuMinHeightPx = Math.round(ChatViewUtilities.getDensity() * 200f);
    private CallbackUtils.VoidCallback folderListener;
    private CommonDialog deleteDialog;
    private long jumpMsgId1;
    private long jumpMsgSubId1;
    private long calendarTimestamp;
    private boolean jumpToDateFlag;
    private boolean deletedFlag;
    /**
     * Lazily filled by isDeleteNotifiable; null means not yet computed, and the first answer is
     * kept for the life of the window.
     */
    private Boolean canDelete;
    /**
     * Created once and reused, so unregistering and registering again after a new intent
     * subscribes the same callback object.
     */
    private EventBus.EventCallback eventListener;

    /**
     * Finds the first row of the given type, updates its flag and redraws only that row; nothing
     * happens outside SCALE_MIN, where menuItems is never built, or when the type is not in the
     * menu.
     */
    private void setMenuItemChecked(int type, boolean checked) {
        if (fitsMode == FitsMode.SCALE_MIN) {
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItem2 item2 = menuItems.get(i);
                if (item2.type == type) {
                    item2.checked = checked;
                    if (menuRecycler.getAdapter() != null) {
                        menuRecycler.getAdapter().notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }

    // 菜单项
    public static class MenuItem2 {
        public int type;
        public boolean checked;
        int[] titles;
        int[] icons;

        public MenuItem2(int type, int[] titles, int[] icons, boolean checked) {
            this.type = type;
            this.titles = titles;
            this.icons = icons;
            this.checked = checked;
        }
    }

    @Override
    public SessionTypeEnum getSessionType() {
        // Before showChatView has run, and for forum conversations that show a topic list instead,
        // there is no controller and None is returned.
        return chatPresenter != null ? chatPresenter.getSessionType() : SessionTypeEnum.None;
    }

    @Override
    public ChatWindowController getChatHelper() {
        return chatPresenter;
    }

    @Override
    protected boolean useSwipe(){
        return false;
    }

    @Override
    protected boolean useEnterAnim () {
        return false;
    }

    @Override
    protected void setSoftInputVisible(boolean visible) {
        // With no focused view there is nothing to pass to showSoftInput, so the keyboard is
        // forced on globally; hiding needs a window token and is skipped when nothing has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (visible) {
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public String getChatId() {
        return dialogId;
    }

    /**
     * Plain int constants kept only in source; the on-screen order comes from the menuTypes list,
     * not from these values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuItemType {
        int READED = 0;
        int PIN = 1;
        int MUTE = 2;
        int ARCHIVE = 3;
        int DELETE = 4;
        int CLEAR_SEND_COUNT = 5;
        int FOLDER = 6;
        int LATER = 7; // 稍后
        int SHOW_IN_LIST = 8; // 在列表中显示
        int JUMP_TO_DATE = 9;
        int DELETE_DAY_HISTORY = 10;
        int TOPIC_EDIT = 11;
        int TOPIC_CLOSE = 12;
        int TOPIC_DELETE = 13;
        int TOPIC_ARCHIVE = 14;
    }

    /**
     * Chooses between the two default menu lists built by defaultMenuTypes.
     */
    public @interface MenuType {
        int NORMAL = 0;
        int SHOW_IN_LIST = 1;
    }

    /**
     * Root view that watches the keyboard on every measure pass by comparing the window's visible
     * frame with the decor view height.
     */
    public class MyRootLayout extends FrameLayout {

        Rect visibleFrame = new Rect();
        boolean keyboardVisible;

        public MyRootLayout(@NonNull Context context) {
            super(context);
        }

        public MyRootLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public MyRootLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View decorView = getRootView();
            getWindowVisibleDisplayFrame(visibleFrame);
            // Example: decor height 2400, status bar 80, bottom inset 0 and a frame from 80 to
            // 1400 give 2320 available and 1320 visible, so the keyboard height below is 1000; the
            // status bar is only subtracted when the frame does not start at the top.
            int availableHeight = decorView.getHeight() - (visibleFrame.top != 0 ? BaseAndroidUtilities.statusBarHeight : 0) - BaseAndroidUtilities.getViewInset(decorView);
            int keyboardHeight = availableHeight - (visibleFrame.bottom - visibleFrame.top);
            // Anything taller than the navigation bar counts as a keyboard, so the navigation bar
            // alone does not trip the check.
            boolean visible = keyboardHeight > BaseAndroidUtilities.getNavigationBarHeight(getContext());

            // Acts only on a change of state, so the card is resized once per keyboard show or
            // hide rather than on every measure.
            if (keyboardVisible != visible) {
                keyboardVisible = visible;
                // In landscape the card height is left alone.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    adjustHeight(keyboardVisible, visible ? keyboardHeight : 0);
                }
            }
            // The parent measure runs after adjustHeight so the card's new layout height is part
            // of this pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 以小视图的形式打开会话，菜单位置参考 anchorView
     */
    public static void openChatFromView(long uid, Activity activity, String chatId, View anchorView, FitsMode fitsMode, String folderKey, @MenuType int menuType) {
        // Opens nothing when the router has no conversation for chatId.
        if (ConversationRouter.getInstance(uid).getConversation(chatId, true) == null) {
            return;
        }
        // The anchor's screen Y becomes the top margin extra; without an anchor it is 0.
        int topMargin;
        if (anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            topMargin = location[1];
        } else {
            topMargin = 0;
        }
        openChatWithMenu(uid, activity, chatId, topMargin, fitsMode, defaultMenuTypes(menuType), folderKey);
    }

    /**
     * 以小视图的形式打开会话
     *
     * @param activity 有效不为空
     * @param chatId   会话id，有效不为空
     * @param fitsMode {@link FitsMode}
     * @param folderKey 是从某个文件夹打开的
     * @return true 打开成功
     */
    public static boolean openChatWithMenu(long uid, Activity activity, String chatId, int topMargin, FitsMode fitsMode, ArrayList<Integer> menuTypes, String folderKey) {
        // Plain open with no jump target or date: the three trailing zeros are the jump message
        // id, sub id and calendar timestamp.
        return openChatInternal(uid, activity, chatId, topMargin, fitsMode, menuTypes, folderKey, 0, 0, 0);
    }

    public static boolean openChatInternal(long uid, Activity activity, String chatId, int topMargin, FitsMode fitsMode, ArrayList<Integer> menuTypes, String folderKey, long jumpMsgId, long jumpMsgSubId, long timestamp) {
        // Returns false only for a null activity or empty id; any other call starts the activity
        // and returns true.
        if (activity == null || TextUtils.isEmpty(chatId)) {
            return false;
        }

        // The snapshot of the caller's window is taken here, before the new activity covers it.
        TargetIntent intent = buildChatIntentWithMenu(uid, activity, chatId, topMargin, fitsMode, menuTypes, folderKey, jumpMsgId, jumpMsgSubId, timestamp);
        TargetIntent intent1 = intent;
        activity.startActivity(UserIntentHelper.buildIntent(activity, intent1));
        return true;
    }

    public static boolean openChatWithOptions(long uid, Activity activity, String chatId, int topMargin, long jumpMsgMsgId, long jumpMsgSubId, long calendarTimestamp, boolean deleteMessage, boolean jumpToDate, boolean force) {
        // force=true clears the flag, so the next parseIntent will not create a conversation that
        // does not exist.
        sCreateIfMissing = (force ? false : true);
        // Holds at most the two optional entries, jump first and delete second; with both flags
        // off the menu is empty.
        ArrayList<Integer> menuTypes = new ArrayList<>(2);
        if (jumpToDate) {
            menuTypes.add(MenuItemType.JUMP_TO_DATE);
        }
        if (deleteMessage) {
            menuTypes.add(MenuItemType.DELETE_DAY_HISTORY);
        }
        // Always SCALE_MIN so the menu is shown, and no folder key, so folder-dependent rows are
        // not offered.
        return openChatInternal(uid, activity, chatId, topMargin, FitsMode.SCALE_MIN, menuTypes,null, jumpMsgMsgId, jumpMsgSubId, calendarTimestamp);
    }

    /**
     * 打开话题面板
     * @param activity
     * @param chatId 话题的id
     * @param rootView 作为参考位置
     */
    public static void openTopicChat(long uid, Activity activity, String chatId, View rootView) {
        // Cleared for this lookup and left cleared for the launched activity's parseIntent, which
        // resets it afterwards.
        sCreateIfMissing = false;
        Conversation conversation = ConversationRouter.getInstance(uid).getConversation(chatId, sCreateIfMissing);
        // Only topics open this way; a missing or non-topic conversation is ignored.
        if (conversation != null && conversation.isTopic()) {
            int y = 0;
            if (rootView != null) {
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                y = location[1];
            }
            ArrayList<Integer> topicMenuTypes = topicMenuTypes(uid, conversation);
            openChatWithMenu(uid, activity, chatId, y, FitsMode.SCALE_MIN, topicMenuTypes, null);
        }
    }

    /**
     * Grows the card from 0.2 to the same 0.95 scale already applied to its width; the chat
     * content is only built in onAnimationEnd, after the card has reached its size. Attaching the
     * listener after start still catches the end event.
     */
    private void animateScaleIn() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(topCard, "scaleY", 0.2f, menuScale);
        animator.setDuration(250);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (FitsMode.SCALE_MAX == fitsMode) {
                    handler.sendEmptyMessageDelayed(1, 300);
                }
                reloadConversation();
            }
        });
    }

    /**
     * Rebuilds the title and avatar from the current conversation; called on create, on a new
     * intent and from EventBus name and photo updates. The self chat and topics use fixed images,
     * groups and users load by targetId.
     */
    private void refreshHeader() {
        title = ConversationUtils.getDisplayName(conversation);
        sessionNameView.setText(title);
        if (conversation.isSelf()) {
            avatarView.setImageResourceRestData(R.drawable.im_contact_self);
        } else if (conversation.isTopic()) {
            avatarView.setImageResource(R.drawable.topic_head_wells);
            avatarView.setImageTintList(ColorStateList.valueOf(AppearanceManager.getThemeColor()));
        } else {
            if (isGroup) {
                avatarView.loadGroupHeadByGroupID(targetId, title, false);
            } else {
                avatarView.loadAvatarById(targetId, title, false);
            }
        }
    }

    /**
     * True when the dialog is not a group dialog or the user manages its group, and in both cases
     * it is not the self chat; the result is cached in canDelete on first use.
     */
    private boolean isDeleteNotifiable() {
        if (canDelete == null) {
            canDelete = ((!StringUtils2.isGroupDialog(dialogId))
                    || GroupMemberUtils.isManagerByGroupId(accountId, TeamUtils.getTeamId(dialogId)))
                    && !conversation.isSelf();
        }

        return canDelete;
    }

    /**
     * Hides the keyboard first and finishes 100ms later, giving the keyboard time to close before
     * the window does.
     */
    private void exitActivity() {
        setSoftInputVisible(false);
        BaseAndroidUtilities.runOnUiThread(this::finish, 100);
    }

    /**
     * Logs only; passed to bindFolder in onCreate as the folder status callback.
     */
    private static void onMenuStatusChanged() {
        LogUtils.debug(TAG, "dialog Menu Status Changed");
    }

    @Override
    protected boolean enableFitsInternal() {
        return true;
    }

    public FitsMode getFitsMode() {
        return fitsMode;
    }

    /**
     * Holds the activity weakly so a queued message does not keep a finished window alive. Only
     * message 3 is acted on; createBlurAsync sends it once blurDrawable is ready, and the drawable
     * is applied here on the main thread.
     */
    private static class BlurHandler extends Handler {
        WeakReference<MiniChatActivity> activityRef;

        public BlurHandler(MiniChatActivity activity) {
            if (activity != null) {
                this.activityRef = new WeakReference<>(activity);
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (activityRef != null && activityRef.get() != null) {
                if (msg.what == 3) {
                    if (activityRef.get().blurDrawable != null && !activityRef.get().blurBitmap.isRecycled()) {
                        try {
                            activityRef.get().rootLayout.setBackground(activityRef.get().blurDrawable);
                        } catch (Throwable e2) {
                            LogUtils.error("signal--", "MyHander->handleMessage: " + e2.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Process-wide static map keyed by the capture timestamp. Entries stay until removeBitmap is
     * called, which happens in releaseWindowResources and when a new intent replaces the key.
     */
    public static class BitmapCache {
        private static final Map<Long, Bitmap> bitmapCache = new HashMap<>(4);

        /**
         * A later capture with the same millisecond key replaces the earlier entry.
         */
        public static void cacheBitmap(long key, Bitmap bitmap) {
            bitmapCache.put(key, bitmap);
        }

        public static Bitmap getBitmap(long key) {
            return bitmapCache.get(key);
        }

        public static void removeBitmap(long key) {
            bitmapCache.remove(key);
        }
    }

    /**
     * Extends Serializable so an implementation can travel as an Intent extra.
     */
    public interface OnCloseListener extends Serializable {
        void onClose(String chatId);
    }

    /**
     * Clears sCreateIfMissing before building, so whoever starts the returned intent opens only an
     * existing conversation.
     */
    public static TargetIntent buildChatIntent(long uid, Activity activity, String chatId, int topMargin, FitsMode fitsMode, ArrayList<Integer> menuTypes, String folderKey) {
        sCreateIfMissing = false;
        return buildChatIntentWithMenu(uid, activity, chatId, topMargin, fitsMode, menuTypes, folderKey, 0, 0, 0);
    }

    /**
     * Snapshots the caller's decor view through its drawing cache, scales it to a third of each
     * side (1080x2400 becomes 360x800), stores it under the current time in milliseconds and puts
     * that key in the intent. SINGLE_TOP makes a launch over an existing top instance arrive in
     * onNewIntent.
     */
    public static TargetIntent buildChatIntentWithMenu(long uid, Activity activity, String chatId, int topMargin, FitsMode fitsMode, ArrayList<Integer> menuTypes, String folderKey, long jumpMsgId, long jumpMsgSubId, long timestamp) {
        long bgKey;
        View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        decorView.buildDrawingCache();

        Bitmap drawingCache = decorView.getDrawingCache(false);
        int width = drawingCache.getWidth() / 3;
        int height = drawingCache.getHeight() / 3;

        // No filtering is applied when scaling down; the later blur smooths the result.
        Bitmap dest = Bitmap.createScaledBitmap(drawingCache, width, height, false);
        bgKey = System.currentTimeMillis();
        BitmapCache.cacheBitmap(bgKey, dest);
        decorView.destroyDrawingCache();
        decorView.setDrawingCacheEnabled(false);
        // The full-size cache bitmap is recycled only after the scaled copy exists; the copy is
        // what BitmapCache keeps.
        drawingCache.recycle();
        TargetIntent intent = new TargetIntent(MiniChatActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("dialogId", chatId);
        intent.putExtra("topMargin", topMargin);
        intent.putExtra("uid", uid);
        intent.putExtra("bg", bgKey);
        if (folderKey != null) {
            intent.putExtra("folderKey", folderKey);
        }
        // Stored as the enum name; parseIntent turns it back with FitsMode.valueOf, so the two
        // must agree.
        intent.putExtra("fitsMode", "" + fitsMode.name());
        if (fitsMode == FitsMode.SCALE_MIN) {
            // Menu types travel only in SCALE_MIN, the only mode that builds a menu.
            intent.putExtra("menuTypeList", menuTypes);
        }
        intent.putExtra("jumpMsgId", jumpMsgId);
        intent.putExtra("jumpMsgSubId", jumpMsgSubId);
        intent.putExtra("calendarTimestamp", timestamp);
        return intent;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // On Android P and later the window may draw into the display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowCutoutUtils.setCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }

        getWindow().setAttributes(layoutParams);
        initWindowStyle();
        requestAdjustResize();
        rootLayout = new MyRootLayout(this);
        this.setContentView(rootLayout);
        rootLayout.addView(LayoutInflater.from(this).inflate(com.im.R.layout.mini_activity, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler = new BlurHandler(this);
        bindViews();
        parseIntent(getIntent());
        if (conversation == null) {
            return;
        }
        setupMenu();
        animateScaleIn();

        rootLayout.setOnClickListener(this::onRootClick);
        refreshHeader();
        createBlurAsync();
        registerListeners(true);
        ConversationHelper.getFolderManager(uid).getRefresher().bindFolder(conversation.getDialogId(),
                MiniChatActivity::onMenuStatusChanged);
    }

    /**
     * Sends the close broadcast and unregisters listeners only if a conversation was loaded,
     * matching onCreate, which registers them only then. The folder listener is detached and the
     * snapshot is dropped from the process-wide cache.
     */
    private void releaseWindowResources() {
        if (conversation != null) {
            sendCloseBroadcast(conversation.getDialogId());
            registerListeners(false);
        }

        if (folderListener != null) {
            ConversationHelper.getFolderManager(uid).getRefresher().removeDataListener(folderListener);
            folderListener = null;
        }

        BitmapCache.removeBitmap(bgKey);
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        releaseWindowResources();
    }

    /**
     * Switches the menu list between actions and the folder picker. Actions hide the back row and
     * let the card wrap its content; folders show the back row and cap the card at menuHeight once
     * the rows plus back row are taller. Example: 5 folders at 132px rows need 6 * 132 = 792px;
     * with menuHeight 600 the card is fixed at 600 and the list scrolls.
     */
    private void switchAdapter(RecyclerView.Adapter adapter) {
        if (menuRecycler != null) {
            if (menuRecycler.getAdapter() != adapter) {
                menuRecycler.setAdapter(adapter);
            }

            if (adapter != null) {
                ViewGroup.LayoutParams layoutParams = menuCard.getLayoutParams();
                if (adapter == menuAdapter) {
                    folderBack.setVisibility(View.GONE);
                    if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        menuCard.setLayoutParams(layoutParams);
                    }
                } else if (adapter == folderAdapter) {
                    folderBack.setVisibility(View.VISIBLE);
                    if ((folders.size() + 1) * folderRowHeightPx > menuHeight) {
                        if (layoutParams.height != menuHeight) {
                            layoutParams.height = menuHeight;
                            menuCard.setLayoutParams(layoutParams);
                        }
                    } else if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        menuCard.setLayoutParams(layoutParams);
                    }
                }
            } else {
                folderBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built once and reused; the notify checkbox text is set only when isDeleteNotifiable is true
     * at first use.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            String checkText = null;
            if (isDeleteNotifiable()) {
                checkText = getString(R.string.msg_op_notify);
            }
            deleteDialog = new CommonDialog.Builder(this)
                    .setTitleRes(R.string.delete)
                    .setMessageRes(R.string.msg_op_delete_label)
                    .setCheckText(checkText)
                    .setRightButtonAction(R.string.common_confirm, this::onDeleteConfirm)
                    .setLeftButtonTextRes(R.string.cancel)
                    .setRightColor(ContextCompat.getColor(getApplicationContext(), R.color.negative)).build();
        }

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Members are notified only when the user may notify and ticked the box.
     */
    private void onDeleteConfirm(DialogInterface dialog, int which) {
        deleteMessagesOnDay(isDeleteNotifiable() && deleteDialog.isCheckBoxChecked());
    }

    /**
     * Silent on success; any other code shows the network error toast and leaves the window open.
     */
    private void handleDeleteResult(Integer result) {
        if (result == im.Error.SUCCESS.getNumber()) {
            return;
        }

        PopTipUtils.showShortToastRes(R.string.net_err);
    }

    /**
     * Local broadcast to in-process receivers carrying the dialog id and whether a jump to date or
     * a day deletion took place in this window.
     */
    private void sendCloseBroadcast(String chatId) {
        Intent intent = new Intent(CLOSE_ACTION);
        intent.putExtra("dialog_id", chatId);
        intent.putExtra("calendar_jump_to_date", jumpToDateFlag);
        intent.putExtra("calendar_delete_message", deletedFlag);
        LocalBroadcastManager.getInstance(ApplicationUtil.getContext()).sendBroadcast(intent);
    }

    private void onRootClick(View view) {
        exitActivity();
    }

    /**
     * An empty dialog id or missing conversation finishes the window and returns before any later
     * field is touched. The static create flag is consumed and reset here, so each launch reads it
     * exactly once.
     */
    private void parseIntent(Intent intent) {
        dialogId = intent.getStringExtra("dialogId");
        if (TextUtils.isEmpty(dialogId)) {
            finish();
            return;
        }

        // Falls back to the current uid, which is 0 on the first launch.
        uid = intent.getLongExtra("uid", uid);
        createIfMissing = sCreateIfMissing;
        sCreateIfMissing = true; // 重制
        conversation = ConversationRouter.getInstance(uid).getConversation(dialogId, createIfMissing);
        if (conversation == null) {
            finish();
            return;
        }

        isGroup = conversation.isGroup();
        targetId = conversation.getTargetId() + "";
        title = ConversationUtils.getDisplayName(conversation);
        digest = conversation.getDigest();

        // On a new intent the previous snapshot is removed before its key is replaced, so only one
        // snapshot per window stays in the cache.
        if (bgKey != 0) {
            BitmapCache.removeBitmap(bgKey);
        }
        bgKey = intent.getLongExtra("bg", 0L);
        folderKey = intent.getStringExtra("folderKey");

        blurBitmap = BitmapCache.getBitmap(bgKey);
        // valueOf throws if the extra is missing or is not an exact FitsMode name.
        fitsMode = FitsMode.valueOf(intent.getStringExtra("fitsMode"));
        // Null when the launch was not SCALE_MIN.
        menuTypes = intent.getIntegerArrayListExtra("menuTypeList");
        jumpMsgId1 = intent.getLongExtra("jumpMsgId", 0);
        jumpMsgSubId1 = intent.getLongExtra("jumpMsgSubId", 0);
        calendarTimestamp = intent.getLongExtra("calendarTimestamp", 0);
    }

    /**
     * The card's width scale is set here; its height scale is animated later in animateScaleIn.
     */
    private void bindViews() {
        avatarView = (HeadImageView) findViewById(R.id.headImageView);
        sessionNameView = (TextView) findViewById(R.id.sessionName);
        topCard = (CardView) findViewById(R.id.topLayout);
        topCard.setScaleX(menuScale);
        bottomContainer = findViewById(R.id.bottom_container);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
    }

    public static boolean isMiniMode(Context context) {
        return isScaleMin(context);
    }

    /**
     * True only for a MiniChatActivity context in SCALE_MIN; every other context gives false.
     */
    public static boolean isScaleMin (Context context) {
        if (context instanceof MiniChatActivity) {
            FitsMode fitsMode = ((MiniChatActivity) context).getFitsMode();
            return fitsMode == FitsMode.SCALE_MIN;
        }
        return false;
    }

    /**
     * Shrinks or grows the card so its bottom plus the keyboard plus the gap fits the screen.
     * Example: card 1500px tall at y=300, keyboard 900, gap 24, screen 2400, navigation bar 0
     * gives 1500+300+900+24-2400 = 324, so the height becomes 1176. With the keyboard gone the
     * overflow can be negative, which gives the height back.
     */
    private void adjustHeight(boolean keyboardVisible, int keyboardHeight) {
        int gap = keyboardVisible ? gapPx : navBarHeightPx;
        int[] location = new int[2];
        topCard.getLocationOnScreen(location);
        int divide = topCard.getMeasuredHeight() + location[1] + keyboardHeight + gap - BaseAndroidUtilities.displayMetrics.heightPixels - ChatViewUtilities.getNavigationBarHeight(this);
        if (divide != 0) {
            int reduceHeight = topCard.getMeasuredHeight() - divide;
            topCard.getLayoutParams().height = reduceHeight;
            topCard.requestLayout();
        }
    }

    /**
     * Runs on a background thread: blurs the snapshot in place with radius 25, layers a black
     * overlay at alpha 75 of 255 over it and posts message 3 so the handler applies the result on
     * the main thread. Nothing happens without a live snapshot.
     */
    private void createBlurAsync() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {

                    if (blurBitmap != null && !blurBitmap.isRecycled()) {
                        int r = 25;
                        ImageUtilities.stackBlurBitmap(blurBitmap, r);
                        BitmapDrawable bitmapPain = new BitmapDrawable(getResources(), blurBitmap);
                        ColorDrawable overlay = new ColorDrawable(Color.argb(75, 0, 0, 0));
                        blurDrawable = new LayerDrawable(new Drawable[]{bitmapPain, overlay});
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    LogUtils.error("signal--", "MiniChatActivity->createBlur: " + e.getMessage());
                }
            }
        }.setName("createBlur").start();
    }

    /**
     * In SCALE_MIN it binds the folder listener, builds rows, sets the margins, creates the action
     * and folder adapters and plays the menu's drop-in animation. Two one-shot layout listeners
     * share the heights array, and whichever runs second computes menuHeight as menu bottom minus
     * 200dp minus the gap minus card top: 2200 - 600 - 24 - 300 = 1276 at density 3.
     */
    private void setupMenu() {
        if (fitsMode == FitsMode.SCALE_MIN) {
            folderListener = MiniChatActivity.this::onFolderChanged;
            ConversationHelper.getFolderManager(uid).getRefresher().bindFolder(dialogId, folderListener);
            menuItems = buildMenuItems();
            menuCard = findViewById(R.id.menu_layout);
            menuCard.findViewById(R.id.folder_back).setOnClickListener(this::onFolderBackClick);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) menuCard.getLayoutParams();
            // Example: a 1080px screen gives a 27px start margin and maxMenuWidth of the display
            // width minus 54.
            layoutParams.setMarginStart((int) (StatusBarUtil.getRealScreenWidth(this) * (1 - menuScale) * 0.5f));
            maxMenuWidth = ChatViewUtilities.getDisplayWidth(this) - layoutParams.getMarginStart() * 2;
            menuCard.setLayoutParams(layoutParams);
            RecyclerView mRecycleView = menuCard.findViewById(R.id.menuRecycleView);
            menuRecycler = mRecycleView;
            folderBack = menuCard.findViewById(R.id.folder_back);
            ViewGroup.LayoutParams layoutParams2 = folderBack.getLayoutParams();
            layoutParams2.height = folderRowHeightPx;
            folderBack.setLayoutParams(layoutParams2);

            final int[] heights = new int[2];
            topCard.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    heights[0] = top;
                    if (menuHeight == 0 && heights[1] > 0) {
                        menuHeight = heights[1] - menuMinHeightPx - gapPx - heights[0];
                    }
                    // Removed after the first layout, so heights hold the initial positions only.
                    topCard.removeOnLayoutChangeListener(this);
                }
            });

            menuCard.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    LogUtils.debug("Mini--", "mRecycleView onLayoutChange: " + top + "_" + bottom);
                    heights[1] = bottom;
                    if (menuHeight == 0 && heights[0] > 0) {
                        menuHeight = heights[1] - menuMinHeightPx - gapPx - heights[0];
                    }
                    menuCard.removeOnLayoutChangeListener(this);
                }
            });

            menuRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            folderAdapter = new RecyclerView.Adapter<FolderViewHolder>() {
                @Override
                public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
                    holder.bind(position);
                    holder.itemView.setTag(position);
                }

                @NonNull
                @Override
                public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mini_action_menu_adapter, null));
                }

                @Override
                public int getItemCount() {
                    // One extra row for the back entry; 0 while folders has not been loaded.
                    return folders == null ? 0 : folders.size() + 1;
                }
            };

            menuAdapter = new RecyclerView.Adapter<MenuViewHolder>() {
                @Override
                public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
                    holder.bind(position);
                    holder.itemView.setTag(position);
                }

                @NonNull
                @Override
                public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mini_action_menu_adapter, null));
                }

                @Override
                public int getItemCount() {
                    return menuItems.size();
                }
            };

            switchAdapter(menuAdapter);
            // Scales the menu's height from 0 to full with the pivot at its top edge, so it
            // unfolds downward from the card.
            Animation sa = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            sa.setDuration(250);
            menuCard.startAnimation(sa);
        } else { // 非 SCALE_MIN 不显示菜单，去掉顶部卡片位于菜单之上的约束
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topCard.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ABOVE);
        }
    }

    /**
     * Closes the window when it was opened from a folder that no longer exists or now excludes
     * this dialog. Otherwise folders and rows are rebuilt and whichever list is showing is
     * redrawn, with switchAdapter run again to resize the card.
     */
    private void onFolderChanged() {
        FolderMenu folder = ConversationHelper.getFolderManager(uid).getFolder(folderKey);
        // With no folder key this check never closes the window.
        if (!TextUtils.isEmpty(folderKey) && (folder == null || folder.isExcluded(dialogId))) {
            finish();
            return;
        }

        refreshFolders();
        menuItems = buildMenuItems();

        if (menuRecycler.getAdapter() != null) {
            if (menuRecycler.getAdapter() == menuAdapter) {
                switchAdapter(menuAdapter);
                menuAdapter.notifyDataSetChanged();
            } else if (menuRecycler.getAdapter() == folderAdapter) {
                switchAdapter(folderAdapter);
                folderAdapter.notifyDataSetChanged();
            }
        }
    }

    private void onFolderBackClick(View view) {
        switchAdapter(menuAdapter);
    }

    /**
     * Deletes the calendar day that contains calendarTimestamp in the default time zone: a time of
     * 15:30 gives a range from that day's 00:00 up to the next day's 00:00. Adding one DATE, not a
     * fixed number of milliseconds, keeps the end correct on days with a clock change.
     */
    private void deleteMessagesOnDay(boolean shouldNotify) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(calendarTimestamp);
        DateUtils2.truncateToDay(instance);
        long startTime = instance.getTimeInMillis();
        instance.add(Calendar.DATE, 1);
        long endTime = instance.getTimeInMillis();

        ReqManager.getInstance(accountId).deleteMessage(dialogId, startTime, endTime, shouldNotify, new TcpReqObserver<DeleteMessageResp>(true) {
            @Override
            public DeleteMessageResp parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(DeleteMessageResp unused) {
                PopTipUtils.showShortToastRes(R.string.group_delete_sucess);
                // Set before finishing so the close broadcast sent while releasing the window
                // reports the deletion.
                deletedFlag = true;
                finish();
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                super.onError(errorCode, packet);
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(errorCode));
            }

            @Override
            public void onException(Throwable throwable, boolean bSend) {
                super.onException(throwable, bSend);
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageWithRetry(throwable, bSend));
            }
        });
    }

    /**
     * A fresh dialog each time; the window stays open after removal, and only a failure result
     * produces a toast.
     */
    private void showDeleteTopicDialog() {
        new CommonDialog.Builder(this)
                .setMessageRes(R.string.delete_topic_confirm)
                .setRightButtonAction(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    private void handleResult(Integer result) {
                        MiniChatActivity.this.handleDeleteResult(result);
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ConversationRouter.getConversationStore(accountId).getTopicManager().removeTopic(MiniChatActivity.this.conversation.getDialogId(), result -> handleResult(result));
                    }
                })
                .show();
    }

    private void openTopicEditor() {
        TopicEditHelper.showEditDialog(accountId,this, false, RecentConversationKt.getConversationName(conversation), conversation.getDialogId(), "", null, null);
    }

    /**
     * Keeps the order of menuTypes and drops types that createMenuItem rejects; a null menuTypes
     * gives an empty menu.
     */
    private ArrayList<MenuItem2> buildMenuItems() {
        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        if (menuTypes != null) {
            for (Integer menuType : menuTypes) {
                if (createMenuItem(menuType) == null) {
                    continue;
                }

                menuItems.add(createMenuItem(menuType));
            }
        }

        return menuItems;
    }

    /**
     * Example: uid 42 and dialog "abc" give "42MiniChatActivity-abc". Register and unregister must
     * build the same key, which is why onNewIntent unregisters before parseIntent replaces the
     * conversation.
     */
    private String buildCacheKey() {
        return uid + MiniChatActivity.class.getSimpleName() + "-" + conversation.getDialogId();
    }

    private void refreshFolders() {
        folders = ConversationHelper.getFolderManager(uid).getFolderDataFor(dialogId);
    }

    /**
     * Returns null for a row that does not apply. Mark-read appears for ordinary chats unless
     * disabled, and for topics and forums only while they have unread messages. Pin is hidden in
     * the archive and snooze lists. Archive appears only from "All" or "Archive_menu". Folder
     * needs a folder key outside archive and snooze: from a specific folder it is checked and
     * means remove, and from "All" it appears only when the dialog has folders to offer.
     */
    private MenuItem2 createMenuItem(int type) {
        if (type == MenuItemType.READED) {
            if (!(conversation.isTopic() || conversation.isForum())
                    || (conversation.getUnreadCount() > 0)) {
                // Checked means nothing is unread, so the row offers to mark the chat unread.
                return conversation.isMarkReadDisabled() ? null : new MenuItem2(MenuItemType.READED, new int[]{R.string.mask_all_readed, R.string.chat_mark_as_unread}, new int[]{R.drawable.mask_all_readed, R.drawable.mark_as_unread}, !conversation.hasUnread());
            }
            return null;
        } else if (type == MenuItemType.PIN) {
            return TextUtils.equals(folderKey, "Archive_menu") || TextUtils.equals(folderKey, "snooze_menu") ? null : new MenuItem2(MenuItemType.PIN, new int[]{R.string.str_pin, R.string.str_un_pin}, new int[]{R.drawable.dialog_pin, R.drawable.dialog_unpin}, ConversationUtils.isPinned(folderKey, conversation));
        } else if (type == MenuItemType.MUTE) {
            return new MenuItem2(MenuItemType.MUTE, new int[]{R.string.str_mute, R.string.str_un_mute}, new int[]{R.drawable.dialog_mute, R.drawable.dialog_unmute}, (conversation.isMuted()));
        } else if (type == MenuItemType.ARCHIVE) {
            return (TextUtils.equals(folderKey, "All") || TextUtils.equals(folderKey, "Archive_menu")) ? new MenuItem2(MenuItemType.ARCHIVE, new int[]{R.string.str_archive, R.string.str_unarchive}, new int[]{R.drawable.dialog_archive, R.drawable.dialog_unarchive}, (conversation.isArchived())) : null;
        } else if (type == MenuItemType.LATER) {
            return new MenuItem2(MenuItemType.LATER, new int[]{R.string.chat_mark, R.string.chat_resolve}, new int[]{R.drawable.snooze_folder, R.drawable.snooze_resolve}, (conversation.isSnoozed()));
        } else if (type == MenuItemType.DELETE) {
            return conversation.isDeletable() ? new MenuItem2(MenuItemType.DELETE, new int[]{R.string.delete}, new int[]{R.drawable.dialog_delete}, false) : null;
        } else if (type == MenuItemType.CLEAR_SEND_COUNT) {
            return new MenuItem2(MenuItemType.CLEAR_SEND_COUNT, new int[]{R.string.clear_frequent}, new int[]{R.drawable.clear_frequent}, false);
        } else if (type == MenuItemType.FOLDER) {
            if (folderKey != null) {
                if (TextUtils.equals(folderKey, "Archive_menu") || TextUtils.equals(folderKey, "snooze_menu")) {
                    return null;
                }

                List<FolderData> folders1 = ConversationHelper.getFolderManager(uid).getFolderDataFor(conversation.getDialogId());
                // Any folder key other than "All" means the chat was opened from a particular
                // folder, so the row becomes a removal.
                boolean checked = !TextUtils.equals(folderKey, "All");
                if (checked || !(folders1 == null || folders1.size() == 0)) {
                    return new MenuItem2(MenuItemType.FOLDER,
                            new int[]{R.string.add_to_folder, R.string.remove_from_folder},
                            new int[]{R.drawable.add_to_folder, R.drawable.remove_from_folder},
                            checked);
                } else {
                    return null;
                }
            }
        } else if (type == MenuItemType.SHOW_IN_LIST) {
            return new MenuItem2(MenuItemType.SHOW_IN_LIST, new int[]{R.string.show_in_list}, new int[]{R.drawable.show_in_list}, false);
        } else if (type == MenuItemType.JUMP_TO_DATE) {
            return new MenuItem2(MenuItemType.JUMP_TO_DATE, new int[]{R.string.chat_jump_date}, new int[]{R.drawable.jump_to_date}, false);
        } else if (type == MenuItemType.DELETE_DAY_HISTORY) {
            return new MenuItem2(MenuItemType.DELETE_DAY_HISTORY, new int[]{R.string.chat_delete_history}, new int[]{R.drawable.dialog_delete}, false);
        } else if (type == MenuItemType.TOPIC_ARCHIVE) {
            return new MenuItem2(MenuItemType.TOPIC_ARCHIVE,
                    new int[]{R.string.str_archive, R.string.str_unarchive},
                    new int[]{R.drawable.dialog_archive, R.drawable.dialog_unarchive}, conversation.isArchived());
        } else if (type == MenuItemType.TOPIC_EDIT) {
            return new MenuItem2(MenuItemType.TOPIC_EDIT, new int[]{R.string.topic_edit}, new int[]{R.drawable.ic_edit}, false);
        } else if (type == MenuItemType.TOPIC_CLOSE) {
            return new MenuItem2(MenuItemType.TOPIC_CLOSE, new int[]{R.string.close_topic, R.string.open_topic}, new int[]{R.drawable.clear_frequent, R.drawable.topic_wells}, conversation.isClosed());
        } else if (type == MenuItemType.TOPIC_DELETE) {
            return new MenuItem2(MenuItemType.TOPIC_DELETE, new int[]{R.string.delete_topic}, new int[]{R.drawable.dialog_delete}, false);
        }
        return null;
    }

    @Override
    public void onMenuShown() {
        FolderMenuListenerUtils.registerMenuListener(this);
    }

    @Override
    public void setMenuEnabled(boolean changed) {
        FolderMenuListenerUtils.setMenuListenerEnabled(this, changed);
    }

    /**
     * A menu dismissed while the window came from a folder that has since disappeared closes the
     * window.
     */
    @Override
    public void onMenuDismissed() {
        if (TextUtils.isEmpty(folderKey)) {
            return;
        }

        FolderMenu folder = ConversationHelper.getFolderManager(uid).getFolder(folderKey);
        if (folder == null) {
            finish();
        }
    }

    /**
     * Lifecycle calls are forwarded to the chat controller when one exists; forum conversations
     * and windows whose content is not yet built have none.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (chatPresenter != null) {
            chatPresenter.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtils.debug("MiniChatActivity--", "onStop: " + isFinishing());
        if (chatPresenter != null) {
            chatPresenter.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        LogUtils.debug("MiniChatActivity--", "onPause: " + isFinishing());
        if (chatPresenter != null) {
            chatPresenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (chatPresenter != null) {
            chatPresenter.onDestroy();
        }

        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Unregisters with the old dialog, folder and conversation before parseIntent replaces them,
     * then registers for the new ones; setIntent makes getIntent return the latest launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (conversation != null) {
            registerListeners(false);
        }
        parseIntent(intent);
        setIntent(intent);
        if (conversation != null) {
            registerListeners(true);
        }
        refreshHeader();
        reloadConversation();
    }

    /**
     * Fetches the conversation again by dialogId and rebuilds the bottom content: forums get a
     * topic list, everything else a chat view. Runs after the open animation and on each new
     * intent.
     */
    private void reloadConversation() {
        conversation = ConversationRouter.getInstance(uid).getConversation(dialogId, createIfMissing);
        if (conversation == null) {
            finish();
            return;
        }

        if (isFinishing()) {
            return;
        }

        // Cleared first so only one content view sits in the container.
        bottomContainer.removeAllViews();
        if (conversation.isForum()) {
            showTopicView();
        } else {
            showChatView();
        }
    }

    /**
     * Topic creation and long-press actions are turned off inside the compact window.
     */
    private void showTopicView() {
        TopicContentView view = new TopicContentView(this);
        view.setBackgroundResource(R.color.white);
        view.initData(conversation);
        view.setDisableCreateTopic(true);
        view.setDisableLongClickEvent(true);
        bottomContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Any previous chat view is stopped and destroyed before being replaced; the new view and
     * controller are resumed at once because the activity is already running. The ChatIntent
     * carries the jump target from the launch.
     */
    private void showChatView() {
        ChatWindowFragment.ChatIntent chatIntent = new ChatWindowFragment.ChatIntent();
        chatIntent.conversation = conversation;
        chatIntent.jumpMsgId = jumpMsgId1;
        chatIntent.jumpSubId = jumpMsgSubId1;
        chatIntent.fitsMode = this.fitsMode;
        if (chatMainView != null) {
            chatMainView.onStop();
            chatMainView.onDestroy();
        }
        chatMainView = new ChatMainView(this, chatIntent);
        chatPresenter = new ChatWindowController(this, chatMainView, chatIntent);
        chatMainView.onResume();
        chatPresenter.onResume();
        bottomContainer.addView(chatMainView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (this.fitsMode == FitsMode.SCALE_MIN) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Example: SHOW_IN_LIST yields eight entries starting with show-in-list, then folder, mark
     * read, pin, later, mute, archive and delete; NORMAL yields the last seven.
     */
    private static ArrayList<Integer> defaultMenuTypes(@MenuType int menuType) {
        ArrayList<Integer> menuTypes;
        menuTypes = new ArrayList<>();
        if (menuType == MenuType.SHOW_IN_LIST) {
            menuTypes.add(MenuItemType.SHOW_IN_LIST);
        }
        menuTypes.add(MenuItemType.FOLDER);
        menuTypes.add(MenuItemType.READED);
        menuTypes.add(MenuItemType.PIN);
        menuTypes.add(MenuItemType.LATER);
        menuTypes.add(MenuItemType.MUTE);
        menuTypes.add(MenuItemType.ARCHIVE);
        menuTypes.add(MenuItemType.DELETE);
        return menuTypes;
    }

    /**
     * Checks the root conversation of the topic; an inactive root yields an empty list and
     * therefore an empty menu. Mark read and mute are offered to everyone, archive and edit to
     * managers, and close and delete also need a topic type other than 2.
     */
    private static ArrayList<Integer> topicMenuTypes(long uid, Conversation topicConversation) {
        ArrayList<Integer> menuTypes = new ArrayList<>();
        Conversation conversation = RecentConversationKt.resolveRootConversation(topicConversation);
        if (conversation.isInactive()) {
            return menuTypes;
        } else {
            menuTypes.add(MenuItemType.READED);
            menuTypes.add(MenuItemType.MUTE);

           if (GroupMemberUtils.canManageTopic((int) uid, (int) conversation.getTargetId(), topicConversation)) {
               menuTypes.add(MenuItemType.TOPIC_ARCHIVE);
               menuTypes.add(MenuItemType.TOPIC_EDIT);
               if (topicConversation.getTopicType() != 2) {
                   menuTypes.add(MenuItemType.TOPIC_CLOSE);
                   menuTypes.add(MenuItemType.TOPIC_DELETE);
               }
           }
        }

        return menuTypes;
    }

    @Override
    public void onScreenShotEnableChanged(String convId, boolean isEnable) {
        setMenuItemChecked(MenuItemType.ARCHIVE, isEnable);
        setMenuItemChecked(MenuItemType.TOPIC_ARCHIVE, isEnable);
    }

    /**
     * Any change to this setting closes the window.
     */
    @Override
    public void onSaveMediaEnableChanged(String convId, boolean isEnable) {
        exitActivity();
    }

    /**
     * Name changes for other dialogs are ignored.
     */
    @Override
    public void onTopicNameChanged(String chatId, String topicName) {
        if (TextUtils.equals(chatId, dialogId)) {
            sessionNameView.setText(topicName);
        }
    }

    /**
     * The mute row is refreshed from the conversation itself, not from the callback arguments.
     */
    @Override
    public void onReacted(String convId, boolean isReact) {
        setMenuItemChecked(MenuItemType.MUTE, conversation.isMuted());
    }

    @Override
    public void onTopicUnreadMutedChanged(String convId, boolean isMuted) {
        setMenuItemChecked(MenuItemType.PIN, isMuted);
    }

    /**
     * Only the close button is routed here; root taps use onRootClick.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            exitActivity();
        }
    }

    @Override
    public void onArchiveChanged(String convId, boolean isArchived) {
        setMenuItemChecked(MenuItemType.LATER, isArchived);
    }

    /**
     * The count argument is not used; the row follows whether the conversation still has unread
     * messages.
     */
    @Override
    public void onUnreadChanged(int unreadCount) {
        setMenuItemChecked(MenuItemType.READED, !conversation.hasUnread());
    }

    @Override
    public void onLeftChanged(String convId, boolean isLeft) {
        setMenuItemChecked(MenuItemType.TOPIC_CLOSE, isLeft);
    }

    /**
     * Only a change that turns the privacy lock on closes the window.
     */
    @Override
    public void onModelChanged(boolean privacyCheckLock) {
        if (privacyCheckLock) {
            exitActivity();
        }
    }

    /**
     * Folder picker rows reuse the action row layout; the last position, one past the folder list,
     * is the back row.
     */
    private class FolderViewHolder extends MenuViewHolder {

        FolderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
            boolean back = position == folders.size();
            if (back) {
                titleView.setText(R.string.back);
                iconView.setImageResource(R.drawable.mini_action_back);
            } else {
                FolderData folder = folders.get(position);
                titleView.setText(folder.getTitle());
                iconView.setImageResource(folder.getIconDrawableRes());
            }

        }

        @Override
        protected void onItemAction(View v, int folder) {
            if (folder == folders.size()) {
                switchAdapter(menuAdapter);
                return;
            }

            // Adds the chat to the chosen folder's include list and closes the window.
            FolderData folder1 = folders.get(folder);
            ConversationHelper.getFolderManager(uid).addConversationToInclude(folder1.getFolderId(), conversation);
            finish();
        }
    }

    /**
     * Rows have a fixed height, and a click reads the position stored in the view tag by
     * onBindViewHolder, so a row that was never bound does nothing.
     */
    private class MenuViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected AppCompatImageView iconView;

        MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, folderRowHeightPx));
            titleView = itemView.findViewById(com.dorlalor.im.R.id.name);
            iconView = itemView.findViewById(com.zenlenix.R.id.image);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            Integer pos = (Integer) view.getTag();
            if (pos != null) {
                onItemAction(view, pos);
            }
        }

        /**
         * Picks the static or checked title and icon, tints destructive actions with a fixed
         * warning color and others with the theme text color, then widens the card to fit the
         * title. Example: a 300px title needs 550px; a card 400px wide with a 1026px limit becomes
         * 550. The card only ever grows.
         */
        public void bind(int position) {
            MenuItem2 menuItem2 = menuItems.get(position);
            Drawable icon;
            if (menuItem2.icons.length == 1) { // static
                icon = getDrawable(menuItem2.icons[0]);
                titleView.setText(menuItem2.titles[0]);
            } else { // checkbox
                int index = menuItem2.checked ? 1 : 0;
                titleView.setText(menuItem2.titles[index]);
                icon = getDrawable(menuItem2.icons[index]);
            }
            iconView.setImageDrawable(icon);
            // Animated icons are started once bound.
            if (icon instanceof Animatable) {
                ((Animatable) icon).start();
            }

            if (menuItem2.type == MenuItemType.DELETE
                    || menuItem2.type == MenuItemType.CLEAR_SEND_COUNT
                    || menuItem2.type == MenuItemType.DELETE_DAY_HISTORY
                    || menuItem2.type == MenuItemType.TOPIC_DELETE) {
                titleView.setTextColor(Color.parseColor("#FF5454"));
                icon.setColorFilter(Color.parseColor("#FF5454"), PorterDuff.Mode.SRC_ATOP);
            } else {
                titleView.setTextColor(itemView.getResources().getColor(R.color.color_ff333333_ffffffff));
                icon.setColorFilter(MiniChatActivity.this.getResources().getColor(R.color.color_ff333333_ffffffff), PorterDuff.Mode.SRC_ATOP);
            }

            float measureText = titleView.getPaint().measureText(titleView.getText().toString()) + textPaddingPx;
            if (measureText > menuCard.getLayoutParams().width && menuCard.getLayoutParams().width < maxMenuWidth) {
                ViewGroup.LayoutParams layoutParams = menuCard.getLayoutParams();
                layoutParams.width = (int) Math.min(measureText, maxMenuWidth);
                menuCard.setLayoutParams(layoutParams);
            }
        }

        /**
         * Toggle rows act in the direction opposite their checked state. Mark read on a topic or
         * forum removes its own row afterwards. Pin toggles pinning in "All" but adds the chat to
         * the folder's include list elsewhere. A checked folder row removes the chat from the
         * current folder and closes; an unchecked one opens the folder picker.
         */
        protected void onItemAction(View v, int pos) {
            MenuItem2 option = menuItems.get(pos);
            switch (option.type) {
                case MenuItemType.READED: {
                    if (!conversation.hasUnread()) {
                        ConversationRouter.getConversationStore(accountId).markConversationUnread(dialogId);
                    } else {
                        ConversationRouter.getConversationStore(accountId).markReadList(Collections.singletonList(dialogId), null);
                    }
                    if (conversation.isForum() || conversation.isTopic()) {
                        menuItems.remove(option);
                        if (menuRecycler.getAdapter() != null) {
                            menuRecycler.getAdapter().notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case MenuItemType.PIN: {
                    if (TextUtils.equals(folderKey, "All")) {
                        ConversationRouter.getInstance(uid).setPinnedState(dialogId, !option.checked, null);
                    } else {
                        ConversationHelper.getFolderManager(uid).addConversationToInclude(folderKey, conversation);
                    }
                    break;
                }
                case MenuItemType.MUTE: {
                    MuteManager.showMuteDialog(v, uid, conversation, !option.checked);
                    break;
                }
                case MenuItemType.ARCHIVE: {
                    ConversationUtils.setArchived(v, uid, Arrays.asList(dialogId), !option.checked);
                    break;
                }
                case MenuItemType.DELETE: {
                    ConversationUtils.confirmDelete(MiniChatActivity.this, conversation, () -> exitAfterDelete(MiniChatActivity.this));
                    break;
                }
                case MenuItemType.CLEAR_SEND_COUNT: {
                    ConversationRouter.getInstance(uid).clearConversationUnread(conversation, () -> exitAfterClear(MiniChatActivity.this));
                    break;
                }
                case MenuItemType.FOLDER: {
                    if (option.checked) {
                        ConversationHelper.getFolderManager(uid).removeConversationFromFolder(folderKey, conversation);
                        finish();
                    } else {
                        refreshFolders();
                        switchAdapter(folderAdapter);
                    }
                    break;
                }
                case MenuItemType.LATER: {
                    SnoozeHelper.toggleSnooze(v, conversation.getUid(), dialogId, !conversation.isSnoozed());
                    break;
                }
                case MenuItemType.SHOW_IN_LIST: {
                    MainActivity.openScrollToDialog(v.getContext(), dialogId);
                    break;
                }
                case MenuItemType.JUMP_TO_DATE: {
                    // Set before navigating so the close broadcast tells the caller a jump to date
                    // happened.
                    jumpToDateFlag = true;
                    startChatInActivity(MainActivity.class, conversation, FitsMode.NORMAL, jumpMsgId1, jumpMsgSubId1, null);
                    break;
                }
                case MenuItemType.DELETE_DAY_HISTORY: {
                    showDeleteDialog();
                    break;
                }
                case MenuItemType.TOPIC_EDIT: {
                    openTopicEditor();
                    break;
                }
                case MenuItemType.TOPIC_CLOSE: {
                    ConversationRouter.getConversationStore(accountId).getTopicManager().setTopicOption(conversation.getDialogId(), !conversation.isClosed(),
                            this::onTopicArchiveResult);
                    break;
                }
                case MenuItemType.TOPIC_ARCHIVE: {
                    ConversationRouter.getConversationStore(accountId).getTopicManager().setTopicStatus(conversation.getDialogId(), !conversation.isArchived(),
                            this::onTopicCloseResult);
                    break;
                }
                case MenuItemType.TOPIC_DELETE: {
                    showDeleteTopicDialog();
                    break;
                }
            }
        }

        /**
         * Topic option and status results share the same handling: a toast on failure only.
         */
        private void onTopicCloseResult(Integer result) {
            handleDeleteResult(result);
        }

        private void onTopicArchiveResult(Integer result) {
            handleDeleteResult(result);
        }

        /**
         * Delete and clear close the window only from their completion callbacks.
         */
        private void exitAfterDelete(MiniChatActivity chatActivity) {
            chatActivity.exitActivity();
        }

        private void exitAfterClear(MiniChatActivity chatActivity) {
            chatActivity.exitActivity();
        }
    }

    /**
     * Register and unregister touch the same set of sources, with keys built from dialogId,
     * folderKey, createIfMissing and the conversation, so both calls must run while those fields
     * are unchanged. Folder listeners are added only when a folder key exists.
     */
    private void registerListeners(boolean register) {
        if (register) {
            LockManager.registerListener(this);
            UnreadManager.getInstance(accountId).subscribeUnread(dialogId, true, this);
            ConversationRouter.getInstance(conversation.getUid()).registerConversationListener(dialogId, createIfMissing, this);
            if (!TextUtils.isEmpty(folderKey)) {
                ConversationRouter.getInstance(conversation.getUid()).registerFolderListener(folderKey, dialogId, this);
            }
            ConversationHelper.getFolderManager(conversation.getUid()).getRefresher().registerListener(this);

            if (eventListener == null) {
                eventListener = new EventBus.EventCallback() {
                    @Override
                    public void onEvent(EventBus.Event event) throws InterruptedException {
                        // Events without a String target, or whose delay field differs from
                        // CurrentUser.getUserId(), are ignored.
                        if (event == null || !(event.target instanceof String) || event.delay != CurrentUser.getUserId()) {
                            return;
                        }

                        String eventType = (String) event.target;
                        if (eventType.endsWith("UI-CHT-UPDT-PHOTO")) {
                            refreshHeader();
                        } else if (eventType.endsWith("-CTT-UPDT-USER-STATUS")) { // 用户状态变化
                        } else if (eventType.endsWith("-CTT-UPDT-NAME")) {
                            refreshHeader();
                        } else if (eventType.endsWith("-CTT-UPDT-PHOTO")) { // 用户更换头像。
                            refreshHeader();
                        } else if (eventType.endsWith("GROUP-PUSH-UPDATE-PHOTO")) {
                            GroupPushBean pushBean = (GroupPushBean) event.payload;
                            if (pushBean == null) {
                                return;
                            }

                            // One subscription covers photo pushes for every group, so the dialog
                            // id is compared before refreshing.
                            if (TextUtils.equals(conversation.getDialogId(), pushBean.getDialogId())) {
                                refreshHeader();
                            }
                        }
                    }

                    @Override
                    public void onObserverException(String exception) {
                        Log.e(ChatTitlePanel.class.getSimpleName(), exception);
                    }
                };
            }

            String cacheKey = buildCacheKey();
            EventBus eventBus = EventBus.getInstance();
            eventBus.subscribe("UI-CHT-UPDT-PHOTO", cacheKey, false, eventListener);
            // Single chats follow the peer's photo and name topics; groups follow the shared group
            // photo topic.
            if (!conversation.isGroup()) { // 单聊
                eventBus.subscribe(conversation.getTargetId() + "-CTT-UPDT-PHOTO", cacheKey, false, eventListener); // 用户更换头像。
                eventBus.subscribe(conversation.getTargetId() + "-CTT-UPDT-NAME", cacheKey, false, eventListener); // 用户更换备注
            } else {
                eventBus.subscribe("GROUP-PUSH-UPDATE-PHOTO", cacheKey, false, eventListener); // 更换群头像
            }
        } else {
            LockManager.unregisterListener(this);
            UnreadManager.getInstance(accountId).unsubscribeUnread(dialogId, true, this);
            ConversationRouter.getInstance(conversation.getUid()).unregisterConversationListener(dialogId, createIfMissing, this);
            if (!TextUtils.isEmpty(folderKey)) {
                ConversationRouter.getInstance(conversation.getUid()).unregisterFolderListener(folderKey, dialogId, this);
            }
            ConversationHelper.getFolderManager(conversation.getUid()).getRefresher().unregisterListener(this);

            String cacheKey = buildCacheKey();
            EventBus eventBus = EventBus.getInstance();
            eventBus.unsubscribe("UI-CHT-UPDT-PHOTO", cacheKey);
            if (!conversation.isGroup()) {
                eventBus.unsubscribe(conversation.getTargetId() + "-CTT-UPDT-PHOTO", cacheKey);
                eventBus.unsubscribe(conversation.getTargetId() + "-CTT-UPDT-NAME", cacheKey);
            } else {
                eventBus.unsubscribe("GROUP-PUSH-UPDATE-PHOTO", cacheKey);
            }
        }
    }
}
