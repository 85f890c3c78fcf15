/*
 * Renders a group's recent-action records as rows in a RecyclerView. Each row gets an actor avatar
 * and name, a text in the time slot, and a body that a switch on the record's getCount() value
 * builds from fresh text views, formatted strings or clickable spans. Taps on avatars, names and
 * spans go to openUserInfo, which resolves a member id through the team looked up in the
 * constructor and opens a user card. The team, group id and current user id are read once and
 * shared by every row, and only binds without payloads redraw a row.
 */
package com.im.chat.group.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chatwindow.widgets.ActionTextView;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.GroupActionInfo;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.string.StringUtils2;
import com.im.common.util.ClickableSpanFormatter;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.contact.ui.UsercardNavigator;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import im.Photo;
import im.PhotoSet;
import im.Topic;
import im.group.ListRecentActionsV2Resp;

import app.locale.MultiLanguageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the record list by reference and builds each row's body views on every bind instead of
 * reusing them, since the set of child views differs from one action kind to the next.
 */
public class RecentActionAdapter extends RecyclerView.Adapter<RecentActionAdapter.ActionViewHolder> {

    private static final String TAG = "k";

    private Context context;
    private List<GroupActionInfo> items;

    private int teamId;
    /**
     * Read once at construction and compared with member and operator ids to decide when to load
     * the owner's own avatar instead of loading one by id.
     */
    private final long currentUid = CurrentUser.getUserId();
    private IMTeam team;

    public RecentActionAdapter(Context context, List<GroupActionInfo> items, int teamId) {
        this.items = items;
        this.context = context;
        this.teamId = teamId;
        // Looked up once and may be null, so every use below checks it first; it feeds the
        // group-type test for link joins, the topic flag for the group photo, the photo browser
        // title and openUserInfo.
        this.team = GroupManager.getInstance().getGroupWithOption(currentUid, teamId, true);
    }


    @Override
    public int getItemCount() {
        // The size is read from the shared list each time, so changes to that list must be
        // followed by the matching notify call.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A bind that carries payloads leaves the row as it is; only a full bind clears and
        // rebuilds it.
        if (payloads == null || payloads.size() == 0) {
            GroupActionInfo action = items.get(position);
            renderAction(holder, action);
        }
    }

    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_recent_action, parent, false));
    }


    /**
     * Builds one line from a string resource whose placeholders ClickableSpanFormatter fills from
     * the optional leading action pair and then each params list, asking the factory for a span
     * per placeholder. Each pair holds an id and the text to show. The int the formatter hands to
     * createSpan becomes the span's payload: -1 means plain text with no tap and no theme colour,
     * any other value is passed to openUserInfo on tap.
     */
    private void appendActionLine(ViewGroup parent, @StringRes final int resId, Pair<Integer, String> action, List<Pair<Integer, String>>... params) {
        final TextView line = newActionTextView();
        line.setText(ClickableSpanFormatter.format(resId, new ClickableSpanFormatter.SpanFactory() {
            @Override
            public ClickableSpan createSpan(final int index) {
                return new TypedClickableSpan<Integer>(index) {
                    @Override
                    public void onSpanTap(@NonNull View view) {
                        // Placeholders built with id -1, such as quoted remarks or formatted
                        // times, are shown as spans but ignore taps.
                        if (payload == -1) {
                            return;
                        }
                        openUserInfo(payload);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // super is not called, so no span gets the default link colour or
                        // underline; only spans whose index is not -1 take the current user's
                        // theme colour.
                        if (index != -1){
                            ds.setColor(SettingManager.getInstance(currentUid).getThemeColor());
                        }
                    }
                };
            }
        }, action, params));
        // Each call adds one more child; renderAction empties the container before any line is
        // added, so recycled rows do not keep old lines.
        parent.addView(line);
    }

    /**
     * Sets the actor (avatar and name), resets the optional views, then fills contentLayout by the
     * action kind. The actor comes from the first member entry for kind 2 and from the operator
     * for all other kinds; the default branch blanks the actor again afterwards.
     */
    private void renderAction(@NonNull ActionViewHolder holder, @NonNull GroupActionInfo actionInfo) {

        // For kind 2 the member being shown is the actor, so the first member-name entry is used
        // instead of the operator.
        if (actionInfo.getCount() == 2){
            final Map.Entry<Integer, String> one;
            if (actionInfo.getMemberNames() != null && actionInfo.getMemberNames().size() > 0){
                // With several entries, which one comes first depends on the map's iteration
                // order; with one entry it is always that member.
                one = actionInfo.getMemberNames().entrySet().iterator().next();
                // The Integer key is unboxed and widened to long, so this compares ids by value,
                // not by reference.
                if (one.getKey() == currentUid) {
                    holder.avatarView.loadOwnerAvatar(true);
                } else {
                    holder.avatarView.loadAvatarByIdOnly(one.getKey() + "", false);
                }
                // Listeners are set anew on every bind so a recycled holder never keeps a click
                // target from an earlier row.
                holder.avatarView.setOnClickListener(new DebouncedClickListener(){
                    @Override
                    protected void onSafeClick(View v) {
                        openUserInfo(one.getKey());
                    }
                });

                EmojiTextHelper.setEmojiTextScaled(holder.nameView, one.getValue(), -1, 0.45f);
                holder.nameView.setOnClickListener(new DebouncedClickListener(){
                    @Override
                    protected void onSafeClick(View v) {
                        openUserInfo(one.getKey());
                    }
                });
            }else {
                //name被移除，客户端显示默认头像
                holder.avatarView.setImageResourceRestData(R.drawable.im_avatar_default);
                // Clears any listener left from a previous row, so the default avatar cannot be
                // tapped.
                holder.avatarView.setOnClickListener(null);
            }
        } else {
            // Operator ids are compared with the current user to pick the owner's avatar, matching
            // the member branch above.
            if (actionInfo.getGroupAction().getOperator() == this.currentUid) {
                holder.avatarView.loadOwnerAvatar(true);
            } else {
                holder.avatarView.loadAvatarByIdOnly(actionInfo.getGroupAction().getOperator() + "", false);
            }
            // The listener carries the record as its data, and the tap opens the id from that
            // record's getActionType(), not the operator id used for the avatar.
            holder.avatarView.setOnClickListener(new DebouncedClickListener<GroupActionInfo>(actionInfo){
                @Override
                protected void onSafeClick(View v) {
                    openUserInfo(getData().getActionType());
                }
            });

            EmojiTextHelper.setEmojiTextScaled(holder.nameView, actionInfo.getOperatorName(),-1, 0.45f);
            holder.nameView.setOnClickListener(new DebouncedClickListener(){
                @Override
                protected void onSafeClick(View v) {
                    openUserInfo(actionInfo.getActionType());
                }
            });
        }

        // The time slot shows the record's getNickname() value as given; no date formatting is
        // done here.
        holder.timeView.setText(actionInfo.getNickname());
        // These optional views are hidden on every bind because holders are recycled; only kind 6
        // shows the group avatar again.
        holder.originMsgView.setVisibility(View.GONE);
        holder.originLabelView.setVisibility(View.GONE);
        holder.groupAvatarView.setVisibility(View.GONE);
        holder.contentLayout.removeAllViews();

        // Copies the member-name map into (id, name) pairs in the map's iteration order, so names
        // appear in that order in list placeholders. Kinds that do not show members clear the
        // list.
        List<Pair<Integer, String>> memberPair = new ArrayList<>();
        if (actionInfo.getMemberNames() != null) {
            for (Map.Entry<Integer, String> entry : actionInfo.getMemberNames().entrySet()) {
                memberPair.add(new Pair<>(entry.getKey(), entry.getValue()));
            }
        }

        switch (actionInfo.getCount()) {
            case 1: //成员加入
                // A null action pair means the string has no leading actor placeholder; all
                // members fill the list placeholder.
                appendActionLine(holder.contentLayout, R.string.group_recentaction_member_jonined, null, memberPair);
                break;
            case 2: { //通过链接加入
                // Only a known team of type 0 gets a line naming the member via a clickable span;
                // a null team or any other type falls through to the fixed text below. The break
                // inside the if leaves the switch.
                if (team != null && team.getGroupType() == 0) {
                    appendActionLine(holder.contentLayout, R.string.group_recentaction_member_jonined_bylink, new Pair<>(actionInfo.getActionType(), actionInfo.getOperatorName()));
                    break;
                }
                EmojiAppCompatTextView textView1 = newEmojiTextView();
                textView1.setText(R.string.group_recentaction_member_jonined_bylink2);
                holder.contentLayout.addView(textView1);
                break;
            }
            case 3://{member1, member2} 设为管理员
                appendActionLine(holder.contentLayout, R.string.group_recentaction_promoted, null, memberPair);
                break;
            case 4: //{member1, member2} 解除管理员
                appendActionLine(holder.contentLayout, R.string.group_recentaction_unpromoted, null, memberPair);
                break;
            case 5://修改群名
                memberPair.clear();
                ActionTextView textView = newActionTextView();
                String nameModifies = context.getString(R.string.group_recentaction_modify_groupname);
                // The opening quote goes into the format argument and the closing quote is
                // appended after formatting, so it lands at the end of the whole sentence.
                nameModifies = String.format(nameModifies, "\"" + actionInfo.getGroupAction().getUpdateName().getNewName() ) + "\"";
                textView.setText(nameModifies);
                holder.contentLayout.addView(textView);
                break;
            case 6://修改群头像
                EmojiAppCompatTextView tv = newEmojiTextView();
                tv.setText(R.string.group_recentaction_photo_edited);
                holder.contentLayout.addView(tv);

                // A photo change without a new photo only shows the fixed text, with the group
                // avatar left hidden.
                if (actionInfo.getGroupAction().getUpdatePhoto().hasNewPhoto()){
                    final PhotoSet photoSet = actionInfo.getGroupAction().getUpdatePhoto().getNewPhoto();
                    // A photo set with neither resolution is logged and the switch is left early,
                    // so the group avatar stays hidden and no click is set.
                    if (!photoSet.hasHiRes() && !photoSet.hasLoRes()){
                        //ERROR data
                        LogUtils.error(TAG, "dealUI: error photo data !photoSet.hasHiRes() && !photoSet.hasLoRes()");
                        break;
                    }else {
                        holder.groupAvatarView.setVisibility(View.VISIBLE);
                    }

                    // Low-res is preferred for the small thumbnail; for a set with only high-res,
                    // loRes starts as null and is then replaced by the high-res photo.
                    Photo loRes = photoSet.hasLoRes() ? photoSet.getLoRes() : null;
                    if (loRes == null){
                        loRes = photoSet.getHiRes();
                    }

                    // The team's topic flag is passed as false when the team is unknown.
                    holder.groupAvatarView.loadGroupHeadByPhotoInfo(
                            teamId,
                            "",
                            loRes,
                            team != null ? team.isSupportTopic() : false);

                    // The whole PhotoSet is captured so the browser can use the high-res entry
                    // even when the thumbnail used low-res.
                    holder.groupAvatarView.setOnClickListener(view -> {
                        openPhotoBrowser(photoSet, view);
                    });

                }
                break;
            case 7: //开启仅群管理模式
                tv = newEmojiTextView();
                tv.setText(R.string.group_recentaction_taggle_allisadmin_on);
                holder.contentLayout.addView(tv);
                break;
            case 8: //关闭仅群管理模式
                tv = newEmojiTextView();
                tv.setText(R.string.group_recentaction_taggle_allisadmin_off);
                holder.contentLayout.addView(tv);
                break;
            case 9://踢出 {member1, member2}
                appendActionLine(holder.contentLayout, R.string.group_recentaction_member_kicked, null, memberPair);
                break;
            case 10: { //自行退出
                EmojiAppCompatTextView textView1 = newEmojiTextView();
                EmojiTextHelper.setEmojiText(textView1, context.getResources().getString(R.string.group_recentaction_member_left));
                holder.contentLayout.addView(textView1);
                break;
            }
            //memo=自定义修改其群昵称的提示
            case 11: {
                memberPair.clear();
                TextView  upNick = newActionTextView();

                if (TextUtils.isEmpty(actionInfo.getGroupAction().getUpdateNickName().getNewNick())) {
                    upNick.setText(R.string.group_recentaction_nickname_clear);
                } else {

                    String nickModifies = context.getString(R.string.group_recentaction_nickname_edited);
                    nickModifies = String.format(nickModifies,  "\"" + actionInfo.getGroupAction().getUpdateNickName().getNewNick()) + "\"";
                    upNick.setText(nickModifies);
                }

                holder.contentLayout.addView(upNick);
                break;
            }
            case 12: {
                EmojiAppCompatTextView textView1 = newEmojiTextView();
                textView1.setText(R.string.group_recentaction_upgraded);
                holder.contentLayout.addView(textView1);
                break;
            }
            case 13: {
                List<Pair<Integer, String>> memberPair2 = new ArrayList<>(1);
                // The remark is trimmed and quoted, and id -1 keeps it from being tappable.
                // memberPair.get(0) expects at least one member-name entry; with none it throws
                // IndexOutOfBoundsException.
                memberPair2.add(new Pair<>(-1, "\"" + actionInfo.getRemark().trim() + "\""));
                appendActionLine(holder.contentLayout, R.string.group_recentaction_message_revoked, memberPair.get(0), memberPair2);
                break;
            }
            case 14: {
                appendActionLine(holder.contentLayout, R.string.group_recentaction_owner_edited, new Pair<>(actionInfo.getActionType(), actionInfo.getOperatorName()), memberPair);
                break;
            }
            case 15: {
                List<Pair<Integer, String>> memberPair2 = new ArrayList<>(1);
                memberPair2.add(new Pair<>(-1, "\"" + actionInfo.getRemark().trim() + "\""));
                List<Pair<Integer, String>> memberPair3 = new ArrayList<>(1);
                memberPair3.add(new Pair<>(-1, "\"" + actionInfo.getReason().trim() + "\""));
                // Fills three placeholder groups in order: the first member as a clickable actor,
                // then the quoted remark, then the quoted reason, both not tappable.
                appendActionLine(holder.contentLayout, R.string.group_recentaction_message_edited, memberPair.get(0), memberPair2, memberPair3);
                break;
            }
            case 16: {
                memberPair.clear();
                TextView  upNick = newActionTextView();
                String nickModifies = context.getString(R.string.group_recentaction_bio_edited);
                // The new bio is stored as bytes and is decoded as UTF-8 before it is quoted into
                // the string.
                nickModifies = String.format(nickModifies,  "\"" + actionInfo.getGroupAction().getUpdateBio().getNewBio().toStringUtf8() ) + "\"";
                upNick.setText(nickModifies);
                holder.contentLayout.addView(upNick);
                break;
            }
            case 17: {
                EmojiAppCompatTextView textView1 = newEmojiTextView();
                if (actionInfo.getGroupAction().getUpdateProtect().getOn()) {
                    textView1.setText(R.string.group_recentaction_turn_protect_on);
                } else {
                    textView1.setText(R.string.group_recentaction_turn_protect_off);
                }
                holder.contentLayout.addView(textView1);
                break;
            }
            case 18: {
                appendActionLine(holder.contentLayout, R.string.group_recentaction_member_blocked, null, memberPair);
                break;
            }
            case 19: {
                appendActionLine(holder.contentLayout, R.string.group_recentaction_member_unblocked, null, memberPair);
                break;
            }
            case 20: {
                // The remark is appended after the members with id -1, so it fills the last list
                // slot as plain text.
                memberPair.add(new Pair<>(-1, actionInfo.getRemark()));
                appendActionLine(holder.contentLayout, R.string.group_recentaction_global_permission, null, memberPair);
                break;
            }
            case 21:{
                int actionRes;
                // The permission flag picks between the on and off strings; the members fill the
                // same placeholder in both.
                if(actionInfo.isPermissionUpdated()){
                    actionRes = R.string.group_recentaction_open_blur_face;
                }else {
                    actionRes = R.string.group_recentaction_close_blur_face;
                }
                appendActionLine(holder.contentLayout, actionRes , null, memberPair);
                break;
            }
            case 22: {
                int actionLabelRes;
                if(actionInfo.isPermissionUpdated()){
                    actionLabelRes = R.string.group_recentaction_open_hide_list;
                }else {
                    actionLabelRes = R.string.group_recentaction_close_hide_list;
                }

                appendActionLine(holder.contentLayout, actionLabelRes, null, memberPair);
                break;
            }
            case 23: {
                // A delete flag means the member's restriction was removed; otherwise the line
                // shows the member, the remark and, if set, an end time.
                if (actionInfo.getMemberPermission().getDelete()) {
                    appendActionLine(holder.contentLayout, R.string.group_recentaction_cancel_member_permission, null, memberPair);
                }else {
                    List<Pair<Integer, String>> disabledPerm = new ArrayList<>(1);
                    disabledPerm.add(new Pair<>(-1, actionInfo.getRemark()));

                    // An until value of 0 means the restriction has no end, so the permanent
                    // string is used and no date is formatted.
                    if (actionInfo.getMemberPermission().getUntil() == 0) {
                        appendActionLine(holder.contentLayout, R.string.group_recentaction_member_permission_permanent, memberPair.get(0), disabledPerm);
                    } else {
                        // The skeleton asks for full month, day, weekday and 24-hour time, and the
                        // platform reorders it for the resolved locale; DateFormat.format treats
                        // the long as milliseconds since the epoch.
                        String datePattern = DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(), "MMMMddee HH:mm");
                        CharSequence untilTime = DateFormat.format(datePattern, actionInfo.getMemberPermission().getUntil());
                        List<Pair<Integer, String>> untilTimes = new ArrayList<>(1);
                        untilTimes.add(new Pair<>(-1, untilTime.toString()));
                        appendActionLine(holder.contentLayout, R.string.group_recentaction_member_permission_until, memberPair.get(0), disabledPerm, untilTimes);
                    }
                }
                break;
            }
            case 24:{
                int actionLabelRes;
                if(actionInfo.isPermissionUpdated()){
                    actionLabelRes = R.string.group_recentaction_open_restricted;
                }else {
                    actionLabelRes = R.string.group_recentaction_close_restricted;
                }

                appendActionLine(holder.contentLayout, actionLabelRes, null, memberPair);
                break;
            }
            case 25:{
                // Only ACCEPT uses the accept string; any other pending-member action uses the
                // ignore string.
                appendActionLine(holder.contentLayout, actionInfo.getPendingAction() == ListRecentActionsV2Resp.HandlePendingMembers.Action.ACCEPT
                                ? R.string.group_recentaction_accept_pending
                                : R.string.group_recentaction_ignore_pending, null,
                        memberPair);
                break;
            }
            case 26:{
                memberPair.clear();
                TextView linkView = newActionTextView();
                String groupLinkModifies = context.getString(R.string.group_recentaction_modify_grouplink);
                // The new link is turned into a scheme-less invite link for the current user
                // before it is placed into the string.
                groupLinkModifies = String.format(groupLinkModifies, TeamUtils.buildInviteLinkWithoutScheme(currentUid, actionInfo.getGroupAction().getUpdateGroupLink().getNewLink()));
                linkView.setText(groupLinkModifies);
                holder.contentLayout.addView(linkView);
                break;
            }

            case 27:{
                memberPair.clear();
                TextView view = newActionTextView();
                String modifies = context.getString(R.string.group_recentaction_modify_join_range);
                // The new join range is turned into readable text by GroupUtils with the context's
                // resources.
                modifies = String.format(modifies, GroupUtils.obtainUserRangeStr(actionInfo.getGroupAction().getUpdateMemberJoinRange().getNewRange(),  context));
                view.setText(modifies);
                holder.contentLayout.addView(view);
                break;
            }
            case 28:{
                memberPair.clear();
                TextView view = newActionTextView();
                String modifies = context.getString(R.string.group_recentaction_modify_left_range);
                modifies = String.format(modifies, GroupUtils.obtainUserRangeStr(actionInfo.getGroupAction().getUpdateMemberLeftRange().getNewRange(),  context));
                view.setText(modifies);
                holder.contentLayout.addView(view);
                break;
            }
            case 29:{
                memberPair.clear();
                TextView view = newActionTextView();
                ListRecentActionsV2Resp.UpdateTTL updateTTL = actionInfo.getGroupAction().getUpdateTtl();
                // A TTL of zero or below means auto-delete was turned off. The first placeholder
                // gets an empty string in both branches, leaving only the setting text.
                if (updateTTL.getTtl() <= 0){
                    String recordItemText = String.format(context.getString(R.string.autodelete_tip_setting_cancel), "");
                    view.setText(recordItemText);
                }else {
                    String recordItemText = String.format(context.getString(R.string.autodelete_tip_setting), "", GroupUtils.formatDuration(updateTTL.getTtl()));
                    view.setText(recordItemText);
                }
                holder.contentLayout.addView(view);
                break;
            }
            case 30:{
                memberPair.clear();
                TextView riskControlTextView = newActionTextView();
                String riskControlRecord = actionInfo.getRemark();
                riskControlTextView.setText(riskControlRecord);
                holder.contentLayout.addView(riskControlTextView);
                break;
            }
            case 31: {
                memberPair.clear();
                TextView view = newActionTextView();
                int sendMessageInterval = actionInfo.getGroupAction().getUpdateSendMessageInterval().getSendMessageInterval();
                // An interval of 0 means slow mode was turned off; any other value is turned into
                // text by obtainSlowModeText.
                if (sendMessageInterval == 0){
                    String recordItemText = String.format(context.getString(R.string.group_disabled_slow_mode), "");
                    view.setText(recordItemText);
                }else {
                    String recordItemText = String.format(context.getString(R.string.group_setting_slow_mode), "", GroupUtils.obtainSlowModeText(sendMessageInterval));
                    view.setText(recordItemText);
                }
                holder.contentLayout.addView(view);
                break;
            }
            case 32:{
                memberPair.clear();
                TextView view = newActionTextView();
                ListRecentActionsV2Resp.UpdateTopic updateTopic = actionInfo.getGroupAction().getUpdateTopic();
                Topic origin = updateTopic.getOrigin();
                Topic current = updateTopic.getCurrent();

                String topicModifies = "";
                boolean filter = false;
                // A missing origin means the topic was created, a deleted current topic means it
                // was removed, and otherwise a name change is shown. An update that keeps the same
                // name is logged and adds no line.
                if (!updateTopic.hasOrigin()){
                    topicModifies = String.format(context.getString(R.string.created_topic_actions), "", current.getName());
                }else if (updateTopic.getCurrent().getDeleted()) {
                    topicModifies = String.format(context.getString(R.string.deleted_topic_actions), "", current.getName());
                }else {
                    if (StringUtils2.isEqual(origin.getName(), current.getName())) {
                        LogUtils.error(TAG ,"update topic non-support scenario, name: " + current.getName());
                        filter = true;
                    }else {
                        String originName = origin.getName();
                        // An empty name on a GENERAL topic is replaced by the localized general
                        // label, so the rename line never shows an empty old name.
                        if (TextUtils.isEmpty(originName) && (origin.getType() == Topic.Type.GENERAL)){
                            originName = ApplicationUtil.getResString(R.string.general);
                        }
                        topicModifies = String.format(context.getString(R.string.edit_topic_record), "", originName, current.getName());
                    }
                }

                if (!filter){
                    view.setText(topicModifies);
                    holder.contentLayout.addView(view);
                }
                break;
            }
            case 33:{
                memberPair.clear();
                TextView view = newActionTextView();
                long dismissTime = actionInfo.getGroupAction().getUpdateDismissAt().getDismissAt();
                // A dismiss time of 0 means auto-disband was cancelled; any other value is read as
                // epoch milliseconds and shown as year/month/day in the default locale.
                if (dismissTime == 0) {
                    String dismissDesc =  String.format(context.getString(R.string.chat_auto_disband_groups_tip_02), "");
                    view.setText(dismissDesc);
                }else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    String deadline =  simpleDateFormat.format(new Date(dismissTime));
                    String dismissDesc =  String.format(context.getString(R.string.chat_auto_disband_groups_tip_01_02), "", deadline);
                    view.setText(dismissDesc);
                }

                holder.contentLayout.addView(view);
                break;
            }

            case 34: {
                memberPair.clear();

                TextView view = newActionTextView();
                // The show-admins flag picks the open or close record; the only placeholder is
                // filled with an empty string.
                if(actionInfo.getGroupAction().getUpdateShowAdmins().getShowAdmins()){
                    view.setText(String.format(context.getString(R.string.group_show_admin_list_record_open), ""));
                }else {
                    view.setText(String.format(context.getString(R.string.group_show_admin_list_record_close), ""));
                }

                holder.contentLayout.addView(view);
                break;
            }

            default:
                // Unknown kinds blank the avatar and name set above and show a generic
                // unknown-action text.
                holder.avatarView.loadAvatarByIdOnly(null, false);
                holder.nameView.setText("");
                EmojiAppCompatTextView tv2 = newEmojiTextView();
                tv2.setText(R.string.group_recentaction_unknown);
                holder.contentLayout.addView(tv2);
                break;
        }
    }

    /**
     * Opens the image browser for the group photo shown in the tapped avatar view, using the image
     * file that view has already loaded.
     */
    private void openPhotoBrowser(PhotoSet photoSet, View view){
        HeadImageView targetView = (HeadImageView)  view;
        // The tap handler always passes the group avatar, so the cast and null check only guard
        // against other callers.
        if (targetView == null) return;

        // Nothing opens when the view has no loaded image path or is showing the default group
        // photo.
        if (!TextUtils.isEmpty(targetView.getCurrentHeadResourcePath())
                && !targetView.getCurrentHeadResourcePath().equals(GroupManager.getInstance().getDefaultPhotoPath(currentUid))) {

            VideoImageBean bean = new VideoImageBean();
            bean.setFileType(VideoImageBean.TYPE_IMAGE);

            bean.setFilePath(targetView.getCurrentHeadResourcePath());
            bean.setSourceType(2);
            bean.setPhotoUserName(team != null ? team.getName() : "");
            // High-res file details are attached only when the set has high-res and the team is
            // known. The team id string is parsed as a long, and the key bytes are Base64 encoded
            // without line breaks.
            if (photoSet.hasHiRes() && team != null){
                Photo hiRes = photoSet.getHiRes();
                VideoImageBean.PhotoUserInfo photoUserInfo = new VideoImageBean.PhotoUserInfo(Long.parseLong(team.getId()), hiRes.getFileId(), Base64.encodeToString(hiRes.getKey().toByteArray(), Base64.NO_WRAP));
                bean.setUserPhotoBean(photoUserInfo);
            }

            // The list holds one image, shown from index 0; the view lambda returns the tapped
            // avatar for any item, so the browser animates from and back to that view.
            ImageBrowseActivity.startBrowse(
                    targetView.getContext(),
                    Arrays.asList(bean),
                    0, targetView, null, itemView -> (View) targetView);
        }
    }

    /**
     * Creates a plain-text line of 15sp, capped at two lines with an ellipsis at the end; used for
     * fixed-text kinds.
     */
    private EmojiAppCompatTextView newEmojiTextView(){
        EmojiAppCompatTextView textView = new EmojiAppCompatTextView(context);
        // getDimensionPixelSize already returns pixels, so the size is applied in px to avoid
        // scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sp_15));
        textView.setTextColor(context.getResources().getColor(R.color.title_font_main));
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * Creates the line type used for formatted and span text, with the same size and colour but no
     * line cap and 2dp of extra line spacing.
     */
    private ActionTextView newActionTextView(){
        ActionTextView textView = new ActionTextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sp_15));
        textView.setTextColor(context.getResources().getColor(R.color.title_font_main));
        textView.setLineSpacing(context.getResources().getDimensionPixelSize(R.dimen.dp_2), 1.0f);
        return textView;
    }

    /**
     * Maps a member id to a real user id through the team (which may be null) and opens the user
     * card. The card gets the group id and group source only when the id is found as a member of
     * this group; otherwise it opens without group context.
     */
    private void openUserInfo(int targetId){
        long realUid = GroupMemberUtils.resolveRealUserId(team, targetId);
        IMTeamMember member = GroupManager.getInstance().getGroupMember(currentUid, teamId, targetId);
        // A real id of zero or below opens nothing and only logs a warning.
        if (realUid > 0){
            if (member != null) {
                UsercardNavigator.start(context, realUid, teamId + "", "group");
            } else {
                UsercardNavigator.start(context, realUid, null, null);
            }
        }else {
            LogUtils.warn(TAG, "tryOpenUserInfoPage: warning realUid <= 0: " + realUid);
        }
    }

    /**
     * Caches the row's views once per inflated row so each bind avoids repeated lookups.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
        public HeadImageView avatarView;
        public TextView nameView;
        public ViewGroup contentLayout;

        public TextView originLabelView;
        public TextView originMsgView;
        public TextView timeView;
        public HeadImageView groupAvatarView;

        public ActionViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.hiv_head);

            groupAvatarView = view.findViewById(R.id.hiv_group);
            // The name view's id comes from a different package's resource class than the other
            // views.
            nameView = view.findViewById(com.zenlenix.R.id.tv_name);
            contentLayout = view.findViewById(R.id.vg_content);
            originLabelView = view.findViewById(R.id.tv_origin_msg_label);
            originMsgView = view.findViewById(R.id.tv_origin_msg);
            timeView = view.findViewById(R.id.tv_time);
        }
    }

    // 带防抖的可点击文本片段，与上次有效点击间隔不足 minClickInterval 的点击被忽略
    private static abstract class TypedClickableSpan <T> extends ClickableSpan {
        /**
         * The value given at construction; for this adapter it is the placeholder id, -1 when the
         * span has no tap target.
         */
        protected T payload;
        /**
         * Zero until the first accepted tap, then the time of the last accepted tap.
         */
        private long lastClickTime;
        /**
         * The gap in milliseconds a later tap must exceed to be accepted.
         */
        private long minClickInterval = 300;
        public TypedClickableSpan(T payload) {
            this.payload = payload;
        }

        @Override
        public void onClick(@NonNull View view) {
            long currentTimeMillis = System.currentTimeMillis();

            // The zero start value marks "never tapped". The first tap stores its time, so a
            // later tap must come more than 300 ms after it. Example: a first tap at 1000 stores
            // 1000, so a tap at 1200 (difference 200) is ignored and one at 1400 (difference 400)
            // is accepted. Ignored taps do not move the stored time.
            if (lastClickTime == 0){
                lastClickTime = currentTimeMillis;
                onSpanTap(view);
            }else {
                if (currentTimeMillis - lastClickTime > minClickInterval){
                    lastClickTime = currentTimeMillis;
                    onSpanTap(view);
                }
            }
        }

        /**
         * Receives only taps that pass the debounce in onClick.
         */
        public abstract void onSpanTap(@NonNull View view);
    }
}
