// Stand-in (stubs/server): the IM server replacement's call history and meeting links. Call records are
// kept per user (Store.callRecords, keyed by their change time, which is the list offset); a deletion
// stays as a deleted record so that the other devices' sync sees it. Meeting links (Store.meetingLinks)
// belong to their creator and carry the link's current meeting, if one runs; their state is worked out
// for the asking user. Joining by link puts the user among the meeting's pending attendees, whom the
// host admits (MEETING_INVITE) or rejects (DELETE_PENDING_ATTENDEES); an invited or admitted user joins
// (JOIN_MEETING) and gets the media server room, or rejects the call (REJECT_MEETING). Ratings are kept per meeting.
// As a call server does, it keeps a record of each call that it carries (CREATE_MEETING) for each of its users
// once the call ends: answered (finished, timed from the answer), declined, or cancelled by the caller.
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import im.CallRecord;
import im.Empty;
import im.GroupCall;
import im.Meeting;
import im.MeetingLink;
import im.Message;
import im.PrivateCall;
import im.chat.CallRecordsReq;
import im.chat.CallRecordsResp;
import im.chat.DeleteRecordsReq;
import im.chat.SendMessageReq;
import im.chat.SendMessageResp;
import im.meeting.CreateOrUpdateMeetingLinkReq;
import im.meeting.CreateOrUpdateMeetingLinkResp;
import im.meeting.DeleteMeetingLinkReq;
import im.meeting.DeletePendingAttendeesReq;
import im.meeting.GetMeetingLinkReq;
import im.meeting.GetMeetingLinkResp;
import im.meeting.JoinMeetingByLinkReq;
import im.meeting.JoinMeetingReq;
import im.meeting.JoinMeetingResp;
import im.meeting.ListMeetingLinksResp;
import im.meeting.MeetingInviteReq;
import im.meeting.MeetingInviteResp;
import im.meeting.RateMeetingReq;
import im.meeting.RejectMeetingReq;
import im.notif.MeetingUpdatedNotif;

final class CallCmds {
    static final int RECORD_PAGE = 50;

    private final ImServer server;
    private final Store store;
    private final ChatCmds chats;
    private final SecureRandom random = new SecureRandom();

    CallCmds(ImServer server, ChatCmds chats) {
        this.server = server;
        this.store = server.store;
        this.chats = chats;
        // call history
        server.on(147, (c, b) -> {
            long offset = CallRecordsReq.parseFrom(b).getOffset();
            CallRecordsResp.Builder resp = CallRecordsResp.newBuilder().setOffset(offset);
            for (Map.Entry<Long, CallRecord> e : records(c.uid).tailMap(offset, false).entrySet()) {
                if (resp.getCallRecordsCount() == RECORD_PAGE) {
                    resp.setHasRemaining(true);
                    break;
                }
                resp.addCallRecords(e.getValue()).setOffset(e.getKey());
            }
            return resp.build();
        });
        server.on(148, (c, b) -> {
            DeleteRecordsReq req = DeleteRecordsReq.parseFrom(b);
            for (String id : req.getRecordIdsList()) {
                CallRecord mine = find(c.uid, id);
                if (mine == null) throw new ImServer.Fail(404);
                Set<Integer> users = new HashSet<>();
                users.add(c.uid);
                if (req.getDeleteForEveryOne()) users.addAll(parties(mine));
                for (int uid : users) {
                    CallRecord record = find(uid, id);
                    if (record != null && !record.getDeleted()) {
                        store.callRecord(uid, record.toBuilder().setDeleted(true).build());
                    }
                }
            }
            return Empty.getDefaultInstance();
        });
        // a call: its meeting message goes into the chat carrying the meeting, which gets its id here; the
        // caller's device is in it and the invited users are told (their phones ring)
        server.on(231, (c, b) -> {
            SendMessageReq req = SendMessageReq.parseFrom(b);
            Message in = req.getMessage();
            Store.Chat chat = chats.chat(c.uid, in.getDialogId());
            String id;
            do {
                id = Long.toHexString(random.nextLong());
            } while (store.meetings.containsKey(id));
            Meeting meeting = in.getMeeting().toBuilder().setMeetingId(id).setDialogId(chat.id).setMessageId(chat.lastId + 1)
                    .setPrivate(chat.groupId == 0).setLastUpdated(store.tick())
                    .addAttendees(0, Meeting.Attendee.newBuilder().setUserId(c.uid).setUserNick(store.account(c.uid).name)
                            .setStatus(Meeting.Attendee.Status.ACTIVE).setActiveDeviceId(c.did)).build();
            SendMessageResp resp = chats.send(c, req.toBuilder().setMessage(in.toBuilder().setMeeting(meeting)).build());
            meeting = resp.getMessage().getMeeting();
            store.meetings.put(meeting.getMeetingId(), meeting);
            for (Meeting.Attendee invited : meeting.getAttendeesList()) {
                if (invited.getUserId() != c.uid) server.push(invited.getUserId(), -1, 121, MeetingUpdatedNotif.newBuilder().setMeeting(meeting).build());
            }
            return resp;
        });
        // meeting links
        server.on(281, (c, b) -> {
            MeetingLink asked = CreateOrUpdateMeetingLinkReq.parseFrom(b).getMeetingLink();
            MeetingLink link;
            if (asked.getId().isEmpty()) {
                String id;
                do {
                    id = String.valueOf(100_000_000 + random.nextInt(900_000_000));
                } while (store.meetingLinks.containsKey(id));
                link = MeetingLink.newBuilder().setId(id).setName(asked.getName())
                        .setPassword(String.format("%06d", random.nextInt(1_000_000)))
                        .setToken(Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong())).build();
                store.meetingLinkOwners.put(id, c.uid);
            } else {
                link = own(c.uid, asked.getId()).toBuilder().setName(asked.getName()).build();
            }
            store.meetingLinks.put(link.getId(), link);
            return CreateOrUpdateMeetingLinkResp.newBuilder().setMeetingLink(view(link, c)).build();
        });
        server.on(282, (c, b) -> {
            ListMeetingLinksResp.Builder resp = ListMeetingLinksResp.newBuilder();
            for (MeetingLink link : store.meetingLinks.values()) {
                if (store.meetingLinkOwners.get(link.getId()) == c.uid) resp.addMeetingLinks(view(link, c));
            }
            return resp.build();
        });
        server.on(283, (c, b) -> {
            DeleteMeetingLinkReq req = DeleteMeetingLinkReq.parseFrom(b);
            MeetingLink link = own(c.uid, req.getMeetingLink().getId());
            if (link.hasCurrentMeeting() && !req.getForce()) throw new ImServer.Fail(28301);
            store.meetingLinks.remove(link.getId());
            store.meetingLinkOwners.remove(link.getId());
            return Empty.getDefaultInstance();
        });
        server.on(284, (c, b) -> {
            MeetingLink asked = GetMeetingLinkReq.parseFrom(b).getMeetingLink();
            MeetingLink link = store.meetingLinks.get(asked.getId());
            if (link == null) throw new ImServer.Fail(404);
            if (!opens(link, asked)) throw new ImServer.Fail(2113);
            return GetMeetingLinkResp.newBuilder().setMeetingLink(view(link, c)).build();
        });
        server.on(285, (c, b) -> {
            JoinMeetingByLinkReq req = JoinMeetingByLinkReq.parseFrom(b);
            MeetingLink link = store.meetingLinks.get(req.getMeetingLink().getId());
            if (link == null) throw new ImServer.Fail(404);
            if (!opens(link, req.getMeetingLink())) throw new ImServer.Fail(2113);
            if (!link.hasCurrentMeeting()) throw new ImServer.Fail(28501);
            Meeting meeting = link.getCurrentMeeting();
            Meeting.Builder next = meeting.toBuilder().clearPendingAttendees();
            for (Meeting.Attendee pending : meeting.getPendingAttendeesList()) {
                if (pending.getUserId() != c.uid) next.addPendingAttendees(pending);
            }
            if (!req.getCancel() && !active(meeting, c.uid)) {
                next.addPendingAttendees(Meeting.Attendee.newBuilder().setUserId(c.uid).setUserNick(store.account(c.uid).name)
                        .setStatus(Meeting.Attendee.Status.INVITING).setActiveDeviceId(c.did));
            }
            putMeeting(link, next);
            return Empty.getDefaultInstance();
        });
        // joining a meeting: the device becomes an active attendee (one the call invited, one the host admitted
        // from the link's waiting room, or a member of the group whose meeting it is); the other attendees are
        // told, and the answer names the media server room that the device connects to
        server.on(234, (c, b) -> {
            JoinMeetingReq req = JoinMeetingReq.parseFrom(b);
            MeetingLink link = linkOf(req.getMeetingId());
            Meeting meeting = running(link, req.getMeetingId());
            Meeting.Builder next = meeting.toBuilder().clearAttendees();
            boolean attendee = false;
            for (Meeting.Attendee a : meeting.getAttendeesList()) {
                if (a.getUserId() == c.uid) {
                    attendee = true;
                    a = a.toBuilder().setStatus(Meeting.Attendee.Status.ACTIVE).setActiveDeviceId(c.did).build();
                }
                next.addAttendees(a);
            }
            if (!attendee) {
                Store.Chat chat = store.chats.get(meeting.getDialogId());
                if (link != null || chat == null || chat.groupId == 0 || !chat.members.contains(c.uid)) throw new ImServer.Fail(403);
                next.addAttendees(Meeting.Attendee.newBuilder().setUserId(c.uid).setUserNick(store.account(c.uid).name)
                        .setStatus(Meeting.Attendee.Status.ACTIVE).setActiveDeviceId(c.did));
            }
            meeting = changed(link, next, c);
            if (link == null && c.uid != meeting.getAttendees(0).getUserId()) store.callAnswered.putIfAbsent(meeting.getMeetingId(), store.tick());
            return JoinMeetingResp.newBuilder().setMeeting(meeting).setMediaServerUrl("wss://" + server.host + ":" + server.httpPort + "/?roomId="
                    + meeting.getMeetingId() + "&peerId=" + c.uid + "_" + c.did + "&token=" + Long.toHexString(random.nextLong())).build();
        });
        // rejecting a call: the user's entry in the meeting is marked rejected, and the attendees (the caller, and
        // the user's other devices, which stop ringing) are told
        server.on(233, (c, b) -> {
            RejectMeetingReq req = RejectMeetingReq.parseFrom(b);
            MeetingLink link = linkOf(req.getMeetingId());
            Meeting meeting = running(link, req.getMeetingId());
            Meeting.Builder next = meeting.toBuilder().clearAttendees();
            boolean attendee = false;
            for (Meeting.Attendee a : meeting.getAttendeesList()) {
                if (a.getUserId() == c.uid) {
                    attendee = true;
                    a = a.toBuilder().setStatus(Meeting.Attendee.Status.REJECTED).build();
                }
                next.addAttendees(a);
            }
            if (!attendee) throw new ImServer.Fail(403);
            meeting = changed(link, next, c);
            if (link == null) recordIfEnded(meeting, c.uid);
            return Empty.getDefaultInstance();
        });
        server.on(232, (c, b) -> {
            MeetingInviteReq req = MeetingInviteReq.parseFrom(b);
            MeetingLink link = linkOf(req.getMeetingId());
            if (link == null) throw new ImServer.Fail(28501);
            if (store.meetingLinkOwners.get(link.getId()) != c.uid) throw new ImServer.Fail(403);
            // The host admits: a waiting user leaves the waiting room and is invited into the meeting.
            Meeting.Builder next = link.getCurrentMeeting().toBuilder().clearPendingAttendees();
            MeetingInviteResp.Builder resp = MeetingInviteResp.newBuilder();
            for (Meeting.Attendee pending : link.getCurrentMeeting().getPendingAttendeesList()) {
                if (req.getTargetsList().contains(pending.getUserId())) {
                    next.addAttendees(pending.toBuilder().setStatus(Meeting.Attendee.Status.INVITING).setInviter(c.uid));
                    resp.addSuccMembers(pending.getUserId());
                } else {
                    next.addPendingAttendees(pending);
                }
            }
            chats.deliver(c, req.getDeviceMessagesList());
            putMeeting(link, next);
            return resp.build();
        });
        server.on(286, (c, b) -> {
            DeletePendingAttendeesReq req = DeletePendingAttendeesReq.parseFrom(b);
            MeetingLink link = linkOf(req.getMeetingId());
            if (link == null) throw new ImServer.Fail(28501);
            if (store.meetingLinkOwners.get(link.getId()) != c.uid) throw new ImServer.Fail(403);
            Meeting.Builder next = link.getCurrentMeeting().toBuilder().clearPendingAttendees();
            for (Meeting.Attendee pending : link.getCurrentMeeting().getPendingAttendeesList()) {
                if (!req.getUserIdsList().contains(pending.getUserId())) next.addPendingAttendees(pending);
            }
            putMeeting(link, next);
            return Empty.getDefaultInstance();
        });
        server.on(287, (c, b) -> {
            RateMeetingReq req = RateMeetingReq.parseFrom(b);
            if (req.getMeetingId().isEmpty()) throw new ImServer.Fail(400);
            store.meetingRatings.computeIfAbsent(req.getMeetingId(), k -> new ArrayList<>()).add(req);
            return Empty.getDefaultInstance();
        });
    }

    private TreeMap<Long, CallRecord> records(int uid) {
        return store.callRecords.computeIfAbsent(uid, k -> new TreeMap<>());
    }

    private CallRecord find(int uid, String recordId) {
        for (CallRecord record : records(uid).values()) {
            if (record.getRecordId().equals(recordId)) return record;
        }
        return null;
    }

    /**
     * Keeps the call's record for each of its users once it has ended: a 1:1 call ends when either user hangs up or
     * declines (REJECT_MEETING), a group call when no one is left in it or invited. The caller is the meeting's first
     * attendee (CREATE_MEETING); the start is the time of the call's message.
     */
    private void recordIfEnded(Meeting meeting, int by) {
        int caller = meeting.getAttendees(0).getUserId();
        if (find(caller, meeting.getMeetingId()) != null) return;
        for (Meeting.Attendee a : meeting.getAttendeesList()) {
            if (!meeting.getPrivate() && (a.getStatus() == Meeting.Attendee.Status.ACTIVE || a.getStatus() == Meeting.Attendee.Status.INVITING)) return;
        }
        Store.Chat chat = store.chats.get(meeting.getDialogId());
        CallRecord.Builder record = CallRecord.newBuilder().setRecordId(meeting.getMeetingId()).setInitiator(caller)
                .setTimestamp(chat.messages.get(meeting.getMessageId()).getTimestamp());
        Long answered = store.callAnswered.remove(meeting.getMeetingId());
        if (answered != null) record.setType(CallRecord.Type.FINISHED).setDuration(store.tick() - answered);
        else record.setType(by == caller ? CallRecord.Type.CANCELLED : CallRecord.Type.REJECTED);
        if (meeting.getPrivate()) {
            record.setPrivateCall(PrivateCall.newBuilder().setOtherParty(meeting.getAttendees(1).getUserId()));
        } else {
            GroupCall.Builder group = GroupCall.newBuilder().setGroupId(chat.groupId).setHost(caller).setMeetingName(meeting.getName());
            for (Meeting.Attendee a : meeting.getAttendeesList()) group.addAttendees(a.getUserId());
            record.setGroupCall(group);
        }
        for (Meeting.Attendee a : meeting.getAttendeesList()) store.callRecord(a.getUserId(), record.build());
    }

    /** The users of a call: its initiator and the other party, or the group call's attendees. */
    private static Set<Integer> parties(CallRecord record) {
        Set<Integer> users = new HashSet<>();
        users.add(record.getInitiator());
        if (record.hasPrivateCall()) users.add(record.getPrivateCall().getOtherParty());
        for (int uid : record.getGroupCall().getAttendeesList()) users.add(uid);
        return users;
    }

    private MeetingLink own(int uid, String id) {
        MeetingLink link = store.meetingLinks.get(id);
        if (link == null) throw new ImServer.Fail(404);
        if (store.meetingLinkOwners.get(id) != uid) throw new ImServer.Fail(403);
        return link;
    }

    /** Whoever knows the link's token (from the shared link) or its password may open it. */
    private static boolean opens(MeetingLink link, MeetingLink asked) {
        return (!asked.getToken().isEmpty() && asked.getToken().equals(link.getToken()))
                || (!asked.getPassword().isEmpty() && asked.getPassword().equals(link.getPassword()));
    }

    private MeetingLink linkOf(String meetingId) {
        for (MeetingLink link : store.meetingLinks.values()) {
            if (link.hasCurrentMeeting() && link.getCurrentMeeting().getMeetingId().equals(meetingId)) return link;
        }
        return null;
    }

    private void putMeeting(MeetingLink link, Meeting.Builder meeting) {
        store.meetingLinks.put(link.getId(), link.toBuilder().setCurrentMeeting(meeting.setLastUpdated(store.tick())).build());
    }

    /** The running meeting with this id: the link's current meeting, or a call's. */
    private Meeting running(MeetingLink link, String meetingId) {
        Meeting meeting = link != null ? link.getCurrentMeeting() : store.meetings.get(meetingId);
        if (meeting == null) throw new ImServer.Fail(28501);
        return meeting;
    }

    /** Keeps the changed meeting (in its link, or among the calls) and tells its attendees but the asking device; returns it. */
    private Meeting changed(MeetingLink link, Meeting.Builder next, ImServer.Conn c) {
        Meeting meeting;
        if (link != null) {
            putMeeting(link, next);
            meeting = store.meetingLinks.get(link.getId()).getCurrentMeeting();
        } else {
            meeting = next.setLastUpdated(store.tick()).build();
            store.meetings.put(meeting.getMeetingId(), meeting);
        }
        for (Meeting.Attendee a : meeting.getAttendeesList()) {
            server.push(a.getUserId(), a.getUserId() == c.uid ? c.did : -1, 121, MeetingUpdatedNotif.newBuilder().setMeeting(meeting).build());
        }
        return meeting;
    }

    private static boolean active(Meeting meeting, int uid) {
        for (Meeting.Attendee attendee : meeting.getAttendeesList()) {
            if (attendee.getUserId() == uid && attendee.getStatus() == Meeting.Attendee.Status.ACTIVE) return true;
        }
        return false;
    }

    /** The link as the asking device sees it: no meeting, in it here or on another device, waiting, or free to join. */
    private static MeetingLink view(MeetingLink link, ImServer.Conn c) {
        MeetingLink.State state = MeetingLink.State.INVALID;
        if (link.hasCurrentMeeting()) {
            Meeting meeting = link.getCurrentMeeting();
            state = MeetingLink.State.READY;
            for (Meeting.Attendee pending : meeting.getPendingAttendeesList()) {
                if (pending.getUserId() == c.uid) state = MeetingLink.State.PENDING;
            }
            for (Meeting.Attendee attendee : meeting.getAttendeesList()) {
                if (attendee.getUserId() == c.uid && attendee.getStatus() == Meeting.Attendee.Status.ACTIVE) {
                    state = attendee.getActiveDeviceId() == c.did ? MeetingLink.State.IN_MEETING : MeetingLink.State.OTHER_DEVICE_IN_MEETING;
                }
            }
        }
        return link.toBuilder().setState(state).build();
    }
}
