/*
 * Shows a bot's slash-command suggestions in an inner RecyclerView that slides up from the bottom
 * of this frame by scrolling the frame's content. setCommands refills the shared commands list
 * from text starting with '/', notifies the adapter and, 50 ms later, computes scroll bounds and
 * shows the list at its peek height. While the inner list is at its top, nested drags move it
 * between that peek and fully revealed. The delegate receives taps and caps the peek height.
 */
package com.im.chat.chatwindow.helper.input.bot;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.widget.imageview.HeadImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BotView extends FrameLayout implements NestedScrollingParent2 {
    private CommandRecyclerView commandList;
    private List<BotCommand2> commands = new ArrayList<>();
    private CommandAdapter adapter;
    /**
     * currentOffset is how far in pixels the content is pushed down, applied as scrollTo(0,
     * -currentOffset); maxOffset is the peek position and minOffset the fully revealed one.
     */
    private int minOffset = 0;
    private int maxOffset = 0;
    private int currentOffset = 0;
    private CommandDelegate delegate;

    public BotView(@NonNull Context context) {
        super(context);
        initList();
    }

    public BotView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initList();
    }

    public BotView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initList();
    }

    /**
     * Example, if getDp50() is 100 px: a 600 px view with six attached 100 px rows gives a total
     * of 600 and a peek of 100 + 100 + 100 + 50 = 350. A delegate maximum of 300 lowers that to
     * 300, so maxOffset is 300 and minOffset 0. With no commands the previous bounds stay.
     */
    private void updateScrollBounds() {
        int commandCount = commands.size();
        if (commandCount <= 0) {
            return;
        }
        int curHeight = getMeasuredHeight();
        int itemsTotalHeight = 0;
        // Only attached children are summed, so with more commands than fit this is the height of
        // the laid-out rows, not of all commands.
        for (int i = 0; i < commandList.getChildCount(); i++) {
            View child = commandList.getChildAt(i);
            itemsTotalHeight += child.getHeight();
        }
        if (itemsTotalHeight <= 0) {
            // list is yet to be layed out; assume a certain total height
            itemsTotalHeight = commandCount * BaseLayout.getDp50();
        }
        int visibleCommandCount = Math.min(commandList.getChildCount(), 4);
        int visibleCommandsHeight = 0;
        for (int i = 0; i < visibleCommandCount; i++) {
            int item = commandList.getChildAt(i).getMeasuredHeight();
            if (i == visibleCommandCount - 1) {
                // half of the bottom item is visible
                item = item / 2;
            }
            visibleCommandsHeight += item;
        }
        // The peek is at least three and a half getDp50() units and never taller than the rows;
        // without a delegate the later cap changes nothing.
        int maxVisibleCommandsHeight = Math.max((int) (BaseLayout.getDp50() * 3.5f), visibleCommandsHeight);
        if (maxVisibleCommandsHeight > itemsTotalHeight) {
            maxVisibleCommandsHeight = itemsTotalHeight;
        }
        int maxAvailableHeight = delegate != null ? delegate.getMaxHeight() : maxVisibleCommandsHeight;
        int maxItemsHeight = maxVisibleCommandsHeight > maxAvailableHeight ? maxAvailableHeight : maxVisibleCommandsHeight;
        maxOffset = curHeight - maxItemsHeight;
        minOffset = curHeight - itemsTotalHeight;
        // When rows outgrow the view, fully revealed means content at the top, and further upward
        // drags are left to the inner list's own scrolling.
        if (minOffset < 0) minOffset = 0;
    }

    /**
     * Removes in place each command whose name lacks query as a case-sensitive substring; "we"
     * keeps "weather" and "answer" but drops "help".
     */
    private void filterCommands(String query) {
        if (commands != null && !commands.isEmpty()) {
            if (!TextUtils.isEmpty(query)) {
                Iterator<BotCommand2> iter = commands.iterator();
                while (iter.hasNext()) {
                    BotCommand2 cmd = iter.next();
                    if (!cmd.getName().contains(query)) {
                        iter.remove();
                    }
                }
            }
        }
    }

    private void initList() {
        commandList = new CommandRecyclerView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(commandList, params);
        setVisibility(INVISIBLE);
    }

    /**
     * The view becomes visible only after it is scrolled to the peek, and it hides instead if
     * filtering left no commands.
     */
    private void showExpanded() {
        updateScrollBounds();
        currentOffset = maxOffset;
        scrollTo(0, -currentOffset);
        updateVisibility();
    }

    private void scheduleExpand() {
        // Deferring lets the bounds read child heights after the list has had a chance to lay out
        // the newly notified items.
        commandList.postDelayed(BotView.this::showExpanded, 50);
    }

    private void updateVisibility() {
        if (commands == null || commands.isEmpty()) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public boolean hasCommands() {
        return adapter != null && adapter.getItemCount() > 0;
    }

    /**
     * "/" shows every command, "/we" shows those whose name contains "we", and empty text or text
     * not starting with '/' clears the list and hides the view at once. Nothing happens before the
     * adapter exists; the inner list's constructor creates it during initList.
     */
    public void setCommands(List<BotCommand2> allCommands, String query) {
        if (adapter == null) {
            return;
        }
        if (allCommands == null || allCommands.isEmpty() || TextUtils.isEmpty(query)) {
            commands.clear();
            adapter.notifyDataSetChanged();
            updateVisibility();
            return;
        }
        char ch = query.charAt(0);
        if (ch != '/') {
            commands.clear();
            adapter.notifyDataSetChanged();
            updateVisibility();
        } else {
            // Every change to commands is followed by notifyDataSetChanged, because the adapter
            // reads this list directly.
            commands.clear();
            commands.addAll(allCommands);
            if (!query.equals("/")) {
                filterCommands(query.substring(1));
            }
            adapter.notifyDataSetChanged();
            // Visibility is left to showExpanded, so a filter matching nothing hides the view only
            // after the delay.
            scheduleExpand();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        updateScrollBounds();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return true;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {

    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {

    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Acts only while the inner list is at its top. A negative dy pushes content down toward
        // the peek, and a positive dy pulls it up toward fully revealed. All of dy is reported
        // consumed even when clamping moves less. Example: currentOffset 300, minOffset 0 and dy
        // 120 give 180, revealing 120 px more.
        if (!commandList.canScrollVertically(-1)) {
            if (currentOffset < maxOffset && dy < 0) {
                consumed[1] = dy;
                currentOffset -= dy;
                if (currentOffset > maxOffset) currentOffset = maxOffset;
                scrollTo(0, -currentOffset);
            } else if (currentOffset != minOffset && dy > 0) {
                consumed[1] = dy;
                currentOffset -= dy;
                if (currentOffset < minOffset) currentOffset = minOffset;
                scrollTo(0, -currentOffset);
            }
        }
    }

    public void setDelegate(CommandDelegate delegate) {
        this.delegate = delegate;
    }

    private class CommandRecyclerView extends RecyclerView {
        public CommandRecyclerView(@NonNull Context context) {
            this(context, null);
        }

        public CommandRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CommandRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initAdapter();
        }

        private void initAdapter() {
            setLayoutManager(new LinearLayoutManager(getContext()));
            // Because this is an inner class, this assigns BotView's adapter field, which
            // setCommands and hasCommands rely on.
            adapter = new CommandAdapter();
            setAdapter(adapter);
        }
    }

    private class CommandViewHolder extends RecyclerView.ViewHolder {
        TextView cmdView;
        TextView descView;
        HeadImageView avatarView;

        public CommandViewHolder(@NonNull View itemView) {
            super(itemView);
            cmdView = itemView.findViewById(R.id.tv_cmd);
            descView = itemView.findViewById(R.id.tv_desc);
            avatarView = itemView.findViewById(R.id.iv_head);
        }

        private void handleClick(BotCommand2 cmd, View view) {
            if (delegate != null) {
                delegate.onCommandClick(cmd);
            }
        }

        public void bind(BotCommand2 cmd) {
            // The listener is replaced on every bind so a recycled row reports the command it now
            // shows.
            itemView.setOnClickListener(v -> handleClick(cmd, v));
            cmdView.setText("/" + cmd.getName());
            descView.setText(cmd.getDesc());
            avatarView.loadAvatarByIdOnly(cmd.getId() + "", false);
        }
    }

    private class CommandAdapter extends RecyclerView.Adapter<CommandViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull CommandViewHolder holder, int position) {
            holder.bind(commands.get(position));
        }

        @NonNull
        @Override
        public CommandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View item = inflater.inflate(R.layout.view_holder_bot, parent, false);
            return new CommandViewHolder(item);
        }

        @Override
        public int getItemCount() {
            return commands != null ? commands.size() : 0;
        }
    }

    public interface CommandDelegate {
        void onCommandClick(BotCommand2 command);

        int getMaxHeight();
    }
}
