/*
 * Shows a group's invite card with avatar, name, member count, bio, a QR code for the invite link
 * and the link's details. Its actions save the card, share it to chats, copy or reset the link and
 * open link management. Saving runs on a background thread that renders the card, stores it in the
 * gallery and reports through a Handler. The pendingSave flag tells that Handler whether the save
 * was a plain download or the first step of sharing. savedFile caches the saved image until an
 * owner resets the link, which replaces the token, link and QR code together.
 */
package com.im.chat.group.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.RoundImageView;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.group.activity.GroupLinkListActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupUtils;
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
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.ViewUtils;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SelectContactsActivity;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;

import im.GroupInviteToken;
import im.group.CreateOrUpdateInviteTokenResp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupInviteQrDialog extends Dialog {
    private final String logTag;
    private final int defaultFlag;
    private final long userId;
    private HeadImageView headImage;
    private ImageView qrImage;
    private TextView nameText;
    private TextView memberCountText;
    private TextView bioText;
    private MGroupLinkSubText linkDesText;
    /**
     * Holds the last bitmap made by refreshQrCode; it is null if that generation returned null.
     */
    private Bitmap qrBitmap;
    /**
     * These heights are written by the global layout listeners in bindListeners; bioHeight
     * excludes the bio view's top padding.
     */
    private int nameHeight;
    private int memberCountHeight;
    private int bioHeight;
    /**
     * Only the send-to-chats button sets this, when no saved image exists. The download button and
     * the Handler clear it, so a save result is routed to sharing instead of to a save toast only
     * once.
     */
    private boolean pendingSave;
    /**
     * True only when the current user owns the team; decides whether the reset icon is shown.
     */
    private boolean canResetLink;
    private String inviteLink;
    /**
     * Pixel size of the last rendered card, written by the save thread and passed into the image
     * message that shareQrCode builds.
     */
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * Gallery file of the last successful save. It stays null until a save succeeds and is cleared
     * again after a link reset, so an image with the old link is not reused.
     */
    private File savedFile;
    private GroupInviteToken inviteToken;
    /**
     * Created without an explicit Looper, so it delivers messages on the thread that built the
     * dialog. The save thread posts its result here.
     */
    private Handler messageHandler;
    IMTeam team;

    public GroupInviteQrDialog(@NonNull Context context, @NonNull IMTeam team, @NonNull String inviteLink, @NonNull GroupInviteToken groupInviteToken) {
        super(context);
        this.logTag = GroupInviteQrDialog.class.getSimpleName();
        this.defaultFlag = 1;
        this.userId = CurrentUser.getUserId();
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // What-code 1 is the only one posted, by saveQrPicture, with a Boolean success
                // flag as obj; the loading dialog is dismissed for every result.
                if (message.what == 1) {
                    GroupInviteQrDialog.this.dismissLoading();
                    boolean booleanValue = ((Boolean) message.obj).booleanValue();
                    // This branch handles a save started for sharing. Success shares the fresh
                    // file; failure shows a data-error toast instead of a save toast. The flag is
                    // cleared first so a later download reports normally.
                    if (GroupInviteQrDialog.this.pendingSave) {
                        GroupInviteQrDialog.this.pendingSave = false;
                        if (!booleanValue) {
                            PopTipUtils.showShortToastRes(R.string.group_data_error);
                            return;
                        }
                        GroupInviteQrDialog.this.shareQrCode();
                        return;
                    }
                    if (booleanValue) {
                        PopTipUtils.showShortToastRes(R.string.group_save_success);
                    } else {
                        PopTipUtils.showShortToastRes(R.string.group_save_fail);
                    }
                }
            }
        };
        this.team = team;
        this.inviteLink = inviteLink;
        this.inviteToken = groupInviteToken;
        this.canResetLink = TeamUtils.isTeamOwner(this.userId, team);
        initView(context);
    }

    private void dismissLoading() {
        PopTipUtils.dismissCurrentDialog();
    }

    /**
     * Requests a new invite token for the team, keeping the current token's count and additional
     * values. On success it swaps in the returned token, rebuilds the link from it, redraws the QR
     * code and drops the cached image.
     */
    private void resetInviteLink() {
        GroupInviteToken.Builder buildInviteTokenBuilder = TeamUtils.buildInviteTokenBuilder(this.userId, this.team);
        buildInviteTokenBuilder.setGroupId(Integer.valueOf(this.team.getId()));
        buildInviteTokenBuilder.setCount(this.inviteToken.getCount());
        buildInviteTokenBuilder.setAdditional(this.inviteToken.getAdditional());
        ReqManager.getInstance(this.userId).createOrUpdateInviteToken(buildInviteTokenBuilder.build(), true, new TcpReqObserver<CreateOrUpdateInviteTokenResp>(true) {
            @Override
            public void onSuccess(CreateOrUpdateInviteTokenResp createOrUpdateInviteTokenResp) {
                // A null response or one without a token counts as failure; like the error and
                // exception paths, it only logs and shows the fetch-failure toast, leaving the old
                // link and QR in place.
                if (createOrUpdateInviteTokenResp == null || !createOrUpdateInviteTokenResp.hasToken()) {
                    LogUtils.error(GroupInviteQrDialog.this.logTag, "createInviteQrCode onSuccess: error resp == null || !resp.hasToken()");
                    PopTipUtils.showShortToastRes(R.string.qrcode_fetch_fail);
                    return;
                }
                GroupInviteQrDialog.this.inviteToken = createOrUpdateInviteTokenResp.getToken();
                GroupInviteQrDialog.this.linkDesText.setInviteToken(GroupInviteQrDialog.this.inviteToken);
                GroupInviteQrDialog groupInviteQrDialog = GroupInviteQrDialog.this;
                groupInviteQrDialog.inviteLink = TeamUtils.buildInviteLink(groupInviteQrDialog.userId, createOrUpdateInviteTokenResp.getToken().getToken());
                GroupInviteQrDialog.this.refreshQrCode();
                // Cleared after the QR is redrawn, so the next send-to-chats renders and saves a
                // new card carrying the new link instead of reusing the old file.
                GroupInviteQrDialog.this.savedFile = null;
            }

            @Override
            public CreateOrUpdateInviteTokenResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                CreateOrUpdateInviteTokenResp createOrUpdateInviteTokenResp = null;
                try {
                    createOrUpdateInviteTokenResp = CreateOrUpdateInviteTokenResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(GroupInviteQrDialog.this.logTag, "createInviteQrCode parseFromPB: error", e);
                }
                return createOrUpdateInviteTokenResp;
            }

            @Override
            public void onError(int code, Packet packet) {
                // The packet's command value is mapped to an error enum only for the log text; the
                // user sees the generic toast.
                String errorText = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                LogUtils.error(GroupInviteQrDialog.this.logTag, "createInviteQrCode error " + code + " " + errorText);
                PopTipUtils.showShortToastRes(R.string.qrcode_fetch_fail);
            }

            @Override
            public void onException(Throwable throwable, boolean flag) {
                String localizedMessage = throwable.getLocalizedMessage();
                LogUtils.error(GroupInviteQrDialog.this.logTag, "createInviteQrCode onException error " + localizedMessage);
                PopTipUtils.showShortToastRes(R.string.qrcode_fetch_fail);
            }
        });
    }

    /**
     * Builds one P2P message addressed to the current user's own id. The message is filled first
     * with the invite link as text, then with the saved card image and its recorded width and
     * height. It becomes the single entry of the share list, and the contact picker opens with a
     * launcher that sends that list. savedFile must be set because its name is read here; both
     * callers reach this only when the file exists or a save has just succeeded.
     */
    private void shareQrCode() {
        ArrayList arrayList = new ArrayList();
        DefaultImplMessage shareMessage = MessageBuilder.getInstance(this.userId).createMessage("", this.userId + "", "", SessionTypeEnum.P2P, "Normal", true);
        MessageBuilder.getInstance(this.userId).buildTextMessage(shareMessage, this.inviteLink);
        MessageBuilder.getInstance(this.userId).buildImageMessage(shareMessage, false, this.savedFile, "", "", "", null, "", "", "", -1L, "", this.bitmapWidth, this.bitmapHeight, this.savedFile.getName(), "", -1L);
        MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
        sendMsgData.msgs.add(shareMessage);
        arrayList.add(sendMsgData);
        SelectContactsActivity.launchWithTitle(getContext(), com.zenlenix.utils.ApplicationUtil.getResources2().getString(R.string.share_to), new ShareContactsLauncher(this, arrayList), new CallbackUtils.Callback2<List<IContact>>() {
            @Override
            public void onCallBack(List<IContact> list) {
            }
        });
    }

    /**
     * Inflates the card and sizes the window to 93% of the display width (1004 pixels on a
     * 1080-pixel display). It then fills the header and text views from the team and attaches the
     * listeners.
     */
    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_group_anony_qr, null);
        setContentView(inflate);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.93d), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_group_anony_qr);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.cv);
        this.headImage = (HeadImageView) inflate.findViewById(R.id.hiv_normal);
        this.qrImage = (ImageView) inflate.findViewById(R.id.iv_qr);
        this.nameText = (TextView) inflate.findViewById(com.zenlenix.R.id.tv_name);
        this.memberCountText = (TextView) inflate.findViewById(R.id.tv_member_count);
        this.bioText = (TextView) inflate.findViewById(R.id.tv_bio);
        this.linkDesText = (MGroupLinkSubText) inflate.findViewById(R.id.tv_link_des);
        // Topic-capable groups get a rectangular placeholder shape and other groups a circle; it
        // is painted white and set on the cv image view.
        AvatarDrawable avatarDrawable = !this.team.isSupportTopic() ? new AvatarDrawable("", 1, ShapeFactory.INSTANCE.createShape(HeadImageManager.SHAPE.CIRCLE)) : new AvatarDrawable("", 1, ShapeFactory.INSTANCE.createShape(HeadImageManager.SHAPE.RECTANGLE));
        avatarDrawable.getPaint().setColor(com.zenlenix.utils.ApplicationUtil.getResources2().getColor(R.color.white));
        imageView.setImageDrawable(avatarDrawable);
        this.headImage.loadGroupHeadByGroupID(this.team.getId(), this.team.getGroupName(), true);
        // The first QR code is drawn from the link passed to the constructor; resetInviteLink
        // calls refreshQrCode again with the new link.
        refreshQrCode();
        this.nameText.setText(this.team.getGroupName());
        // The count is followed directly by the plural member string chosen for that count, for
        // example 25 and then the quantity-25 form.
        this.memberCountText.setText(this.team.getMemberCount() + getContext().getResources().getQuantityString(R.plurals.group_num_member, this.team.getMemberCount()));
        this.bioText.setText(this.team.getBio());
        // With an empty bio the padding is removed so the empty view adds no vertical space; the
        // bioHeight measurement then subtracts a top padding of zero.
        if (TextUtils.isEmpty(this.team.getBio())) {
            this.bioText.setPadding(0, 0, 0, 0);
        }
        ViewUtils.setBackgroundTint(inflate.findViewById(R.id.btn_send_chats), SettingManager.getInstance(this.userId).getThemeColor());
        ImageView imageView2 = this.qrImage;
        if (imageView2 instanceof RoundImageView) {
            ((RoundImageView) imageView2).setRadius(com.zenlenix.utils.ApplicationUtil.getResources2().getDimensionPixelSize(R.dimen.dp_8));
        }
        this.linkDesText.setInviteToken(this.inviteToken);
        // Visibility 0 is VISIBLE and 8 is GONE: the reset icon appears only for the owner, and
        // the manage-links entry only for team managers.
        inflate.findViewById(R.id.iv_reset).setVisibility(this.canResetLink ? 0 : 8);
        inflate.findViewById(R.id.tv_manage_link).setVisibility(TeamUtils.isTeamManager((int) this.userId, this.team) ? 0 : 8);
        AppearanceHelper.applyFontScale(inflate, 1.0f);
        bindListeners(inflate);
    }

    private void bindListeners(View view) {
        // These listeners are never removed, so the heights are refreshed on every layout pass of
        // the view tree.
        this.nameText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                GroupInviteQrDialog groupInviteQrDialog = GroupInviteQrDialog.this;
                groupInviteQrDialog.nameHeight = groupInviteQrDialog.nameText.getHeight();
            }
        });
        this.memberCountText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                GroupInviteQrDialog groupInviteQrDialog = GroupInviteQrDialog.this;
                groupInviteQrDialog.memberCountHeight = groupInviteQrDialog.memberCountText.getHeight();
            }
        });
        this.bioText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                GroupInviteQrDialog groupInviteQrDialog = GroupInviteQrDialog.this;
                groupInviteQrDialog.bioHeight = groupInviteQrDialog.bioText.getHeight() - GroupInviteQrDialog.this.bioText.getPaddingTop();
            }
        });
        view.findViewById(R.id.iv_download).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                // Clearing the flag makes the Handler treat this save as a download and show the
                // save success or failure toast.
                GroupInviteQrDialog.this.pendingSave = false;
                GroupInviteQrDialog.this.saveQrPicture();
            }
        });
        view.findViewById(R.id.iv_reset).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                // Resetting asks for confirmation first; only the right-hand reset button calls
                // resetInviteLink.
                new CommonDialog.Builder(GroupInviteQrDialog.this.getContext()).setMessageRes(R.string.link_reset_tip).setRightButtonAction(R.string.group_reset_link, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        GroupInviteQrDialog.this.resetInviteLink();
                    }
                }).show();
            }
        });
        view.findViewById(R.id.btn_copy_link).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                ((ClipboardManager) GroupInviteQrDialog.this.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(null, GroupInviteQrDialog.this.inviteLink));
                PopTipUtils.showShortToastRes(R.string.group_copy_success);
                GroupInviteQrDialog.this.dismiss();
            }
        });
        view.findViewById(R.id.btn_send_chats).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                // A cached file is reused only if it is still on disk. Otherwise the card is saved
                // first, and the Handler continues to shareQrCode once the save succeeds.
                if (GroupInviteQrDialog.this.savedFile == null || !GroupInviteQrDialog.this.savedFile.exists()) {
                    GroupInviteQrDialog.this.pendingSave = true;
                    GroupInviteQrDialog.this.saveQrPicture();
                } else {
                    GroupInviteQrDialog.this.shareQrCode();
                }
            }
        });
        view.findViewById(R.id.tv_manage_link).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                // Opens the link list for this group's id and then closes this dialog.
                GroupInviteQrDialog.this.getContext().startActivity(GroupLinkListActivity.newIntent(GroupInviteQrDialog.this.getContext(), Integer.valueOf(GroupInviteQrDialog.this.team.getId()).intValue()));
                GroupInviteQrDialog.this.dismiss();
            }
        });
    }

    /**
     * Shows a loading dialog, then renders and stores the card off the main thread. There are
     * three outcomes: no bitmap, a failed or null gallery save, or success. Each posts exactly one
     * what-1 message with a success Boolean, so the Handler always dismisses the loading dialog.
     */
    private void saveQrPicture() {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                // The card uses the header view's current drawable, so it carries whatever avatar
                // has loaded by the time of the save.
                Bitmap bitmapCreateInviteQrBitmap = GroupUtils.createInviteQrBitmap(GroupInviteQrDialog.this.getContext(), GroupInviteQrDialog.this.headImage.getDrawable(), GroupInviteQrDialog.this.team, GroupInviteQrDialog.this.inviteLink);
                if (bitmapCreateInviteQrBitmap == null) {
                    LogUtils.error(GroupInviteQrDialog.this.logTag, "savePicture: save picture error bitmap == null");
                    Message message = new Message();
                    message.what = 1;
                    message.obj = Boolean.FALSE;
                    GroupInviteQrDialog.this.messageHandler.sendMessage(message);
                    return;
                }
                // Dimensions are recorded before the gallery save and are kept even if that save
                // fails.
                GroupInviteQrDialog.this.bitmapWidth = bitmapCreateInviteQrBitmap.getWidth();
                GroupInviteQrDialog.this.bitmapHeight = bitmapCreateInviteQrBitmap.getHeight();
                Pair<Boolean, String> pairSaveBitmapToGallery = BitmapUtils.saveBitmapToGallery(bitmapCreateInviteQrBitmap);
                // The pair's first value is the success flag and its second is the saved path.
                // savedFile is set before the success message is posted, so the Handler's share
                // step can read it.
                if (pairSaveBitmapToGallery != null && ((Boolean) pairSaveBitmapToGallery.first).booleanValue()) {
                    GroupInviteQrDialog.this.savedFile = new File((String) pairSaveBitmapToGallery.second);
                    LogUtils.debug(GroupInviteQrDialog.this.logTag, "savePicture run: saveFile path " + ((String) pairSaveBitmapToGallery.second));
                    Message message2 = new Message();
                    message2.what = 1;
                    message2.obj = Boolean.TRUE;
                    GroupInviteQrDialog.this.messageHandler.sendMessage(message2);
                    return;
                }
                Message message3 = new Message();
                message3.what = 1;
                message3.obj = Boolean.FALSE;
                GroupInviteQrDialog.this.messageHandler.sendMessage(message3);
            }
        }.start();
    }

    private void showLoading() {
        // The loading dialog is attached to BaseActivity.instance rather than to this dialog's
        // context.
        PopTipUtils.showActivityLoadingDialog(BaseActivity.instance);
    }

    private void refreshQrCode() {
        // Encodes the current link into a QR bitmap sized from dp_160 pixels, passing a null logo
        // and 0.0 as the last argument. On a null result qrBitmap becomes null but the previous
        // image stays on screen.
        Bitmap bitmapCreateQrCodeWithLogo = QrCodeUtil.createQrCodeWithLogo(this.inviteLink, getContext().getResources().getDimensionPixelSize(R.dimen.dp_160), null, 0.0f);
        this.qrBitmap = bitmapCreateQrCodeWithLogo;
        if (bitmapCreateQrCodeWithLogo != null) {
            this.qrImage.setImageBitmap(bitmapCreateQrCodeWithLogo);
        }
    }

    /**
     * Serves as the contact picker's action. Given the chosen contacts, it shows a group share
     * preview dialog; on confirm it sends the prepared message list to them and closes the QR
     * dialog.
     */
    class ShareContactsLauncher implements CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> {
        ShareDialog currentDialog;
        final GroupInviteQrDialog owner;
        final List shareData;

        ShareContactsLauncher(GroupInviteQrDialog groupInviteQrDialog, List list) {
            this.owner = groupInviteQrDialog;
            this.shareData = list;
        }

        @Override
        public void accept(Context context, List<IContact> list, CallbackUtils.Callback2<Boolean> callback2) {
            ShareDialog shareDialog = new GroupShareHeaderView(context, list, this.owner.team).setActionListener(new ShareContactsCallback(this, list, callback2));
            // Kept so the confirm callback can read any text typed into this share dialog.
            this.currentDialog = shareDialog;
            shareDialog.show();
        }

        class ShareContactsCallback implements ShareDialog.ShareActionListener {
            final ShareContactsLauncher launcher;
            final List contacts;
            final CallbackUtils.Callback2<Boolean> callback;

            ShareContactsCallback(ShareContactsLauncher shareContactsLauncher, List list, CallbackUtils.Callback2<Boolean> callback2) {
                this.launcher = shareContactsLauncher;
                this.contacts = list;
                this.callback = callback2;
            }

            @Override
            public void onConfirm() {
                ShareDialog shareDialog = this.launcher.currentDialog;
                String inputText = null;
                // Typed text is passed only when non-empty; otherwise null goes along as the
                // accompanying text.
                if (shareDialog != null && !TextUtils.isEmpty(shareDialog.getInputText())) {
                    inputText = this.launcher.currentDialog.getInputText();
                }
                // Sends the list built by shareQrCode to the chosen contacts, then reports TRUE to
                // the picker's callback and dismisses the QR dialog that started the share.
                Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(BaseActivity.instance, this.launcher.shareData, inputText, this.contacts);
                this.callback.onCallBack(Boolean.TRUE);
                this.launcher.owner.dismiss();
            }

            @Override
            public void onSilence() {
                ContactDialogs.noop(this);
            }
        }
    }
}
