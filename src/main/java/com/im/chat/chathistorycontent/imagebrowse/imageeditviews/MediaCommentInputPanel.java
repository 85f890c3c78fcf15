/*
 * A comment input panel for the media browse screen that grows and shrinks with the soft keyboard
 * and an emoji panel. KeyboardHelper reports keyboard show and hide to onKeyboardStateChanged,
 * which animates the edit box width, asks InputPanelDelegate to hide or restore the container's
 * other children, and calls updateLayoutHeight. That method sets this view's height to the link
 * preview plus the edit box, plus the keyboard height while expanded, and creates the EmojiView
 * below the edit box the first time it expands. AitHelper and HashTagHelper drive @ and #
 * suggestions through the same delegate. onKeyboardStateChanged calls the delegate without a null
 * check, and several @ callbacks read conversation directly, so setDelegate and setConversation
 * are expected before the keyboard or @ input is first used.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chatwindow.ScheduledMessageActivity;
import com.im.chat.chatwindow.helper.ChatWindowController;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.helper.input.ait.AitSupport;
import com.im.chat.chatwindow.helper.input.hashtag.HashTagHelper;
import com.im.chat.chatwindow.helper.input.hashtag.HashTagUtilsKt;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.AppLinkHeadView;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.emot.widget.emoji.views.AbsVPView;
import com.im.chat.emot.widget.emoji.views.EmojiPanelPadding;
import com.im.chat.emot.widget.emoji.views.EmojiView;
import com.im.chat.emot.widget.emoji.views.ScaleTabsLayout;
import com.im.chat.emot.widget.emoji.views.ShowEmojiEditText;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.BaseUI;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.tintview.TintSelectCheckBox;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.dataManager.downloadchatfile.KeyboardHelper;
import com.lorrotor.ui.VActivity;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片/视频浏览页面的评论输入面板。
 * <p>
 * 通过 KeyboardHelper 监听键盘弹出/收起，配合 InputPanelDelegate 让上层容器显示
 * @ / # 联想面板并隐藏周边视图；内置 EmojiView 表情选取，
 * AitHelper / HashTagHelper 管理 @ 与 # 的联想行为。
 */
public class MediaCommentInputPanel extends FrameLayout implements Application.ActivityLifecycleCallbacks, TextWatcher {
    /** 日志 TAG。 */
    private static final String TAG = "MediaCommentInputPanel";

    // ===== Delegate / 依赖实例 =====
    /** 与容器通信的代理，控制联想面板与兄弟视图的显隐。 */
    private InputPanelDelegate delegate;

    /** 键盘弹出/收起事件监听器，驱动面板的展开与折叠。 */
    private KeyboardHelper keyboardHelper;

    /** "@" 提及联想助手。 */
    private AitHelper aitHelper;

    /** "#" 话题联想助手。 */
    private HashTagHelper hashTagHelper;

    // ===== 视图引用（ButterKnife 注入） =====
    /** 链接预览视图。 */
    @BindView(R.id.app_link)
    public AppLinkHeadView mAppLink;

    /** 评论输入框。 */
    @BindView(R.id.edit_comment)
    public MediaCommentEditText mMediaCommentEditText;

    /** 根容器 ConstraintLayout，表情面板的父容器。 */
    @BindView(com.zenlenix.R.id.container)
    ConstraintLayout mRoot;

    /** 收起输入面板的按钮。 */
    @BindView(R.id.edit_collapse)
    TintSelectCheckBox mCollapse;

    // ===== 状态字段 =====
    /** 当前输入对应的会话对象，由 setConversation 注入。 */
    private Conversation conversation;

    /** 键盘的实际高度（px）。 */
    private int keyboardHeight;

    /** 表情面板高度的额外预留（固定为 0）。 */
    private Integer extraHeight;

    /** 输入框的完整宽度（px），用于输入框宽度动画。 */
    private int fullWidth = 0;

    /** 输入框收窄后的宽度（px）。 */
    private int collapsedWidth = 0;

    /** 输入框宽度渐变动画。 */
    private ObjectAnimator widthAnimator;

    /** 当前键盘是否弹出。 */
    private boolean panelShown;
    /** 当前输入框的行数，用于检测换行变化并触发高度重新计算。 */
    private int lineCount;

    /** 面板是否被禁用（禁用后键盘事件被忽略）。 */
    private boolean disabled;

    /** 延迟刷新 Runnable，在 AppLinkHeadView 显隐变化后重新计算整体高度。 */
    private final Runnable refreshRunnable = new RefreshRunnable();

    /**
     * 按当前键盘状态重新计算输入面板总高度。
     */
    private class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            // Reads panelShown and keyboardHeight when it runs, not when it is posted, so a
            // delayed refresh uses the latest keyboard state.
            updateLayoutHeight(panelShown, keyboardHeight);
        }
    }

    /**
     * 输入面板对外通信代理。
     */
    public abstract static class InputPanelDelegate {
        /**
         * 请求显示 @ 联想面板。
         *
         * @param aitPanelContainer 联想面板的容器 ViewGroup
         * @param show {@code true} 显示面板
         */
        public abstract void showAitPanel(ViewGroup aitPanelContainer, boolean show);

        /**
         * 请求显示 # 联想面板。
         *
         * @param hashTagPanelContainer 联想面板的容器 ViewGroup
         * @param show {@code true} 显示面板
         */
        public abstract void showHashTagPanel(ViewGroup hashTagPanelContainer, boolean show);

        /**
         * 获取联想面板使用的锚点高度。
         *
         * @return 锚点高度（px）
         */
        public abstract int getAnchorHeight();

        /** 需要控制子 View 显隐的容器。 */
        private final ViewGroup container;

        /** 记录容器内各子 View 在变更前的可见性，用于恢复。 */
        private final Map<View, Integer> savedVisibilities = new HashMap<>();

        /** 当前容器内子 View 是否显示。 */
        private boolean siblingsShown = true;

        /**
         * InputPanelDelegate 构造器，延后到容器 post 后再记录子 View 可见性。
         *
         * @param container 容器 ViewGroup，可为 null
         */
        public InputPanelDelegate(ViewGroup container) {
            this.container = container;
            if (container != null) {
                // Posted so the snapshot is taken after the current message, once children added
                // with the container are attached; with a null container nothing is recorded and
                // setSiblingsShown skips its loop but still flips the flag.
                container.post(() -> recordChildVisibility(container));
            }
        }

        /**
         * 记录容器内各子 View 的可见性，跳过 MediaCommentInputPanel 自身。
         */
        private void recordChildVisibility(ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // The panel itself is never recorded or hidden, so it stays visible while its
                // siblings go GONE.
                if (child instanceof MediaCommentInputPanel) {
                    continue;
                }
                savedVisibilities.put(child, child.getVisibility());
            }
        }

        /**
         * 设置容器内其他子 View 的显示/隐藏状态，并返回是否真正执行了变更。
         * <p>- {@code show=false}：记录当前可见性后，将所有非 InputPanel 子 View 置为 GONE
         * <p>- {@code show=true}：恢复每个子 View 之前的可见性
         * <p>若当前状态已经与目标一致，则直接返回 false。
         *
         * @param immediate 当前实现不使用
         * @param show      期望的显示状态
         * @param extraInfo 当前实现不使用
         * @return 是否实际执行了状态变更
         */
        public boolean setSiblingsShown(boolean immediate, boolean show, int extraInfo) {
            // A repeated request is refused, so a second hide cannot overwrite the saved
            // visibilities with GONE and make a later restore leave everything hidden.
            if (show == siblingsShown) {
                return false;
            }
            if (container != null) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child instanceof MediaCommentInputPanel) {
                        continue;
                    }
                    if (!show) {
                        // Visibility is saved just before hiding, so the restore puts back what
                        // each child had at hide time, not at construction time.
                        savedVisibilities.put(child, child.getVisibility());
                        child.setVisibility(GONE);
                    } else {
                        Integer prev = savedVisibilities.get(child);
                        // A child with no saved entry, such as one added after the snapshot, is
                        // restored as VISIBLE.
                        child.setVisibility(prev != null ? prev : VISIBLE);
                    }
                }
            }
            // The flag changes even with a null container, so the call still reports true and
            // later calls compare against the new state.
            siblingsShown = show;
            return true;
        }
    }

    // ===== 构造器 =====

    /**
     * 代码中创建时使用的构造器。
     *
     * @param context Context
     */
    public MediaCommentInputPanel(@NonNull Context context) {
        super(context);
        // Every constructor ends here, so inflation, binding and helper wiring run once per
        // instance however the view is created.
        initViews();
    }

    /**
     * XML layout 中使用时的构造器。
     *
     * @param context    Context
     * @param attributes XML 属性集合
     */
    public MediaCommentInputPanel(@NonNull Context context, @Nullable AttributeSet attributes) {
        super(context, attributes);
        initViews();
    }

    /**
     * 带默认样式的构造器。
     *
     * @param context    Context
     * @param attributes XML 属性集合
     * @param styleResId 默认样式属性
     */
    public MediaCommentInputPanel(@NonNull Context context, @Nullable AttributeSet attributes, int styleResId) {
        super(context, attributes, styleResId);
        initViews();
    }

    /**
     * 初始化所有视图与助手。
     * <p>1. 加载 layout_media_comment_input 布局并 ButterKnife 绑定。
     * 2. 获取宿主 Activity 并创建 KeyboardHelper，监听键盘弹出/收起事件。
     * 3. 初始化 AitHelper。
     * 4. 初始化 HashTagHelper。
     * 5. 注册输入框的 OnKeyListener、TextWatcher 与表情切换代理。
     * 6. 重置链接预览、注册链接预览显隐回调。
     * 7. 设置收起按钮选中状态并扩大其触摸区域。
     */
    private void initViews() {
        // 1. 加载布局并绑定 ButterKnife
        LayoutInflater.from(getContext()).inflate(R.layout.layout_media_comment_input, this);
        // Binding has to follow inflation because every @BindView target lives in the layout just
        // added to this view.
        ButterKnife.bind(this);

        // 2. 注册键盘高度监听
        Activity activity = OverlayPermissionHelper.getActivity(getContext());
        // Without a resolvable Activity no KeyboardHelper exists, so keyboard changes never reach
        // onKeyboardStateChanged; onDetachedFromWindow checks for null before unregistering.
        if (activity != null) {
            keyboardHelper = new KeyboardHelper((show, height) -> onKeyboardStateChanged(show, height), activity.getWindow());
            keyboardHelper.registerListener();
        }

        // 3. 初始化 @ 联想助手
        aitHelper = new AitHelper(mMediaCommentEditText);
        aitHelper.setDelegate(new AitHelper.AitDelegate() {
            /** 获取 @ 面板的锚点高度，委托给外部 Delegate。 */
            @Override
            public int getAitCount() {
                // Both the @ and # helpers get the same anchor height from the delegate, and 0
                // when no delegate has been set.
                return delegate != null ? delegate.getAnchorHeight() : 0;
            }

            /** 获取最近联系的用户列表。 */
            @Override
            public List<String> getPriorityUids() {
                // Recent users come from the chat controller's main view in MainActivity and from
                // ImageBrowseActivity directly; any other host, or a missing controller or main
                // view, yields null.
                if (getContext() instanceof MainActivity) {
                    ChatWindowController controller = ((BaseUI) getContext()).getChatHelper();
                    if (controller != null && controller.getMainView() != null) {
                        return controller.getMainView().getRecentUsers();
                    }
                } else if (getContext() instanceof ImageBrowseActivity) {
                    return ((ImageBrowseActivity) getContext()).getRecentUsers();
                }
                return null;
            }

            /** 复用默认实现。 */
            @Override
            public boolean shouldUsePopup() {
                // The popup decision is handed to AitSupport.isSupported with this delegate as its
                // argument.
                return AitSupport.isSupported(this);
            }

            @Override
            public boolean isDark() {
                // Always true, so the @ suggestion UI uses dark styling on this dark media screen.
                return true;
            }

            /** 群聊中，会话为 isSecured、当前用户为群主或管理员时返回 true。 */
            @Override
            public boolean canSuggest() {
                // Null or non-group conversations return false; a secured group returns true at
                // once; otherwise the current user must be the team owner or have the Manager
                // member type.
                if (conversation != null && conversation.isGroupChat()) {
                    if (conversation.isSecured()) {
                        return true;
                    }
                    IMTeamMember selfMember = null;
                    IMTeam team;
                    try {
                        // A failed group lookup is logged and leaves team null, which is still
                        // passed to the owner and member checks that follow.
                        team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), conversation.getReadTime(),
                                true);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        team = null;
                    }
                    // 群主允许
                    if (TeamUtils.isTeamOwner(CurrentUser.getUserId(), team)) {
                        return true;
                    }
                    try {
                        selfMember = GroupMemberUtils.findSelfMember(CurrentUser.getUserId(), team);
                    } catch (Exception e) {
                        // A failed self-member lookup leaves selfMember null, so the manager check
                        // below falls through to false.
                        LogUtils.logException(e);
                    }
                    // 管理员允许
                    if (selfMember != null && selfMember.getMemberType() == TeamMemberType.Manager.getValue()) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onAtTyped() {
            }

            /** 通知 Delegate 显示 @ 联想面板。 */
            @Override
            public void showAt(ViewGroup container) {
                if (delegate != null) {
                    delegate.showAitPanel(container, true);
                }
            }

            /** 字符串形式的会话 ID。 */
            @Override
            public String getLastKeyword() {
                // Returns conversation.getReadTime() as a decimal string, for example 12345
                // becomes "12345"; conversation must already be set.
                return conversation.getReadTime() + "";
            }

            /** 群聊且非 isSecured 时返回 true。 */
            @Override
            public boolean isSearching() {
                return conversation != null && conversation.isGroupChat() && !conversation.isSecured();
            }

            /** 成员未被隐藏时返回 true。 */
            @Override
            public boolean canMention(IMTeamMember member) {
                // No conversation or a subscribe state of 2 blocks every mention; after that, the
                // all-hidden flag and then the per-member hidden flag decide.
                if (conversation == null) {
                    return false;
                }
                if (conversation.getSubscribeState() == 2) {
                    return false;
                }
                // Read time is narrowed to int for both hidden-member lookups.
                boolean hidden = GroupMemberUtils.isAllUidHidden(CurrentUser.getUserId(), (int) conversation.getReadTime());
                if (hidden) {
                    // hidden is true on this path, so this returns false.
                    return !hidden;
                }
                hidden = GroupMemberUtils.isMemberHidden(CurrentUser.getUserId(), (int) conversation.getReadTime(), member);
                return !hidden;
            }

            /** 会话订阅状态为 2 时返回 true。 */
            @Override
            public boolean allowsAll() {
                // Any exception while reading the subscribe state is swallowed and the method
                // returns false.
                try {
                    if (conversation != null && conversation.getSubscribeState() == 2) {
                        return true;
                    }
                } catch (Exception exception) {
                }

                return false;
            }

            /** 联想列表 Item 布局资源 ID。 */
            @Override
            public int getSelectedOrder() {
                // The returned value is the night-style suggestion item layout resource.
                return R.layout.item_ait_night;
            }

            /** 当前会话是否隐藏了群成员。 */
            @Override
            public boolean hasMembers() {
                // Reads conversation.getReadTime() with no null check, so it needs setConversation
                // to have run.
                return SlowSendManager.getInstance(CurrentUser.getUserId()).isMembersHidden(conversation.getReadTime());
            }
        });
        // Enabled only after the delegate is installed, so the helper never runs without its
        // callbacks.
        aitHelper.setEnabled(true);

        // 4. 初始化 # 话题联想助手
        hashTagHelper = new HashTagHelper(mMediaCommentEditText);
        hashTagHelper.setHost(new HashTagHelper.HashTagHost() {
            /** 获取 # 面板的锚点高度，委托给外部 Delegate。 */
            @Override
            public int getMaxHeight() {
                // Same anchor height source as the @ helper, 0 without a delegate.
                return delegate != null ? delegate.getAnchorHeight() : 0;
            }

            /** 复用默认实现。 */
            @Override
            public boolean isPopupMode() {
                // The popup-mode answer is taken from HashTagUtilsKt.isHostBusy applied to this
                // host.
                return HashTagUtilsKt.isHostBusy(this);
            }

            @Override
            public boolean isDarkMode() {
                return true;
            }

            @Override
            public void onDismissed() {
            }

            /** 通知 Delegate 显示 # 联想面板。 */
            @Override
            public void attachTo(ViewGroup container) {
                if (delegate != null) {
                    // The # panel container is forwarded to the delegate only when one is set;
                    // otherwise the request is dropped.
                    delegate.showHashTagPanel(container, true);
                }
            }

            /** 当前 @ 面板是否显示。 */
            @Override
            public boolean isComposing() {
                // Reports whether @ suggestions are currently showing; false until aitHelper
                // exists.
                return aitHelper != null && aitHelper.isShowing();
            }
        });

        hashTagHelper.setTagEnabled(true);
        // Tag handling is enabled before attach, so the helper starts active once attached to the
        // edit box.
        hashTagHelper.attach();

        // 5. 注册按键与文本变化监听
        mMediaCommentEditText.setOnKeyListener(this::onBackspaceKey);
        // The panel is its own TextWatcher, so each edit reparses links and can resize the panel
        // through afterTextChanged.
        mMediaCommentEditText.addTextChangedListener(this);

        // 6. 注册表情切换代理
        mMediaCommentEditText.setDelegate(new ShowEmojiEditText.EmojiToggleDelegate() {

            /** 处理返回键，收起输入面板。 */
            @Override
            public boolean onBackPressed() {
                // Back pressed inside the edit box follows the same path as the panel's own back
                // handling.
                return handleBackPress();
            }

            /** 输入框宽度动画是否正在进行中。 */
            @Override
            public boolean isAnimating() {
                // Lets the edit box know a width animation from animateEditWidth is still running.
                return widthAnimator != null && widthAnimator.isRunning();
            }

            /**
             * 切换表情面板与键盘。
             * <p>- {@code show=true}：隐藏键盘，之后恢复输入框焦点与光标
             * <p>- {@code show=false}：展开面板或弹出键盘
             *
             * @param show {@code true} 显示表情面板并隐藏键盘
             */
            @Override
            public void onToggleEmoji(boolean show) {
                // The cursor is captured before any focus change, because clearing focus or hiding
                // the keyboard can move it.
                int position = mMediaCommentEditText.getSelectionStart();
                if (show) {
                    // Focus is cleared and the box made unfocusable so hiding the keyboard does
                    // not refocus it; the posted restore then re-enables touch focus and puts the
                    // cursor back, e.g. at index 5.
                    mMediaCommentEditText.clearFocus();
                    mMediaCommentEditText.setFocusable(false);
                    KeyboardUtils.hideKeyboard(mMediaCommentEditText);
                    mMediaCommentEditText.post(() -> restoreFocus(position));
                } else if (emojiView != null && emojiView.hasSearchFocus()) {
                    emojiView.clearFocus();
                    updateLayoutHeight(true, keyboardHeight);
                } else if (mMediaCommentEditText.hasFocus()) {
                    // The edit box keeps focus here, so the panel only re-expands and the cursor
                    // is restored on the next frame.
                    updateLayoutHeight(true, keyboardHeight);
                    mMediaCommentEditText.post(() -> restoreCursor(position));
                } else {
                    // With no focus anywhere, the box is refocused at the saved cursor and the
                    // keyboard is requested; the keyboard callback then does the layout work.
                    mMediaCommentEditText.requestFocus();
                    mMediaCommentEditText.setFocusable(true);
                    mMediaCommentEditText.setSelection(position);
                    KeyboardUtils.showKeyboard(mMediaCommentEditText);
                }
            }

            private void restoreFocus(int position) {
                mMediaCommentEditText.setFocusableInTouchMode(true);
                mMediaCommentEditText.requestFocus();
                mMediaCommentEditText.setSelection(position);
            }

            private void restoreCursor(int position) {
                mMediaCommentEditText.setSelection(position);
            }
        });

        // 7. 初始化链接预览并注册延迟刷新回调
        mAppLink.resetColors();
        mAppLink.setDelegate(new AppLinkHeadView.HeadViewDelegate() {
            @Override
            public boolean canAnimate() {
                return true;
            }

            /** AppLinkHeadView 显隐变化时延迟 200ms 重新计算总高度。 */
            @Override
            public void onVisibilityToggled(boolean show) {
                // Posting first, then debouncing, means a burst of visibility toggles yields a
                // single height refresh 200 ms after the last one.
                post(() -> scheduleRefresh());
            }

            /** 移除之前的刷新 Runnable，然后延迟 200ms 执行新的刷新。 */
            private void scheduleRefresh() {
                // Removing the pending runnable before reposting keeps at most one refresh queued.
                removeCallbacks(refreshRunnable);
                postDelayed(refreshRunnable, 200L);
            }
        });

        // 8. 收起按钮扩大触摸区域并设置默认选中状态
        mCollapse.setSelected(true);
        // Posted because getHitRect gives empty bounds until the button has been laid out.
        mCollapse.post(this::expandCollapseTouchArea);
    }

    // ===== 面板视图 =====

    /** 表情面板 View，首次需要时创建。 */
    private EmojiView emojiView;

    /**
     * 添加表情 Tab 栏监听：选中 Tab 时若键盘弹出，则隐藏键盘并重新计算高度。
     */
    private void bindEmojiTabs() {
        // Choosing an emoji tab while the keyboard is up hides it; updateLayoutHeight(false, 0)
        // still keeps the keyboard-sized area if the emoji flag is on.
        emojiView.addTabsListener(new ScaleTabsLayout.Listener() {
            @Override
            public void onDragStart(@NonNull Object draggedTab) {
            }

            @Override
            public void onTabMoved(@NonNull Object movedTab, @NonNull Object targetTab) {
            }

            @Override
            public void onTabSelected(int position, @Nullable Object tab) {
                if (panelShown) {
                    hideKeyboard();
                    updateLayoutHeight(false, 0);
                }
            }

            @Override
            public void onDragEnd() {
            }
        });
        // Dark styling is applied in the same delayed call, so it appears 600 ms after the panel
        // is created.
        emojiView.applyDarkMode();
    }

    /** 以当前键盘高度展开面板。 */
    private void expandForInput() {
        updateLayoutHeight(true, keyboardHeight);
    }

    /** 按当前状态重新计算面板高度。 */
    private void refreshHeight() {
        // The panel stays expanded when either the keyboard or the emoji panel is showing.
        updateLayoutHeight(panelShown || mMediaCommentEditText.isShowEmoji(), keyboardHeight);
    }

    /** 键盘弹出/收起状态变化时调用。 */
    private void onKeyboardStateChanged(boolean show, int height) {
        // A disabled panel ignores keyboard events entirely, including the first one, so it keeps
        // its current layout.
        if (disabled) {
            return;
        }
        // Only a real state change is acted on; a new height reported while the state is unchanged
        // is not applied here.
        if (panelShown != show) {
            panelShown = show;
            // Keyboard hidden while the box is narrowed but emoji is not shown, with focus still
            // in the box or emoji search: restore full width, show siblings, shrink to content and
            // stop.
            if (!show && mMediaCommentEditText.isShowDrawable() && !mMediaCommentEditText.isShowEmoji()) {
                boolean flag;
                if (emojiView != null && emojiView.hasSearchFocus()) {
                    flag = true;
                } else {
                    flag = mMediaCommentEditText.hasFocus();
                }
                if (flag) {
                    animateEditWidth(false);
                    delegate.setSiblingsShown(false, true, 0);
                    updateLayoutHeight(false, 0);
                    mMediaCommentEditText.setShowEmoji(false);
                    return;
                }
            }
            // Otherwise the box narrows when the keyboard is up or the drawable is shown; e.g.
            // keyboard up sets the width to collapsedWidth, hides siblings and adds the keyboard
            // height.
            animateEditWidth(panelShown || mMediaCommentEditText.isShowDrawable());
            delegate.setSiblingsShown(show, panelShown || mMediaCommentEditText.isShowDrawable() ? false : true, height);
            updateLayoutHeight(panelShown, height);
            // When the keyboard returns while the emoji flag is still set, the flag is cleared so
            // the keyboard takes over that space.
            if (mMediaCommentEditText.hasFocus() && panelShown && mMediaCommentEditText.isShowEmoji()) {
                mMediaCommentEditText.setShowEmoji(false);
            }
        }
    }

    /**
     * 退格键按下时，由 AitHelper.tryRemoveAit 决定是否消费事件。
     *
     * @return  {@code true} 消费事件，{@code false} 继续传递
     */
    private boolean onBackspaceKey(View keyView, int key, KeyEvent keyEvent) {
        // Only backspace key-down reaches tryRemoveAit; key-up and every other key return false
        // and are handled normally.
        if (key == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            return aitHelper.tryRemoveAit();
        }
        return false;
    }

    /** 左右各扩大收起按钮的触摸区域 10dp。 */
    private void expandCollapseTouchArea() {
        Rect collapseBounds = new Rect();
        mCollapse.getHitRect(collapseBounds);
        // The hit rectangle is widened by BaseAndroidUtilities.dp(10) on the left and right only;
        // top and bottom stay unchanged.
        int offset = BaseAndroidUtilities.dp(10.0f);
        collapseBounds.left -= offset;
        collapseBounds.right += offset;
        // The delegate is installed on mRoot, so it only sees touches that mRoot receives.
        mRoot.setTouchDelegate(new TouchDelegate(collapseBounds, mCollapse));
    }

    /** 按收起状态重新计算面板高度。 */
    public void hidePanel() {
        // Shrinks to link preview plus edit box, unless the emoji flag still keeps the
        // keyboard-sized area.
        updateLayoutHeight(false, 0);
    }

    /** 应用宽度动画的每一帧值到输入框的 LayoutParams。 */
    private void applyAnimatedWidth(ValueAnimator valueAnimator) {
        // Each frame writes the animated value into the layout params and requests layout, so the
        // ConstraintLayout reflows as the width changes.
        mMediaCommentEditText.getLayoutParams().width = (Integer) valueAnimator.getAnimatedValue();
        mMediaCommentEditText.requestLayout();
    }

    /** 动画过程中按播放进度切换收起按钮与输入框图标的显隐。 */
    private void updateCollapseVisibility(boolean expanding, ValueAnimator valueAnimator) {
        // Fraction of the 200 ms run played so far; e.g. 100 ms gives 0.5, the point where the
        // button hides on the way back to full width.
        float played = valueAnimator.getCurrentPlayTime() * 1.0f / valueAnimator.getDuration();
        if (played >= 0.5f && !expanding) {
            if (mCollapse.getVisibility() != View.INVISIBLE) {
                mCollapse.setVisibility(View.INVISIBLE);
                mMediaCommentEditText.setShowDrawable(false);
            }
        } else if (valueAnimator.getCurrentPlayTime() >= valueAnimator.getDuration() && expanding && mCollapse.getVisibility() != View.VISIBLE) {
            mCollapse.setVisibility(View.VISIBLE);
            mMediaCommentEditText.setShowDrawable(true);
        }
    }

    /** 输入框宽度渐变动画，expand 为 true 时过渡到 collapsedWidth，否则过渡到 fullWidth。 */
    private void animateEditWidth(boolean expand) {
        // Returns early when the measured width already equals the target width for this
        // direction.
        if (expand && mMediaCommentEditText.getMeasuredWidth() == collapsedWidth || !expand && mMediaCommentEditText.getMeasuredWidth() == fullWidth) {
            return;
        }
        // The first call records the box's current width as fullWidth, so it must happen while the
        // box is at full width.
        if (fullWidth == 0) {
            fullWidth = mMediaCommentEditText.getWidth();
        }
        if (collapsedWidth == 0) {
            // Narrowed width leaves room for the collapse button; e.g. fullWidth 1000 with
            // getDp48() returning 96 gives 904.
            collapsedWidth = fullWidth - BaseLayout.getDp48();
        }
        if (widthAnimator != null && widthAnimator.isRunning()) {
            // A running animation is cancelled so two animators never write the width together;
            // the new one starts from the current, possibly mid-animation, width.
            widthAnimator.cancel();
        }
        widthAnimator = ObjectAnimator.ofInt(mMediaCommentEditText, "width", mMediaCommentEditText.getWidth(), expand ? collapsedWidth : fullWidth);
        widthAnimator.setDuration(200L);
        widthAnimator.addUpdateListener(animation -> applyAnimatedWidth(animation));
        widthAnimator.addUpdateListener(animation -> updateCollapseVisibility(expand, animation));
        widthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        widthAnimator.start();
    }

    /**
     * 懒加载创建表情面板 EmojiView，放在输入框下方；已创建则直接显示。
     */
    private void createEmojiView() {
        if (emojiView == null) {
            // Created lazily, so it only exists after the first expansion; later calls just make
            // it visible again.
            emojiView = new EmojiView(getContext(), new EmojiPanelConfig.FullPanelConfig(false, true, true, true));
            // Until this delayed bind runs 600 ms after creation, choosing a tab does not hide the
            // keyboard.
            emojiView.postDelayed(this::bindEmojiTabs, 600L);
            emojiView.setPadding(0, BaseLayout.getDp8(), 0, 0);
            // 面板高度：键盘高度减去额外预留区域
            ConstraintLayout.LayoutParams _lp = new Constraints.LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight - extraHeight);
            // Constrained below the edit box, so it fills the keyboard-sized space that
            // updateLayoutHeight adds beneath the box.
            _lp.topToBottom = mMediaCommentEditText.getId();
            mRoot.addView(emojiView, _lp);
            emojiView.setDelegate(new AbsVPView.EmojiViewDelegate() {
                /** "/DEL" 模拟退格键，其余 emoji 替换输入框当前选区。 */
                @Override
                public void onQueryChanged(String emoji) {
                    if (TextUtils.isEmpty(emoji)) {
                        return;
                    }

                    if (emoji.equals("/DEL")) {
                        // A down and up DEL pair goes through the edit box's key listener, so the
                        // emoji panel's delete also removes whole @ mentions.
                        mMediaCommentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        mMediaCommentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

                    } else {
                        Editable text = mMediaCommentEditText.getText();
                        if (text == null) {
                            return;
                        }
                        // The selection is ordered and clamped at zero, so a selection 7..3 or
                        // 3..7 both replace characters 3 to 7 with the emoji.
                        int start = Math.max(Math.min(mMediaCommentEditText.getSelectionStart(), mMediaCommentEditText.getSelectionEnd()), 0);
                        int end = Math.max(mMediaCommentEditText.getSelectionStart(), mMediaCommentEditText.getSelectionEnd());
                        text.replace(start, end, emoji);
                    }
                }

                /** 自定义 emoji 选中，委托给 MediaCommentEditText.insertEmoji。 */
                @Override
                public void onEmojiSent(Emoji emoji, long embCode, int emojiSize, String lottie) {
                    // Custom emoji go through insertEmoji, which also receives the code, size and
                    // lottie data.
                    mMediaCommentEditText.insertEmoji(emoji, embCode, emojiSize, lottie);
                }

                /** 贴纸选中不做处理。 */
                @Override
                public void onStickerSelected(View view, StickerInfo sticker, boolean isLottie) {
                }

                /** 复用默认实现。 */
                @Override
                public int[] getPositions() {
                    // Panel positions are computed by EmojiPanelPadding from this delegate.
                    return EmojiPanelPadding.computePadding(this);
                }

                /** 获取当前的会话 ID，无会话时返回空字符串。 */
                @Override
                public String getDialogId() {
                    // An empty dialog id is passed when no conversation has been set.
                    return conversation != null ? conversation.getNormalizedDialogId() : "";
                }
            });
        } else {
            // Undoes the INVISIBLE set by collapsePanel when the panel is shown again.
            emojiView.setVisibility(VISIBLE);
        }
    }

    /** 隐藏键盘。 */
    private void hideKeyboard() {
        // Uses this view's window token, so it works wherever focus currently sits in the window.
        KeyboardUtils.hideKeyboardFromWindow(getWindowToken());
    }

    // ===== Host Activity 生命周期监听 =====
    /** 未使用。 */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedState) {
    }

    /** 未使用。 */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    /** 未使用。 */
    @Override
    public void onActivityResumed(Activity activity) {
    }

    /**
     * Activity 暂停时收起输入面板。
     *
     * @param activity 暂停的 Activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        // Callbacks are registered on the Application, so this runs when any activity pauses, not
        // only the host.
        collapsePanel();
    }

    /** 未使用。 */
    @Override
    public void onActivityStopped(Activity activity) {
    }

    /** 未使用。 */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle savedState) {
    }

    /** 未使用。 */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    // ===== 生命周期 =====

    /**
     * View Attached 到 Window 时：
     * <p>1. 注册 Activity 生命周期监听。
     * 2. 在 MainActivity / ScheduledMessageActivity 中把软键盘模式切为 AdjustPan。
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 注册 Activity 生命周期联动
        ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
        if (getContext() instanceof VActivity) {
            VActivity baseActivity = (VActivity) getContext();
            if (baseActivity instanceof MainActivity || baseActivity instanceof ScheduledMessageActivity) {
                // Both MainActivity and ScheduledMessageActivity switch to adjust-pan here, but
                // onDetachedFromWindow switches only MainActivity back to adjust-resize.
                baseActivity.removeAdjustResize();
                baseActivity.requestAdjustPan();
            }
        }
    }

    /**
     * View Detached 时：
     * <p>1. 在 MainActivity 中把软键盘模式切回 AdjustResize。
     * 2. 重置 @ 联想助手。
     * 3. 释放 # 联想助手。
     * 4. 注销 KeyboardHelper 监听。
     * 5. 注销输入框监听与 Activity 生命周期监听。
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 1. 恢复软键盘模式
        if (getContext() instanceof VActivity) {
            VActivity baseActivity = (VActivity) getContext();
            if (baseActivity instanceof MainActivity) {
                baseActivity.removeAdjustPan();
                baseActivity.requestAdjustResize();
            }
        }
        // 2. 重置 @ 联想助手
        if (aitHelper != null) {
            // Each helper is null-checked, so detaching before initialization finished does not
            // touch missing objects.
            aitHelper.reset();
        }
        // 3. 释放 # 联想助手
        if (hashTagHelper != null) {
            hashTagHelper.release();
        }
        // 4. 注销键盘监听
        if (keyboardHelper != null) {
            keyboardHelper.unregisterListener();
        }
        // 5. 取消监听
        mMediaCommentEditText.removeTextChangedListener(this);
        mMediaCommentEditText.setOnKeyListener(null);
        mMediaCommentEditText.setOnFocusChangeListener(null);
        // 移除 Activity 生命周期联动
        ((Application) getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * 重新计算面板高度：链接预览 + 输入框，展开时再加上键盘高度。
     *
     * @param show   {@code true} 表示展开面板（必要时创建表情面板）
     * @param height 键盘的实际高度（px），仅在 show 为 true 时记录
     */
    public void updateLayoutHeight(boolean show, int height) {
        // Reset first so createEmojiView, called just below, unboxes a non-null value.
        extraHeight = 0;
        if (show) {
            // The height is stored only when expanding, so collapse calls keep the last keyboard
            // height for later refreshes and for the emoji panel.
            keyboardHeight = height;
            createEmojiView();
        }
        ViewGroup.LayoutParams _plp = getLayoutParams();
        if (_plp != null) {
            int oldHeight = _plp.height;
            // Base height comes from measured heights; e.g. preview 0 and edit box 120 px give
            // 120, plus 800 px of keyboard gives 920 when expanded.
            _plp.height = mAppLink.getMeasuredHeight() + mMediaCommentEditText.getMeasuredHeight();
            // A collapse while the emoji flag is on still reserves the keyboard height, so the
            // emoji panel keeps its space.
            if (show || mMediaCommentEditText.isShowEmoji()) {
                _plp.height += keyboardHeight;
                // With emoji search focused and the keyboard up, another keyboardHeight is added:
                // 120 + 800 + 800 = 1720, room for both the panel and the keyboard.
                if (panelShown && emojiView != null && emojiView.hasSearchFocus()) {
                    _plp.height += keyboardHeight - extraHeight;
                }
            }
            // The params are changed in place, and a layout pass is requested only when the height
            // actually changed.
            if (_plp.height != oldHeight) {
                requestLayout();
            }
        }
    }

    /**
     * 获取输入框的文本内容。
     *
     * @return 输入框内的文本
     */
    public CharSequence getText() {
        return mMediaCommentEditText.getText();
    }

    /**
     * 获取当前链接预览信息。
     *
     * @return LinkPreviewInfo 实例，mAppLink 为 null 时返回 null
     */
    public LinkPreviewInfo getLinkPreviewInfo() {
        return mAppLink != null ? mAppLink.getLinkPreviewInfo() : null;
    }

    /**
     * 获取输入框实例。
     *
     * @return MediaCommentEditText 实例
     */
    public EditText getEditText() {
        return mMediaCommentEditText;
    }

    /**
     * 获取获取焦点的 View。
     *
     * @return 输入框自身（与 getEditText 返回相同实例）
     */
    public View getFocusView() {
        return mMediaCommentEditText;
    }

    /**
     * 设置 InputPanelDelegate。
     *
     * @param delegate 与容器通信的代理实现
     */
    public void setDelegate(InputPanelDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 禁用面板，禁用后键盘事件不再触发面板变化。
     *
     * @param disable {@code true} 禁用，{@code false} 启用
     */
    public void setDisable(boolean disable) {
        this.disabled = disable;
    }

    /**
     * 第一次设置当前会话，之后再调用不做处理；null 会被忽略。
     * <p>设置后同步给 AitHelper。
     *
     * @param conversation 当前聊天会话
     */
    public void setConversation(Conversation conversation) {
        // Only the first non-null conversation is kept; later calls, including different
        // conversations, are ignored and the @ helper stays bound to the first.
        if (conversation != null && this.conversation == null) {
            this.conversation = conversation;
            aitHelper.bindConversation(conversation);
        }
    }

    /**
     * 隐藏当前弹出的 @ 联想。
     */
    public void resetAit() {
        if (aitHelper != null) {
            aitHelper.hideSuggestions();
        }
    }

    /**
     * 收起输入面板。
     * <p>1. 关闭表情与输入框图标显示，允许触摸获取焦点。
     * 2. 若键盘已经弹出则收起键盘，否则隐藏表情面板、恢复输入框宽度与兄弟视图并重新计算高度。
     */
    public void collapsePanel() {
        mMediaCommentEditText.setShowEmoji(false);
        mMediaCommentEditText.setShowDrawable(false);
        mMediaCommentEditText.setFocusableInTouchMode(true);
        // With the keyboard up only the keyboard is hidden; the rest follows when KeyboardHelper
        // reports the hide through onKeyboardStateChanged.
        if (panelShown) {
            hideKeyboard();
        } else {
            if (emojiView != null) {
                // INVISIBLE rather than GONE, so createEmojiView can bring back the same instance.
                emojiView.setVisibility(View.INVISIBLE);
            }
            animateEditWidth(false);
            if (delegate != null) {
                delegate.setSiblingsShown(false, true, 0);
            }
            updateLayoutHeight(false, 0);
        }
    }


    /**
     * 当前键盘是否弹出。
     *
     * @return {@code true} 表示键盘已弹出
     */
    public boolean isPanelShown() {
        return panelShown;
    }

    /**
     * 拦截返回键。
     * <p>若键盘或表情面板当前展示，则收起面板并消费事件；否则返回 false。
     *
     * @return {@code true} 事件已被消费，{@code false} 继续向上分发
     */
    public boolean handleBackPress() {
        // The event is consumed only when the keyboard or the emoji panel is showing.
        if (!panelShown && !mMediaCommentEditText.isShowEmoji()) {
            return false;
        } else {
            collapsePanel();
            return true;
        }
    }

    /**
     * 设置输入框文本和链接预览。
     * <p>设置文本期间暂时关闭 AitHelper，之后延迟调用 hidePanel 刷新高度。
     *
     * @param text 要设置的文本，为 null 时清空输入框
     * @param linkPreviewInfo 链接预览信息
     */
    public void setContent(CharSequence text, LinkPreviewInfo linkPreviewInfo) {
        if (text != null) {
            if (aitHelper != null) {
                // The @ helper is switched off around setText and switched back on after it.
                aitHelper.setEnabled(false);
            }
            if (linkPreviewInfo != null && !TextUtils.isEmpty(text)) {
                // The link is parsed with its disable flag only when preview info is given and the
                // text is non-empty; setText then also runs afterTextChanged, which parses again.
                mAppLink.parseLinkWithFlag(text.toString(), linkPreviewInfo.mIsDisable);
            }
            mMediaCommentEditText.setText(text);
            if (aitHelper != null) {
                aitHelper.setEnabled(true);
            }
            // The cursor goes to the end; e.g. 12 characters put it at index 12.
            mMediaCommentEditText.setSelection(text.length());
        } else {
            mMediaCommentEditText.setText("");
        }
        // Posted so the height is recomputed after the new text has been applied.
        post(() -> hidePanel());
    }

    // ===== TextWatcher 实现 =====

    /**
     * 文本变化前回调，无需处理。
     */
    @Override
    public void beforeTextChanged(CharSequence text, int startIndex, int countAfter, int afterCount) {
    }

    /**
     * 文本变化后解析链接预览并调整高度。
     * <p>
     * 行数发生变化且键盘或表情面板展示时，展开面板；否则按内容重新计算高度。
     */
    @Override
    public void afterTextChanged(Editable text) {
        mAppLink.parseLink(text.toString());
        // A change in line count while expanded re-expands on the next frame; e.g. going from 1 to
        // 2 lines with the keyboard up calls expandForInput.
        if (lineCount != mMediaCommentEditText.getLineCount() && (panelShown || mMediaCommentEditText.isShowEmoji())) {
            post(() -> expandForInput());
        } else {
            ViewGroup.LayoutParams _plp = getLayoutParams();
            if (_plp != null) {
                // Resetting to WRAP_CONTENT lets the view be measured by content before the posted
                // refresh sets an exact height.
                _plp.height = LayoutParams.WRAP_CONTENT;
            }
            post(() -> refreshHeight());
        }
        // Stored after the check, so the next edit compares against this edit's line count.
        lineCount = mMediaCommentEditText.getLineCount();
    }

    /**
     * 文本变化中回调，无需处理。
     */
    @Override
    public void onTextChanged(CharSequence text, int startIndex, int beforeLength, int countChars) {
    }

    /**
     * 点击事件，仅响应收起按钮。
     *
     * @param clickedView 被点击的控件
     */
    @OnClick({R.id.edit_collapse})
    void click(View clickedView) {
        // The id check keeps any other id bound to this handler from collapsing the panel.
        if (clickedView.getId() == R.id.edit_collapse) {
            collapsePanel();
        }
    }
}
