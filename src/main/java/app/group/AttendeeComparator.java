/*
 * Orders attendees with hosts first; among two hosts or two non-hosts, a larger status ordinal
 * comes earlier.
 */
package app.group;

import com.im.chat.call.model.Attendee;

import java.util.Comparator;

public class AttendeeComparator implements Comparator<Attendee> {

    @Override
    public int compare(Attendee attendee1, Attendee attendee2) {
        if (attendee1.isHost() && !attendee2.isHost()) {
            return -1;
        } else if (attendee2.isHost() && !attendee1.isHost()) {
            return 1;
        } else {
            // Arguments are swapped to sort descending: ordinals 2 and 0 give compare(0, 2) = -1,
            // so the ordinal-2 attendee sorts first.
            return Integer.compare(attendee2.getStatusEnum().ordinal(), attendee1.getStatusEnum().ordinal());
        }
    }
}
