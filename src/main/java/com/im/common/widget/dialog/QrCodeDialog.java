/*
 * Shows a QR code card for either a group or a single user, and lets the user copy, reset, save or
 * share it, or open the scanner. Callers fill a Builder and call create or show; create runs
 * bindData before the dialog exists, and onCreate runs it again once the views are inflated. A
 * memberCount above zero selects group mode everywhere: the QR content is the invite link and the
 * token can be reset. Otherwise the code uses user mode, where groupId holds a user id and the QR
 * encodes a friend link. Saving and sharing both capture a second, offscreen copy of the card into
 * a JPEG, and sharing then hands that file and the link to a contact picker.
 */
package com.im.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.RoundImageView;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseDialog;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.zenlenix.utils.StringUtils2;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.group.activity.GroupLinkListActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.ui.GroupShareHeaderView;
import com.im.chat.group.ui.MGroupLinkSubText;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.HeadImageManager;
import com.im.common.media.ShapeFactory;
import com.im.common.media.file.BitmapUtils;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.qrcode.QrCodeUtil;
import com.im.common.qrcode.ScanCodeActivity;
import com.im.common.string.LinkHandler;
import com.im.common.util.ScreenUtils;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ContactListDialog;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SelectContactsActivity;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.screenlock.LockManager;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.utilities.BaseAndroidUtilities;

import im.GroupInviteToken;
import im.group.CreateOrUpdateInviteTokenResp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QrCodeDialog extends BaseDialog {

    /**
     * Log tag passed to every LogUtils call in this class, including the calls inside the request
     * and share callbacks.
     */
    static final String TAG = "w";
    /**
     * Read once when the dialog object is constructed. Token requests, invite links and group
     * lookups all use this value, not a fresh read.
     */
    final long currentUserId = CurrentUser.getUserId();
    private HeadImageView avatarView;
    private ImageView flagView;
    private TextView nameView;
    private TextView contentView;
    private TextView descriptionView;
    private ImageView qrCodeView;
    private View btnRefresh;
    private View btnCopyLink;
    private View scanTip;
    private TextView manageLinkView;
    private View avatarBg;

    /**
     * Built on the first refresh tap and reused after that, so repeated taps never stack
     * confirmation dialogs.
     */
    private CommonDialog resetLinkDialog;
    /**
     * Only the buddy-avatar load callback in bindData sets this. renderSaveView prefers it over
     * starting a second avatar load for the saved card.
     */
    private Drawable avatarDrawable;

    private MGroupLinkSubText linkDescView;
    /**
     * Cached QR image. showQrCode rebuilds it only when it is null or needRefresh is set, so the
     * visible card and the saved card share one bitmap.
     */
    private Bitmap qrBitmap;
    /**
     * Set by the first successful save. While it is non-null, saveQrImage returns at once, and
     * shareToChats uses it to tell whether a file exists.
     */
    private File qrFile;
    /**
     * Root of the offscreen save layout. renderSaveView builds it at most once per dialog.
     */
    private View rootContainer;
    /**
     * Height in pixels reported with the shared image: the laid-out save card's height, or the QR
     * bitmap's height as a fallback.
     */
    private int shareHeight;
    private int shareWidth;
    /**
     * Raised before an invite token request and cleared by the next showQrCode, which forces that
     * call to rebuild qrBitmap from the current content.
     */
    private boolean needRefresh;
    /**
     * Data from the Builder. It stays null until bindData runs, and most click handlers read it
     * without a check.
     */
    Builder info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
        }
        setContentView(R.layout.dialog_qr_code);
        // Pins the layout's font scale at 1 so the card's proportions stay fixed.
        AppearanceHelper.applyFontScale(findViewById(com.dorlalor.im.R.id.root), 1f);
        if (window != null) {
            // Dialog width is 90% of the display width, e.g. 1080 px gives 972 px. The height
            // wraps the content.
            window.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Must follow setContentView, because every findViewById in initViews depends on the
        // inflated layout.
        initViews();
    }

    private void initViews(){
        avatarView = findViewById(com.dorlalor.im.R.id.avatar);
        flagView = findViewById(R.id.flag);
        nameView = findViewById(com.dorlalor.im.R.id.name);
        contentView = findViewById(R.id.content);
        descriptionView = findViewById(R.id.description);
        qrCodeView = findViewById(R.id.qr_code);
        btnRefresh = findViewById(R.id.btn_refresh);
        btnCopyLink = findViewById(R.id.btn_copy_link);
        scanTip = findViewById(com.dorlalor.im.R.id.scan_tip);
        qrCodeView.setContentDescription(String.format(StringUtils2.getStringResource(R.string.qr_code_scan_des), StringUtils2.getStringResource(R.string.app_name)));
        ((TextView)scanTip).setText(String.format(StringUtils2.getStringResource(R.string.qr_code_scan_des), StringUtils2.getStringResource(R.string.app_name)));
        findViewById(R.id.btn_send_chats).setOnClickListener(this::onSendChatsClick);
        findViewById(R.id.btn_download).setOnClickListener(this::onDownloadClick);
        btnRefresh.setOnClickListener(this::onRefreshClick);
        btnCopyLink.setOnClickListener(this::onCopyLinkClick);
        findViewById(R.id.btn_scan).setOnClickListener(this::onScanClick);
        manageLinkView = this.findViewById(R.id.tv_manage_link);
        linkDescView = this.findViewById(R.id.tv_link_des);
        avatarBg = findViewById(R.id.bg_avatar);

        // When create called bindData, the views did not exist yet, so that call only stored info.
        // This second call fills the views now that they are found.
        if(this.info != null){
            this.bindData(this.info);
        }

        if(qrCodeView instanceof RoundImageView){
            ((RoundImageView)qrCodeView).setRadius(ApplicationUtil.getResources2().getDimensionPixelSize(R.dimen.dp_14));
        }

        manageLinkView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // groupId must parse as an Integer here or the click throws. The dialog closes
                // after the link list screen is started.
                getContext().startActivity(GroupLinkListActivity.newIntent(getContext(), Integer.valueOf(info.groupId)));
                dismiss();
            }
        });
    }

    public QrCodeDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public QrCodeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected QrCodeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void onSendChatsClick(View view) {
        shareToChats();
    }

    private void onDownloadClick(View view) {
        saveQrImage(true,true);
    }

    private void onRefreshClick(View view) {
        showResetLinkDialog();
    }

    private void onCopyLinkClick(View view) {
        copyLink();
    }

    private void onScanClick(View view) {
        openScanner();
    }

    private void copyLink() {
        if (info == null || TextUtils.isEmpty(info.shareLink)||LockManager.getInstance().isDestroyedMode()) {
            return;
        }
        StatusBarUtil.copyToClipboard(info.shareLink);
        PopTipUtils.showShortToastRes(R.string.copy_success);
    }

    private void onResetLinkConfirm(DialogInterface dialog, int which) {
        createInviteQrCode();
    }

    private void showResetLinkDialog() {
        // Created lazily; the confirm button leads to onResetLinkConfirm, which requests a new
        // token.
        if(resetLinkDialog == null){
            resetLinkDialog = new CommonDialog.Builder(getContext())
                    .setMessage(R.string.link_reset_tip)
                    .setPositiveButton(R.string.group_reset_link,this::onResetLinkConfirm)
                    .create();
        }

        // Guards against calling show on a dialog that is already visible.
        if(!resetLinkDialog.isShowing()){
            resetLinkDialog.show();
        }

    }

    private void createInviteQrCode() {
        // Set before the request is sent. If the request fails, the flag stays up, so the next
        // showQrCode call still rebuilds the bitmap from the unchanged content.
        needRefresh = true;
        // Copies group id, count and additional data from the current token, so info.inviteToken
        // must be non-null. Only the token value itself is expected to change.
        GroupInviteToken.Builder builder = TeamUtils.buildInviteTokenBuilderById(currentUserId, info.inviteToken.getGroupId());
        builder.setGroupId(info.inviteToken.getGroupId());
        builder.setCount(info.inviteToken.getCount());
        builder.setAdditional(info.inviteToken.getAdditional());

        ReqManager.getInstance(currentUserId).createOrUpdateInviteToken(builder.build(), true, new TcpReqObserver<CreateOrUpdateInviteTokenResp>(true){

            @Override
            public void onSuccess(CreateOrUpdateInviteTokenResp response) {
                // A null response also arrives when parseFromPB could not decode the packet,
                // because that method logs the error and returns null instead of throwing.
                if (response == null || !response.hasToken()) {
                    LogUtils.error(TAG, "createInviteQrCode onSuccess: error resp == null || !resp.hasToken()");
                    PopTipUtils.showShortToastRes(R.string.qrcode_fetch_fail);
                } else {
                    // Token and link are replaced before showQrCode, because buildQrContent reads
                    // info.shareLink to draw the new code.
                    info.inviteToken = response.getToken();
                    info.shareLink = TeamUtils.buildInviteLink(currentUserId, response.getToken().getToken());
                    QrCodeDialog.this.linkDescView.setInviteToken(info.inviteToken);
                    showQrCode(qrCodeView);
                }
            }

            @Override
            public CreateOrUpdateInviteTokenResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // On a decode failure this stays null and is returned, so onSuccess reports the
                // failure instead of the exception propagating.
                CreateOrUpdateInviteTokenResp parsed = null;
                try {
                    parsed = CreateOrUpdateInviteTokenResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(TAG, "createInviteQrCode parseFromPB: error", e);
                }
                return parsed;
            }

            @Override
            public void onError(int errCode, Packet response) {
                // The error text is looked up from the packet's command value and used only in the
                // log; the user sees a generic toast.
                String errText =  TeamUtils.getErrorText(im.Error.valueOf(response.getCmd()));
                LogUtils.error(TAG, "createInviteQrCode error " + errCode + " " + errText);
                PopTipUtils.showShortToastRes(R.string.qrcode_fetch_fail);
            }

            @Override
            public void onException(Throwable e, boolean causedByNetwork) {
                String errText = e.getLocalizedMessage();
                LogUtils.error(TAG, "createInviteQrCode onException error " +  errText);
                PopTipUtils.showShortToastRes(R.string.qrcode_fetch_fail);
            }
        });
    }

    // Builds the offscreen card that is captured as an image for saving and sharing
    private void renderSaveView() {
        if (null == info) return;
        // The card is inflated and filled only on the first call. Later calls reuse rootContainer
        // as it was first drawn.
        if (null == rootContainer) {
            View filmRoot = LayoutInflater.from(getContext()).inflate(R.layout.dialog_qr_code_save, null);
            rootContainer = filmRoot.findViewById(R.id.root_container);
            HeadImageView avatar = filmRoot.findViewById(com.dorlalor.im.R.id.avatar);
            TextView nameTextView = filmRoot.findViewById(com.dorlalor.im.R.id.name);
            TextView contentView = filmRoot.findViewById(R.id.content);
            TextView descriptionView = filmRoot.findViewById(R.id.description);
            ImageView qrCodeView = filmRoot.findViewById(R.id.qr_code);
            ImageView flagView = filmRoot.findViewById(R.id.flag);
            // Uses the same 90% display width as the live dialog, so the captured image matches
            // its proportions.
            rootContainer.getLayoutParams().width = (int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9);

            // Mirrors the group/user split in bindData, but writes to the offscreen views.
            if(info.memberCount > 0){
                if(this.avatarDrawable != null){
                    avatar.setImageDrawable(this.avatarDrawable);
                }else {
                    avatar.loadGroupHeadByGroupID(info.groupId,info.name,true);
                }
                // Shows the count followed by the plural string chosen for that count, e.g. 12
                // followed by the quantity string for 12.
                contentView.setText(info.memberCount + getContext().getResources().getQuantityString(R.plurals.group_num_member, info.memberCount));
                // Caps the description at the card width minus its side margins, e.g. 972 − 40 −
                // 40 = 892 px, so long text wraps inside the card.
                descriptionView.setMaxWidth((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9) - ((ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams()).leftMargin - ((ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams()).rightMargin);
                if(TextUtils.isEmpty(info.description)){
                    descriptionView.setVisibility(View.GONE);
                }else {
                    descriptionView.setText(info.description);
                }
                flagView.setImageResource(info.anonymous?R.drawable.group_anonymous:R.drawable.icon_group_default);
            }else {
                if(this.avatarDrawable != null){
                    avatar.setImageDrawable(this.avatarDrawable);
                }else {
                    // When the id equals the current user's id, the owner's own avatar is loaded.
                    // Otherwise groupId must parse as an int.
                    if(TextUtils.equals(info.groupId,String.valueOf(CurrentUser.getUserId()))){
                        avatar.reloadOwnerAvatar(false);
                    }else {
                        avatar.loadBuddyAvatar(Integer.parseInt(info.groupId),info.name,false);
                    }
                }
                contentView.setText("@" + info.handle);
                descriptionView.setVisibility(View.GONE);
                flagView.setVisibility(View.GONE);
            }
            nameTextView.setText(info.name);
            // Reuses the cached qrBitmap, so the saved card shows the same code as the dialog at
            // the time it was built.
            showQrCode(qrCodeView);
            // Measuring and laying out the detached tree gives rootContainer a real size, which
            // getViewBitmap needs to draw it.
            filmRoot.measure(StatusBarUtil.getRealScreenWidth(getContext()), StatusBarUtil.getRealScreenHeight(getContext()));
            filmRoot.layout(0, 0, StatusBarUtil.getRealScreenWidth(getContext()), StatusBarUtil.getRealScreenHeight(getContext()));
        }
    }

    private void saveQrImage(boolean notifyAlbum,boolean copy) {
        // Nothing is saved while the lock manager reports destroyed mode.
        if(LockManager.getInstance().isDestroyedMode()){
            return;
        }
        // After one successful save, every later call returns here, so the file and any gallery
        // copy are written at most once per dialog.
        if (null != qrFile) {
            return;
        }

        renderSaveView();
        Bitmap newImage = BitmapUtils.getViewBitmap(rootContainer);
        String path;
        // A null bitmap or a null path from the JPEG save both lead to the failure toast, and the
        // dialog stays open.
        if (null != newImage && null != (path = BitmapUtils.saveAsJpegDefault(newImage))) {
            qrFile = new File(path);
            if (copy) {
                // Download passes copy=true to also place the image in the gallery; sharing passes
                // false and keeps only the file.
                BitmapUtils.saveToGallery(getContext(), path, 1, false,notifyAlbum, null);
            }
            // Closes the dialog on success, so sharing also closes it before the contact picker
            // opens.
            dismiss();
        }else {
            PopTipUtils.showShortToastRes(R.string.fail);
        }

    }

    private void openScanner() {
        // Closes the dialog first, then opens the scanner with the dialog's context.
        dismiss();
        ScanCodeActivity.launch(getContext(), false);
    }

    private void shareToChats() {
        // Relies on saveQrImage to produce qrFile. If that save failed or was skipped in destroyed
        // mode, qrFile is still null and sharing stops.
        saveQrImage(false,false);
        if (qrFile == null) {
            return;
        }
        List list = new ArrayList();
        // Both builder calls fill this one message object: the text builder adds the share link,
        // then the image builder adds the saved file.
        DefaultImplMessage message = MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).createMessage("", CurrentUser.getUserId() + "", "", SessionTypeEnum.P2P, "Normal",true);
        MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).buildTextMessage(message, info.shareLink);
        // Uses the laid-out save card's size. If it reports 0 in either dimension, the QR bitmap's
        // size is used instead.
        if (null != rootContainer) {
            shareWidth = rootContainer.getWidth();
            shareHeight = rootContainer.getHeight();
        }
        if (shareWidth == 0 || shareHeight == 0) {
            shareWidth = qrBitmap.getWidth();
            shareHeight = qrBitmap.getHeight();
        }
        MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).buildImageMessage(message, false, qrFile, "", "", "",
                null, "", "",
                "", -1L, "", shareWidth, shareHeight, qrFile.getName(), "", -1L);
        MsgManager.SendMsgData data = new MsgManager.SendMsgData();
        data.msgs.add(message);
        list.add(data);
        // ShareTargetPicker runs once contacts are chosen; onShareDone is the completion callback.
        SelectContactsActivity.launchWithTitle(getContext(), ApplicationUtil.getResources2().getString(R.string.share_to)
                , new ShareTargetPicker(this, list)
                , QrCodeDialog::onShareDone);

    }

    /**
     * Completion callback for the picker; it ignores the result.
     */
    private static void onShareDone(List value) {

    }


    /**
     * Collects the card data before a dialog exists. By default the dialog is cancelable, closes
     * on outside touch, offers refresh and uses a circular avatar, while the manage-link entry
     * stays off.
     */
    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean manageable;
        private boolean refreshable = true;
        private boolean circleAvatar = true;
        private String name;
        private String handle;
        /**
         * Holds a group id in group mode and a user id in user mode. In both modes several paths
         * parse it as a number.
         */
        String groupId;
        private String description;
        private boolean anonymous;
        /**
         * Values above zero select group mode; zero or below selects user mode.
         */
        int memberCount;
        private GroupInviteToken inviteToken;
        private String shareLink;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCircleAvatar(boolean circleAvatar) {
            this.circleAvatar = circleAvatar;
            return this;
        }

        /**
         * Builds, binds and shows in one step; callers get no reference to the dialog.
         */
        public void show() {
            this.create().show();
        }

        public QrCodeDialog create(){
            // bindData runs here before onCreate, so it only stores this Builder until the views
            // exist.
            QrCodeDialog dialog = new QrCodeDialog(context);
            dialog.bindData(this);
            return dialog;
        }

        public boolean isManageable() {
            return manageable;
        }

        public boolean isRefreshable() {
            return refreshable;
        }

        public Builder setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        public Builder setHandle(String handle) {
            this.handle = handle;
            return this;
        }

        public Builder setManageable(boolean manageable) {
            this.manageable = manageable;
            return this;
        }

        public Builder setRefreshable(boolean refreshable) {
            this.refreshable = refreshable;
            return this;
        }

        public Builder setCancelable4(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside2(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * The token must be non-null, because the share link is derived from its token value and
         * the current user id right away.
         */
        public Builder setInviteToken(GroupInviteToken token) {
            this.inviteToken = token;
            this.shareLink = TeamUtils.buildInviteLink(CurrentUser.getUserId(), token.getToken());
            return this;
        }

        public Builder setMemberCount(int memberCount) {
            this.memberCount = memberCount;
            return this;
        }
    }

    /**
     * Safe to call before onCreate: it stores info first and fills views only once they exist.
     * initViews calls it again for that reason.
     */
    private void bindData(Builder info){
        this.info = info;

        // nameView is null until initViews runs, so the first call from create stops here.
        if(this.nameView == null) return;

        nameView.setText(info.name);
        if(info.memberCount > 0){
            avatarView.loadGroupHeadByGroupID(info.groupId,info.name,true);
            contentView.setText(info.memberCount + getContext().getResources().getQuantityString(R.plurals.group_num_member, info.memberCount));
            if (TextUtils.isEmpty(this.info.description)) {
                descriptionView.setVisibility(View.GONE);
            }else {
                descriptionView.setText(this.info.description);
            }
            flagView.setImageResource(info.anonymous?R.drawable.group_anonymous:R.drawable.icon_group_default);
            // Group cards hide the scanner button. The manage and refresh entries follow the
            // Builder flags.
            findViewById(R.id.btn_scan).setVisibility(View.GONE);
            this.linkDescView.setInviteToken(this.info.inviteToken);
            manageLinkView.setVisibility(this.info.isManageable() ? View.VISIBLE : View.GONE);
            btnRefresh.setVisibility(this.info.isRefreshable() ? View.VISIBLE : View.GONE);

        }else {
            // A user id equal to the current user's id loads the owner's avatar; no image callback
            // is set in that branch, so the saved card loads it again itself.
            if(TextUtils.equals(info.groupId,String.valueOf(CurrentUser.getUserId()))){
                avatarView.reloadOwnerAvatar(true);
            }else {
                avatarView.loadBuddyAvatar(Integer.parseInt(info.groupId),info.name,true);
                // Keeps the loaded avatar so renderSaveView can put the same image on the saved
                // card.
                avatarView.setImageCallback(new HeadImageView.ImageCallback() {
                    @Override
                    public void onImageLoaded(Drawable drawable) {
                        if(drawable != null ){
                            avatarDrawable = drawable;
                        }
                    }
                });
            }
            contentView.setText("@" + info.handle);
            descriptionView.setVisibility(View.GONE);
            flagView.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
            btnCopyLink.setVisibility(View.GONE);
            scanTip.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_scan).setVisibility(View.VISIBLE);
            manageLinkView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the link description still takes up its space in the
            // layout.
            linkDescView.setVisibility(View.INVISIBLE);

        }

        // A white circle or rectangle behind the avatar, chosen by circleAvatar, which defaults to
        // true.
        ShapeDrawable drawable;
        if(info.circleAvatar){
            drawable = new AvatarDrawable("",1, ShapeFactory.INSTANCE.createShape(HeadImageManager.SHAPE.CIRCLE));

        }else {
            drawable = new AvatarDrawable("",1, ShapeFactory.INSTANCE.createShape(HeadImageManager.SHAPE.RECTANGLE));
        }
        drawable.getPaint().setColor(ApplicationUtil.getResources2().getColor(R.color.white));
        ((ImageView)avatarBg).setImageDrawable(drawable);

        // Applies the Builder's cancel flags, both true by default.
        setCancelable(info.cancelable);
        setCanceledOnTouchOutside(info.canceledOnTouchOutside);

        showQrCode(qrCodeView);

    }

    //创建包含logo的二维码
    private void showQrCode(ImageView imageView) {

        // Rebuilds the bitmap only when nothing is cached or a token refresh raised needRefresh;
        // otherwise the cached image is reused.
        if(qrBitmap == null || needRefresh){
            Bitmap logo = BitmapFactory.decodeResource(ApplicationUtil.getResources2(), R.drawable.logo);
            // The content comes from buildQrContent, the size from dp(160), and the app logo is
            // drawn into the code.
            qrBitmap = QrCodeUtil.createQrCodeWithLogo(buildQrContent(), BaseAndroidUtilities.dp(160), logo,0);
        }

        if(qrBitmap != null && imageView != null){
            imageView.setImageBitmap(qrBitmap);
        }
        // Cleared even when generation returned null, so a refresh request is consumed by this
        // call either way.
        needRefresh = false;
    }

    /**
     * Group mode encodes the invite link as is. User mode builds a friend link, e.g. user id 1024
     * gives "<scheme>://friend?user=1024&type=qrcode", where the scheme comes from LinkHandler.
     */
    private String buildQrContent(){
        StringBuilder builder = new StringBuilder();
        if(this.info.memberCount > 0){
            builder.append(info.shareLink);
        }else {
            builder.append(LinkHandler.getFirstScheme());
            builder.append("://friend?");
            builder.append("user=");
            builder.append(info.groupId);
            builder.append("&type=");
            builder.append("qrcode");
        }
        return builder.toString();
    }

    /**
     * Called by the contact picker with the chosen contacts. It opens a confirmation sheet: a
     * group header for group cards, a plain contact list otherwise.
     */
    class ShareTargetPicker implements CallbackUtils.TriConsumer<Context, List<IContact> , CallbackUtils.Callback2<Boolean>> {
        final QrCodeDialog qrDialog;
        final List list;
        ShareDialog shareDialog;
         ShareTargetPicker(QrCodeDialog qrDialog, List list) {
            this.qrDialog = qrDialog;
            this.list = list;
        }
        @Override
        public void accept(Context context, List<IContact> e, CallbackUtils.Callback2<Boolean> callback) {
             ShareDialog.ShareActionListener actionListener = new ShareTargetCallback(this,e,callback);
            if (this.qrDialog.info.memberCount > 0) {
                // The group is looked up by the numeric groupId under the user id captured by the
                // dialog.
                IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(this.qrDialog.currentUserId, Long.parseLong(this.qrDialog.info.groupId), true);
                // With no group data, only a toast appears: no sheet is shown and the picker's
                // callback is never invoked.
                if (imTeam == null) {
                    LogUtils.error(TAG, "sendToChats onCallBack: error imTeam == null, groupid " + this.qrDialog.info.groupId);
                    PopTipUtils.showToastRes(R.string.group_data_error,true);
                    return;
                } else {
                    this.shareDialog = new GroupShareHeaderView(context, e, imTeam).setActionListener(actionListener);
                }
            } else {
                this.shareDialog = new ContactListDialog(context, e).setActionListener(actionListener);
            }
            this.shareDialog.show();
        }

         /**
          * Handles the confirmation sheet's buttons. It keeps the picker for access to the message
          * list, the sheet and the dialog.
          */
         class ShareTargetCallback implements ShareDialog.ShareActionListener {

             final ShareTargetPicker picker;
            final List contacts;
            final CallbackUtils.Callback2<Boolean> resultCallback;
             ShareTargetCallback(ShareTargetPicker picker, List contacts, CallbackUtils.Callback2<Boolean> resultCallback) {
                this.picker = picker;
                this.contacts = contacts;
                this.resultCallback = resultCallback;
            }

            @Override
            public void onConfirm() {
                String text = null;
                // The sheet's input text is sent only when it is non-empty; otherwise null is
                // passed as the extra text.
                if (this.picker.shareDialog != null && !TextUtils.isEmpty(this.picker.shareDialog.getInputText())) {
                    text = this.picker.shareDialog.getInputText();
                }
                // Sends the prepared message list to the chosen contacts, using the current user's
                // id cast to int.
                Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(BaseActivity.instance, this.picker.list, text, this.contacts);
                // Reports success to the picker before closing the QR dialog.
                this.resultCallback.onCallBack(Boolean.valueOf(true));
                this.picker.qrDialog.dismiss();
            }

            @Override
            public void onSilence() {
                // The silence action is routed to ContactDialogs.noop with this listener.
                ContactDialogs.noop(this);
            }
        }
    }
}
