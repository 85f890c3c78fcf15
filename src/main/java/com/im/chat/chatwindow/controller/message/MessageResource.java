/*
 * Keeps chat message items in a list sorted by a combined id sign, in ascending order or in
 * descending order when reverse is set, and reports structural changes to weakly held RecyclerView
 * observers. Insertions and removals first relink the grouping of neighbouring items through
 * checkSibling, then change the list, then notify observers, so observers see items whose grouping
 * is already updated. The shared MessageStorage supplies the conversation or discussion context
 * and is given the list when it becomes empty. Alongside the items, the list tracks top and bottom
 * flags, a trailing secured-title item, the original id borders and tickle ranges of signs.
 */
package com.im.chat.chatwindow.controller.message;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.RowDiscussion;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;
import com.im.chat.chatwindow.list.ChatMessageItem;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.union.media.MediaGroupView;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

public class MessageResource extends ArrayList<MessageItemModel> {
    /**
     * Backed by a WeakHashMap, so an observer that is no longer referenced elsewhere drops out
     * without removeObserver. Notifications iterate a snapshot, so callbacks may add or remove
     * observers.
     */
    private final Set<RecyclerView.AdapterDataObserver> observers = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean reachTop = false;
    private boolean reachBottom = false;
    private final MessageStorage storage;
    /**
     * Flips the comparison used for searching, sorting and edge checks, so the list is held in
     * descending sign order when true.
     */
    private final boolean reverse;
    /**
     * Signs of the first and last source messages, later widened by checkOriginBorder. Only the
     * constructor that takes a source list fills them; the other constructor leaves both null.
     */
    private final Border[] originBorder = new Border[2];
    /**
     * Closed sign ranges spanning from a marked item to its neighbours; addTickle fills them and
     * containsTickle queries them.
     */
    private final RangeSet<Long> tickles = TreeRangeSet.create();

    protected static class Border {
        public long sign;

        public Border(long value) {
            sign = value;
        }

        /**
         * On a tie, max returns a and min returns b.
         */
        public static Border max(@NonNull Border a, @NonNull Border b) {
            return a.compare(b) < 0 ? b : a;
        }

        public static Border min(@NonNull Border a, @NonNull Border b) {
            return a.compare(b) >= 0 ? b : a;
        }

        public int compare(@NonNull Border another) {
            return Long.compare(sign, another.sign);
        }
    }

    public MessageResource(MessageStorage storage, boolean reverse) {
        this.storage = storage;
        this.reverse = reverse;
    }

    public MessageResource(@NonNull MessageStorage storage, @NonNull List<DefaultImplMessage> source, boolean reverse) {
        this(storage, reverse);
        // source must not be empty, because the borders are read from its first and last entries.
        initOriginBorder(source);
        // Walks the source from its end. buildGroupedAt may fold several messages into one model
        // and report an index to resume from; the loop's decrement then continues just below that
        // index. A message that throws is logged and skipped.
        for (int index = source.size() - 1; index >= 0; index--) {
            try {
                final Pair<MessageItemModel, Integer> grouped = MessageItemModel.buildGroupedAt(source, storage, index);
                if (null != grouped.first) {
                    add(grouped.first);
                    if (null != grouped.second) {
                        index = grouped.second;
                    }
                }
            } catch (Exception e) {
                Utilities.e(e);
            }
        }
    }

    /**
     * Runs before the model is inserted at index, so get(index) is the item that will follow the
     * model and get(index - 1) the one that will precede it. Inserting at the front makes the
     * model a group end. Inserting at the back gives the model a time header, makes it a group
     * start, links it to the previous item and refreshes that item.
     */
    private void addCheck(int index, @NonNull MessageItemModel model) {
        final RowDiscussion discussion = storage.getDiscussion();
        final boolean checkHead = valid(index);
        final boolean checkTail = valid(index - 1);
        if (checkHead && checkTail) {
            get(index).checkSibling(model, true, discussion);
            model.checkSibling(get(index - 1), false, discussion);
        } else if (checkHead) {
            get(index).checkSibling(model, true, discussion);
            model.setGroupingEnd();
        } else if (checkTail) {
            ViewBinder.OuterType.TIME.build(model);
            model.setGroupingStart();
            model.checkSibling(get(index - 1), false, discussion);
            notifyChanged(index - 1, 1);
        }
    }

    /**
     * Packs subId into the low 12 bits: messageId 5 and subId 3 give 5 * 4096 + 3 = 20483. Mention
     * lists sort by messageId alone.
     */
    public static long combine(long messageId, long subId, boolean forMentions) {
        if (forMentions) {
            return messageId;
        }
        return (messageId << 12) | subId;
    }

    /**
     * Key built from the referenced dialog id and the referenced message id, joined by an
     * underscore.
     */
    public static String combineMention(MessageItemModel model) {
        return String.format(Locale.US, "%s_%d", model.getContent().getReferenceDialogId(), model.getContent().getReferenceMsgId());
    }

    public static int compare(@NonNull MessageItemModel model, long sign) {
        // An item in a media group is compared through the group rather than on its own.
        final MediaGroupView group = model.getMediaGroupView();
        return null != group ? group.compareToMsgId(sign) : model.compareTo(sign);
    }

    private void initOriginBorder(@NonNull List<DefaultImplMessage> source) {
        final DefaultImplMessage min = source.get(0);
        originBorder[0] = new Border(combine(min.getMsgServerId(), min.getSubId(), storage.isForMentions()));
        final DefaultImplMessage max = source.get(source.size() - 1);
        originBorder[1] = new Border(combine(max.getMsgServerId(), max.getSubId(), storage.isForMentions()));
    }

    /**
     * True for a discussion list that holds only a reply-top item while the discussion reports no
     * replies; reduceSize then clears everything.
     */
    private boolean isOnlyReplyTop() {
        return storage.getDiscussion() != null && size() == 1 && get(0).isReplyTop() && storage.getDiscussion().getTotalCount() == 0;
    }

    private void notifyInserted(int position, int range) {
        final List<RecyclerView.AdapterDataObserver> snapshot = Utilities.getSnapshot(observers);
        for (final RecyclerView.AdapterDataObserver observer : snapshot) {
            observer.onItemRangeInserted(position, range);
        }
    }

    private void notifyRemoved(int begin, int range) {
        final List<RecyclerView.AdapterDataObserver> snapshot = Utilities.getSnapshot(observers);
        for (final RecyclerView.AdapterDataObserver observer : snapshot) {
            observer.onItemRangeRemoved(begin, range);
        }
    }

    /**
     * Runs while the item at index is still present, so index - 1 and index + 1 name its
     * neighbours. When both remain, the later one is linked to the earlier and the earlier is
     * refreshed if checkSibling returns true. Removing the front item makes the next one a group
     * end. Removing the back item makes the previous one a group start; in scheduled or combined
     * lists it instead rebuilds that item's time header, resets its group mode, relinks it to
     * index - 2 and refreshes it.
     */
    private void removeCheck(int index) {
        final boolean checkHead = valid(index + 1);
        final boolean checkTail = valid(index - 1);
        if (checkHead && checkTail) {
            if (get(index + 1).checkSibling(get(index - 1), false, storage.getDiscussion())) {
                notifyChanged(index - 1, 1);
            }
        } else if (checkHead) {
            get(index + 1).setGroupingEnd();
        } else if (checkTail) {
            if (storage.isForScheduled() || storage.isForCombined()) {
                ViewBinder.OuterType.TIME.build(get(index - 1));
                get(index - 1).updateGroupMode((byte) 0);
                if (valid(index - 2)) {
                    get(index - 1).checkSibling(get(index - 2), false, storage.getDiscussion());
                }
                notifyChanged(index - 1, 1);
            } else {
                get(index - 1).setGroupingStart();
            }
        }
    }

    /**
     * Only another MessageResource is accepted. Before the block goes in, its edges are linked to
     * the items that will border it. At index 0, the current first item is linked to the block's
     * last. At the end, the block's first is linked to the current last, which is refreshed
     * afterwards. In the middle, both sides are linked and the preceding item is refreshed.
     */
    @Override
    public boolean addAll(int index, @NonNull Collection<? extends MessageItemModel> collection) {
        Utilities.checkArgument(collection instanceof MessageResource, "Invalid collection");
        if (collection.isEmpty()) {
            return false;
        }
        int notifyIndex = -1;
        final MessageResource source = (MessageResource) collection;
        final RowDiscussion discussion = storage.getDiscussion();
        if (!isEmpty()) {
            if (index == 0) {
                first().checkSibling(source.last(), true, discussion);
            } else if (index == size()) {
                notifyIndex = index - 1;
                source.first().checkSibling(last(), true, discussion);
            } else {
                if (valid(index)) {
                    get(index).checkSibling(source.last(), true, discussion);
                } else {
                    source.last().setGroupingStart();
                }
                notifyIndex = index - 1;
                if (valid(notifyIndex)) {
                    source.first().checkSibling(get(notifyIndex), true, discussion);
                } else {
                    source.first().setGroupingStart();
                    notifyIndex = -1;
                }
            }
        }
        // The insert notice goes out before the neighbour refresh; notifyIndex lies below index,
        // so it still names the item preceding the block.
        final boolean result = super.addAll(index, collection);
        notifyInserted(index, collection.size());
        if (valid(notifyIndex)) {
            notifyChanged(notifyIndex, 1);
        }
        return result;
    }

    /**
     * Inserts the model at its sorted position and returns that position. If an item with the same
     * sign is present, nothing is added and the existing index is returned. The empty case resets
     * the group mode and skips the grouping logic in add(int, model).
     */
    public int addModel(@NonNull MessageItemModel model) {
        if (isEmpty()) {
            model.updateGroupMode((byte) 0);
            super.add(model);
            notifyInserted(0, 1);
            return 0;
        }
        final int index = index(model);
        if (valid(index)) {
            return index;
        }
        // A miss is encoded as -(insertion point) - 1, so a result of -3 means insert at 2.
        final int offset = index * -1 - 1;
        add(offset, model);
        return offset;
    }

    public void addObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        Utilities.assertMainThread();
        observers.add(observer);
    }

    /**
     * Appends a title item at the end of the list. Quick-reply lists get a synthetic system
     * message with server id -1. Plain conversation lists get the conversation's secure title
     * unless the last item already is one. Discussion, scheduled and combined lists get nothing.
     */
    public void addSecuredTitle() {
        if (storage.isForQuickReply()) {
            final DefaultImplMessage message = new DefaultImplMessage(storage.getAccountId());
            message.setSessionId("");
            message.setDialogId(storage.getDialogId());
            message.setMsgServerId(-1L);
            message.setMsgStatusEnum(MsgStatusEnum.success);
            message.setMsgType(MsgTypeEnum.system.getValue());
            MsgManager.getInstance(storage.getAccountId()).assignUuid(message, message.getMsgServerId(), 0L);
            add(MessageItemModel.createDefault(message, UiMode.MsgPlaceType.QUICK_REPLY));
        } else if (!storage.isForDiscussion() && !storage.isForScheduled() && !storage.isForCombined() && (isEmpty() || !last().isSecureMessage())) {
            add(MessageItemModel.fromConversation(storage.getConversation()));
        }
    }

    public void addTickle(int index) {
        if (!valid(index)) return;
        // The larger of the content sign and the model's own sign serves as this item's end of
        // each range.
        final long current = Math.max(combine(get(index).getContent().getMsgServerId(), get(index).getContent().getSubId(), storage.isForMentions()), combine(get(index)));
        if (valid(index - 1)) {
            final long last = combine(get(index - 1));
            // Each range is ordered min to max, so any sign between this item and a neighbour,
            // inclusive, counts as tickled.
            tickles.add(Range.closed(Math.min(current, last), Math.max(current, last)));
        }
        if (valid(index + 1)) {
            final long next = combine(get(index + 1));
            tickles.add(Range.closed(Math.min(current, next), Math.max(current, next)));
        }
    }

    /**
     * Re-evaluates the links on both sides of index. It refreshes index when the following item's
     * checkSibling returns true, and index - 1 when this item's checkSibling returns true.
     */
    public void checkGroup(int index) {
        final boolean checkHead = valid(index + 1);
        final boolean checkTail = valid(index - 1);
        if (checkHead && get(index + 1).checkSibling(get(index), false, storage.getDiscussion())) {
            notifyChanged(index, 1);
        }
        if (checkTail && get(index).checkSibling(get(index - 1), false, storage.getDiscussion())) {
            notifyChanged(index - 1, 1);
        }
    }

    /**
     * Widens the borders so they include this message's sign; it relies on the borders set by the
     * list-taking constructor.
     */
    protected void checkOriginBorder(long messageId, long subId) {
        originBorder[0].sign = Math.min(originBorder[0].sign, combine(messageId, subId, storage.isForMentions()));
        originBorder[1].sign = Math.max(originBorder[1].sign, combine(messageId, subId, storage.isForMentions()));
    }

    /**
     * Returns false and changes nothing unless the top was reached or the secured title is the
     * only item. Otherwise it drops the trailing title and clears the flag; if the list is then
     * empty, it passes the list to storage and drops all observers.
     */
    public boolean clearReachTop() {
        if (!isReachTop() && !isOnlySecuredTitle()) {
            return false;
        }
        clearSecuredTitle();
        reachTop = false;
        if (isEmpty()) {
            storage.resolveEmpty(this);
            observers.clear();
        }
        return true;
    }

    public void clearSecuredTitle() {
        if (!isEmpty() && last().isSecureMessage()) {
            remove(size() - 1);
        }
    }

    /**
     * Tells where sign falls relative to the stored span, using the first item's group head at the
     * start of the list. Without reverse and with items spanning 100 to 200, sign 50 gives 1, sign
     * 250 gives -1 and sign 150 gives 0. Reverse negates the results for signs outside the span,
     * and an empty list answers -1.
     */
    public final int compareTo(long sign) {
        if (isEmpty()) {
            return -1;
        }
        final ChatMessageItem model = reverse ? first().getGroupHead() : last();
        final ChatMessageItem edge = reverse ? last() : first().getGroupHead();
        if (edge.compareTo(sign) > 0) {
            return reverse ? -1 : 1;
        }
        if (model.compareTo(sign) < 0) {
            return (reverse ? -1 : 1) * -1;
        }
        //target inside the resource
        return 0;
    }

    /**
     * Membership is decided by combined sign through binary search, not by equals.
     */
    @Override
    public boolean contains(@Nullable Object model) {
        if (!(model instanceof MessageItemModel)) {
            return false;
        }
        return valid(index(((MessageItemModel) model)));
    }

    public boolean containsObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        return observers.contains(observer);
    }

    public boolean containsTickle(int index) {
        // The item counts as tickled if either its own sign or its content's sign lies in any
        // stored range.
        final long position = combine(get(index));
        final long sign = combine(get(index).getContent().getMsgServerId(), get(index).getContent().getSubId(), storage.isForMentions());
        return tickles.contains(position) || tickles.contains(sign);
    }

    @NonNull
    public final MessageItemModel first() {
        return get(0);
    }

    public final void foreach(@NonNull final Consumer<MessageItemModel> consumer) {
        Utilities.assertMainThread();
        for (int index = 0; index < size(); ++index) {
            consumer.accept(get(index));
        }
    }

    /**
     * The smaller border is excluded and the larger is included: borders 10 and 20 give (10, 20].
     */
    public final Range<Long> getBorderRange() {
        final Long start = Math.min(originBorder[0].sign, originBorder[1].sign);
        final Long end = Math.max(originBorder[0].sign, originBorder[1].sign);
        return Range.openClosed(start, end);
    }

    /**
     * Returns (smaller, larger) without reverse and (larger, smaller) with it, matching the list
     * order.
     */
    public final Pair<Border, Border> getOriginBorder() {
        final Pair<Border, Border> borders = Pair.create(Border.max(originBorder[0], originBorder[1]), Border.min(originBorder[0], originBorder[1]));
        return !reverse ? Pair.create(borders.second, borders.first) : borders;
    }

    public final int index(long messageId, long subId) {
        return index(combine(messageId, subId, storage.isForMentions()));
    }

    public boolean isNoObserver() {
        return observers.isEmpty();
    }

    /**
     * Mention lists rely on the reachBottom flag alone. Otherwise, the sign of the group head of
     * the item at index 0 is compared with the discussion's show and first message ids or with the
     * conversation's last message ids. A secure title at index 0 counts as the bottom when the
     * conversation's min sequence is below its max or the conversation was cleared.
     */
    public boolean isNotBottom() {
        if (storage.isForMentions()) {
            return !reachBottom;
        }
        if (isEmpty()) return true;
        if (storage.isForScheduled() || storage.isForCombined()) return false;
        final MessageItemModel model = get(0).getGroupHead();
        if (model.isSecureMessage() && (storage.getConversation().getMinSequence() < storage.getConversation().getMaxSequence() || storage.getConversation().isCleared())) return false;
        long sign = combine(model.getContent().getMsgServerId(), model.getContent().getSubId(), storage.isForMentions());
        // For the first resource, the storage's maximum sign is used when it is larger than the
        // head's sign.
        if (storage.isFirstResource(this)) {
            sign = Math.max(sign, storage.getMaxSign());
        }
        if (storage.isForDiscussion() && storage.getDiscussion() != null) {
            if (size() == 1 && model.isReplyTop()) return false;
            final RowDiscussion discussion = storage.getDiscussion();
            return sign < combine(discussion.getShowMessageId(), discussion.getFirstMessageId(), storage.isForMentions());
        }
        // Splits the sign back into message id (sign >> 12) and sub id (sign & 0xFFF) for the log.
        Utilities.d("check bottom", sign >> 12, sign & 0xFFF, storage.getConversation().getLastMsgServerId(), storage.getConversation().getLastSubId());
        return sign < combine(storage.getConversation().getLastMsgServerId(), storage.getConversation().getLastSubId(), storage.isForMentions());
    }

    public boolean isOnlySecuredTitle() {
        return 1 == size() && last().isSecureMessage();
    }

    public boolean isReachBottom() {
        return !isNotBottom();
    }

    public boolean isReachTop() {
        return reachTop;
    }

    @NonNull
    public final MessageItemModel last() {
        return get(size() - 1);
    }

    protected void notifyChanged() {
        final List<RecyclerView.AdapterDataObserver> snapshot = Utilities.getSnapshot(observers);
        for (final RecyclerView.AdapterDataObserver observer : snapshot) {
            observer.onChanged();
        }
    }

    /**
     * Keeps a window reaching 20 items beyond each side of begin and end. Clearing through subList
     * goes through neither the overridden remove nor any notify call, so observers hear nothing.
     * For example, 200 items with begin 50 and end 80 keep the original positions 30 to 99, which
     * is 70 items. Lists with tickles, a lone reply-top item, or scheduled or combined content are
     * cleared entirely.
     */
    protected void reduceSize(int begin, int end) {
        int stat = Math.max(0, begin - 20);
        int count = Math.min(size(), end + 20);
        if (!tickles.isEmpty() || isOnlyReplyTop() || storage.isForScheduled() || storage.isForCombined()) {
            clear();
            reachTop = false;
            reachBottom = false;
        } else {
            if (stat > 0) {
                subList(0, stat).clear();
                count -= stat;
            }
            // Both flags are reset only when items past count are cut; trimming only the front
            // keeps them.
            if (count < size()) {
                subList(count, size()).clear();
                reachTop = false;
                reachBottom = false;
            }
        }
        boolean dirty = false;
        final Iterator<MessageItemModel> iterator = iterator();
        while (iterator.hasNext()) {
            final MessageItemModel model = iterator.next();
            // An item whose own ids no longer match its content's ids invalidates the window, so
            // the whole list is cleared.
            if (model.getId() != model.getContent().getMsgServerId() || model.getSubId() != model.getContent().getSubId()) {
                clear();
                reachTop = false;
                reachBottom = false;
                return;
            }
            dirty |= model.resetAsNew();
        }
        // Items changed by resetAsNew may be out of order, so the list is re-sorted in the same
        // direction that index() searches.
        if (dirty) {
            Collections.sort(this, (lhs, rhs) -> lhs.compareTo(rhs) * (reverse ? -1 : 1));
        }
    }

    public void removeObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        Utilities.assertMainThread();
        observers.remove(observer);
    }

    public void removeTickle(Range<Long> range) {
        tickles.remove(range);
    }

    public void setReachBottom() {
        reachBottom = true;
    }

    public void setReachTop() {
        if (isReachTop() && !isEmpty() && last().isSecureMessage()) {
            return;
        }
        reachTop = true;
        addSecuredTitle();
    }

    public final boolean valid(int index) {
        return index >= 0 && index < size();
    }

    public static long combine(@NonNull MessageItemModel model) {
        return combine(model.getId(), model.getSubId(), model.isForMentions());
    }

    /**
     * Binary search with a null key: the comparator ignores the key and compares each list element
     * with sign, negated when reverse is set. Returns the index, or -(insertion point) - 1 on a
     * miss.
     */
    protected final int index(long sign) {
        return Collections.binarySearch(this, null, (lhs, rhs) -> compare(lhs, sign) * (reverse ? -1 : 1));
    }

    /**
     * An out-of-range index returns null instead of throwing. Neighbours are relinked before the
     * item leaves. If the list empties and is neither scheduled nor combined, storage is told and
     * observers are dropped instead of receiving a removal notice.
     */
    @Override
    @Nullable
    public MessageItemModel remove(int index) {
        if (!valid(index)) return null;
        removeCheck(index);
        final MessageItemModel model = super.remove(index);
        if (isEmpty() && !storage.isForScheduled() && !storage.isForCombined()) {
            storage.resolveEmpty(this);
            observers.clear();
            return model;
        }
        notifyRemoved(index, 1);
        return model;
    }

    /**
     * Replaces the item, registers it with storage under its id and refreshes the row. Any
     * exception, such as an index out of range, is logged and null is returned.
     */
    @Override
    public MessageItemModel set(int index, MessageItemModel model) {
        MessageItemModel old = null;
        try {
            old = super.set(index, model);
            storage.addConverter(model.getId(), model.getSubId(), model);
            notifyChanged(index, 1);
        } catch (Exception e) {
            Utilities.e(e);
        }
        return old;
    }

    /**
     * Parses an underscore-separated uuid. Without mentions it needs four parts and combines the
     * third and fourth as message id and sub id, so a_b_7_2 gives 7 * 4096 + 2 = 28674. With
     * mentions, the fourth part alone is returned as the sign.
     */
    public static long combine(@NonNull String uuid, boolean forMentions) {
        Utilities.checkArgument(!TextUtils.isEmpty(uuid), "uuid is empty.");
        final String[] words = uuid.split("_");
        if (!forMentions) {
            Utilities.checkArgument(words.length == 4, "invalid uuid.");
            return MessageResource.combine(Long.parseLong(words[2]), Long.parseLong(words[3]), forMentions);
        }
        return Long.parseLong(words[3]);
    }

    /**
     * addCheck must run before insertion because it reads the current occupant of index as the
     * model's successor.
     */
    @Override
    public void add(int index, @NonNull MessageItemModel model) {
        if (isEmpty()) {
            model.setGroupingStart();
        } else {
            addCheck(index, model);
        }
        super.add(index, model);
        notifyInserted(index, 1);
    }

    protected final int index(MessageItemModel model) {
        return index(model.getId(), model.getSubId());
    }

    public void notifyChanged(int position, int range) {
        final List<RecyclerView.AdapterDataObserver> snapshot = Utilities.getSnapshot(observers);
        for (final RecyclerView.AdapterDataObserver observer : snapshot) {
            observer.onItemRangeChanged(position, range);
        }
    }

    /**
     * Appends the model, linking it to the current last item. The insert notice is sent only on
     * the main thread.
     */
    @Override
    public boolean add(@NonNull MessageItemModel model) {
        final RowDiscussion discussion = storage.getDiscussion();
        if (!isEmpty()) {
            model.checkSibling(last(), true, discussion);
        } else {
            model.setGroupingStart();
        }
        final boolean result = super.add(model);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            notifyInserted(size() - 1, 1);
        }
        return result;
    }

    /**
     * The source must be a MessageResource, or the cast throws. The method finds where the
     * source's first and last items would land. If those positions differ, the source overlaps
     * existing items, so its items go in one by one through addModel, which skips duplicates.
     * Otherwise the block fits in one gap and is inserted there: both landing at -4 means position
     * 3.
     */
    @Override
    public boolean addAll(@NonNull Collection<? extends MessageItemModel> source) {
        if (source.isEmpty()) return false;
        final MessageResource other = (MessageResource) source;
        final int head = index(other.first());
        final int tail = index(other.last());
        if (head != tail) {
            for (MessageItemModel model : source) {
                addModel(model);
            }
            return true;
        }
        return addAll(!valid(head) ? head * -1 - 1 : head, source);
    }
}
