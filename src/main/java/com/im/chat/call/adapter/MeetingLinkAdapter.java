/*
 * Shows saved meeting links as swipeable rows, each with name, id, password and a built link, plus
 * edit, share, copy, start and delete controls. Each control's click, and long clicks on the id,
 * password and link text, go with the row's MeetingLink to a MeetingLinkActionListener. The
 * SwipeManager is attached to every row's SwipeLayout so the adapter can close the swiped row on
 * delete or in resetSwipe. Rows come from an internal list that setLinks replaces.
 */
package com.im.chat.call.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.string.StringUtils2;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;
import com.lorrotor.ApplicationLoader;

import im.MeetingLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning for switching on R.id values, which handleAction does.
 */
@SuppressLint({"NonConstantResourceId"})
public class MeetingLinkAdapter extends RecyclerView.Adapter<MeetingLinkAdapter.ViewHolder> implements View.OnClickListener {

    // Handed to every row's SwipeLayout in onBindViewHolder and used to close the current row on
    // delete and in resetSwipe.
    private final SwipeManager swipeManager;

    // May be null; then handleAction ignores clicks and long clicks are consumed without effect.
    private final MeetingLinkActionListener listener;

    // Owned list behind the rows; setLinks replaces its contents and getLinks exposes it directly,
    // so outside edits need a notify call to show.
    private final List<MeetingLink> links = new ArrayList<>();

    //透明模式背景
    private final GradientDrawable strokeBackground;
    //实心模式背景
    private final GradientDrawable filledBackground;

    public MeetingLinkAdapter(@NonNull SwipeManager swipeManager, MeetingLinkActionListener listener) {
        this.swipeManager = swipeManager;
        this.listener = listener;
        // Both backgrounds are built once and every row gets its own copy of them. The
        // theme colour is read when the adapter is constructed.
        this.strokeBackground = new GradientDrawable();
        // Both shapes share the same 20dp corner radius; only the stroked one gets a 1dp border
        // colour.
        int corner = BaseLayout.getDp20();
        int stroke = BaseLayout.getDp1();
        strokeBackground.setCornerRadius(corner);
        strokeBackground.setStroke(stroke, ContextCompat.getColor(ApplicationLoader.getContext(), R.color.color_4dcccccc_4d606266));
        this.filledBackground = new GradientDrawable();
        filledBackground.setCornerRadius(corner);
        filledBackground.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
    }

    // Routes a control's click by its view id to the matching listener method; ids not listed, and
    // a null listener, do nothing.
    private void handleAction(MeetingLink link, View view) {
        if (listener == null)
            return;
        switch (view.getId()) {
            case R.id.btn_delete -> {
                //删除会议直接关闭
                swipeManager.closeCurrent(false);
                listener.onDelete(link);
            }
            case R.id.iv_edit -> listener.onEdit(link);
            case R.id.tv_share -> listener.onShare(link);
            case R.id.tv_copy -> listener.onCopy(link);
            case R.id.tv_start -> listener.onStart(link);
        }
    }

    // Reports the whole row view, not the pressed text view, and returns true so the long click is
    // consumed even when there is no listener.
    private boolean handleLongClick(ViewHolder holder, MeetingLink link, View view) {
        if (listener != null) {
            listener.onItemLongClick(holder.itemView, link);
        }
        return true;
    }

    @Override
    public int getItemCount() {return links.size();}

    // Closes whichever row the SwipeManager holds as current, for callers outside the adapter.
    public void resetSwipe() {
        if (swipeManager != null) {
            swipeManager.closeCurrent();
        }
    }

    public List<MeetingLink> getLinks() {
        return links;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MeetingLink link = links.get(position);
        Resources resources = holder.itemView.getResources();
        holder.mSwipeLayout.setSwipeManager(swipeManager);
        holder.mTvName.setText(link.getName());
        holder.mTvId.setText(resources.getString(R.string.av_call_meeting_id, link.getId()));
        holder.mTvPwd.setText(resources.getString(R.string.av_call_meeting_pwd, link.getPassword()));
        // The link path is meeting/<id>/<token>; for id 42 and token abc, buildLink receives
        // meeting/42/abc.
        holder.mTvLink.setText(StringUtils2.buildLink("meeting/" + link.getId() + "/" + link.getToken()));

        // Listeners are set anew on every bind so each lambda captures this row's current link,
        // not one from a recycled position.
        holder.mIvEdit.setOnClickListener(v -> handleAction(link, v));
        holder.mTvShare.setOnClickListener(v -> handleAction(link, v));
        holder.mTvCopy.setOnClickListener(v -> handleAction(link, v));
        holder.mTvStart.setOnClickListener(v -> handleAction(link, v));
        holder.mBtnDelete.setOnClickListener(v -> handleAction(link, v));

        // Only the id, password and link text react to long clicks; all three report the same row.
        holder.mTvId.setOnLongClickListener(v -> handleLongClick(holder, link, v));
        holder.mTvPwd.setOnLongClickListener(v -> handleLongClick(holder, link, v));
        holder.mTvLink.setOnLongClickListener(v -> handleLongClick(holder, link, v));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Styling is done once per holder here, not per bind, since it does not depend on the
        // link.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_search_meeting, parent, false));
        TextView share = holder.itemView.findViewById(R.id.tv_share);
        AppearanceHelper.setTextScale(share, 1f);
        // Each button gets its own drawable built from the constant state rather than the
        // adapter's instance itself.
        share.setBackground(strokeBackground.getConstantState().newDrawable());
        share.setSelected(true);
        TextView copy = holder.itemView.findViewById(R.id.tv_copy);
        copy.setBackground(strokeBackground.getConstantState().newDrawable());
        copy.setSelected(true);
        AppearanceHelper.setTextScale(copy, 1f);
        TextView start = holder.itemView.findViewById(R.id.tv_start);
        start.setBackground(filledBackground.getConstantState().newDrawable());
        start.setSelected(true);
        AppearanceHelper.setTextScale(start, 1f);
        return holder;
    }

    /**
     * @param links 会议链接列表
     */
    public void setLinks(@NonNull List<MeetingLink> links) {
        // Copies the given list's contents, so later changes to the caller's list do not reach the
        // adapter; a null list would throw here.
        this.links.clear();
        this.links.addAll(links);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.swipe_layout)
        SwipeLayout mSwipeLayout;
        //会议标题
        @BindView(com.zenlenix.R.id.tv_name)
        TextView mTvName;
        //会议id
        @BindView(R.id.tv_id)
        TextView mTvId;
        //会议密码
        @BindView(R.id.tv_pwd)
        TextView mTvPwd;
        //会议链接
        @BindView(R.id.tv_link)
        TextView mTvLink;
        //编辑
        @BindView(R.id.iv_edit)
        ImageView mIvEdit;
        //分享会议
        @BindView(R.id.tv_share)
        TextView mTvShare;
        //复制会议
        @BindView(R.id.tv_copy)
        TextView mTvCopy;
        //开始会议
        @BindView(R.id.tv_start)
        TextView mTvStart;
        //删除该条记录
        @BindView(R.id.btn_delete)
        Button mBtnDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    @Override
    public void onClick(View v) {

    }

    // Receives every row action together with the MeetingLink of the row it came from.
    public interface MeetingLinkActionListener {

        /**
         * 点击删除会议
         *
         * @param link 会议邀请链接
         */
        void onDelete(MeetingLink link);

        /**
         * 点击分享会议
         *
         * @param link 会议邀请链接
         */
        void onShare(MeetingLink link);

        /**
         * 开始会议
         *
         * @param link 会议邀请链接
         */
        void onStart(MeetingLink link);

        /**
         * @param link 会议邀请链接
         */
        void onItemLongClick(View view, MeetingLink link);

        /**
         * 点击编辑
         *
         * @param link 会议邀请链接
         */
        void onEdit(MeetingLink link);

        /**
         * 点击复制会议
         *
         * @param link 会议邀请链接
         */
        void onCopy(MeetingLink link);

    }

}
