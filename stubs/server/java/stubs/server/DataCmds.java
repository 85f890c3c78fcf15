// Stand-in (stubs/server): the IM server replacement's files (upload URLs, completion, download URLs,
// copies, deletes), sticker packs, shared preferences, lab features, app settings and the notebook. Lab
// features need an invitation code that this server never issues, so activation always refuses.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import im.Empty;
import im.NoteNode;
import im.SharedPreference;
import im.feature.ActivateFeatureReq;
import im.feature.ActivateFeatureResp;
import im.feature.DisableFeatureReq;
import im.feature.EnableFeatureReq;
import im.feature.Feature;
import im.feature.FeatureState;
import im.feature.ListFeaturesResp;
import im.file.CompleteMultipartFileReq;
import im.file.DownloadFileReq;
import im.file.DownloadFileResp;
import im.file.UploadFileReq;
import im.file.UploadMultipartFileMultiReq;
import im.file.UploadMultipartFileMultiResp;
import im.file.UploadMultipartFileReq;
import im.file.UploadMultipartFileResp;
import im.misc.ListSharedPreferencesReq;
import im.misc.ListSharedPreferencesResp;
import im.misc.UpdateSharedPreferenceReq;
import im.misc.UpdateSharedPreferenceResp;
import im.misc.UpdateSharedPreferencesV2Req;
import im.misc.UpdateSharedPreferencesV2Resp;
import im.note.CreateNodeIDReq;
import im.note.CreateNodeIDResp;
import im.note.CreateNoteNodeReq;
import im.note.CreateNoteNodeResp;
import im.note.DeleteNoteNodesReq;
import im.note.ListNoteNodesReq;
import im.note.ListNoteNodesResp;
import im.note.MoveNoteNodeReq;
import im.note.MoveNoteNodeResp;
import im.note.UpdateNoteReq;
import im.note.UpdateNoteResp;
import im.note.UpdateNotebookReq;
import im.note.UpdateNotebookResp;
import im.notif.SharedPreferenceUpdatedNotif;
import im.user.ListStickerPacksResp;
import im.user.UpdateStickerPacksReq;

final class DataCmds {
    static final long PART_SIZE = 4 * 1024 * 1024;
    private final ImServer server;
    private final Store store;
    private final ChatCmds chats;

    DataCmds(ImServer server, ChatCmds chats) {
        this.server = server;
        this.store = server.store;
        this.chats = chats;
        // files: bytes travel over HTTP (HttpApi), the TCP side hands out and checks the URLs
        server.on(101, (c, b) -> {
            UploadFileReq req = UploadFileReq.parseFrom(b);
            return newFile(c, req.getFileSize(), req.getFileSize());
        });
        server.on(105, (c, b) -> {
            UploadMultipartFileReq req = UploadMultipartFileReq.parseFrom(b);
            return newFile(c, req.getFileSize(), req.getPartSize() > 0 ? req.getPartSize() : PART_SIZE);
        });
        server.on(200, (c, b) -> {
            UploadMultipartFileMultiResp.Builder resp = UploadMultipartFileMultiResp.newBuilder();
            for (UploadMultipartFileReq req : UploadMultipartFileMultiReq.parseFrom(b).getRequestsList()) {
                resp.addResponses(newFile(c, req.getFileSize(), req.getPartSize() > 0 ? req.getPartSize() : PART_SIZE));
            }
            return resp.build();
        });
        server.on(106, (c, b) -> {
            Store.FileEntry file = store.files.get(CompleteMultipartFileReq.parseFrom(b).getFileId());
            if (file == null || file.owner != c.uid) throw new ImServer.Fail(404);
            long size = 0;
            for (byte[] part : file.data.values()) size += part.length;
            if (file.data.size() != file.parts) throw new ImServer.Fail(10601);
            file.complete = true;
            file.size = size;
            return UploadMultipartFileResp.newBuilder().setFileId(file.id).build();
        });
        server.on(102, (c, b) -> {
            DownloadFileResp.Builder resp = DownloadFileResp.newBuilder();
            for (String id : DownloadFileReq.parseFrom(b).getFileIdsList()) {
                Store.FileEntry file = store.files.get(id);
                DownloadFileResp.Download.Builder d = DownloadFileResp.Download.newBuilder().setFileId(id);
                if (file == null || !file.complete || file.deleted) {
                    d.setDeleted(true);
                } else {
                    d.addUrls(server.apiUrl() + "/files/" + id);
                }
                resp.addDownloads(d);
            }
            return resp.build();
        });
        server.on(208, (c, b) -> {
            for (String id : DownloadFileReq.parseFrom(b).getFileIdsList()) {
                Store.FileEntry file = store.files.get(id);
                if (file == null || file.owner != c.uid) throw new ImServer.Fail(404);
                file.deleted = true;
            }
            return Empty.getDefaultInstance();
        });
        server.on(108, (c, b) -> {
            im.file.DuplicateFileResp.Builder resp = im.file.DuplicateFileResp.newBuilder();
            for (String id : im.file.DuplicateFileReq.parseFrom(b).getFileIdsList()) {
                Store.FileEntry file = store.files.get(id);
                if (file == null || !file.complete || file.deleted) continue;
                Store.FileEntry copy = new Store.FileEntry();
                copy.id = UUID.randomUUID().toString().replace("-", "");
                copy.owner = c.uid;
                copy.size = file.size;
                copy.parts = file.parts;
                copy.partSize = file.partSize;
                copy.data.putAll(file.data);
                copy.complete = true;
                store.files.put(copy.id, copy);
                resp.putNewFileIds(id, copy.id);
            }
            return resp.build();
        });
        // cloud drive: the nodes' contents stay as the client encrypted them
        server.on(311, (c, b) -> {
            int count = Math.max(1, Math.min(100, im.file.CreateDriveIDReq.parseFrom(b).getCount()));
            im.file.CreateDriveIDResp.Builder resp = im.file.CreateDriveIDResp.newBuilder();
            for (int i = 0; i < count; i++) resp.addNodeIds(UUID.randomUUID().toString());
            return resp.build();
        });
        server.on(312, (c, b) -> {
            im.file.CreateDriveNodeReq req = im.file.CreateDriveNodeReq.parseFrom(b);
            Map<String, im.DriveNode> drive = store.account(c.uid).drive;
            List<im.DriveNode> saved = new ArrayList<>();
            String root = driveBase(c, saved)[0];
            java.util.Set<String> known = new java.util.HashSet<>(drive.keySet());
            for (im.DriveNode node : req.getNodesList()) known.add(node.getNodeId());
            for (im.DriveNode node : req.getNodesList()) {
                if (node.getNodeId().isEmpty()) throw new ImServer.Fail(21001);
                if (!node.getPid().isEmpty() && !known.contains(node.getPid()) && node.getType() != im.DriveNode.Type.ROOT) {
                    throw new ImServer.Fail(21001);
                }
                im.DriveNode old = drive.get(node.getNodeId());
                long now = store.tick();
                // a node without a parent goes into the drive's root
                saved.add(node.toBuilder().setPid(node.getPid().isEmpty() ? root : node.getPid())
                        .setCreateTime(old == null ? now : old.getCreateTime()).setUpdateTime(now).build());
            }
            for (im.DriveNode node : saved) drive.put(node.getNodeId(), node);
            chats.deliver(c, req.getDeviceMessagesList());
            pushDrive(c, saved);
            return Empty.getDefaultInstance();
        });
        server.on(315, (c, b) -> {
            long offset = im.file.ListDriveNodesReq.parseFrom(b).getOffset();
            im.file.ListDriveNodesResp.Builder resp = im.file.ListDriveNodesResp.newBuilder().setOffset(offset);
            long used = 0;
            for (im.DriveNode node : store.account(c.uid).drive.values()) {
                if (node.getUpdateTime() > offset) {
                    if (resp.getDriveNodesCount() == 200) {
                        resp.setHasRemaining(true);
                    } else {
                        resp.addDriveNodes(node).setOffset(node.getUpdateTime());
                    }
                }
                for (String id : node.getFileIdsList()) {
                    Store.FileEntry file = store.files.get(id);
                    if (file != null && !node.getDeleted()) used += file.size;
                }
            }
            return resp.setQuota(im.file.ListDriveNodesResp.Quota.newBuilder().setCurrent(used).setTotal(10L << 30)).build();
        });
        server.on(316, (c, b) -> {
            im.file.UpdateDriveNodeReq req = im.file.UpdateDriveNodeReq.parseFrom(b);
            im.DriveNode node = driveNode(c, req.getNodeId());
            if (req.getOpTime() != 0 && req.getOpTime() < node.getUpdateTime()) throw new ImServer.Fail(16601);
            pushDrive(c, java.util.Collections.singletonList(saveDrive(c, node.toBuilder().setContent(req.getContent()))));
            return Empty.getDefaultInstance();
        });
        server.on(314, (c, b) -> {
            im.file.MoveDriveNodesReq req = im.file.MoveDriveNodesReq.parseFrom(b);
            im.DriveNode target = driveNode(c, req.getTargetId());
            if (target.getType() == im.DriveNode.Type.FILE) throw new ImServer.Fail(21001);
            List<im.DriveNode> moved = new ArrayList<>();
            for (String id : req.getNodeIdsList()) {
                for (String up = target.getNodeId(); !up.isEmpty(); up = driveNode(c, up).getPid()) {
                    if (up.equals(id)) throw new ImServer.Fail(21001);
                }
                moved.add(saveDrive(c, driveNode(c, id).toBuilder().setPid(target.getNodeId())));
            }
            pushDrive(c, moved);
            return Empty.getDefaultInstance();
        });
        server.on(313, (c, b) -> {
            im.file.DeleteDriveNodesReq req = im.file.DeleteDriveNodesReq.parseFrom(b);
            List<im.DriveNode> changed = new ArrayList<>();
            for (String id : req.getNodeIdsList()) {
                im.DriveNode.Builder node = driveNode(c, id).toBuilder();
                // recycled nodes move into the drive's trash folder
                changed.add(saveDrive(c, req.getForceDelete() ? node.setDeleted(true).clearContent()
                        : node.setPid(driveBase(c, changed)[1]).setRecycledTime(System.currentTimeMillis())));
            }
            pushDrive(c, changed);
            return Empty.getDefaultInstance();
        });
        // sticker packs: the user's own list of packs (the server ships no sticker catalogue)
        server.on(126, (c, b) -> {
            Store.Account me = store.account(c.uid);
            ListStickerPacksResp.Builder resp = ListStickerPacksResp.newBuilder().addAllStickerPackId(me.stickerPacks).setLastUpdated(me.stickerPacksUpdated);
            for (im.StickerPackPreview preview : previews()) if (me.stickerPacks.contains(preview.getStickerPackId())) resp.addPreview(preview);
            return resp.build();
        });
        server.on(127, (c, b) -> {
            Store.Account me = store.account(c.uid);
            List<Integer> packs = UpdateStickerPacksReq.parseFrom(b).getStickerPackIdList();
            if (packs.size() > 200) throw new ImServer.Fail(12701);
            for (int pack : packs) if (!store.stickerCatalogue.containsKey(pack)) throw new ImServer.Fail(404);
            me.stickerPacks.clear();
            me.stickerPacks.addAll(packs);
            me.stickerPacksUpdated = store.tick();
            server.push(c.uid, c.did, 91, im.notif.StickerPacksUpdatedNotif.newBuilder().addAllStickerPackId(packs).build());
            return Empty.getDefaultInstance();
        });
        server.on(104, (c, b) -> {
            im.file.ListPacksResp.Builder resp = im.file.ListPacksResp.newBuilder();
            im.file.ListPacksReq req = im.file.ListPacksReq.parseFrom(b);
            List<Integer> ids = new ArrayList<>(req.getStickerPackIdsList());
            for (im.StickerPack asked : req.getStickerPacksList()) ids.add(asked.getStickerPackId());
            for (int id : ids) {
                if (store.stickerCatalogue.containsKey(id)) resp.addPacks(store.stickerCatalogue.get(id));
            }
            return resp.build();
        });
        server.on(320, (c, b) -> {
            // a pack by its link, or by a share URL that ends with it (.../addstickers/<link>)
            String link = im.file.GetStickerPackReq.parseFrom(b).getLink();
            for (im.StickerPack pack : store.stickerCatalogue.values()) {
                if (!pack.getLink().isEmpty() && (link.equals(pack.getLink()) || link.endsWith("/addstickers/" + pack.getLink()))) {
                    return im.file.GetStickerPackResp.newBuilder().setPack(pack).build();
                }
            }
            throw new ImServer.Fail(404);
        });
        server.on(103, (c, b) -> im.file.ListTrendingPacksResp.newBuilder().addAllStickerPackPreviews(previews()).build());
        server.on(107, (c, b) -> im.file.ListTrendingPacksResp.newBuilder().addAllStickerPackPreviews(previews()).build());
        server.on(327, (c, b) -> im.file.ListNewPacksResp.newBuilder().addAllPacks(store.stickerCatalogue.values()).addAllStickerPackPreviews(previews()).build());
        server.on(220, (c, b) -> {
            long offset = im.user.ListRecentStickersReq.parseFrom(b).getOffset();
            im.user.ListRecentStickersResp.Builder resp = im.user.ListRecentStickersResp.newBuilder().setOffset(offset);
            for (im.RecentSticker sticker : store.account(c.uid).recentStickers.values()) {
                if (sticker.getLastUpdated() > offset) resp.addRecentStickers(sticker).setOffset(Math.max(resp.getOffset(), sticker.getLastUpdated()));
            }
            return resp.build();
        });
        server.on(221, (c, b) -> {
            Map<String, im.RecentSticker> recent = store.account(c.uid).recentStickers;
            for (im.RecentSticker sticker : im.user.UpdateRecentStickersReq.parseFrom(b).getUpdatedStickersList()) {
                if (sticker.getClear()) {
                    for (Map.Entry<String, im.RecentSticker> e : recent.entrySet()) {
                        e.setValue(e.getValue().toBuilder().setDeleted(true).setLastUpdated(store.tick()).build());
                    }
                } else {
                    recent.remove(sticker.getPackId() + "/" + sticker.getFileId());
                    recent.put(sticker.getPackId() + "/" + sticker.getFileId(), sticker.toBuilder().setLastUpdated(store.tick()).build());
                }
            }
            server.push(c.uid, c.did, 111, null);
            return im.user.UpdateRecentStickersResp.getDefaultInstance();
        });
        // shared preferences
        server.on(178, (c, b) -> {
            long offset = ListSharedPreferencesReq.parseFrom(b).getOffset();
            ListSharedPreferencesResp.Builder resp = ListSharedPreferencesResp.newBuilder().setOffset(offset);
            for (SharedPreference pref : store.account(c.uid).prefs.values()) {
                if (pref.getLastUpdated() > offset) resp.addPreferences(pref).setOffset(Math.max(resp.getOffset(), pref.getLastUpdated()));
            }
            return resp.build();
        });
        server.on(179, (c, b) -> {
            UpdateSharedPreferenceReq req = UpdateSharedPreferenceReq.parseFrom(b);
            SharedPreference pref = putPref(c, SharedPreference.newBuilder().setType(req.getType()).setKey(req.getKey()).setValue(req.getValue())
                    .setLastUpdated(req.getLocalTime()).build());
            return UpdateSharedPreferenceResp.newBuilder().setLastUpdated(pref.getLastUpdated()).setCurrentValue(pref.getValue()).build();
        });
        server.on(180, (c, b) -> {
            UpdateSharedPreferencesV2Resp.Builder resp = UpdateSharedPreferencesV2Resp.newBuilder();
            for (SharedPreference pref : UpdateSharedPreferencesV2Req.parseFrom(b).getPreferencesList()) resp.addPreferences(putPref(c, pref));
            return resp.build();
        });
        // lab features
        server.on(174, (c, b) -> {
            ListFeaturesResp.Builder resp = ListFeaturesResp.newBuilder();
            Map<Integer, Integer> states = store.account(c.uid).features;
            for (Feature f : Feature.values()) {
                if (f == Feature.UNRECOGNIZED || f == Feature.UNKNOWN_FEATURE) continue;
                resp.addFeatures(ListFeaturesResp.Feature.newBuilder().setFeatureId(f.getNumber())
                        .setStateValue(states.getOrDefault(f.getNumber(), FeatureState.NOT_ACTIVATED_VALUE)));
            }
            return resp.build();
        });
        server.on(171, (c, b) -> {
            // An invitation code unlocks its feature once (for a named feature, only that feature's code).
            ActivateFeatureReq req = ActivateFeatureReq.parseFrom(b);
            Integer feature = store.activationCodes.get(req.getActivationCode());
            if (feature == null || req.getFeatureId() != -1 && req.getFeatureId() != feature) throw new ImServer.Fail(17101);
            store.activationCodes.remove(req.getActivationCode());
            store.account(c.uid).features.put(feature, FeatureState.ENABLED_VALUE);
            return ActivateFeatureResp.newBuilder().setFeatureId(feature).build();
        });
        server.on(172, (c, b) -> setFeature(c, EnableFeatureReq.parseFrom(b).getFeatureId(), FeatureState.ENABLED_VALUE));
        server.on(173, (c, b) -> setFeature(c, DisableFeatureReq.parseFrom(b).getFeatureId(), FeatureState.DISABLED_VALUE));
        // app settings
        server.on(19, (c, b) -> {
            im.UpdateAppSettingReq req = im.UpdateAppSettingReq.parseFrom(b);
            if (!req.getAppLang().isEmpty()) store.account(c.uid).appLang = req.getAppLang();
            return Empty.getDefaultInstance();
        });
        // notebook
        server.on(217, (c, b) -> {
            int count = Math.max(1, Math.min(100, CreateNodeIDReq.parseFrom(b).getCount()));
            CreateNodeIDResp.Builder resp = CreateNodeIDResp.newBuilder();
            for (int i = 0; i < count; i++) resp.addNodeIds(c.uid + "-" + UUID.randomUUID());
            return resp.build();
        });
        server.on(210, (c, b) -> {
            CreateNoteNodeReq req = CreateNoteNodeReq.parseFrom(b);
            NoteNode node = req.getNoteNode();
            String id = node.getNodeId().isEmpty() ? c.uid + "-" + UUID.randomUUID() : node.getNodeId();
            if (store.notes.containsKey(id)) throw new ImServer.Fail(21001);
            if (!node.getPid().isEmpty()) note(c, node.getPid());
            store.noteOwners.put(id, c.uid);
            long now = store.tick();
            NoteNode.Builder stored = node.toBuilder().setNodeId(id).setCreateTime(now).setUpdateTime(now);
            if (node.hasNote()) stored.setNote(node.getNote().toBuilder().setOwner(c.uid).setLastUpdatedUser(c.uid));
            saveNote(c, stored.build());
            chats.deliver(c, req.getDeviceMessagesList());
            // the stored node's time, which the app sends back as the baseline of its next update
            return CreateNoteNodeResp.newBuilder().setNodeId(id).setTimestamp(store.notes.get(id).getUpdateTime()).build();
        });
        server.on(215, (c, b) -> {
            noteTrash(c);
            long offset = ListNoteNodesReq.parseFrom(b).getOffset();
            ListNoteNodesResp.Builder resp = ListNoteNodesResp.newBuilder().setOffset(offset);
            for (NoteNode node : store.notes.values()) {
                if (owns(c.uid, node) && node.getUpdateTime() > offset) resp.addNoteNodes(node).setOffset(Math.max(resp.getOffset(), node.getUpdateTime()));
            }
            return resp.build();
        });
        server.on(213, (c, b) -> {
            UpdateNoteReq req = UpdateNoteReq.parseFrom(b);
            NoteNode node = note(c, req.getNodeId());
            if (req.getBaseline() != 0 && req.getBaseline() < node.getUpdateTime()) throw new ImServer.Fail(16601);
            NoteNode updated = node.toBuilder().setNote(node.getNote().toBuilder().setContent(req.getContentAndSalt().getContent())
                    .setLastUpdatedUser(c.uid)).build();
            saveNote(c, updated);
            return UpdateNoteResp.newBuilder().setUpdateTime(store.notes.get(node.getNodeId()).getUpdateTime()).build();
        });
        server.on(212, (c, b) -> {
            UpdateNotebookReq req = UpdateNotebookReq.parseFrom(b);
            NoteNode node = note(c, req.getNodeId());
            if (req.getBaseline() != 0 && req.getBaseline() < node.getUpdateTime()) throw new ImServer.Fail(16601);
            im.Notebook.Builder book = node.getNotebook().toBuilder().setColor(req.getColor()).setName(req.getName())
                    .setSecureName(req.getSecureName());
            if (req.hasPinnedNodes()) book.setPinnedNodes(req.getPinnedNodes());
            saveNote(c, node.toBuilder().setNotebook(book).build());
            return UpdateNotebookResp.newBuilder().setUpdateTime(store.notes.get(node.getNodeId()).getUpdateTime()).build();
        });
        server.on(214, (c, b) -> {
            MoveNoteNodeReq req = MoveNoteNodeReq.parseFrom(b);
            if (!req.getTargetNodeId().isEmpty()) note(c, req.getTargetNodeId());
            List<String> ids = new ArrayList<>(req.getNodeIdsList());
            if (!req.getNodeId().isEmpty()) ids.add(req.getNodeId());
            MoveNoteNodeResp.Builder resp = MoveNoteNodeResp.newBuilder();
            for (String id : ids) {
                NoteNode node = note(c, id);
                saveNote(c, node.toBuilder().setPid(req.getTargetNodeId()).build());
                resp.addUpdatedNodes(store.notes.get(id));
            }
            return resp.build();
        });
        server.on(216, (c, b) -> {
            im.note.UpdateNoteRootReq req = im.note.UpdateNoteRootReq.parseFrom(b);
            NoteNode node = note(c, req.getNodeId());
            if (req.getBaseline() != 0 && req.getBaseline() < node.getUpdateTime()) throw new ImServer.Fail(16601);
            saveNote(c, node.toBuilder().setNotebook(node.getNotebook().toBuilder().setPinnedNodes(req.getPinnedNodes())).build());
            return im.note.UpdateNoteRootResp.newBuilder().setUpdateTime(store.notes.get(node.getNodeId()).getUpdateTime()).build();
        });
        server.on(219, (c, b) -> {
            im.note.AddSharedMembersReq req = im.note.AddSharedMembersReq.parseFrom(b);
            NoteNode node = note(c, req.getNodeId());
            if (store.noteOwners.get(node.getNodeId()) != c.uid) throw new ImServer.Fail(403);
            im.Note.Builder note = node.getNote().toBuilder().setShared(true);
            for (int uid : req.getTargetUidsList()) {
                store.account(uid);
                if (!note.getSharedMembersList().contains(uid)) note.addSharedMembers(uid);
            }
            chats.deliver(c, req.getDeviceMessagesList());
            saveNote(c, node.toBuilder().setNote(note).build());
            return Empty.getDefaultInstance();
        });
        server.on(224, (c, b) -> {
            im.note.RemoveSharedMembersReq req = im.note.RemoveSharedMembersReq.parseFrom(b);
            NoteNode node = note(c, req.getNodeId());
            boolean owner = store.noteOwners.get(node.getNodeId()) == c.uid;
            List<Integer> members = new ArrayList<>(node.getNote().getSharedMembersList());
            for (int uid : req.getTargetUidsList()) {
                if (!owner && uid != c.uid) throw new ImServer.Fail(403);
                members.remove((Integer) uid);
            }
            saveNote(c, node.toBuilder().setNote(node.getNote().toBuilder().clearSharedMembers().addAllSharedMembers(members)
                    .setShared(!members.isEmpty())).build());
            for (int uid : req.getTargetUidsList()) {
                server.push(uid, -1, 101, im.notif.NoteNodeUpdateNotif.newBuilder().addNoteNodes(node.toBuilder().setDeleted(true)).build());
            }
            return Empty.getDefaultInstance();
        });
        server.on(211, (c, b) -> {
            for (String id : DeleteNoteNodesReq.parseFrom(b).getNoteIdsList()) {
                saveNote(c, note(c, id).toBuilder().setDeleted(true).clearNote().clearNotebook().build());
            }
            return Empty.getDefaultInstance();
        });
    }

    private UploadMultipartFileResp newFile(ImServer.Conn c, long size, long partSize) {
        if (size <= 0) throw new ImServer.Fail(400);
        if (size > 512L * 1024 * 1024) throw new ImServer.Fail(9001);
        Store.FileEntry file = new Store.FileEntry();
        file.id = UUID.randomUUID().toString().replace("-", "");
        file.owner = c.uid;
        file.size = size;
        file.partSize = Math.min(partSize, size);
        file.parts = (int) ((size + file.partSize - 1) / file.partSize);
        store.files.put(file.id, file);
        UploadMultipartFileResp.MultipartHttpInstruction.Builder instruction = UploadMultipartFileResp.MultipartHttpInstruction.newBuilder().setMethod("PUT");
        for (int i = 0; i < file.parts; i++) {
            long pos = i * file.partSize;
            instruction.addUrls(UploadMultipartFileResp.PartUrl.newBuilder().setUrl(server.apiUrl() + "/upload/" + file.id + "/" + i)
                    .setPos(pos).setSize(Math.min(file.partSize, size - pos)));
        }
        return UploadMultipartFileResp.newBuilder().setFileId(file.id).addInstructions(instruction).build();
    }

    /** Keeps the newer of the stored and the given value (by their times) and tells the user's other devices. */
    private SharedPreference putPref(ImServer.Conn c, SharedPreference pref) {
        Map<String, SharedPreference> prefs = store.account(c.uid).prefs;
        String key = pref.getType().getNumber() + "/" + pref.getKey();
        SharedPreference old = prefs.get(key);
        if (old != null && old.getLastUpdated() > pref.getLastUpdated() && pref.getLastUpdated() != 0) return old;
        SharedPreference stored = pref.toBuilder().setLastUpdated(store.tick()).build();
        prefs.put(key, stored);
        server.push(c.uid, c.did, 93, SharedPreferenceUpdatedNotif.newBuilder().setPreference(stored).addPreferences(stored).build());
        return stored;
    }

    private Empty setFeature(ImServer.Conn c, int featureId, int state) {
        Map<Integer, Integer> states = store.account(c.uid).features;
        if (Feature.forNumber(featureId) == null) throw new ImServer.Fail(404);
        if (states.getOrDefault(featureId, FeatureState.NOT_ACTIVATED_VALUE) == FeatureState.NOT_ACTIVATED_VALUE) throw new ImServer.Fail(17201);
        states.put(featureId, state);
        server.push(c.uid, c.did, 94, im.notif.FeatureUpdatedNotif.newBuilder().setFeatureId(featureId).setStateValue(state).build());
        return Empty.getDefaultInstance();
    }

    private List<im.StickerPackPreview> previews() {
        List<im.StickerPackPreview> out = new ArrayList<>();
        for (im.StickerPack pack : store.stickerCatalogue.values()) {
            out.add(im.StickerPackPreview.newBuilder().setStickerPackId(pack.getStickerPackId()).setName(pack.getName()).setStickerCount(pack.getStickersCount())
                    .setCover(pack.getCover()).setLastUpdated(pack.getLastUpdated()).setAnimated(pack.getAnimated()).setDesc(pack.getDesc()).build());
        }
        return out;
    }

    private im.DriveNode driveNode(ImServer.Conn c, String id) {
        im.DriveNode node = store.account(c.uid).drive.get(id);
        if (node == null || node.getDeleted()) throw new ImServer.Fail(21001);
        return node;
    }

    /**
     * The ids of the account's ROOT and RECYCLED drive nodes, which are laid out the first time it needs
     * them; new ones are added to created.
     */
    private String[] driveBase(ImServer.Conn c, List<im.DriveNode> created) {
        String[] base = new String[2];
        for (im.DriveNode node : store.account(c.uid).drive.values()) {
            if (node.getType() == im.DriveNode.Type.ROOT) base[0] = node.getNodeId();
            if (node.getType() == im.DriveNode.Type.RECYCLED) base[1] = node.getNodeId();
        }
        im.DriveNode.Type[] types = {im.DriveNode.Type.ROOT, im.DriveNode.Type.RECYCLED};
        for (int i = 0; i < 2; i++) {
            if (base[i] != null) continue;
            base[i] = UUID.randomUUID().toString();
            long now = store.tick();
            created.add(saveDrive(c, im.DriveNode.newBuilder().setNodeId(base[i]).setType(types[i]).setCreateTime(now)));
        }
        return base;
    }

    private im.DriveNode saveDrive(ImServer.Conn c, im.DriveNode.Builder node) {
        im.DriveNode saved = node.setUpdateTime(store.tick()).build();
        store.account(c.uid).drive.put(saved.getNodeId(), saved);
        return saved;
    }

    private void pushDrive(ImServer.Conn c, List<im.DriveNode> nodes) {
        server.push(c.uid, c.did, 151, im.notif.DriveNodeUpdatedNotif.newBuilder().addAllDriveNodes(nodes).build());
    }

    private boolean owns(int uid, NoteNode node) {
        return store.noteOwners.getOrDefault(node.getNodeId(), 0) == uid || node.getNote().getSharedMembersList().contains(uid);
    }

    private NoteNode note(ImServer.Conn c, String id) {
        NoteNode node = store.notes.get(id);
        if (node == null || node.getDeleted() || !owns(c.uid, node)) throw new ImServer.Fail(21001);
        return node;
    }

    /** Lays out the account's notebook trash (a RECYCLED dummy node) the first time it lists its notes. */
    private void noteTrash(ImServer.Conn c) {
        for (NoteNode node : store.notes.values()) {
            if (node.hasDummyNode() && node.getDummyNode().getType() == im.DummyNode.Type.RECYCLED && owns(c.uid, node)) return;
        }
        String id = c.uid + "-" + UUID.randomUUID();
        store.noteOwners.put(id, c.uid);
        saveNote(c, NoteNode.newBuilder().setNodeId(id).setCreateTime(store.tick())
                .setDummyNode(im.DummyNode.newBuilder().setType(im.DummyNode.Type.RECYCLED)).build());
    }

    private void saveNote(ImServer.Conn c, NoteNode node) {
        NoteNode stored = node.toBuilder().setUpdateTime(store.tick()).build();
        store.notes.put(stored.getNodeId(), stored);
        im.notif.NoteNodeUpdateNotif notif = im.notif.NoteNodeUpdateNotif.newBuilder().addNoteNodes(stored).build();
        int owner = store.noteOwners.getOrDefault(stored.getNodeId(), c.uid);
        server.push(owner, owner == c.uid ? c.did : -1, 101, notif);
        for (int uid : stored.getNote().getSharedMembersList()) server.push(uid, uid == c.uid ? c.did : -1, 101, notif);
    }
}
