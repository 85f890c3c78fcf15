/*
 * Tracks badge flags for two attendee lists, raised hands and pending invitees, by remembering the
 * ids from the previous call and flagging ids not seen before. Each add call replaces its stored
 * id list. setClick marks the badge as seen, which makes the next add call recompute its sticky
 * flag. isAdded combines both lists.
 */
package com.im.chat.call.model;

import java.util.ArrayList;
import java.util.List;

public class Badge {
    private boolean isAdded;
    private boolean isClick;
    private boolean isAddHand;
    private boolean isNewHand;

    private boolean isNewAdded;
    private List<Long> handList;
    private List<Long> pendingList;


    private boolean containsHand(long userId) {
        return handList != null && !handList.isEmpty() && handList.contains(Long.valueOf(userId));
    }

    private boolean containsPending(long userId) {
        return pendingList != null && !pendingList.isEmpty() && pendingList.contains(Long.valueOf(userId));
    }

    public void addHand(List<Attendee> attendees) {
        isNewHand = false;
        if (attendees == null || attendees.isEmpty()) {
            handList = null;
            isAddHand = false;
            isClick = false;
            return;
        }

        // After a click, the sticky flag is cleared so that only hands missing from the previous
        // list count again.
        if (isClick) {
            isAddHand = false;
        }

        List<Long> ids = new ArrayList<>();
        for (Attendee item : attendees) {
            if (!item.isRaisingHand()) {
                continue;
            }
            // The assignment sits inside the condition. For example, with an old list {5} and
            // current hands {5,7}, id 7 sets both isAddHand and isNewHand; with current hands {5}
            // alone, both stay false.
            if (!isAddHand && (isAddHand = !containsHand(item.getId()))) {
                isNewHand = true;
            }
            if (!isNewHand) {
                isNewHand = !containsHand(item.getId());
            }
            ids.add(Long.valueOf(item.getId()));
        }
        handList = ids;
        if (ids.isEmpty()) {
            isAddHand = false;
        }

        // Recording a new hand consumes the click, so isAddHand stays true on later calls until
        // the next click.
        if (isAddHand) {
            isClick = false;
        }
    }

    public void addPending(List<Attendee> attendees) {
        isNewAdded = false;
        if (attendees == null || attendees.isEmpty()) {
            pendingList = null;
            isAdded = false;
            return;
        }

        if (isClick) {
            isAdded = false;
        }

        List<Long> ids = new ArrayList<>(attendees.size());
        for (Attendee item : attendees) {
            // Uses the same scheme as addHand, but every attendee counts, not only those raising a
            // hand.
            if (!isAdded && (isAdded = !containsPending(item.getId()))) {
                isNewAdded = true;
            }
            if (!isNewAdded) {
                isNewAdded = !containsPending(item.getId());
            }
            ids.add(Long.valueOf(item.getId()));
        }
        pendingList = ids;
        if (ids.isEmpty()) {
            isAdded = false;
        }

        if (isAdded) {
            isClick = false;
        }
    }

    public boolean isAddHandUp() {
        return isNewHand;
    }

    public boolean isAdded() {
        return isAdded || isAddHand;
    }

    public boolean isClick() {
        return isClick;
    }

    public boolean isOnlyAdd() {
        return isNewAdded;
    }

    /**
     * Clears only the pending flag here. isAddHand is cleared later, when addHand sees isClick
     * set.
     */
    public void setClick(boolean click) {
        isClick = click;
        isAdded = false;
    }
}
