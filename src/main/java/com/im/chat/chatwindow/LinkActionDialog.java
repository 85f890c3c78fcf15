/*
 * Shows a bottom sheet for a tapped link or text, with a title holding the text, a copy row, an
 * action button and a cancel row. onCreate inflates the layout and looks up a conversation by the
 * link to decide whether copy labels get the restricted suffix. It then wires default handlers for
 * copy, a link visit and dismiss. Each showXxxOptions method first calls show, then relabels the
 * copy row and rebinds the action button to mail, dial, contact search, profile or global search.
 * bindBlankOptions instead hides the button.
 */
package com.im.chat.chatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.span.MentionSpan2;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.string.LinkHandler;
import com.im.contact.ContactManager;
import com.im.contact.ui.UsercardNavigator;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.search.glob.GlobalSearchActivity;
import com.lorrotor.ui.BottomSheet;

import app.util.ClipboardUtil;

public class LinkActionDialog extends BottomSheet {

    private final Context context;
    private View dialogView;
    private TextView copyView;
    private TextView actionButton;
    private TextView titleView;
    private TextView cancelView;
    private String text;
    private String link;
    /**
     * Set in onCreate; before that it is false, so the bind methods depend on onCreate having run.
     */
    private boolean restricted = false;
    /**
     * groupId and contactId are set only by the five-argument constructor; openProfile passes
     * contactId to the user card and chooses group mode when groupId is non-empty.
     */
    private String groupId;
    private long contactId;

    /**
     * showLink becomes the title and is the text copied, mailed, dialed or searched; url is used
     * for the restricted lookup, the copy-row check and as the add-contact listener's argument.
     */
    public LinkActionDialog(@NonNull Context context,String showLink, String url) {
        super(context, R.style.bottomDialog, false, ContextCompat.getColor(context, R.color.white));
        this.context = context;
        this.text = showLink;
        this.link = url;
        this.setCancelable(true);
    }

    public static LinkActionDialog create(Context context, String showLink, String url){
        return new LinkActionDialog(context, showLink, url);
    }

    /**
     * Only this factory sets the group id and contact id that the profile action needs.
     */
    public static LinkActionDialog createWithGroup(Context context, String showLink, String url,String id,long icon){
        return new LinkActionDialog(context, showLink, url,id,icon);
    }

    //copy_has_blank
    private void bindBlankOptions() {
        // Copy-only variant: hiding the button and requesting layout leaves just the copy and
        // cancel rows.
        String title = getContext().getResources().getString(R.string.copy_has_blank);
        if (restricted) {
            title += getContext().getResources().getString(R.string.msg_menu_restricted);
        }
        copyView.setText(title);
        actionButton.setVisibility(View.GONE);
        dialogView.requestLayout();
    }

    private void bindEmailOptions() {
        String title = getContext().getResources().getString(R.string.copy_email);
        if (restricted) {
            title += getContext().getResources().getString(R.string.msg_menu_restricted);
        }
        copyView.setText(title);
        actionButton.setText(R.string.location_permission_open);
        // Replaces the default sendAsMessage handler set in initViews, as every bind method that
        // keeps the button does.
        actionButton.setOnClickListener(this::sendEmail);
    }

    /////add contact
    private void bindAddContactOptions() {
        String title = getContext().getResources().getString(R.string.copy_has_blank);
        if (restricted) {
            title += getContext().getResources().getString(R.string.msg_menu_restricted);
        }
        copyView.setText(title);
        actionButton.setText(R.string.open_name_detail);
        actionButton.setOnClickListener(this::addContact);
    }

    //openprofile
    private void bindProfileOptions() {
        String title = getContext().getResources().getString(R.string.copy_has_blank);
        if (restricted) {
            title += getContext().getResources().getString(R.string.msg_menu_restricted);
        }
        copyView.setText(title);
        actionButton.setText(R.string.open_name_detail);
        actionButton.setOnClickListener(this::openProfile);
    }
    //bind call
    private void bindCallOptions() {
        String title = getContext().getResources().getString(R.string.copy_number);
        if (restricted) {
            title += getContext().getResources().getString(R.string.msg_menu_restricted);
        }
        copyView.setText(title);
        actionButton.setText(getContext().getResources().getString(R.string.call_up));
        actionButton.setOnClickListener(this::callNumber);
    }
    ///bind search
    private void bindDuplicateSearchOptions() {
        String title = getContext().getResources().getString(R.string.image_edit_duplicate);
        if (restricted) {
            title += getContext().getResources().getString(R.string.msg_menu_restricted);
        }
        copyView.setText(title);
        actionButton.setText(R.string.search);
        actionButton.setOnClickListener(this::searchGlobal);
    }

    private void initViews() {
        titleView = (TextView) dialogView.findViewById(com.dorlalor.im.R.id.tv_title);
        titleView.setMaxLines(6);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(text);

        copyView = (TextView) dialogView.findViewById(R.id.tv_copy);
        copyView.setOnClickListener(this::copyText);
        // The greyed, unclickable copy row applies only when a link is present and the
        // conversation is restricted; a bind method later overwrites the label but not the
        // clickability or colour.
        if (!TextUtils.isEmpty(link)) {
            if (restricted) {
                String title = getContext().getResources().getString(R.string.copy_link);
                title += getContext().getResources().getString(R.string.msg_menu_restricted);
                copyView.setText(title);
                copyView.setClickable(false);
                copyView.setTextColor(getContext().getResources().getColor(R.color.color_66333333_66ffffff));
            }
        }
        actionButton = (TextView) dialogView.findViewById(R.id.tv_open);
        // Default action until a bind method replaces it; bindBlankOptions hides the button
        // instead.
        actionButton.setOnClickListener(this::sendAsMessage);
        cancelView = (TextView) dialogView.findViewById(com.dorlalor.im.R.id.tv_cancel);
        cancelView.setOnClickListener(this::cancel);
    }

    private void copyText(View view) {
        ClipboardUtil.copyText(getContext(), text);
        this.dismiss();
        PopTipUtils.showShortToast(getContext().getResources().getString(R.string.msg_op_copy_success));
    }

    private void sendAsMessage(View view) {
        // The visit request is built from the displayed text, not from url, with auto-open turned
        // off.
        LinkHandler.VisitRequest request = new LinkHandler.VisitRequest(text, false, true);
        request.setAutoOpen(false);
        LinkHandler.visit(request);
        this.dismiss();
    }

    private void cancel(View view) {
        this.dismiss();
    }

    private void sendEmail(View view) {
        if (TextUtils.isEmpty(text)) return;

        String email = text;
        if (email != null && email.length() > 0) {
            this.dismiss();
            Uri uri = Uri.parse("mailto:" + email);
            Context context = MyApplication.getInstance4().getBaseContext();
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                String message = ApplicationUtil.getResString(R.string.no_mailbox);
                PopTipUtils.showShortToast(message);
            }
        }
    }

    private void addContact(View view) {
        // Needs both text and link. The first @ is removed wherever it sits, e.g. @alice becomes
        // alice and bob@x becomes bobx, before the name search, with link handed to the listener.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(link)) {
            String content = text.replaceFirst("@", "");
            ContactManager
                    .getInstance(CurrentUser.getUserId())
                    .searchContactByName(content, true, new MentionSpan2.MentionSearchListener(link));
            this.dismiss();
        }
    }
    private void openProfile(View view) {
        if (TextUtils.isEmpty(text)) return;
        try {
            // Starting the card needs a live Activity context; a finishing or non-activity context
            // returns without dismissing.
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
            // An empty groupId opens a plain card; otherwise the card opens with the group id and
            // the type "group".
            if (TextUtils.isEmpty(groupId)) {
                UsercardNavigator.start(context, contactId, null, null);
            } else {
                //discussion group with id
                UsercardNavigator.start(context, contactId, groupId, "group");
            }
        } catch (Exception e){
            // On failure the exception is logged and the sheet stays open.
            LogUtils.logException(e);
            return;
        }
        this.dismiss();
    }

    ///call
    private void callNumber(View view) {
        if (TextUtils.isEmpty(text)) return;
        // ACTION_DIAL opens the dialer prefilled with the number and does not place the call. If
        // nothing resolves, the start is still tried and any exception is logged; the sheet is
        // dismissed either way.
        Uri uri = Uri.parse("tel:" + text);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = MyApplication.getInstance4().getBaseContext();
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        this.dismiss();

    }

    private void searchGlobal(View view) {
        if (TextUtils.isEmpty(text)) return;
        this.dismiss();
        // Search starts from BaseActivity.instance rather than from this dialog's context.
        GlobalSearchActivity.start(BaseActivity.instance, text);
    }

    /**
     * show comes before binding because the views are created in onCreate, which the first show
     * triggers; binding first would find them null.
     */
    public void showEmailOptions() {
        super.show();
        bindEmailOptions();
    }
    public void showBlankOptions() {
        super.show();
        bindBlankOptions();
    }
    public void showAddContactOptions() {
        super.show();
        bindAddContactOptions();
    }
    public void showProfileOptions() {
        super.show();
        bindProfileOptions();
    }
    public void showCallOptions() {
        super.show();
        bindCallOptions();
    }

    public void showSearchOptions() {
        super.show();
        bindDuplicateSearchOptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.show_link_dialog, null);
        containerView.addView(dialogView);
        // Restricted unless isStatusBit12Clear holds for the conversation looked up by link; this
        // decides the suffix on every copy label.
        // A link that names no chat (a web address, a title) is not restricted.
        Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(link, false);
        restricted = conversation != null && !RecentConversationKt.isStatusBit12Clear(conversation);
        initViews();
        // Widens the window to the full parent width after the content view has been added.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
    }

    public LinkActionDialog(Context context, String showLink, String url, String id,long icon) {
        // Chains to the three-argument constructor, then keeps the group id and takes the contact
        // id from icon.
        this(context, showLink, url);
        groupId = id;
        contactId = icon;
        this.setCancelable(true);
        dialogView = LayoutInflater.from(getContext()).inflate(
                R.layout.show_link_dialog, null);
    }
}
