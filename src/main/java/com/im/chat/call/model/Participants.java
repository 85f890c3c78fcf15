/*
 * Turns a RoomInfo snapshot into one flat list of meeting rows, with header rows between sections,
 * for display. trimParticipant resets the per-section state. It then sorts pending attendees into
 * a waiting section, and in-room attendees into speaker, raised-hand, listener or calling
 * sections. Participant objects from the previous allParticipants are reused when an attendee id
 * matches. It then rebuilds allParticipants in a fixed order, and records the host and the current
 * user in the same pass. Headers are Participant rows with a label item type, and the waiting and
 * in-meeting headers also carry a childCount.
 */
package com.im.chat.call.model;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.common.string.StringUtils2;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class Participants {
    /**
     * Item types for rows: TYPE_LABEL and TYPE_LABEL_WAITING mark header rows, and 1 to 5 mark
     * attendee rows in each section.
     */
    public static final int TYPE_LABEL_WAITING = 6;
    public static final int TYPE_ATTENDEE_CALLING = 5;
    public static final int TYPE_ATTENDEE_LISTENER = 4;
    public static final int TYPE_ATTENDEE_HAND = 3;
    public static final int TYPE_ATTENDEE_SPEAKER = 2;
    public static final int TYPE_ATTENDEE_WAITING = 1;
    public static final int TYPE_LABEL = 0;

    /**
     * The flattened output, which also serves as the reuse cache for the next trimParticipant
     * call; matched rows are taken out of it during the rebuild.
     */
    private List<Participant> allParticipants;


    //待接入
    private Participant waitingTitle;
    private List<Participant> waitingParticipants;

    /**
     * clear() never resets this header, so it survives between calls and its label is reformatted
     * only when the attendee count changes.
     */
    private Participant inMeetingTitle;
    private Participant speakerTitle;
    private List<Participant> speakerParticipants;
    private Participant handTitle;
    private List<Participant> handParticipants;
    private Participant listenerTitle;
    private List<Participant> listenerParticipants;
    private Participant callingTitle;
    private List<Participant> callingParticipants;
    /**
     * Number of active speakers found by the last trimParticipant; it is reset to 0 at the start
     * of each attendee pass and when the room has no attendees.
     */
    private int speakerCount;

    private Attendee me;
    private Attendee host;


    /**
     * Empties the section lists but keeps the list objects. It drops the speaker, hand, listener
     * and calling headers so they are recreated only when their section is non-empty this pass.
     * waitingTitle and inMeetingTitle are kept here and handled separately by trimParticipant.
     */
    private void clear() {
        if (waitingParticipants != null) {
            waitingParticipants.clear();
        }
        speakerTitle = null;
        if (speakerParticipants != null) {
            speakerParticipants.clear();
        }

        handTitle = null;
        if (handParticipants != null) {
            handParticipants.clear();
        }

        listenerTitle = null;
        if (listenerParticipants != null) {
            listenerParticipants.clear();
        }

        callingTitle = null;
        if (callingParticipants != null) {
            callingParticipants.clear();
        }
        me = null;
        host = null;
    }

    /**
     * Linear search of the previous rows by attendee id. Header rows never match because their
     * attendee is null. On a hit the row gets the fresh attendee and is removed from
     * allParticipants, so it cannot be matched twice. Returning right after the remove stops the
     * for-each before it iterates the modified list. Returns null when nothing matches.
     */
    private Participant getParticipantWithCache(Attendee attendee) {
        if (allParticipants != null && !allParticipants.isEmpty()) {
            for (Participant cache : allParticipants) {
                if (cache.isCurrent(attendee.getId())) {
                    cache.setAttendee(attendee);
                    allParticipants.remove(cache);
                    return cache;
                }
            }
        }
        return null;
    }

    public List<Participant> getAllParticipants() {
        return allParticipants;
    }

    public Attendee getHost() {
        return host;
    }

    public Attendee getMe() {
        return me;
    }

    public int getSpeakerCount() {
        return speakerCount;
    }

    /**
     * When bVal is true, creates or relabels the waiting header for count. If no waiting list
     * exists yet, creates one holding a new row for the attendee and returns that row. Otherwise
     * it returns the existing row with the same id, or null without adding anything.
     */
    public Participant getWaitingParticipant(boolean bVal, Attendee attendee, int count) {
        if (bVal) {
            if (waitingTitle == null) {
                waitingTitle = new Participant(ApplicationUtil.getResStringFormatted(R.string.meeting_waiting, String.valueOf(count)), TYPE_LABEL_WAITING);
            } else if (waitingTitle.childCount != count) {
                waitingTitle.label = ApplicationUtil.getResStringFormatted(R.string.meeting_waiting, String.valueOf(count));
            }
            waitingTitle.childCount = count;
        }

        if (waitingParticipants == null) {
            waitingParticipants = new ArrayList<>(count);
            Participant participant = new Participant(attendee, TYPE_ATTENDEE_WAITING);
            waitingParticipants.add(participant);
            return participant;
        }

        for (Participant participant : waitingParticipants) {
            if (participant.attendee != null && participant.attendee.getId() == attendee.getId()) {
                return participant;
            }
        }

        return null;
    }

    public List<Participant> getWaitingParticipants() {
        return waitingParticipants;
    }

    public void setAllParticipants(List<Participant> allParticipants) {
        this.allParticipants = allParticipants;
    }

    public void setWaitingParticipants(List<Participant> waitingParticipants) {
        this.waitingParticipants = waitingParticipants;
    }

    /**
     * Example: 2 pending attendees, plus an active speaker, an active attendee raising a hand, and
     * an inactive attendee. That gives [waiting header, p1, p2, in-meeting header, speaker header,
     * s, hand header, h, calling header, c], which is 10 rows.
     */
    public void trimParticipant(RoomInfo roomInfo) {
        clear();

        // Pending attendees form the waiting section, whose header shows their count.
        int pendingCount = roomInfo.getPendingAttendeesSize();//待接入
        if (pendingCount > 0) {
            if (waitingTitle == null) {
                waitingTitle = new Participant(ApplicationUtil.getResStringFormatted(R.string.meeting_waiting, String.valueOf(pendingCount)), TYPE_LABEL_WAITING);
            } else if (waitingTitle.childCount != pendingCount) {
                waitingTitle.label = ApplicationUtil.getResStringFormatted(R.string.meeting_waiting, String.valueOf(pendingCount));
            }

            waitingTitle.childCount = pendingCount;

            if (waitingParticipants == null) {
                waitingParticipants = new ArrayList<>(pendingCount);
            }
            for (Attendee attendee : roomInfo.getPendingAttendees()) {
                Participant participant = getParticipantWithCache(attendee);
                // A reused row keeps its other state but is retyped for its new section.
                if (participant == null)
                    participant = new Participant(attendee, TYPE_ATTENDEE_WAITING);
                else
                    participant.setItemType(TYPE_ATTENDEE_WAITING);
                waitingParticipants.add(participant);
            }
        } else {
            // With nothing pending, both are nulled so no waiting header or rows are emitted.
            waitingTitle = null;
            waitingParticipants = null;
        }

        int count = roomInfo.getAttendeesSize();
        if (count > 0) {
            if (inMeetingTitle == null) {
                inMeetingTitle = new Participant(ApplicationUtil.getResStringFormatted(R.string.meeting_inside, String.valueOf(count)));
            } else if (inMeetingTitle.childCount != count) {
                inMeetingTitle.label = ApplicationUtil.getResStringFormatted(R.string.meeting_inside, String.valueOf(count));
            }

            inMeetingTitle.childCount = count;

            speakerCount = 0;
            for (Attendee attendee : roomInfo.getAttendees()) {
                // Only in-room attendees are checked for host and me. If several match, the last
                // one in iteration order wins. me matches either the user id or the anonymous user
                // id.
                if (attendee.isHost())
                    host = attendee;
                if (attendee.getId() == roomInfo.getUserId() || attendee.getId() == roomInfo.getAnonymousUserId())
                    me = attendee;
                Participant participant = getParticipantWithCache(attendee);
                // Active attendees go to the first section whose test holds: speaker, then raised
                // hand, then listener. An active attendee passing none of these joins no section,
                // so it is left out of the rebuilt list.
                if (attendee.isActive()) {
                    if (attendee.isSpeaker()) {
                        speakerCount++;
                        if (speakerTitle == null) {
                            speakerTitle = new Participant(ApplicationUtil.getResString(R.string.meeting_speaker));
                        }
                        if (speakerParticipants == null) {
                            speakerParticipants = new ArrayList<>();
                        }
                        if (participant == null)
                            participant = new Participant(attendee, TYPE_ATTENDEE_SPEAKER);
                        else
                            participant.setItemType(TYPE_ATTENDEE_SPEAKER);
                        speakerParticipants.add(participant);
                    } else if (attendee.isRaisingHand()) {
                        if (handTitle == null) {
                            handTitle = new Participant(ApplicationUtil.getResString(R.string.meeting_wants_speak));
                        }
                        if (handParticipants == null) {
                            handParticipants = new ArrayList<>();
                        }
                        if (participant == null)
                            participant = new Participant(attendee, TYPE_ATTENDEE_HAND);
                        else
                            participant.setItemType(TYPE_ATTENDEE_HAND);
                        handParticipants.add(participant);
                    } else if (attendee.isListener()) {
                        if (listenerTitle == null) {
                            listenerTitle = new Participant(ApplicationUtil.getResString(R.string.meeting_listener));
                        }
                        if (listenerParticipants == null) {
                            listenerParticipants = new ArrayList<>();
                        }
                        if (participant == null)
                            participant = new Participant(attendee, TYPE_ATTENDEE_LISTENER);
                        else
                            participant.setItemType(TYPE_ATTENDEE_LISTENER);
                        listenerParticipants.add(participant);
                    }
                } else {
                    if (callingTitle == null) {
                        callingTitle = new Participant(ApplicationUtil.getResString(R.string.call_calling));
                    }
                    if (callingParticipants == null) {
                        callingParticipants = new ArrayList<>();
                    }
                    if (participant == null)
                        participant = new Participant(attendee, TYPE_ATTENDEE_CALLING);
                    else
                        participant.setItemType(TYPE_ATTENDEE_CALLING);
                    callingParticipants.add(participant);
                }

                // In anonymous groups, each row resolves a display name from the group roster,
                // using the dialog id as the group id.
                if (roomInfo.isAnonymousGroup() && participant != null) {
                    participant.loadRealName(roomInfo.getDialogId());
                }
            }
        } else {
            // With no attendees, the in-meeting header is dropped; host and me stay null from
            // clear().
            inMeetingTitle = null;
            speakerCount = 0;
        }

        // By now every reused row has been removed from the old list, so clearing it drops only
        // the old headers and rows for attendees no longer in the room.
        if (allParticipants == null) {
            allParticipants = new ArrayList<>();
        } else {
            allParticipants.clear();
        }

        // waitingTitle is non-null only on the pending branch, which also guarantees
        // waitingParticipants exists.
        if (waitingTitle != null) {
            allParticipants.add(waitingTitle);
            allParticipants.addAll(waitingParticipants);
        }

        // The in-meeting header has no rows of its own; the speaker, hand, listener and calling
        // sections follow it as siblings.
        if (inMeetingTitle != null) {
            allParticipants.add(inMeetingTitle);
        }

        if (speakerTitle != null) {
            allParticipants.add(speakerTitle);
            allParticipants.addAll(speakerParticipants);
        }

        if (handTitle != null) {
            allParticipants.add(handTitle);
            allParticipants.addAll(handParticipants);
        }

        if (listenerTitle != null) {
            allParticipants.add(listenerTitle);
            allParticipants.addAll(listenerParticipants);
        }

        if (callingTitle != null) {
            allParticipants.add(callingTitle);
            allParticipants.addAll(callingParticipants);
        }
    }


    /**
     * One display row: a header with a label, or an attendee row with its attendee and an optional
     * realName.
     */
    public static class Participant {
        /**
         * Header row count; trimParticipant and getWaitingParticipant set it on the waiting and
         * in-meeting headers.
         */
        private int childCount;
        private Attendee attendee;
        private int itemType;

        private String label;
        private String realName;

        public Participant() {

        }

        public Participant(String label) {
            this.label = label;
            this.itemType = Participants.TYPE_LABEL;
        }

        public Participant(Attendee attendee, int itemType) {
            this.attendee = attendee;
            this.itemType = itemType;
        }

        /**
         * Used for the waiting header, which needs TYPE_LABEL_WAITING rather than TYPE_LABEL.
         */
        public Participant(String label, int itemType) {
            this.label = label;
            this.itemType = itemType;
        }

        public Attendee getAttendee() {
            return attendee;
        }

        public int getChildCount() {
            return childCount;
        }

        public int getItemType() {
            return itemType;
        }

        public String getLabel() {
            return label;
        }

        public String getRealName() {
            return realName;
        }

        /**
         * Always false for header rows, which have no attendee.
         */
        public boolean isCurrent(long uid) {
            return attendee != null && attendee.getId() == uid;
        }

        /**
         * Resets realName to an empty string first, so a failed lookup at any step leaves no stale
         * name. The parsed dialog id must be positive to be used as a group id. Expects an
         * attendee row, since attendee is dereferenced.
         */
        public void loadRealName(String rtcDialogId) {
            realName = "";
            int groupId = StringUtils2.parseInt(rtcDialogId);
            if (groupId <= 0) {
                return;
            }
            IMTeam team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), groupId, true);
            if (team == null) {
                return;
            }
            // The attendee id is cast to int for the roster lookup, so ids beyond int range are
            // truncated.
            IMTeamMember imTeamMember = GroupMemberUtils.findMemberByUid(team, (int) attendee.getId());
            if (imTeamMember == null) {
                return;
            }
            MemberItemModel member = new MemberItemModel(imTeamMember);
            // The stored name is the member's bracketed form from MemberItemModel.
            realName = member.getNameInBracket();
        }

        public void setAttendee(Attendee attendee) {
            this.attendee = attendee;
        }

        public void setChildCount(int childCount) {
            this.childCount = childCount;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setLabel(String label) {
            this.label = label;
        }

    }

}
