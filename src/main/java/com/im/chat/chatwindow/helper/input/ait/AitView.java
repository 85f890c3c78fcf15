/*
 * A FrameLayout that holds a RecyclerView of mention candidates and slides it vertically as a
 * nested-scroll parent. setItems copies the list, recomputes the scroll bounds and shows or hides
 * the panel. When items are shown in a team chat, it registers a listener with AtAllPermitManager
 * so the @all row is rebound when the remaining count changes. The outer view keeps scrollOffset
 * between minScrollOffset and maxScrollOffset and shifts the content down by that amount through
 * scrollTo with a negative y. Row binding and taps go through AitDelegate, which supplies layout,
 * team state and selection state, and receives the chosen mention through insertAit.
 */
package com.im.chat.chatwindow.helper.input.ait;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.input.ShortDelayInputHelper;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.group.model.IMTeamMember;
import com.im.common.dialog.CommonDialog;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class AitView extends FrameLayout implements NestedScrollingParent2 {
    private AitListView listView;
    /**
     * These offsets are pixel distances by which the list is pushed down from the top. At max,
     * only the peek height shows; at min, as much of the list shows as fits.
     */
    private int minScrollOffset = 0;
    private int maxScrollOffset = 0;
    private int scrollOffset = 0;
    private AitDelegate delegate;

    /**
     * Backing list for the adapter; it is replaced only through setItems.
     */
    private final List<AitHelper2.AitMember> items = new ArrayList<>();

    public AitView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void updateScrollBounds() {
        int count = items.size();
        if (count <= 0) {
            return;
        }
        boolean hasAll = false;
        if (items.get(0) != null) {
            hasAll = items.get(0).isAll();
        }
        int selfHeight = getMeasuredHeight();
        int allHeight = hasAll ? ApplicationUtil.getDimensionInt(R.dimen.dp_40) : ApplicationUtil.getDimensionInt(R.dimen.dp_50);
        int realHeight = allHeight + ApplicationUtil.getDimensionInt(R.dimen.dp_50) * (count - 1);
        int minHeight = hasAll ? ApplicationUtil.getDimensionInt(R.dimen.dp_40) : ApplicationUtil.getDimensionInt(R.dimen.dp_50);
        minHeight = minHeight + (int) (2.5f * ApplicationUtil.getDimensionInt(R.dimen.dp_50));
        if (minHeight > realHeight) {
            minHeight = realHeight;
        }
        // Without a delegate, the cap equals the peek height itself and so changes nothing.
        int maxHeight = delegate != null ? delegate.getMaxHeight() : minHeight;
        minHeight = Math.min(minHeight, maxHeight);
        maxScrollOffset = selfHeight - minHeight;
        // Clamped at 0 so a list taller than the view is never pulled above the top; from there
        // the RecyclerView scrolls its own rows.
        minScrollOffset = selfHeight - realHeight;
        if (minScrollOffset < 0) {
            minScrollOffset = 0;
        }
    }

    private void initViews(Context context) {
        listView = new AitListView(context);
        addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view starts hidden; only updateVisibility shows it, once items arrive.
        setVisibility(INVISIBLE);
    }

    /**
     * Every new list opens at the peek position, and the negative y is what moves the content
     * down.
     */
    private void resetScroll() {
        updateScrollBounds();
        scrollOffset = maxScrollOffset;
        scrollTo(0, -scrollOffset);
    }

    /**
     * teamId stays -1 unless mentions are enabled in a team chat with a numeric group id; only
     * then is the permit listener added or removed. Hiding on an empty list also drops the
     * listener, so later count changes no longer rebind the row.
     */
    private void updateVisibility() {
        // teamId
        int teamId = -1;
        if (delegate != null && delegate.isAitEnabled() && delegate.isTeamChat()) {
            try {
                teamId = Integer.parseInt(delegate.getGroupId());
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        if (items == null || items.isEmpty()) {
            this.setVisibility(View.INVISIBLE);
            if (teamId > 0) {
                AtAllPermitManager.getInstance(CurrentUser.getUserId()).removeCallback(teamId);
            }
        } else {
            this.setVisibility(VISIBLE);
            // 监听@all次数变化
            if (teamId > 0) {
                AtAllPermitManager.getInstance(CurrentUser.getUserId()).addCallback(teamId, new AtAllPermitManager.AitNumListener() {
                    @Override
                    public void onAitNumChanged(int current) {
                        if (listView != null && listView.adapter != null) {
                            // Position 0 is refreshed because the @all row, when present, is
                            // first. onBindViewHolder reads the count again rather than using
                            // current.
                            listView.adapter.notifyItemChanged(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * The adapter count is items.size().
     */
    public boolean hasItems() {
        return listView.adapter.getItemCount() > 0;
    }

    /**
     * The given list is copied, so later changes to it do not reach the adapter. The scroll reset
     * runs before notifyDataSetChanged so the bounds use the new count, while an empty or null
     * list skips the reset and keeps the last offset.
     */
    public void setItems(List<AitHelper2.AitMember> items) {
        this.items.clear();
        if (items == null || items.isEmpty()) {
            listView.adapter.notifyDataSetChanged();
            updateVisibility();
            return;
        }
        this.items.addAll(items);
        resetScroll();
        listView.adapter.notifyDataSetChanged();
        updateVisibility();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bounds depend on getMeasuredHeight, which can change between setItems and layout, so
        // they are recomputed here. scrollOffset itself is not re-clamped.
        updateScrollBounds();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
        // 处理嵌套滑动
        if (listView.canScrollVertically(-1)) {
            return;
        }
        int scrollOffset = this.scrollOffset;
        // 消费滑动，修改scrollTo位置
        // 向上，y<0 两段滑动进行处理
        if (dy < 0 && scrollOffset < maxScrollOffset) {
            // A negative dy raises scrollOffset toward maxScrollOffset, pushing the panel toward
            // its peek height. Example: offset 230, max 235 and dy -20 give 235, with all 20
            // reported as consumed.
            consumed[1] = dy;
            scrollOffset -= dy;
            if (scrollOffset > maxScrollOffset) {
                scrollOffset = maxScrollOffset;
            }
            this.scrollOffset = scrollOffset;
            scrollTo(0, -scrollOffset);
            return;
        }
        // 向下，y>0 两段滑动进行处理
        if (dy > 0 && scrollOffset != minScrollOffset) {
            // A positive dy lowers scrollOffset toward minScrollOffset to reveal more rows, and
            // the list itself scrolls only after that. Example: offset 235, min 160 and dy 100
            // give 160, with all 100 consumed.
            consumed[1] = dy;
            scrollOffset -= dy;
            if (scrollOffset < minScrollOffset) {
                scrollOffset = minScrollOffset;
            }
            this.scrollOffset = scrollOffset;
            scrollTo(0, -scrollOffset);
        }
    }

    public void setDelegate(AitDelegate delegate) {
        this.delegate = delegate;
    }

    public AitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AitView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private class AitListView extends RecyclerView {
        private AitAdapter adapter;

        public AitListView(Context context) {
            super(context);
            setupLayout(context);
        }

        public AitListView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            setupLayout(context);
        }

        public AitListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setupLayout(context);
        }

        private void setupLayout(Context context) {
            setLayoutManager(new LinearLayoutManager(context));
            adapter = new AitAdapter();
            setAdapter(adapter);
        }

        private class AitAdapter extends RecyclerView.Adapter<AitAdapter.AitViewHolder> {

            @Override
            public AitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // No delegate, or a delegate layout id below 0, falls back to item_ait. A custom
                // layout is bound through every view that AitViewHolder looks up.
                int layoutId = -1;
                if (delegate != null) {
                    layoutId = delegate.getLayoutId();
                }
                if (layoutId < 0) {
                    // 默认布局
                    layoutId = R.layout.item_ait;
                }
                View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                return new AitViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(AitViewHolder holder, int position) {
                AitHelper2.AitMember item = items.get(position);
                // One holder type serves both row kinds, so each bind switches between the two
                // sections instead of using view types.
                if (item.isAll()) {
                    holder.allLayout.setVisibility(VISIBLE);
                    holder.notAllLayout.setVisibility(GONE);
                    if (delegate != null && delegate.isTeamChat()) {
                        // 群聊
                        holder.allTip.setVisibility(VISIBLE);
                        holder.allAnswer.setVisibility(VISIBLE);
                        // A group id that fails to parse leaves teamId at -1, which shows 0
                        // remaining without asking the manager.
                        int teamId = -1;
                        if (delegate != null) {
                            try {
                                teamId = Integer.parseInt(delegate.getGroupId());
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                        // @all 次数
                        int current = teamId > 0 ? AtAllPermitManager.getInstance(CurrentUser.getUserId()).getAitNum(teamId) : 0;
                        // A count of 0 also covers a group whose permit is not cached yet. In that
                        // case getAitNum returns 0 and may start a fetch.
                        if (current == 0) {
                            // 无次数
                            holder.allText.setTextColor(getResources().getColor(R.color.ait_all_no));
                            holder.allTip.setTextColor(getResources().getColor(R.color.ait_time_no));
                            holder.allAnswer.setImageResource(R.drawable.ait_answer_no);
                        } else {
                            // 有次数
                            if (delegate != null && delegate.isAllSelected()) {
                                // Opaque white marks @all as already chosen. In a team chat it
                                // applies only when some count remains.
                                holder.allText.setTextColor(0xFFFFFFFF);
                            } else {
                                holder.allText.setTextColor(getResources().getColor(R.color.ait_all_yes));
                            }
                            holder.allTip.setTextColor(getResources().getColor(R.color.ait_time_yes));
                            holder.allAnswer.setImageResource(R.drawable.ait_answer_yes);
                        }
                        holder.allText.setText(item.getDisplayName());
                        int num = current;
                        // num picks the plural form and also fills the format; for example, 3
                        // selects the form for 3 and shows 3.
                        holder.allTip.setText(String.format(getResources().getQuantityString(R.plurals.ait_num, num), num));
                        // 答复
                        holder.allAnswer.setOnClickListener(new ShortDelayInputHelper() {
                            @Override
                            public void onThrottledClick(View view) {
                                // The dialog shows an explanatory message; its only button is
                                // given a null listener.
                                CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
                                builder.setMessageRes(R.string.ait_answer);
                                builder.setCancelable3(true);
                                builder.setRightColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
                                builder.setLeftButtonRes(R.string.ok, null);
                                builder.build().show();
                            }
                        });
                    } else {
                        // 非群聊
                        holder.allTip.setVisibility(GONE);
                        holder.allAnswer.setVisibility(GONE);
                        if (delegate != null && delegate.isAllSelected()) {
                            holder.allText.setTextColor(0xFFFFFFFF);
                        } else {
                            holder.allText.setTextColor(getResources().getColor(R.color.ait_all_yes));
                        }
                        holder.allText.setText(item.getDisplayName());
                    }
                } else {
                    holder.allLayout.setVisibility(GONE);
                    holder.notAllLayout.setVisibility(VISIBLE);
                    IMTeamMember member = item.getMember();
                    if (member != null) {
                        member.getTid();
                        member.getUid();
                    }
                    holder.headImage.loadTeamMemberHead(member, false, true);
                    holder.showName.setText(item.getDisplayName());
                    String imId = member != null ? member.getAppLogicId() : null;
                    // The id line is hidden when the delegate refuses it or the member has no app
                    // id. Without a delegate, it depends only on the id being non-empty.
                    if (delegate != null && !delegate.shouldShowId(member)) {
                        holder.imId.setVisibility(GONE);
                    } else {
                        if (TextUtils.isEmpty(imId)) {
                            holder.imId.setVisibility(GONE);
                        } else {
                            holder.imId.setVisibility(VISIBLE);
                            holder.imId.setText(imId);
                        }
                    }
                }
                // The listener captures this bind's item, so rebinding the holder replaces it with
                // the new row's item.
                holder.itemView.setOnClickListener(new ShortDelayInputHelper() {
                    @Override
                    public void onThrottledClick(View view) {
                        String searchText = item.getSearchText();
                        // uid ends up 0 for the @all row and -1 for a member row without a member
                        // record. insertAit receives it together with searchText, not the display
                        // name.
                        int uid = -1;
                        if (!item.isAll()) {
                            IMTeamMember imTeamMember = item.getMember();
                            if (imTeamMember != null) {
                                try {
                                    uid = (int) imTeamMember.getUid();
                                } catch (Exception ex) {
                                    LogUtils.logException(ex);
                                }
                            }
                        } else {
                            uid = 0;
                        }
                        // Nothing is inserted when there is no delegate.
                        if (delegate != null) {
                            String sn = EmojiTextHelper.identity(searchText);
                            CharSequence text = EmojiUtils2.replaceEmoji(sn, delegate.getTextPaint());
                            delegate.insertAit(text, uid, item.getMatchType());
                        }

                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            class AitViewHolder extends ViewHolder {
                ViewGroup allLayout;
                TextView allText;
                TextView allTip;
                ImageView allAnswer;
                ViewGroup notAllLayout;
                HeadImageView headImage;
                TextView showName;
                TextView imId;

                AitViewHolder(@NonNull View itemView) {
                    super(itemView);
                    allLayout = itemView.findViewById(R.id.all_layout);
                    allText = itemView.findViewById(R.id.all);
                    allTip = itemView.findViewById(R.id.all_tip);
                    allAnswer = itemView.findViewById(R.id.all_answer);
                    notAllLayout = itemView.findViewById(R.id.not_all_layout);
                    headImage = itemView.findViewById(R.id.head_image);
                    showName = itemView.findViewById(R.id.show_name);
                    imId = itemView.findViewById(R.id.im_id);
                }
            }

        }
    }

    /**
     * Provides every outside input this view uses (team state, group id, layout, paint, height
     * cap) and receives chosen mentions through insertAit.
     */
    public interface AitDelegate {
        // 插入@
        void insertAit(CharSequence text, int uid, int type);

        // 已@所有人
        boolean isAllSelected();

        boolean isTeamChat();

        boolean isAitEnabled();

        /**
         * Caps the peek height computed in updateScrollBounds.
         */
        int getMaxHeight();

        String getGroupId();

        boolean shouldShowId(IMTeamMember member);

        void search(String keyword, CallbackUtils.Callback2<List<AitHelper2.AitMember>> listener);

        List<String> getNames();

        /**
         * A negative value selects the default item_ait layout.
         */
        int getLayoutId();

        Paint getTextPaint();
    }
}
