/*
 * Shows a chat's pinned messages as a bar that collapses to one row or expands to list every pin
 * above a bottom menu. load() builds a fresh adapter for a chat id, asks TopBarPinManager for the
 * pins and posts the result to the main thread, where setPinItems and updateCount show or hide the
 * bar from the item count. The adapter exists only after load(), so load() must run before any
 * method that uses it. The state field and the collapsing and expanding flags guard the height
 * animations in doCollapse and expand, which size the list in multiples of itemHeight, measured
 * once in init. Row clicks, never-show and unpin actions come from the row holders through the
 * listener interface and are resolved by position through the adapter.
 */
package com.im.chat.topbarpin.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.MessageForwardHelper;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.pinMsg.UnpinDialogHelper;
import com.im.chat.message.pinMsg.blacklist.PinBlackListUtil;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.chat.message.pinMsg.pinlist.PinMsgListActivity;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.TopBarPinItemHolder;
import com.im.chat.topbarpin.TopBarPinHelper;
import com.im.chat.topbarpin.TopBarPinManager;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.SettingManager;
import com.lorrotor.ui.fits.FitsMode;

import java.util.ArrayList;
import java.util.List;

public class TopbarPinView extends RelativeLayout implements TopBarPinItemHolder.OnPinItemActionListener {
    @BindView(R.id.topbarpin_rv)
    RecyclerView mPinListView;
    @BindView(R.id.topbarpin_expand_arrow)
    ImageView mExpandIcon;
    @BindView(R.id.topbarpin_not_show_for_all)
    TintTextView mNotShowForAll;
    @BindView(R.id.topbarpin_more)
    TintTextView mMoreView;
    @BindView(R.id.topbarpin_collapse_arrow)
    ImageView mCollapseView;
    @BindView(R.id.topbarpin_bottom_options)
    RelativeLayout mBottomMenulayout;
    /**
     * Either STATE_EXPANDED or STATE_COLLAPSED; starts collapsed and is reset to collapsed
     * whenever the count drops to zero.
     */
    private int state = STATE_COLLAPSED;
    public static final int STATE_EXPANDED = 1;
    public static final int STATE_COLLAPSED = 2;
    private String chatId;

    private TopBarPinAdapter adapter;
    /**
     * Each flag is set while its animation runs so repeat calls return early, and is cleared in
     * that animation's end callback.
     */
    private volatile boolean collapsing = false;
    private volatile boolean expanding = false;
    /**
     * Measured height of one pin row in pixels, 0 until measureItemHeight runs; the collapsed
     * height and the animation ranges are multiples of it.
     */
    public int itemHeight = 0;
    /**
     * When true, applyAppearance uses the user's text scale instead of 1.
     */
    private boolean translucent = false;

    public TopbarPinView(Context context) {
        super(context);
        init(context);
    }

    public TopbarPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopbarPinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Centres the expand arrow on the first row: with itemHeight 120 and the dp_42 dimension at 84
     * pixels, the top margin is (120 - 84) / 2 = 18. Skipped while itemHeight is still 0.
     */
    private void updateExpandIconMargin() {
        if (itemHeight > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mExpandIcon.getLayoutParams();
            int dp24 = ApplicationUtil.getDimensionInt(R.dimen.dp_42);
            lp.topMargin = (itemHeight - dp24) / 2;
            mExpandIcon.setLayoutParams(lp);
        }
    }

    /**
     * Measures a detached row with AT_MOST specs of 1,000,000 pixels, so it reports its natural
     * wrapped size, and keeps that height as itemHeight.
     */
    private void measureItemHeight() {
        ViewGroup placeHolder = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.pin_list_topbar_layout, null);
        // 测试高度时也应用字体大小，保证与实际显示一致
        applyAppearance(placeHolder);
        int widthSpec = MeasureSpec.makeMeasureSpec(1000000, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(1000000, MeasureSpec.AT_MOST);
        placeHolder.measure(widthSpec, heightSpec);
        itemHeight = placeHolder.getMeasuredHeight();
        // Only the throwaway placeholder's children are detached; it is never added to this view.
        placeHolder.removeAllViews();
    }

    /**
     * Scale 1 keeps text at its default size. Used both on the measuring placeholder and on the
     * whole bar when attached, so measured and shown rows match.
     */
    private void applyAppearance(View placeHolder) {
        float fontScale = 1;
        if (translucent) {
            fontScale = AppearanceManager.getInstance(CurrentUser.getUserId()).getTextScale(0);
        }
        AppearanceHelper.applyFontScale(placeHolder, fontScale, null, true);
    }

    /**
     * Inflates the bar into this layout, binds the fields, starts hidden and measures the row
     * height before any adapter exists.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_topbar_pin, this);
        ButterKnife.bind(view);
        mPinListView.setLayoutManager(new LinearLayoutManager(getContext()));
        setVisibility(View.GONE);
        measureItemHeight();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the margin update runs on the first global layout only, after
                // itemHeight is known.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateExpandIconMargin();
            }
        });
    }

    /**
     * Replaces any earlier adapter and hides the bar until pins arrive; maxShowCount and allow go
     * straight to the adapter. An empty chatId skips the fetch, leaving the bar hidden with an
     * empty adapter.
     */
    public void load(final String chatId, int maxShowCount, boolean allow) {
        // Start time for the duration logged when the pins arrive.
        final long start = System.currentTimeMillis();
        setVisibility(View.GONE);
        this.chatId = chatId;
        adapter = new TopBarPinAdapter(chatId, maxShowCount, allow, this);
        adapter.setBarHeight(itemHeight);
        // Holds this call's adapter so the posted update can compare it with the current field.
        final TopBarPinAdapter pins = adapter;
        // The adapter takes pin lists that arrive while the chat is open: the bar follows its count.
        pins.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateCount(pins.getItemCount());
            }
        });
        mPinListView.setAdapter(adapter);
        if (!TextUtils.isEmpty(this.chatId)) {
            TopBarPinManager.getInstance(CurrentUser.getUserId()).getPins(chatId, new TopBarPinManager.PinListCallback() {
                @Override
                public void onPinsLoaded(String chatId, final List<PinListItem> list) {
                    // The callback may run off the main thread. The update and the visibility
                    // change below are posted to it, and dropped if a later load() replaced the adapter.
                    final List<TopBarPinItem> items = TopBarPinHelper.toUiModels(list);
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != pins) {
                                return;
                            }
                            setPinItems(items);
                            // A null or empty list never makes the bar visible here; only a
                            // non-empty one does.
                            if (list != null && list.size() > 0) {
                                setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Logs the time since load() started and the list size, 0 for a null list.
                    PinBlackListUtil.log("Got msg list done, cost time =" + (System.currentTimeMillis() - start) + ", size=" + (list != null ? list.size() : 0));
                }

                @Override
                public void onLoadFailed(String failedReason) {
                    // On failure only a log line is written; the bar stays hidden as load() left
                    // it.
                    PinBlackListUtil.log("Got msg list failed");
                }
            });
        }
    }

    /**
     * Null is ignored. Items and count are applied together on the main thread, directly when
     * already on it, otherwise posted; the count then decides visibility and layout.
     */
    public void setPinItems(final List<TopBarPinItem> items) {
        if (items != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                adapter.setItems(items);
                updateCount(items.size());
            } else {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                        updateCount(items.size());
                    }
                });
            }
        }
    }

    /**
     * The params object is changed in place and not set back, so requestLayout is what makes the
     * new height take effect.
     */
    public void setListHeight(int height) {
        ViewGroup.LayoutParams params = mPinListView.getLayoutParams();
        params.height = height;
        mPinListView.requestLayout();
    }

    public void collapse(boolean anim) {
        doCollapse(anim);
    }

    /**
     * Same thread handling as setPinItems, so updateVisibility touches views only on the main
     * thread.
     */
    public void updateCount(final int count) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateVisibility(count);
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    updateVisibility(count);
                }
            });
        }
    }

    /**
     * A positive count shows the bar laid out for the current state: collapsed shows the arrow and
     * a one-row list, expanded shows the bottom menu and lets the list wrap all rows. A count of 0
     * hides the bar and resets state, so the next pins start collapsed.
     */
    private void updateVisibility(int count) {
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            if (state == STATE_COLLAPSED) {
                mBottomMenulayout.setVisibility(View.GONE);
                mExpandIcon.setVisibility(View.VISIBLE);
                setListHeight(itemHeight);
            } else if (state == STATE_EXPANDED) {
                mBottomMenulayout.setVisibility(View.VISIBLE);
                mExpandIcon.setVisibility(View.GONE);
                wrapListHeight();
            }
        } else {
            state = STATE_COLLAPSED;
        }
    }

    @Override
    public void onItemLongClick(int pos) {
        onItemClick(pos);
    }

    @Override
    public void onItemClick(int pos) {
        if (MiniChatActivity.isScaleMin(getContext())) {
            return;
        }
        if (getParent() instanceof ChatMainView) {
            TopBarPinItem item = adapter.getItem(pos);
            // A null item for the position is skipped.
            if (item != null) {
                if (getContext() instanceof BaseUI) {
                    MessageForwardHelper.startChatForMessage(getContext(), CurrentUser.getUserId(), MainActivity.class, false, FitsMode.NORMAL, item.getMessage());
                } else {
                    ((ChatMainView) getParent()).jumpToMessage(item.getMessage().getMsgServerId(), 0, true);
                }
            }
        }
    }

    @Override
    public void onNeverShow(int pos) {
        TopBarPinItem item = adapter.getItem(pos);
        if (item != null) {
            showNeverShowDialog(item);
        }
    }

    @Override
    public void onUnpin(int pos) {
        PinListItem item = adapter.getItem(pos);
        if (item != null) {
            // On failure a fail toast is shown; in both outcomes the current pop-up dialog is
            // dismissed.
            new UnpinDialogHelper().showUnpinDialog(getContext(), item.getMessage(), new MsgManager.SendCallback() {
                @Override
                public void onFailed(int errorCode) {
                    PopTipUtils.showShortToastRes(R.string.fail);
                    PopTipUtils.dismissCurrentDialog();
                }

                @Override
                public void onSuccess() {
                    PopTipUtils.dismissCurrentDialog();
                }
            }).show();

        }
    }

    @Override
    public boolean getPinPermission() {
        return adapter.isPinAllowed();
    }

    /**
     * A null item stands for every pin of the chat. Confirming then blacklists all of them in the
     * manager, empties the adapter and hides the bar; a non-null item is only added to the
     * blacklist, with no local list change here. Cancel has no action.
     */
    private void showNeverShowDialog(final TopBarPinItem item) {
        CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
        builder.setMessageRes(R.string.topbarpin_dont_show_again_warnning);
        builder.setCancelable(false);
        builder.setTypefaceBold(true);
        builder.setMessageTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        builder.setRightButtonAction(R.string.topbarpin_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logs "all" in place of an id for the null case.
                PinBlackListUtil.log("showNeverShowWarnningDialog(): never show id:" + (item == null ? "all" : item.getMsgServerId()));
                if (item == null) {
                    TopBarPinManager.getInstance(CurrentUser.getUserId()).blackListAllPins(chatId);
                    // Emptying through setPinItems sends a count of 0, which also resets state to
                    // collapsed.
                    setPinItems(new ArrayList<TopBarPinItem>());
                    setVisibility(GONE);
                } else {
                    // 直接添加到黑名单
                    TopBarPinManager.getInstance(CurrentUser.getUserId()).addToBlackList(chatId, item);
                }
            }
        });
        builder.setLeftButtonRes(R.string.topbarpin_cancel, null);
        CommonDialog dialog = builder.build();
        dialog.show();
    }

    private void showNeverShowAllDialog() {
        showNeverShowDialog(null);
    }

    /**
     * Lets the list take the height of all its rows, as the expanded state needs.
     */
    private void wrapListHeight() {
        ViewGroup.LayoutParams params = mPinListView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPinListView.requestLayout();
    }

    /**
     * Collapses with animation first, then opens the full pin list for this chat.
     */
    private void openMoreList() {
        collapse(true);
        PinMsgListActivity.start(getContext(), chatId, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyAppearance(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        adapter.unregisterListeners();
    }

    @OnClick({R.id.topbarpin_collapse_arrow, R.id.topbarpin_expand_arrow, R.id.topbarpin_more, R.id.topbarpin_not_show_for_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.topbarpin_collapse_arrow:
                if (MiniChatActivity.isScaleMin(getContext())) {
                    return;
                }
                collapse(true);
                break;
            case R.id.topbarpin_expand_arrow:
                if (MiniChatActivity.isScaleMin(getContext())) {
                    return;
                }
                expand();
                break;
            case R.id.topbarpin_more:
                openMoreList();
                break;
            case R.id.topbarpin_not_show_for_all:
                showNeverShowAllDialog();
                break;
        }
    }

    /**
     * Hooks for animateListHeight: onStart when the animator starts, onEnd when it ends or is
     * cancelled, or at once when there are no items.
     */
    private interface AnimationCallback {
        void onStart();

        void onEnd();
    }

    /**
     * Animates the list between one row and all rows: with 4 items and itemHeight 100, collapse
     * runs from 400 to 100 and expand from 100 to 400, over 4 * 50 = 200 ms with deceleration.
     * Each frame sets the height through setListHeight.
     */
    private void animateListHeight(final boolean collapse, final AnimationCallback callback) {
        List<TopBarPinItem> items = adapter.getItems2();
        if (items != null && items.size() > 0) {
            int currItemHeight = items.size() > 0 ? items.size() * itemHeight : 0;
            int targetItemHeight = items.size() > 0 ? 1 * itemHeight : 0;
            ValueAnimator animator = collapse ? ValueAnimator.ofInt(currItemHeight, targetItemHeight) : ValueAnimator.ofInt(targetItemHeight, currItemHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int v = (int) animation.getAnimatedValue();
                    setListHeight(v);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                        callback.onEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (callback != null) {
                        callback.onEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.setDuration(items.size() * 50);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        } else {
            // With no items, onEnd runs at once without animating.
            callback.onEnd();
        }
    }

    /**
     * Returns early when already collapsed, when the list is empty or while a collapse is running.
     */
    private void doCollapse(boolean animated) {
        if (state == STATE_COLLAPSED) {
            return;
        }
        if (adapter.getItems2() == null || adapter.getItems2().size() == 0) {
            return;
        }
        if (collapsing) {
            return;
        }
        adapter.resetPinHelper();
        if (animated) {
            // Set before the animation starts, so taps during it return early.
            collapsing = true;
            animateListHeight(true, new AnimationCallback() {
                @Override
                public void onStart() {
                    mBottomMenulayout.setVisibility(View.GONE);
                }

                @Override
                public void onEnd() {
                    // Items can change while the animation runs, so the bar is shown or hidden
                    // from the count at the end.
                    if (adapter.getItems2().size() > 0) {
                        setVisibility(VISIBLE);
                        mBottomMenulayout.setVisibility(View.GONE);
                        mExpandIcon.setVisibility(View.VISIBLE);
                    } else {
                        setVisibility(View.GONE);
                    }
                    state = STATE_COLLAPSED;
                    collapsing = false;
                }
            });
        } else {
            // Same end state as the animated path, with the height set straight to one row.
            if (adapter.getItems2().size() > 0) {
                setVisibility(VISIBLE);
                mBottomMenulayout.setVisibility(View.GONE);
                mExpandIcon.setVisibility(View.VISIBLE);
                setListHeight(itemHeight);
            } else {
                setVisibility(View.GONE);
            }
            state = STATE_COLLAPSED;
            collapsing = false;
        }
    }

    private void expand() {
        // While expanded or expanding this only resets state to collapsed if the list has emptied.
        if (state == STATE_EXPANDED || expanding) {
            if (adapter.getItems2().size() == 0) {
                state = STATE_COLLAPSED;
            }
            return;
        }
        expanding = true;
        // State is expanded from the start of the animation, so doCollapse is not stopped by its
        // collapsed check while it runs.
        state = STATE_EXPANDED;
        // The list starts from a fixed one-row height, the animation's first value.
        setListHeight(itemHeight);
        animateListHeight(false, new AnimationCallback() {
            @Override
            public void onStart() {
                if (adapter.getItems2().size() > 0) {
                    mBottomMenulayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd() {
                if (adapter.getItems2().size() > 0) {
                    setVisibility(VISIBLE);
                    mBottomMenulayout.setVisibility(View.VISIBLE);
                    mExpandIcon.setVisibility(View.GONE);
                } else {
                    setVisibility(View.GONE);
                }
                // The fixed height from the animation is replaced by wrap content, so later item
                // changes resize the list.
                wrapListHeight();
                expanding = false;
            }
        });
    }

    /**
     * Enabling re-derives visibility and layout from the adapter's current count; disabling only
     * hides the bar and keeps state and items.
     */
    public void setPinViewEnable(boolean enable) {
        if (enable) {
            updateCount(adapter.getItemCount());
        } else {
            setVisibility(View.GONE);
        }
    }

    public boolean isCollapsed() {
        return state == STATE_COLLAPSED;
    }
}
