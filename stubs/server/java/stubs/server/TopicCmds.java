// Stand-in (stubs/server): the IM server replacement's group topics. A group with topics carries its
// categories on its own dialog (Dialog.topic_metadata); each topic is a dialog of its own, "<group dialog>-<n>",
// with the group's members and the topic (Dialog.topic). Turning topics on (ENABLE_TOPIC_SUPPORT), creating,
// changing and deleting a topic are told to the members (GROUP_UPDATED, DIALOG_UPDATED, SIMPLE_TOPIC_UPDATED),
// and so are the categories' changes (CREATE_OR_UPDATE_TOPIC_CATEGORY, UPDATE_TOPIC_METADATA, DELETE_TOPIC_CATEGORY).
package stubs.server;

import im.Group;
import im.GroupMember;
import im.Topic;
import im.TopicMetadata;
import im.chat.CreateTopicReq;
import im.chat.UpdateTopicReq;
import im.chat.UpdateTopicResp;
import im.group.EnableTopicSupportReq;
import im.notif.GroupUpdatedNotif;
import im.notif.SimpleTopicUpdatedNotif;

import java.util.ArrayList;
import java.util.List;

final class TopicCmds {
    private final ImServer server;
    private final Store store;
    private final ChatCmds chats;

    TopicCmds(ImServer server, ChatCmds chats) {
        this.server = server;
        this.store = server.store;
        this.chats = chats;
        // ENABLE_TOPIC_SUPPORT: the owner or an admin turns a group into one with topics
        server.on(358, (c, b) -> {
            Store.GroupData g = store.groups.get(EnableTopicSupportReq.parseFrom(b).getGroupId());
            if (g == null || g.group.getDeleted()) throw new ImServer.Fail(404);
            admin(g, c.uid);
            Store.Chat chat = store.chats.get(g.dialogId);
            long now = store.tick();
            g.group = g.group.toBuilder().setSupportTopic(true).setUpdateTime(now).build();
            if (chat.topicMetadata == null) chat.topicMetadata = noCategories(chat.id);
            chat.updateTime = now;
            for (GroupMember m : g.members.values()) {
                if (m.getDeleted()) continue;
                server.push(m.getUserId(), -1, 81, GroupUpdatedNotif.newBuilder().setGroup(view(g, m.getUserId())).build());
                chats.pushDialog(chat, m.getUserId(), -1);
            }
            return null;
        });
        // CREATE_TOPIC: topic_id names the group's dialog; the new topic gets a dialog of its own
        server.on(357, (c, b) -> {
            Topic given = CreateTopicReq.parseFrom(b).getTopic();
            Store.Chat parent = store.chats.get(given.getTopicId());
            if (parent == null || parent.topicMetadata == null) throw new ImServer.Fail(404);
            if (!parent.members.contains(c.uid)) throw new ImServer.Fail(403);
            if (given.getName().isEmpty()) throw new ImServer.Fail(400);
            checkNameFree(parent, given.getName(), null);
            int n = 1;
            while (store.chats.containsKey(parent.id + "-" + n)) n++;
            long now = store.tick();
            Store.Chat chat = new Store.Chat();
            chat.id = parent.id + "-" + n;
            chat.groupId = parent.groupId;
            chat.keyVer = parent.keyVer;
            chat.keyIter = parent.keyIter;
            chat.updateTime = now;
            chat.members.addAll(parent.members);
            chat.topic = given.toBuilder().setTopicId(chat.id).setDeleted(false)
                    .setPosition(given.getPosition().toBuilder().setOrder(now)).build();
            store.chats.put(chat.id, chat);
            for (int member : chat.members) chats.pushDialog(chat, member, -1);
            return null;
        });
        // UPDATE_TOPIC: one field of a topic; its members are told (SIMPLE_TOPIC_UPDATED)
        server.on(360, (c, b) -> {
            UpdateTopicReq req = UpdateTopicReq.parseFrom(b);
            Store.Chat chat = topic(c.uid, req.getTopicId());
            long now = store.tick();
            SimpleTopicUpdatedNotif.Builder notif = SimpleTopicUpdatedNotif.newBuilder().setDialogId(chat.id).setUpdateTime(now);
            switch (req.getFieldCase()) {
                case NAME:
                    admin(groupOf(chat), c.uid);
                    checkNameFree(store.chats.get(parentId(chat)), req.getName(), chat.id);
                    chat.topic = chat.topic.toBuilder().setName(req.getName()).build();
                    notif.setName(req.getName());
                    break;
                case POSITION:
                    admin(groupOf(chat), c.uid);
                    chat.topic = chat.topic.toBuilder().setPosition(req.getPosition()).build();
                    notif.setPosition(req.getPosition());
                    break;
                case CLOSED:
                    admin(groupOf(chat), c.uid);
                    notif.setClosed(req.getClosed());
                    break;
                case ARCHIVED:
                    admin(groupOf(chat), c.uid);
                    notif.setArchived(req.getArchived());
                    break;
                case MUTE_UNTIL:
                    // a member's own mute of the topic: only that member is told
                    chat.seat(c.uid).muteUntil = req.getMuteUntil();
                    chat.updateTime = now;
                    server.push(c.uid, c.did, 183, notif.setMuteUntil(req.getMuteUntil()).build());
                    return UpdateTopicResp.newBuilder().setTopic(chat.topic).build();
                default:
                    throw new ImServer.Fail(400);
            }
            chat.updateTime = now;
            // the app archives a topic only from this notice: the asking device is told too
            boolean toAll = req.getFieldCase() == UpdateTopicReq.FieldCase.ARCHIVED;
            for (int member : chat.members) server.push(member, member == c.uid && !toAll ? c.did : -1, 183, notif.build());
            return UpdateTopicResp.newBuilder().setTopic(chat.topic).build();
        });
        // DELETE_TOPIC: the owner or an admin deletes a topic; its dialog stays, marked deleted
        server.on(356, (c, b) -> {
            Store.Chat chat = topic(c.uid, Topic.parseFrom(b).getTopicId());
            admin(groupOf(chat), c.uid);
            chat.topic = chat.topic.toBuilder().setDeleted(true).build();
            chat.updateTime = store.tick();
            for (int member : chat.members) chats.pushDialog(chat, member, -1);
            return null;
        });
        // CREATE_OR_UPDATE_TOPIC_CATEGORY: the owner or an admin adds a category (no id: a new one, at the end)
        // or renames one; the group's dialog with its categories goes to the members
        server.on(352, (c, b) -> {
            TopicMetadata req = TopicMetadata.parseFrom(b);
            Store.Chat parent = categoryOwner(c.uid, req.getDialogId());
            if (req.getCategories().getCategoriesCount() != 1) throw new ImServer.Fail(400);
            TopicMetadata.Category given = req.getCategories().getCategories(0);
            if (given.getName().isEmpty()) throw new ImServer.Fail(400);
            List<TopicMetadata.Category> categories = new ArrayList<>(parent.topicMetadata.getCategories().getCategoriesList());
            int at = indexOf(categories, given.getId());
            if (given.getId().isEmpty()) categories.add(given.toBuilder().setId("c" + store.tick()).build());
            else if (at < 0) throw new ImServer.Fail(404);
            else categories.set(at, given);
            setCategories(parent, categories);
            return null;
        });
        // UPDATE_TOPIC_METADATA: the owner or an admin puts the group's categories in a new order (each one once)
        server.on(353, (c, b) -> {
            TopicMetadata req = TopicMetadata.parseFrom(b);
            Store.Chat parent = categoryOwner(c.uid, req.getDialogId());
            List<TopicMetadata.Category> old = parent.topicMetadata.getCategories().getCategoriesList();
            List<TopicMetadata.Category> categories = new ArrayList<>();
            for (TopicMetadata.Category given : req.getCategories().getCategoriesList()) {
                int at = indexOf(old, given.getId());
                if (at < 0 || indexOf(categories, given.getId()) >= 0) throw new ImServer.Fail(400);
                categories.add(old.get(at));
            }
            if (categories.size() != old.size()) throw new ImServer.Fail(400);
            setCategories(parent, categories);
            return null;
        });
        // DELETE_TOPIC_CATEGORY: the owner or an admin deletes a category; its topics go back to no category
        server.on(354, (c, b) -> {
            TopicMetadata req = TopicMetadata.parseFrom(b);
            Store.Chat parent = categoryOwner(c.uid, req.getDialogId());
            if (req.getCategories().getCategoriesCount() != 1) throw new ImServer.Fail(400);
            String id = req.getCategories().getCategories(0).getId();
            List<TopicMetadata.Category> categories = new ArrayList<>(parent.topicMetadata.getCategories().getCategoriesList());
            int at = indexOf(categories, id);
            if (at < 0) throw new ImServer.Fail(404);
            categories.remove(at);
            for (Store.Chat topic : store.chats.values()) {
                if (topic.topic == null || !topic.id.startsWith(parent.id + "-") || !topic.topic.getPosition().getCategoryId().equals(id)) continue;
                topic.topic = topic.topic.toBuilder().setPosition(topic.topic.getPosition().toBuilder().setCategoryId("")).build();
                topic.updateTime = store.tick();
                for (int member : topic.members) chats.pushDialog(topic, member, -1);
            }
            setCategories(parent, categories);
            return null;
        });
    }

    /** The group dialog with topics whose categories the user (its owner or an admin) changes. */
    private Store.Chat categoryOwner(int uid, String dialogId) {
        Store.Chat parent = store.chats.get(dialogId);
        if (parent == null || parent.topicMetadata == null) throw new ImServer.Fail(404);
        admin(groupOf(parent), uid);
        return parent;
    }

    private static int indexOf(List<TopicMetadata.Category> categories, String id) {
        for (int i = 0; i < categories.size(); i++) if (categories.get(i).getId().equals(id)) return i;
        return -1;
    }

    private void setCategories(Store.Chat parent, List<TopicMetadata.Category> categories) {
        parent.topicMetadata = parent.topicMetadata.toBuilder()
                .setCategories(TopicMetadata.Categories.newBuilder().addAllCategories(categories)).build();
        parent.updateTime = store.tick();
        for (int member : parent.members) chats.pushDialog(parent, member, -1);
    }

    /** The categories of a group with topics before any is made. */
    static TopicMetadata noCategories(String dialogId) {
        return TopicMetadata.newBuilder().setDialogId(dialogId).setCategories(TopicMetadata.Categories.getDefaultInstance()).build();
    }

    private Store.Chat topic(int uid, String topicId) {
        Store.Chat chat = store.chats.get(topicId);
        if (chat == null || chat.topic == null || chat.topic.getDeleted()) throw new ImServer.Fail(404);
        if (!chat.members.contains(uid)) throw new ImServer.Fail(403);
        return chat;
    }

    private static String parentId(Store.Chat topic) {
        return topic.id.substring(0, topic.id.lastIndexOf('-'));
    }

    private Store.GroupData groupOf(Store.Chat chat) {
        return store.groups.get(chat.groupId);
    }

    /** A name used by another live topic of the group is refused (TOPIC_NAME_DUPLICATED). */
    private void checkNameFree(Store.Chat parent, String name, String except) {
        for (Store.Chat other : store.chats.values()) {
            if (other.topic != null && !other.topic.getDeleted() && !other.id.equals(except)
                    && other.id.startsWith(parent.id + "-") && other.topic.getName().equalsIgnoreCase(name)) {
                throw new ImServer.Fail(3601);
            }
        }
    }

    private static void admin(Store.GroupData g, int uid) {
        GroupMember m = g == null ? null : g.members.get(uid);
        if (m == null || m.getDeleted() || m.getType() != GroupMember.Type.ADMIN && m.getType() != GroupMember.Type.OWNER) throw new ImServer.Fail(403);
    }

    private static Group view(Store.GroupData g, int uid) {
        int count = 0;
        for (GroupMember m : g.members.values()) if (!m.getDeleted()) count++;
        return g.group.toBuilder().setMemberCount(count).setMe(g.members.get(uid)).build();
    }
}
