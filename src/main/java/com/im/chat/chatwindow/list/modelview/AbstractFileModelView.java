/*
 * Base view for file, image and video attachments inside a chat message cell. It sizes items,
 * tilts pairs of them into a fan, draws the pin and selection check box on top, and opens tapped
 * media in a browser. setImageSize must run before getImageWidth, getImageHeight or fanOutPair,
 * which read the stored size. The tilt data comes from fanOutPair or setRotationInfo and must be
 * set before getContentRect is called. drawOverlays stores its paddings so that redrawOverlay can
 * replay them. The check box helper is attached in onBindView and detached in onUnbindView.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chathistorycontent.imagebrowse.listener.ImageBrowseRect;
import com.im.chat.chathistorycontent.imagebrowse.listener.AbstractViewProvider;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MsgMediaBrowseActivity;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.CheckBoxHelper;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.ChatCenterPanel;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.discussion.entity.DiscussionSendInfo;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.main.CurrentUser;

public abstract class AbstractFileModelView<T extends FileAttachment>
        extends ModelAttachmentView<T> {
    /**
     * Check box drawn over the item in multi-select; coloured with the account's conversation
     * colour and white.
     */
    private final CheckBoxHelper selectionOverlay;
    private RotationInfo layoutInfo;
    private Size size;
    private int[] paddings;
    AbstractFileModelView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        this.paddings = new int[]{0, 0, 0, 0};
        selectionOverlay = new CheckBoxHelper(
                ChatThemeUtils.getConversationColor(binder.getAccountId()),
                Color.WHITE
        );
    }

    // Tilts the item by the given angle around its center and stores the resulting offsets.
    public static void rotateForward(RotationInfo ri, float angle) {
        // The angle's sign is dropped for the trig and kept only in ri.angle. Example: width 200,
        // height 100, angle 5 gives half 100, cos 0.99619, so cosOffset is -(int)0.381 = 0;
        // marginY is (int)8.716 = 8 and sinOffset is (int)8.716 = 8.
        int oldWidthHalf = ri.width >> 1;
        double radian = Math.abs(angle) * Math.PI / 180;
        ri.angle = angle;
        ri.cosOffset = ((int) (oldWidthHalf - oldWidthHalf * Math.cos(radian))) * -1;
        ri.marginY = (int) (ri.height * Math.sin(radian));
        ri.sinOffset = (int) (oldWidthHalf * Math.sin(radian));
    }

    // Tilts the item and positions it relative to an already rotated item.
    public static void rotateRelative(RotationInfo riPlus, RotationInfo ri, float angle) {
        int oldWidthHalf = ri.width >> 1;
        double radian = Math.abs(angle) * Math.PI / 180;
        ri.angle = angle;
        int xOffset = ((int) (oldWidthHalf - oldWidthHalf * Math.cos(radian))) * -1;
        // Example: riPlus is 200 wide with cosOffset 0, and ri is 160 wide at -5 degrees, so
        // xOffset is 0. cosOffset is then 100 - 80 + 0 + 0 = 20, marginY is 200 - 20 - 160 = 20
        // and sinOffset is (int)(80 * 0.08716) = 6.
        ri.cosOffset = (riPlus.width >> 1) - oldWidthHalf + riPlus.cosOffset + xOffset;
        ri.marginY = riPlus.width - ri.cosOffset - ri.width;
        ri.sinOffset = (int) (oldWidthHalf * Math.sin(radian));
    }

    /**
     * Creates any missing RotationInfo and clamps both sizes to the layout mode's compose maximum.
     * The wider item is tilted on its own, and the narrower one is placed against it. Equal widths
     * take the first branch.
     */
    public static void fanOutPair(AbstractFileModelView<?> left, AbstractFileModelView<?> right) {
        if (left.layoutInfo == null) {
            left.layoutInfo = new RotationInfo();
        }
        if (right.layoutInfo == null) {
            right.layoutInfo = new RotationInfo();
        }
        int maxSize = UiMode.layoutMode(left.binder).dpComposeMax(left.binder.isForLink());
        left.layoutInfo.width = Math.min(left.getImageWidth(), maxSize);
        left.layoutInfo.height = Math.min(left.getImageHeight(), maxSize);
        right.layoutInfo.width = Math.min(right.getImageWidth(), maxSize);
        right.layoutInfo.height = Math.min(right.getImageHeight(), maxSize);
        if (left.layoutInfo.width >= right.layoutInfo.width) {
            // Left item tilts +5 degrees and the right one -5; the other branch keeps the same
            // signs per side.
            rotateForward(left.layoutInfo, 5);
            rotateRelative(left.layoutInfo, right.layoutInfo, -5);
        } else {
            rotateForward(right.layoutInfo, -5);
            rotateRelative(right.layoutInfo, left.layoutInfo, 5);
        }
    }

    public final boolean isInMediaGroup() {
        return binder.isInMediaGroup();
    }

    @Override
    public final boolean supportsOriginType(@NonNull UiMode.OriginType type) {
        // The NORMAL origin applies only outside a media group; every other origin is accepted.
        if (type == UiMode.OriginType.NORMAL) {
            return !isInMediaGroup();
        }
        return true;
    }

    @Override
    protected void openAttachmentFile() {
        // Does nothing unless the top view is a message cell and the message was sent or received
        // successfully.
        if (getTopView() instanceof ChatMessageCell) {
            if (binder.getMsgStatus() == MsgStatusEnum.success.getValue()) {
                if (binder.isTargetType(ViewBinder.InnerType.FILE)) {
                    ModelFileView fileView = binder.getInnerView(ModelFileView.class);
                    // Plain files that are neither video nor image fall back to the parent's
                    // default opening.
                    if (fileView != null && !fileView.isVideo() && !fileView.isImage()) {
                        super.openAttachmentFile();
                        return;
                    }
                }
                // Finds the chat screen by walking up the parents. A cell placed directly in the
                // centre panel reaches it as the grandparent; a cell inside a list in that panel
                // reaches it as the great-grandparent. If neither applies, nothing is opened.
                ChatMainView chatMainView = null;
                if (getTopView().getParent() instanceof ChatCenterPanel) {
                    chatMainView = (ChatMainView) getTopView().getParent().getParent();
                } else if (getTopView().getParent() instanceof ChatListView
                        && (getTopView().getParent().getParent() instanceof ChatCenterPanel)) {
                    chatMainView = (ChatMainView) getTopView().getParent().getParent().getParent();
                }
                if (chatMainView != null && chatMainView.getChatIntent() != null) {
                    DiscussionSendInfo discussionSendInfo = null;
                    // Discussion details are filled in only when the chat intent has a discussion;
                    // otherwise null is passed on.
                    if (chatMainView.getChatIntent().hasDiscuss()) {
                        discussionSendInfo = new DiscussionSendInfo();
                        discussionSendInfo.discussionId = chatMainView.getChatIntent().getDiscussId();
                        discussionSendInfo.onlySend2Discussion = chatMainView.getInputPanel().isShowInDiscussionOnly();
                        discussionSendInfo.isSendInDiscussion = chatMainView.getChatIntent().hasDiscuss();
                    }
                    boolean allowForward = true;
                    if (chatMainView.getChatIntent() != null) {
                        allowForward = !chatMainView.getChatIntent().isReadOnly()
                                && !chatMainView.getChatIntent().isHidden();
                        if (allowForward) {
                            // Forwarding needs a chat that is neither read-only nor restricted.
                            // For a group, the current user also needs send permission there.
                            // A one-to-one chat has no group: its target id is the contact's.
                            int groupId = chatMainView.getChatIntent().conversation.isGroupChat() ? (int) chatMainView.getChatIntent().conversation.getGroupId() : 0;
                            if (groupId > 0) {
                                allowForward = GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(CurrentUser.getUserId(), groupId);
                            }
                        }
                    }
                    ImageBrowseState.getInstance().setCurrentMode(1);
                    // Supplies the on-screen rectangle the browser animates from. A VideoImageBean
                    // is matched to its own message; anything else uses this cell's media view.
                    // Any exception yields null.
                    AbstractViewProvider provider = new AbstractViewProvider() {
                        @Override
                        public ImageBrowseRect createHolder(Object content) {
                            if (content instanceof VideoImageBean) {
                                return ChatMessageUtils.findBrowseRect((MessageItemModel) binder, ((VideoImageBean) content).getMsg());
                            } else {
                                try {
                                    return binder.getMediaBiv() != null ? ChatMessageUtils.getMediaBrowseRect(binder.getMediaBiv()) : null;
                                } catch (Exception e) {
                                    return null;
                                }
                            }
                        }
                    };
                    MsgMediaBrowseActivity.startBrowseWithSchedule(getContext3(), binder.getContent(), getTopView(), provider, false, 0L, false, allowForward, discussionSendInfo, chatMainView.getChatIntent().getSourceType());
                }
            }
        }
    }

    public abstract float getAspectRatio();

    @NonNull
    public Pair<Integer, Integer> getCheckBoxOffset() {
        // Places the 19dp check box 6dp in from the right edge and 6dp down from the top.
        return Pair.create(
                width() - BaseLayout.getDp19() - BaseLayout.getDp6(),
                BaseLayout.getDp6()
        );
    }

    public final Rect copyImageBounds() {
        // Returns a new Rect, so the caller may change it without moving this view's bounds.
        return new Rect(getImageBounds());
    }

    public int getContentOffsetX(ChatMessageCell cell) {
        return offsetX();
    }

    public int[] getPaddings() {
        return paddings;
    }

    public int getImageHeight() {
        return size.getHeight();
    }

    public int getImageWidth() {
        return size.getWidth();
    }

    public RotationInfo getRotationInfo() {
        return layoutInfo;
    }

    public void getContentRect(Rect out) {
        // Insets the tilted item's clamped size by 1dp on each side: left and top move in 1dp, and
        // width and height shrink by 2dp.
        out.left = offsetX() + BaseLayout.getDp1();
        out.top = offsetY() + BaseLayout.getDp1();
        out.right = out.left + getRotationInfo().width - BaseLayout.getDp2();
        out.bottom = out.top + getRotationInfo().height - BaseLayout.getDp2();
    }

    public int getTtl() {
        return binder.getTtl();
    }

    public boolean hasImage() {
        // False when no image receiver exists yet.
        return imageReceiver != null && imageReceiver.hasImage();
    }

    @CallSuper
    public void drawOverlays(Canvas canvas, int... padding) {
        // Stored first so that redrawOverlay can repeat the same padding later.
        setPaddings(padding);
        ModelPinView pinView = binder.getPinView();
        if (pinView != null && pinView.supportsOriginType(UiMode.OriginType.GROUP)) {
            int padding2 = 0;
            // In SIMPLE layout mode the pin sits 16dp further from the right edge; it is always
            // drawn in NORMAL mode.
            if (pinView.getLayoutMode() == UiMode.LayoutMode.SIMPLE) {
                padding2 = BaseLayout.getDp16();
            }
            pinView.offset(width() - pinView.width() - padding2, 0);
            pinView.drawInner(UiMode.LayoutMode.NORMAL, canvas);
        }
        if (selectionOverlay.hasCheckBox() && ChatMessageUtils.isMessageHighlighted(getTopView())) {
            // The check box is skipped while the cell reports it is rendering.
            if (getMessageCell() == null || !getMessageCell().isRendering()) {
                Pair<Integer, Integer> offset = getCheckBoxOffset();
                // save and restore keep the translation from shifting anything drawn afterwards.
                canvas.save();
                {
                    canvas.translate(offset.first, offset.second);
                    selectionOverlay.drawCheckBox(canvas, 0, 0, BaseLayout.getDp19(), BaseLayout.getDp19());
                }
                canvas.restore();
            }
        }
    }

    public void redrawOverlay(Canvas canvas) {
        if (getTopView() == null) {
            return;
        }
        // Replays the paddings stored by the last drawOverlays.
        drawOverlays(canvas, paddings);
    }

    public void refreshCheckBox() {
        selectionOverlay.bind(binder, getTopView(), ChatMessageUtils.isMessageHighlighted(getTopView()), BaseLayout.getDp19());
    }

    public void relayout(boolean first) {
        requestRelayout();
    }

    public void setPaddings(int... outPadding) {
        // Null clears the stored paddings. Otherwise the values are copied into a four-slot array:
        // a shorter array leaves the later slots from earlier calls unchanged, and more than four
        // values make arraycopy throw.
        if (outPadding == null) {
            paddings = null;
        } else {
            if (paddings == null) {
                paddings = new int[]{0, 0, 0, 0};
            }
            System.arraycopy(outPadding, 0, paddings, 0, outPadding.length);
        }
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        // Items in a file group use the check box's secondary colour.
        if (binder.isInFileGroup()) {
            selectionOverlay.setUseSecondaryColor(true);
        }
        selectionOverlay.attach(
                view,
                ChatMessageUtils.isMessageHighlighted(view),
                binder.isMultiSelect(),
                BaseLayout.getDp19()
        );
    }

    public abstract void updateProgress(int maxProgress, long duration);

    public void setImageSize(int width, int height) {
        // The same size is stored for fanOutPair and passed to the image receiver if one exists.
        size = new Size(width, height);
        if (imageReceiver != null) {
            imageReceiver.setImageSize(width, height);
        }
    }

    public void setRotationInfo(RotationInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    // Offsets and size of an item drawn tilted in a fanned-out pair.
    public static class RotationInfo {
        public int sinOffset;
        public int cosOffset = 0;
        public int width;
        public int height;
        public int marginY;
        public float angle;

        /**
         * Example: from the 200x100 tilt at +5 degrees, height 100 plus sinOffset 8 gives 108.
         */
        public int totalHeight() {
            return height + sinOffset;
        }

        public int totalWidth() {
            // Example: from the 200x100 tilt at +5 degrees, width 200 + cosOffset 0 + marginY 8
            // gives 208.
            return width + cosOffset + marginY;
        }
    }

    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        selectionOverlay.detach();
    }

    @Override
    public void onBinderChanged(MessageItemModel binder) {
        // Only a message cell handles the new binder; it treats it as a click on a group item.
        if (getTopView() instanceof ChatMessageCell) {
            ((ChatMessageCell) getTopView()).onGroupItemClick(binder);
        }
    }

    /**
     * Shows or hides the picture in the cell; ChatMainView shows a media group's pictures again
     * when a pinch-to-zoom ends.
     */
    public void setMediaVisible(boolean visible) {
        ImageReceiver receiver = getImageReceiver();
        if (receiver != null) {
            receiver.setAlpha(visible ? 255 : 0);
        }
    }
}
