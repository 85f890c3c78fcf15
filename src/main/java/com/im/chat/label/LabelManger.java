/*
 * Keeps one account's chat tags in step between memory, the database and the server. Construction
 * fills the in-memory provider from the stored tags, then pages through the server's list when
 * connected. Pushes from other devices arrive through applyTagUpdate. Every write goes to the
 * server first and changes local state only once the answer succeeds. Tag lists are replaced whole
 * through applyTagsList, and chat relations are deleted before new ones are inserted.
 */
package com.im.chat.label;

import com.im.common.network.tcp.TcpClient;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.LabelDialogRelation;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import im.DialogTag;
import im.DialogTagXRef;
import im.TagsList;
import kotlin.Unit;

/**
 * The tags (labels) of one account and the chats each tag holds. The tag list is kept in the
 * settings store and the chat relations in the database; the server holds both and pushes
 * changes made on other devices. Results reach the callbacks on the main thread.
 */
public class LabelManger {
    private static final String TAG = "LABEL";
    /**
     * One manager per account id; getInstance creates entries on first use and destroy drops them.
     */
    private static final Map<Long, LabelManger> INSTANCES = new ConcurrentHashMap<>();

    private final long userId;
    private final LabelDataProvider provider = new LabelDataProvider();
    private final LabelDbHelper dbHelper;
    private final LabelTagRequests requests;

    private LabelManger(long userId) {
        this.userId = userId;
        this.dbHelper = new LabelDbHelper(userId);
        this.requests = new LabelTagRequests(userId);
        // Stored tags are available at once, before any server answer; no change callback is
        // passed, so this first fill deletes no relations here.
        provider.setLabelList(dbHelper.getLabels(), null);
        // Paging starts at offset 0, the only page whose tag list replaces the local one.
        syncFromServer(0);
    }

    public long getUserId() {
        return userId;
    }

    public static LabelManger getInstance(long userId) {
        LabelManger m = INSTANCES.get(userId);
        if (m == null) {
            // The second lookup inside the lock stops two threads that both missed from building
            // two managers for the same account.
            synchronized (INSTANCES) {
                m = INSTANCES.get(userId);
                if (m == null) {
                    m = new LabelManger(userId);
                    INSTANCES.put(userId, m);
                }
            }
        }
        return m;
    }

    public static void destroy(long userId) {
        // Removing the entry first means a later getInstance builds a fresh manager that reloads
        // from storage.
        LabelManger m = INSTANCES.remove(userId);
        if (m != null) {
            m.provider.release();
        }
    }

    // ---- reading ----

    public List<Label> getLabels() {
        return provider.copyLabels();
    }

    public Set<String> getAllLabelIds() {
        return provider.getLabelIds();
    }

    public Label getLabelById(String id) {
        return provider.getLabelById(id);
    }

    public boolean containsLabelName(String name) {
        return provider.hasLabelName(name);
    }

    public List<String> getDialogIdsByLabel(String labelId) {
        // Returns the ids directly, while fetchDialogIdsByLabel delivers them through a posted
        // callback.
        return dbHelper.getDialogByLabelSync(labelId);
    }

    public void fetchDialogIdsByLabel(String labelId, CallbackUtils.Callback2<List<String>> callback) {
        // A null result from the database reaches the caller as an empty list.
        dbHelper.getDialogByLabel(labelId, ids -> CallbackUtils.postCallback(true, callback, ids == null ? new ArrayList<>() : ids));
    }

    public void fetchLabelsByDialog(String dialogId, CallbackUtils.Callback2<List<Label>> callback) {
        // The database gives only tag ids for the chat. They are matched against the in-memory
        // tags, so ids with no known tag are dropped and the result follows the provider's tag
        // order.
        dbHelper.getLabelByDialog(dialogId, ids -> {
            List<Label> labels = new ArrayList<>();
            for (Label label : provider.copyLabels()) {
                if (ids.contains(label.getId())) {
                    labels.add(label);
                }
            }
            CallbackUtils.postCallback(true, callback, labels);
        });
    }

    // ---- server ----

    /** Reads the tags and their chats from the server, page by page. */
    private void syncFromServer(long offset) {
        // When offline, nothing is requested and the local tags stay as loaded.
        if (TcpClient.getInstance(userId).getConnectState() != TcpClient.ConnectState.connected) {
            return;
        }
        requests.listDialogTags(offset, (resp, code, error) -> {
            if (resp != null && code == 0) {
                // Only the first page's tag list is applied; later pages add chat relations only.
                if (offset == 0) {
                    applyTagsList(resp.getTagsList());
                }
                applyRefs(resp.getRefsList());
                // Paging continues only while the server reports more and its offset moves
                // forward, so a repeated offset cannot loop. Example: offsets 0, then 50, then 100
                // with hasRemaining false make three requests and stop.
                if (resp.getHasRemaining() && resp.getOffset() > offset) {
                    syncFromServer(resp.getOffset());
                }
            }
            return Unit.INSTANCE;
        });
    }

    private void applyTagsList(TagsList tagsList) {
        List<Label> labels = new ArrayList<>();
        for (DialogTag tag : tagsList.getTagsList()) {
            labels.add(new Label(tag.getId(), tag.getName()));
        }
        // Tags missing from the new list have their chat relations deleted, so no chat keeps a tag
        // that no longer exists.
        provider.setLabelList(labels, (added, removed) -> {
            if (!removed.isEmpty()) {
                dbHelper.deleteByLabel(removed, null);
            }
            return Unit.INSTANCE;
        });
        // The database copy of the tags is replaced with the same list the provider now holds.
        dbHelper.saveLabels(labels);
    }

    private void applyRefs(List<DialogTagXRef> refs) {
        List<LabelDialogRelation> relations = new ArrayList<>();
        List<String> dialogs = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (DialogTagXRef ref : refs) {
            // Every listed chat has all its old relations cleared, even one whose tag id list is
            // empty, which leaves that chat untagged.
            dialogs.add(ref.getDialogId());
            for (String tagId : ref.getTagIdsList()) {
                relations.add(new LabelDialogRelation(ref.getDialogId(), tagId, now));
            }
        }
        if (!dialogs.isEmpty()) {
            // Inserting only after the delete completes keeps the delete from removing the rows
            // just written.
            dbHelper.deleteByDialog(dialogs, () -> dbHelper.insertOrUpdate(relations, null));
        }
    }

    /** Tags changed on another device: the pushed list and chat relations replace the local ones. */
    public void applyTagUpdate(TagsList tagsList, List<DialogTagXRef> refs) {
        applyTagsList(tagsList);
        applyRefs(refs);
    }

    /** Saves a new or renamed tag with the chats added to and removed from it. */
    public void createOrUpdateLabel(Label label, List<String> addDialogs, List<String> removeDialogs,
                                    CallbackUtils.BiCallback<Label, Integer> callback) {
        requests.createOrUpdateTag(label, addDialogs, removeDialogs, (resp, code, error) -> {
            if (resp != null && code == 0) {
                // The server's id and name are used, so a new tag gets the id the server assigned.
                Label saved = new Label(resp.getTag().getId(), resp.getTag().getName());
                List<Label> labels = provider.copyLabels();
                boolean replaced = false;
                // A tag with the same id is replaced in place and keeps its position; a tag with
                // no match is appended at the end.
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(i).getId().equals(saved.getId())) {
                        labels.set(i, saved);
                        replaced = true;
                    }
                }
                if (!replaced) {
                    labels.add(saved);
                }
                provider.setLabelList(labels, null);
                dbHelper.saveLabels(labels);
                long now = System.currentTimeMillis();
                List<LabelDialogRelation> relations = new ArrayList<>();
                for (String dialogId : addDialogs) {
                    relations.add(new LabelDialogRelation(dialogId, saved.getId(), now));
                }
                List<LabelDialogRelation> gone = new ArrayList<>();
                for (String dialogId : removeDialogs) {
                    gone.add(new LabelDialogRelation(dialogId, saved.getId(), now));
                }
                // Removals run before additions, so a chat that appears in both lists ends up
                // tagged.
                dbHelper.deleteRelation(gone, () -> dbHelper.insertOrUpdate(relations, null));
                CallbackUtils.postBi(true, callback, saved, 0);
            } else {
                // On failure the callback gets null and the server's code, and nothing local
                // changes.
                CallbackUtils.postBi(true, callback, null, code);
            }
            return Unit.INSTANCE;
        });
    }

    /** The whole tag list in its new order (tags left out are deleted). */
    public void updateLabelsList(List<Label> labels, CallbackUtils.Callback2<Boolean> callback) {
        requests.updateTagsList(TcpClient.getInstance(userId).getServerTime(), labels, (resp, code, error) -> {
            boolean ok = code == 0;
            if (ok) {
                // On success the sent list is applied as if it had been pushed, so tags left out
                // also lose their chats locally.
                applyTagsList(TagsList.newBuilder().addAllTags(toTags(labels)).build());
            }
            CallbackUtils.postCallback(true, callback, ok);
            return Unit.INSTANCE;
        });
    }

    public void deleteLabel(Label label, CallbackUtils.Callback2<Boolean> callback) {
        List<Label> labels = provider.copyLabels();
        // Removal relies on Label equality; the shorter list is then sent as the full list, which
        // deletes the tag.
        labels.remove(label);
        updateLabelsList(labels, callback);
    }

    /** The tags of one chat: added and removed ones. */
    public void updateDialogLabels(String dialogId, List<Label> added, List<Label> removed, CallbackUtils.Callback2<Boolean> callback) {
        requests.updateTagsOnDialog(dialogId, added, removed, (resp, code, error) -> {
            boolean ok = code == 0;
            if (ok) {
                long now = System.currentTimeMillis();
                List<LabelDialogRelation> relations = new ArrayList<>();
                for (Label l : added) {
                    relations.add(new LabelDialogRelation(dialogId, l.getId(), now));
                }
                List<LabelDialogRelation> gone = new ArrayList<>();
                for (Label l : removed) {
                    gone.add(new LabelDialogRelation(dialogId, l.getId(), now));
                }
                // As in createOrUpdateLabel, the deletes finish before the inserts start.
                dbHelper.deleteRelation(gone, () -> dbHelper.insertOrUpdate(relations, null));
            }
            LogUtils.debug(TAG, "updateDialogLabels " + dialogId + ": " + ok);
            // The callback reports only whether the server accepted the change.
            CallbackUtils.postCallback(true, callback, ok);
            return Unit.INSTANCE;
        });
    }

    /**
     * Rebuilds the proto tags in list order, carrying only each tag's id and name.
     */
    private static List<DialogTag> toTags(List<Label> labels) {
        List<DialogTag> tags = new ArrayList<>();
        for (Label l : labels) {
            tags.add(DialogTag.newBuilder().setId(l.getId()).setName(l.getName()).build());
        }
        return tags;
    }
}
