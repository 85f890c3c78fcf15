/*
 * Builds and shows the long-press action menu for one chat message, choosing which actions to
 * offer from the message's direction, signal state, send status, type, age, burn-after-reading TTL
 * and group permissions. The constructor creates one view per possible action in a map keyed by
 * its string resource id, then buildMenuItems computes the ordered list of ids to show. show()
 * later places the mapped views into a popup centred on screen. Each item's click runs its action
 * and dismisses the popup. Actions the menu cannot finish itself go to the MenuActionListener
 * passed to show(); delete, revoke and resend are posted as events through EventDispatcher.
 */
package com.dorlalor.im.chat.chatwindow.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorlalor.baselib.utils.FeatureSwitch;
import com.dorlalor.baselib.utils.FileUtils;
import com.dorlalor.baselib.utils.Logger;
import com.dorlalor.baselib.utils.TimeUtils;
import com.dorlalor.baselib.utils.ToastUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.ChatsUICenter;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.common.utils.ChatUtils;
import com.dorlalor.im.chat.macall.MACallManager;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.chat.message.imMsgCenter.EventManage.EventDispatcher;
import com.dorlalor.im.chat.message.imMsgCenter.EventManage.JsonSerializer;
import com.im.chat.message.model.DefaultImplMessage;
import com.dorlalor.im.common.media.file.FileUtil;
import com.dorlalor.im.common.media.file.browser.FileDetailDialog;
import com.dorlalor.im.common.media.file.browser.FileInfoDetail;
import com.dorlalor.im.common.media.file.fileupdownload.FileSaveTask;
import com.dorlalor.im.common.network.tcp.TcpClient;
import com.dorlalor.im.common.qrcode.QrCodeDecoder;
import com.dorlalor.im.common.qrcode.QrCodeSender;
import com.dorlalor.im.common.sys.ClipboardUtils;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.common.widget.dialog.AlertDialogBuilder;
import com.dorlalor.im.contact.GroupManager;
import com.dorlalor.im.main.CurrentUserHelper;
import com.dorlalor.im.model.message.ImContentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * 消息 弹出窗
 */
public class MsgCellMenu {
    /**
     * Age limit in milliseconds: 24 * 2 * 60 * 60 * 1000 = 172,800,000 ms, which is 48 hours.
     * buildMenuItems compares it with server time minus message time.
     */
    private final int revokeTimeLimit = 24 * 2 * 60 * 60 * 1000;
    /**
     * Each of these string resource ids is used three ways: as the item's label, as its key in
     * menuItemViews, and as its entry in menuItems. The map is filled in the constructor, so
     * changing a field afterwards does not re-key views that already exist.
     */
    @StringRes
    public int copyTextRes = R.string.copy_has_blank;
    @StringRes
    public int deleteTextRes = R.string.delete_has_blank;
    @StringRes
    public int saveFileTextRes = R.string.msg_op_save_file;
    @StringRes
    public int scanCodeTextRes = R.string.msg_op_scan_code;
    @StringRes
    public int resendTextRes = R.string.resend;
    @StringRes
    public int replyTextRes = R.string.msg_op_reply;
    @StringRes
    public int forwardTextRes = R.string.forward_to_person;
    @StringRes
    public int editTextRes = R.string.edit_has_blank;
    @StringRes
    public int revokeTextRes = R.string.msg_op_revoke;
    @StringRes
    public int fileDetailTextRes = R.string.msg_op_file_detail;
    @StringRes
    public int multiSelectTextRes = R.string.multiple_selection;
    @StringRes
    public int callAgainTextRes = R.string.call_again;
    /**
     * The message and activity are fixed at construction; every item click reads them rather than
     * taking arguments.
     */
    private Activity activity;
    private DefaultImplMessage message;
    private ActionBarPopupWindow popupWindow;//Popup弹出窗
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;//Popup布局
    /**
     * Ordered ids of the items to show. It is null when buildMenuItems bailed out early, and
     * show() then returns null.
     */
    private SimpleList<Integer> menuItems;
    /**
     * Set only by show(). Reply, forward, edit and multi-select clicks do nothing while it is
     * null.
     */
    private MenuActionListener listener;
    /**
     * Stays false unless buildMenuItems decides the message may be revoked; later checks in that
     * method can only clear it again.
     */
    private boolean canRetract;
    /**
     * When true, the 48-hour age check never marks the message as expired.
     */
    private boolean ignoreTimeLimit;
    /**
     * Filled asynchronously by recognizeQrCode once a decode returns non-empty text; ScanMenuItem
     * reads it on click.
     */
    private String qrCodeText;
    /**
     * Every action view is created up front, even for items that will not be shown. show() picks
     * views from here by id.
     */
    private Map<Integer, MenuItemView> menuItemViews;

    /**
     * Field initialisers run before this body, so the resource-id fields are already set when the
     * map below reads them as keys.
     */
    private MsgCellMenu(final Activity activity, DefaultImplMessage message, boolean ignoreTimeLimit) {
        this.activity = activity;
        this.message = message;
        this.ignoreTimeLimit = ignoreTimeLimit;
        // Anonymous HashMap subclass whose instance initialiser fills the map. It reaches the
        // outer instance's fields and the activity parameter.
        this.menuItemViews = new HashMap<Integer, MenuItemView>() {
            {
                put(copyTextRes, new CopyMenuItem(activity, copyTextRes));
                put(deleteTextRes, new DeleteMenuItem(activity, deleteTextRes));
                put(saveFileTextRes, new SaveFileMenuItem(activity, saveFileTextRes));
                put(scanCodeTextRes, new ScanMenuItem(activity, scanCodeTextRes));
                put(resendTextRes, new SendMenuItem(activity, resendTextRes));
                put(replyTextRes, new ReplyMenuItem(activity, replyTextRes));
                put(forwardTextRes, new ForwardMenuItem(activity, forwardTextRes));
                put(editTextRes, new EditMenuItem(activity, editTextRes));
                put(revokeTextRes, new RevokeMenuItem(activity, revokeTextRes));
                put(fileDetailTextRes, new FileDetailMenuItem(activity, fileDetailTextRes));
                put(multiSelectTextRes, new SelectMenuItem(activity, multiSelectTextRes));
                put(callAgainTextRes, new CallAgainMenuItem(activity, callAgainTextRes));
            }
        };
        // buildMenuItems also assigns the field itself; this assignment stores the same list, or
        // null on early return.
        menuItems = buildMenuItems(activity, message);
    }

    /***
     * 创建
     * 不允许异步线程初始化UI
     */
    @UiThread
    public static MsgCellMenu create(Activity activity, DefaultImplMessage message, boolean ignoreTimeLimit) {
        // Any exception during construction is logged and turns into a null result, for example a
        // NumberFormatException from parsing a non-numeric session or sender id in buildMenuItems.
        // Callers must therefore null-check.
        try {
            return new MsgCellMenu(activity, message, ignoreTimeLimit);
        } catch (Exception e) {
            Logger.e(e);
        }
        return null;
    }

    /***
     * 识别出二维码内容
     */
    private void recognizeQrCode(String imgPath) {
        // The image path is passed as the task argument and reaches doInBackground as its
        // parameter; onResult receives the decoded text. Errors are ignored, which leaves no scan
        // item.
        FeatureSwitch.execute(true, new FeatureSwitch.Task(imgPath) {
            @Override
            public void onResult(Object o) {
                // A null or empty decode result leaves both qrCodeText and the menu unchanged.
                String s = (String) o;
                if (!TextUtils.isEmpty(s)) {
                    qrCodeText = s;
                    //添加二维码扫描到子菜单
                    addScanItem();
                }
            }

            @Override
            public Object doInBackground(Object o) {
                return QrCodeDecoder.decode((String) o);
            }

            @Override
            public void onError(Object o) {

            }
        });
    }

    /***
     * 添加扫描二维码按钮
     */
    @UiThread
    private void addScanItem() {
        // recognizeQrCode is started from the constructor, but popupLayout exists only after
        // show(). A result that arrives before show() therefore sets qrCodeText without adding an
        // item.
        if (popupLayout == null) {
            return;
        }
        // A fresh view is appended at the end of the open popup. buildMenuItems never puts
        // scanCodeTextRes into menuItems, so this is the only way the scan item appears.
        ScanMenuItem item = new ScanMenuItem(activity, scanCodeTextRes);
        popupLayout.addView(item);
    }

    /***
     * 构建菜单项
     */
    private SimpleList<Integer> buildMenuItems(Activity activity, DefaultImplMessage message) {
        //如果activity为空或者已经结束，则不进行初始化
        if (activity == null || activity.isFinishing() || message == null) {
            // The list is built in a fixed order for each case, and that order becomes the order
            // of rows in the popup.
            return null;
        }
        // Stored in the field immediately, so the early-return paths below also leave the field
        // set.
        menuItems = new SimpleList<>();
        //收到的信令状态异常的消息只能删除和多选
        if (message.getDirectEnum() == MsgDirectionEnum.In && !(message.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue())) {
            // Incoming messages whose signal state is not normal return here, before status or
            // type are considered; the outgoing case below does the same.
            menuItems.insertAll(deleteTextRes, multiSelectTextRes);
            return menuItems;
        }
        //发出的信令状态异常的消息只能删除和多选
        if (message.getDirectEnum() == MsgDirectionEnum.Out && !(message.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue())) {
            menuItems.insertAll(deleteTextRes, multiSelectTextRes);
            return menuItems;
        }
        MsgStatusEnum statusEnum = message.getMsgStatusEnum();
        // Only messages with signal state normal reach this point. The status decides first:
        // failed and sending messages get short fixed lists and skip the revoke, age and TTL logic
        // entirely.
        switch (statusEnum) {
            // Failed message example: a failed text yields resend, copy, delete, multi-select; a
            // failed image yields resend, delete, multi-select.
            case fail:
                menuItems.insert(resendTextRes);
                //标准文本
                if (message.getMsgTypeEnum() == MsgTypeEnum.text) {
                    menuItems.insertAll(copyTextRes, deleteTextRes);
                } else {
                    menuItems.insert(deleteTextRes);
                }
                menuItems.insert(multiSelectTextRes);
                return menuItems;
            // Sending messages get no resend, reply or forward, only copy (for text), delete and
            // multi-select.
            case sending:
                //标准文本
                if (message.getMsgTypeEnum() == MsgTypeEnum.text) {
                    menuItems.insertAll(copyTextRes, deleteTextRes, multiSelectTextRes);
                } else {
                    menuItems.insertAll(deleteTextRes, multiSelectTextRes);
                }
                return menuItems;
            default:
                MsgTypeEnum msgTypeEnum = message.getMsgTypeEnum();
                SessionTypeEnum sessionTypeEnum = message.getSessionTypeEnum();
                //是否提示或系统消息
                boolean isTip = msgTypeEnum == MsgTypeEnum.tip;
                boolean isSystem = msgTypeEnum == MsgTypeEnum.system;
                // System messages are folded into isTip, so both types share the tip handling
                // below.
                isTip = isTip || isSystem;
                //是否音视频通话
                boolean isMedia = msgTypeEnum == MsgTypeEnum.audioCall || msgTypeEnum == MsgTypeEnum.videoCall;
                //是否可重拨
                if (isMedia) {
                    // Audio and video call records return early with only call-again and delete.
                    // They get no multi-select, revoke or TTL filtering.
                    menuItems.insertAll(callAgainTextRes, deleteTextRes);
                    return menuItems;
                } else if (isTip) {
                    canRetract = false;
                }
                //普通消息是否可撤回
                else {
                    // Incoming group messages are revocable only with the group's retract
                    // permission, checked with the group id, the current user and the sender. The
                    // ids are parsed from strings, so a non-numeric value throws up to create().
                    if (message.getDirectEnum() == MsgDirectionEnum.In && sessionTypeEnum == SessionTypeEnum.Team &&
                            GroupManager.getInstance().hasPermission(GroupManager.EGroupAction.ERetract,
                                    Long.parseLong(this.message.getSessionId()),
                                    CurrentUserHelper.getUserId(),
                                    Long.parseLong(this.message.getFromUserId()))) {
                        //群聊可撤回
                        canRetract = true;
                    } else if (message.getDirectEnum() == MsgDirectionEnum.Out || sessionTypeEnum == SessionTypeEnum.P2P) {
                        //我发出的消息可撤回
                        //单消也可撤回
                        canRetract = true;
                    }
                }
                //消息是否超时
                boolean timeExpired = false;
                // The age is measured against server time only while the TCP client is connected.
                // Example: server time 200,000,000 and message time 20,000,000 give a difference
                // of 180,000,000 ms, which is at least 172,800,000, so the message is expired
                // unless ignoreTimeLimit is set.
                if (TcpClient.getInstance().getConnectState() == TcpClient.ConnectState.connected) {
                    // With ignoreTimeLimit set, timeExpired is always false. In this method
                    // timeExpired decides whether edit and revoke are offered.
                    timeExpired = (TcpClient.getInstance().getServerTime() - message.getTime() >= revokeTimeLimit) && !ignoreTimeLimit;
                } else {
                    // When not connected, timeExpired stays false, but incoming group messages
                    // lose revoke because the server time cannot be checked.
                    if (message.getSessionTypeEnum() == SessionTypeEnum.Team && message.getDirect() == MsgDirectionEnum.In.getValue()) {
                        canRetract = false;
                    }
                }
                //已经离开了群
                if (timeExpired || ChatsUICenter.getInstance().isCurrentChatLeft()) {
                    // Leaving the current chat cancels revoke regardless of direction or
                    // permission.
                    canRetract = false;
                }
                //标准文本
                if (message.getMsgTypeEnum() == MsgTypeEnum.text) {
                    if (message.getDirectEnum() == MsgDirectionEnum.In) {
                        //收到的消息
                        menuItems.insertAll(copyTextRes, replyTextRes, deleteTextRes, forwardTextRes);
                    } else {//自发的
                        //自发的不含特殊文本类型的消息可编辑
                        ImContentData imContentData = message.getImContentData();
                        // Edit is offered only for outgoing text whose content data and source
                        // data are present, whose source type is not 2, and which has not expired.
                        // Every other outgoing text gets the same four items as incoming text.
                        if (imContentData != null && imContentData.getSourceData() != null
                                && imContentData.getSourceData().getType() != 2) {
                            if (timeExpired) {
                                menuItems.insertAll(copyTextRes, replyTextRes, deleteTextRes, forwardTextRes);
                            } else {
                                menuItems.insertAll(copyTextRes, replyTextRes, deleteTextRes, editTextRes, forwardTextRes);
                            }
                        } else {
                            menuItems.insertAll(copyTextRes, replyTextRes, deleteTextRes, forwardTextRes);
                        }
                    }
                } else if (message.getMsgTypeEnum() == MsgTypeEnum.image) {
                    //是否图片
                    menuItems.insertAll(replyTextRes, deleteTextRes, forwardTextRes, fileDetailTextRes);
                    //如果存在图片信息，且不是阅后即焚消息则添加识别二维码按钮
                    if (message.getAttachment() instanceof ImageAttachment && message.getTtl() <= 0) {
                        // The thumbnail is tried first and the full image only if no thumbnail
                        // file exists. QR decoding is skipped for burn-after-reading images, which
                        // have a TTL greater than 0.
                        if (FileUtils.isFile(((ImageAttachment) message.getAttachment()).getThumbPath())) {
                            recognizeQrCode(((ImageAttachment) message.getAttachment()).getThumbPath());
                        } else if (FileUtils.isFile(((ImageAttachment) message.getAttachment()).getPath())) {
                            recognizeQrCode(((ImageAttachment) message.getAttachment()).getPath());
                        }
                    }
                } else if (message.getMsgTypeEnum() == MsgTypeEnum.video && message.getAttachment() != null && message.getAttachment() instanceof VideoAttachment) {
                    //是否视频
                    menuItems.insertAll(replyTextRes, deleteTextRes, forwardTextRes, fileDetailTextRes);
                } else if (isTip) {
                    //是否系统信息
                    menuItems.add(deleteTextRes);
                } else if (message.getMsgTypeEnum() == MsgTypeEnum.file && message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
                    //是否文件
                    if (!TextUtils.isEmpty(((FileAttachment) message.getAttachment()).getPath())) {
                        // 已经下载过
                        menuItems.insertAll(replyTextRes, deleteTextRes, saveFileTextRes, forwardTextRes, fileDetailTextRes);
                    } else {
                        // Save is offered only for files with a non-empty local path, i.e. files
                        // already on the device. SaveFileMenuItem later casts the attachment to
                        // FileAttachment on that assumption.
                        menuItems.insertAll(replyTextRes, deleteTextRes, forwardTextRes, fileDetailTextRes);
                    }
                } else if (message.getMsgTypeEnum() == MsgTypeEnum.undef) {
                    //是否未定义
                    menuItems.insert(deleteTextRes);
                } else {//其它类型
                    menuItems.insertAll(replyTextRes, deleteTextRes, forwardTextRes);
                }
                //没有会话密钥版本的消息不可转发
                if (message.getDialogKeyVer() == 0) {
                    // The Integer object makes ArrayList pick remove(Object), which drops the
                    // first matching id. A plain int would call remove(int) and remove by index
                    // instead.
                    menuItems.remove(new Integer(forwardTextRes));
                }
                //是否可撤回
                if (canRetract) {
                    // Revoke and multi-select are appended after the type-specific items, so they
                    // always sit at the bottom, in that order.
                    menuItems.add(revokeTextRes);
                }
                menuItems.add(multiSelectTextRes);
                //阅后即焚消息过滤掉保存和转发
                if (message.getTtl() > 0) {
                    // The TTL filter runs last, so it also drops the save item added for
                    // downloaded files. The remove calls are no-ops when the id is absent.
                    menuItems.remove(Integer.valueOf(saveFileTextRes));
                    menuItems.remove(Integer.valueOf(forwardTextRes));
                }
                return menuItems;
        }
    }

    /***
     * 显示到指定位置
     */
    public PopupWindow show(@NonNull View inView, MenuActionListener listener) {
        // Returns null when there is nothing to show or the anchor view is not attached, since a
        // popup cannot be shown against a detached view.
        if (menuItems == null || menuItems.isEmpty() || !inView.isAttachedToWindow()) {
            return null;
        }
        try {
            this.listener = listener;
            // A new layout is made on each call; the item views themselves come from
            // menuItemViews, added in menuItems order.
            popupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(activity);
            for (Integer item : menuItems) {
                MenuItemView v = menuItemViews.get(item);
                popupLayout.addView(v);
            }

            // Pressing back, excluding key repeats, closes the popup. The focusable settings below
            // let the content view receive key events.
            popupLayout.setDispatchKeyEventListener(keyEvent -> {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            //读取背景图片的内边距
            Rect bgPaddings = new Rect();
            // mutate() gives this drawable its own state, so the white multiply filter does not
            // tint other users of the same resource.
            Drawable bg = activity.getResources().getDrawable(R.drawable.popup_fixed_alert).mutate();
            bg.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY));
            bg.getPadding(bgPaddings);
            popupLayout.setBackgroundDrawable(bg);

            popupWindow = new ActionBarPopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                @Override
                public void dismiss() {
                    super.dismiss();
                }
            };

            // The layout is measured with an AT_MOST bound of 1000dp before showing, because the
            // position math below needs its measured width and height.
            popupLayout.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(1000), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(1000), View.MeasureSpec.AT_MOST));
            popupWindow.setAnimationDuration(220);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(true);

            popupWindow.setAnimationStyle(R.style.PopupContextAnimation);
            popupWindow.setFocusable(true);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            popupWindow.getContentView().setFocusableInTouchMode(true);
            // Horizontal centring on the screen. Example: screen width 1080px and popup width
            // 690px give x = 195.
            int popupX = (DisplayUtils.getScreenWidth() - popupLayout.getMeasuredWidth()) / 2;
            // Vertical position is half the difference between the anchor's measured height and
            // the popup's. Example: anchor 1800px and popup 400px give y = 700 with TOP|LEFT
            // gravity.
            int popupY = (inView.getMeasuredHeight() - popupLayout.getMeasuredHeight()) / 2;
            popupWindow.showAtLocation(inView, Gravity.TOP | Gravity.LEFT, popupX, popupY);
            popupWindow.startAnimation();
            return popupWindow;
        } catch (Exception e) {
            // On failure the exception is logged and whatever popupWindow holds is returned: null
            // if it was never created, or a window that may not be showing.
            Logger.e(e);
        }
        return popupWindow;
    }

    //删除确认
    private void confirmDelete(final boolean isRevoke) {
        // isRevoke selects only the confirmation text here; the flag is also handed to the
        // positive-button callback.
        String tips = getString2(isRevoke ? R.string.msg_op_config_revoke : R.string.msg_op_config_delete);
        // The dialog cannot be cancelled by back or an outside tap, so the user must choose OK or
        // cancel. Confirming posts a DeleteMessageEvent carrying the message.
        new AlertDialogBuilder(activity)
                .setMessage(tips)
                .setPositiveButton(getString2(R.string.ok), new c.c.a.b_2.b_3<Boolean>(isRevoke) {
                    @Override
                    public void a(Boolean isRevoked, DialogInterface dialog, int which) {
                        if (isRevoked != null && isRevoked instanceof Boolean) {
                            if (!isRevoked && (message.getMsgStatusEnum() == MsgStatusEnum.sending || message.getMsgStatusEnum() == MsgStatusEnum.fail)) {
                                EventDispatcher.post(new JsonSerializer.DeleteMessageEvent(isRevoked, message,null));
                            } else {
                                EventDispatcher.post(new JsonSerializer.DeleteMessageEvent(isRevoked, message,null));
                            }
                        }
                    }
                })
                .setNegativeButton(getString2(R.string.cancel), null)
                .setCancelable(false)
                .show();
    }

    /***
     * 打开文件详情
     */
    private void showFileDetail(Context context, DefaultImplMessage message) {
        // Only FileAttachment attachments open a detail dialog; any other attachment type, or
        // none, makes this a no-op.
        FileAttachment attachment = null;
        if (message.getAttachment() instanceof FileAttachment) {
            attachment = (FileAttachment) message.getAttachment();
        }
        if (attachment != null) {
            String fileSrcPath = null;
            String resolution = null;
            String duration = null;
            // For images the first existing file wins, in this order: origin path, then path, then
            // thumbnail. The thumbnail path is used even if it does not exist either.
            if (message.getMsgTypeEnum() == MsgTypeEnum.image) {
                ImageAttachment imageAttachment = (ImageAttachment) attachment;
                fileSrcPath = imageAttachment.getOriginPath();
                if (!FileUtils.exists(fileSrcPath)) {
                    fileSrcPath = attachment.getPath();
                    if (!FileUtils.exists(fileSrcPath)) {
                        fileSrcPath = attachment.getThumbPath();
                    }
                }
                // Resolution text is width, " X ", height, e.g. 1920 X 1080. It is included in
                // both dialog variants.
                resolution = imageAttachment.getWidth() + " X " + imageAttachment.getHeight();
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.video) {
                VideoAttachment videoAttachment = (VideoAttachment) attachment;
                fileSrcPath = attachment.getPath();
                resolution = videoAttachment.getWidth() + " X " + videoAttachment.getHeight();
                duration = TimeUtils.formatDuration(videoAttachment.getDuration(), false);
            } else {
                fileSrcPath = attachment.getPath();
            }
            // A missing or empty path counts as not downloaded. In that case the dialog gets the
            // display name and formatted size from the attachment instead of a file path.
            if (TextUtils.isEmpty(fileSrcPath) || !FileUtils.exists(fileSrcPath)) {
                // 未下载
                FileInfoDetail fileDetailBean = new FileInfoDetail(message, attachment.getDisplayName(), null, null, "" + FileUtil.formatSize(attachment.getSize()), resolution, duration, null);
                FileDetailDialog.show(context, fileDetailBean);
            } else {
                // 已经下载
                FileInfoDetail fileDetailBean = new FileInfoDetail(message, null, fileSrcPath, null, null, resolution, duration, null);
                FileDetailDialog.show(context, fileDetailBean);
            }
        }
    }

    /**
     * Resolves a string resource through the stored activity.
     */
    private String getString2(int res) {
        return activity.getResources().getString(res);
    }

    /**
     * Callbacks for actions that need the chat screen itself. The item classes call them only when
     * a listener was given to show().
     */
    public interface MenuActionListener {
        /***
         * 多选
         */
        void onMultiSelect();

        /***
         * 编辑
         */
        void onEdit();

        /****
         * 转发到人
         */
        void onForward();

        /***
         * 回复
         */
        void onReply();
    }

    /**
     * ArrayList with chaining helpers. insert and insertAll append in argument order and return
     * this list.
     */
    private class SimpleList<T> extends ArrayList<T> {
        public SimpleList insert(T t) {
            super.add(t);
            return this;
        }

        /**
         * Varargs append. An empty call adds nothing.
         */
        public SimpleList insertAll(T... t) {
            for (int i = 0; i < t.length; i++) {
                super.add(t[i]);
            }
            return this;
        }
    }

    /**
     * Base row for every menu action: a fixed-size row with the label on the left and a 20dp icon
     * on the right. The constructor wires clicks to onItemClick followed by dismissal of the
     * popup.
     */
    private abstract class MenuItemView extends BaseLayout {
        private AppCompatImageView icon;
        private AppCompatTextView label;

        /**
         * The label text is fixed here from resId, so the id used as the map key is also the
         * displayed text.
         */
        private MenuItemView(Context context, @StringRes int resId) {
            super(context);
            icon = new AppCompatImageView(context);
            addView(icon);
            label = new AppCompatTextView(context);
            label.setText(resId);
            label.setTextAppearance(context, R.style.title_main_16);
            addView(label);
            // The action runs before the popup is dismissed, so onItemClick can still rely on the
            // popup's state. Dismissal is skipped if no popup exists or it is already closed.
            setOnClickListener(view -> {
                onItemClick();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            });
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (label != null && label.getVisibility() != View.GONE) {
                // Both children are centred vertically in the 44dp row. Example: 44dp = 132px at
                // 3x density; a 42px label gives itemTop 45.
                int itemTop = (DisplayUtils.dp2px(44) - label.getMeasuredHeight()) / 2;
                label.layout(0, itemTop, label.getMeasuredWidth(), label.getMeasuredHeight() + itemTop);
            }
            if (icon != null && icon.getVisibility() != View.GONE) {
                // The icon is aligned to the row's right edge using the row's own measured width.
                int right1 = getMeasuredWidth();
                int itemTop = (DisplayUtils.dp2px(44) - icon.getMeasuredHeight()) / 2;
                icon.layout(right1 - icon.getMeasuredWidth(), itemTop, right1, icon.getMeasuredHeight() + itemTop);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Every row reports exactly 230dp by 44dp regardless of the specs it is given. The
            // label may be up to that size, and the icon is exactly 20dp square.
            int width = DisplayUtils.dp2px(230);
            int height = DisplayUtils.dp2px(44);
            if (icon != null && icon.getVisibility() != View.GONE) {
                int iconWidthSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(20), MeasureSpec.EXACTLY);
                int iconHeightSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(20), MeasureSpec.EXACTLY);
                icon.measure(iconWidthSpec, iconHeightSpec);
            }
            if (label != null && label.getVisibility() != View.GONE) {
                int labelWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                int labelHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                label.measure(labelWidthSpec, labelHeightSpec);
            }
            setMeasuredDimension(width, height);
        }

        protected void setIcon(@DrawableRes int resId, boolean needFilter) {
            // mutate() keeps the optional secondary-colour filter from changing the shared
            // drawable used elsewhere.
            Drawable drawable = getResources().getDrawable(resId).mutate();
            if (needFilter) {
                drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.title_font_secondary), PorterDuff.Mode.MULTIPLY));
            }
            icon.setImageDrawable(drawable);
        }

        public abstract void onItemClick();
    }

    private class CopyMenuItem extends MenuItemView {

        /**
         * Copies the message's display text to the clipboard and confirms with a toast.
         */
        public CopyMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.input_copy, true);
        }

        @Override
        public void onItemClick() {
            ClipboardUtils.copy(getContext(), message.getRealShowText());
            ToastUtils.show(getContext().getResources().getString(R.string.msg_op_copy_success));
        }
    }

    private class DeleteMenuItem extends MenuItemView {

        public DeleteMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.input_delete, true);
        }

        @Override
        public void onItemClick() {
            // Opens the delete confirmation with the delete wording.
            confirmDelete(false);
        }
    }

    private class SaveFileMenuItem extends MenuItemView {

        public SaveFileMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.input_save, true);
        }

        @Override
        public void onItemClick() {
            // The attachment is cast to FileAttachment without a type check. buildMenuItems offers
            // this item only for file messages whose attachment is a FileAttachment.
            if (message == null || message.getAttachment() == null) {
                return;
            }
            String path = ((FileAttachment) message.getAttachment()).getPath();
            String displayName = ((FileAttachment) message.getAttachment()).getDisplayName();
            // A missing local path or display name shows a toast instead of saving.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(displayName)) {
                ToastUtils.show(activity.getResources().getString(R.string.msg_op_save_file_nofile));
                return;
            }
            // Any save still held in FileSaveTask.current is cancelled first, so at most one save
            // started here is running at a time.
            FileSaveTask runningTask = FileSaveTask.current;
            if (runningTask != null) {
                runningTask.cancel();
            }
            FileSaveTask currentTask = new FileSaveTask(activity, path, displayName);
            io.reactivex.w0.b_2.b().a(currentTask);
        }
    }

    private class ScanMenuItem extends MenuItemView {

        public ScanMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.scan, false);
        }

        @Override
        public void onItemClick() {
            // An empty qrCodeText can only occur through the layout path that adds this view; it
            // shows an invalid-code toast.
            if (TextUtils.isEmpty(qrCodeText)) {
                ToastUtils.show(activity.getResources().getString(R.string.qrcode_invalid));
                return;
            }
            // Hands the decoded text to QrCodeSender with all three boolean options false and no
            // extra argument.
            QrCodeSender.handle(activity, qrCodeText, false, false, false, null);
        }
    }

    private class SendMenuItem extends MenuItemView {

        public SendMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.input_send, true);
        }

        @Override
        public void onItemClick() {
            // Resend is requested by event, identified by dialog id, server message id, uuid and
            // server type rather than by the message object.
            EventDispatcher.post(new JsonSerializer.ResendMessageEvent(message.getDialogId(), message.getMsgServerId(), message.getUuid(), message.getServerType(), -1L, null));
        }
    }

    private class ReplyMenuItem extends MenuItemView {

        public ReplyMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.input_reply, true);
        }

        @Override
        public void onItemClick() {
            // Reply, forward, edit and multi-select all follow this pattern: forward to the
            // listener and do nothing if none was set.
            if (listener != null) {
                listener.onReply();
            }
        }
    }

    private class ForwardMenuItem extends MenuItemView {

        public ForwardMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.input_forward, true);
        }

        @Override
        public void onItemClick() {
            if (listener != null) {
                listener.onForward();
            }
        }
    }

    private class EditMenuItem extends MenuItemView {

        public EditMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.input_edit, true);
        }

        @Override
        public void onItemClick() {
            if (listener != null) {
                listener.onEdit();
            }
        }
    }

    private class RevokeMenuItem extends MenuItemView {

        public RevokeMenuItem(Context context, int resId) {
            super(context, resId);
            // Revoke shares the delete icon but opens the confirmation in revoke mode.
            setIcon(R.drawable.input_delete, true);
        }

        @Override
        public void onItemClick() {
            confirmDelete(true);
        }
    }

    private class FileDetailMenuItem extends MenuItemView {

        public FileDetailMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.input_detail, true);
        }

        @Override
        public void onItemClick() {
            // Uses the activity as the dialog context; does nothing for attachments that are not
            // FileAttachment.
            showFileDetail(activity, message);
        }
    }

    private class SelectMenuItem extends MenuItemView {

        public SelectMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.input_select, true);
        }

        @Override
        public void onItemClick() {
            if (listener != null) {
                listener.onMultiSelect();
            }
        }
    }

    private class CallAgainMenuItem extends MenuItemView {

        private CallAgainMenuItem(Context context, int resId) {
            super(context, resId);
            setIcon(R.drawable.menu_calls, true);
        }

        @Override
        public void onItemClick() {
            // A call is started only for audio-call records with a live activity and a non-empty
            // session id. Video-call records show this item, but clicking it starts nothing.
            if (message.getMsgTypeEnum() == MsgTypeEnum.audioCall && activity != null && !activity.isFinishing() &&
                    !TextUtils.isEmpty(message.getSessionId())) {
                String dialogId = message.getDialogId();
                // The session id is parsed as an int here, while buildMenuItems parses ids as
                // long. A value beyond int range makes parseInt throw.
                MACallManager.getInstance().startAudioCall(activity, message.getDialogId(), Integer.parseInt(message.getSessionId()),
                        ChatUtils.getCallPeer(dialogId, message.getSessionId()));
            }
        }
    }
}
