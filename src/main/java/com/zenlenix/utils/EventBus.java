/*
 * Routes events to callbacks registered under an event key, running each callback either on the
 * Android main thread or on a pool of background threads. enqueue records each accepted post per
 * key in queuedByKey. If the key has subscribers, the post goes to a priority queue drained by one
 * PostThread, or, when it has a positive timing delay, to a list sorted by due time and drained by
 * one DelayThread. Otherwise it waits in pendingByKey until subscribe flushes it. Both draining
 * threads fan a post out to its group's subscribers, sending main-thread deliveries through a
 * MainHandler message and background ones to a shared list served by up to 128 DispatchThreads.
 * Cancellation works through a per-post cancelled flag and a global clearing flag that the threads
 * check before and during fan-out.
 */
package com.zenlenix.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Single shared bus reached through getInstance. Each collection below is paired with the lock
 * declared next to it, and per-key lists sit in buckets that carry their own lock.
 */
public class EventBus {

    /**
     * Created lazily by getInstance.
     */
    private static EventBus instance = null;

    // High priority posts, taken newest first.
    private final ReentrantLock highLock = new ReentrantLock();
    /**
     * Posts are appended with addLast and taken with removeLast, so with A then B added, B is
     * dispatched before A.
     */
    private final LinkedList<PendingPost> highPosts = new LinkedList<>();

    // Normal posts, taken oldest first.
    private final ReentrantLock lowLock = new ReentrantLock();
    /**
     * Appended at the tail and taken from the head. transferPending, cancelPost and
     * cancelEventsFor also remove entries from the middle.
     */
    private final LinkedList<PendingPost> lowPosts = new LinkedList<>();

    private final ReentrantReadWriteLock delayedLock = new ReentrantReadWriteLock();
    /**
     * Posts with a positive timing delay, kept by scheduleDelayed in ascending order of due time
     * (postTime plus delayMillis). DelayThread only looks at index 0.
     */
    private final List<PendingPost> delayedPosts = new ArrayList<>();

    // Deliveries handled on background dispatch threads.
    private final ReentrantLock deliveryLock = new ReentrantLock();
    /**
     * Filled by enqueueDelivery and taken head first by DispatchThreads. onDispatchThreadDone
     * checks whether it is empty without taking the lock.
     */
    private final LinkedList<Delivery> deliveries = new LinkedList<>();

    // Posts kept until a subscriber for their key registers.
    private final ReentrantReadWriteLock pendingLock = new ReentrantReadWriteLock();
    /**
     * A post lands here when its key has no subscriber at post time, or when transferPending parks
     * it after the last subscriber leaves. dispatchSticky takes a key's whole bucket when a
     * subscriber registers.
     */
    private final Map<Object, PostBucket> pendingByKey = new LinkedHashMap<>();

    // All posts not yet taken for dispatch, by event key.
    private final ReentrantReadWriteLock queuedLock = new ReentrantReadWriteLock();
    /**
     * cancelPost and cancelEventsFor use these buckets to find a key's posts. takeNextPost,
     * cancelPost and cancelEventsFor drop a bucket once it is empty.
     */
    private final Map<Object, PostBucket> queuedByKey = new LinkedHashMap<>();

    // Subscribers, by event key.
    private final ReentrantReadWriteLock stickyLock = new ReentrantReadWriteLock();
    /**
     * unsubscribe removes a key's group when its last subscriber leaves.
     */
    private final Map<Object, SubscriberGroup> stickyByKey = new LinkedHashMap<>();

    private final ReentrantReadWriteLock runningLock = new ReentrantReadWriteLock();
    /**
     * MainHandlers whose message has been sent but not yet handled, kept so cancelAll can remove
     * their messages.
     */
    private final LinkedList<MainHandler> runningHandlers = new LinkedList<>();

    /**
     * Counts DispatchThreads started or about to start. It is raised before a thread is started
     * and lowered when the thread ends or fails to start.
     */
    private final AtomicInteger runningCount = new AtomicInteger(0);

    /**
     * Cap on runningCount. At the cap, a new delivery just waits in the list until a running
     * thread takes it.
     */
    private final int maxThreads = 128;
    /**
     * Shortest sleep DelayThread takes before a post is due, so a post 10 ms from due still waits
     * 50 ms.
     */
    private final long minDelayMillis = 50L;
    /**
     * 60000 × 60 × 8 = 28,800,000 ms, eight hours. This is the no-work sleep of PostThread and
     * DelayThread, which an interrupt ends early when work arrives.
     */
    private final long defaultTimeoutMillis = 60000L * 60L * 8L;

    /**
     * The what code of every MainHandler message, matched by removeMessages in cancelAll.
     */
    private final int messageWhat = 374;

    /**
     * Created by the first scheduleDelayed call. It is set back to null if creating or starting it
     * throws, so the next call tries again.
     */
    private DelayThread delayThread;
    /**
     * Created by the first enqueuePost call. It is set back to null if creating or starting it
     * throws, so the next post tries again.
     */
    private PostThread postThread;
    /**
     * True for the length of cancelAll. Both draining threads skip posts, or stop a fan-out part
     * way through, while it is set.
     */
    private volatile boolean clearing;

    /**
     * Only reached through getInstance here; being protected, it is also open to subclasses.
     */
    protected EventBus() {
    }

    /**
     * Posts of one key. The map lock guards only lookup, insertion and removal of the bucket,
     * while the list itself is changed under bucket.lock.
     */
    private static class PostBucket {
        public List<PendingPost> posts;
        public Lock lock;
    }

    /**
     * Subscribers of one key, stored by callback id, so a second subscribe with the same id
     * replaces the first. The draining threads hold the read lock while they iterate.
     */
    private static class SubscriberGroup {
        public Map<String, Subscriber> subscribers;
        public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    }

    /**
     * One registration: a callback stored under its id.
     */
    private static class Subscriber {
        public String id;
        public EventCallback callback;
        // true: called on a background thread, false: called on the main thread
        public boolean async;
    }

    /**
     * One event paired with one subscriber, the unit handed to a DispatchThread or a MainHandler.
     */
    private static class Delivery {
        public Event event;
        public Subscriber subscriber;
    }

    /**
     * Wraps an event while it moves through the queues. group is set when the post is queued for
     * dispatch. cancelled is volatile because the cancel methods set it on one thread and the
     * draining threads read it on another without a lock.
     */
    private static class PendingPost {
        public Event event;
        public boolean highPriority;
        public SubscriberGroup group;
        public volatile boolean cancelled;
    }

    /**
     * A null timing, or a delayMillis of zero or less, means the post is dispatched without delay.
     */
    public static class Timing {
        public long delayMillis;
    }

    /**
     * target is the event key that selects subscribers and must be an Integer, Long, Enum or
     * String. enqueue fills uniqueId and postTime.
     */
    public static class Event {
        public long delay;
        public Object target;
        public Object payload;
        public String topic;
        public Object meta;
        public Object ref;
        public Object tag;
        public Timing timing;
        private String uniqueId;
        private long postTime;

        public Event(long delay) {
            this.delay = delay;
        }
    }

    /**
     * onEvent runs on the main thread or on a DispatchThread, depending on the subscriber's async
     * flag. Only MainHandler calls onObserverException, after onEvent throws an Exception.
     */
    public interface EventCallback {
        void onEvent(Event event) throws InterruptedException;

        void onObserverException(String msg);
    }

    /** The event callback under the names some observers implement. */
    public interface EventObserver extends EventCallback {
    }

    /**
     * A second alias of EventCallback with no added members.
     */
    public interface IEventObserver extends EventCallback {
    }

    /**
     * Returns the next post to dispatch, or null when both queues are empty. The high queue is
     * always tried first, so normal posts wait until it is empty. The taken post is also dropped
     * from its key's queued bucket, and so cancelPost can no longer find it.
     */
    private PendingPost takeNextPost() {
        PendingPost pendingPost = null;
        highLock.lock();
        try {
            if (!this.highPosts.isEmpty()) {
                pendingPost = this.highPosts.removeLast();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            highLock.unlock();
        }

        if (null == pendingPost) {
            lowLock.lock();
            try {
                if (!this.lowPosts.isEmpty()) {
                    pendingPost = this.lowPosts.removeFirst();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                lowLock.unlock();
            }
        }

        if (null != pendingPost && null != pendingPost.event && null != pendingPost.event.target) {
            PostBucket bucket = this.getBucket(this.queuedByKey, this.queuedLock, pendingPost.event.target);
            if (null != bucket && null != bucket.posts) {
                bucket.lock.lock();
                try {
                    bucket.posts.remove(pendingPost);
                } catch (Exception e) {
                    LogUtils.logException(e);
                } finally {
                    bucket.lock.unlock();
                }
                if (bucket.posts.size() <= 0) {
                    removeBucket(queuedByKey, queuedLock, pendingPost.event.target);
                }
            }
        }

        return pendingPost;
    }

    /**
     * Returns the oldest delivery, or null when none is left. A null return is what ends a
     * DispatchThread.
     */
    private Delivery takeDelivery() {
        this.deliveryLock.lock();
        try {
            if (this.deliveries.isEmpty()) {
                return null;
            }
            return this.deliveries.removeFirst();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.deliveryLock.unlock();
        }
        return null;
    }

    /**
     * Inserts a delayed post so that delayedPosts stays sorted by due time, then starts
     * DelayThread or wakes it so it sees the change. A post with no event or no timing is ignored.
     */
    private void scheduleDelayed(PendingPost pendingPost) {
        if (null == pendingPost) {
            return;
        }
        if (null == pendingPost.event) {
            return;
        }
        if (null == pendingPost.event.timing) {
            return;
        }

        long now = 0L;
        this.delayedLock.writeLock().lock();
        try {
            if (this.delayedPosts.size() > 0) {
                boolean inserted = false;
                now = System.currentTimeMillis() + pendingPost.event.timing.delayMillis;
                // Scans from the tail for the last post due no later than the new one and inserts
                // right after it, so posts with equal due times keep their posting order. Example:
                // due times 100, 200, 300 and a new due time of 250; i=1 matches (250 >= 200), so
                // the post goes to index 2.
                for (int i = this.delayedPosts.size() - 1; i >= 0; --i) {
                    PendingPost delayedPost;
                    if (i < this.delayedPosts.size() &&
                            null != (delayedPost = this.delayedPosts.get(i)) &&
                            null != delayedPost.event &&
                            null != delayedPost.event.timing &&
                            now >= (delayedPost.event.postTime + delayedPost.event.timing.delayMillis)) {
                        this.delayedPosts.add(i + 1, pendingPost);
                        inserted = true;
                        break;
                    }
                }

                // No earlier-due post was found, so the new post becomes the head. A DelayThread
                // sleeping on the old head is interrupted so it peeks again and waits for the
                // earlier time.
                if (!inserted) {
                    this.delayedPosts.add(0, pendingPost);
                    if (null != this.delayThread && this.delayThread.waiting) {
                        this.delayThread.interrupt();
                    }
                }
            } else {
                // The list was empty, so this post is the only entry and the head.
                this.delayedPosts.add(pendingPost);
            }
        } catch (OutOfMemoryError e) {
            LogUtils.logException(e);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.delayedLock.writeLock().unlock();
        }

        // The first delayed post creates and starts the thread, which then finds the head on its
        // own.
        if (null == this.delayThread) {
            try {
                this.delayThread = new DelayThread();
                this.delayThread.start();
            } catch (OutOfMemoryError e) {
                this.delayThread = null;
                LogUtils.logException(e);
            } catch (Exception e) {
                this.delayThread = null;
                LogUtils.logException(e);
            }
        } else {
            // An idle DelayThread is in its eight-hour no-work sleep, so it is interrupted here to
            // pick up the new head.
            if (this.delayThread.idle || this.delayThread.waiting) {
                if (!this.delayThread.waiting ||
                        this.delayThread.wakeTime > (System.currentTimeMillis() + now)) {
                    this.delayThread.interrupt();
                }
            }
        }
    }

    /**
     * Appends a post to the high or the normal queue according to its flag, then starts PostThread
     * on first use or wakes it.
     */
    private void enqueuePost(PendingPost pendingPost) {
        if (null == pendingPost || null == pendingPost.event) {
            return;
        }
        if (pendingPost.highPriority) {
            this.highLock.lock();
            try {
                this.highPosts.addLast(pendingPost);
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                highLock.unlock();
            }
        } else {
            this.lowLock.lock();
            try {
                this.lowPosts.addLast(pendingPost);
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                lowLock.unlock();
            }
        }

        // PostThread is created on the first post. Later it is interrupted only while it is idle,
        // checking for work or sleeping. A busy thread picks the post up on its next take.
        if (null == this.postThread) {
            try {
                this.postThread = new PostThread();
                this.postThread.start();
            } catch (OutOfMemoryError e) {
                this.postThread = null;
                LogUtils.logException(e);
            } catch (Exception e) {
                this.postThread = null;
                LogUtils.logException(e);
            }
        } else {
            if (this.postThread.idle) {
                this.postThread.interrupt();
            }
        }
    }

    /**
     * Records a handler before its message is sent, so that cancelAll can remove that message.
     */
    private void addRunningHandler(MainHandler handler) {
        if (null == handler) {
            return;
        }
        this.runningLock.writeLock().lock();
        try {
            this.runningHandlers.addLast(handler);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.runningLock.writeLock().unlock();
        }
    }

    /**
     * Queues a background delivery and reserves one more DispatchThread unless the count is
     * already at the cap. Each call below the cap starts a new thread, even while running threads
     * could take the delivery.
     */
    private void enqueueDelivery(Delivery delivery) {
        if (null == delivery || null == delivery.event) {
            return;
        }
        this.deliveryLock.lock();
        try {
            this.deliveries.addLast(delivery);
        } catch (OutOfMemoryError e) {
            LogUtils.logException(e);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.deliveryLock.unlock();
        }
        // At the cap the delivery stays in the list, and a running thread picks it up in its loop.
        if (this.runningCount.get() >= this.maxThreads) {
            return;
        }
        // The slot is reserved before the thread exists, so the cap also counts threads still
        // waiting to be started on the main thread.
        this.runningCount.incrementAndGet();
        this.scheduleDispatch();
    }

    /**
     * Stores incoming under the key when the key has no group yet. Otherwise it copies incoming's
     * subscribers into the stored group, replacing any with the same id. The locks nest in this
     * order: map write lock, stored group's write lock, then incoming's read lock.
     */
    private void mergeGroup(Map<Object, SubscriberGroup> targetMap, ReentrantReadWriteLock targetLock, Object key, SubscriberGroup incoming) {
        if (null == targetMap || null == targetLock || null == key || null == incoming) {
            return;
        }
        targetLock.writeLock().lock();
        try {
            SubscriberGroup existing = targetMap.get(key);
            if (null == existing) {
                targetMap.put(key, incoming);
            } else {
                existing.lock.writeLock().lock();
                try {
                    incoming.lock.readLock().lock();
                    try {
                        for (Map.Entry<String, Subscriber> entry : incoming.subscribers.entrySet()) {
                            existing.subscribers.put(entry.getKey(), entry.getValue());
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    } finally {
                        incoming.lock.readLock().unlock();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                } finally {
                    existing.lock.writeLock().unlock();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            targetLock.writeLock().unlock();
        }
    }

    /**
     * Inserts or replaces a bucket under the map's write lock. The list inside the bucket is not
     * locked here.
     */
    private void putBucket(Map<Object, PostBucket> targetMap, ReentrantReadWriteLock targetLock, Object key, PostBucket bucket) {
        if (null == targetMap || null == targetLock || null == key || null == bucket) {
            return;
        }
        targetLock.writeLock().lock();
        try {
            targetMap.put(key, bucket);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            targetLock.writeLock().unlock();
        }
    }

    /**
     * Removes a delayed post by identity once DelayThread is done waiting for it. If a cancel
     * already removed the post, the list stays as it is.
     */
    private void removeDelayed(PendingPost delayedPost) {
        this.delayedLock.writeLock().lock();
        try {
            if (!this.delayedPosts.isEmpty()) {
                this.delayedPosts.remove(delayedPost);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.delayedLock.writeLock().unlock();
        }
    }

    /**
     * Returns the removed group, or null when the key had none or an argument is null.
     */
    private SubscriberGroup removeGroup(Map<Object, SubscriberGroup> targetMap, ReentrantReadWriteLock targetLock, Object key) {
        if (null == targetMap || null == targetLock || null == key) {
            return null;
        }
        targetLock.writeLock().lock();
        try {
            return targetMap.remove(key);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            targetLock.writeLock().unlock();
        }
        return null;
    }

    /**
     * dispatchSticky and transferPending take over the posts of the returned bucket. The other
     * callers ignore the return value.
     */
    private PostBucket removeBucket(Map<Object, PostBucket> targetMap, ReentrantReadWriteLock targetLock, Object key) {
        if (null == targetMap || null == targetLock || null == key) {
            return null;
        }
        targetLock.writeLock().lock();
        try {
            return targetMap.remove(key);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            targetLock.writeLock().unlock();
        }
        return null;
    }

    /**
     * If cancelAll already cleared the handler from the list, this removal changes nothing.
     */
    private void removeRunningHandler(MainHandler handler) {
        if (null == handler) {
            return;
        }
        this.runningLock.writeLock().lock();
        try {
            this.runningHandlers.remove(handler);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.runningLock.writeLock().unlock();
        }
    }

    /**
     * Removes every given post from the normal queue only. highPosts is not touched.
     */
    private void removeFromLow(List<PendingPost> posts) {
        if (null == posts || posts.size() <= 0) {
            return;
        }
        this.lowLock.lock();
        try {
            this.lowPosts.removeAll(posts);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.lowLock.unlock();
        }
    }

    /**
     * Returns false for a null event, key or tag, or for a key that is not Integer, Long,
     * Enum or String. Every accepted post is recorded in queuedByKey. It then goes to the
     * delayed list or a post queue if the key has subscribers, and to pendingByKey if not.
     */
    private boolean enqueue(Event event, boolean postToHead) {
        if (null == event) {
            return false;
        }
        if (null == event.target) {
            return false;
        }
        // The field checked here is topic; tag is not checked.
        if (null == event.topic) {
            return false;
        }
        if (!(event.target instanceof Integer)
                && !(event.target instanceof Long)
                && !(event.target instanceof Enum)
                && !(event.target instanceof String)) {
            return false;
        }

        // The group is read once before the post is recorded. If it has subscribers, the post is
        // queued at once with that group.
        SubscriberGroup stickyGroup = this.getStickyGroup(event.target);
        PendingPost pendingPost = new PendingPost();
        pendingPost.event = event;
        pendingPost.highPriority = postToHead;
        // uniqueId is the key's hash code followed by the current time in ms, as decimal text: an
        // Integer key 7 at time 12345 gives "712345".
        event.uniqueId = "" + event.target.hashCode() + System.currentTimeMillis();
        pendingPost.group = stickyGroup;
        // postTime is the base of the due time. DelayThread dispatches the post once now minus
        // postTime reaches timing.delayMillis.
        pendingPost.event.postTime = System.currentTimeMillis();

        // The post is recorded here before it goes to any queue, so cancelPost and cancelEventsFor
        // can find it whichever route it takes.
        PostBucket queuedBucket = this.getBucket(this.queuedByKey, this.queuedLock, pendingPost.event.target);
        List<PendingPost> queuedList;
        if (null == queuedBucket) {
            queuedBucket = new PostBucket();
            queuedBucket.lock = new ReentrantLock();
            queuedList = new ArrayList<>();
            queuedBucket.posts = queuedList;
            this.putBucket(this.queuedByKey, this.queuedLock, pendingPost.event.target, queuedBucket);
        } else {
            queuedList = queuedBucket.posts;
        }
        queuedBucket.lock.lock();
        try {
            queuedList.add(pendingPost);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            queuedBucket.lock.unlock();
        }

        if (null != stickyGroup && null != stickyGroup.subscribers && stickyGroup.subscribers.size() > 0) {
            // A zero or negative delay takes the immediate path.
            if (null != event.timing && event.timing.delayMillis > 0) {
                this.scheduleDelayed(pendingPost);
            } else {
                this.enqueuePost(pendingPost);
            }
            return true;
        }

        // No subscriber yet: keep the post until one registers. The pending lock is held so that
        // a concurrent post or subscribe for this key cannot lose the bucket.
        SubscriberGroup lateGroup = null;
        this.pendingLock.writeLock().lock();
        try {
            // The check is repeated under the pending write lock. getBucket and putBucket take
            // that same lock again, which a reentrant read-write lock allows for the thread
            // holding its write lock. dispatchSticky removes buckets under this lock, so a post
            // added here is either taken by that flush or sees the new group.
            lateGroup = this.getStickyGroup(event.target);
            if (null == lateGroup || null == lateGroup.subscribers || lateGroup.subscribers.size() <= 0) {
                lateGroup = null;
                PostBucket pendingBucket = this.getBucket(this.pendingByKey, this.pendingLock, event.target);
                List<PendingPost> pendingList;
                if (null == pendingBucket) {
                    pendingBucket = new PostBucket();
                    pendingBucket.lock = new ReentrantLock();
                    pendingList = new ArrayList<>();
                    pendingBucket.posts = pendingList;
                    this.putBucket(this.pendingByKey, this.pendingLock, event.target, pendingBucket);
                } else {
                    pendingList = pendingBucket.posts;
                }
                pendingBucket.lock.lock();
                try {
                    pendingList.add(pendingPost);
                } catch (OutOfMemoryError e) {
                    LogUtils.logException(e);
                } catch (Exception e) {
                    LogUtils.logException(e);
                } finally {
                    pendingBucket.lock.unlock();
                }
            }
        } finally {
            this.pendingLock.writeLock().unlock();
        }

        // Only set when a subscriber appeared between the two checks. The post is then queued
        // outside the pending lock, just as a post whose key already had subscribers.
        if (null != lateGroup) {
            pendingPost.group = lateGroup;
            if (null != event.timing && event.timing.delayMillis > 0) {
                this.scheduleDelayed(pendingPost);
            } else {
                this.enqueuePost(pendingPost);
            }
        }

        return true;
    }

    /**
     * Starts the thread from the main thread through ApplicationUtil.runOnMain. The caller has
     * already taken the runningCount slot.
     */
    private void scheduleDispatch() {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                EventBus.this.startDispatchThread();
            }
        });
    }

    /**
     * Joins the class name and an optional id with a dash: class pkg.Foo with id "a" gives
     * "pkg.Foo-a", while a null or empty id gives "pkg.Foo". A null class gives null.
     */
    public static String makeKey(Class<?> targetClass, String callbackId) {
        if (null == targetClass) {
            return null;
        }
        String key = targetClass.getName();
        if (null != callbackId && callbackId.length() > 0) {
            key = key + "-" + callbackId;
        }

        return key;
    }

    /**
     * Looks up a key's group under the sticky read lock. A null key gives null.
     */
    private SubscriberGroup getStickyGroup(Object eventKey) {
        if (null == eventKey) {
            return null;
        }
        return this.getGroup(this.stickyByKey, this.stickyLock, eventKey);
    }

    /**
     * The group is returned after the map lock is released, so callers lock the group itself
     * before they use its map.
     */
    private SubscriberGroup getGroup(Map<Object, SubscriberGroup> targetMap, ReentrantReadWriteLock targetLock, Object key) {
        if (null == targetMap || null == targetLock || null == key) {
            return null;
        }
        targetLock.readLock().lock();
        try {
            return targetMap.get(key);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            targetLock.readLock().unlock();
        }
        return null;
    }

    /**
     * Returns a key's bucket, or null. Callers lock bucket.lock before they touch its list.
     */
    private PostBucket getBucket(Map<Object, PostBucket> targetMap, ReentrantReadWriteLock targetLock, Object key) {
        if (null == targetMap || null == targetLock || null == key) {
            return null;
        }
        targetLock.readLock().lock();
        try {
            return targetMap.get(key);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            targetLock.readLock().unlock();
        }
        return null;
    }

    /**
     * The second null check, inside the class lock, makes two racing first callers get the same
     * object.
     */
    public static EventBus getInstance() {
        if (null == instance) {
            synchronized (EventBus.class) {
                if (null == instance) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Compares two keys first by class name, then by value. Integer 5 and Long 5 differ by class,
     * equal strings match, and enums match only when they are the same constant. Keys of any other
     * type never match.
     */
    private boolean sameKey(Object left, Object right) {
        if (null == left && null == right) {
            return true;
        }
        if (null == left || null == right) {
            return false;
        }
        if (!left.getClass().getName().equals(right.getClass().getName())) {
            return false;
        }

        if (left instanceof String) {
            return ((String) left).equals((String) right);
        } else if (left instanceof Integer) {
            return ((Integer) left).intValue() == ((Integer) right).intValue();
        } else if (left instanceof Long) {
            return ((Long) left).longValue() == ((Long) right).longValue();
        } else if (left instanceof Enum) {
            return ((Enum<?>) left == (Enum<?>) right);
        }

        return false;
    }

    /**
     * Runs on the main thread. If the thread cannot be created or started, the slot reserved by
     * the caller is given back.
     */
    private void startDispatchThread() {
        try {
            DispatchThread dispatchThread = new DispatchThread();
            dispatchThread.start();
        } catch (OutOfMemoryError e) {
            this.runningCount.decrementAndGet();
            LogUtils.logException(e);
        } catch (Exception e) {
            this.runningCount.decrementAndGet();
            LogUtils.logException(e);
        }
    }

    /**
     * A thread can end with work still listed, for example when a callback throws. So when the
     * count drops to zero and deliveries remain, one new thread is scheduled to carry on.
     */
    private void onDispatchThreadDone() {
        this.runningCount.decrementAndGet();
        if (this.runningCount.get() <= 0 && !this.deliveries.isEmpty()) {
            this.runningCount.incrementAndGet();
            this.scheduleDispatch();
        }
    }

    /**
     * Runs after subscribe. It takes the key's whole pending bucket out of pendingByKey and queues
     * each post with the now non-empty group, sending delayed ones through scheduleDelayed. It
     * does nothing when the key has no subscribers or nothing is pending.
     */
    private void dispatchSticky(Object eventKey) {
        SubscriberGroup stickyGroup = this.getStickyGroup(eventKey);
        if (null == stickyGroup || null == stickyGroup.subscribers || stickyGroup.subscribers.size() <= 0) {
            return;
        }

        // The bucket is removed under the pending lock before it is read. A post racing through
        // enqueue therefore either lands in it first or sees the new group itself.
        PostBucket pendingBucket = this.removeBucket(this.pendingByKey, this.pendingLock, eventKey);
        if (null == pendingBucket) {
            return;
        }

        pendingBucket.lock.lock();
        try {
            if (null == pendingBucket.posts || pendingBucket.posts.size() <= 0) {
                return;
            }

            for (PendingPost pendingPost : pendingBucket.posts) {
                pendingPost.group = stickyGroup;
                if (null != pendingPost.event && null != pendingPost.event.timing && pendingPost.event.timing.delayMillis > 0) {
                    this.scheduleDelayed(pendingPost);
                } else {
                    this.enqueuePost(pendingPost);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            pendingBucket.lock.unlock();
        }
    }

    /**
     * Runs after unsubscribe. Once the key has no subscribers, its queued posts are taken off the
     * normal queue and moved into pendingByKey, so a later subscriber receives them. The contains
     * check keeps a post that is already pending from being listed twice.
     */
    private void transferPending(Object eventKey) {
        SubscriberGroup stickyGroup = this.getStickyGroup(eventKey);
        if (null != stickyGroup && null != stickyGroup.subscribers && stickyGroup.subscribers.size() > 0) {
            return;
        }

        PostBucket queuedBucket = this.removeBucket(this.queuedByKey, this.queuedLock, eventKey);
        if (null == queuedBucket) {
            return;
        }

        if (null == queuedBucket.posts || queuedBucket.posts.size() <= 0) {
            return;
        }

        queuedBucket.lock.lock();
        try {
            this.removeFromLow(queuedBucket.posts);
            PostBucket pendingBucket = this.getBucket(this.pendingByKey, this.pendingLock, eventKey);
            if (null == pendingBucket) {
                pendingBucket = new PostBucket();
                pendingBucket.posts = new ArrayList<>();
                pendingBucket.lock = new ReentrantLock();
                this.putBucket(this.pendingByKey, this.pendingLock, eventKey, pendingBucket);
            }
            for (PendingPost post : queuedBucket.posts) {
                if (!pendingBucket.posts.contains(post)) {
                    pendingBucket.posts.add(post);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            queuedBucket.lock.unlock();
        }
    }

    /**
     * Returns the earliest-due delayed post without removing it, or null if the list is empty.
     */
    private PendingPost peekDelayed() {
        this.delayedLock.readLock().lock();
        try {
            return this.delayedPosts.isEmpty() ? null : this.delayedPosts.get(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.delayedLock.readLock().unlock();
        }
        return null;
    }

    /**
     * Removes one subscriber by id and clears its callback, so a main-thread delivery already sent
     * to it does nothing when its message is handled. The group is removed when its last
     * subscriber leaves, and then transferPending parks the key's queued posts.
     */
    public void unsubscribe(Object eventKey, String callbackId) {
        if (null == eventKey || null == callbackId || callbackId.length() <= 0) {
            return;
        }

        SubscriberGroup group = this.getGroup(this.stickyByKey, this.stickyLock, eventKey);
        if (null != group) {
            // The map lock is taken before the group lock. removeGroup then takes the map write
            // lock again, which this thread already holds.
            this.stickyLock.writeLock().lock();
            group.lock.writeLock().lock();
            try {
                Subscriber removed = group.subscribers.remove(callbackId);
                if (null != removed) {
                    removed.callback = null;
                }
                if (group.subscribers.size() <= 0) {
                    this.removeGroup(this.stickyByKey, this.stickyLock, eventKey);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                group.lock.writeLock().unlock();
                this.stickyLock.writeLock().unlock();
            }
        }

        this.transferPending(eventKey);
    }

    /**
     * Normal priority: taken oldest first, after any high priority post. Returns the result of
     * enqueue.
     */
    public boolean post(Event event) {
        return this.enqueue(event, false);
    }

    /**
     * Taken before any normal post, with the newest high priority post first.
     */
    public boolean postHighPriority(Event event) {
        return this.enqueue(event, true);
    }

    /**
     * Adds the subscriber under the key, or replaces the one with the same id, then flushes posts
     * waiting for a subscriber. notifySticky is stored as the async flag: true sends this
     * subscriber's deliveries to DispatchThreads, false to the main thread. Returns false only for
     * a null argument or an empty id.
     */
    public boolean subscribe(Object eventKey, String callbackId, final boolean notifySticky,
                             EventCallback callback) {
        if (null == eventKey || null == callbackId || null == callback || callbackId.length() <= 0) {
            return false;
        }

        // When a group already exists, the subscriber goes straight into the stored group. A new
        // group is stored by mergeGroup below, which copies one group into the other if two
        // callers create a group for the same key at once.
        SubscriberGroup group = this.getGroup(this.stickyByKey, this.stickyLock, eventKey);
        if (null == group) {
            group = new SubscriberGroup();
            group.subscribers = new LinkedHashMap<>();
        }

        Subscriber subscriber = new Subscriber();
        subscriber.id = callbackId;
        subscriber.async = notifySticky;
        subscriber.callback = callback;

        group.lock.writeLock().lock();
        try {
            group.subscribers.put(subscriber.id, subscriber);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            group.lock.writeLock().unlock();
        }

        this.mergeGroup(this.stickyByKey, this.stickyLock, eventKey, group);
        this.dispatchSticky(eventKey);

        return true;
    }

    /**
     * Cancels every queued, delayed and pending post and removes main-thread messages not yet
     * handled. Posts still in highPosts or lowPosts stay there with the cancelled flag set and are
     * skipped when taken. Deliveries already in the background list are not touched. Always
     * returns true.
     */
    public boolean cancelAll() {
        this.clearing = true;
        List<PostBucket> queuedBuckets = new ArrayList<>();
        this.queuedLock.writeLock().lock();
        try {
            queuedBuckets.addAll(this.queuedByKey.values());
            this.queuedByKey.clear();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.queuedLock.writeLock().unlock();
        }
        for (PostBucket bucket : queuedBuckets) {
            if (null == bucket) {
                continue;
            }
            if (null == bucket.posts || bucket.posts.size() <= 0) {
                continue;
            }
            bucket.lock.lock();
            try {
                for (PendingPost post : bucket.posts) {
                    if (null == post) {
                        continue;
                    }
                    post.cancelled = true;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                bucket.lock.unlock();
            }
        }

        // Delayed posts are flagged too, so DelayThread skips a post it has already peeked and is
        // sleeping on.
        List<PendingPost> delayedSnapshot = null;
        this.delayedLock.readLock().lock();
        try {
            delayedSnapshot = new ArrayList<>(this.delayedPosts);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.delayedLock.readLock().unlock();
        }
        this.delayedLock.writeLock().lock();
        try {
            this.delayedPosts.clear();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.delayedLock.writeLock().unlock();
        }
        if (null != delayedSnapshot) {
            for (PendingPost post : delayedSnapshot) {
                if (null == post) {
                    continue;
                }
                post.cancelled = true;
            }
        }

        // Pending buckets are dropped from the map and their posts flagged.
        List<PostBucket> pendingBuckets = new ArrayList<>();
        this.pendingLock.writeLock().lock();
        try {
            pendingBuckets.addAll(this.pendingByKey.values());
            this.pendingByKey.clear();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.pendingLock.writeLock().unlock();
        }
        for (PostBucket bucket : pendingBuckets) {
            if (null == bucket) {
                continue;
            }
            if (null == bucket.posts || bucket.posts.size() <= 0) {
                continue;
            }
            bucket.lock.lock();
            try {
                for (PendingPost post : bucket.posts) {
                    if (null == post) {
                        continue;
                    }
                    post.cancelled = true;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                bucket.lock.unlock();
            }
        }

        // Removes each running handler's message and empties the list, so callbacks still waiting
        // in the main queue do not run. A callback that is already running is not stopped.
        MainHandler clearingHandler = new MainHandler(Looper.getMainLooper());
        clearingHandler.removeMessages(this.messageWhat);
        this.runningLock.writeLock().lock();
        try {
            for (MainHandler handler : this.runningHandlers) {
                handler.removeMessages(this.messageWhat);
            }
            this.runningHandlers.clear();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.runningLock.writeLock().unlock();
        }
        this.clearing = false;
        return true;
    }

    /**
     * Cancels one post, found by identity of the event object in its key's queued bucket. The post
     * is flagged and removed from the normal queue, the delayed list and the pending bucket. A
     * high priority post stays in highPosts, and its flag makes PostThread skip it. Returns true
     * even when the post was not found.
     */
    public boolean cancelPost(Event event) {
        if (null == event || null == event.topic) {
            return false;
        }
        Object eventKey = event.target;
        if (!(eventKey instanceof Integer)
                && !(eventKey instanceof Long)
                && !(eventKey instanceof Enum)
                && !(eventKey instanceof String)) {
            return false;
        }

        PendingPost target = null;
        PostBucket queuedBucket = this.getBucket(this.queuedByKey, this.queuedLock, eventKey);
        if (null != queuedBucket && null != queuedBucket.posts) {
            queuedBucket.lock.lock();
            try {
                for (PendingPost post : queuedBucket.posts) {
                    if (null == post) {
                        continue;
                    }
                    if (post.event == event) {
                        queuedBucket.posts.remove(post);
                        target = post;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                queuedBucket.lock.unlock();
            }
            if (queuedBucket.posts.size() <= 0) {
                this.removeBucket(this.queuedByKey, this.queuedLock, event.target);
            }
        }

        if (null != target) {
            target.cancelled = true;
            this.lowLock.lock();
            try {
                this.lowPosts.remove(target);
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                this.lowLock.unlock();
            }
            this.delayedLock.writeLock().lock();
            try {
                this.delayedPosts.remove(target);
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                this.delayedLock.writeLock().unlock();
            }
        }

        PostBucket pendingBucket = this.getBucket(this.pendingByKey, this.pendingLock, event.target);
        if (null != pendingBucket && null != pendingBucket.posts) {
            pendingBucket.lock.lock();
            try {
                pendingBucket.posts.remove(target);
            } catch (Exception ignore) {
            } finally {
                pendingBucket.lock.unlock();
            }
        }
        if (null != pendingBucket && null != pendingBucket.posts && pendingBucket.posts.size() <= 0) {
            this.removeBucket(this.pendingByKey, this.pendingLock, event.target);
        }

        return true;
    }

    /**
     * Cancels every post for a key across the queued, delayed and pending lists. reason is only
     * checked for null. Returns true for any supported key.
     */
    public boolean cancelEventsFor(Object eventKey, String reason) {
        if (null == eventKey || null == reason) {
            return false;
        }
        if (!(eventKey instanceof Integer)
                && !(eventKey instanceof Long)
                && !(eventKey instanceof Enum)
                && !(eventKey instanceof String)) {
            return false;
        }

        PostBucket queuedBucket = this.getBucket(this.queuedByKey, this.queuedLock, eventKey);
        if (null != queuedBucket && null != queuedBucket.posts) {
            queuedBucket.lock.lock();
            try {
                for (PendingPost post : queuedBucket.posts) {
                    if (null == post) {
                        continue;
                    }
                    post.cancelled = true;
                    // lowLock is taken inside bucket.lock, once per post.
                    this.lowLock.lock();
                    try {
                        this.lowPosts.remove(post);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    } finally {
                        this.lowLock.unlock();
                    }
                }
                queuedBucket.posts.clear();
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                queuedBucket.lock.unlock();
            }
            if (queuedBucket.posts.size() <= 0) {
                this.removeBucket(this.queuedByKey, this.queuedLock, eventKey);
            }
        }

        this.delayedLock.writeLock().lock();
        try {
            // Walks backward so that removing entry i shifts only entries already visited. Keys
            // are matched with sameKey, so Integer 5 and Long 5 count as different keys.
            for (int i = this.delayedPosts.size() - 1; i >= 0; --i) {
                PendingPost delayedPost = this.delayedPosts.get(i);
                if (null == delayedPost || null == delayedPost.event) {
                    continue;
                }
                if (this.sameKey(delayedPost.event.target, eventKey)) {
                    delayedPost.cancelled = true;
                    this.delayedPosts.remove(delayedPost);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            this.delayedLock.writeLock().unlock();
        }

        // Pending posts are removed without being flagged. Clearing the list and dropping the
        // bucket removes them from the only place dispatchSticky reads.
        PostBucket pendingBucket = this.getBucket(this.pendingByKey, this.pendingLock, eventKey);
        if (null != pendingBucket && null != pendingBucket.posts) {
            pendingBucket.lock.lock();
            try {
                pendingBucket.posts.clear();
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                pendingBucket.lock.unlock();
            }
        }
        this.removeBucket(this.pendingByKey, this.pendingLock, eventKey);

        return true;
    }

    /**
     * Alias of makeKey.
     */
    public static String buildKey(Class<?> targetClass, String callbackId) {
        return makeKey(targetClass, callbackId);
    }

    /**
     * Alias of makeKey.
     */
    public static String observerKey(Class<?> targetClass, String callbackId) {
        return makeKey(targetClass, callbackId);
    }

    /**
     * Alias of subscribe.
     */
    public boolean register(Object eventKey, String callbackId, boolean notifySticky, EventCallback callback) {
        return subscribe(eventKey, callbackId, notifySticky, callback);
    }

    /**
     * Alias of unsubscribe.
     */
    public void unregister(Object eventKey, String callbackId) {
        unsubscribe(eventKey, callbackId);
    }

    /**
     * Alias of hasSubscribers.
     */
    public boolean hasListener(Object eventKey) {
        return hasSubscribers(eventKey);
    }

    /**
     * True when the key's group exists and holds at least one subscriber. The map size is read
     * without the lock, as a quick check for a bus with no subscribers.
     */
    public boolean hasSubscribers(Object eventKey) {
        boolean exists = false;
        if (null != eventKey && this.stickyByKey.size() > 0) {
            SubscriberGroup group = this.getGroup(this.stickyByKey, this.stickyLock, eventKey);
            if (null != group && null != group.subscribers && group.subscribers.size() > 0) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Drains the high and normal queues. idle is true while it checks the queues for work and
     * while it sleeps with nothing to do, which is when enqueuePost interrupts it.
     */
    private class PostThread extends Thread {
        private volatile boolean idle;

        private PostThread() {
            this.idle = true;
        }

        @Override
        public void run() {
            // Each pass takes one post. With no work the thread sleeps eight hours, and an
            // interrupt from enqueuePost ends that sleep so the new post is taken at once.
            while (true) {
                this.idle = true;
                PendingPost post = EventBus.this.takeNextPost();
                if (null == post) {
                    try {
                        this.idle = true;
                        Thread.sleep(EventBus.this.defaultTimeoutMillis);
                    } catch (Exception ignore) {
                    } finally {
                        this.idle = false;
                    }
                    continue;
                }

                this.idle = false;

                // Posts flagged as cancelled, and any post taken while cancelAll runs, are dropped
                // here; a post with no group is dropped below.
                if (EventBus.this.clearing || post.cancelled) {
                    continue;
                }

                SubscriberGroup group = post.group;
                if (null == group) {
                    continue;
                }

                // The group's read lock keeps subscribe, unsubscribe and mergeGroup from changing
                // the map during iteration. Callbacks are only handed off here, never run on this
                // thread.
                group.lock.readLock().lock();
                try {
                    for (Map.Entry<String, Subscriber> item : post.group.subscribers.entrySet()) {
                        if (EventBus.this.clearing || post.cancelled) {
                            break;
                        }
                        if (null == item || null == item.getValue()) {
                            break;
                        }
                        Subscriber subscriber = item.getValue();
                        // An async subscriber gets a Delivery in the background list. Any other
                        // subscriber gets a fresh MainHandler whose one message runs the callback
                        // on the main thread.
                        if (subscriber.async) {
                            Delivery delivery = new Delivery();
                            delivery.event = post.event;
                            delivery.subscriber = subscriber;
                            EventBus.this.enqueueDelivery(delivery);
                        } else {
                            MainHandler handler = new MainHandler(Looper.getMainLooper());
                            Delivery delivery = new Delivery();
                            handler.delivery = delivery;
                            delivery.event = post.event;
                            delivery.subscriber = subscriber;
                            // Recorded before the message is sent, so cancelAll can find every
                            // handler whose message may still be waiting.
                            EventBus.this.addRunningHandler(handler);
                            handler.sendEmptyMessage(EventBus.this.messageWhat);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                } finally {
                    post.group.lock.readLock().unlock();
                }
            }
        }
    }

    /**
     * Carries one delivery to the main thread. It stays in runningHandlers until handleMessage
     * finishes or cancelAll removes its message.
     */
    private class MainHandler extends Handler {

        /**
         * Set once, before the handler's message is sent.
         */
        private Delivery delivery;

        public MainHandler(Looper loop) {
            super(loop);
        }

        /**
         * Runs the callback on the main thread and removes this handler from runningHandlers on
         * every path. An Exception from onEvent is passed to onObserverException as its localized
         * message, or as its toString when that is null. A failure in that report is only printed.
         */
        @Override
        public void handleMessage(Message message) {
            if (null == this.delivery || null == this.delivery.event) {
                EventBus.this.removeRunningHandler(this);
                return;
            }
            if (null == this.delivery.subscriber || null == this.delivery.subscriber.callback) {
                EventBus.this.removeRunningHandler(this);
                return;
            }
            try {
                this.delivery.subscriber.callback.onEvent(this.delivery.event);
                EventBus.this.removeRunningHandler(this);
            } catch (OutOfMemoryError e) {
                LogUtils.logException(e);
            } catch (Exception e) {
                LogUtils.logException(e);
                try {
                    String error = e.getLocalizedMessage();
                    if (null == error) {
                        error = e.toString();
                    }
                    this.delivery.subscriber.callback.onObserverException(error);
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } finally {
                EventBus.this.removeRunningHandler(this);
            }
        }
    }

    /**
     * Sleeps until the earliest delayed post is due, then fans it out the same way PostThread
     * does. idle and waiting tell scheduleDelayed whether an interrupt is needed, and wakeTime
     * holds when the current wait ends.
     */
    private class DelayThread extends Thread {
        // sleeping because there is nothing to do
        private volatile boolean idle;
        // sleeping until the head post is due
        private volatile boolean waiting;
        private volatile long wakeTime;

        private DelayThread() {
            this.idle = true;
            this.waiting = false;
        }

        @Override
        public void run() {
            while (true) {
                // The head is peeked, not removed, so a post inserted ahead of it during the wait
                // becomes the new head on the next pass.
                PendingPost delayedPost = EventBus.this.peekDelayed();
                if (null == delayedPost) {
                    try {
                        this.idle = true;
                        Thread.sleep(EventBus.this.defaultTimeoutMillis);
                    } catch (Exception ignore) {
                    } finally {
                        this.idle = false;
                    }
                    continue;
                }

                // Example: delayMillis 1000 and a post made 980 ms ago give a wait of 20 ms. That
                // is raised to minDelayMillis, 50, so the post goes out about 30 ms late.
                long elapsed = System.currentTimeMillis() - delayedPost.event.postTime;
                if (delayedPost.event.timing != null && elapsed < delayedPost.event.timing.delayMillis) {
                    try {
                        this.waiting = true;
                        long wait = delayedPost.event.timing.delayMillis - elapsed;
                        long now;
                        if (wait < EventBus.this.minDelayMillis) {
                            wait = EventBus.this.minDelayMillis;
                        }
                        now = System.currentTimeMillis();
                        this.wakeTime = now + wait;
                        Thread.sleep(wait);
                    } catch (InterruptedException ignore) {
                        // An interrupt means the head may have changed, so the loop peeks again
                        // instead of dispatching.
                        continue;
                    } finally {
                        this.waiting = false;
                    }
                }

                // Reached after an uninterrupted wait, or at once when the post is already due. A
                // cancelled post is removed here but not delivered.
                EventBus.this.removeDelayed(delayedPost);
                if (EventBus.this.clearing || delayedPost.cancelled) {
                    continue;
                }

                SubscriberGroup group = delayedPost.group;
                if (null == group) {
                    continue;
                }

                // Same fan-out as PostThread, under the group's read lock.
                group.lock.readLock().lock();
                try {
                    for (Map.Entry<String, Subscriber> item : delayedPost.group.subscribers.entrySet()) {
                        if (EventBus.this.clearing || delayedPost.cancelled) {
                            break;
                        }
                        if (null == item || null == item.getValue()) {
                            break;
                        }
                        Subscriber subscriber = item.getValue();
                        if (subscriber.async) {
                            Delivery delivery = new Delivery();
                            delivery.event = delayedPost.event;
                            delivery.subscriber = subscriber;
                            EventBus.this.enqueueDelivery(delivery);
                        } else {
                            MainHandler handler = new MainHandler(Looper.getMainLooper());
                            handler.delivery = new Delivery();
                            handler.delivery.event = delayedPost.event;
                            handler.delivery.subscriber = subscriber;
                            EventBus.this.addRunningHandler(handler);
                            handler.sendEmptyMessage(EventBus.this.messageWhat);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                } finally {
                    delayedPost.group.lock.readLock().unlock();
                }
            }
        }
    }

    /**
     * Background worker that keeps taking deliveries and runs each callback on this thread. It
     * ends when the list is empty, when a delivery's callback was cleared by unsubscribe, or when
     * a callback throws. In every case onDispatchThreadDone gives back its slot.
     */
    private class DispatchThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    Delivery delivery = EventBus.this.takeDelivery();
                    if (null == delivery) {
                        return;
                    }
                    if (null == delivery.subscriber || null == delivery.subscriber.callback) {
                        return;
                    }
                    delivery.subscriber.callback.onEvent(delivery.event);
                }
            } catch (OutOfMemoryError e) {
                LogUtils.logException(e);
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                EventBus.this.onDispatchThreadDone();
            }
        }
    }
}
