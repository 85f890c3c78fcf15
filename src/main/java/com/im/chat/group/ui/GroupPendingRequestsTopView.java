package com.im.chat.group.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycleDispatcher;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.group.activity.GroupJoinRequestListActivity;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.zenlenix.utils.EventBus;

import im.PendingGroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bar at the top of the group chat window that shows pending join requests.
 * <ol>
 * <li>Shows the avatars of up to three applicants whose requests are PENDING or READ.</li>
 * <li>Shows the number of pending requests.</li>
 * <li>Clicking the bar opens the join request list.</li>
 * <li>Clicking the close icon hides the bar and remembers the dismissed requests.</li>
 * </ol>
 * Data source: {@link GroupPermissionManager#obtainPendingMembers(long, int, PendingGroupMember.Type)}
 * with {@link PendingGroupMember.Type#JOIN_BY_TOKEN}, reloaded on "GROUP-PENDING-USER-UPDATE" events.
 */
public class GroupPendingRequestsTopView extends LinearLayout implements PanelLifecycle {

    private static final String TAG = "GroupPendingRequestsTopView";

    private final long currentUserId;
    private final int groupId;

    /** Avatar group widget count limit*/
    private final int avatarLimit = 3;
    /** Container for loading avatar widgets*/
    private FrameLayout container;
    /** Shows the number of pending requests*/
    private TextView tipView;
    /** List of pending members in GROUP*/
    private List<PendingGroupMember> pendingMembers = new ArrayList<>();
    /** Event Listener Key*/
    private final String listenerKey;

    public GroupPendingRequestsTopView(Context context, int groupId) {
        super(context);
        currentUserId = CurrentUser.getUserId();
        // The hash code makes the key unique per instance, so several bars can subscribe at once;
        // onDestroy unsubscribes with this same key.
        listenerKey = GroupPendingRequestsTopView.class.getName() + '-' + hashCode();

        this.groupId = groupId;

        initViews();
    }

    private void initViews() {
        // Hidden by default.
        setVisibility(GONE);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dp_40));
        // LayerDrawable.setLayerGravity needs API 23, so older devices get a plain white
        // background without the separator line.
        if (Build.VERSION.SDK_INT >= 23) {
            // Add separator lines
            GradientDrawable drawableComponent = new GradientDrawable();
            drawableComponent.setColor(getResources().getColor(R.color.color_music_line));
            drawableComponent.setSize(100, getResources().getDimensionPixelSize(R.dimen.dp_1));

            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(getResources().getColor(R.color.white));
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                    backgroundDrawable, drawableComponent
            });

            // Position the separator line at the top.
            layerDrawable.setLayerGravity(1, Gravity.TOP);
            setBackground(layerDrawable);
        } else {
            setBackgroundColor(getResources().getColor(R.color.white));
        }

        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.dp_16);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.dp_10);
        int paddingTB = getResources().getDimensionPixelSize(R.dimen.dp_8);
        setPadding(paddingLeft, paddingTB, paddingRight, paddingTB);

        // 1. Avatar container
        container = new FrameLayout(getContext());
        LayoutParams lpContainer = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(lpContainer);
        addView(container);

        // 2. Member request quantity TextView
        tipView = new TextView(getContext());
        // getDimensionPixelSize already converts sp to pixels, so the size is passed as PX to
        // avoid scaling it a second time.
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_14));
        tipView.setTextColor(getResources().getColor(R.color.title_font_main));
        // Zero width with weight 1 lets the text take all remaining space, which pushes the close
        // icon to the right end.
        LayoutParams lpTipView = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTipView.weight = 1;
        lpTipView.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);
        lpTipView.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);
        tipView.setLayoutParams(lpTipView);
        addView(tipView);

        // 3. Close icon
        ImageView ivClose = new ImageView(getContext());
        LayoutParams lpCloseSize = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_25),
                getResources().getDimensionPixelSize(R.dimen.dp_25));
        ivClose.setLayoutParams(lpCloseSize);
        int paddingSize = getResources().getDimensionPixelSize(R.dimen.dp_5);
        ivClose.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        ivClose.setImageResource(R.drawable.play_cancel);
        // bindListeners finds the close icon by this id.
        ivClose.setId(com.dorlalor.im.R.id.iv_close);
        addView(ivClose);

        // This must run after container and tipView are created, because refreshList fills both.
        refreshList();

        bindListeners();
    }

    private void bindListeners() {
        // Member status change
        EventBus.getInstance().subscribe("GROUP-PENDING-USER-UPDATE", listenerKey, false, new PendingRequestsEventListener(this));

        findViewById(com.dorlalor.im.R.id.iv_close).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                setVisibility(GONE);
                // Stores the create time of the first (newest) entry in the sorted list. refreshList
                // checks this same entry against the stored value. The icon is only visible while
                // pendingMembers is non-empty, so index 0 exists.
                GroupPermissionManager.getInstance().persistPendingCloseOperation(currentUserId, groupId,
                        pendingMembers.get(0).getCreateTime());
            }
        });

        // Clicks on the close icon go to its own listener and do not open the request list.
        setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                getContext().startActivity(GroupJoinRequestListActivity.getStartIntent(getContext(), groupId));
            }
        });
    }

    /**
     * Reloads the list when an update event for the current user arrives.
     */
    /** Called by PendingRequestsEventListener for each pending-user event. */
    static void dispatchUserUpdate(GroupPendingRequestsTopView owner, EventBus.Event event) {
        owner.onUserUpdate(event);
    }

    private void onUserUpdate(EventBus.Event event) {
        // Only events whose delay field equals the current user's id trigger a reload.
        if (event.delay != currentUserId) {
            return;
        }

        // Reload the pending member list.
        refreshList();
    }

    /**
     * Orders newer requests first.
     */
    private static int compareByCreateTime(PendingGroupMember d1, PendingGroupMember d2) {
        // The comparison avoids subtracting longs, which could overflow. A larger create time
        // sorts first: 200 vs 100 gives -1, so 200 comes first.
        if (d1.getCreateTime() == d2.getCreateTime()) {
            return 0;
        }

        return d1.getCreateTime() < d2.getCreateTime() ? 1 : -1;
    }

    private ViewGroup createAvatarView(int order, int itemSize, PendingGroupMember data) {
        // Draws a white circle that fills its bounds. The intrinsic size reports the bounds, so
        // the circle follows the square 24dp item container.
        Drawable backgroundDrawable = new Drawable() {
            private Paint paint;
            @Override
            public void draw(@NonNull Canvas canvas) {
                if (paint == null) {
                    paint = new Paint();
                    paint.setColor(getResources().getColor(R.color.white));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                }

                int centerX = getIntrinsicWidth() / 2;
                int centerY = getIntrinsicHeight() / 2;
                int radius = getIntrinsicWidth() / 2;
                canvas.drawCircle(centerX, centerY, radius, paint);
            }

            @Override
            public int getIntrinsicHeight() {
                return getBounds().height();
            }

            @Override
            public int getIntrinsicWidth() {
                return getBounds().width();
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };

        FrameLayout itemContainer = new FrameLayout(getContext());

        // Set the total width of a single avatar.
        int containerSize = getResources().getDimensionPixelSize(R.dimen.dp_24);

        // Size of the avatar inside the circular background.
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.dp_20);
        FrameLayout.LayoutParams lpContainer = new FrameLayout.LayoutParams(containerSize, containerSize);
        lpContainer.gravity = Gravity.CENTER_VERTICAL;
        // lpContainer is changed after it is set, but it is the same object, so the margin still
        // applies.
        itemContainer.setLayoutParams(lpContainer);
        // To display overlapping avatars, use leftMargin.
        lpContainer.leftMargin = itemSize == 3
                ? order * (containerSize / 2) : (int) (order * containerSize * 0.98f);
        itemContainer.setBackground(backgroundDrawable);

        HeadImageView ivHead = new HeadImageView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(avatarSize, avatarSize);
        lp.gravity = Gravity.CENTER;
        ivHead.setLayoutParams(lp);
        ivHead.setId(R.id.hiv);

            ivHead.loadBuddyAvatar(data.getUserInfo().getUserId(), data.getUserInfo().getName(), false);
        itemContainer.addView(ivHead);


        return itemContainer;
    }

    private void refreshList() {
        // Cleared first so repeated reloads do not pile up duplicate entries.
        pendingMembers.clear();

        // Requests to join by token.
        List<PendingGroupMember> pendingForJoinByToken = GroupPermissionManager.getInstance()
                .obtainPendingMembers(currentUserId, groupId, PendingGroupMember.Type.JOIN_BY_TOKEN);

        // Only requests that are still PENDING or READ are shown.
        if (pendingForJoinByToken != null) {
            for (PendingGroupMember member : pendingForJoinByToken) {
                if (member.getState() == PendingGroupMember.State.PENDING
                        || member.getState() == PendingGroupMember.State.READ) {
                    pendingMembers.add(member);
                }
            }
        }

        // Newest requests first.
        Collections.sort(pendingMembers,
                (d1, d2) -> GroupPendingRequestsTopView.compareByCreateTime(d1, d2));

        container.removeAllViews();
        int size = pendingMembers.size();
        int trueSize = Math.min(avatarLimit, size);
        // Avatars are added in reverse, so index 0, the newest, is added last and is drawn on top
        // in the FrameLayout.
        for (int i = trueSize - 1; i >= 0; i--) {

            PendingGroupMember pm = pendingMembers.get(i);
            container.addView(createAvatarView(i, trueSize, pm));
        }

        // Request count.
        tipView.setText(getResources().getQuantityString(R.plurals.chat_join_group_tip, size, size));

        // Hide the bar if these requests were already dismissed with the close icon.
        boolean showState;
        if (pendingMembers.isEmpty()) {
            showState = false;
        } else {
            long maxTime = GroupPermissionManager.getInstance()
                    .getPendingCloseOperation(currentUserId, groupId);

            // If the stored close time is at or after the newest entry's create time, the bar stays
            // hidden. It reappears once the newest entry is newer than the stored time.
            if (pendingMembers.get(0).getCreateTime() <= maxTime) {
                showState = false;
            } else {
                showState = true;
            }
        }

        setVisibility(showState ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        PanelLifecycleDispatcher.dispatchPause(this);
    }

    @Override
    public void onDestroy() {
        // Uses the same key as the subscription in bindListeners.
        EventBus.getInstance().unsubscribe("GROUP-PENDING-USER-UPDATE", listenerKey);
    }

    @Override
    public void onPause() {
        PanelLifecycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onResume() {
        PanelLifecycleDispatcher.dispatchStop(this);
    }

    @Override
    public void onStop() {
        PanelLifecycleDispatcher.dispatchDestroy(this);
    }
}
