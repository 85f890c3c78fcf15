/*
 * A bottom tab bar that inflates one equal-width item per addTab call, wraps it in a TabItem, and
 * keeps the items in insertion order. Clicks go through a 200 ms window on a main-thread Handler.
 * A first tap is held as pendingTapItem, and a second tap on the same tab within the window
 * becomes a double tap, while a tap on another tab becomes an immediate single tap. TabItem drives
 * each tab's badge, small dot, tap animation, selected state and, for the settings tab, the owner
 * avatar. While attached, the layout subscribes to three EventBus user-update topics so the
 * settings avatar reloads.
 */
package com.im.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.im.R;
import com.im.chat.recent.bubble.DragBubbleHelper;
import com.im.common.ktx.ViewExtKt;
import com.im.common.view.LottieAnimView;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.common.view.tintview.TintSelectHeadImageView;

import java.util.ArrayList;
import java.util.List;

public class MainTabLayout extends LinearLayout {
    /**
     * Serves as the subscriber key, so unsubscribe removes exactly what onAttachedToWindow
     * subscribed.
     */
    private final String TAG = MainTabLayout.class.getSimpleName();
    /**
     * Count value that makes setBadgeCount show "!". Any other negative count shows only the small
     * dot.
     */
    public static final int BADGE_ALERT = -274;
    /**
     * Positions in this list match addTab order, and getTab and setItemSelected index into it.
     */
    List<TabItem> items = new ArrayList<>();
    /**
     * Set only by setItemSelected. handleDoubleTap compares against it to report whether the
     * double-tapped tab is the current one.
     */
    TabItem selectedItem;  // 当前TabItem

    /**
     * onTabClick is called on a long press. The two tap callbacks return true to make the tab play
     * its tap animation.
     */
    public interface TableClickListener {
        void onTabClick(TabItem tab);
        boolean onTabSingleTap(TabItem tab);
        boolean onTabDoubleTap(TabItem tab, boolean selected);
    }

    public interface PopDragListener {
        void onPopDrag(int itemId);
    }

    public MainTabLayout(Context context) {
        this(context, null);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void removeAllViews() {
        // Clears the items together with the child views so list positions stay in step with the
        // views.
        this.items.clear();
        super.removeAllViews();
    }

    /**
     * While this is null, taps and long presses are ignored.
     */
    TableClickListener clickListener;
    public void setTableClickListener(TableClickListener l) {
        this.clickListener = l;
    }

    public static final int DOUBLE_TAP_DELAY_MS = 200;
    TabItem pendingTapItem;
    /**
     * A delayed message with what 1 carrying the tab arrives only if no second tap came within the
     * window, so it is handled as a single tap.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleSingleTap((TabItem) msg.obj);
        }
    };

    /**
     * Clears the pending tap and every queued message, so a tap that is already scheduled cannot
     * fire again.
     */
    private void handleSingleTap(TabItem tab) {
        pendingTapItem = null;
        handler.removeCallbacksAndMessages(null);
        if (clickListener.onTabSingleTap(tab)) {
            tab.playTapAnimation();
        }
    }

    private void handleDoubleTap(TabItem tab) {
        pendingTapItem = null;
        // Compares by item id. For example, double-tapping the settings tab while it is selected
        // passes true.
        boolean selected = selectedItem != null && tab.getItemId() == selectedItem.getItemId();
        handler.removeMessages(tab.getItemId());
        if (clickListener.onTabDoubleTap(tab, selected)) {
            tab.playTapAnimation();
        }
    }

    /**
     * One callback instance is registered for all three user-update topics.
     */
    private final EventBus.EventCallback userInfoListener = new MainTabEventListener(this);

    public static void onUserInfoUpdated(MainTabLayout tabLayout, EventBus.Event e) {
        tabLayout.refreshSettingsTab(e);
    }

    /**
     * A null event is ignored. Only the first settings tab found reloads its avatar.
     */
    private void refreshSettingsTab(EventBus.Event e) {
        if(null == e) {
            return;
        }
        for (TabItem tab : items) {
            if (tab.getItemId() == R.id.nv_menu_settings) {
                tab.avatarView.reloadOwnerAvatar(false);
                return;
            }
        }
    }

    public void addTab(int tabId, int drawableId, String name) {
        this.addTab(tabId, drawableId, name, null);
    }

    public void addTab(int tabId, int drawableId, String name, PopDragListener popDragListener) {
        // The view is inflated without a parent, so its layout params are set here. A width of 0
        // with weight 1 gives each tab an equal share of the bar's width.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.main_table_item, null);
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        view.setLayoutParams(layoutParams);
        addView(view);
        TabItem tabItem = new TabItem(view, new TabItem.TabItemListener() {
            @Override
            public void onItemClick(TabItem tab) {
                if (clickListener == null) return;
                // a second tap while the first one is still pending counts as a double tap
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                    // A tap on a different tab inside the window drops the pending tab. For
                    // example, tapping Chats and then Contacts within 200 ms means Chats never
                    // gets its single tap, and Contacts gets onTabSingleTap at once.
                    if (pendingTapItem == tab) {
                        handleDoubleTap(tab);
                    } else {
                        handleSingleTap(tab);
                    }
                } else {
                    // On a first tap, the tab is remembered and a single tap is scheduled for 200
                    // ms later.
                    pendingTapItem = tab;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = tab;
                    handler.sendMessageDelayed(msg, DOUBLE_TAP_DELAY_MS);
                }
            }

            @Override
            public void onItemLongClick(TabItem tabItem) {
                if (clickListener == null) return;
                // A long press skips the tap window and does not cancel a tap that is already
                // pending.
                clickListener.onTabClick(tabItem);
            }
        });
        tabItem.setPopDragListener(popDragListener);
        // bind sets the root view's id to tabId, which getItemId, setBadgeCount and the settings
        // checks all rely on.
        tabItem.bind(tabId, drawableId, name);
        items.add(tabItem);
    }

    public TabItem getTab(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position < 0 || items.size() <= position) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Every tab whose id matches is updated, not just the first.
     */
    public void setBadgeCount(int tabId, int count) {
        for (TabItem tab : items) {
            if (tab.getItemId() == tabId) {
                tab.setBadge(count);
            }
        }
    }

    /**
     * Only the settings tab reacts. The other tabs ignore refreshSettingsIcon.
     */
    public void refreshAllTabs() {
        for (TabItem tab : items) {
            tab.refreshSettingsIcon();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes on each attach, and the matching unsubscribes run on detach with the same
        // TAG.
        EventBus.getInstance().subscribe("USER_UPDATE_PHOTO", TAG, false, userInfoListener);
        EventBus.getInstance().subscribe("USER_UPDATE_NICK", TAG, false, userInfoListener);
        EventBus.getInstance().subscribe("user_info_updated", TAG, false, userInfoListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unsubscribe("USER_UPDATE_PHOTO", TAG);
        EventBus.getInstance().unsubscribe("USER_UPDATE_NICK", TAG);
        EventBus.getInstance().unsubscribe("user_info_updated", TAG);
    }

    /**
     * A position outside the list deselects every tab and leaves selectedItem unchanged.
     */
    public void setItemSelected(int position) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            TabItem item = items.get(i);
            if(i == position) {
                selectedItem = item;
                item.setSelectedState(true);
            } else {
                item.setSelectedState(false);
            }
        }
    }

    /**
     * Wraps one inflated tab view and its child views. The root view's id is the tab id.
     */
    public static class TabItem {
        LottieAnimView animView;
        View smallDotView;
        TextView nameView;
        TextView badgeView; // 数字红点badge
        /**
         * Last count given to setBadge. onPopDragResult uses it to decide whether to show the
         * badge again.
         */
        int badgeCount;

        TintSelectHeadImageView avatarView;

        View view;
        Animator.AnimatorListener animatorListener;
        TabItemListener listener;
        PopDragListener popDragListener;
        /**
         * Animation asset name, set only for the session and contacts tabs. Tabs without it get a
         * scale animation on tap instead.
         */
        String tag;

        public interface TabItemListener {
            void onItemLongClick(TabItem tab);
            void onItemClick(TabItem tab);
        }

        public TabItem(View view, TabItemListener l) {
            this.view = view;
            this.listener = l;
            // Clicks go through the listener field with a null check, while long presses call the
            // passed listener directly and always consume the event.
            view.setOnClickListener(this::onClick);
            view.setOnLongClickListener((v)->onLongClick(l, v));

            this.avatarView = view.findViewById(R.id.iv_icon);
            this.animView = view.findViewById(R.id.anim_view);
            this.nameView = view.findViewById(com.zenlenix.R.id.tv_name);
            this.badgeView = view.findViewById(R.id.tv_pop);
            ViewExtKt.setTextBold(badgeView, true);
            this.smallDotView = view.findViewById(R.id.small_pop_v);
        }

        /** 拖拽松手回调 */
        private void onPopDragResult(Boolean dismissed) {
            // When the callback gets false, the drag listener is told the session tab id. When it
            // gets true, the badge reappears only if the last count was positive.
            if (!dismissed) {
                if (popDragListener != null) {
                    popDragListener.onPopDrag(R.id.nv_menu_session);
                }
            } else if (badgeCount > 0) {
                badgeView.setVisibility(VISIBLE);
            }
        }

        private void onClick(View v) {
            if (listener == null) return;
            listener.onItemClick(this);
        }

        private boolean onLongClick(TabItemListener listener, View v) {
            listener.onItemLongClick(this);
            return true;
        }

        /**
         * Shows exactly one of the animation view and the static icon.
         */
        private void setAnimVisible(boolean isVisible) {
            if (isVisible) {
                animView.setVisibility(VISIBLE);
                avatarView.setVisibility(GONE);
            } else {
                avatarView.setVisibility(VISIBLE);
                animView.setVisibility(View.GONE);
            }
        }

        /**
         * Zero hides both badge and dot. A positive count shows the number, capped as "99+".
         * BADGE_ALERT shows "!", and any other negative shows only the dot. For example, 7 shows
         * "7" with no padding, and 150 shows "99+" with 4dp padding.
         */
        private void setBadge(int count) {
            badgeCount = count;
            if (0 == count) {
                badgeView.setVisibility(GONE);
                badgeView.setText("0");
                smallDotView.setVisibility(GONE);
                // On the session tab, a zero count also cancels any drag in progress on the badge.
                if (view.getId() == R.id.nv_menu_session) {
                    DragBubbleHelper.cancelDrag(badgeView);
                }
            } else if (count > 0) {
                smallDotView.setVisibility(GONE);

                // On the session tab, a badge that is being dragged stays as the drag left it, and
                // only the count and text are updated.
                if (view.getId() == R.id.nv_menu_session) {
                    // 如果正在被拖拽，不强制显示
                    if (!DragBubbleHelper.isDragging(badgeView)) {
                        badgeView.setVisibility(VISIBLE);
                    }
                } else {
                    badgeView.setVisibility(VISIBLE);
                }

                // Counts of two or more digits get 4dp of padding on both sides.
                int rightPadding = count < 10 ? 0 : ApplicationUtil.getDimensionInt(R.dimen.dp_4);
                badgeView.setPadding(rightPadding,0,rightPadding,0);
                if (count > 99) {
                    badgeView.setText("99+");
                } else {
                    badgeView.setText(""+count);
                }
            } else if(count == MainTabLayout.BADGE_ALERT) {
                smallDotView.setVisibility(GONE);
                badgeView.setVisibility(VISIBLE);
                badgeView.setText("!");
            } else {
                badgeView.setVisibility(GONE);
                smallDotView.setVisibility(VISIBLE);
            }
        }

        public void bind(int tabId, int drawableId, String name) {
            // Every tab gets the same badge background before the id-specific setup below.
            this.badgeView.setBackground(ShapeDrawables.strokedRoundRect(
                    ApplicationUtil.getDimensionInt(R.dimen.dp_1),
                    ApplicationUtil.getColorWithContext(R.color.white, badgeView.getContext()),
                    ApplicationUtil.getColorWithContext(R.color.negative, badgeView.getContext()),
                    ApplicationUtil.getDimensionInt(R.dimen.dp_7)));
            view.setId(tabId);
            nameView.setText(name);
            avatarView.setTag(tabId);
            // Only the session tab's badge is draggable, and releasing the drag reports to
            // onPopDragResult.
            if (tabId == R.id.nv_menu_session) {
                DragBubbleHelper.bindDragTouch(badgeView, ContextCompat.getColor(badgeView.getContext(), R.color.negative), this::onPopDragResult);

                this.avatarView.setImageResource(drawableId);
                this.tag = "tab-chats.json";
                this.animView.loadCompositionAsync(this.tag, null);
            } else if (tabId == R.id.nv_menu_contacts) {
                this.avatarView.setImageResource(drawableId);
                this.tag = "tab-contacts.json";
                this.animView.loadCompositionAsync(this.tag, null);
            } else if (tabId == R.id.nv_menu_settings) {
                // The settings tab shows the current user's avatar as a ring instead of
                // drawableId, using the same calls as refreshSettingsIcon.
                this.avatarView.updateOwnerUserInfo(CurrentUser.getUserId());
                this.avatarView.reloadOwnerAvatar(false);
                this.avatarView.setRingStyle(true);
            }
        }

        public int getItemId() {
            return this.view.getId();
        }

        /**
         * Deselecting also hides the animation. Selecting leaves the icon and animation visibility
         * as they are.
         */
        public void setSelectedState(boolean isSelected) {
            this.view.setSelected(isSelected);
            if (!isSelected) {
                setAnimVisible(false);
            }
        }

        public void playTapAnimation() {
            if (!TextUtils.isEmpty(this.tag)) {
                this.setAnimVisible(true);
                // The listener is attached only once per TabItem, so repeated taps do not stack
                // listeners. When the animation ends or is cancelled, the static icon comes back.
                if (null == animatorListener) {
                    this.animatorListener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setAnimVisible(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            setAnimVisible(false);
                        }
                    };
                    this.animView.addAnimatorListener(this.animatorListener);
                }
                this.animView.setAnimationKey(this.tag);
            } else {
                // Tabs without an asset name scale the icon from 1 to 0.8 and back to 1 over 300
                // ms.
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(
                        ObjectAnimator.ofFloat(avatarView, "scaleX", 1, 0.8f, 1),
                        ObjectAnimator.ofFloat(avatarView, "scaleY", 1, 0.8f, 1)
                );
                animSet.setDuration(300).start();
            }
        }

        public void refreshSettingsIcon() {
            if (this.view.getId() == R.id.nv_menu_settings) {
                this.avatarView.updateOwnerUserInfo(CurrentUser.getUserId());
                this.avatarView.reloadOwnerAvatar(false);
                this.avatarView.setRingStyle(true);
            }
        }

        public void setPopDragListener(PopDragListener popDragListener) {
            this.popDragListener = popDragListener;
        }
    }
}
