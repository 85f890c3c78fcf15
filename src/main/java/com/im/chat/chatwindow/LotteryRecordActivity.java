/*
 * Shows two lists of lotteries for the current account: the ones it took part in and the ones it
 * started. The static starters build the intent with a red-packet flag and launch flags. onCreate
 * builds a titled section for each list, subscribes to TCP connect events, and calls loadAll.
 * loadAll empties both adapters, shows a wait dialog, and requests the first page of each tab.
 * Each request carries a LotteryListCallback that holds the tab index, the red-packet flag and the
 * dialog id. After a reconnect, the same load runs again on the UI thread.
 */
package com.im.chat.chatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.network.tcp.ReqManager;
import com.im.main.CurrentUser;
import com.im.main.MainConstants;
import com.zenlenix.database.RowLottery;
import com.zenlenix.utils.EventBus;

import java.util.ArrayList;
import java.util.List;

import im.Lottery;

/**
 * The lotteries the account took part in and the ones it started, newest first, a page at a time.
 * Opened from a lottery message or its result dialog.
 */
public class LotteryRecordActivity extends BaseUI {
    /**
     * This intent extra holds whether the lottery passed to a starter is a red packet.
     */
    private static final String EXTRA_RED_PACKET = "red_packet";

    int accountId;
    RecyclerView participatedList;
    RecyclerView initiatedList;
    private boolean redPacket;
    /**
     * This value is fixed at 0 and passed to every request and callback.
     */
    private final long dialogId = 0L;
    private final LotteryRecordEventListener connectListener = new LotteryRecordEventListener(this);

    /**
     * Starts the screen without the no-animation or single-top flags.
     */
    public static void start4(Context context, RowLottery lottery, boolean newTask, boolean clearTop) {
        startWithFlags(context, lottery, newTask, clearTop, false, false);
    }

    public static void startWithFlags(Context context, RowLottery lottery, boolean newTask, boolean clearTop, boolean noAnimation, boolean singleTop) {
        Intent intent = new Intent(context, LotteryRecordActivity.class);
        // A null lottery is treated as not a red packet.
        intent.putExtra(EXTRA_RED_PACKET, lottery != null && lottery.isRedPacket());
        // A context that is not an Activity cannot start one without NEW_TASK, so the flag is
        // added even when newTask is false.
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (noAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (singleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * After a reconnect both lists are loaded again from the first page.
     */
    static void handleConnectEvent(LotteryRecordActivity activity, EventBus.Event event) {
        // The event itself is ignored. The reload goes to the UI thread because it touches the
        // adapters and shows a dialog.
        activity.runOnUiThread(activity::loadAll);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountId = (int) CurrentUser.getUserId();
        redPacket = getIntent().getBooleanExtra(EXTRA_RED_PACKET, false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        participatedList = addSection(root, R.string.lottery_participated);
        initiatedList = addSection(root, R.string.lottery_initiated);
        setContentView(root);
        // The key is this instance's hashCode string, and onDestroy must unsubscribe with the same
        // key.
        EventBus.getInstance().subscribe(MainConstants.TCP_CONNECTED, String.valueOf(hashCode()), false, connectListener);
        // This runs after both lists exist, because loadAll reads their adapters.
        loadAll();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unsubscribe(MainConstants.TCP_CONNECTED, String.valueOf(hashCode()));
        super.onDestroy();
    }

    private RecyclerView addSection(LinearLayout root, int titleRes) {
        TextView title = new TextView(this);
        title.setText(titleRes);
        title.setTextAppearance(R.style.title_font_secondary_15);
        title.setPadding(32, 24, 32, 8);
        root.addView(title);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecordAdapter());
        // Height 0 with weight 1 lets the two lists split the height left after the titles
        // equally.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return list;
    }

    private void loadAll() {
        ((RecordAdapter) participatedList.getAdapter()).clear();
        ((RecordAdapter) initiatedList.getAdapter()).clear();
        showWaitDialogAsync();
        // Long.MAX_VALUE puts no upper bound on creation time, so the first page starts at the
        // newest lottery. Tab 0 loads the participated list and tab 1 the initiated list.
        requestRecords(dialogId, Long.MAX_VALUE, 0, false);
        requestRecords(dialogId, Long.MAX_VALUE, 1, false);
    }

    /**
     * One page of lotteries created before the given time: tab 0 the ones taken part in, any other
     * tab the ones started by the account.
     */
    void requestRecords(long dialogId, long before, int tabIndex, boolean wait) {
        // The boolean is true for every tab except 0, and it asks for lotteries the account
        // started.
        ReqManager.getInstance(accountId).listLotteries(0L, before, tabIndex != 0,
                new LotteryListCallback(this, wait, new Object[0], tabIndex, redPacket, dialogId));
    }

    public static class RecordItem {
        final Lottery lottery;
        final String title;
        /**
         * Rows for deleted lotteries are drawn at half opacity.
         */
        final boolean deleted;

        public RecordItem(Lottery lottery, String title, boolean deleted) {
            this.lottery = lottery;
            this.title = title;
            this.deleted = deleted;
        }
    }

    public static class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<RecordItem> items = new ArrayList<>();

        void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * Adds a page; pages arrive in order, newest first.
         */
        public void setItems(List<RecordItem> page, boolean redPacket) {
            // New rows are appended after the existing ones. For example, with 20 rows held, a
            // page of 10 is announced as inserted at positions 20 to 29.
            int start = items.size();
            items.addAll(page);
            notifyItemRangeInserted(start, page.size());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setTextAppearance(R.style.title_main_15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(32, 24, 32, 24);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecordItem item = items.get(position);
            // getRelativeTimeSpanString reads the creation time as milliseconds since the epoch
            // and renders it relative to now.
            CharSequence when = DateUtils.getRelativeTimeSpanString(item.lottery.getCreateTime());
            ((TextView) holder.itemView).setText(item.title + "\n" + when);
            holder.itemView.setAlpha(item.deleted ? 0.5f : 1f);
            // Rows are recycled, so visibility is reset on every bind.
            holder.itemView.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
