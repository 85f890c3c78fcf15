/*
 * Builds and shows a bottom-sheet action menu for one browsed image, GIF or video: forward, save
 * to album, show the message in its chat, file details and scan a QR code, plus a cancel row. show
 * stores the media path, message, anchor view and mode in fields and builds the rows. For images
 * shown in an anchor view it also starts a QR decode, whose result later reveals the QR row. Each
 * row is tagged with its index, and one shared click listener reads those fields to run the action
 * and then dismisses the dialog. The fields are overwritten on each show call, so one instance
 * serves one open menu at a time.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.zenlenix.utils.TaskRunner;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.im.R;
import com.im.chat.MessageForwardHelper;
import com.im.chat.chathistorycontent.ChatHistoryContentActivity;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.manager.MsgForwardHelper;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.BottomDialog;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.browser.FileDetailDialog;
import com.im.common.media.file.browser.FileInfoDetail;
import com.im.common.qrcode.QrCodeHandler;
import com.im.common.qrcode.QrCodeUtil;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.main.MyApplication;
import com.lorrotor.ui.fits.FitsMode;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowseMenu {
    private final Context context;
    private BottomDialog dialog;
    private ActionCallback callback;
    //菜单项：转发，保存到相册，查看消息，文件详情，识别二维码，取消
    private final int itemForward = 0;
    private final int itemSaveAlbum = 1;
    private final int itemShowMessage = 2;
    private final int itemFileDetail = 3;
    private final int itemParseQr = 4;
    private final int itemCancel = 5;
    private String filePath;
    /**
     * Holds rows 0 to 4 only, which is why the arrays have five slots; cancel (index 5) is built
     * separately in show. The arrays persist across show calls, and the QR task's onResult reads
     * slot itemParseQr after show has returned.
     */
    private final FrameLayout[] itemViews = new FrameLayout[5];
    private final View[] itemDividers = new View[5];
    /**
     * The point passed to QrCodeUtil.decodeQrAtPoint; it stays null until setScreenSize is called.
     */
    private Point screenSize = null;
    /**
     * Labels are indexed by the item constants, so their order must match itemForward through
     * itemCancel. They are resolved once per instance from the application's resources.
     */
    private final String[] itemLabels = new String[]{MyApplication.getInstance4().getString(R.string.media_forward),
            MyApplication.getInstance4().getString(R.string.media_save_to_album),
            MyApplication.getInstance4().getString(R.string.media_show_message),
            MyApplication.getInstance4().getString(R.string.msg_op_file_detail),
            MyApplication.getInstance4().getString(R.string.media_parse_qrcode), MyApplication.getInstance4().getString(R.string.cancel)};
    /**
     * Holds the decoded QR text, reset to null at each show; the QR row becomes visible only when
     * this is non-empty.
     */
    private String qrCodeText = null;
    private long startTime;
    private View anchorView = null;
    /**
     * The menu mode passed to show. Mode 1 shows every applicable row. Any other value hides
     * forward, show message and QR; modes 2 and 5 also hide file detail, and mode 3 also hides
     * save to album.
     */
    private int viewMode = 0;
    /**
     * One of the MediaType2 values; the save-to-album action maps typeVideo to 2 and any other
     * value to 1.
     */
    private int mediaType = 0;
    public ImageBrowseMenu(Context context){
        this.context = context;
    }

    /**
     * Checks isShowing first, so the second call in the cancel path does nothing.
     */
    private void dismissDialog(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }


    public void setScreenSize(Point screenSize) {
        this.screenSize = screenSize;
    }


/**
 * All rows share this listener. The Integer tag set in show picks the action, and a view without a
 * tag is ignored. Every tagged click ends in dismissDialog after its case has run.
 */
private final View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if (v.getTag() == null){
            return;
        }
        int index = (int) v.getTag();
        switch (index){
            case itemForward:
                // Forwarding pauses an anchoring video view and then wraps the single message in a
                // list. The clicked view's context is cast to BaseUI without a check. With no
                // message, nothing is forwarded.
                if (anchorView != null && anchorView instanceof PlayVideoView){
                    ((PlayVideoView) anchorView).pausePlayback();
                }
                if (message != null){
                    List<DefaultImplMessage> messageList = new ArrayList<>();
                    messageList.add(message);
                    MsgForwardHelper.forwardMessages(messageList,(BaseUI)v.getContext());
                }
                break;
            case itemSaveAlbum:
                // Example: a video has mediaType 3, which is typeVideo, so 2 is passed; an image
                // (1) or a GIF (2) passes 1.
                int mediaType = ImageBrowseMenu.this.mediaType == MediaType2.typeVideo ? 2 : 1;
                BitmapUtils.saveToGallery(context, filePath, mediaType, true, true, null);
                break;
            case itemShowMessage:
                if (message != null){
                    // When ActivityStack's previous top is a ChatHistoryContentActivity, the
                    // shared ImageBrowseState is marked not paused before the chat is opened.
                    if (ActivityStack.getInstance().getPreviousTop() instanceof ChatHistoryContentActivity){
                        ImageBrowseState.getInstance().setPaused(false);
                    }
                    // The chat is opened only from a BaseUI context; with any other context this
                    // case does nothing.
                    if (context instanceof BaseUI){
                        MessageForwardHelper.startChatForMessage(context, CurrentUser.getUserId(), MainActivity.class,
                                false, FitsMode.NORMAL,message);
                    }
                }
                break;
            case itemFileDetail:
                // The name and size stay empty strings unless the message carries a
                // FileAttachment. The detail dialog still opens with the path and the anchor view.
                String fileName = "";
                String fileSize = "";
                if (message != null && message.getAttachment() instanceof FileAttachment){
                    FileAttachment attachment = ((FileAttachment) message.getAttachment());
                    fileName = attachment.getDisplayName();
                    fileSize = FileUtil.formatSize(attachment.getSize());
                }
                FileInfoDetail fileInfo = new FileInfoDetail(message, fileName, filePath, null, fileSize
                        , null, null, null);
                FileDetailDialog.showDetailWithView(context, fileInfo, anchorView);
                break;
            case itemParseQr:
                // Uses the text decoded during show; this row is only visible once that text is
                // non-empty.
                QrCodeHandler.handleResult(context, qrCodeText, false, false);
                break;
            case itemCancel:
                dismissDialog();
                break;
                default:
        }
        dismissDialog();

    }
};

    /**
     * Builds one menu row: a centered TextView whose size is read in pixels from text_size_17,
     * with dp_17 top and bottom padding. It sits inside a clickable FrameLayout with a press
     * selector background. The caller sets the tag and the click listener.
     */
    private FrameLayout createItemView(String label){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        FrameLayout frameLayout = new FrameLayout(context);
        TextView textView = new TextView(context);
        textView.setText(label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.text_size_17));
        textView.setTextColor(context.getResources().getColor(R.color.title_font_main));
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_17);
        textView.setPadding(0,padding,0,padding);
        textView.setGravity(Gravity.CENTER);
        frameLayout.addView(textView, layoutParams);
        frameLayout.setClickable(true);
        frameLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_dialog_click_selector_rect));
        return frameLayout;
    }


    /**
     * With isBigger, the line is dp_05 high with dp_15 side margins and dp_8 vertical margins;
     * show uses this form above the cancel row. Otherwise it is a full-width dp_1 line with no
     * margins. Both forms use gray_line.
     */
    private View createDividerView(boolean isBigger){
        View view = new View(context);
        if (isBigger){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT
                    , context.getResources().getDimensionPixelOffset(R.dimen.dp_05));
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_8);
            int padding2 = context.getResources().getDimensionPixelOffset(R.dimen.dp_15);
            layoutParams.setMargins(padding2, padding , padding2, padding);
            view.setBackgroundColor(context.getResources().getColor(R.color.gray_line));
            view.setLayoutParams(layoutParams);
        }else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT
                    , context.getResources().getDimensionPixelOffset(R.dimen.dp_1));
            view.setBackgroundColor(context.getResources().getColor(R.color.gray_line));
            view.setLayoutParams(layoutParams);
        }
        return view;
    }
    /**
     * The message the current menu acts on, set by show. It may be null, in which case forward and
     * show message do nothing.
     */
    private DefaultImplMessage message;
    /**
     * Opens the menu in mode 1 for a history bean with no anchor view, so QR detection never
     * starts from here. The video type wins over the GIF flag, and any other bean counts as an
     * image.
     */
    public void showForVideoImage(VideoImageBean bean){
        if (bean == null){
            return;
        }
        int mediaType = MediaType2.typeImage;
        if (bean.getFileType() == VideoImageBean.TYPE_VIDEO){
            mediaType = MediaType2.typeVideo;
        }else if (bean.getIsGif()){
            mediaType = MediaType2.typeGif;
        }
        String mediaPath = bean.getFilePath();
        // For images, the full file is kept if its bounds decode; otherwise the thumbnail is used
        // if it decodes; otherwise the original path stays. Example: a missing full file with a
        // readable thumbnail makes the menu save and show details for the thumbnail path.
        if (mediaType == MediaType2.typeImage){
            if (MediaBrowseUtils.decodeImageBounds(mediaPath).decoded){
                mediaPath = bean.getFilePath();
            }else if (MediaBrowseUtils.decodeImageBounds(bean.getThumbPath()).decoded){
                mediaPath = bean.getThumbPath();
            }
        }
        show(mediaType,1, mediaPath, bean.getMsg(), null);
    }
    // @param mediaType 媒体类型（类型见 MediaType2)
    // @param viewMode 操作类型
    // @param path 文件路径
    // @param msg 消息
    // @param anchorView 显示媒体的视图
    public void show(int mediaType,int viewMode, String path, DefaultImplMessage msg , View anchorView){
        /*
        mediaType: 1 图片，2 GIF , 3 视频
        * */
        this.filePath = path;
        // Everything the click listener and QR task read is replaced here, before any view is
        // built, so they act on this call's media.
        this.message = msg;
        this.callback = callback;
        this.anchorView = anchorView;
        this.viewMode = viewMode;
        this.mediaType = mediaType;
        this.qrCodeText = null;
        // A fresh BottomDialog is created on every call and replaces the field, so dismissDialog
        // only reaches the newest one.
        dialog = new BottomDialog(context);
        if (!StatusBarUtil.isStatusBarDarkMode(null)) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        boolean isQr = false;
        // Any media type other than image, GIF or video returns here: the fields are already set,
        // but no dialog is shown.
        if (mediaType != MediaType2.typeGif && mediaType != MediaType2.typeImage
                && mediaType != MediaType2.typeVideo){
            return;
        }
        // QR detection is attempted only for still images shown in an anchor view, because the
        // first decode reads a bitmap captured from that view.
        if (anchorView != null && mediaType == MediaType2.typeImage){
            isQr = true;
        }

        if (mediaType == MediaType2.typeImage && isQr && !TextUtils.isEmpty(filePath)){
            //读取二维码
            TaskRunner.TaskCallback qrdetect = new TaskRunner.TaskCallback(filePath) {
                @Override
                public Object run(Object o) throws InterruptedException {
                    // run treats its argument as the file path, and a null argument skips
                    // detection. It first decodes a bitmap of the anchor view around screenSize.
                    // Only if that yields no text does it decode the file itself.
                    if (o == null){
                        return null;
                    }else {
                        Object object = this.extraData1;
                        if (object != null){
                            Bitmap bitmap = ChatViewUtilities.captureViewBitmap((View) object
                                    , true);
                            qrCodeText = QrCodeUtil.decodeQrAtPoint(
                                    bitmap,screenSize);
                        }
                        String path = (String) o;
                        if (TextUtils.isEmpty(qrCodeText)){
                            //切换模式再读取一次二维码
                            qrCodeText = QrCodeUtil.decodeQrFromPath(path);
                        }
                    }
                    return null;
                }

                @Override
                public void onResult(Object o) {
                    // Reveals the QR row, and its divider when one exists, only after text was
                    // found. show creates that row hidden unless the text was already present.
                    if (!TextUtils.isEmpty(qrCodeText) && itemViews[itemParseQr] != null){
                        itemViews[itemParseQr].setVisibility(View.VISIBLE);
                        if (itemDividers[itemParseQr] != null){
                            itemDividers[itemParseQr].setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onInterrupted(Object o) {

                }
            };
            // The anchor view reaches the task through extraData1, while the constructor argument
            // carries the path.
            qrdetect.extraData1 = anchorView;
            TaskRunner.execute(true, qrdetect);
        }
        // Builds rows 0 to 4 in order. Forward is left out when the message's session contact is
        // certified or the message has a positive ttl. Save to album is left out for a message
        // with a positive ttl. A row that is left out adds no view to the menu.
        for (int i = 0; i < itemViews.length;i++){
            if (i == itemForward && (MessageRules.isSessionContactCertified(message) || isSelfDestructing(message))){
                //不显示
            }else if (i == itemSaveAlbum && isSelfDestructing(message)){
                //不显示
            }else {

                // The row index becomes the view's tag, which the click listener switches on.
                itemViews[i] = createItemView(itemLabels[i]);
                content.addView(itemViews[i]);
                itemViews[i].setOnClickListener(itemClickListener);
                itemViews[i].setTag(i);
                FrameLayout[] views = itemViews;
                int length = views.length;
                // Examples of the visibility rules by mode. Mode 1 with an empty path hides save
                // to album. Mode 2 or 5 leaves only save to album. Mode 3 leaves only file detail.
                // Mode 4 leaves save to album and file detail.
                if (viewMode == 1){
                    if (i == itemSaveAlbum && TextUtils.isEmpty(path)){
                        itemViews[i].setVisibility(View.GONE);
                    }
                }else if (viewMode == 2 || viewMode == 5){
                    //文件详情隐藏
                    if (i == itemFileDetail){
                        if (itemViews[i] != null){
                            itemViews[i].setVisibility(View.GONE);
                        }
                    }
                }
                if (viewMode == 3){
                    //保存到相册隐藏
                    if (i == itemSaveAlbum){
                        if (itemViews[i] != null){
                            itemViews[i].setVisibility(View.GONE);
                        }
                    }
                }
                if (viewMode != 1 && (i == itemForward || i == itemShowMessage || i == itemParseQr)){
                    //转发、查看消息、识别二维码隐藏
                    if (itemViews[i] != null){
                        itemViews[i].setVisibility(View.GONE);
                    }
                }
                // The QR row stays hidden unless detection has already finished; onResult reveals
                // it later.
                if (i == itemParseQr && TextUtils.isEmpty(qrCodeText)){
                    itemViews[i].setVisibility(View.GONE);
                }
            }

        }
        // The wide divider and the cancel row come after all other rows. Cancel is tagged
        // itemCancel, so the same listener dismisses the dialog.
        content.addView(createDividerView(true));
        FrameLayout cancelView = createItemView(itemLabels[itemCancel]);
        cancelView.setTag(itemCancel);
        cancelView.setOnClickListener(itemClickListener);
        content.addView(cancelView);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_8);
        content.setPadding(0,padding,0,0);
        scrollView.addView(content);
        dialog.setContentView(scrollView);

        // The sheet's parent container gets the rounded bottom background. A failure here is only
        // logged, so the menu still shows.
        try {
            ((ViewGroup) scrollView.getParent()).setBackgroundResource(R.drawable.bg_dialog_bottom);
        }catch (Exception e){
            LogUtils.logException(e);
        }
        // BottomSheetBehavior.from throws unless the scroll view's parent carries a bottom sheet
        // behavior, so this must run after setContentView has given the scroll view a parent.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(((View) scrollView.getParent()));
        // The dialog is shown only while the context's activity is alive. The expanded state is
        // set even when the dialog was not shown.
        if (!OverlayPermissionHelper.isContextActivityDead(context)) {
            dialog.show();

        }
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);//永远展开
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {  //will not trigger on dismiss() call, only on back key / tap outside
            }
        });

    }

    public interface ActionCallback{
        void onFinished();
    }

    public static class MediaType2{
        public static final int typeImage = 1;
        public static final int typeGif = 2;
        public static final int typeVideo = 3;
    }
   
    /**
     * A message counts as self-destructing when its ttl is positive; a null message, or a ttl of
     * zero or less, returns false. A positive ttl hides forward and save to album.
     */
    private boolean isSelfDestructing(DefaultImplMessage message) {
        if (message == null) 
            return false;
        if (message.getTtl() > 0)
            return true;
        return false;
    }

}
