/*
 * Red warning banner for a chat whose peer or group is flagged suspicious. bind stores the
 * conversation, registers for suspicious-state updates and runs refreshVisibility. That method
 * looks up the group or contact asynchronously and shows the banner only when it is suspicious and
 * the user has not dismissed it for that dialog. Dismissal through the close icon is recorded in
 * ScamWarnedDialogStore, so later refreshes keep the banner hidden. Visibility changes go through
 * the overridden setVisibility, which reports real changes to the bound VisibilityListener;
 * onDetachedFromWindow drops the registrations.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ScamWarnedDialogStore;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;

import java.util.Map;

public class ScamWarningView extends RelativeLayout {

    /**
     * Told only when the banner's visibility actually changes, since setVisibility filters out
     * repeats.
     */
    public interface VisibilityListener {
        public void onVisibilityChanged(int visibility);
    }

    private EmojiAppCompatTextView contentText;

    /**
     * Set by bind, and read by the close handler, the listeners and refreshVisibility.
     */
    private Conversation conversation;

    private VisibilityListener visibilityListener;

    public ScamWarningView(Context context) {
        super(context);
        initView();
    }


    /**
     * Goes through the overridden setVisibility, so the visibility listener hears about the
     * dismissal.
     */
    private void hideView() {
        setVisibility(View.GONE);
    }
    private void initView() {
        // Starts hidden, so the banner shows only after a lookup finds the chat suspicious. No
        // listener is bound yet, so this change is reported nowhere.
        setVisibility(GONE);
        setClickable(true);
        setBackgroundResource(R.color.color_day_ff5454);
        setPadding(ApplicationUtil.getDimensionInt(R.dimen.dp_16),
                ApplicationUtil.getDimensionInt(R.dimen.dp_4),
                ApplicationUtil.getDimensionInt(R.dimen.dp_16),
                ApplicationUtil.getDimensionInt(R.dimen.dp_4));

        contentText = new EmojiAppCompatTextView(getContext());
        contentText.setTextSize(14);
        contentText.setTextColor(ApplicationUtil.getColorWithContext(R.color.white_final,getContext()));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the text clear of the 20 dp close icon pinned to the right edge.
        textParams.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_30);
        addView(contentText, textParams);

        ImageView pin = new ImageView(getContext());
        pin.setImageResource(R.drawable.icon_scam_warnning_close);
        pin.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_20),
                ApplicationUtil.getDimensionInt(R.dimen.dp_20));
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(pin, lp);

        // Debounced close: hides the banner and stores the dialog id for the current user, which
        // makes any later refreshVisibility for this dialog resolve to GONE.
        pin.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                hideView();
                ScamWarnedDialogStore.addScamWarnedDialog(CurrentUser.getUserId(),conversation.getNormalizedDialogId());
            }
        });
    }


    /**
     * Created on the first group-chat registration and reused afterwards. It is added to
     * EventActionManager on each group registration and removed on detach.
     */
    private EventActionManager.Observer groupListener;

    /**
     * Created once and reused across binds. Only its suspicious-map callback changes this view;
     * name-map changes are ignored and the other map changes are passed on to ChatInfoNotifier.
     */
    private ChatInfoManager.ChatInfoListener contactListener;
    private void registerListeners() {
        // Nothing is registered without a conversation, or when its getReadTime value equals the
        // current user id.
        if( conversation == null || conversation.getReadTime() == CurrentUser.getUserId()){
            return;
        }
        if(conversation.isGroupChat()){
            if (groupListener == null) {
                // Any GROUP-SUSPICIOUS-UPDATE event for the current user triggers a fresh lookup
                // instead of reading state from the event.
                groupListener = new EventActionManager.Observer(CurrentUser.getUserId()).addHandler(
                        "GROUP-SUSPICIOUS-UPDATE", new EventHandler(true) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        refreshVisibility();
                    }
                });
            }
            EventActionManager.addObserver(groupListener);

        }else{
            if( contactListener == null ){
                contactListener = new ChatInfoManager.ChatInfoListener() {

                    @Override
                    public void onNameMapChanged(@NonNull String normalizedDialogId, @NonNull Map<Integer, String> nameMap) {

                    }

                    @Override
                    public void onSuspiciousMapChanged(@NonNull String normalizedDialogId, @NonNull Map<Integer, Long> suspiciousMap) {
                        refreshVisibility();
                    }

                    @Override
                    public void onAppLogicIdMapChanged(String normalizedDialogId, Map appLogicIdMap) {
                        ChatInfoNotifier.notifyAppLogicIdMapChanged(this, normalizedDialogId, appLogicIdMap);
                    }

                    @Override
                    public void onCertifiedMapChanged(String normalizedDialogId, Map iconMap) {
                        ChatInfoNotifier.notifyCertifiedMapChanged(this, normalizedDialogId, iconMap);
                    }

                    @Override
                    public void onUserTypeMapChanged(String normalizedDialogId, Map userTypeMap) {
                        ChatInfoNotifier.notifyUserTypeMapChanged(this, normalizedDialogId, userTypeMap);
                    }
                };

            }
            if(conversation.isGroupChat()){
                ChatInfoManager.getInstance().registerGroupChatMonitor(CurrentUser.getUserId(),
                        (int)conversation.getReadTime(), contactListener);
            }else{
                ChatInfoManager.getInstance().registerSingleChatMonitor(CurrentUser.getUserId(),
                        conversation.getNormalizedDialogId(), contactListener);
            }
        }

    }

    private void refreshVisibility() {
        // A dismissed dialog stays hidden without any lookup.
        if(conversation == null ||
                ScamWarnedDialogStore.containsScamWarnedDialog(CurrentUser.getUserId(),conversation.getNormalizedDialogId())){
            setVisibility(GONE);
            return;
        }
        // Group chats use GroupManager.getGroupLocalAndNet and team.isSuspicious. A null team or
        // an error callback leaves visibility as it was.
        if(conversation.isGroupChat()){
            GroupManager.getInstance().getGroupLocalAndNet(conversation.getUserId(), conversation.getReadTime(),
                    false, new GroupManager.GroupInfoCallback() {

                        @Override
                        public void onGroupInfoGetSuccess(IMTeam team, Object obj) {
                            if(team == null){
                                return;
                            }
                            // The callback may arrive off the main thread. The view is changed
                            // directly on the main looper and posted to it otherwise.
                            if(Looper.myLooper() == Looper.getMainLooper()){
                                setVisibility(team.isSuspicious()?VISIBLE:GONE);
                            }else{
                                ApplicationUtil.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        setVisibility(team.isSuspicious()?VISIBLE:GONE);
                                    }
                                });

                            }
                        }

                        @Override
                        public void onGroupInfoGetError(String msg) {

                        }
                    });
        }else{
            // Single chats load the contact asynchronously and judge it with
            // ContactUtils.isSuspicious for the current user. A null contact changes nothing.
            ContactManager.getInstance(conversation.getUserId()).getContactAsync((int)conversation.getReadTime(), new CallbackUtils.Callback2<ContactBean>() {
                @Override
                public void onCallBack(ContactBean loaded) {
                    if( loaded != null ){
                        boolean isSuspicious = ContactUtils.isSuspicious(CurrentUser.getUserId(), loaded);
                        if(Looper.myLooper() == Looper.getMainLooper()){
                            setVisibility(isSuspicious?VISIBLE:GONE);
                        }else{
                            ApplicationUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    setVisibility(isSuspicious?VISIBLE:GONE);
                                }
                            });

                        }
                    }
                }
            });
        }
    }

    public void bind(ChatWindowFragment.ChatIntent chatIntent, VisibilityListener listener) {
        // Stops the previous single-chat monitor first, so updates for the old dialog no longer
        // refresh this view after it is rebound.
        if (contactListener != null && conversation != null && !conversation.isGroupChat()) {
            ChatInfoManager.getInstance().unregisterSingleChatMonitor(CurrentUser.getUserId(),
                    conversation.getNormalizedDialogId(), contactListener);
        }
        conversation = chatIntent.conversation;
        visibilityListener = listener;
        // Self chats and intents with a quoted message keep the new conversation and listener but
        // skip registration, lookup and text. The current visibility is left as it is.
        if (conversation.isSelfChat() || chatIntent.hasQuotedMessage()) {
            return;
        }
        registerListeners();
        refreshVisibility();
        if (conversation != null) {
            // Group chats get the group warning text; other chats get the contact warning.
            contentText.setText(ApplicationUtil.getResString(
                    conversation.isGroupChat() ? R.string.scam_group_tip :
                            R.string.contact_scam_warning));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the group observer. When a contact listener exists, it is unregistered from the
        // group or single-chat monitor according to the chat type.
        EventActionManager.removeObserver(groupListener);
        if(contactListener != null){
            if(conversation.isGroupChat()){
                ChatInfoManager.getInstance().unregisterGroupChatMonitor(CurrentUser.getUserId(),
                        (int) conversation.getReadTime(), contactListener);
            }else{
                ChatInfoManager.getInstance().unregisterSingleChatMonitor(CurrentUser.getUserId(),
                        conversation.getNormalizedDialogId(), contactListener);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeated refreshes with the same result do nothing. For a banner already GONE,
        // setVisibility(GONE) neither calls super nor notifies the listener.
        if(visibility != getVisibility()){
            super.setVisibility(visibility);
            if( visibilityListener != null ){
                visibilityListener.onVisibilityChanged(visibility);
            }
        }
    }

    public ScamWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScamWarningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
