/*
 * Shows a pinned file as name, size, optional comment and icon. bindMessage fills the text views
 * from the FileAttachment and then calls loadFileIcon. loadFileIcon picks the icon source in
 * order: a rendered preview of a downloaded PDF, then the embedded thumbnail, then the default
 * icon for the file extension. Icons are set only for PDF attachments; for other files the image
 * view is left unchanged.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.pdf.PdfSource;

import com.zenlenix.utils.AppFileUtils;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.PinMsgUtils2;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.chat.topbarpin.TopBarPinHelper;
import com.im.common.glide.GlideUtils;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.util.PdfUtils;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.widget.imageview.RectangleImageView;
import com.im.main.MyApplication;

public class PdfFileHolder extends BaseMessageHolder {

    EmojiAppCompatTextView nameView;

    EmojiAppCompatTextView commentView;

    TextView sizeView;

    RectangleImageView iconView;

    public PdfFileHolder(View view) {
        super(view);
        nameView = view.findViewById(R.id.pin_item_file_name);
        commentView = view.findViewById(R.id.pin_item_file_comment);
        sizeView = view.findViewById(R.id.pin_item_file_size);
        iconView = view.findViewById(R.id.pin_item_file_icon);
    }


    /**
     * The PDF check comes first. The download record is then looked up for the current user by the
     * attachment's server id.
     */
    private void loadFileIcon(FileAttachment attachment, AppCompatImageView imageView) {
        if (PdfUtils.isPdfAttachment(attachment)) {
            DownloadTask record = FileTranslateHelper.findCurrentUserFileRecord(attachment.getServerId());
            // state 3: the file is on disk
            if (record != null && record.getState() == 3 && !TextUtils.isEmpty(record.getSavePath())) {
                String filePath = record.getSavePath();
                int defaultIcon = UiMode.getFileIcon(attachment.getExtension());
                // Glide renders the saved file through PdfSource and shows the extension icon as a
                // placeholder while it loads.
                GlideUtils.withAppContext(MyApplication.getAppInstance())
                        .load(new PdfSource(filePath)).placeholder(defaultIcon).into(imageView);
            } else {
                byte[] thumbData = attachment.getThumbnail();
                // A non-empty thumbnail takes precedence over the default icon. If decoding
                // returns null, the default icon is shown.
                if (thumbData != null && thumbData.length > 0) {
                    // The thumbnail is decoded synchronously on the thread running the bind.
                    Bitmap bitmap = TopBarPinHelper.decodeBitmap(thumbData);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        int defaultIcon = UiMode.getFileIcon(attachment.getExtension());
                        GlideUtils.withAppContext(MyApplication.getAppInstance()).load(defaultIcon).into(imageView);
                    }
                } else {
                    int defaultIcon = UiMode.getFileIcon(attachment.getExtension());
                    GlideUtils.withAppContext(MyApplication.getAppInstance()).load(defaultIcon).into(imageView);
                }
            }
        }
    }


    @Override
    public void bindMessage(PinListItem item) {
        DefaultImplMessage msg = item.getMessage();
        if (msg != null) {
            Attachment attachment = msg.getAttachment();
            if (attachment != null) {
                // Only the name line is guarded by this check. The cast below assumes the
                // attachment is a FileAttachment and throws ClassCastException otherwise.
                if(attachment instanceof FileAttachment){
                    nameView.setText(PinMsgUtils.highlightKeyword(item.getTitle(), ((FileAttachment) msg.getAttachment()).getDisplayName()));
                }
                FileAttachment file = (FileAttachment) attachment;
                String fileSize = AppFileUtils.formatSizeWithUnit(file.getSize());
                // An empty formatted size leaves the size view's previous text.
                if (!TextUtils.isEmpty(fileSize)) {
                    sizeView.setText(fileSize);
                }
                CharSequence pinText = PinMsgUtils2.buildPinText(item.getMessage(), item.getTitle(), commentView.getPaint().getFontMetricsInt());
                if (pinText != null) {
                    commentView.setVisibility(View.VISIBLE);
                    commentView.setText(pinText, TextView.BufferType.SPANNABLE);
                } else {
                    commentView.setVisibility(View.GONE);
                }
                // Called last, after the text views are set. It runs for every FileAttachment but
                // sets an icon only for PDFs.
                this.loadFileIcon(file, iconView);

            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_pdf_file;
    }
}
