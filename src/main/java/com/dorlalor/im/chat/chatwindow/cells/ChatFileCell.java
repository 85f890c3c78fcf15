/*
 * Displays a file message as a row. The inherited progress indicator sits on the left, the file's
 * display name near the top and its formatted size near the bottom. Binding a message fills both
 * texts, and when no file exists at the attachment's local path it marks the helper as not
 * downloaded and refreshes the cell's state. Automatic download on mobile or Wi-Fi needs three
 * things: the base class allows it, the team or personal switch for that network is on, and the
 * attachment size is within the configured limit. When the attachment path is reported ready,
 * FileOpenUtil opens the file.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dorlalor.baselib.utils.FileUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.dorlalor.im.chat.chatwindow.helper.attach.FileAttachHelper;
import com.dorlalor.im.chat.chatwindow.widgets.ChatTextView;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.setting.dataManager.SettingManager;

/*
 * 文件附件Cell.
 */
public class ChatFileCell extends ChatAttachCell<FileAttachHelper, FileAttachment> {

    /**
     * Shows the display name; created in initView with an extra true argument that sizeView does
     * not get.
     */
    private ChatTextView  titleView;
    private ChatTextView  sizeView;

    public ChatFileCell(Context context) {
        super(context);
    }

    @Override
    protected void initView(@NonNull Context context) {
        titleView = new ChatTextView(context, R.style.title_main_15, true);
        sizeView = new ChatTextView(context, R.style.title_font_prompt_13);
    }

    @Override
    protected void bindMessage(UIPreHandledMessage message, FileAttachment attachment) {
        // Binding and later refreshes share updateViews, so a freshly bound message gets the same
        // local-file check.
        updateViews(message, attachment);
    }

    @Override
    Class<? extends FileAttachment> getTargetClass() {
        return FileAttachment.class;
    }

    @Override
    public int getType() {
        return MsgTypeEnum.file.getValue();
    }

    @Override
    protected void bindViews() {
        // Child order here only sets drawing order; positions come entirely from onLayout.
        addView(progressView);
        addView(titleView);
        addView(sizeView);
    }

    @Override
    protected boolean isMobileAutoDownload() {
        if (!super.isMobileAutoDownload()) return false;
        // The configured value is multiplied by 1024 before it is compared with getSize(), so a
        // setting of 5 gives a limit of 5120.
        int sizeLimit = SettingManager.getInstance().getMobileFileSizeLimitMb() * 1024;
        // Team sessions read the team switch; every other session type falls back to the personal
        // switch.
        boolean thresholdSet
                = message.message.getSessionTypeEnum() == SessionTypeEnum.Team ?
                SettingManager.getInstance().isTeamMobileFileAutoDownload() :
                SettingManager.getInstance().isPersonalMobileFileAutoDownload();
        // The comparison is inclusive, so an attachment whose size equals the limit still
        // qualifies.
        return thresholdSet && getAttachment().getSize() <= sizeLimit;
    }

    @Override
    protected boolean isWifiAutoDownload() {
        // Same rule as the mobile case, using the Wi-Fi limit and the Wi-Fi team or personal
        // switch.
        if (!super.isWifiAutoDownload()) return false;
        int sizeLimit = SettingManager.getInstance().getWifiFileSizeLimitMb() * 1024;
        boolean thresholdSet
                = message.message.getSessionTypeEnum() == SessionTypeEnum.Team ?
                SettingManager.getInstance().isTeamWifiFileAutoDownload() :
                SettingManager.getInstance().isPersonalWifiFileAutoDownload();
        return thresholdSet && getAttachment().getSize() <= sizeLimit;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right from a 15dp inset. curX moves past the indicator plus
        // an 8dp gap, so both texts share the column after it, or start at the inset when the
        // indicator is gone.
        int curX = DisplayUtils.dpToPx(15.0F);
        if (progressView != null && progressView.getVisibility() != GONE) {
            progressView.layout(curX, 0,
                    curX + progressView.getMeasuredWidth(),
                    progressView.getMeasuredHeight());
            curX += progressView.getMeasuredWidth() + DisplayUtils.dpToPx(8.0F);
        }
        if (titleView != null && titleView.getVisibility() != GONE) {
            // The title is pinned 2dp from the top while the size is pinned 6dp above the bottom,
            // so the two stack in one column whatever the cell height is.
            int top = DisplayUtils.dpToPx(2.0F);
            titleView.layout(curX, top,
                    curX + titleView.getMeasuredWidth(),
                    top + titleView.getMeasuredHeight());
        }
        if (sizeView != null && sizeView.getVisibility() != GONE) {
            int top = getMeasuredHeight() - sizeView.getMeasuredHeight()
                    - DisplayUtils.dpToPx(6.0F);
            sizeView.layout(curX, top,
                    curX + sizeView.getMeasuredWidth(),
                    top + sizeView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The indicator is forced to an exact 42dp, and the same spec is passed for its height, so
        // it is measured as a square.
        int progressSize = DisplayUtils.dpToPx(42.0F);
        int contentWidth;
        if (progressView != null && progressView.getVisibility() != GONE) {
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(progressSize, MeasureSpec.EXACTLY);
            measureChild(progressView, widthMeasureSpec2, widthMeasureSpec2);
            // Text may use the width left after the indicator and 38dp of margins. At density 1
            // with a 300px width, that is 300 - 42 - 38 = 220px, used as an AT_MOST bound.
            contentWidth = width - progressView.getMeasuredWidth()
                    - DisplayUtils.dpToPx(38.0F);
        } else {
            // With the indicator hidden, the text may use the full width minus the margins.
            contentWidth = width - DisplayUtils.dpToPx(38.0F);
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (titleView != null && titleView.getVisibility() != GONE) {
            measureChild(titleView, widthSpec, height);
        }
        if (sizeView != null && sizeView.getVisibility() != GONE) {
            measureChild(sizeView, widthSpec, height);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void updateViews(UIPreHandledMessage message, FileAttachment attachment) {
        if (attachment == null) return;
        FileAttachHelper helper = getChatAttach();
        if (helper == null) return;
        // A missing local file resets the helper to not downloaded before the texts are set; an
        // existing file leaves the helper's state untouched.
        if (!FileUtils.isFileExists(attachment.getPath())) {
            helper.setDownloadState(false, true);
            refreshState();
        }
        // Both texts are read from the message's own attachment rather than from the attachment
        // parameter.
        titleView.setText(((FileAttachment) message.message.getAttachment()).getDisplayName());
        sizeView.setText(DisplayUtils.formatFileSize(
                ((FileAttachment) message.message.getAttachment()).getSize()));
    }

    @Override
    protected void onAttachPathReady(UIPreHandledMessage message, String attachPath) {
        // Opens the ready path, passing the cell's display name and the underlying message along.
        FileOpenUtil.openFile(getContext(), attachPath, getDisplayName(), message.message);
    }

    /**
     * These flags report content and avatar as shown, while reply and selection are not offered
     * for file messages.
     */
    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public boolean isReplyable() {
        return false;
    }

    @Override
    public boolean isAvatarShown() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
