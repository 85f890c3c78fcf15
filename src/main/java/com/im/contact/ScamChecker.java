/*
 * Tracks which contacts of the signed-in account are currently flagged as suspicious, and removes
 * the stored scam warning on a contact's conversation once that flag has expired. checkSuspicious
 * adds or drops a contact id in a set guarded by a fair lock. A task on the main looper rescans
 * the set every minute. Each scan drops ids whose contact is gone or whose suspiciousUntil has
 * passed, clears warnings for the expired ones, sends a contact event with their beans and reposts
 * itself. stop() sets a flag and cancels the pending scan, and the scheduling and
 * conversation-update paths both check that flag.
 */
package com.im.contact;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ScamWarnedDialogStore;
import com.im.chat.recent.ConversationRouter;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactEventSender;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class ScamChecker {
    /**
     * A flag that expires is noticed up to one minute later, unless checkSuspicious sees the
     * updated bean first.
     */
    private static final long SCAN_INTERVAL_MS = 60000;
    private final long accountId;
    /**
     * Contact ids narrowed to int. The set is touched by caller threads and by the main-thread
     * scan, so every access holds lock.
     */
    private final Set<Integer> suspiciousIds = new HashSet<>();
    private final Runnable scanTask = new ScamScanTask();
    private final Handler handler;
    private final Lock lock = new ReentrantLock(true);
    private boolean stopped = false;

    ScamChecker(long accountId) {
        this.accountId = accountId;
        // The handler is bound to the main looper, so the scan runs on the main thread whichever
        // thread built the checker.
        this.handler = new Handler(Looper.getMainLooper());
        // For any other account no scan is scheduled, and checkSuspicious and the scan both return
        // early, so the instance stays idle.
        if (accountId != CurrentUser.getUserId()) return; // Scam checker only works for current user
        scheduleScan();
    }

    static ScamChecker getInstance(long accountId) {
        return ContactManager.getInstance(accountId).contactRefresher;
    }

    private void scheduleScan() {
        if (stopped) return;
        // Removing before posting keeps at most one pending scan, so repeated calls do not stack.
        handler.removeCallbacks(scanTask);
        handler.postDelayed(scanTask, SCAN_INTERVAL_MS);
    }

    private void updateConversation(Long contactId) {
        // The contact id is looked up as a conversation; if there is no conversation there is no
        // warning to clear.
        Conversation conversation = ConversationRouter.getInstance(accountId).findByIdOrNull(contactId, false);
        if (conversation != null) { // Remove old scam-warned dialog when stranger is not suspicious now
            ScamWarnedDialogStore.removeScamWarnedDialog(accountId, conversation.getNormalizedDialogId());
        }
    }

    private void updateConversations(Collection<Long> contactIds) {
        // Once stopped, expired ids found by a scan that was already running are not cleared.
        if (stopped) return;
        for (Long contactId : contactIds) updateConversation(contactId);
    }

    void stop() {
        stopped = true;
        handler.removeCallbacks(scanTask);
    }

    void checkSuspicious(@Nullable ContactBean bean) {
        if (accountId != CurrentUser.getUserId() || bean == null) return; // Scam checker only works for current user
        int id = (int) bean.getContactIdL();
        // suspiciousUntil is compared with epoch milliseconds. With now=1000, a value of 999
        // counts as expired and a value of 1000 counts as still suspicious.
        if (bean.getSuspiciousUntil() < System.currentTimeMillis()) { // Not suspicious now
            lock.lock();
            boolean removed = suspiciousIds.remove(id);
            lock.unlock();
            // A warning is cleared only for ids that were being tracked, and outside the lock; a
            // contact never flagged causes no lookup.
            if (removed) updateConversation(bean.getContactIdL());
        } else {
            lock.lock();
            // Adding an id that is already present changes nothing, because the set ignores
            // duplicates.
            suspiciousIds.add(id);
            lock.unlock();
        }
    }

    private class ScamScanTask implements Runnable {
        @Override
        public void run() {
            // This also catches a change of signed-in user since scheduling. Returning here skips
            // scheduleScan, so scanning ends for good.
            if (accountId != CurrentUser.getUserId() || stopped) return;
            lock.lock();
            Iterator<Integer> it = suspiciousIds.iterator();
            List<Long> updatedIds = new ArrayList<>();
            // Stays null when nothing expired, and is passed to sendContactEvent as null.
            List<ContactBean> updatedList = null;
            while (it.hasNext()) {
                int id = it.next();
                ContactBean bean = ContactManager.getInstance(accountId).getContactByUserId(id);
                // The contact is no longer known, so the id is forgotten without clearing any
                // warning.
                if (bean == null) {
                    it.remove();
                } else if (bean.getSuspiciousUntil() < System.currentTimeMillis()) { // Not suspicious now
                    if (updatedList == null) updatedList = new ArrayList<>();
                    updatedList.add(bean);
                    it.remove();
                    updatedIds.add((long) id);
                }
            }
            // The lock is released before conversation and event work, so checkSuspicious callers
            // are not held up by it.
            lock.unlock();
            updateConversations(updatedIds);
            ContactEventSender.sendContactEvent(accountId, updatedList, "CTT-UPDT-SCAM");
            scheduleScan();
        }
    }
}
