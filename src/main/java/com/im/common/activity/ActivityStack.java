package com.im.common.activity;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.chatwindow.ScheduledMessageActivity;
import com.im.common.util.ActivityUtil;
import com.im.main.MainActivity;
import com.lorrotor.utilities.Utilities;

import java.util.Stack;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ActivityStack {
    /**
     * push, remove, finishAll and a few finish loops take the write lock, and queries take the
     * read lock. finish() does not change the list, so several finish loops hold only the read
     * lock.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Stack<Activity> activities = new Stack<>();
    /**
     * volatile so that the double-checked lazy init in getInstance gives other threads a fully
     * built instance.
     */
    private static volatile ActivityStack instance;

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * Finishes and clears every entry, then ends the process with System.exit(0); context is not
     * used.
     */
    public void exitApp(Context context) {
        try {
            finishAll();
            System.exit(0);
        } catch (Exception ignored) {
        }
    }

    public void push(Activity activity) {
        lock.writeLock().lock();
        try {
            activities.add(activity);
        } catch (Exception ignored) {
        } finally {
            lock.writeLock().unlock();
        }
    }

    @UiThread
    public void finishByTag(@NonNull String tag) {
        lock.readLock().lock();
        try {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity instanceof MiniChatActivity) {
                    if (!activity.isFinishing() && ((MiniChatActivity) activity).getChatId().equals(tag)) {
                        activity.finish();
                    }
                } else if (activity instanceof DiscussionActivity) {
                    if (!activity.isFinishing() && ((DiscussionActivity) activity).getChatId().equals(tag)) {
                        activity.finish();
                    }
                } else if (activity instanceof ScheduledMessageActivity) {
                    if (!activity.isFinishing() && ((ScheduledMessageActivity) activity).getChatId().equals(tag)) {
                        activity.finish();
                    }
                } else if (activity instanceof BaseUI) {
                    if (tag.equals(((BaseUI) activity).getChatId())) {
                        ((BaseUI) activity).closeLast();
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the last pushed entry even if it is finishing, or null when the stack is empty.
     */
    public Activity getTopActivity() {
        lock.readLock().lock();
        try {
            if (!activities.isEmpty()) {
                return activities.lastElement();
            }
        } catch (Exception ignored) {
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }


    /**
     * Ignores null and already-finishing activities; the entry itself stays in the stack until
     * remove is called.
     */
    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            lock.writeLock().lock();
            activity.finish();
            lock.writeLock().unlock();
        }
    }

    /**
     * Finishes at most one activity: the oldest one whose class is exactly cls (subclasses don't
     * match) and that isn't already finishing.
     */
    public void finishFirstOfClass(Class<?> cls) {
        lock.writeLock().lock();
        try {
            for (Activity activity : activities) {
                if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                    activity.finish();
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            lock.writeLock().unlock();
        }
    }

    // Kill all
    public void finishAll() {
        lock.writeLock().lock();
        try {
            // finish() is asynchronous, so clearing right after leaves the stack empty before the
            // activities tear down, and their later remove calls find nothing.
            for (Activity activity : activities) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            activities.clear();
        } catch (Exception ignored) {
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Finishes every entry whose exact class differs from cls, skipping those already finishing;
     * the entries stay in the stack until they are removed.
     */
    @MainThread
    public void finishAllExcept(@NonNull Class cls) {
        lock.writeLock().lock();
        try {
            for (Activity activity : activities) {
                if (!(activity.getClass().equals(cls) || activity.isFinishing())) {
                    activity.finish();
                }
            }
        } catch (Exception ignored) {
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Shallow clone taken under the read lock, so callers can iterate without holding the lock;
     * returns null if cloning throws.
     */
    public Stack<Activity> copyStack() {
        lock.readLock().lock();
        try {
            return (Stack<Activity>) activities.clone();
        } catch (Exception ignored) {
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the MainActivity nearest the top, subclasses included because it uses instanceof, or
     * null.
     */
    public Activity getMainActivity() {
        lock.readLock().lock();
        try {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i) instanceof MainActivity) {
                    return activities.get(i);
                }
            }
        } catch (Exception ignored) {
            return null;
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }

    /**
     * An activity that ActivityUtil.isInvalid does not reject is returned as is; only an invalid
     * one is replaced by its neighbour. If it is no longer in the stack, the current top is
     * returned, and on an empty stack peek throws, which ends in null. Example: with [A, B, C], an
     * invalid C gives B and an invalid A gives null.
     */
    @Nullable
    public Activity getActivityBelow(@NonNull Activity activity) {
        if (!ActivityUtil.isInvalid(activity)) {
            return activity;
        }
        lock.readLock().lock();
        try {
            if (!activities.contains(activity)) {
                return activities.peek();
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i) == activity) {
                    int below = i - 1;
                    if (below >= 0) {
                        return activities.get(below);
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }

    // 栈顶第二个
    public Activity getPreviousTop() {
        lock.readLock().lock();
        try {
            // Needs at least two entries. Example: with [A, B, C] the size is 3, so index 1, B, is
            // returned.
            if (activities.size() <= 1) {
                return null;
            }
            return activities.get(activities.size() - 2);
        } catch (Exception ignored) {
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the newest entry whose class is exactly cls, cast to T; errors are logged through
     * Utilities.e and give null.
     */
    public <T extends BaseUI> T findActivity(Class<T> cls) {
        lock.readLock().lock();
        try {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).getClass().equals(cls)) {
                    return cls.cast(activities.get(i));
                }
            }
        } catch (Exception e) {
            Utilities.e(e);
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }

    /**
     * Takes no lock; Stack's own synchronized methods still keep the call itself atomic.
     */
    public int size() {
        return activities.size();
    }

    /**
     * Compares context with the newest activity that isn't finishing, so a top that is finishing
     * is looked past. A context that isn't an Activity, an empty stack, or a stack whose entries
     * are all finishing gives false.
     */
    public boolean isTopActivity(@NonNull Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        lock.readLock().lock();
        try {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing()) {
                    return activity == context;
                }
            }
        } catch (Exception ignored) {
        } finally {
            lock.readLock().unlock();
        }
        return false;
    }

    /**
     * Works like isTopActivity but compares the exact class of the newest non-finishing entry with
     * cls.
     */
    @MainThread
    public boolean isTopOfClass(@NonNull Class cls) {
        lock.readLock().lock();
        try {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing()) {
                    return activity.getClass().equals(cls);
                }
            }
        } catch (Exception ignored) {
        } finally {
            lock.readLock().unlock();
        }
        return false;
    }

    /**
     * Finishes entries from the top down and stops at the first MainActivity or at an entry
     * already finishing; with no MainActivity it can go all the way to the bottom. Example: [Main,
     * A, B] finishes B then A, while [Main, A(finishing), B] finishes only B.
     */
    public void finishAboveMain() {
        lock.readLock().lock();
        try {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity instanceof MainActivity) {
                    break;
                } else {
                    if (activity.isFinishing()) {
                        break;
                    }
                    activity.finish();
                }
            }
        } catch (Exception ignored) {
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the top if it is valid, else the second from top if that is valid, else null. The
     * two lookups take the lock separately, so the stack can change between them.
     */
    public Activity getCurrentOrPreviousActivity() {
        Activity currentActivity = getTopActivity();
        if (!ActivityUtil.isInvalid(currentActivity)) {
            return currentActivity;
        }
        Activity preActivity = this.getPreviousTop();
        if (!ActivityUtil.isInvalid(preActivity)) {
            return preActivity;
        }
        return null;
    }

    /**
     * Finishes every non-finishing entry above activity, which is matched by identity. Unlike
     * finishAboveMain it skips finishing entries instead of stopping, and if activity isn't in the
     * stack, every entry is finished.
     */
    public void finishAboveActivity(Activity activity) {
        lock.readLock().lock();
        try {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity act = activities.get(i);
                if (act == activity) {
                    break;
                } else {
                    if (!act.isFinishing()) {
                        act.finish();
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Besides finishAll this is the only path that takes entries out. It removes the first entry
     * equal to activity and ignores null.
     */
    public void remove(Activity activity) {
        if (activity != null) {
            lock.writeLock().lock();
            try {
                activities.remove(activity);
            } catch (Exception ignored) {
            } finally {
                lock.writeLock().unlock();
            }
        }
    }
}
