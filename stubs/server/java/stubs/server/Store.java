// Stand-in (stubs/server): the IM server replacement's in-memory state: accounts and their devices and
// keys, sign-up codes, contacts and requests, dialogs with their messages, groups, files, preferences,
// notes and drive nodes. Every command runs under this object's lock (ImServer.dispatch).
package stubs.server;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Store {
    public static final class Account {
        public int id;
        public String name = "";
        public String imId = "";
        public String countryCode = "";
        public String phone = "";
        public String email = "";
        public ByteString bio = ByteString.EMPTY;
        public im.Photo photo;
        public im.UserStatus status;
        public long updateTime;
        public boolean deleted;
        /** Until when the account is flagged as a suspected scammer (milliseconds); 0 is never. */
        public long suspiciousUntil;
        /** A suspended account is refused at AUTH (1301). */
        public boolean suspended;
        public im.Key ikey;
        public int nextDevice = 1;
        /** How many devices the account may link (the device list and the app config report it). */
        public int deviceLimit = AccountCmds.DEVICE_LIMIT;
        public final Map<Integer, Dev> devices = new LinkedHashMap<>();
        /** Contacts by user id; a deleted one stays with deleted set, so offsets see the change. */
        public final Map<Integer, im.Contact> contacts = new LinkedHashMap<>();
        /** Contact requests received, by sender. */
        public final Map<Integer, im.ContactRequest> requests = new LinkedHashMap<>();
        public final Set<Integer> blocked = new HashSet<>();
        public final Map<String, im.SharedPreference> prefs = new LinkedHashMap<>();
        public final Map<Integer, Integer> features = new HashMap<>();
        public final List<Integer> stickerPacks = new ArrayList<>();
        /** Recently used stickers by "pack/file". */
        public final Map<String, im.RecentSticker> recentStickers = new LinkedHashMap<>();
        public long stickerPacksUpdated;
        public final List<String> pinnedDialogs = new ArrayList<>();
        public long pinnedOrderTime;
        public String osToken = "";
        /** The app language that the client reported (UPDATE_APP_SETTING). */
        public String appLang = "";
        /** Two-step verification: the password's SHA-256 (null when off) and failed tries. */
        public byte[] password;
        public int passwordFailures;
        public final Map<Integer, Integer> lastSeenFor = new HashMap<>();
        public final Map<String, im.DriveNode> drive = new LinkedHashMap<>();
        /** Reports of messages (REPORT_MESSAGES) that this user sent, in order. */
        public final List<im.chat.ReportMessagesReq> reports = new ArrayList<>();
    }

    public static final class Dev {
        public int id;
        public im.Device device;
        public im.Key skey;
        /** For a sealed device (paper key): the uploaded key file. */
        public String sealedFileId = "";
        public final TreeMap<Integer, im.Key> okeys = new TreeMap<>();
        /** Device messages waiting for this device, by their server id (the list offset). */
        public final TreeMap<Long, im.DeviceMessage> inbox = new TreeMap<>();
    }

    /** A user's own view of a dialog. */
    public static final class Seat {
        public int maxRead;
        /** A chat's messages are numbered from 1. */
        public int firstMessageId = 1;
        public im.MessageDraft draft;
        public long muteUntil;
        public long snoozedAt;
        public boolean archived;
        public boolean deleted;
        public final Set<Integer> hidden = new HashSet<>();
        /** The user's messages with reactions that the user has not read yet (READ_REACTIONS). */
        public final Set<Integer> reacted = new HashSet<>();
    }

    public static final class Chat {
        public String id;
        public int groupId;
        public final List<Integer> members = new ArrayList<>();
        public int keyVer;
        public int keyIter;
        /** A group dialog: the users its current key was made for or shared with (UPDATE_DIALOG_KEY, SHARE_DIALOG_KEY). */
        public java.util.Set<Integer> keyHolders;
        public int selfDestructTime;
        public int flags;
        public im.DialogMessageLimit messageLimit;
        public int lastId;
        public long updateTime;
        public final TreeMap<Integer, im.Message> messages = new TreeMap<>();
        public final Map<String, Integer> byClientId = new HashMap<>();
        public final Map<Integer, Seat> seats = new HashMap<>();
        public final List<Integer> pinned = new ArrayList<>();
        /** Reactions per message: emoji to the users who gave it, in order. */
        public final Map<Integer, Map<String, List<Integer>>> reactions = new HashMap<>();
        public final Map<Integer, Long> reactionTimes = new HashMap<>();
        public final Map<Integer, im.Receipt> receipts = new HashMap<>();
        /** A group dialog with topics: its categories (TopicCmds); a topic's own dialog: the topic. */
        public im.TopicMetadata topicMetadata;
        public im.Topic topic;
        /** Discussions (comments under a message): the top message's id to its last sequence number, and to who follows it. */
        public final Map<Integer, Integer> discussions = new HashMap<>();
        public final Map<Integer, java.util.Set<Integer>> followers = new HashMap<>();

        public Seat seat(int uid) {
            return seats.computeIfAbsent(uid, k -> new Seat());
        }

        public int peerOf(int uid) {
            for (int member : members) if (member != uid) return member;
            return uid;
        }
    }

    public static final class FileEntry {
        public String id;
        public long size;
        public int parts;
        public long partSize;
        public final TreeMap<Integer, byte[]> data = new TreeMap<>();
        public boolean complete;
        public boolean deleted;
        public int owner;
    }

    public static final class GroupData {
        public im.Group group;
        public String dialogId;
        public final Map<Integer, im.GroupMember> members = new LinkedHashMap<>();
        /** Blocked user to the admin who blocked them. */
        public final Map<Integer, Integer> blocked = new LinkedHashMap<>();
        /** Invite links by token; the main one (CREATE_INVITE_TOKEN) is not additional. */
        public final Map<String, im.GroupInviteToken> tokens = new LinkedHashMap<>();
        public final Map<Integer, im.GroupMemberPermission> permissions = new HashMap<>();
        /** Requests to join (restricted groups), by the asking user. */
        public final Map<Integer, im.PendingGroupMember> pending = new LinkedHashMap<>();
        /** The admin log (LIST_RECENT_ACTIONS_V2): the changes made to the group, oldest first. */
        public final List<im.group.ListRecentActionsV2Resp.GroupAction> actions = new ArrayList<>();
        /** Who joined through each invite link, by token, in the order they joined. */
        public final Map<String, List<im.Invitee>> invitees = new HashMap<>();
        /** In an anonymous group: a member's user id to the self uid of its current anonymous identity (REFRESH_ANONYMOUS_IDENTITY). */
        public final Map<Integer, Integer> anonymousUids = new HashMap<>();
        /** In an anonymous group: the key bundles that a member reserved (CREATE_GROUP) for its identities to come. */
        public final Map<Integer, java.util.Deque<im.UserKeyBundle>> reserved = new HashMap<>();
    }

    public int nextUid = 10001;
    public int nextGroupId = 1001;
    public long nextInboxId = 1;
    public long clock;
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /** Login name (country code + phone, or the lower-case mail address) to user id. */
    public final Map<String, Integer> logins = new HashMap<>();
    /** Login name to the code an SMS or mail would have carried. */
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    public final Map<String, FileEntry> files = new HashMap<>();
    /** The sticker catalogue. This server ships no sticker art, so it stays empty. */
    public final Map<Integer, im.StickerPack> stickerCatalogue = new LinkedHashMap<>();
    public final Map<Integer, Long> lastSeen = new HashMap<>();
    /** Per user, the presence that the app reported last (UPDATE_LAST_SEEN), as "ONLINE/FOREGROUND". */
    public final Map<Integer, String> presence = new HashMap<>();
    public final Map<Integer, Long> focusUntil = new HashMap<>();
    /** Per user, scheduled messages by id with the device that scheduled them. */
    public final Map<Integer, Map<String, Object[]>> schedules = new HashMap<>();
    public final Map<Integer, double[]> locations = new HashMap<>();
    /** Web client id to its session token (token.create.web). */
    public final Map<String, String> webTokens = new HashMap<>();
    /** The release that the HTTP API offers (version.current, version.get): the app's own version (no update pending) or a newer one. */
    public String releaseVersion = "1.6.9";
    public int releaseBuild = 2218;
    public String releaseNotes = "";
    /** Invitation codes for lab features (ACTIVATE_FEATURE): each code and the feature that it unlocks. */
    public final Map<String, Integer> activationCodes = new HashMap<>();
    public final Map<Integer, GroupData> groups = new LinkedHashMap<>();
    public final Map<String, im.NoteNode> notes = new LinkedHashMap<>();
    public final Map<String, Integer> noteOwners = new HashMap<>();
    /** Per user, call records by the time of their last change (LIST_CALL_RECORDS' offset). */
    public final Map<Integer, TreeMap<Long, im.CallRecord>> callRecords = new HashMap<>();
    /** Meeting links by id (their state is the asking user's, so it is not kept), and their creators. */
    public final Map<String, im.MeetingLink> meetingLinks = new LinkedHashMap<>();
    public final Map<String, Integer> meetingLinkOwners = new HashMap<>();
    /** Meetings that calls created (CREATE_MEETING), by meeting id. */
    public final Map<String, im.Meeting> meetings = new HashMap<>();
    /** When a call that is still running was first answered (a callee joined), by meeting id. */
    public final Map<String, Long> callAnswered = new HashMap<>();
    /** Ratings sent after calls (RATE_MEETING), by meeting id. */
    public final Map<String, List<im.meeting.RateMeetingReq>> meetingRatings = new HashMap<>();
    /** Call debug logs uploaded (POST /client/<token>), by token: the request bodies. */
    public final Map<String, byte[]> callLogs = new HashMap<>();
    /** Votes per poll (a POLL message's poll_info id): each voter's options, in the order they voted. */
    public final Map<String, Map<Integer, List<Integer>>> votes = new HashMap<>();
    /** When each poll's result last changed (LIST_POLL_RESULTS' offset). */
    public final Map<String, Long> pollUpdated = new HashMap<>();

    /** Lotteries and red envelopes (SendMessageReq.lottery) by id, with their draws so far (results). */
    public final Map<String, im.Lottery> lotteries = new LinkedHashMap<>();

    /** The id that the server gives the poll of a message: its dialog and message id. */
    public static String pollId(String dialogId, int messageId) {
        return dialogId + "/" + messageId;
    }

    /** A strictly increasing millisecond time, so every change gets its own offset. */
    public long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    /** Stores a user's call record (new, changed or deleted) under a new change time, replacing its earlier entry. */
    public void callRecord(int uid, im.CallRecord record) {
        TreeMap<Long, im.CallRecord> records = callRecords.computeIfAbsent(uid, k -> new TreeMap<>());
        records.values().removeIf(r -> r.getRecordId().equals(record.getRecordId()));
        records.put(tick(), record);
    }

    public Account account(int uid) {
        Account account = accounts.get(uid);
        if (account == null) throw new ImServer.Fail(6410);
        return account;
    }

    public static String privateDialogId(int a, int b) {
        return "C-" + Math.min(a, b) + "-" + Math.max(a, b);
    }

    public im.User user(int uid) {
        Account a = accounts.get(uid);
        if (a == null) return im.User.newBuilder().setUserId(uid).setDeleted(true).build();
        im.User.Builder b = im.User.newBuilder().setUserId(a.id).setName(a.name).setImId(a.imId)
                .setUpdateTime(a.updateTime).setBio(a.bio).setDeleted(a.deleted).setSuspiciousUntil(a.suspiciousUntil);
        // the one photo kept is also the low-resolution one of the set, which contacts compare
        if (a.photo != null) b.setPhoto(a.photo).setPhotoSet(im.PhotoSet.newBuilder().setLoRes(a.photo));
        if (a.status != null) b.setStatus(a.status);
        return b.build();
    }
}
