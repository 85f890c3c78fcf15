// Stand-in (stubs/server): the IM server replacement's per-user collections: quick replies, dialog tags,
// wallpapers and small account settings (focus, location, spam bar), each kept in memory and synced to the
// user's other devices by their pushes.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import im.DialogTag;
import im.DialogTagXRef;
import im.Empty;
import im.QuickReply;
import im.TagsList;
import im.WallPaper;
import im.chat.CreateGroupedReplyReq;
import im.chat.CreateOrUpdateQuickReplyReq;
import im.chat.CreateOrUpdateQuickReplyResp;
import im.chat.CreateOrUpdateTagReq;
import im.chat.CreateOrUpdateTagResp;
import im.chat.DeleteQuickReplyReq;
import im.chat.ListDialogTagsReq;
import im.chat.ListDialogTagsResp;
import im.chat.ListQuickRepliesReq;
import im.chat.ListQuickRepliesResp;
import im.chat.UpdateTagsListReq;
import im.chat.UpdateTagsOnDialogReq;
import im.chat.UpdateTagsOnDialogResp;
import im.notif.QuickReplyUpdatedNotif;
import im.wallpaper.DeleteWallPaperReq;
import im.wallpaper.SaveWallPaperReq;
import im.wallpaper.SaveWallPaperResp;

final class PersonalCmds {
    static final int TAG_LIMIT = 20;

    /** One user's quick replies (by item key, with their change times), tags and wallpapers. */
    static final class Personal {
        final Map<String, QuickReply> replies = new LinkedHashMap<>();
        final Map<String, Long> replyTimes = new HashMap<>();
        int nextReplyId = 1;
        TagsList tags = TagsList.getDefaultInstance();
        final Map<String, DialogTagXRef> refs = new LinkedHashMap<>();
        final Map<String, Long> refTimes = new HashMap<>();
        final Map<String, WallPaper> wallpapers = new LinkedHashMap<>();
    }

    private final ImServer server;
    private final Store store;
    private final ChatCmds chats;
    private final Map<Integer, Personal> personal = new HashMap<>();

    PersonalCmds(ImServer server, ChatCmds chats) {
        this.server = server;
        this.store = server.store;
        this.chats = chats;
        // quick replies
        server.on(361, (c, b) -> {
            long offset = ListQuickRepliesReq.parseFrom(b).getOffset();
            Personal p = of(c.uid);
            ListQuickRepliesResp.Builder resp = ListQuickRepliesResp.newBuilder().setOffset(offset);
            for (Map.Entry<String, QuickReply> e : p.replies.entrySet()) {
                long time = p.replyTimes.get(e.getKey());
                if (time > offset) resp.addItems(e.getValue()).setOffset(Math.max(resp.getOffset(), time));
            }
            return resp.build();
        });
        server.on(362, (c, b) -> {
            QuickReply saved = saveReply(c.uid, CreateOrUpdateQuickReplyReq.parseFrom(b).getItem());
            server.push(c.uid, c.did, 190, QuickReplyUpdatedNotif.newBuilder().addItems(saved).build());
            return CreateOrUpdateQuickReplyResp.newBuilder().setItem(saved).build();
        });
        server.on(364, (c, b) -> {
            CreateGroupedReplyReq req = CreateGroupedReplyReq.parseFrom(b);
            if (!of(c.uid).replies.containsKey("k/" + req.getKeywordId())) throw new ImServer.Fail(404);
            QuickReplyUpdatedNotif.Builder notif = QuickReplyUpdatedNotif.newBuilder();
            for (QuickReply item : req.getItemsList()) {
                if (item.getItemCase() != QuickReply.ItemCase.REPLY) throw new ImServer.Fail(400);
                notif.addItems(saveReply(c.uid, item.toBuilder().setReply(item.getReply().toBuilder().setKeywordId(req.getKeywordId())).build()));
            }
            server.push(c.uid, c.did, 190, notif.build());
            return im.chat.CreateGroupedReplyResp.getDefaultInstance();
        });
        server.on(363, (c, b) -> {
            QuickReplyUpdatedNotif.Builder notif = QuickReplyUpdatedNotif.newBuilder();
            for (QuickReply item : DeleteQuickReplyReq.parseFrom(b).getItemsList()) {
                String key = key(item);
                if (!of(c.uid).replies.containsKey(key)) throw new ImServer.Fail(404);
                notif.addItems(saveReply(c.uid, deleted(item)));
            }
            server.push(c.uid, c.did, 190, notif.build());
            return Empty.getDefaultInstance();
        });
        // dialog tags
        server.on(331, (c, b) -> {
            long offset = ListDialogTagsReq.parseFrom(b).getOffset();
            Personal p = of(c.uid);
            ListDialogTagsResp.Builder resp = ListDialogTagsResp.newBuilder().setOffset(offset).setTagsList(p.tags);
            for (Map.Entry<String, DialogTagXRef> e : p.refs.entrySet()) {
                long time = p.refTimes.get(e.getKey());
                if (time > offset) resp.addRefs(e.getValue()).setOffset(Math.max(resp.getOffset(), time));
            }
            return resp.build();
        });
        server.on(332, (c, b) -> {
            CreateOrUpdateTagReq req = CreateOrUpdateTagReq.parseFrom(b);
            Personal p = of(c.uid);
            String name = req.getTag().getName().trim();
            if (name.isEmpty() || name.length() > 32) throw new ImServer.Fail(3201);
            String id = req.getTag().getId().isEmpty() ? UUID.randomUUID().toString() : req.getTag().getId();
            List<DialogTag> tags = new ArrayList<>();
            boolean found = false;
            for (DialogTag tag : p.tags.getTagsList()) {
                if (!tag.getId().equals(id) && tag.getName().equalsIgnoreCase(name)) throw new ImServer.Fail(3203);
                found |= tag.getId().equals(id);
                tags.add(tag.getId().equals(id) ? tag.toBuilder().setName(name).build() : tag);
            }
            DialogTag tag = DialogTag.newBuilder().setId(id).setName(name).build();
            if (!found) {
                if (tags.size() >= TAG_LIMIT) throw new ImServer.Fail(3202);
                tags.add(tag);
            }
            p.tags = TagsList.newBuilder().addAllTags(tags).setLastUpdated(store.tick()).build();
            for (String dialogId : req.getAddedDialogsList()) tagDialog(c, dialogId, id, true);
            for (String dialogId : req.getRemovedDialogsList()) tagDialog(c, dialogId, id, false);
            List<String> dialogs = new ArrayList<>();
            for (DialogTagXRef ref : p.refs.values()) if (ref.getTagIdsList().contains(id)) dialogs.add(ref.getDialogId());
            server.push(c.uid, c.did, 161, null);
            return CreateOrUpdateTagResp.newBuilder().setTag(tag).addAllDialogs(dialogs).build();
        });
        server.on(333, (c, b) -> {
            UpdateTagsOnDialogReq req = UpdateTagsOnDialogReq.parseFrom(b);
            Personal p = of(c.uid);
            for (DialogTag tag : req.getAddedTagsList()) tagDialog(c, req.getDialogId(), known(p, tag.getId()), true);
            for (DialogTag tag : req.getRemovedTagsList()) tagDialog(c, req.getDialogId(), known(p, tag.getId()), false);
            UpdateTagsOnDialogResp.Builder resp = UpdateTagsOnDialogResp.newBuilder().setDialogId(req.getDialogId());
            DialogTagXRef ref = p.refs.get(req.getDialogId());
            for (DialogTag tag : p.tags.getTagsList()) if (ref != null && ref.getTagIdsList().contains(tag.getId())) resp.addTags(tag);
            server.push(c.uid, c.did, 161, null);
            return resp.build();
        });
        server.on(334, (c, b) -> {
            TagsList list = UpdateTagsListReq.parseFrom(b).getTagsList();
            Personal p = of(c.uid);
            if (list.getLastUpdated() != 0 && list.getLastUpdated() < p.tags.getLastUpdated()) throw new ImServer.Fail(16601);
            if (list.getTagsCount() > TAG_LIMIT) throw new ImServer.Fail(3202);
            List<String> ids = new ArrayList<>();
            for (DialogTag tag : list.getTagsList()) ids.add(known(p, tag.getId()));
            for (DialogTagXRef ref : new ArrayList<>(p.refs.values())) {
                for (String id : ref.getTagIdsList()) if (!ids.contains(id)) tagDialog(c, ref.getDialogId(), id, false);
            }
            p.tags = list.toBuilder().setLastUpdated(store.tick()).build();
            server.push(c.uid, c.did, 161, null);
            return im.chat.UpdateTagsListResp.getDefaultInstance();
        });
        // wallpapers
        server.on(242, (c, b) -> {
            WallPaper wallpaper = SaveWallPaperReq.parseFrom(b).getWallpaper();
            String id = wallpaper.getWallpaperId().isEmpty() ? UUID.randomUUID().toString() : wallpaper.getWallpaperId();
            WallPaper saved = wallpaper.toBuilder().setWallpaperId(id).setOwn(true).setLastUpdated(store.tick()).build();
            of(c.uid).wallpapers.put(id, saved);
            server.push(c.uid, c.did, 131, null);
            return SaveWallPaperResp.newBuilder().setWallpaper(saved).build();
        });
        server.on(243, (c, b) -> {
            String id = DeleteWallPaperReq.parseFrom(b).getWallpaperId();
            WallPaper old = of(c.uid).wallpapers.get(id);
            if (old == null || old.getDeleted()) throw new ImServer.Fail(404);
            of(c.uid).wallpapers.put(id, old.toBuilder().setDeleted(true).setLastUpdated(store.tick()).build());
            server.push(c.uid, c.did, 131, null);
            return Empty.getDefaultInstance();
        });
        // small account settings
        server.on(263, (c, b) -> {
            boolean focus = im.user.UpdateFocusReq.parseFrom(b).getFocus();
            store.focusUntil.put(c.uid, focus ? Long.MAX_VALUE : 0L);
            for (Store.Account other : store.accounts.values()) {
                if (other.contacts.containsKey(c.uid)) {
                    server.push(other.id, -1, 46, im.notif.FocusStatusUpdatedNotif.newBuilder().setUserId(c.uid)
                            .setFocusUntil(store.focusUntil.get(c.uid)).build());
                }
            }
            return Empty.getDefaultInstance();
        });
        server.on(203, (c, b) -> {
            im.misc.UpdateLocationReq req = im.misc.UpdateLocationReq.parseFrom(b);
            if (Math.abs(req.getLat()) > 90 || Math.abs(req.getLng()) > 180) throw new ImServer.Fail(400);
            store.locations.put(c.uid, new double[]{req.getLat(), req.getLng()});
            return Empty.getDefaultInstance();
        });
        server.on(111, (c, b) -> {
            int uid = im.misc.ReportSpamReq.parseFrom(b).getUserId();
            store.account(uid);
            ImServer.log("user " + c.uid + " reported user " + uid + " as spam");
            return Empty.getDefaultInstance();
        });
        server.on(257, (c, b) -> {
            im.chat.ReportMessagesReq req = im.chat.ReportMessagesReq.parseFrom(b);
            if (req.getMessagesCount() == 0) throw new ImServer.Fail(400);
            for (im.Message m : req.getMessagesList()) chats.chat(c.uid, m.getDialogId());
            store.account(c.uid).reports.add(req);
            ImServer.log("user " + c.uid + " reported " + req.getMessagesCount() + " messages: " + req.getComment());
            return Empty.getDefaultInstance();
        });
        server.on(112, (c, b) -> {
            im.misc.HideSpamBarReq.parseFrom(b);
            return Empty.getDefaultInstance();
        });
    }

    private Personal of(int uid) {
        return personal.computeIfAbsent(uid, k -> new Personal());
    }

    private static String key(QuickReply item) {
        switch (item.getItemCase()) {
            case CATEGORY: return "c/" + item.getCategory().getCategoryId();
            case KEYWORD: return "k/" + item.getKeyword().getKeywordId();
            case REPLY: return "r/" + item.getReply().getReplyId();
            default: throw new ImServer.Fail(400);
        }
    }

    private static QuickReply deleted(QuickReply item) {
        switch (item.getItemCase()) {
            case CATEGORY: return item.toBuilder().setCategory(item.getCategory().toBuilder().setDeleted(true)).build();
            case KEYWORD: return item.toBuilder().setKeyword(item.getKeyword().toBuilder().setDeleted(true)).build();
            default: return item.toBuilder().setReply(item.getReply().toBuilder().setDeleted(true)).build();
        }
    }

    /** Stores an item, giving a new one its id; a keyword must name a stored category, a reply a stored keyword. */
    private QuickReply saveReply(int uid, QuickReply item) {
        Personal p = of(uid);
        long now = store.tick();
        QuickReply.Builder b = item.toBuilder();
        switch (item.getItemCase()) {
            case CATEGORY:
                if (item.getCategory().getCategoryId().isEmpty()) b.setCategory(item.getCategory().toBuilder().setCategoryId(UUID.randomUUID().toString()));
                b.setCategory(b.getCategory().toBuilder().setUpdateTime(now));
                break;
            case KEYWORD:
                String category = item.getKeyword().getCategoryId();
                if (!category.isEmpty() && !p.replies.containsKey("c/" + category)) throw new ImServer.Fail(404);
                if (item.getKeyword().getKeywordId().isEmpty()) b.setKeyword(item.getKeyword().toBuilder().setKeywordId(UUID.randomUUID().toString()));
                b.setKeyword(b.getKeyword().toBuilder().setUpdateTime(now));
                break;
            case REPLY:
                if (!p.replies.containsKey("k/" + item.getReply().getKeywordId())) throw new ImServer.Fail(404);
                if (item.getReply().getReplyId() == 0) b.setReply(item.getReply().toBuilder().setReplyId(p.nextReplyId++));
                break;
            default:
                throw new ImServer.Fail(400);
        }
        QuickReply saved = b.build();
        p.replies.put(key(saved), saved);
        p.replyTimes.put(key(saved), now);
        return saved;
    }

    private static String known(Personal p, String tagId) {
        for (DialogTag tag : p.tags.getTagsList()) if (tag.getId().equals(tagId)) return tagId;
        throw new ImServer.Fail(404);
    }

    private void tagDialog(ImServer.Conn c, String dialogId, String tagId, boolean add) {
        chats.chat(c.uid, dialogId);
        Personal p = of(c.uid);
        DialogTagXRef old = p.refs.getOrDefault(dialogId, DialogTagXRef.newBuilder().setDialogId(dialogId).build());
        List<String> ids = new ArrayList<>(old.getTagIdsList());
        ids.remove(tagId);
        if (add) ids.add(tagId);
        p.refs.put(dialogId, DialogTagXRef.newBuilder().setDialogId(dialogId).addAllTagIds(ids).build());
        p.refTimes.put(dialogId, store.tick());
    }
}
