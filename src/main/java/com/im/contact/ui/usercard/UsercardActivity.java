/*
 * Shows one contact's profile card and routes the actions it offers. onCreate inflates a
 * data-bound layout, bindViews wires the collapsing head and body behaviors, switches and click
 * handlers, and initViewModel subscribes to UserCardViewModel's UI, loading and toast streams
 * before starting the first load. Bound views report clicks through a debounced listener into
 * onViewClicked, and the dynamic button bar reports UsercardButton values to onButtonClick, which
 * starts chat, call, mute, archive, share, sync, export, group and member-removal flows. The
 * static entry points funnel into openUsercard and createIntent, whose contact_id, source_id and
 * type extras getSaveStackData writes back so restoreFromStack can reopen the same card.
 * Child-screen results and onResume reload the card through the view model, and onDestroy
 * dismisses the dialogs and popups the activity keeps in fields.
 */
package com.im.contact.ui.usercard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import app.history.StackSaveable;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.chathistorycontent.ChatHistoryContentActivity;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.group.activity.GroupCommonActivity;
import com.im.chat.group.activity.GroupCreateActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.ui.GroupDeleteMemberDialog;
import com.im.chat.label.ui.DialogLabelActivity;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.pinlist.PinMsgListActivity;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MuteManager;
import com.im.chat.recent.snooze.SnoozeHelper;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.ktx.CommonCompatKt;
import com.im.common.ktx.CommonExtKt;
import com.im.common.ktx.DelayLoading;
import com.im.common.ktx.EventCompat;
import com.im.common.ktx.ViewExtKt;
import com.im.common.ktx.ViewUtils;
import com.im.common.view.ClickToast;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.ContactSourceHelper;
import com.im.contact.GroupManager;
import com.im.contact.dialog.ShareCardDialog;
import com.im.contact.dialog.SyncChatHistoryDialog;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.contact.ui.AddFriendValidationActivity;
import com.im.contact.ui.EncryptionKeyActivity;
import com.im.contact.ui.RestrictedModeActivity;
import com.im.contact.ui.setting.ContactSettingActivity;
import com.im.contact.utils.ContactDialogUtils;
import com.im.contact.utils.ContactUtils;
import com.im.databinding.UserCardProfileBinding;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.search.SelectContactsActivity;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.export.ExportChatHistoryActivity;
import com.im.user.setting.UserProfileSettingActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.ui.fits.FitsMode;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import im.ContactRequest;
import im.Error;
import im.UserReferer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Profile card screen. It serves as its own stack entry through StackSaveable and receives
 * button-bar taps through ButtonCallback.
 */
public class UsercardActivity extends BaseUI implements
        StackSaveable, UsercardButtonLayout.ButtonCallback {

    /**
     * Request codes for the child screens started for a result; onActivityResult matches on them
     * to decide whether and how to reload the card.
     */
    private static final int REQUEST_ADD_FRIEND = 274;
    private static final int REQUEST_CONTACT_SETTING = 275;
    private static final int REQUEST_TAGS = 276;
    private static final int REQUEST_RESTRICTED_MODE = 277;
    /**
     * Created in onCreate before anything else; every view lookup and listener in this class
     * depends on it.
     */
    private UserCardProfileBinding binding;
    /**
     * Taken from the CoordinatorLayout params in bindViews and relaid out when the measured height
     * of the action row or tag text changes.
     */
    private UsercardActivityHeadBehavior headBehavior;
    private UsercardActivityBodyBehavior bodyBehavior;
    private UsercardButtonLayout buttonLayout;
    private EmojiAppCompatTextView topNameView;
    /**
     * Created on the first tap on the collapsed top name, and only when the name is ellipsized;
     * refreshTitlePopup keeps its text in step with later UI states.
     */
    private TipPopup titlePopup;
    private Dialog removeMemberDialog;
    private Dialog syncDialog;
    private UserCardViewModel viewModel;
    private ConversationNotificationSettingDialog muteDialog;
    /**
     * Read once when the activity object is constructed, so every account-scoped call in this
     * screen uses the user who was signed in at that moment.
     */
    private final long selfId = CurrentUser.getUserId();
    /**
     * Holds the last pending-request dialog so a newer one, the add-friend event or onDestroy can
     * dismiss it.
     */
    private Dialog pendingDialog;
    /**
     * Set when the tags screen opens so the next onResume skips viewModel.onResume; the
     * REQUEST_TAGS result then reloads the card itself.
     */
    private boolean skipResumeRefresh;
    /**
     * Kept so sendShareMessage can read the note the user typed into the share dialog.
     */
    private ShareCardDialog shareDialog;


    /**
     * Used when the title is tapped while the head is fully expanded (progress 0): it forces the
     * expanded state and smooth-scrolls the body back to its top.
     */
    private void scrollToTop() {
        headBehavior.expand();
        NestedScrollView bodyView = findViewById(R.id.user_card_body);
        bodyView.smoothScrollTo(0, 0);

    }

    @Nullable
    public static Intent createIntent(Context context,long contactId,
                                      String invitationCode, String inviterName) {
        // Only personal contact ids get a card; any other id is logged and yields null, so callers
        // must check for null before starting it.
        if (!ContactBean.ContactTypes.isPersonal(contactId)) {
            LogUtils.warn("BF109", "usercard is not available for contactId " + contactId);
            return null;
        }
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, UsercardActivity.class);
            // The invitation code travels under "source_id" and the inviter name under "type";
            // getSaveStackData and restoreFromStack use the same keys.
            intent.putExtra("contact_id", contactId);
            intent.putExtra("source_id", invitationCode);
            intent.putExtra("type", inviterName);
            return intent;
        } else {
            LogUtils.error("getCallingIntent() -> context is null");
        }
        return null;
    }


    /**
     * Opens the add-friend validation screen with the source name and related id from the view
     * model's referer. The text of an existing contact request is prefilled only when its state
     * value is 0 or 1; any other state, or no request, passes null.
     */
    private void startAddFriend() {
        UserReferer referer = viewModel.getReferer();
        String type = ContactSourceHelper.toSourceNameFromType(referer.getType());
        String sourceId = String.valueOf(referer.getRelatedId());
        ContactRequest request = viewModel.getContactRequest();
        String msg = null;
        if (request != null) {
            switch (request.getStateValue()) {
                case 0:
                case 1:
                    msg = request.getDesc();
                    break;
            }
        }

        AddFriendValidationActivity.startForResult(this,
                viewModel.getContactId(), type, sourceId, msg, REQUEST_ADD_FRIEND);
    }

    /**
     * Two-step share: the picker calls showShareDialog to confirm the chosen targets, then
     * sendShareMessage with the final list.
     */
    private void shareContacts() {
        SelectContactsActivity.launchWithTitle(
                this,
                getResources().getString(R.string.share_to),
                this::showShareDialog,
                this::sendShareMessage
        );
    }

    /**
     * Avoids stacking duplicate cards. Called from a card already showing contact 5, a request for
     * 5 does nothing, and if 5 is the signed-in user a toast says so instead; a request for 6
     * starts a new card. From any other context it always starts a new activity.
     */
    private static void openUsercard(Context context,long contactId,
                                     String invitationCode, String inviterName) {
        UsercardActivity currentActivity = null;
        if (context instanceof UsercardActivity) {
            currentActivity = (UsercardActivity) context;
            UserCardViewModel viewModel = currentActivity.viewModel;
            if (viewModel != null) {
                long currentContactId = viewModel.getContactId();
                if (currentContactId == CurrentUser.getUserId() && contactId == currentContactId) {
                    PopTipUtils.showShortToast(context.getString(R.string.ci_tip_self_id, context.getString(R.string.app_name)));
                    return;
                }
                if (currentContactId == contactId) {
                    return;
                }
            }
        }
        Intent intent = createIntent(context, contactId, invitationCode, inviterName);
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Confirms unconditionally by passing Boolean.TRUE to the callback.
     */
    private static void confirmCallback(CallbackUtils.Callback2 callback) {
        callback.onCallBack(Boolean.TRUE);
    }

    /**
     * Stores the dialog in shareDialog so its typed note is still reachable when sendShareMessage
     * runs.
     */
    private void showShareDialog(Context manager,
                                 List currentAdapter,
                                 CallbackUtils.Callback2 callback) {
        shareDialog = new ShareCardDialog(manager, viewModel.getContact(), currentAdapter);
        shareDialog.setActionListener(new UserCardActionListener(callback));
        shareDialog.show();
    }

    /**
     * Sends one business-card message for the shown contact to the picked targets. A null or empty
     * list sends nothing.
     */
    private void sendShareMessage(List contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        List<IContact> filtered = new ArrayList<>();
        for (IContact contact : (List<IContact>) contacts) {
            if (contact == null) {
                continue;
            }
            // -1 marks an id that failed to parse; such targets, like targets the view model does
            // not report as focused, are kept without a lookup.
            long cid = -1;
            try {
                cid = Long.parseLong(contact.getContactId());
            } catch (NumberFormatException e) {
                LogUtils.logException(e);
            }
            // A parsed, focused id is kept only while ContactManager can still resolve it; for
            // example, a focused id with no stored contact is dropped.
            if (cid != -1 && viewModel.isContactFocused(cid)) {
                if (ContactManager.getInstance(selfId)
                        .getAnyContact(cid) != null) {
                    filtered.add(contact);
                }
            } else {
                filtered.add(contact);
            }
        }
        // If filtering removed every target, nothing is built or sent.
        if (filtered.size() == 0) {
            return;
        }


        ContactBean cardContact = viewModel.getContact();

        CharSequence attachMsg;
        // The typed note is attached only when the raw input is non-empty; otherwise the card goes
        // out with no extra text.
        if (shareDialog != null && !TextUtils.isEmpty(shareDialog.getRawInputText())) {
            attachMsg = shareDialog.getInputChars();
        } else {
            attachMsg = null;
        }
        List<MsgManager.SendMsgData> data = new ArrayList<>();
        // A P2P message skeleton with empty ids is created, then filled with the card contact's
        // name, photo, id and user name; one SendMsgData holding this message is handed over
        // together with the filtered targets.
        DefaultImplMessage message1 = MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId()).createMessage("", "" + selfId, "",
                SessionTypeEnum.P2P, "Normal", true);

        MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId()).buildBusinessCardMessage(
                message1,
                cardContact.getDisplayName(),
                cardContact.getPhotoFileId(),
                cardContact.getContactId(),
                cardContact.getUserName(),
                attachMsg
        );
        MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
        sendMsgData.msgs.add(message1);
        data.add(sendMsgData);
        Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(this, data, filtered);
    }

    private void openChat(Conversation dialog) {
        // The conversation arrives through a view-model callback, so the activity may already be
        // closing; in that case the chat is not opened.
        if (isDestroyedOrFinishing()) return;
        startChatInActivity(MainActivity.class, dialog,
                FitsMode.NORMAL, 0, 0, null);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Closes the confirm dialog first, then starts the call using the conversation's normalized
     * dialog id and the contact's numeric id.
     */
    private void startCall(Conversation dialog, ContactBean contact, String title,
                           DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        CallManager.getInstance().createCall(this, CurrentUser.getUserId(),
                dialog.getNormalizedDialogId(), null, null, contact.getContactIdL(), title);
    }

    /**
     * Asks for confirmation with the contact's display name formatted into the prompt; only the
     * right button starts the call.
     */
    private void showCallConfirm(Conversation dialog) {
        if (isDestroyedOrFinishing()) return;
        ContactBean contact = viewModel.getContact();
        String title = contact.getDisplayName();
        new CommonDialog.Builder(this).setMessageText(
                        String.format(getString(R.string.macall_call_with), title))
                .setLeftButtonRes(R.string.cancel, UsercardActivity::dismissDialog)
                .setRightButtonAction(R.string.ok, (dialogInterface, i) ->
                        startCall(dialog, contact, title, dialogInterface, i))
                .show();
    }

    /**
     * Three-way result from addContact: null means validation is needed, so the validation screen
     * opens; true shows the add-friend tip; false shows the success toast.
     */
    private void onAddFriendResult(Boolean data) {
        if (data == null) {
            startAddFriend();
        } else if (data) {
            ContactDialogUtils.showAddFriendTip();
        } else {
            PopTipUtils.showShortToast(getString(R.string.contact_add_succeeded));
        }
    }


    /**
     * Operation codes from PendingReqDialog: 0 rechecks the blacklist state, 1 starts the
     * add-friend flow, and any other value is ignored.
     */
    private void onPendingOperation(int op) {
        if (op == 0) {
            viewModel.checkBlacklistState();
        } else if (op == 1) {
            startAddFriend();
        }
    }

    /**
     * Callback after UnMute's mute-state update: shows the mute toast anchored to the root view,
     * then reloads the card so the button bar reflects the new state.
     */
    private void muteForever(Conversation conversation) {
        if (isDestroyedOrFinishing()) return;
        MuteManager.showMuteToast(binding.getRoot(), conversation, false,
                ApplicationUtil.getResString(R.string.str_mute_forever));
        viewModel.loadUserCard(false);
    }

    private DelayLoading loading;
    private boolean visible;
    private StatusDetailDialog statusFlowDialog;

    /**
     * Kotlin callback for SyncChatHistoryDialog; the dialog is stored even when null, so SyncChat
     * and onDestroy dismiss only the latest one.
     */
    private Unit showSyncDialog(Dialog dialog) {
        syncDialog = dialog;
        if (dialog != null) {
            dialog.show();
        }
        return null;
    }

    /**
     * Runs after a delay, so it checks the activity is still alive before loading.
     */
    private void reloadContact() {
        if (!isFinishing() && !isDestroyed()) {
            viewModel.loadUserCard(false);
        }
    }

    /**
     * Waits 500 ms after the chat is deleted before reloading the card, with the more-menu already
     * closed.
     */
    private void afterDeleteChat() {
        buttonLayout.dismissMoreMenu();
        binding.getRoot().postDelayed(this::reloadContact, 500);
    }

    private void removeFromBlacklist(DialogInterface dialog, int which) {
        viewModel.removeFromBlacklist();
    }

    private void refreshViews() {
        if (!isFinishing() && !isDestroyed()) {
            headBehavior.relayout();
            bodyBehavior.updateBodyPosition();
        }
    }

    /**
     * The previous height is not used; any height change of the action row schedules one relayout
     * 80 ms later.
     */
    private void scheduleRefreshViews(Integer oldV) {
        binding.actionLayout.postDelayed(this::refreshViews, 80);
    }

    /**
     * A change in the tag text height only needs the head relaid out, not the body repositioned.
     */
    private void onHeadStateChanged(Integer option) {
        if (!isFinishing() && !isDestroyed()) {
            headBehavior.relayout();
        }
    }

    private void onAdminSwitchChanged(SettingCheckable checkable, boolean isChecked) {
        viewModel.setAdmin(isChecked);
    }

    private void onPinSwitchChanged(SettingCheckable checkable, boolean isChecked) {
        viewModel.updateFriendState(isChecked);
    }

    /**
     * Returns true, consuming the long press, only when the text was copied; non-text views or a
     * failed copy return false so normal handling continues.
     */
    private boolean onLongClickCopy(View v) {
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            if (ContactUtils.copyToClipboard(text)) {
                PopTipUtils.showShortToast(getString(R.string.copy_success));
                return true;
            }
        }
        return false;
    }

    /**
     * Handler for the CTT-ADD-FRIEND event: closes the pending-request dialog if it is still
     * showing; the returned value is always null.
     */
    private Boolean onContactAddFriendEvent(EventBus.Event o) {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        return null;
    }

    /**
     * Runs 500 ms after a UI state change while the popup is open: if the new name now fits, the
     * popup is hidden, otherwise it is shown again with the latest decorated name.
     */
    private void refreshTitlePopup() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (titlePopup == null || !titlePopup.isShowing()) {
            return;
        }
        Usercard.UIState uiState = viewModel.getUiState().getValue();
        CharSequence title = uiState != null ? uiState.decoratedName : null;
        if (titlePopup.hideIfFits(topNameView)) {
            return;
        }
        titlePopup.showText(topNameView, title);
    }

    /**
     * Every UI state is pushed into the binding; the blacklist row shows only while the state
     * reports the user as reported.
     */
    private void onUiStateChanged(Usercard.UIState it) {
        LogUtils.info("BF109_Usercard","receive uiState: " + it);
        if (isDestroyedOrFinishing()) return;
        binding.setUser(it);
        findViewById(R.id.tv_blacklist).setVisibility(it.getReported() ? View.VISIBLE : View.GONE);
        // The status dialog is updated only while it is showing and there is a name to display.
        if (statusFlowDialog != null && statusFlowDialog.isShowing()
                && !TextUtils.isEmpty(it.decoratedName)) {
            statusFlowDialog.updateStatus(it.decoratedName, it.status);
        }
        if (titlePopup != null && titlePopup.isShowing()) {
            topNameView.postDelayed(this::refreshTitlePopup, 500);
        }
    }

    /**
     * Any previous loading indicator is dismissed first, so at most one is ever open; a new one is
     * created only while the activity is resumed and loading is true.
     */
    private void onLoadingChanged(Boolean loading) {
        if (this.loading != null) {
            this.loading.dismiss();
        }
        if (!visible) return;
        if (loading) {
            this.loading = CommonCompatKt.createLoading(this);
        }
    }

    private void finishAfterDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Toast stream dispatch: the not-found tag opens a dialog that closes the card, the
     * anti-harassment error name shows the private-mode warning, any other non-empty text becomes
     * a toast, and null or empty is ignored.
     */
    private void onErrorMessage(String msg) {
        if (TextUtils.equals(msg, UserCardViewModel.CONTACT_NOT_FOUND_TAG)) {
            ContactDialogUtils.showMessageDialog(this, null,
                    getString(R.string.user_not_exsit), this::finishAfterDialog);
        } else if (TextUtils.equals(msg, Error.ANTI_HARASS.name())) {
            copyDisplayName();
        } else if (!TextUtils.isEmpty(msg)) {
            PopTipUtils.showShortToast(msg,true);
        }
    }

    /**
     * Reverses getSaveStackData: contact_id was stored as a string and is parsed back to a long. A
     * missing id is only logged and no card opens.
     */
    public static void restoreFromStack(Context context, HashMap<String, Object> paramMap) {
        Object contactId = paramMap.get("contact_id");
        if (contactId == null) {
            LogUtils.error("BF109_Usercard", "cannot restore stack because there isn't contact id stored in paramMap");
        } else {
            String invitationCode = (String) paramMap.get("source_id");
            String inviterName = (String) paramMap.get("type");
            long l = Long.parseLong((String) contactId);
            startUsercard(context, l, invitationCode, inviterName);
        }
    }

    /**
     * Looks up the views the rest of the class uses. The head and body behaviors come from the
     * CoordinatorLayout params of stableButtons and scrollView, so the layout must attach those
     * behavior types to those views.
     */
    private void bindViews() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                binding.stableButtons.getLayoutParams();
        headBehavior = (UsercardActivityHeadBehavior) params.getBehavior();
        params = (CoordinatorLayout.LayoutParams) binding.scrollView.getLayoutParams();
        bodyBehavior = (UsercardActivityBodyBehavior) params.getBehavior();
        buttonLayout = findViewById(R.id.user_card_button_layout);
        topNameView = findViewById(R.id.tv_user_card_top_name);

        ViewUtils.observeHeightChange(binding.actionLayout, this::scheduleRefreshViews);
        ViewUtils.observeHeightChange(binding.tagText, this::onHeadStateChanged);
        UsercardButtonLayout buttonLayout = findViewById(R.id.user_card_button_layout);
        buttonLayout.setOnButtonCallback(this);

        SettingCheckable adminSwitch = findViewById(R.id.switch_set_admin);
        adminSwitch.setOnCheckedChangeListener(this::onAdminSwitchChanged);
        SettingCheckable pinSwitch = findViewById(R.id.switch_set_pin);
        pinSwitch.setOnCheckedChangeListener(this::onPinSwitchChanged);

        // Long-pressing the nickname or IM id copies its text.
        View.OnLongClickListener copyListener = this::onLongClickCopy;
        findViewById(R.id.user_nick).setOnLongClickListener(copyListener);
        findViewById(R.id.user_im_id).setOnLongClickListener(copyListener);
        // The encryption key and blacklist rows have no binding slot: they take the binding's listener here.
        findViewById(R.id.encryptionKey).setOnClickListener(binding.getListener());
        findViewById(R.id.tv_blacklist).setOnClickListener(binding.getListener());

        // Tells the layout whether night-mode resources are in use.
        binding.setFlag(AppearanceManager.isNightModeResources(getResources()));
        ViewExtKt.bindVisibilityOnLayout(this, (ViewGroup) binding.centerBinding.getRoot());

        // The observer tag combines the class name and the user id; the registration is removed
        // automatically when this activity is destroyed.
        String tag = getClass().getSimpleName() + selfId;
        EventCompat.unregisterOnDestroy(EventCompat.createEventObserver(
                selfId, Collections.singleton("CTT-ADD-FRIEND"),
                tag, true, true, this::onContactAddFriendEvent), this);
    }

    /**
     * Observers use the activity as lifecycle owner. init receives the user id and the launch
     * intent, and loadUserCard(true) must come after it.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(UserCardViewModel.class);
        viewModel.getUiState().observe(this, this::onUiStateChanged);
        viewModel.getLoadingState().observe(this, this::onLoadingChanged);
        viewModel.getToastState().observe(this, this::onErrorMessage);
        viewModel.init(selfId, getIntent());
        viewModel.loadUserCard(true);

    }


    /**
     * Despite the name, nothing is copied: it shows the private-mode warning for the contact's
     * display name and does nothing when the name is empty.
     */
    private void copyDisplayName() {
        String name = viewModel.getContact().getDisplayName();
        if (!TextUtils.isEmpty(name)) {
            ContactDialogUtils.showPrivateModeWarning(this, name);
        }
    }

    public static void startUsercard(Context context, long contactId, String invitationCode, String inviterName) {
        openUsercard(context, contactId, invitationCode, inviterName);
    }

    /**
     * Dispatches every debounced click by view id; views with no matching id fall through to the
     * tag check at the end, where a UsercardButton tag is treated like a button-bar tap.
     */
    private void onViewClicked(View v) {
        int id = v.getId();
        if (id == com.dorlalor.im.R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.user_head_image) {
            ContactDialogUtils.previewHeadImage((HeadImageView) v, viewModel.getContact());
        } else if (id == R.id.tv_user_card_top_name) {
            if (headBehavior == null) {
                return;
            }
            // Progress 0 scrolls to the top; progress 1 toggles the full-name popup; any value in
            // between does nothing.
            float progress = headBehavior.getProgress();
            if (progress == 0.0F) {
                scrollToTop();
            } else if (progress == 1.0F) {
                Usercard.UIState uiState = viewModel.getUiState().getValue();
                CharSequence title = uiState != null ? uiState.decoratedName : null;
                // A popup that could be hidden because the name now fits, or a missing title, ends
                // the tap there.
                if (titlePopup != null && titlePopup.hideIfFits(topNameView) || title == null) {
                    return;
                }
                // only show the full name when the title is cut off
                if (!topNameView.isTextEllipsized()) {
                    return;
                }
                if (titlePopup == null) {
                    titlePopup = new TipPopup(this);
                }
                if (titlePopup.isShowing()) {
                    titlePopup.dismiss();
                } else {
                    titlePopup.showText(topNameView, title);
                }
            }
        } else if (id == R.id.animation_title) {
            // The animated title only reacts while the head is fully expanded.
            if (headBehavior.getProgress() == 0.0F) {
                scrollToTop();
            }
        } else if (id == R.id.iv_setting) {
            // On the signed-in user's own card, settings open the profile settings; otherwise
            // contact settings open for a result so onActivityResult can react.
            if (viewModel.getContactId() == selfId) {
                UserProfileSettingActivity.start(this);
            } else {
                ContactSettingActivity.launch(this, viewModel.getContact(),
                        viewModel.getTeamId(), REQUEST_CONTACT_SETTING);
            }
        } else if (id == R.id.inviteBy) {
            IMTeamMember teamMember = viewModel.getTeamMember();
            // Needs a team member with a positive inviter id; otherwise the tap is ignored.
            if (teamMember == null || teamMember.getInviterId() <= 0L) {
                return;
            }
            // In restricted mode the inviter's card is not opened and the private-mode warning is
            // shown instead.
            if (viewModel.isRestricted()) {
                copyDisplayName();
                return;
            }
            // Opens the inviter's card with the group id as source_id and "group" as type.
            startUsercard(this, teamMember.getInviterId(),
                    String.valueOf(teamMember.getGroupId()), "group");
        } else if (id == R.id.tv_common_group) {
            GroupCommonActivity.start(this, String.valueOf(viewModel.getContactId()));
        } else if (id == R.id.encryptionKey) {
            ContactBean contact = viewModel.getContact();
            EncryptionKeyActivity.start(this, contact.getDisplayName(), contact.getContactIdL());
        } else if (id == R.id.chatLengthLimit) {
            String conversationId = viewModel.getConversationId();
            // Skipped when there is no conversation id yet.
            if (!TextUtils.isEmpty(conversationId)) {
                ChatLengthLimitActivity.startByDialogIdType(this, conversationId);
            }
        } else if (id == R.id.tv_blacklist) {
            ContactDialogUtils.showConfirmDialogWithTitle(this, getString(R.string.contact_remove_blacklist_tip), null,
                    this::removeFromBlacklist, null);
        } else if (id == R.id.user_status_flow) {
            if (statusFlowDialog == null) {
                statusFlowDialog = new StatusDetailDialog(this, selfId);
            }
            Usercard.UIState user = binding.getUser();
            // The status dialog is created once and opened only when the bound user has both a
            // status and a non-empty name.
            if (user != null && user.status != null && !TextUtils.isEmpty(user.decoratedName)) {
                statusFlowDialog.showStatus(user.decoratedName, user.status);
            }
        } else if (id == R.id.tags) {
            DialogLabelActivity.startForResult(this, viewModel.getConversationId(), REQUEST_TAGS);
            // Suppresses the refresh on the next resume; the REQUEST_TAGS result reloads the card
            // instead.
            skipResumeRefresh = true;
        } else if (id == R.id.restrictedMode) {
            String conversationId = viewModel.getConversationId();
            if (!TextUtils.isEmpty(conversationId)) {
                RestrictedModeActivity.startForResult(this, conversationId, REQUEST_RESTRICTED_MODE);
            }
        } else {
            Object tag = v.getTag();
            if (tag instanceof UsercardButton) {
                onButtonClick((UsercardButton) tag);
            }
        }
    }

    /**
     * Searches for a contact by name and opens its card on the current top activity. Both
     * callbacks are dropped if that activity is finishing, or if a conversationId was given and
     * another chat is now current.
     */
    public static void searchAndOpen(String keyword, @Nullable String conversationId) {
        ContactManager.getInstance(CurrentUser.getUserId()).searchContactByName(keyword, true, new ContactManager.UserSearchCallback() {
            @Override
            public void onSearchFail(boolean isConnectionError, int errorCode) {
                if (isFinished()) return;
                if (isConnectionError) {
                    PopTipUtils.showShortToastRes(R.string.net_err);
                } else if (errorCode == 429) {
                    PopTipUtils.showShortToastRes(R.string.str_too_many_requests);
                } else {
                    CommonDialog.Builder builder = new CommonDialog.Builder(BaseActivity.instance)
                            .setMessageRes(R.string.not_found_user_by_id)
                            .setRightButtonAction(R.string.ok, null)
                            .setLeftButtonText(null,null);
                    CommonDialog dialog = builder.build();
                    dialog.show();
                }
            }

            @Override
            public void onSearchSuccess(ContactBean contactBean, String invitationCode, String inviterName) {
                if (isFinished()) return;
                openUsercard(BaseActivity.instance, Long.parseLong(contactBean.getContactId()), invitationCode, inviterName);
            }

            private boolean isFinished() {
                if (BaseActivity.instance != null && (BaseActivity.instance.isFinishing() || BaseActivity.instance.isDestroyed())) {
                    return true;
                }
                // With a null conversationId only the activity state is checked.
                if (conversationId != null && !TextUtils.equals(conversationId, BaseUI.getCurrentChatId())) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Passes a fixed id; createIntent still returns null unless that id counts as personal.
     */
    public static void openFallbackCard(Context context) {
        openUsercard(context, -20600L, null, null);
    }

    /**
     * Opens a card with "imid" stored under the type extra and no invitation code.
     */
    public static void openUsercardById(Context context, long l) {
        openUsercard(context, l, null, "imid");
    }

    public static void notifyCallback(CallbackUtils.Callback2 callback) {
        confirmCallback(callback);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Turns on appearance handling right after the base context is attached.
        setUseAppearance(true);
    }


    @Override
    public void finish() {
        // When the contact was not found, the caller gets RESULT_OK with the contact under "data"
        // before the activity finishes.
        if (viewModel != null && viewModel.isNotFound()) {
            Intent it = new Intent();
            ContactBean contact = viewModel.getContact();
            it.putExtra("data", viewModel.getContact());
            setResult(RESULT_OK, it);
        }
        super.finish();
        // The view model is told to finish only after super.finish has run.
        if (viewModel != null) {
            viewModel.finish();
        }
    }

    @Override
    public HashMap<String, Object> getSaveStackData() {
        Intent intent = getIntent();
        HashMap<String, Object> paramMap = new HashMap<>();
        // The contact id is stored as a string, or "-1" when the extra is missing, so 42 is saved
        // as "42" and parsed back to 42 by restoreFromStack.
        long cid = intent.getLongExtra("contact_id", -1);
        paramMap.put("contact_id", "" + cid);
        paramMap.put("source_id", intent.getStringExtra("source_id"));
        paramMap.put("type", intent.getStringExtra("type"));
        return paramMap;
    }

    @Override
    public int getStackId() {
        return 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTACT_SETTING) {
            // Result code 8193 from contact settings closes the card whatever else happens; every
            // other result needs RESULT_OK to trigger a reload.
            if (resultCode == 8193) {
                finish();
                return;
            }
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        // After a successful add the card reloads with true, as on first load; tag and
        // restricted-mode results reload with false.
        if (requestCode == REQUEST_ADD_FRIEND) {
            // add success
            viewModel.loadUserCard(true);
        } else if (requestCode == REQUEST_TAGS) {
            viewModel.loadUserCard(false);
        } else if (requestCode == REQUEST_RESTRICTED_MODE) {
            viewModel.loadUserCard(false);
        }
    }

    /**
     * Order matters: the listener is set on the binding before bindViews reads it for the
     * encryption-key and blacklist rows, and initViewModel runs last because its observers use
     * views found in bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = UserCardProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        binding.setLifecycleOwner(this);
        binding.setListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                UsercardActivity.this.onViewClicked(v);
            }
        });
        bindViews();
        initViewModel();

    }

    @Override
    protected void onDestroy() {
        // Dismisses every dialog, popup and loading indicator held in fields, plus any toasts, so
        // none outlive the activity.
        super.onDestroy();
        PopTipUtils.dismissDialogForActivity(this);
        if (titlePopup != null) {
            titlePopup.dismiss();
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        if (statusFlowDialog != null) {
            statusFlowDialog.dismiss();
        }
        if (muteDialog != null) {
            muteDialog.dismiss();
        }
        if (removeMemberDialog != null) {
            removeMemberDialog.dismiss();
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
        if (syncDialog != null) {
            syncDialog.dismiss();
        }
        if (loading != null) {
            loading.dismiss();
        }
        ClickToast.dismissAllToasts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so onLoadingChanged does not open a loading indicator while paused.
        visible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Normally asks the view model to refresh on return; a pending skip is consumed once and
        // then reset.
        if (!skipResumeRefresh) {
            viewModel.onResume();
        } else {
            skipResumeRefresh = false;
        }
        visible = true;
    }

    @Override
    public void onButtonClick(UsercardButton b) {
        LogUtils.verbose("BF109_Usercard", "onDynamicButtonClicked:" + b);
        switch (b) {
            case Chat: {
                viewModel.openConversation(this::openChat);
                break;
            }
            case Call: {
                viewModel.openConversation(this::showCallConfirm);
                break;
            }
            case Add: {
                viewModel.addContact(this::onAddFriendResult);
                break;
            }
            case Pending: {
                // Only one pending-request dialog is kept: the earlier one is dismissed before the
                // new one replaces it.
                if (pendingDialog != null) {
                    pendingDialog.dismiss();
                }
                PendingReqDialog dialog = new PendingReqDialog(this);
                dialog.setOnOpInvokedListener(this::onPendingOperation);
                dialog.show();
                pendingDialog = dialog;
                break;
            }
            case Mute: {
                // The mute dialog is created once and anchored to the Mute button; it opens only
                // when that button exists and a conversation id is known.
                if (muteDialog == null) {
                    muteDialog = new ConversationNotificationSettingDialog(this, selfId);
                }
                TextView b1 = buttonLayout.findViewWithTag(UsercardButton.Mute);
                if (b1 != null && !TextUtils.isEmpty(viewModel.getConversationId())) {
                    muteDialog.showForConversation(viewModel.getConversationId(), b1, false);
                }
                break;
            }
            case UnMute: {
                Conversation conversation = viewModel.getConversation();
                // Unmutes with Long.MAX_VALUE as the duration argument and then runs muteForever,
                // which shows the toast and reloads the card.
                ConversationRouter.getInstance(selfId).setMuteState(
                        conversation, false, Long.MAX_VALUE,
                        () -> muteForever(conversation));
                break;
            }
            case Media: {
                ChatHistoryContentActivity.launch(this, String.valueOf(viewModel.getContactId()), SessionTypeEnum.P2P);
                break;
            }
            case Search:
                Conversation conversation = viewModel.getConversation();
                // Without an existing conversation there is nothing to search, so a no-message
                // toast is shown instead.
                if (conversation == null) {
                    PopTipUtils.showShortToast(getString(R.string.contact_no_message));
                    return;
                }
                openConversationInActivity(MainActivity.class, conversation);
                break;
            case Pinned:
                PinMsgListActivity.launch(this, viewModel.getConversationId(), true);
                break;
            case Archive: {
                // Archive and Unarchive share confirmArchive with a one-item list, differing only
                // in the final flag.
                ConversationManager.confirmArchive(binding.getRoot(), accountId,
                        Collections.singletonList(viewModel.getConversationId()), true);
                break;
            }
            case Unarchive: {
                ConversationManager.confirmArchive(binding.getRoot(), accountId,
                        Collections.singletonList(viewModel.getConversationId()), false);
                break;
            }
            case Mark: {
                SnoozeHelper.toggleSnooze(binding.getRoot(), accountId,
                        viewModel.getConversationId(), true);
                break;
            }
            case UnMark: {
                SnoozeHelper.toggleSnooze(binding.getRoot(), accountId,
                        viewModel.getConversationId(), false);
                break;
            }
            case Share:
                shareContacts();
                break;
            case SyncChat: {
                // Any earlier sync dialog is closed before a new one is built; a positive team id
                // selects the group variant, otherwise the contact variant.
                if (syncDialog != null) {
                    syncDialog.dismiss();
                }
                Function1<Dialog, Unit> callback = this::showSyncDialog;
                if (viewModel.getTeamId() > 0L) {
                    SyncChatHistoryDialog.createDialog(selfId, viewModel.getContactId(),
                            viewModel.getTeamId(), this, callback
                    );
                } else {
                    SyncChatHistoryDialog.createDialogForContact(selfId, viewModel.getContactId(),
                            this, callback
                    );
                }
                break;
            }
            case Export:{
                ExportChatHistoryActivity.launch(this, viewModel.getConversationId(), viewModel.getContactId(), false);
                break;
            }
            case CreateGroup: {
                // The group name joins both nicknames with "&", giving for example "nick1&nick2";
                // if the signed-in user's info is missing, no group screen opens.
                UserInfo userInfo = UserAccountManager2.getInstance().getUserInfoById(selfId);
                ContactBean contactBean = viewModel.getContact();
                String groupName = userInfo != null ? String.format("%s&%s", userInfo.getNick(), contactBean.getNick()) : null;
                if (groupName == null) {
                    return;
                }
                startActivity(GroupCreateActivity.createIntentWithContactsAndName(this, Collections.singletonList(viewModel.getContactId()), groupName, 0));
                break;
            }
            case DeleteChat:
                Conversation conversationL = viewModel.getConversation();
                // Deleting needs an existing conversation; after deletion afterDeleteChat closes
                // the menu and reloads the card.
                if (conversationL != null) {
                    ConversationManager.showDeleteConversationDialog(this,
                            conversationL, this::afterDeleteChat);
                }
                break;
            case RemoveMember:// 移除群成员
                // Only acts when a team id is set (not -1). The removed user is the team member's
                // uid if known, otherwise the card's contact id; on success a removal event is
                // posted and the card closes.
                if (viewModel.getTeamId() != -1) {
                    if (removeMemberDialog != null) {
                        removeMemberDialog.dismiss();
                    }
                    IMTeamMember teamMember = viewModel.getTeamMember();
                    long toUid = (teamMember != null ? teamMember.getUid() : viewModel.getContactId());
                    removeMemberDialog = new GroupDeleteMemberDialog(this, (int)viewModel.getTeamId(), (int)toUid, new GroupManager.MemberListCallback() {
                        @Override
                        public void onError(String errMsg) {
                            if (isDestroyedOrFinishing()) return;
                            PopTipUtils.showShortToast(errMsg);
                        }
                        @Override
                        public void onMembersLoaded(long requestUid, long toUid, List<IMTeamMember> members) {
                            if (isDestroyedOrFinishing()) return;
                            PopTipUtils.showShortToastRes(R.string.group_operate_success);
                            AppEventPoster.postEventWithFields(selfId, "GROUP-REMOVE-MEMBER-MANUALLY", members, UsercardActivity.class.getSimpleName(), null);
                            finish();
                        }
                    });
                    removeMemberDialog.show();
                }
                break;
        }
    }


}
