/*
 * Groups several message items into one cell, starting from a head item that must carry a bundle
 * id, and keeps them in the binders list, where index 0 is the head that holds this view and the
 * time view. Callers build the group with create and addBinder and then call ungroup, which sorts
 * the items, flags the ones with media as grouped, decides which caption is shown and installs
 * this view on the head. The remove and replace methods either turn a message into a tombstone in
 * place or take it out and promote the next item to head, and they release the group once only one
 * item is left. getRenderer picks a renderer for the group kind: a vertical stack for file
 * messages, an empty renderer for forwarded groups, or an AmountMode grid chosen by item count,
 * whose measure, layout and draw place each item's media in cells sized from one panel unit. The
 * static cornerRadii array is shared by every group, so each radiiOf result must be used before
 * the next call.
 */
package com.im.chat.chatwindow.list.union.media;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zenlenix.database.RowDiscussion;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.AbstractFileModelView;
import com.im.chat.chatwindow.list.modelview.ModelAttachmentView;
import com.im.chat.chatwindow.list.modelview.ModelDiscussView;
import com.im.chat.chatwindow.list.modelview.ModelInvalidView;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.list.modelview.ModelTombstoneView;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.discussion.DiscussionChangeSet;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MediaGroupView extends MessageInnerView {
    /**
     * Items of the group, with the head at index 0; many loops start at 1 because the head is
     * reached through the inherited binder field and its own view. Positions matter:
     * compareToMsgId, lastMsgServerId and the grid renderers read items by index, and ungroup
     * sorts the list into the items' natural order.
     */
    protected List<MessageItemModel> binders;

    /**
     * One scratch array for all group instances, written by radiiOf; a renderer passes it straight
     * into makeDraw, and the next radiiOf call overwrites it, so a returned array cannot be kept.
     */
    @NonNull
    protected static int[] cornerRadii = new int[]{0, 0, 0, 0};

    @NonNull
    public static MediaGroupView create(@NonNull MessageItemModel startBinder) {
        // Only a head with a non-empty bundle id can start a group; TextUtils.isEmpty rejects null
        // and empty ids alike, and the check runs before any view is made.
        Utilities.checkArgument(!TextUtils.isEmpty(startBinder.getBundleId()), "invalid bundle id.");
        return new MediaGroupView(startBinder);
    }

    private MediaGroupView(@NonNull MessageItemModel startBinder) {
        // The head is both the owner binder of this inner view and the source of the account id;
        // it starts as the only item, so a new group has size 1 until addBinder is called.
        super(startBinder,startBinder.getAccountId());
        binders = new ArrayList<>();
        binders.add(startBinder);
    }

    private void fitMediaSizes(MessageItemModel first, MessageItemModel second) {
        // Both items are fitted against limits taken from the first item's layout mode: the long
        // bound is dpComposeMax and the short bound is half of it (dpComposeMax >> 1), so 400
        // gives bounds of 400 and 200. Only image and video attachments get a new size; any other
        // attachment type is left untouched.
        int dpComposeMax = UiMode.layoutMode(first).dpComposeMax(first.isForLink());
        AbstractFileModelView firstMedia = first.getMediaBiv();
        AbstractFileModelView secondMedia = second.getMediaBiv();
        FileAttachment secondAttachment = null;
        FileAttachment firstAttachment;
        // A null media view leaves the attachment null, so neither instanceof test passes and the
        // null view is never dereferenced; the second item follows the same rule.
        if (firstMedia != null) {
            firstAttachment = firstMedia.getAttachment3();
        } else {
            firstAttachment = null;
        }
        if (firstAttachment instanceof ImageAttachment) {
            ImageAttachment image = (ImageAttachment) firstAttachment;
            Size size = fitSize(image.getWidth(), image.getHeight(), dpComposeMax, dpComposeMax >> 1);
            firstMedia.setImageSize(size.getWidth(), size.getHeight());
        } else if (firstAttachment instanceof VideoAttachment) {
            VideoAttachment video = (VideoAttachment) firstAttachment;
            Size size = fitSize(video.getWidth(), video.getHeight(), dpComposeMax, dpComposeMax >> 1);
            firstMedia.setImageSize(size.getWidth(), size.getHeight());
        }
        if (secondMedia != null) {
            secondAttachment = secondMedia.getAttachment3();
        }
        if (secondAttachment instanceof ImageAttachment) {
            ImageAttachment image = (ImageAttachment) secondAttachment;
            Size size = fitSize(image.getWidth(), image.getHeight(), dpComposeMax, dpComposeMax >> 1);
            secondMedia.setImageSize(size.getWidth(), size.getHeight());
        } else if (secondAttachment instanceof VideoAttachment) {
            VideoAttachment video = (VideoAttachment) secondAttachment;
            Size size = fitSize(video.getWidth(), video.getHeight(), dpComposeMax, dpComposeMax >> 1);
            secondMedia.setImageSize(size.getWidth(), size.getHeight());
        }
    }

    //按比例缩放宽高, 使其尽量落在 minSize 与 maxSize 之间
    private Size fitSize(int width, int height, int maxSize, int minSize) {
        // Both sides at least minSize and both above maxSize: the shorter side is first brought to
        // minSize, and if both results are then under maxSize the longer side is stretched to
        // maxSize. With max 400 and min 200, 1000x800 becomes 250x200 and then 400x320, while
        // 2000x500 becomes 800x200 and is returned as is because 800 is not under 400.
        if (width >= minSize && height >= minSize) {
            if (width > maxSize && height > maxSize) {
                float scale = minSize * 1.0F / Math.min(width, height);
                int scaledWidth = (int) (width * scale);
                int scaledHeight = (int) (height * scale);
                if (scaledWidth < maxSize && scaledHeight < maxSize) {
                    float scaleUp = maxSize * 1.0F / Math.max(scaledWidth, scaledHeight);
                    return new Size((int) (scaledWidth * scaleUp), (int) (scaledHeight * scaleUp));
                }
                return new Size(scaledWidth, scaledHeight);
            }
            // At least one side is within maxSize here: the longer side is set to maxSize, so
            // 500x300 with max 400 becomes 400x240 and 300x250 grows to 400x333. The scale-up
            // below applies only if both results still fall under minSize. The int casts truncate,
            // so a result can be one pixel short.
            float scale = maxSize * 1.0F / Math.max(width, height);
            int scaledWidth = (int) (width * scale);
            int scaledHeight = (int) (height * scale);
            if (scaledWidth < minSize && scaledHeight < minSize) {
                float scaleUp = minSize * 1.0F / Math.min(scaledWidth, scaledHeight);
                return new Size((int) (scaledWidth * scaleUp), (int) (scaledHeight * scaleUp));
            }
            return new Size(scaledWidth, scaledHeight);
        }
        // Either side is under minSize: the shorter side is raised to minSize with the ratio kept,
        // so 100x50 with min 200 gives 400x200, and a narrow 1000x50 gives 4000x200, which is not
        // clamped to maxSize.
        float scale = minSize * 1.0F / Math.min(width, height);
        return new Size((int) (width * scale), (int) (height * scale));
    }

    //复用同一个数组, 依次为左上、右上、右下、左下
    protected static int[] radiiOf(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // The shared array itself is returned, not a new one, so two results from back-to-back
        // calls are the same object and hold only the values of the last call.
        int[] radii = MediaGroupView.cornerRadii;
        radii[0] = topLeft;
        radii[1] = topRight;
        radii[2] = bottomRight;
        radii[3] = bottomLeft;
        return radii;
    }

    public int compareToMsgId(long msgId) {
        // Places msgId relative to the group: 1 when the first item compares above msgId, -1 when
        // the last item compares below it, and 0 when msgId falls between them. This covers the
        // whole span only while binders is sorted, as ungroup leaves it, and it needs at least one
        // item.
        if (binders.get(0).compareTo(msgId) > 0) {
            return 1;
        }
        if (binders.get(binders.size() - 1).compareTo(msgId) < 0) {
            return -1;
        }
        return 0;
    }

    public void setHeadBinder(@NonNull ViewBinder binder) {
        // Only repoints the inherited binder field; the item is not told about this group, so
        // ungroup pairs this call with setMediaGroupView on the same item.
        this.binder = binder;
    }

    public void bindFrom(@NonNull ViewBinder binder, boolean isInMultiSelect) {
        // Copies state from the other binder's group item by item by index; nothing happens when
        // that binder has no group or its group is shorter than this one. The head at index 0 is
        // skipped, so only positions 1 to size-1 are merged, and any extra items in a longer
        // source group are ignored.
        if (binder.getMediaGroupView() == null) {
            return;
        }
        int size = binders.size();
        if (binder.getMediaGroupView().getBinders().size() < size) {
            return;
        }
        List<MessageItemModel> otherBinders = binder.getMediaGroupView().getBinders();
        for (int i = 1; i < size; i++) {
            MessageItemModel target = binders.get(i);
            MessageItemModel source = otherBinders.get(i);
            target.mergeFrom(source, isInMultiSelect);
        }
    }

    /**
     * 根据消息的服务器id移除
     *
     * @param caller      发起移除的 binder
     * @param msgServerId 消息服务器id
     * @param msgSubId    子消息id
     * @return 新的首个 binder, 可能为 null
     */
    public ViewBinder removeByMsgId(ViewBinder caller, long msgServerId, long msgSubId) {
        MessageItemModel newHead = null;
        // The head is picked by the caller's origin message id and sub id, while the other items
        // below are matched on their own id and sub id. If resetToTombstone accepts the head, it
        // stays in the group as a tombstone and null is returned with no relayout; otherwise it is
        // removed and the next item takes over.
        if (caller.getContent().getOriginMsgId() == msgServerId && caller.getContent().getOriginSubId() == msgSubId) {
            ViewBinder headBinder = binders.get(0);
            if (headBinder.resetToTombstone(null)) {
                return null;
            }
            removeBinderAt(0);
            if (binders.size() >= 1) {
                newHead = binders.get(0);
                if (newHead != null) {
                    // The promoted item takes over the caller's group view and time view, and the
                    // removed head's grouping mode is then copied onto it, so the group stays
                    // attached to a head.
                    caller.getMediaGroupView().setBinder(newHead);
                    newHead.setMediaGroupView(caller.getMediaGroupView());
                    newHead.setTimeView(caller.getTimeView());
                }
                binders.get(0).updateGroupMode(headBinder.groupingMode());
            }
        } else {
            // Non-head items are searched from index 1 and only the first match is handled; if
            // nothing matches, nothing is removed, but the single-item check and the relayout
            // below still run.
            for (int i = 1; i < binders.size(); i++) {
                MessageItemModel model = binders.get(i);
                if (model.getId() == msgServerId && model.getSubId() == msgSubId) {
                    //将消息内容置空
                    if (model.resetToTombstone(null)) {
                        return null;
                    }
                    removeBinderAt(i);
                    break;
                }
            }
        }
        // With one item left the group is released: that item drops its group view, leaves
        // media-group mode if it has media, and resets its size. newHead is then that item even
        // when a non-head was removed. After a non-head removal that leaves two or more items, or
        // when the group empties, null is returned.
        if (1 == binders.size()) {
            if (newHead == null) {
                newHead = binders.get(0);
            }
            if (newHead != null) {
                newHead.clearMediaGroupView();
                if (newHead.getMediaBiv() != null) {
                    newHead.setInMediaGroup(false);
                }
                newHead.resetSize();
            }
        }
        requestRelayout();
        return newHead;
    }

    public List<MessageItemModel> removeInRange(long startMsgServerId, long stopMsgServerId) {
        // The head is captured before anything is removed because it may fall in the range itself,
        // and its group view, time view and grouping mode are still needed to set up the first
        // survivor. The range is inclusive at both ends and matched on msgServerId; removed items
        // are returned in list order and skip removeBinderAt, so their media views are not reset
        // here.
        MessageItemModel caller = binders.get(0);
        List<MessageItemModel> list = new ArrayList<>();
        Iterator<MessageItemModel> iterator = binders.iterator();
        while (iterator.hasNext()) {
            MessageItemModel model = iterator.next();
            DefaultImplMessage content = model.getContent();
            long msgServerId = content.getMsgServerId();
            if (msgServerId < startMsgServerId || msgServerId > stopMsgServerId) {
                continue;
            }
            list.add(model);
            iterator.remove();
        }
        // An emptied group is left as is. A single survivor is released from group mode as in the
        // other remove methods; with two or more survivors the first one is set up as head again,
        // even when it is the same head as before. No relayout is requested here, unlike the other
        // remove methods.
        if (!binders.isEmpty()) {
            if (1 == binders.size()) {
                MessageItemModel newHead = binders.get(0);
                if (newHead != null) {
                    newHead.clearMediaGroupView();
                    if (newHead.getMediaBiv() != null) {
                        newHead.setInMediaGroup(false);
                    }
                }
                if (newHead != null) {
                    newHead.resetSize();
                }
            } else {
                MessageItemModel newHead = binders.get(0);
                MediaGroupView groupView = caller.getMediaGroupView();
                groupView.setBinder(newHead);
                newHead.setMediaGroupView(groupView);
                newHead.setTimeView(caller.getTimeView());
                newHead.updateGroupMode(caller.groupingMode());
            }
        }
        return list;
    }

    public ViewBinder removeByUuid(ViewBinder caller, String uuid) {
        MessageItemModel newHead = null;
        // Same flow as removeByMsgId, but items are matched by uuid through TextUtils.equals, so a
        // null uuid matches an item whose uuid is also null.
        if (TextUtils.equals(caller.getUuid(), uuid)) {
            ViewBinder headBinder = binders.get(0);
            if (headBinder.resetToTombstone(null)) {
                return null;
            }
            removeBinderAt(0);
            if (binders.size() >= 1) {
                // The next item is promoted exactly as in removeByMsgId: caller's group view and
                // time view, then the old head's grouping mode.
                newHead = binders.get(0);
                if (newHead != null) {
                    caller.getMediaGroupView().setBinder(newHead);
                    newHead.setMediaGroupView(caller.getMediaGroupView());
                    newHead.setTimeView(caller.getTimeView());
                }
                binders.get(0).updateGroupMode(headBinder.groupingMode());
            }
        } else {
            for (int i = 1; i < binders.size(); i++) {
                ViewBinder binder = binders.get(i);
                String itemUuid = binder.getUuid();
                if (TextUtils.equals(itemUuid, uuid)) {
                    //将消息内容置空
                    if (binder.resetToTombstone(null)) {
                        return null;
                    }
                    removeBinderAt(i);
                    break;
                }
            }
        }
        // A lone survivor is released, and if its message has a caption, its media view's corner
        // radii are recomputed with computeCornerRadii and the caller's status view is updated
        // with the survivor's isDirectLeft, followed by setMsgStatus on the caller.
        if (1 == binders.size()) {
            if (newHead == null) {
                newHead = binders.get(0);
            }
            newHead.clearMediaGroupView();
            if (newHead.getMediaBiv() != null) {
                newHead.setInMediaGroup(false);
            }
            DefaultImplMessage message = newHead.getContent();
            if (message.hasCaption()) {
                ModelAttachmentView mediaView = newHead.getMediaBiv();
                if (mediaView != null) {
                    mediaView.setRadii(mediaView.computeCornerRadii());
                }
                if (caller.getStatusView() != null) {
                    caller.getStatusView().updateState(false, newHead.isDirectLeft());
                    caller.setMsgStatus();
                }
            }
            newHead.resetSize();
        }
        requestRelayout();
        return newHead;
    }

    public ViewBinder replaceBinder(ViewBinder caller, MessageItemModel newModelBinder) {
        // The caller is the target when its uuid equals the new model's uuid; otherwise the new
        // model itself is looked up among the non-head items by object identity, not by uuid.
        boolean isTargetCallerModel = TextUtils.equals(caller.getUuid(), newModelBinder.getUuid());
        MessageItemModel newHead = null;
        if (isTargetCallerModel) {
            ViewBinder headBinder = binders.get(0);
            boolean isPornographic = false;
            // A head whose invalid view reports pornographic content is never kept as a tombstone:
            // the short-circuit skips resetToTombstone and the head is always removed. Any other
            // head that resetToTombstone accepts stays in place, and null is returned.
            ModelInvalidView invalidView = headBinder.getInnerView(ModelInvalidView.class);
            if (invalidView != null) {
                isPornographic = invalidView.isPornographic();
            }
            if (!isPornographic && headBinder.resetToTombstone(null)) {
                return null;
            }
            removeBinderAt(0);
            if (binders.size() >= 1) {
                newHead = binders.get(0);
                if (newHead != null) {
                    MediaGroupView view = caller.getMediaGroupView();
                    view.setBinder(newHead);
                    newHead.setMediaGroupView(view);
                    newHead.setTimeView(caller.getTimeView());
                }
                newHead.updateGroupMode(headBinder.groupingMode());
            }
        } else {
            for (int i = 1; i < binders.size(); i++) {
                MessageItemModel item = binders.get(i);
                if (item != newModelBinder) {
                    continue;
                }
                item = binders.get(i);
                //将消息内容置空
                if (item.resetToTombstone(null)) {
                    return null;
                }
                removeBinderAt(i);
                break;
            }
        }
        if (1 == binders.size()) {
            if (newHead == null) {
                newHead = binders.get(0);
            }
            newHead.clearMediaGroupView();
            if (newHead.getMediaBiv() != null) {
                newHead.setInMediaGroup(false);
            }
            DefaultImplMessage message = newHead.getContent();
            if (message.hasCaption()) {
                ModelAttachmentView mediaView = newHead.getMediaBiv();
                if (mediaView != null) {
                    mediaView.setRadii(mediaView.computeCornerRadii());
                }
                if (caller.getStatusView() != null) {
                    caller.getStatusView().updateState(false, newHead.isDirectLeft());
                    caller.setMsgStatus();
                }
            }
            newHead.resetSize();
        }
        // Every path that gets this far calls ungroup: with one item left it completes the
        // release, otherwise it re-sorts the items and rebuilds captions and head. requestRelayout
        // is then handed to BaseAndroidUtilities.runOnUiThread with a delay argument of 30 ms
        // instead of being called directly.
        ungroup();
        BaseAndroidUtilities.runOnUiThread(this::requestRelayout, 30L);
        return newHead;
    }

    private void removeBinderAt(int index) {
        // Every indexed removal goes through here, so the item's media view is reset by
        // ChatMessageUtils.resetMediaView with true before the item leaves the list; the index
        // must be valid.
        MessageItemModel binder = binders.get(index);
        ChatMessageUtils.resetMediaView(binder, true);
        binders.remove(index);
    }

    public long lastMsgServerId() {
        // Reads the last list item, which is last in sort order only after ungroup has sorted the
        // list; the list must not be empty.
        return binders.get(binders.size() - 1).getContent().getMsgServerId();
    }

    public void addBinder(@NonNull MessageItemModel binder) {
        // Appends without sorting and without flagging the item as grouped; ungroup has to run
        // afterwards to order the items and set up head, captions and media-group flags.
        binders.add(binder);
    }

    @NonNull
    public MessageItemModel ungroup() {
        // With one item the group is released instead of built: the item leaves group mode and
        // drops this view, and a captioned item with a status view gets it refreshed and its
        // message status set.
        if (binders.size() == 1) {
            MessageItemModel binder = binders.get(0);
            binder.setInMediaGroup(false);
            binder.clearMediaGroupView();
            DefaultImplMessage newHeadContent = binder.getContent();
            if (newHeadContent.hasCaption()) {
                if (binder.getStatusView() != null) {
                    binder.getStatusView().updateState(false, binder.isDirectLeft());
                    binder.setMsgStatus();
                }
            }
            // The text view is always removed first and recreated only when the item is outside a
            // file group and has non-empty show text; the new text view is then bound to this
            // item.
            binder.removeInnerView(ModelTextView.class);
            ModelTextView textView = binder.getInnerView(ModelTextView.class);
            if (textView == null && !binders.get(0).isInFileGroup()
                    && !TextUtils.isEmpty(binder.getShowText())) {
                ViewBinder.InnerType.TEXT.build(binder);
                textView = binder.getInnerView(ModelTextView.class);
                if (textView != null) {
                    textView.setBinder(binder);
                }
            }
            return binder;
        }
        // Sorting uses the items' natural order, so after this the head is the first item in that
        // order, which may differ from the item the group was created with.
        Collections.sort(binders);
        MessageItemModel binder = binders.get(0);
        List<ViewBinder> textViewList = new ArrayList<>();
        // Items without a media view are skipped and keep whatever text view they have. A media
        // item with empty show text loses its text view, one with text becomes a caption
        // candidate, and every media item is flagged as in the group.
        for (int i = 0; i < binders.size(); i++) {
            MessageItemModel cur = binders.get(i);
            if (cur.getMediaBiv() == null) {
                continue;
            }
            if (TextUtils.isEmpty(cur.getShowText())) {
                cur.removeInnerView(ModelTextView.class);
            } else {
                textViewList.add(cur);
            }
            cur.setInMediaGroup(true);
        }
        binder.setMediaGroupView(this);
        setHeadBinder(binder);
        // Caption rule outside file groups: with exactly one candidate, its caption is shown
        // through the head. If the head has no text view yet, the candidate's text view (built if
        // missing) is bound to the head and, when the candidate is not the head, added to the
        // head's inner views. With two or more candidates every text view is removed. In a file
        // group candidates keep their own text views.
        if (!binders.get(0).isInFileGroup()) {
            boolean singleText = textViewList.size() == 1;
            for (ViewBinder cur : textViewList) {
                ModelTextView textView;
                if (!singleText) {
                    cur.removeInnerView(ModelTextView.class);
                } else {
                    textView = binder.getInnerView(ModelTextView.class);
                    if (textView == null) {
                        if (!TextUtils.isEmpty(cur.getShowText())) {
                            textView = cur.getInnerView(ModelTextView.class);
                            if (textView == null) {
                                ViewBinder.InnerType.TEXT.build(cur);
                            }
                        }
                        textView = cur.getInnerView(ModelTextView.class);
                        if (textView != null) {
                            textView.setBinder(binder);
                            if (binder != cur) {
                                binder.addInner(textView);
                            }
                        }
                    }
                }
            }
        }
        // Re-applies the head's own grouping mode and then relayouts its media view with false.
        binder.updateGroupMode(binder.groupingMode());
        AbstractFileModelView mediaBiv = binder.getMediaBiv();
        if (mediaBiv != null) {
            mediaBiv.relayout(false);
        }
        // this.binder was just set to the head, so this hands the head's own status view to the
        // MEDIA_GROUP type whenever the head has one.
        if(this.binder.getStatusView()!=null){
            ViewBinder.InnerType.MEDIA_GROUP.setStatusView(binder,this.binder.getStatusView());
        }
        MessageItemModel item = binders.get(0);
        // When the head is a tombstone but at least one item is not, reactions are bound and
        // refreshed once; a group of only tombstones, or one with a non-tombstone head, skips
        // this.
        if (item.isTargetType(ViewBinder.InnerType.TOMBSTONE)) {
            for (MessageItemModel binderItem : binders) {
                if (!binderItem.isTargetType(ViewBinder.InnerType.TOMBSTONE)) {
                    bindReaction();
                    onReactionUpdate();
                    break;
                }
            }
        }
        return item;
    }

    public void clearTimeViews() {
        // Starts at index 1, so only non-head items lose their time views; the head keeps its own.
        for (int i = 1; i < binders.size(); i++) {
            binders.get(i).clearTimeView();
        }
    }

    public void setAllMultiSelect(boolean multiSelect) {
        // Only non-head items are touched; each one goes through ChatMessageUtils.resetMediaView
        // with the given flag.
        for (int i = 1; i < binders.size(); i++) {
            MessageItemModel binder = binders.get(i);
            ChatMessageUtils.resetMediaView(binder, multiSelect);
        }
    }

    public void setAllExpanded(boolean multiSelect) {
        // Applies setMultiSelectMode with the flag and true to every item, head included; the flag
        // feeds the multi-select mode directly.
        for (ViewBinder item : binders) {
            MessageItemModel binder = ((MessageItemModel) item);
            binder.setMultiSelectMode(multiSelect, true);
        }
    }

    public boolean isAllMultiSelect() {
        // Checks every item, head included; an empty list gives true.
        for (ViewBinder binder : binders) {
            if (!binder.isMultiSelect()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasMultiSelect() {
        // Starts at index 1, so a selected head on its own does not count; only a selected
        // non-head item gives true.
        for (int i = 1; i < binders.size(); i++) {
            MessageItemModel binder = binders.get(i);
            if (binder.isMultiSelect()) {
                return true;
            }
        }
        return false;
    }

    public boolean containsUuid(@Nullable String cellUuid) {
        // Every item is checked, head included; TextUtils.equals treats two nulls as equal, so a
        // null cellUuid matches an item whose uuid is null.
        for (ViewBinder binder : binders) {
            String uuid = binder.getUuid();
            if (TextUtils.equals(cellUuid, uuid)) {
                return true;
            }
        }
        return false;
    }

    public MsgManager.SendMsgData toSendData() {
        // One message is collected per item in list order, so the send data follows the current
        // order of binders, which is the sorted order once ungroup has run.
        List<DefaultImplMessage> contents = new ArrayList<>();
        for (MessageItemModel binder : binders) {
            DefaultImplMessage content = ChatMessageUtils.getItemMessage(binder);
            contents.add(content);
        }
        return ChatMessageUtils.toSendData(contents);
    }

    public void setContents(List<DefaultImplMessage> groupContents, boolean updateList) {
        // groupContents is aligned with binders by index and must be at least as long, otherwise
        // nothing changes. The head at index 0 is skipped, and entries past the group size are
        // ignored.
        int mSubSize = binders.size();
        if (groupContents == null || groupContents.size() < mSubSize) {
            return;
        }
        for (int i = 1; i < binders.size(); i++) {
            MessageItemModel binder = binders.get(i);
            DefaultImplMessage model = groupContents.get(i);
            binder.setContent(model, updateList);
        }
    }

    public void updateContent(DefaultImplMessage newContent) {
        // Only the first item whose uuid equals the new content's uuid is updated, with updateList
        // false; if nothing matches, nothing changes.
        for (int i = 0; i < binders.size(); i++) {
            MessageItemModel binder = binders.get(i);
            if (TextUtils.equals(newContent.getUuid(), binder.getUuid())) {
                binder.setContent(newContent, false);
                break;
            }
        }
    }

    public void refreshAllMedia() {
        // Walks every inner view of every item, head included, and calls refreshAttachmentState on
        // each attachment view; resetInnerStates below walks the same views but calls
        // refreshState.
        for(ViewBinder binder:binders){
            for(MessageInnerView innerMV:binder.getInners()){
                if(innerMV instanceof ModelAttachmentView){
                    ((ModelAttachmentView) innerMV).refreshAttachmentState();
                }
            }
        }
    }

    public void resetInnerStates() {
        for(ViewBinder binder:binders){
            for(MessageInnerView innerMV:binder.getInners()){
                if(innerMV instanceof ModelAttachmentView){
                    ((ModelAttachmentView) innerMV).refreshState();
                }
            }
        }
    }

    @NonNull
    public List<MessageItemModel> getBinders() {
        // Returns the live list, not a copy, so changes made through it change this group
        // directly.
        return binders;
    }

    public MessageItemModel lastBinder() {
        // Both lastBinder and lastContent need a non-empty list, and they give the last item in
        // sort order only after ungroup.
        return binders.get(binders.size() - 1);
    }

    public DefaultImplMessage lastContent() {
        return binders.get(binders.size() - 1).getContent();
    }

    @Override
    public void onBindView(@NonNull View view) {
        // super runs first for the head; items from index 1 are attached here, and only the last
        // of them is flagged last-in-media, and only under a custom theme. markSize reads that
        // flag to add space below a discussion view.
        super.onBindView(view);
        binder.hasCaption();
        for (int i = 1; i < binders.size(); i++) {
            MessageItemModel item = binders.get(i);
            item.setLastInMedia(i == binders.size() - 1 && ChatThemeUtils.isCustomTheme(binder.getAccountId()));
            item.onAttachToView(view);
        }
    }

    @Override
    public void onUnbindView(@NonNull View view) {
        // Mirrors onBindView: super runs first, then each non-head item is detached from the same
        // view.
        super.onUnbindView(view);
        for (int i = 1; i < binders.size(); i++) {
            binders.get(i).onDetachFromView(view);
        }
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.MEDIA_GROUP;
    }

    @Override
    @NonNull
    protected InnerRenderer<MediaGroupView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        // The renderer is chosen in a fixed order: a file-type head message gets the vertical file
        // stack, a forwarded group gets the empty forward renderer, an invalid head gets
        // AmountMode.INVALID, and otherwise the item count picks a grid, so 4 items give FOUR
        // while 1 or more than 10 give INVALID.
        if(this.binder.getContent().getMsgTypeEnum()== MsgTypeEnum.file){
            return FileAmountMode.NORMAL;
        }
        if (binder.isForwardGroup()) {
            return ForwardGroupMode.NORMAL;
        }
        if (binder.isTargetType(ViewBinder.InnerType.INVALID)) {
            return AmountMode.INVALID;
        }
        return AmountMode.typeof(binders.size());
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // Once super finds the touch inside this view, the result is true whatever the loop finds.
        // The loop still offers the event to each item's other inner views in turn and stops at
        // the first that contains it; the break leaves only the inner loop, so every item is
        // visited.
        boolean handle = super.containsTouch(event);
        if(!handle){
            return false;
        }
        for(ViewBinder binder:binders){
            for(MessageInnerView innerView:binder.getInners()){
                if(innerView == this){
                    continue;
                }
                if(innerView.containsTouch(event)){
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onInnerTouch(MessageItemModel binder, MotionEvent event) {
        // The binder argument is not used; each item's media view is asked with its own item, and
        // the first one that handles the event ends the search with true.
        for(MessageItemModel viewBinder:binders){
            ModelAttachmentView mediaView = viewBinder.getMediaBiv();
            if(mediaView!=null){
                if(mediaView.onInnerTouch(viewBinder,event)){
                    return true;
                }
            }
        }
        return false;
    }

    public Rect getBounds() {
        return getRect();
    }

    public void updateProgressByMsgId(long serverId, long subId, int progress, long filesize) {
        // Matches both server id and sub id of the item message and needs a media view; only the
        // first match receives the progress and file size.
        for (MessageItemModel item : binders) {
            DefaultImplMessage msg = ChatMessageUtils.getItemMessage(item);
            if(msg.getMsgServerId()==serverId && msg.getSubId()==subId && item.getMediaBiv()!=null){
                item.getMediaBiv().updateProgress(progress,filesize);
                break;
            }
        }
    }

    public void reloadMedia() {
        // Items with no media view are skipped; every other item's media view refreshes its
        // content.
        for(ViewBinder binder:binders){
            AbstractFileModelView mediaView = binder.getMediaBiv();
            if(mediaView==null){
                continue;
            }
            mediaView.refreshContent();
        }
    }

    public void updateDiscussion(@NonNull android.util.Pair<DiscussionChangeSet,RowDiscussion> group) {
        // Every item whose msgServerId equals the row's min read message id is updated with the
        // change set and the row; there is no break, so several matching items are all updated.
        for (int i = 0; i <binders.size(); i++) {
            MessageItemModel binder = binders.get(i);
            if (binder.getContent().getMsgServerId() != group.second.getMinReadMessageId()) {
                continue;
            }
            binder.updateDiscussion(group.first,group.second);
        }
    }

    protected static int markOffset(@NonNull MediaGroupView holder, int index, int baseX, int baseY, @NonNull UiMode.LayoutMode mode) {
        // Stacks one file item and returns the y where the next item starts. Media goes at (baseX,
        // baseY), a caption is laid out dp2 below it, and a discussion view follows. With media
        // height 100 at baseY 0, a caption of height 40 and no discussion, payPos goes 100, then
        // 140 plus dp14. An item without media returns 0, so in FileAmountMode.layout the next
        // item starts from y 0.
        ViewBinder listBinder = holder.binders.get(index);
        ScalarView dataView = listBinder.getMediaBiv();
        if(dataView==null){
            return 0;
        }
        dataView.offset(baseX,baseY);
        int payPos = baseY+dataView.height();
        ModelTextView textView = listBinder.getInnerView(ModelTextView.class);
        ModelDiscussView discussView = listBinder.getDiscussView();
        if (textView != null) {
            // Only non-head items lay out their back view here, with an offset of 0.
            if (index > 0) {
                listBinder.getBackView().layoutWithMode(mode, 0);
            }
            //正文
            textView.layoutWithMode(mode, BaseLayout.getDp2() + payPos);
            // The dp14 gap after the caption is added only when there is no discussion view; with
            // one, the discussion starts right at the caption's bottom.
            payPos += (discussView!=null?textView.getDisplayLayout().getHeight():textView.getDisplayLayout().getHeight() +BaseLayout.getDp14());
        }
        if (discussView != null) {
            int discussTop = payPos;
            // Without a caption the discussion top is moved up by dp2 from the media bottom; the
            // returned y is the discussion top plus its height plus dp2.
            if(textView==null){
                discussTop -=(BaseLayout.getDp2());
            }
            discussView.offset(baseX, discussTop);
            discussView.layoutWithMode(mode, discussTop);
            payPos = discussTop + (discussView.height()+BaseLayout.getDp2());
        }
        return payPos;
    }

    protected static void makeDraw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, int index, @NonNull UiMode.LayoutMode mode, int ...radii) {
        // File-stack drawing in the order media overlays, caption, discussion, so later parts are
        // drawn over earlier ones. FileAmountMode passes no radii, so drawOverlays gets an empty
        // array. An item without media draws nothing here, not even its caption.
        ViewBinder binder = holder.binders.get(index);
        AbstractFileModelView dataView = binder.getMediaBiv();
        if(dataView==null){
            return;
        }
        dataView.drawOverlays(canvas, radii);
        ModelTextView textView = binder.getInnerView(ModelTextView.class);
        if (textView != null) {
            textView.drawInner(mode,canvas);
        }
        MessageInnerView discussView = binder.getDiscussView();
        if (discussView != null) {
            discussView.drawInner(mode,canvas);
        }
    }

    protected static int markSize(@NonNull MediaGroupView holder, int index, @NonNull UiMode.LayoutMode mode) {
        // Returns the height one file item adds to the stack: media height, then caption height
        // with a gap, then discussion height. With a discussion the caption adds its display
        // layout height (0 if there is none) plus dp2; without one it adds height() plus dp14.
        // Under a custom theme the last item with a caption gets dp8 more, and an item flagged
        // last-in-media gets dp16 under its discussion.
        ViewBinder listBinder = holder.binders.get(index);
        MessageInnerView dataView = listBinder.getMediaBiv();
        if(dataView==null){
            return 0;
        }
        int anchorY = 0;
        // A null height from measureWithMode counts as 0; the pin view below is measured but its
        // height is not added.
        Integer mediaHeight = dataView.measureWithMode(mode).second;
        anchorY += mediaHeight != null ? mediaHeight : 0;
        MessageInnerView topView = listBinder.getPinView();
        if(topView!=null){
            topView.measureWithMode(mode);
        }
        ModelTextView textView = listBinder.getInnerView(ModelTextView.class);
        // The discussion view comes from the media view's binder here, whereas markOffset takes it
        // from the list item.
        MessageInnerView discussView = dataView.getBinder().getDiscussView();
        if (textView != null){
            textView.measureWithMode(mode);
            if(ChatThemeUtils.isCustomTheme(listBinder.getAccountId())){
                if(index==holder.binders.size()-1){
                    anchorY += BaseLayout.getDp8();
                }
            }
            //正文
            anchorY +=(discussView!=null?(textView.getDisplayLayout()!=null?textView.getDisplayLayout().getHeight():0)+BaseLayout.getDp2():textView.height()+BaseLayout.getDp14());
        }
        if (discussView != null){
            Integer discussHeight = discussView.measureWithMode(mode).second;
            anchorY += discussHeight != null ? discussHeight : 0;
            if(listBinder.isLastInMedia()){
                anchorY +=BaseLayout.getDp16();
            }
        }
        // Non-head items re-apply their back view's current width and height through setSize.
        if(index>0) {
            ScalarView back = listBinder.getBackView();
            back.setSize(back.width(), back.height());
        }
        return anchorY;
    }

    /**
     * Renderer for forwarded groups that draws nothing and lays nothing out; measure gives the
     * full dpMax width with a height of 0, since paddingTop is 0 and the loop adds nothing per
     * item.
     */
    private enum ForwardGroupMode implements InnerRenderer<MediaGroupView> {
        NORMAL {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {

            }

            @Override
            public int paddingTop(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int newWidth = mode.dpMax(holder.binder.isForLink());
                int anchorY = paddingTop(holder,mode);
                for (int index=0; index<holder.binders.size(); index++) {
                    anchorY += 0;
                }
                holder.setSize(newWidth,anchorY);
                return Pair.create(holder.width(),holder.height());
            }
        }
    }

    /**
     * Stacks every item vertically at full width with the outer static markSize, markOffset and
     * makeDraw helpers; no corner radii are passed when drawing.
     */
    private enum FileAmountMode implements InnerRenderer<MediaGroupView> {
        NORMAL {
            @Override
            public int paddingTop(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                for (int index=0; index<holder.binders.size(); index++) {
                    makeDraw(canvas, holder, index, mode);
                }
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                int offsetX = holder.binder.getBackView().offsetX();
                // The stack starts dp4 below offsetY, matching the dp4 that measure adds to the
                // height, and each markOffset result becomes the next item's top.
                int anchorY = paddingTop(holder,mode) + offsetY + BaseLayout.getDp4();
                for (int index=0; index<holder.binders.size(); index++) {
                    anchorY = markOffset(holder, index, offsetX, anchorY, mode);
                }
                // The group itself is placed at the head back view's x and the incoming offsetY,
                // and the returned value is the y just below it.
                holder.offset(holder.binder.getBackView().offsetX(), offsetY);
                return offsetY + holder.height();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                // Width is mode.dpMax for the head's link flag; height is dp4 plus the sum of
                // markSize over all items, so two items measuring 150 and 120 give dp4 + 270.
                int newWidth = mode.dpMax(holder.binder.isForLink());
                int anchorY = paddingTop(holder,mode);
                anchorY+=BaseLayout.getDp4();
                for (int index=0; index<holder.binders.size(); index++) {
                    anchorY += markSize(holder, index, mode);
                }
                holder.setSize(newWidth,anchorY);
                return Pair.create(holder.width(),holder.height());
            }
        }
    }

    /**
     * Grid renderers chosen by item count. Each grid is built from one cell unit u given by
     * normalSize: the group is 3u wide and 1.5u to 5u tall plus paddingTop, measure sets each
     * item's media to multiples of u, and layout places it at multiples of u from the head back
     * view's x. draw rounds only the items that touch the four outer corners, using radii from
     * getRadii.
     */
    private enum AmountMode implements InnerRenderer<MediaGroupView> {
        /**
         * Used for an invalid head and for counts no grid covers (0, 1, 11 or more). It draws
         * nothing. When the head is invalid, layout returns 0 and measure gives the invalid view's
         * width plus dp15 by a fixed dp8; otherwise measure returns 0x0 without setting the
         * holder's size, and layout falls back to the shared layout.
         */
        INVALID {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {

            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                return holder.binder.isTargetType(ViewBinder.InnerType.INVALID) ? 0 : super.layout(holder, mode, offsetY);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                if (holder.binder.isTargetType(ViewBinder.InnerType.INVALID)) {
                    ModelInvalidView invalid = holder.binder.getInnerView(ModelInvalidView.class);
                    invalid.measureWithMode(mode);
                    //左右
                    return Pair.create(invalid.width()+BaseLayout.getDp15(), BaseLayout.getDp8());
                }
                return Pair.create(0, 0);
            }
        },
        /**
         * Two equal square cells side by side, each dimenUnit wide, which is 1.5u: with u 100 each
         * item is 150x150, the second starts at x + 150, and the group is 300 wide and 150 plus
         * padding tall. The left item takes the top-left and bottom-left corners and the right
         * item the other two.
         */
        TWO {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int[] radii = getRadii(holder.binders);
                makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], 0, 0, radii[3]));
                makeDraw(canvas, holder, 1, mode, radiiOf( 0,radii[1], radii[2], 0));
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                int offsetX = holder.binder.getBackView().offsetX();
                int anchorY = paddingTop(holder,mode) + offsetY;
                int dimensionNormal = dimenUnit(holder.binder.isForLink(),holder.position);
                markOffset(holder, 0, offsetX, anchorY, mode);
                markOffset(holder, 1, offsetX + dimensionNormal, anchorY, mode);
                return super.layout(holder, mode, offsetY);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int anchorX;
                int anchorY;
                int dimensionNormal = dimenUnit(holder.binder.isForLink(),holder.position);
                anchorX = normalSize(holder.binder.isForLink(),holder.position) * 3;
                anchorY = dimensionNormal+paddingTop(holder,mode);
                holder.setSize(anchorX, anchorY);
                for (int index=0; index<holder.binders.size(); index++) {
                    markSize(holder, index, dimensionNormal, dimensionNormal, mode);
                }
                return Pair.create(holder.width(),holder.height());
            }
        },
        /**
         * The head's aspect ratio picks the shape. At 1 or more the head spans the top at 3u x 2u,
         * and items 1 and 2 share the bottom row at 2u and u wide; below 1 the head fills the left
         * at 2u x 3u, and items 1 and 2 stack on the right as u x 2u and u x u. The head always
         * takes top-left and item 2 bottom-right.
         */
        THREE {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int[] radii = getRadii(holder.binders);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                // draw, layout and measure each read the head's ratio again and must use the same
                // test, so that the rounded corners match the cell positions.
                if (commonRatio >= 1) {
                    makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], radii[1], 0, 0));
                    makeDraw(canvas, holder, 1, mode, radiiOf(0, 0, 0, radii[3]));
                } else {
                    makeDraw(canvas, holder, 0, mode, radiiOf( radii[0], 0, 0, radii[3]));
                    makeDraw(canvas, holder, 1, mode, radiiOf(0, radii[1], 0, 0));
                }
                makeDraw(canvas, holder, 2, mode, radiiOf(0, 0, radii[2], 0));
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                anchorX = holder.binder.getBackView().offsetX();
                anchorY = offsetY+paddingTop(holder,mode);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                markOffset(holder, 0, anchorX, anchorY, mode);
                if (commonRatio >= 1) {
                    markOffset(holder, 1, anchorX, anchorY + dimensionNormal*2, mode);
                }else {
                    markOffset(holder, 1, anchorX+ dimensionNormal*2, anchorY, mode);
                }
                markOffset(holder, 2, anchorX + dimensionNormal*2, anchorY +dimensionNormal*2, mode);
                return super.layout(holder, mode, offsetY);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                anchorX = dimensionNormal*3;
                anchorY = dimensionNormal*3+paddingTop(holder,mode);
                holder.setSize(anchorX, anchorY);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                if (commonRatio >= 1) {
                    markSize(holder,0, dimensionNormal*3, dimensionNormal*2, mode);
                    markSize(holder,1, dimensionNormal*2, dimensionNormal, mode);
                }else {
                    markSize(holder,0, dimensionNormal*2, dimensionNormal*3, mode);
                    markSize(holder,1, dimensionNormal, dimensionNormal*2, mode);
                }
                markSize(holder,2, dimensionNormal, dimensionNormal, mode);
                return Pair.create(holder.width(),holder.height());
            }
        },
        /**
         * At ratio 1 or more the head spans the top at 3u x 2u, and items 1 to 3 fill the bottom
         * row at x, x+u and x+2u; below 1 the head fills the left at 2u x 3u, and items 1 to 3
         * stack down the right column at y, y+u and y+2u. Item 2 sits in the middle of that row or
         * column and gets no rounded corner.
         */
        FOUR {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int[] radii = getRadii(holder.binders);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                if (commonRatio >= 1) {
                    makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], radii[1], 0, 0));
                    makeDraw(canvas, holder, 1, mode, radiiOf(0, 0, 0, radii[3]));
                } else {
                    makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], 0, 0, radii[3]));
                    makeDraw(canvas, holder, 1, mode, radiiOf(0,  radii[1], 0, 0));
                }
                makeDraw(canvas, holder, 2, mode);
                makeDraw(canvas, holder, 3, mode,radiiOf( 0, 0, radii[2], 0));
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);

                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                anchorX = holder.binder.getBackView().offsetX();
                anchorY = offsetY+paddingTop(holder,mode);

                markOffset(holder, 0, anchorX, anchorY, mode);
                if (commonRatio >= 1) {
                    anchorY +=dimensionNormal*2;
                    markOffset(holder, 1, anchorX, anchorY, mode);

                    markOffset(holder, 2, anchorX + dimensionNormal, anchorY, mode);
                    markOffset(holder, 3, anchorX + dimensionNormal*2, anchorY, mode);
                }else{
                    anchorX+=dimensionNormal*2;
                    markOffset(holder, 1, anchorX, anchorY, mode);
                    anchorY+=dimensionNormal;
                    markOffset(holder, 2, anchorX, anchorY, mode);
                    anchorY+=dimensionNormal;
                    markOffset(holder, 3, anchorX, anchorY, mode);
                }

                return super.layout(holder, mode, offsetY);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);

                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                if (commonRatio >= 1) {
                    markSize(holder,0, dimensionNormal*3, dimensionNormal*2, mode);
                }else{
                    markSize(holder,0, dimensionNormal*2, dimensionNormal*3, mode);
                }
                markSize(holder,1, dimensionNormal, dimensionNormal, mode);
                markSize(holder,2, dimensionNormal, dimensionNormal, mode);
                markSize(holder,3, dimensionNormal, dimensionNormal, mode);
                anchorX = dimensionNormal*3;
                anchorY = dimensionNormal*3+paddingTop(holder,mode);
                holder.setSize(anchorX, anchorY);
                return Pair.create(holder.width(),holder.height());
            }
        },
        /**
         * The head is a 2u x 2u square at the top left with item 1 to its right. At ratio 0.5 or
         * less item 1 is u x 2u, and items 2, 3 and 4 form the bottom row at x, x+u and x+2u.
         * Above 0.5 item 1 is u x u with item 2 under it at (x+2u, y+u), and the bottom row is
         * item 3 at 2u wide, then item 4. In both shapes the head takes top-left and item 1
         * top-right.
         */
        FIVE {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int[] radii = getRadii(holder.binders);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], 0, 0, 0));
                makeDraw(canvas, holder, 1, mode, radiiOf(0, radii[1], 0, 0));
                if (commonRatio <= 0.5f) {
                    makeDraw(canvas, holder, 2, mode, radiiOf(0, 0, 0, radii[3]));
                    makeDraw(canvas, holder, 3, mode);
                    makeDraw(canvas, holder, 4, mode, radiiOf(0, 0,radii[2], 6));
                }else{
                    makeDraw(canvas, holder, 2, mode);
                    makeDraw(canvas, holder, 3, mode, radiiOf(0, 0, 0, radii[3]));
                    makeDraw(canvas, holder, 4, mode, radiiOf(0, 0, radii[2], 0));
                }
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                anchorX = holder.binder.getBackView().offsetX();
                anchorY = offsetY+paddingTop(holder,mode);
                markOffset(holder, 0, anchorX, anchorY, mode);
                anchorX += dimensionNormal*2;
                markOffset(holder, 1, anchorX, anchorY, mode);
                anchorY += dimensionNormal*2;
                // anchorX is moved back and forth so that both branches end with anchorX at x+2u
                // and anchorY at y+2u, which is where item 4 goes.
                if (commonRatio <= 0.5f) {
                    markOffset(holder, 2, anchorX -dimensionNormal*2, anchorY, mode);
                    anchorX -= dimensionNormal*2;
                    markOffset(holder, 3, anchorX +dimensionNormal, anchorY, mode);
                    anchorX += dimensionNormal*2;
                }else{
                    anchorY-=dimensionNormal;
                    markOffset(holder, 2, anchorX, anchorY, mode);
                    anchorY += dimensionNormal;
                    anchorX -= dimensionNormal*2;
                    markOffset(holder, 3, anchorX, anchorY, mode);
                    anchorX += dimensionNormal*2;
                }
                markOffset(holder, 4,anchorX, anchorY, mode);
                return super.layout(holder, mode, offsetY);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                markSize(holder,0, dimensionNormal*2, dimensionNormal*2, mode);
                if (commonRatio <= 0.5f) {
                    markSize(holder,1, dimensionNormal, dimensionNormal*2, mode);
                    markSize(holder,3, dimensionNormal, dimensionNormal, mode);
                }else{
                    markSize(holder,1, dimensionNormal, dimensionNormal, mode);
                    markSize(holder,3, dimensionNormal*2, dimensionNormal, mode);
                }
                markSize(holder,2, dimensionNormal, dimensionNormal, mode);
                markSize(holder,4, dimensionNormal, dimensionNormal, mode);
                anchorX = dimensionNormal*3;
                anchorY = dimensionNormal*3+paddingTop(holder,mode);
                holder.setSize(anchorX, anchorY);
                return Pair.create(holder.width(),holder.height());
            }
        },
        /**
         * Fixed shape whatever the ratio: the head is 2u x 2u at the top left, items 1 and 2 stack
         * at u x u in the right column at y and y+u, and items 3, 4 and 5 fill the bottom row at
         * y+2u. Corners go to items 0, 1, 3 and 5.
         */
        SIX {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int[] radii = getRadii(holder.getBinders());
                makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], 0, 0, 0));
                makeDraw(canvas, holder, 1, mode, radiiOf(0,radii[1], 0, 0));
                makeDraw(canvas, holder, 2, mode);
                makeDraw(canvas, holder, 3, mode, radiiOf(0, 0, 0, radii[3]));
                makeDraw(canvas, holder, 4, mode);
                makeDraw(canvas, holder, 5, mode, radiiOf( 0, 0,radii[2], 0));
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                anchorX = holder.binder.getBackView().offsetX();
                anchorY = offsetY+paddingTop(holder,mode);
                markOffset(holder, 0, anchorX, anchorY, mode);
                anchorX += dimensionNormal*2;
                markOffset(holder, 1, anchorX, anchorY, mode);
                markOffset(holder, 2, anchorX, anchorY+dimensionNormal, mode);
                anchorY+=dimensionNormal*2;
                markOffset(holder, 3, anchorX-dimensionNormal*2, anchorY, mode);
                markOffset(holder, 4, anchorX-dimensionNormal, anchorY, mode);
                markOffset(holder, 5, anchorX, anchorY, mode);
                return super.layout(holder, mode, offsetY);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                markSize(holder,0, dimensionNormal*2, dimensionNormal*2, mode);
                markSize(holder,1, dimensionNormal, dimensionNormal, mode);
                markSize(holder,2, dimensionNormal, dimensionNormal, mode);
                markSize(holder,3, dimensionNormal, dimensionNormal, mode);
                markSize(holder,4, dimensionNormal, dimensionNormal, mode);
                markSize(holder,5, dimensionNormal, dimensionNormal, mode);
                anchorX = dimensionNormal*3;
                anchorY = dimensionNormal*3+paddingTop(holder,mode);
                holder.setSize(anchorX, anchorY);
                return Pair.create(holder.width(),holder.height());
            }
        },
        /**
         * The top 3u x 3u block is laid out as in FOUR, chosen by the head's ratio, and items 4, 5
         * and 6 add a fourth row at y+3u, so the group is 3u x 4u. The bottom corners move to
         * items 4 and 6, and item 1 gets a corner only below ratio 1.
         */
        SEVEN {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int[] radii = getRadii(holder.binders);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                if (commonRatio >= 1) {
                    makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], radii[1], 0, 0));
                    makeDraw(canvas, holder, 1, mode);
                } else {
                    makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], 0, 0, 0));
                    makeDraw(canvas, holder, 1, mode, radiiOf( 0, radii[1], 0, 0));
                }
                makeDraw(canvas, holder, 2, mode);
                makeDraw(canvas, holder, 3, mode);
                makeDraw(canvas, holder, 4, mode, radiiOf(0, 0, 0, radii[3]));
                makeDraw(canvas, holder, 5, mode);
                makeDraw(canvas, holder, 6, mode, radiiOf(0, 0,radii[2], 0));
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);

                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                anchorX = holder.binder.getBackView().offsetX();
                anchorY = offsetY+paddingTop(holder,mode);
                markOffset(holder, 0, anchorX, anchorY, mode);
                if (commonRatio >= 1) {
                    anchorY +=dimensionNormal*2;
                    markOffset(holder, 1, anchorX, anchorY, mode);
                    anchorX+=dimensionNormal;
                    markOffset(holder, 2, anchorX, anchorY, mode);
                    anchorX+=dimensionNormal;
                    markOffset(holder, 3, anchorX, anchorY, mode);
                }else{
                    anchorX+=dimensionNormal*2;
                    markOffset(holder, 1, anchorX, anchorY, mode);
                    anchorY+=dimensionNormal;
                    markOffset(holder, 2, anchorX, anchorY, mode);
                    anchorY+=dimensionNormal;
                    markOffset(holder, 3, anchorX, anchorY, mode);
                }
                // Both branches leave anchorY at y+2u, so one more u reaches the fourth row, and
                // anchorX is reset to the left edge before items 4 to 6.
                anchorY+=dimensionNormal;
                anchorX -= dimensionNormal*2;
                markOffset(holder, 4, anchorX, anchorY, mode);

                anchorX += dimensionNormal;
                markOffset(holder, 5, anchorX, anchorY, mode);

                anchorX += dimensionNormal;
                markOffset(holder, 6, anchorX, anchorY, mode);
                return super.layout(holder, mode, offsetY);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                if (commonRatio >= 1) {
                    markSize(holder,0, dimensionNormal*3, dimensionNormal*2, mode);
                }else{
                    markSize(holder,0, dimensionNormal*2, dimensionNormal*3, mode);
                }
                markSize(holder,1, dimensionNormal, dimensionNormal, mode);
                markSize(holder,2, dimensionNormal, dimensionNormal, mode);
                markSize(holder,3, dimensionNormal, dimensionNormal, mode);
                markSize(holder,4, dimensionNormal, dimensionNormal, mode);
                markSize(holder,5, dimensionNormal, dimensionNormal, mode);
                markSize(holder,6, dimensionNormal, dimensionNormal, mode);
                anchorX = dimensionNormal*3;
                anchorY = dimensionNormal*4+paddingTop(holder,mode);
                holder.setSize(anchorX, anchorY);
                return Pair.create(holder.width(),holder.height());
            }
        },
        /**
         * The top 3u x 3u block follows FIVE with the same 0.5 ratio split, and items 5, 6 and 7
         * add a fourth row at y+3u for a 3u x 4u group. Only the head, item 1, item 5 and item 7
         * get rounded corners.
         */
        EIGHT {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int[] radii = getRadii(holder.binders);
                makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], 0, 0, 0));
                makeDraw(canvas, holder, 1, mode, radiiOf( 0, radii[1], 0, 0));
                makeDraw(canvas, holder, 2, mode);
                makeDraw(canvas, holder, 3, mode);
                makeDraw(canvas, holder, 4, mode);
                makeDraw(canvas, holder, 5, mode, radiiOf(0, 0, 0, radii[3]));
                makeDraw(canvas, holder, 6, mode);
                makeDraw(canvas, holder, 7, mode,radiiOf(0, 0,radii[2], 0));
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                anchorX = holder.binder.getBackView().offsetX();
                anchorY = offsetY+paddingTop(holder,mode);
                markOffset(holder, 0, anchorX, anchorY, mode);
                anchorX += dimensionNormal*2;
                markOffset(holder, 1, anchorX,anchorY , mode);
                anchorY += dimensionNormal*2;
                if (commonRatio <= 0.5f) {
                    markOffset(holder, 2, anchorX - dimensionNormal * 2, anchorY, mode);
                    anchorX -= dimensionNormal * 2;
                    markOffset(holder, 3, anchorX + dimensionNormal, anchorY, mode);
                    anchorX += dimensionNormal * 2;
                }else{
                    anchorY-=dimensionNormal;
                    markOffset(holder, 2, anchorX, anchorY, mode);
                    anchorY += dimensionNormal;
                    anchorX -= dimensionNormal * 2;
                    markOffset(holder, 3, anchorX, anchorY, mode);
                    anchorX += dimensionNormal * 2;
                }
                // After either branch anchorX is back at x+2u and anchorY at y+2u, so item 4 lands
                // at the right end of the third row before the fourth row starts.
                markOffset(holder, 4, anchorX, anchorY, mode);
                anchorY += dimensionNormal;
                anchorX -= dimensionNormal*2;
                markOffset(holder, 5, anchorX, anchorY, mode);
                anchorX += dimensionNormal;
                markOffset(holder, 6, anchorX, anchorY, mode);
                anchorX += dimensionNormal;
                markOffset(holder, 7, anchorX, anchorY, mode);
                return super.layout(holder, mode, offsetY);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                if (commonRatio <= 0.5f) {
                    markSize(holder,0, dimensionNormal*2, dimensionNormal*2, mode);
                    markSize(holder,1, dimensionNormal, dimensionNormal*2, mode);
                    markSize(holder,3, dimensionNormal, dimensionNormal, mode);
                }else{
                    markSize(holder,0, dimensionNormal*2, dimensionNormal*2, mode);
                    markSize(holder,1, dimensionNormal, dimensionNormal, mode);
                    markSize(holder,3, dimensionNormal*2, dimensionNormal, mode);
                }
                markSize(holder,2, dimensionNormal, dimensionNormal, mode);
                markSize(holder,4, dimensionNormal, dimensionNormal, mode);
                markSize(holder,5, dimensionNormal, dimensionNormal, mode);
                markSize(holder,6, dimensionNormal, dimensionNormal, mode);
                markSize(holder,7, dimensionNormal, dimensionNormal, mode);
                anchorX = dimensionNormal*3;
                anchorY = dimensionNormal*4+paddingTop(holder,mode);
                holder.setSize(anchorX, anchorY);
                return Pair.create(holder.width(),holder.height());
            }
        },
        /**
         * Fixed shape: head 2u x 2u, items 1 and 2 in the right column, items 3 to 5 in the row at
         * y+2u and items 6 to 8 in the row at y+3u, for a 3u x 4u group. The bottom corners go to
         * items 6 and 8.
         */
        NINE {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int[] radii = getRadii(holder.binders);
                makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], 0, 0, 0));
                makeDraw(canvas, holder, 1, mode, radiiOf( 0, radii[1], 0, 0));
                makeDraw(canvas, holder, 2, mode);
                makeDraw(canvas, holder, 3, mode);
                makeDraw(canvas, holder, 4, mode);
                makeDraw(canvas, holder, 5, mode);
                makeDraw(canvas, holder, 6, mode, radiiOf(0, 0, 0, radii[3]));
                makeDraw(canvas, holder, 7, mode);
                makeDraw(canvas, holder, 8, mode,radiiOf( 0, 0,radii[2], 0));
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                anchorX = holder.binder.getBackView().offsetX();
                anchorY = offsetY+paddingTop(holder,mode);
                markOffset(holder, 0, anchorX, anchorY, mode);
                anchorX += dimensionNormal*2;
                markOffset(holder, 1, anchorX, anchorY, mode);
                anchorY += dimensionNormal;
                markOffset(holder, 2, anchorX, anchorY, mode);
                anchorY += dimensionNormal;
                anchorX -= dimensionNormal*2;
                markOffset(holder, 3, anchorX, anchorY, mode);
                anchorX += dimensionNormal;
                markOffset(holder, 4, anchorX, anchorY, mode);
                anchorX += dimensionNormal;
                markOffset(holder, 5, anchorX, anchorY, mode);
                anchorY += dimensionNormal;
                anchorX -= dimensionNormal*2;
                markOffset(holder, 6, anchorX, anchorY, mode);
                anchorX += dimensionNormal;
                markOffset(holder, 7, anchorX, anchorY, mode);
                anchorX += dimensionNormal;
                markOffset(holder, 8, anchorX, anchorY, mode);
                return super.layout(holder, mode, offsetY);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                markSize(holder,0, dimensionNormal*2, dimensionNormal*2, mode);
                markSize(holder,1, dimensionNormal, dimensionNormal, mode);
                markSize(holder,2, dimensionNormal, dimensionNormal, mode);
                markSize(holder,3, dimensionNormal, dimensionNormal, mode);
                markSize(holder,4, dimensionNormal, dimensionNormal, mode);
                markSize(holder,5, dimensionNormal, dimensionNormal, mode);
                markSize(holder,6, dimensionNormal, dimensionNormal, mode);
                markSize(holder,7, dimensionNormal, dimensionNormal, mode);
                markSize(holder,8, dimensionNormal, dimensionNormal, mode);
                anchorX = dimensionNormal*3;
                anchorY = dimensionNormal*4+paddingTop(holder,mode);
                holder.setSize(anchorX, anchorY);
                return Pair.create(holder.width(),holder.height());
            }
        },
        /**
         * The head and items 1 to 3 fill the top 3u x 3u as in FOUR, split on ratio 1, and two
         * full rows follow: items 4 to 6 at y+3u and items 7 to 9 at y+4u, for a 3u x 5u group.
         * The bottom corners go to items 7 and 9.
         */
        TEN {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int[] radii = getRadii(holder.binders);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                if (commonRatio >= 1) {
                    makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], radii[1], 0, 0));
                    makeDraw(canvas, holder, 1, mode);
                } else {
                    makeDraw(canvas, holder, 0, mode, radiiOf(radii[0], 0, 0, 0));
                    makeDraw(canvas, holder, 1, mode, radiiOf( 0, radii[1], 0, 0));
                }
                makeDraw(canvas, holder, 2, mode);
                makeDraw(canvas, holder, 3, mode);
                makeDraw(canvas, holder, 4, mode);
                makeDraw(canvas, holder, 5, mode);
                makeDraw(canvas, holder, 6, mode);
                makeDraw(canvas, holder, 7, mode, radiiOf(0, 0, 0, radii[3]));
                makeDraw(canvas, holder, 8, mode);
                makeDraw(canvas, holder, 9, mode,radiiOf( 0, 0,radii[2], 0));
            }

            @Override
            public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
                int anchorX;
                int anchorY;
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                anchorX = holder.binder.getBackView().offsetX();
                anchorY = offsetY+paddingTop(holder,mode);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();

                markOffset(holder, 0, anchorX, anchorY, mode);
                if (commonRatio >= 1) {
                    markOffset(holder, 1, anchorX, anchorY + dimensionNormal*2, mode);
                    markOffset(holder, 2, anchorX + dimensionNormal, anchorY + dimensionNormal*2, mode);
                }else{
                    markOffset(holder, 1, anchorX + dimensionNormal*2, anchorY, mode);
                    markOffset(holder, 2, anchorX + dimensionNormal*2, anchorY + dimensionNormal, mode);
                }
                anchorY += dimensionNormal*2;
                markOffset(holder, 3, anchorX + dimensionNormal*2, anchorY, mode);
                anchorY += dimensionNormal;
                markOffset(holder, 4, anchorX, anchorY, mode);
                markOffset(holder, 5, anchorX + dimensionNormal, anchorY, mode);
                markOffset(holder, 6, anchorX + dimensionNormal*2, anchorY, mode);
                anchorY += dimensionNormal;
                markOffset(holder, 7, anchorX, anchorY, mode);
                markOffset(holder, 8, anchorX + dimensionNormal, anchorY, mode);
                markOffset(holder, 9, anchorX + dimensionNormal*2, anchorY, mode);
                return super.layout(holder, mode, offsetY);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
                int dimensionNormal = normalSize(holder.binder.isForLink(),holder.position);
                ViewBinder first = holder.binders.get(0);
                float commonRatio = first.getAspectRatio();
                if (commonRatio >= 1) {
                    markSize(holder,0, dimensionNormal*3, dimensionNormal*2, mode);
                }else{
                    markSize(holder,0, dimensionNormal*2, dimensionNormal*3, mode);
                }
                markSize(holder,1, dimensionNormal, dimensionNormal, mode);
                markSize(holder,2, dimensionNormal, dimensionNormal, mode);
                markSize(holder,3, dimensionNormal, dimensionNormal, mode);
                markSize(holder,4, dimensionNormal, dimensionNormal, mode);
                markSize(holder,5, dimensionNormal, dimensionNormal, mode);
                markSize(holder,6, dimensionNormal, dimensionNormal, mode);
                markSize(holder,7, dimensionNormal, dimensionNormal, mode);
                markSize(holder,8, dimensionNormal, dimensionNormal, mode);
                markSize(holder,9, dimensionNormal, dimensionNormal, mode);
                // The size is computed from normalSize again instead of the local unit; both give
                // the same u, so the group is 3u wide and 5u plus padding tall.
                holder.setSize(normalSize(holder.binder.isForLink(),holder.position)*3, normalSize(holder.binder.isForLink(),holder.position)*5+paddingTop(holder,mode));
                return Pair.create(holder.width(),holder.height());
            }
        };

        /**
         * Indexed by item count: counts 0 and 1 map to INVALID and counts 2 to 10 to the grid of
         * that size; typeof sends 11 or more to INVALID as well.
         */
        private static final AmountMode[] map = new AmountMode[]{INVALID, INVALID, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN};

        protected static int normalSize(boolean forLink, int position) {
            // The grid cell unit u is the panel width for the link flag and the holder's position;
            // every grid size and offset is a multiple of it.
            return BaseLayout.getPanelWidth(forLink,position);
        }

        protected static int dimenUnit(boolean forLink, int position) {
            // One and a half cells, used only by TWO: 3u >> 1 halves and rounds down, so u 101
            // gives 303 >> 1 = 151.
            return normalSize(forLink, position) * 3 >> 1;
        }

        @NonNull
        protected static AmountMode typeof(int count) {
            if (count >= map.length) {
                return INVALID;
            }
            return map[count];
        }

        protected static int[] getRadii(List<MessageItemModel> binders) {
            // The outer corner radii come from the head only: no media gives zeros, a link head
            // gets dp4 on all four corners, and otherwise the media view's own radii are used. A
            // single-value array is spread to all four corners; a longer array is returned as the
            // same instance, and draw reads its entries 0 to 3 in top-left, top-right,
            // bottom-right, bottom-left order.
            if (binders.get(0).getMediaBiv() == null) {
                return new int[]{0, 0, 0, 0};
            }
            ViewBinder startBinder = binders.get(0);
            if (startBinder.isForLink()) {
                return new int[]{BaseLayout.getDp4(), BaseLayout.getDp4(), BaseLayout.getDp4(), BaseLayout.getDp4()};
            }
            int[] arr = binders.get(0).getMediaBiv().getRadii();
            if(arr==null){
                return new int[]{0,0,0,0};
            }
            if(arr.length<=1){
                int single = arr[0];
                return new int[]{single,single,single,single};
            }
            return arr;
        }

        protected static void makeDraw(@NonNull Canvas canvas, @NonNull MediaGroupView holder, int index, @NonNull UiMode.LayoutMode mode, int... radii) {
            // Grid drawing differs from the outer makeDraw: only media overlays and the discussion
            // view are drawn, no caption. A call without radii writes zeros into the shared array,
            // so inner cells get square corners. Unqualified makeDraw, markOffset and markSize
            // calls inside the AmountMode constants resolve to these inherited statics, not to the
            // outer ones.
            int[] radiiVal = radii;
            if(radiiVal == null || radiiVal.length<=0){
                radiiVal = radiiOf(0, 0, 0, 0);
            }
            AbstractFileModelView dataView = holder.binders.get(index).getMediaBiv();
            if(dataView!=null) {
                dataView.drawOverlays(canvas, radiiVal);
            }
            MessageInnerView discussView = holder.binders.get(index).getDiscussView();
            if (discussView != null) {
                discussView.drawInner(mode,canvas);
            }
        }

        protected static void markOffset(@NonNull MediaGroupView holder, int index, int baseX, int baseY, @NonNull UiMode.LayoutMode mode) {
            // Places one grid cell at (baseX, baseY). An item without media places its tombstone
            // view there if it has one; otherwise the media view is moved and its discussion view
            // is laid out with offset 0. Nothing is returned, because the grid layouts compute
            // every position from the cell unit.
            ViewBinder listBinder = holder.binders.get(index);
            AbstractFileModelView dataView = listBinder.getMediaBiv();
            if(dataView==null){
                ModelTombstoneView tombstoneView = listBinder.getInnerView(ModelTombstoneView.class);
                if(tombstoneView!=null) {
                    tombstoneView.offset(baseX, baseY);
                }
                return;
            }
            dataView.offset(baseX,baseY);
            MessageInnerView discussView = dataView.getBinder().getDiscussView();
            if (discussView != null) {
                discussView.layoutWithMode(mode, 0);
            }
        }

        protected static void markSize(@NonNull MediaGroupView holder, int index, int newWidth, int newHeight, @NonNull UiMode.LayoutMode mode) {
            // Sets one cell to newWidth x newHeight, on the tombstone view when the item has no
            // media; otherwise on the media view, after which every non-null outer view of the
            // media's binder that supports the GROUP origin type is measured.
            AbstractFileModelView dataView = holder.binders.get(index).getMediaBiv();
            if(dataView==null){
                ModelTombstoneView tombstoneView = holder.binders.get(index).getInnerView(ModelTombstoneView.class);
                if(tombstoneView!=null) {
                    tombstoneView.setSize(newWidth, newHeight);
                }
                return;
            }
            dataView.setSize(newWidth,newHeight);
            for(MessageInnerView view:dataView.getBinder().getOuters()){
                if(view==null){
                    continue;
                }
                if(view.supportsOriginType(UiMode.OriginType.GROUP)){
                    view.measureWithMode(mode);
                }
            }
        }

        @Override
        public int paddingTop(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
            // The dp4 top padding applies only in NORMAL layout mode, and only when the head can
            // show an avatar or this group is not the head's first inner view; every grid from TWO
            // to TEN adds it to the height in measure and to the starting y in layout.
            return mode == UiMode.LayoutMode.NORMAL &&(holder.binder.canShowAvatar() || holder.binder.firstInner() != holder) ? BaseLayout.getDp4() : 0;
        }

        @Override
        public int paddingBottom(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public int layout(@NonNull MediaGroupView holder, @NonNull UiMode.LayoutMode mode, int offsetY) {
            // Shared last step of the grid layouts: cells are placed first, then the group moves
            // to the head back view's x and offsetY, and the returned value is the y just below
            // the group.
            holder.offset(holder.binder.getBackView().offsetX(),offsetY);
            return offsetY + holder.height();
        }
    }

}
