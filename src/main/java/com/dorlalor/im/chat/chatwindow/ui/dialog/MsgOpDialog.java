/*
 * Builds the action menu for a chat message as an AlertDialog whose items are localized labels,
 * then runs the action that matches the label the user taps. Three private constructors, reached
 * through create, createWithDetail and createForView, each fill items, register a click handler
 * that maps the tapped label back to its action, and create the dialog. Only createForView works
 * out items from the message's status, type, direction, session, attachment and revoke rights,
 * through buildItems. Delete and revoke both go through a confirmation dialog that posts a
 * RemoveEvent. Callers set a listener if they need one, then call show().
 */
package com.dorlalor.im.chat.chatwindow.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorlalor.baselib.utils.ToastUtils;
import com.dorlalor.baselib.utils.FileUtils;
import com.dorlalor.baselib.utils.TimeFormatUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.ChatsUICenter;
import com.dorlalor.im.chat.chatwindow.cells.ChatActionCell;
import com.dorlalor.im.chat.chatwindow.cells.ChatImageCell;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.chat.message.imMsgCenter.EventManage.EventSender;
import com.dorlalor.im.chat.message.imMsgCenter.EventManage.MsgEvents;
import com.im.chat.message.model.DefaultImplMessage;
import com.dorlalor.im.common.media.file.FileUtil;
import com.dorlalor.im.common.media.file.browser.FileDetailDialog;
import com.dorlalor.im.common.media.file.browser.FileInfoDetail;
import com.dorlalor.im.common.media.file.fileupdownload.FileSaveTask;
import com.dorlalor.im.common.network.tcp.TcpClient;
import com.dorlalor.im.common.qrcode.QrCodeDecoder;
import com.dorlalor.im.common.qrcode.QrCodeSender;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.common.sys.ClipboardUtils;
import com.dorlalor.im.common.widget.dialog.AlertDialogBuilder;
import com.dorlalor.im.contact.GroupManager;
import com.dorlalor.im.main.CurrentUserHelper;
import com.dorlalor.im.model.message.ImContentData;
import com.dorlalor.im.setting.manager.SkinType;
import com.dorlalor.im.setting.manager.SettingsManager;

import lib.ui.dialog.listener.ParamClickListener;

import java.util.ArrayList;

public class MsgOpDialog
{
    /**
     * ArrayList with chainable adds: each insert returns the list itself, so calls can be strung
     * together. The varargs form appends its arguments in order, and passing a String[] binds to
     * that overload.
     */
    private static class SimpleList<T> extends ArrayList<T>
    {
        public SimpleList insert(T t)
        {
            super.add(t);
            return this;
        }

        public SimpleList insert(T... t)
        {
            for (int i = 0; i < t.length; i++)
            {
                super.add(t[i]);
            }

            return this;
        }
    }

    /**
     * Receives the label of any menu item the createForView dialog does not handle itself, such as
     * reply, forward, edit or multi-select.
     */
    public interface ActionListener
    {
        void onSelect(String item);
    }

    /**
     * Created at the end of each constructor; applyWindowStyle() and show() both dereference it.
     */
    private AlertDialog dialog;

    /**
     * Labels in menu order. The click handlers read items[i] when the user taps, so the array
     * given to setItems must be the one still stored here. buildItems replaces this array, which
     * is why it has to run before setItems.
     */
    private String[] items;

    private Context context;

    private MsgOpDialog.ActionListener listener;

    private DefaultImplMessage message;

    /**
     * Starts false in every constructor and is changed only by buildItems. It decides whether
     * revokeText is appended to the menu.
     */
    private boolean canRevoke;

    /**
     * 2 * 3600 * 1000 = 7,200,000 ms, which is two hours. buildItems compares it with server time
     * minus message time, and the result sets only isOverTime, which hides the edit item.
     */
    private final int revokeTimeoutMs = 2 * 3600 * 1000;

    /**
     * Fraction of dimming behind the dialog window, applied in applyWindowStyle.
     */
    private final float dimAmount = 0.3f;

    /**
     * These label strings come from loadTexts. They are both the menu items and the keys the click
     * handlers compare against. If one label were a prefix of another, the startsWith checks in
     * createForView would act on whichever label is tested first.
     */
    private String copyText;

    private String deleteText;
    private String saveFileText;
    private String scanCodeText;
    private String resendText;
    private String replyText;

    private String forwardText;

    private String editText;

    private String revokeText;
    private String fileDetailText;
    private String multiSelectText;

    private String titleText;

    /**
     * The view the menu was opened from, set only by createForView. If it is null or a
     * ChatActionCell, revoke is not offered. If it is an ImageView, an image message gets the
     * QR-code check.
     */
    private View anchorView;

    /**
     * Holds the text buildItems decodes from an image's QR code; the scan handler reads it back.
     */
    private String qrCodeText;

    private boolean pendingFlag = false;

    /**
     * True for consultation dialogs made by createForView; it forces canRevoke off.
     */
    private boolean isReadOnly;

    /**
     * Fixed short menu with delete and multi-select. Copy is added only for an outgoing text
     * message whose signal state equals encryptFail's value. In this handler only the copy and
     * delete labels have actions, and the listener is never called.
     */
    private MsgOpDialog(Context ctx, DefaultImplMessage message)
    {
        this.context = ctx;
        this.message = message;
        this.isReadOnly = false;
        // Labels must be loaded before items is built, because items holds these same strings.
        this.loadTexts();
        this.canRevoke = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, getThemeStyle());
        builder.setTitle(this.titleText);

        if (message.getDirectEnum() == MsgDirectionEnum.In
                && message.getMsgSignalStateEnum() == (MsgSignalStateEnum.decryptFail.getValue()))
        {
            items = new String[] { deleteText, multiSelectText};
        }
        else if (message.getDirectEnum() == MsgDirectionEnum.Out
                && message.getMsgSignalStateEnum() == (MsgSignalStateEnum.encryptFail.getValue()))
        {
            if(message.getMsgTypeEnum() == MsgTypeEnum.text)
            {
                items = new String[] { deleteText, copyText, multiSelectText};
            }
            else
            {
                items = new String[] { deleteText, multiSelectText};
            }
        }
        else{
            items = new String[] { deleteText, multiSelectText};
        }

        builder.setItems(items, (dialogInterface, i) -> {

            String item = items[i];

            if (item.equals(copyText))
            {
                ClipboardUtils.copyText(context, MsgOpDialog.this.message.getRealShowText());

                ToastUtils.show(ctx.getResources().getString(R.string.msg_op_copy_success));

            } else if (item.equals(deleteText))
            {
                confirmDelete(false);

            }

        });

        // create() builds the window, so applyWindowStyle has to come after it.
        dialog = builder.create();
        applyWindowStyle();
    }

    /**
     * Theme passed to AlertDialog.Builder: 4 under the NIGHT skin, -1 for any other skin.
     */
    private int getThemeStyle()
    {
        SkinType skinType = SettingsManager.getInstance().getSkinType();
        int style = -1;
        if(skinType == SkinType.NIGHT)
        {
            style = 4;
        }
        return style;
    }

    private void loadTexts()
    {
        Resources resources = context.getResources();

        this.titleText = "";
        this.copyText = resources.getString(R.string.copy_has_blank);
        this.deleteText = resources.getString(R.string.delete_has_blank);
        this.saveFileText = resources.getString(R.string.msg_op_save_file);
        this.scanCodeText = resources.getString(R.string.msg_op_scan_code);
        this.resendText = resources.getString(R.string.resend);
        this.replyText = resources.getString(R.string.msg_op_reply);
        this.forwardText = resources.getString(R.string.forward_to_person);

        this.editText = resources.getString(R.string.edit_has_blank);

        this.revokeText = resources.getString(R.string.msg_op_revoke);
        this.fileDetailText = resources.getString(R.string.msg_op_file_detail);
        this.multiSelectText = resources.getString(R.string.multiple_selection);
    }

    /**
     * Sets the dim amount to 0.3 and replaces the window background. It needs a created dialog,
     * hence the null check and the call after builder.create().
     */
    private void applyWindowStyle()
    {
        if (dialog != null)
        {
            dialog.getWindow().setDimAmount(dimAmount);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_longclick);
        }
    }

    /**
     * Chooses items from the message status. A sending message gets copy (text only), delete and
     * multi-select. A failed one gets resend first, then copy (text only), delete and
     * multi-select. Both of these return early, so they never offer reply, forward or revoke.
     * Every other status takes the default path: it works out canRevoke, picks a list for the
     * message type, then appends revoke and multi-select.
     */
    private void buildItems(DefaultImplMessage msg)
    {
        SimpleList<String> simpleList = new SimpleList<>();

        // A null status would throw NullPointerException from this switch.
        switch (msg.getMsgStatusEnum())
        {
            case sending:
                if (msg.getMsgTypeEnum() == MsgTypeEnum.text)
                {
                    simpleList.insert(copyText).insert(deleteText).insert(multiSelectText);
                }
                else
                {
                    simpleList.insert(deleteText).insert(multiSelectText);
                }


                items = simpleList.toArray(new String[simpleList.size()]);

                return;

            case fail:
                simpleList.insert(resendText);

                if (msg.getMsgTypeEnum() == MsgTypeEnum.text)
                {
                    simpleList.insert(copyText).insert(deleteText);
                }
                else
                {
                    simpleList.insert(deleteText);
                }

                simpleList.insert(multiSelectText);


                items = simpleList.toArray(new String[simpleList.size()]);
                return;

            default:
                boolean isOverTime = false;
                // Incoming group message: revoke needs a real anchor view and the group's ERetract
                // permission for the current user over the sender. The session and sender IDs are
                // parsed as longs, so a non-numeric ID throws NumberFormatException out of the
                // constructor.
                if (msg.getDirectEnum() == MsgDirectionEnum.In && msg.getSessionTypeEnum() == SessionTypeEnum.Team)
                {
                    if(null != this.anchorView && !(this.anchorView instanceof ChatActionCell))
                    {
                        GroupManager instance = GroupManager.getInstance();
                        boolean hasPermission = instance.hasPermission(GroupManager.EGroupAction.ERetract,
                                Long.parseLong(this.message.getSessionId()),
                                CurrentUserHelper.getUserId(),
                                Long.parseLong(this.message.getFromUserId()));
                        if (hasPermission)
                        {
                            this.canRevoke = true;
                        }
                    }
                }
                else if (null != this.anchorView && !(this.anchorView instanceof  ChatActionCell)
                        && (msg.getDirectEnum() == MsgDirectionEnum.Out || msg.getSessionTypeEnum() == SessionTypeEnum.P2P))
                {
                    // Reached for an own message, or any message in a P2P session, when the menu
                    // was opened from a view that is not a ChatActionCell.
                    this.canRevoke = true;
                }

                // Tip and system messages lose revoke here, and no later step sets it back to
                // true.
                if (msg.getMsgType() == MsgTypeEnum.tip.getValue() || msg.getMsgType() == MsgTypeEnum.system.getValue())
                {
                    this.canRevoke = false;
                }

                // Age is measured only while connected, and only against server time. Example:
                // server time 10,000,000 and message time 2,000,000 differ by 8,000,000, which is
                // at least 7,200,000, so isOverTime becomes true. While disconnected, isOverTime
                // stays false and incoming group messages lose revoke.
                if (TcpClient.getInstance().getConnectState() == TcpClient.ConnectState.connected)
                {
                    if (TcpClient.getInstance().getServerTime() - msg.getTime() >= this.revokeTimeoutMs)
                    {
                        isOverTime = true;
                    }
                }
                else
                {
                    if (msg.getSessionTypeEnum() == SessionTypeEnum.Team && msg.getDirect() == MsgDirectionEnum.In.getValue())
                    {
                        this.canRevoke  = false;
                    }
                }
                // Read-only dialogs and ChatsUICenter's restricted mode both remove revoke.
                if (isReadOnly || ChatsUICenter.getInstance().isRestrictedMode()) {
                    this.canRevoke  = false;
                }
                // Incoming text gets copy, reply, delete and forward. Outgoing text also gets
                // edit, placed before forward, unless the content data or its source data is
                // missing, the source type is 2, or the message is over time.
                if (msg.getMsgTypeEnum() == MsgTypeEnum.text)
                {
                    if(msg.getDirectEnum() == MsgDirectionEnum.In)
                    {
                        simpleList.insert(new String[] { copyText, replyText, deleteText, forwardText });
                    }
                    else
                    {
                        ImContentData data = msg.getImContentData();
                        if(data == null || data.getSourceData() == null || data.getSourceData().getType() == 2)
                        {
                            simpleList.insert(new String[] { copyText, replyText, deleteText, forwardText });
                        }
                        else
                        {
                            if(isOverTime)
                            {
                                simpleList.insert(new String[] { copyText, replyText, deleteText, forwardText });
                            }
                            else
                            {
                                simpleList.insert(new String[] { copyText, replyText, deleteText, editText, forwardText });
                            }
                        }
                    }
                }
                else if (msg.getMsgTypeEnum() == MsgTypeEnum.image)
                {
                    // Scan is added only when the anchor is an ImageView whose bitmap decodes to
                    // non-empty QR text. Any other anchor, an empty result, or an exception from
                    // decoding gives the same list without scan.
                    View paramView = this.anchorView;

                    if (paramView == null)
                    {
                        simpleList.insert(new String[] { replyText, deleteText, forwardText, fileDetailText });
                    }
                    else
                    {
                        ImageView bitmap = null;
                        if (paramView instanceof ImageView)
                        {
                            bitmap = (ImageView) paramView;
                        }
                        else if (paramView instanceof ChatImageCell)
                        {
                        }

                        if (bitmap == null)
                        {
                            simpleList.insert(new String[] { replyText, deleteText, forwardText, fileDetailText });
                        }
                        else
                        {
                            // Offer scanning only when the image holds a decodable QR code
                            try
                            {
                                this.qrCodeText = QrCodeDecoder.decode(DisplayUtils.getViewBitmap(bitmap, true));

                                if (TextUtils.isEmpty(this.qrCodeText))
                                {
                                    simpleList.insert(new String[] { replyText, deleteText, forwardText, fileDetailText });
                                }
                                else
                                {
                                    simpleList.insert(new String[] { replyText, deleteText, scanCodeText, forwardText, fileDetailText });
                                }
                            }
                            catch (Exception e)
                            {
                                simpleList.insert(new String[] { replyText, deleteText, forwardText, fileDetailText });
                            }

                        }

                    }

                }
                else if (msg.getMsgTypeEnum() == MsgTypeEnum.video)
                {
                    // Video gets reply, delete and forward. File detail is added when the
                    // attachment is a VideoAttachment, whether or not its path is empty.
                    if (msg.getAttachment() == null)
                    {
                        simpleList.insert(new String[] { replyText, deleteText, forwardText });
                    }
                    else if ( !(msg.getAttachment() instanceof VideoAttachment))
                    {
                        simpleList.insert(new String[] { replyText, deleteText, forwardText });
                    }
                    else
                    {
                        VideoAttachment viewAtta = (VideoAttachment) msg.getAttachment();

                        if (!TextUtils.isEmpty(viewAtta.getPath()))
                        {
                            simpleList.insert(new String[] { replyText, deleteText, forwardText, fileDetailText });
                        }
                        else
                        {
                            simpleList.insert(new String[] { replyText, deleteText, forwardText, fileDetailText });
                        }
                    }
                }
                else if (msg.getMsgTypeEnum() == MsgTypeEnum.system || msg.getMsgTypeEnum() == MsgTypeEnum.tip)
                {
                    // Only delete is offered here, followed later by multi-select; canRevoke was
                    // already cleared for these types.
                    simpleList.add(deleteText);
                }
                else if (msg.getMsgTypeEnum() == MsgTypeEnum.file)
                {
                    // Save is offered only for a FileAttachment with a non-empty path, and the
                    // save handler's cast and path check depend on that. File detail needs only a
                    // FileAttachment.
                    if ( msg.getAttachment() == null)
                    {
                        simpleList.insert(new String[] { replyText, deleteText, forwardText });
                    }
                    else if ( !(msg.getAttachment() instanceof FileAttachment))
                    {
                        simpleList.insert(new String[] { replyText, deleteText, forwardText });
                    }
                    else
                    {
                        FileAttachment viewAtta = (FileAttachment) msg.getAttachment();

                        if (!TextUtils.isEmpty(viewAtta.getPath()))
                        {
                            simpleList.insert(new String[] { replyText, deleteText, saveFileText, forwardText, fileDetailText });
                        }
                        else
                        {
                            simpleList.insert(new String[] { replyText, deleteText, forwardText, fileDetailText });
                        }
                    }
                }
                else if (msg.getMsgTypeEnum() == MsgTypeEnum.undef) {
                    // Undefined types get reply and delete; any other type falls to the last
                    // branch and gets reply, delete and forward.
                    simpleList.insert(new String[] { replyText, deleteText });
                } else
                {
                    simpleList.insert(new String[] { replyText, deleteText, forwardText });
                }


                // Revoke and multi-select always come last, in that order.
                if (this.canRevoke) {
                    simpleList.add(revokeText);
                }

                // A dialog key version of 0 drops forward. remove(Object) does nothing if the list
                // had no forward item, as with undefined, system or tip messages.
                if (msg.getDialogKeyVer() == 0) {
                    simpleList.remove(forwardText);
                }

                simpleList.add(multiSelectText);
                items = simpleList.toArray(new String[simpleList.size()]);
                break;

        }

    }

    /**
     * Factory for the plain delete/copy menu. No anchor view is given, so buildItems is not used.
     */
    public static MsgOpDialog create(Context ctx, DefaultImplMessage message)
    {
        MsgOpDialog opdialog = new MsgOpDialog(ctx, message);
        return opdialog;
    }

    /**
     * Same signal-state split as the two-argument constructor, with file detail inserted before
     * multi-select in every case. Its handler also opens showFileDetail.
     */
    private MsgOpDialog(Context ctx, DefaultImplMessage message, boolean detail)
    {
        this.context = ctx;
        this.message = message;
        this.isReadOnly = false;
        this.loadTexts();
        this.canRevoke = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, getThemeStyle());
        builder.setTitle(this.titleText);

        if (message.getDirectEnum() == MsgDirectionEnum.In
                && message.getMsgSignalStateEnum() == (MsgSignalStateEnum.decryptFail.getValue()))
        {
            items = new String[] { deleteText, fileDetailText, multiSelectText};
        }
        else if (message.getDirectEnum() == MsgDirectionEnum.Out
                && message.getMsgSignalStateEnum() == (MsgSignalStateEnum.encryptFail.getValue()))
        {
            if(message.getMsgTypeEnum() == MsgTypeEnum.text)
            {
                items = new String[] { deleteText, copyText, fileDetailText, multiSelectText};
            }
            else
            {
                items = new String[] { deleteText, fileDetailText, multiSelectText};
            }
        }
        else {
            items = new String[] { deleteText, fileDetailText, multiSelectText};
        }

        builder.setItems(items, (dialogInterface, i) -> {

            String item = items[i];

            if (item.equals(copyText))
            {
                ClipboardUtils.copyText(context, MsgOpDialog.this.message.getRealShowText());

                ToastUtils.show(ctx.getResources().getString(R.string.msg_op_copy_success));

            } else if (item.equals(deleteText))
            {
                confirmDelete(false);

            }else if (item.equals(fileDetailText))
            {
                showFileDetail(ctx, MsgOpDialog.this.message);
            }

        });

        dialog = builder.create();
        applyWindowStyle();

    }

    /**
     * Acts only when the attachment is a FileAttachment; otherwise nothing is shown. It picks a
     * local path and opens FileDetailDialog. When no local file exists, it uses the attachment's
     * own metadata instead.
     */
    private void showFileDetail(Context ctx, DefaultImplMessage msg) {
        FileAttachment fileAttachment = null;
        String jump = null;
        if (msg.getAttachment() instanceof  FileAttachment) {
            fileAttachment = (FileAttachment) msg.getAttachment();
        }
        if ( fileAttachment != null) {
            String size = null;
            String duration = null;
            String localfilePath = "";
            // Images try the origin path, then path, then thumb path. The thumb path is checked
            // only by the existence test below. The attachment is cast to ImageAttachment, so an
            // image message must carry one.
            if(msg.getMsgTypeEnum() == MsgTypeEnum.image)
            {
                ImageAttachment mAttachment = (ImageAttachment) fileAttachment;
                localfilePath = mAttachment.getOriginPath();
                if(!FileUtils.isFileExists(localfilePath))
                {
                    localfilePath = fileAttachment.getPath();

                    if(!FileUtils.isFileExists(localfilePath))
                    {
                        localfilePath = fileAttachment.getThumbPath();
                    }
                }
                // For example, width 1920 and height 1080 give "1920 X 1080".
                size = mAttachment.getWidth() + " X " + mAttachment.getHeight();
            }
            else if(msg.getMsgTypeEnum() == MsgTypeEnum.video)
            {
                VideoAttachment mAttachment = (VideoAttachment) fileAttachment;
                size = mAttachment.getWidth() + " X " + mAttachment.getHeight();
                duration = TimeFormatUtils.formatDuration(mAttachment.getDuration(), false);
                localfilePath = fileAttachment.getPath();
            }
            else
            {
                localfilePath = fileAttachment.getPath();
            }

            // With no usable local file, the details come from the display name, extension and
            // formatted size, with a null path. Otherwise the local path, size and duration are
            // passed, and name, extension and size text are left null.
            if(TextUtils.isEmpty(localfilePath) || !FileUtils.isFileExists(localfilePath))
            {
                FileInfoDetail fileInfoDetail = new FileInfoDetail(msg, fileAttachment.getDisplayName(), null, fileAttachment.getExtension(), FileUtil.formatFileSize(fileAttachment.getSize()) + "", size, duration, null);
                FileDetailDialog.show(ctx, fileInfoDetail);
            }
            else
            {
                FileInfoDetail fileInfoDetail = new FileInfoDetail(msg, null, localfilePath, null, null, size, duration, null);
                FileDetailDialog.show(ctx, fileInfoDetail);
            }
        }
    }

    /**
     * Full menu for a message opened from a view. anchorView and isReadOnly are stored before
     * buildItems, because it reads both. Labels are matched with startsWith in the fixed order
     * below. Anything left unmatched, such as reply, forward, edit or multi-select, goes to the
     * listener if one is set.
     */
    private MsgOpDialog(Context ctx, DefaultImplMessage message, View paramView, boolean isConsultation)
    {
        this.context = ctx;
        this.message = message;
        this.anchorView = paramView;
        this.isReadOnly = isConsultation;
        this.loadTexts();
        this.canRevoke = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, getThemeStyle());
        builder.setTitle(this.titleText);


        this.buildItems(message);


        builder.setItems(items, (dialogInterface, i) -> {

            String item = items[i];

            if (item.startsWith(copyText))
            {
                ClipboardUtils.copyText(context, MsgOpDialog.this.message.getRealShowText());

                ToastUtils.show(ctx.getResources().getString(R.string.msg_op_copy_success));

            }
            else if (item.startsWith(deleteText))
            {
                confirmDelete(false);
            }
            else if (item.startsWith(revokeText))
            {
                confirmDelete(true);
            }
            else if (item.startsWith(saveFileText))
            {
                // The FileAttachment cast relies on buildItems offering save only for file
                // messages whose attachment is a FileAttachment with a path.
                if (MsgOpDialog.this.message != null && MsgOpDialog.this.message.getAttachment() != null)
                {

                    String path = ((FileAttachment) MsgOpDialog.this.message.getAttachment()).getPath();
                    String displayName = ((FileAttachment) MsgOpDialog.this.message.getAttachment()).getDisplayName();

                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(displayName))
                    {
                       // Stop a save that is still running before starting a new one
                       FileSaveTask is = FileSaveTask.sInstance;

                       if (is != null){
                           is.cancel();
                       }

                        final FileSaveTask saveTask = new FileSaveTask(ctx, path, displayName);
                        io.reactivex.w0.b_2.b().a(saveTask);
                    }
                    else
                    {
                        ToastUtils.show(ctx.getResources().getString(R.string.msg_op_save_file_nofile));
                    }
                }
            }
            else if (item.startsWith(scanCodeText))
            {
                // buildItems filled qrCodeText; an empty value gives an invalid-code toast instead
                // of handling it.
                if (TextUtils.isEmpty(this.qrCodeText))
                {
                    ToastUtils.show(ctx.getResources().getString(R.string.qrcode_invalid));
                }
                else
                {
                    QrCodeSender.handle(ctx, this.qrCodeText, false,false,false,null);
                }
            }
            else if (item.startsWith(resendText))
            {
                // The dialog does not resend anything itself. It only posts a ResendEvent carrying
                // the message's dialog ID, server ID, uuid and server type.
                EventSender.send(new MsgEvents.ResendEvent(
                        MsgOpDialog.this.message.getDialogId(),
                        MsgOpDialog.this.message.getMsgServerId(),
                        MsgOpDialog.this.message.getUuid(),
                        MsgOpDialog.this.message.getServerType(),
                        -1L,
                        null
                ));
            }
            else if (item.startsWith(fileDetailText))
            {
                showFileDetail(ctx, MsgOpDialog.this.message);
            }
            else
            {
                if (listener != null)
                {
                    listener.onSelect(items[i]);
                }
            }

        });

        dialog = builder.create();
        applyWindowStyle();
    }

    /**
     * Asks for confirmation before a delete (isRecall false) or a revoke (true). The flag reaches
     * the OK handler through ParamClickListener and becomes the first argument of the RemoveEvent.
     * setCancelable(false) blocks back-key and outside-tap dismissal, so only OK or cancel closes
     * the dialog.
     */
    private void confirmDelete(boolean isRecall) {
        String msg = null;
        if (isRecall) {
            msg = getResString(R.string.msg_op_config_revoke);
        }
        else {
            msg = getResString(R.string.msg_op_config_delete);
        }
        new AlertDialogBuilder(context)
                .setMessage((CharSequence) msg)
                .setPositiveButton(getResString(R.string.ok), new ParamClickListener<Boolean>(isRecall) {
                    @Override
                    public void onClick(Boolean aBoolean, DialogInterface dialog, int which) {
                        if (aBoolean != null && aBoolean instanceof Boolean) {
                            if (!aBoolean && (MsgOpDialog.this.message.getMsgStatusEnum() == MsgStatusEnum.sending || MsgOpDialog.this.message.getMsgStatusEnum() == MsgStatusEnum.fail)) {
                                EventSender.send(new MsgEvents.RemoveEvent(aBoolean, MsgOpDialog.this.message, null));
                            } else {
                                EventSender.send(new MsgEvents.RemoveEvent(aBoolean, MsgOpDialog.this.message, null));
                            }
                        }
                    }
                })
                .setNegativeButton(getResString(R.string.cancel), null)
                .setCancelable(false)
                .show();
    }

    private String getResString(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Entry point for the full, context-dependent menu; isConsultation makes the dialog read-only,
     * so revoke is never offered.
     */
    public static MsgOpDialog createForView(Context ctx, DefaultImplMessage message, View paramView, boolean isConsultation)
    {
        MsgOpDialog opdialog = new MsgOpDialog(ctx, message, paramView, isConsultation);
        return opdialog;
    }

    public static MsgOpDialog createWithDetail(Context ctx, DefaultImplMessage message)
    {
        MsgOpDialog opdialog = new MsgOpDialog(ctx, message, true);
        return opdialog;
    }

    /**
     * Returns this for chaining. Only the dialog made by createForView ever calls the listener.
     */
    public MsgOpDialog setListener(MsgOpDialog.ActionListener listener)
    {
        this.listener = listener;
        return this;
    }

    /**
     * Depends on the constructor having created dialog. The width is set after show() to 74.4% of
     * the screen width; for example, 1080 px gives (int) 803.52 = 803 px.
     */
    public void show()
    {
        dialog.show();

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(dialog.getContext()) * 0.744f);
        dialog.getWindow().setAttributes(layoutParams);
    }

}
