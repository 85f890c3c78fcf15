/*
 * Shows the current user's incoming contact requests and pending group-join members in one list,
 * filtered by a segment control, and sends taps to a user card, a request detail screen or an
 * accept step. A FriendRequestViewModel keyed by the user id owns the data. The activity observes
 * its loading, list, error, UI-event and per-item adapter-action streams, and forwards user
 * actions and EventBus events back to it. onCreate builds the views, then the view model, then the
 * subscriptions, then resets the view model; the first local load waits until the entry animation
 * ends. A SwipeManager shared with the adapter tracks the swiped-open row, and taps and segment
 * switches close that row first.
 */
package com.im.contact.ui.friendrequest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.base.Triple2;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.PendingMemberInfo2;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.ktx.ViewUtils;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.segment.Segmenter;
import com.im.contact.item.NewRequestItem;
import com.im.contact.ContactSourceHelper;
import com.im.contact.ui.ContactPrivacySettingActivity;
import com.im.contact.ui.RequestActivity;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.contact.utils.ContactDialogUtils;
import com.im.main.CurrentUser;

import im.ContactRequest;
import im.PendingGroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 新的申请列表
 */
public class FriendRequestListActivity extends BaseUI implements FriendRequestAdapter.FriendRequestActionListener,
        EventBus.EventCallback {

    /**
     * Request code for the ContactPrivacySettingActivity launch; onActivityResult acts only on
     * results that carry this code.
     */
    public static final int REQUEST_CODE = 257;
    /**
     * Minimum time since the last list delivery before a TCP reconnect triggers a local reload.
     */
    private static final long REFRESH_INTERVAL_MILLIS = 60 * 1000L;

    private static final String LOG_TAG = "BF109_" + FriendRequestListActivity.class.getSimpleName();

    /**
     * Read once when the activity is constructed; it builds the adapter, keys the view model and
     * filters incoming events.
     */
    private final long userId = CurrentUser.getUserId();
    /**
     * Handed to the adapter in initViews; while it is not empty, a row is swiped open.
     */
    private final SwipeManager loadingHelper = new SwipeManager(true);
    private final FriendRequestAdapter adapter = new FriendRequestAdapter(userId, this);

    private View deleteActionView;
    private RecyclerView recyclerView;
    private FriendRequestViewModel viewModel;

    /**
     * Set by applyNewData; it stays zero until the first list arrives, so a reconnect before any
     * data does not reload.
     */
    private long lastDataTime = 0;

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top of the task instead of stacking a
     * new one; options, when non-null, supply the transition bundle.
     */
    public static void start14(Context context, ActivityOptionsCompat options) {
        Intent intent = new Intent();
        intent.setClass(context, FriendRequestListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (options != null) {
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onDeleteClick(NewRequestItem item, int position) {
        viewModel.deleteRequest(item, position);
    }

    /**
     * handle click
     */
    @Override
    public void onItemClick(NewRequestItem requestItem, int position) {
        // While a row is swiped open, a tap only closes and clears it and opens nothing (this
        // manager disables split touches, so shouldSwipe needs a real row and can't take null).
        if (!loadingHelper.isEmpty()) {
            loadingHelper.closeCurrent();
            loadingHelper.clearCurrent();
            return;
        }
        // A contact request whose state value is 2 opens the sender's user card, with the
        // referer's related id as a string and its type mapped to a source name, and skips the
        // read-clearing below.
        if (requestItem.isContactRequest() && requestItem.getContactRequest().getStateValue() == 2) {
            UsercardActivity.startUsercard(this,
                    requestItem.getContactRequest().getSender().getUserId(),
                    "" + requestItem.getContactRequest().getReferer().getRelatedId(),
                    ContactSourceHelper.toSourceName(requestItem.getContactRequest().getReferer().getType().getNumber()));
            return;
        }
        // Every other item is marked read before its detail screen opens, whether it is a contact
        // request or a pending group member.
        viewModel.clearPendingRead(Collections.singletonList(requestItem));
        if (requestItem.isContactRequest()) {
            RequestActivity.launchRequest(this, requestItem.getContactRequest());
        } else {
            RequestActivity.launchPendingMember(this, requestItem.getPendingGroupMember());
        }
    }

    @Override
    public void onStatusClick(NewRequestItem requestItem, int position) {
        // Only items the Unhandled filter accepts react; for example, a contact request with state
        // 3 or a group member with state 1 returns here.
        if (!HandleType.Unhandled.shouldInclude(requestItem)) {
            return;
        }
        // Contact requests go through the privacy settings screen for a result, which
        // onActivityResult handles; group requests are accepted straight away.
        if (requestItem.isContactRequest()) {
            ContactPrivacySettingActivity.startForResult(this, REQUEST_CODE, requestItem.getContactRequest());
        } else {
            viewModel.acceptGroupRequest(requestItem);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loading dialog is dismissed for every result, including a cancel, before the result
        // code is checked.
        PopTipUtils.dismissLoadingDialogAsync();
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE:
                if (data != null) {
                    // Only a ContactRequest stored under the "data" extra is forwarded; a missing
                    // payload or one of another type is ignored.
                    Object object = data.getSerializableExtra("data");
                    if (object instanceof ContactRequest) {
                        viewModel.handleRequestResult(resultCode, (ContactRequest) object);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request_list);
        initViews();
        // The view model has to exist before registerListeners, because events that arrive after
        // subscribing are forwarded to it.
        initViewModel();
        registerListeners(true);
        // No list is loaded here; the first load runs in onPageEnterAnimEnd.
        viewModel.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the adapter observer and the four subscriptions under the same key used to
        // register them.
        registerListeners(false);
        PopTipUtils.dismissLoadingDialogAsync();
    }

    @Override
    public void onEvent(EventBus.Event event) throws InterruptedException {
        // Events that arrive once the activity is finishing or destroyed are dropped.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Only events whose delay field equals the current user id are handled.
        if (event.delay != userId) {
            return;
        }
        // The event target is turned into a string and tested with contains against each
        // subscribed key in turn, and the first match wins.
        String eventKey = String.valueOf(event.target);
        if ("GROUP-PENDING-USER-UPDATE".contains(eventKey)) {
            @SuppressWarnings("unchecked")
            List<PendingMemberInfo2> list = (List<PendingMemberInfo2>) event.payload;
            viewModel.handleGroupPendingUpdate(list);
        } else if ("CTT-REQ-HANDLE".contains(eventKey)) {
            ContactRequest request = (ContactRequest) event.payload;
            viewModel.handleContactRequestUpdate(request);
        } else if ("TCP-CONNECTED".contains(eventKey)) {
            final long now = System.currentTimeMillis();
            // Example: with lastDataTime at 100000, a reconnect at 150000 gives 50000 and no
            // reload, while one at 160000 reloads.
            if (now - lastDataTime >= REFRESH_INTERVAL_MILLIS && lastDataTime != 0) {
                viewModel.loadLocalRequests(false);
            }
        } else if ("CTT-RFS-REQ-PENDING-DATA".contains(eventKey)) {
            // Reloads only when the view model reports that a reload is pending.
            if (viewModel.isPendingReload()) {
                viewModel.loadLocalRequests(false);
            }
        }
    }

    @Override
    public void onObserverException(String s) {
        EventUtils.onEvent(this, s);
    }

    @Override
    protected void onPageEnterAnimEnd() {
        super.onPageEnterAnimEnd();
        // The first local load passes true; reloads triggered by events pass false.
        viewModel.loadLocalRequests(true);
    }

    private void initViews() {
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.new_request;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);

        // The title bar's right image view becomes the delete button; adapterDataObserver hides it
        // while the list is empty.
        deleteActionView = findView(com.dorlalor.im.R.id.action_bar_right_clickable_imageview);
        ((ImageView) deleteActionView).setImageResource(R.drawable.delete);
        deleteActionView.setVisibility(View.VISIBLE);
        deleteActionView.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            public void onSafeClick(View view) {
                // The confirm dialog's positive callback is onConfirmClick and its negative
                // listener is null.
                ContactDialogUtils.showConfirmDialog(FriendRequestListActivity.this,
                        FriendRequestListActivity.this.getString(R.string.friend_request_delete_tips),
                        this::onConfirmClick, null);
            }

            private void onConfirmClick(DialogInterface dialog, int which) {
                viewModel.loadRequests();
            }
        });

        // The empty view is built in code; selectHandleType swaps its text for each segment.
        TextView emptyTextView = new TextView(this);
        emptyTextView.setText(R.string.new_req_no_data1);
        emptyTextView.setTextColor(getResources().getColor(R.color.color_ff909399_ff909399));
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_14));
        emptyTextView.setGravity(Gravity.CENTER);

        Segmenter segmenter = findViewById(com.dorlalor.im.R.id.segmenter);
        // The listener gets this activity and the empty view, the same arguments
        // handleSegmentSelected takes.
        segmenter.setOnSegmentSelectedListener(new FriendRequestSegmentListener(this, emptyTextView));

        RecyclerView wrappedList = findViewById(R.id.requestList);
        wrappedList.setHasFixedSize(true);
        wrappedList.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, setData, addData and remove change rows without animation.
        wrappedList.setItemAnimator(null);
        this.recyclerView = wrappedList;

        adapter.setEmptyView(emptyTextView);
        // The adapter shares this SwipeManager, so onItemClick can see whether a row is swiped
        // open.
        adapter.setSwipeManager(loadingHelper);
        adapter.bindToRecyclerView(wrappedList);
    }

    private void initViewModel() {
        // A custom factory is needed because the view model takes userId in its constructor;
        // keying by the userId string gives another user a separate instance in the same store.
        this.viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // Returns a FriendRequestViewModel whatever class is requested, through an
                // unchecked cast.
                return (T) new FriendRequestViewModel(userId);
            }
        }).get(String.valueOf(userId), FriendRequestViewModel.class);

        // The observers are tied to this activity's lifecycle; the loading and error handlers are
        // static because they use no instance state.
        this.viewModel.getLoadingState().observe(this, FriendRequestListActivity::updateLoadingState);
        this.viewModel.getDataList().observe(this, this::applyNewData);
        this.viewModel.getErrorMessage().observe(this, FriendRequestListActivity::showErrorToast);
        this.viewModel.getUiEvent().observe(this, this::handleUiEvent);
        this.viewModel.getAdapterAction().observe(this, this::handleAdapterAction);
    }

    /**
     * pair.first selects the branch, and pair.second carries a payload whose type depends on that
     * code.
     */
    private void handleUiEvent(Pair<Integer, Object> pair) {
        switch (pair.first) {
            case 272:
                loadingHelper.closeCurrent();
                loadingHelper.clearCurrent();
                break;
            case 273:
                // refresh recycler view
                if (recyclerView.isLayoutRequested()) {
                    // Scrolling down by one pixel and back forces a layout pass while one is
                    // pending, with no net scroll.
                    recyclerView.scrollBy(0, 1);
                    recyclerView.scrollBy(0, -1);
                }
                break;
            case 274:
                // For this code the payload must be a ContactRequest.
                ContactDialogUtils.checkDifferentRegion((ContactRequest) pair.second);
                break;
            case 275:
                // For this code the payload must be a PendingGroupMember; history syncs for its
                // group dialog and for this one member's user id only.
                PendingGroupMember member = (PendingGroupMember) pair.second;
                GroupUtils.syncHistoryAfterHandlePendingUser(accountId, this,
                        TeamUtils.buildGroupDialogId(member.getGroupId()),
                        Collections.singletonList(member.getUserInfo().getUserId()), null);
                break;
            default:
                break;
        }
    }

    /**
     * Applies single-item changes posted by the view model without replacing the whole list; the
     * triple holds the action code, a position and the item.
     */
    private void handleAdapterAction(Triple2<Integer, Integer, NewRequestItem> actionTriple) {
        final int action = actionTriple.first;
        final int position = actionTriple.second;
        final NewRequestItem targetItem = actionTriple.third;
        switch (action) {
            case 276:
                // If the item is absent it is inserted at a non-negative position and the list
                // scrolls to the top; if it is present it is replaced in place. An absent item
                // with position -1 is dropped.
                int index = adapter.indexOfItem(targetItem);
                LogUtils.verbose(LOG_TAG, "ACTION_ADAPTER_INSERT:" + targetItem);
                if (index == -1) {
                    if (position >= 0) {
                        LogUtils.verbose(LOG_TAG, "actually add " + targetItem + " at " + position);
                        adapter.addData(position, targetItem);
                        recyclerView.scrollToPosition(0);
                    }
                } else {
                    LogUtils.verbose(LOG_TAG, "actually set " + targetItem + " at " + index);
                    adapter.setData(index, targetItem);
                }
                break;
            case 278:
                LogUtils.verbose(LOG_TAG, "ACTION_ADAPTER_UPDATE:" + targetItem);
                // Updates change only items already shown; an absent item is ignored.
                index = adapter.indexOfItem(targetItem);
                if (index != -1) {
                    LogUtils.verbose(LOG_TAG, "actually set " + targetItem + " at " + index);
                    adapter.setData(index, targetItem);
                }
                break;
            case 277:
                LogUtils.verbose(LOG_TAG, "ACTION_ADAPTER_REMOVE:" + targetItem);
                // Removal uses the index found in the adapter, not the position in the triple.
                index = adapter.indexOfItem(targetItem);
                if (index != -1) {
                    LogUtils.verbose(LOG_TAG, "actually remove " + targetItem + " at " + index);
                    adapter.remove(index);
                }
                break;
            default:
                break;
        }
    }

    private void registerListeners(boolean register) {
        // The same key is built for subscribe and unsubscribe, so each topic is paired.
        String scheduleKey = EventBus.makeKey(FriendRequestListActivity.class, null);
        if (register) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
            EventBus.getInstance().subscribe("CTT-REQ-HANDLE", scheduleKey, false, this);
            EventBus.getInstance().subscribe("GROUP-PENDING-USER-UPDATE", scheduleKey, false, this);
            EventBus.getInstance().subscribe("CTT-RFS-REQ-PENDING-DATA", scheduleKey, false, this);
            EventBus.getInstance().subscribe("TCP-CONNECTED", scheduleKey, false, this);
        } else {
            adapter.unregisterAdapterDataObserver(adapterDataObserver);
            EventBus.getInstance().unsubscribe("CTT-REQ-HANDLE", scheduleKey);
            EventBus.getInstance().unsubscribe("GROUP-PENDING-USER-UPDATE", scheduleKey);
            EventBus.getInstance().unsubscribe("CTT-RFS-REQ-PENDING-DATA", scheduleKey);
            EventBus.getInstance().unsubscribe("TCP-CONNECTED", scheduleKey);
        }
    }

    /**
     * 加载按钮的显示
     *
     * @param loading 是否loading
     */
    private static void updateLoadingState(Boolean loading) {
        LogUtils.verbose(LOG_TAG, "post loading:" + loading);
        // loading is unboxed, so the observed value must not be null.
        if (loading) {
            PopTipUtils.showDefaultLoadingDialog();
        } else {
            PopTipUtils.dismissLoadingDialogAsync();
        }
    }

    /**
     * Copies into a fresh list, so the adapter never holds the view model's list; null becomes
     * empty. The timestamp feeds the reconnect check in onEvent.
     */
    private void applyNewData(List<NewRequestItem> items) {
        LogUtils.verbose(LOG_TAG, "onNewData:" + (items == null ? 0 : items.size()));
        List<NewRequestItem> newList = new ArrayList<>();
        if (items != null) {
            newList.addAll(items);
        }
        this.lastDataTime = System.currentTimeMillis();
        adapter.setNewData(newList);
    }

    /**
     * show error message
     */
    private static void showErrorToast(String message) {
        // Null or empty messages show no toast.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        PopTipUtils.showShortToast(message);
    }

    /**
     * Only onChanged is overridden, so the delete button is recomputed on full-change
     * notifications and not on the per-range item callbacks.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (deleteActionView == null) {
                return;
            }
            // Passes whether the adapter data is empty to ViewUtils.setGoneAll for the delete
            // button.
            ViewUtils.setGoneAll(adapter.getData().isEmpty(), deleteActionView);
        }
    };

    /**
     * Static entry point that takes the activity and the empty view and forwards a segment
     * selection to selectHandleType.
     */
    public static void handleSegmentSelected(FriendRequestListActivity activity, TextView emptyTextView, Segmenter.SegmentItem item) {
        activity.selectHandleType(emptyTextView, item);
    }

    private void selectHandleType(TextView emptyTextView, Segmenter.SegmentItem item) {
        // Any swiped row is closed and cleared before the filter changes. The segment position
        // indexes HandleType.values(), so segment order must match All, Unhandled, Handled.
        loadingHelper.closeCurrent(false);
        loadingHelper.clearCurrent();
        HandleType handleType = HandleType.valueOf(item.getPosition());
        emptyTextView.setText(handleType.emptyHintRes);
        viewModel.setFilterType(handleType);
    }
}
