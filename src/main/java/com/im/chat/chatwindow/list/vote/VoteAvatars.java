/*
 * Lays out and draws a horizontal row of voter avatars on a host view's canvas. Each entry holds a
 * user id, that user's UserObject (whose name and head updates it listens to), and a drawable
 * loaded through Glide behind a name-based placeholder. setBounds works out how many avatars fit.
 * setUsers rebuilds the whole row and reuses entries by id, while insertUser and
 * removeUserWithAnim change one entry and may animate the progress property, which
 * drawAvatarsAnimated uses to scale flagged entries. Entries marked removed stay in the list until
 * resetItems runs at the start of the next change or at the end of an uncanceled animation.
 * setHostView must come before any head loading, and detach releases everything.
 */
package com.im.chat.chatwindow.list.vote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.glide.GlideUtils;
import com.im.common.widget.imageview.AvatarDrawable;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.components.CubicBezierInterpolator;
import com.lorrotor.utilities.ImageUtilities;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class VoteAvatars implements UserObject.UserListener {
    private final static String TAG = VoteAvatars.class.getSimpleName();
    /**
     * 0-1
     */
    private float progress;
    /**
     * This is null until setHostView and again after detach. Head loading and invalidation skip
     * their work while it is null.
     */
    private View hostView;
    private final int sessionType;
    private final String sessionId;
    private final String sessionTag;
    private final int avatarSize;
    private final int headStyle;
    /**
     * Holds the avatars in left-to-right draw order. It can briefly hold removed items, or more
     * than maxCount items, until an animation ends.
     */
    protected final AvatarDrawableList avatars = new AvatarDrawableList();
    private Rect bounds = new Rect();
    /**
     * Set by setBounds from the bounds width or directly by setMaxCount. While it is zero,
     * insertUser does nothing.
     */
    private int maxCount;
    /**
     * Animates the "progress" property by name, so it reaches setProgress through reflection.
     */
    private ObjectAnimator animator;

    public VoteAvatars(int sessionType, String sessionId, String sessionTag, int avatarSize, int headStyle) {
        this.sessionType = sessionType;
        this.sessionId = sessionId;
        this.sessionTag = sessionTag;
        this.avatarSize = avatarSize;
        this.headStyle = headStyle;
    }

    /**
     * Does nothing unless an animation is running. Progress is reset only after cancel(), whose
     * end callback has already run.
     */
    private void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
            progress = 0f;
        }
    }

    /**
     * Every change starts here. It clears every animation flag and drops the items that earlier
     * removals only marked.
     */
    private void resetItems() {
        Iterator<AvatarItem> iterator = avatars.iterator();
        while (iterator.hasNext()) {
            AvatarItem avatarItem = iterator.next();
            avatarItem.pendingRemoval = false;
            if (avatarItem.removed) {
                iterator.remove();
            }
        }
    }

    /**
     * Each animation lasts 200 ms.
     */
    private int getAnimDuration() {
        return 200;
    }

    /**
     * Uses the nickname when it is non-empty, and otherwise the numeric id as text.
     */
    private String getDisplayName(AvatarItem item) {
        return item.user != null && !TextUtils.isEmpty(item.user.getNickName()) ? item.user.getNickName().toString() : item.userId + "";
    }

    /**
     * When called off the main thread, it reposts itself through the host view. With no host, the
     * request is dropped.
     */
    private void invalidateView() {
        if (!Utilities.isOnMainThread()) {
            if (hostView != null) {
                hostView.post(this::invalidateView);
            }
            return;
        }
        if (hostView != null) {
            hostView.invalidate();
        }
    }

    /**
     * With animation, progress runs 0→1 when toVisible is true, to grow new items, or 1→0 to
     * shrink removed ones. Without animation it only invalidates. Calls from other threads are
     * reposted to the main thread.
     */
    private void invalidateWithAnim(boolean withAnim, boolean toVisible) {
        if (!Utilities.isOnMainThread()) {
            if (hostView != null) {
                hostView.post(() -> postInvalidateWithAnim(withAnim, toVisible));
            }
            return;
        }
        LogUtils.debug(TAG, "invalidateWithAnim, anim: " + withAnim + " add: " + toVisible);
        if (withAnim) {
            cancelAnimator();
        }
        if (hostView != null) {
            if (withAnim) {
                // An ObjectAnimator target found by property name needs the public setProgress,
                // which is why setProgress carries @Keep.
                animator = ObjectAnimator.ofFloat(this, "progress", toVisible ? 0.0f : 1.0f, toVisible ? 1.0f : 0.0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    private boolean canceled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        canceled = true;
                    }

                    // cancel() also ends up here, so the trim runs even when a newer animation
                    // replaces this one. resetItems only runs when the animation finished.
                    public void onAnimationEnd(Animator animation) {
                        //如果当前显示的数据是大于maxCount的，需要处理超过maxCount区域的显示
                        if (!avatars.isEmpty() && avatars.size() > maxCount) {
                            // For example, with maxCount 5 and a sixth avatar inserted at the
                            // front, the last item is removed and released by the overridden
                            // remove(int). The new fifth item then becomes the "more" icon and
                            // loses its user listener.
                            avatars.remove(avatars.size() - 1);
                            AvatarItem item = avatars.get(avatars.size() - 1);
                            item.drawable = ContextCompat.getDrawable(ApplicationLoader.getContext(), R.drawable.ic_vote_avatar_more);
                            if (item.user != null) {
                                item.user.removeListener(VoteAvatars.this);
                                item.user = null;
                            }
                        }
                        if (!canceled) {
                            resetItems();
                        }
                        invalidateView();
                    }
                });
                animator.setDuration(getAnimDuration());
                animator.setInterpolator(CubicBezierInterpolator.EASE_OUT);
                animator.start();
            } else {
                hostView.invalidate();
            }
        }
    }

    private void postInvalidateWithAnim(boolean withAnim, boolean toVisible) {
        invalidateWithAnim(withAnim, toVisible);
    }

    /**
     * Rebuilds only the letter placeholder, with a dp6 argument where loadHead passes headStyle.
     * No Glide request is started.
     */
    private void loadNameHead(final AvatarItem item) {
        item.drawable = new AvatarDrawable(getDisplayName(item), item.userId, false, BaseLayout.getDp6());
        invalidateView();
    }

    /**
     * Returns silently for removed items, when there is no host, or when the host's activity is
     * finishing or destroyed. The cast assumes the host's context is an Activity.
     */
    private void loadHead(AvatarItem item, boolean withAnim) {
        LogUtils.debug(TAG, "setHead, userId: " + item.userId);
        if (item.removed) {
            return;
        }
        if (hostView == null) {
            return;
        }
        Activity activity = ((Activity) hostView.getContext());
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (item.glideTarget != null) {
            // Clears the previous request first, so that an older load cannot finish later and
            // overwrite this one.
            GlideUtils.withView(hostView).clear(item.glideTarget);
        }
        // The placeholder is set synchronously, so the item draws at once. Glide shows it too
        // until the image arrives.
        AvatarDrawable placeholderDrawable = new AvatarDrawable(getDisplayName(item), item.userId, false, headStyle);
        item.drawable = placeholderDrawable;
        item.glideTarget = new CustomTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                LogUtils.debug(TAG, "onResourceReady, userId: " + item.userId);
                // Without this check, a load that finishes late would give a removing item a
                // drawable again.
                if (!item.removed) {
                    item.drawable = resource;
                    invalidateView();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                LogUtils.debug(TAG, "onLoadFailed, userId: " + item.userId);
            }
        };

        // With no UserObject the path is empty, so only the placeholder shows. The image is
        // circle-cropped and sized to avatarSize square.
        GlideUtils.withView(hostView).load(item.user != null ? item.user.getSourcePath() : "")
                .circleCrop().override(avatarSize, avatarSize)
                .placeholder(placeholderDrawable).into(item.glideTarget);

        // Inserted items carry the pendingRemoval flag, so with animation they grow from nothing
        // to full size.
        invalidateWithAnim(withAnim, true);
    }

    /**
     * Overrides the value from setBounds until setBounds is called again.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Replaces the row with the first maxCount ids. An empty list releases everything. The same
     * ids in the same order only refresh the heads. Otherwise the row is rebuilt, reusing old
     * items by id.
     */
    public void setUsers(@NonNull List<Integer> users, boolean appendMoreAvatar) {
        Utilities.assertMainThread();
        resetItems();

        LogUtils.debug(TAG, "setUsers, ids: " + users);
        //列表大小
        if (users.isEmpty()) {
            cancelAnimator();
            avatars.release();
            invalidateView();
            return;
        }
        // When maxCount is 0 this sublist is empty, so the rebuild below releases every old item
        // and leaves the row empty.
        List<Integer> uds = users.subList(0, Math.min(maxCount, users.size()));

        // Uses the list's own overload, which compares user ids in order.
        if(!avatars.isEmpty() && avatars.equals(uds)) {
            Iterator<AvatarItem> iterator = avatars.iterator();
            AvatarItem avatarItem;
            while (iterator.hasNext()) {
                avatarItem = iterator.next();
                if (!avatarItem.isUserMissing()) {
                    loadHead(avatarItem, false);
                }
            }
            return;
        }
        // The old items are copied first so they can still be found by id after avatars is
        // cleared. That clear is ArrayList's own, so it releases nothing.
        AvatarDrawableList list = new AvatarDrawableList();
        list.addAll(avatars);

        avatars.clear();
        for (int i = 0; i < uds.size(); i++) {
            int newId = uds.get(i);
            // Only the last slot can become "more", and only when more users were given than fit.
            // For example, with maxCount 4, seven users and appendMoreAvatar true, ids 1 to 3 show
            // as avatars and slot 4 shows the icon.
            boolean isMore = appendMoreAvatar & (users.size() > maxCount) && (i == uds.size() - 1);

            int index = list.indexOf(newId);
            AvatarItem item;
            // A missing user means the old entry was a "more" slot or had been released, so it is
            // replaced. A new "more" slot gets no UserObject or listener.
            if (index < 0 || list.get(index).isUserMissing()) {
                if (isMore) {
                    item = new AvatarItem(newId);
                } else {
                    UserObject user = Depot.getUserObject(sessionType, sessionId, newId, sessionTag,
                            BaseLayout.getDp12());
                    item = new AvatarItem(newId, user);
                    loadHead(item, false);
                    user.addListener(this);
                }
            } else {
                item = list.get(index);
                // removeOnly skips the releasing remove(int) override, because this item moves
                // into the new row.
                list.removeOnly(index);
            }
            if (isMore) {
                // A reused item that lands in the "more" slot drops its listener and Glide target
                // before it takes the icon.
                item.release();
                item.drawable = ContextCompat.getDrawable(ApplicationLoader.getContext(),
                        R.drawable.ic_vote_avatar_more);
            }

            avatars.add(item);
        }
        // Whatever is left of the old row is no longer shown.
        for (AvatarItem item : list) {
            item.release();
        }
        invalidateView();
    }

    /**
     * Keeps the given Rect rather than a copy. For example, a width of 200 with avatarSize 36 and
     * dp4 of 4 fits 200 / 40 = 5 avatars, and integer division drops any remainder.
     */
    public void setBounds(@NonNull Rect bounds) {
        this.bounds = bounds;
        maxCount = bounds.width() / (avatarSize + BaseLayout.getDp4());
    }

    /**
     * Inserts at the front with animation.
     */
    public void addUser(int userId) {
        insertUser(userId, true, false);
    }

    /**
     * Does nothing before the bounds allow at least one avatar, or for an id already present.
     * contains() goes through the id-aware indexOf.
     */
    public void insertUser(int userId, boolean withAnim, boolean end) {
        Utilities.assertMainThread();
        resetItems();
        if (bounds == null || maxCount == 0) {
            return;
        }

        if (avatars.contains(userId)) {
            return;
        }
        UserObject user =
            Depot.getUserObject(sessionType, sessionId, userId, sessionTag, BaseLayout.getDp12());
        AvatarItem item = new AvatarItem(userId, user);
        // The flag lets drawAvatarsAnimated scale the new item with progress. Trimming past
        // maxCount happens when the animation ends.
        item.pendingRemoval = withAnim;
        if (end) {
            avatars.add(item);
        } else {
            avatars.add(0, item);
        }
        loadHead(item, withAnim);

        user.addListener(this);
    }

    /**
     * Draws from the canvas's current origin, and bounds only clips. Flagged items scale about
     * their centre. For example, avatarSize 40 and progress 0.5 give a size of 20 placed at
     * 10..30, and the step to the next avatar is 20 + dp4, so a shrinking item closes its gap.
     */
    public void drawAvatarsAnimated(@NonNull Canvas canvas) {
        canvas.save();
        canvas.clipRect(bounds);
        for (int i = 0; i < avatars.size(); i++) {
            AvatarItem item = avatars.get(i);
            Drawable drawable = item.getDrawable();
            // Released items have a null drawable and take no space.
            if (drawable == null) {
                continue;
            }
            if (item.pendingRemoval) {
                int drawSize = (int) (avatarSize * progress);
                drawable.setBounds(
                        (avatarSize - drawSize) >> 1,
                        (avatarSize - drawSize) >> 1,
                        (avatarSize + drawSize) >> 1,
                        (avatarSize + drawSize) >> 1);
            } else {
                drawable.setBounds(0, 0, avatarSize, avatarSize);
            }
            drawable.draw(canvas);
            canvas.translate(drawable.getBounds().width() + BaseLayout.getDp4(), 0);
        }

        canvas.restore();
    }

    /**
     * Draws a pixelated version of the row. Bitmap heads go through drawMosaic, and letter
     * placeholders switch on their own mosaic. Any other drawable type is not drawn, but its slot
     * is still advanced.
     */
    public void drawAvatars(@NonNull Canvas canvas) {
        canvas.save();
        canvas.clipRect(bounds);
        for (int i = 0; i < avatars.size(); i++) {
            AvatarItem item = avatars.get(i);
            Drawable drawable = item.drawable;
            drawable.setBounds(0, 0, avatarSize, avatarSize);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                ImageUtilities.drawMosaic(canvas, bm, avatarSize, avatarSize, 8);
            } else if (drawable instanceof AvatarDrawable) {
                AvatarDrawable ad = (AvatarDrawable) drawable;
                ad.setMosaicEnabled(true);
                ad.setMosaicLevel(6);
                drawable.draw(canvas);
            }
            canvas.translate(drawable.getBounds().width() + BaseLayout.getDp4(), 0);
        }
        canvas.restore();
    }

    public int getAvatarSize() {
        return avatarSize;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void onUpdateName(int id, CharSequence name) {
    }

    /**
     * Changes the first item with this id only. A loaded photo is kept, and only letter
     * placeholders are rebuilt with the new name.
     */
    @Override
    public void onUpdateNickName(int id, CharSequence nickName) {
        Iterator<AvatarItem> iterator = avatars.iterator();
        while (iterator.hasNext()) {
            AvatarItem item = iterator.next();
            if (item.userId != id) {
                continue;
            }
            if (!item.hasBitmapDrawable()) {
                loadNameHead(item);
            }
            break;
        }
    }

    /**
     * Starts a fresh Glide load without animation for the first item with this id.
     */
    @Override
    public void onUpdateHead(int id) {
        Iterator<AvatarItem> iterator = avatars.iterator();
        while (iterator.hasNext()) {
            AvatarItem item = iterator.next();
            if (item.userId != id) {
                continue;
            }
            loadHead(item, false);
            break;
        }
    }

    @Override
    public void onUpdateIdentityId(int id, String identityId) {
        UserListenerNotifier.notifyUserIdentity(this, id, identityId);
    }

    /**
     * Reports true while any item has the animation flag, which covers both items growing in and
     * items shrinking out.
     */
    public boolean hasPendingRemoval() {
        Iterator<AvatarItem> iterator = avatars.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isPendingRemoval()) {
                return true;
            }
        }
        return false;
    }

    @Keep
    public void setProgress(float progress) {
        this.progress = progress;
        if (hostView != null) {
            hostView.invalidate();
        }
    }

    public void setHostView(View hostView) {
        this.hostView = hostView;
    }

    /**
     * The animator is canceled first, so its end callback works on the list before the release
     * empties it.
     */
    public void detach(View v) {
        cancelAnimator();
        avatars.release();
        this.hostView = null;
    }

    public void removeUser(int userId) {
        removeUserWithAnim(userId, true);
    }

    public void removeUserWithAnim(int userId, boolean withAnim) {
        Utilities.assertMainThread();
        resetItems();
        Iterator<AvatarItem> iterator = avatars.iterator();
        while (iterator.hasNext()) {
            AvatarItem item = iterator.next();
            if (item.userId != userId) {
                continue;
            }
            LogUtils.debug(TAG, "remove, drawable: " + item);
            // With animation, the item stays in the list, shrinking, until resetItems runs at the
            // end of the animation or at the next change. Without, it is dropped at once.
            item.removed = true;
            item.pendingRemoval = true;
            if (!withAnim) {
                iterator.remove();
                item.release();
            }
            // Without animation this only redraws. With animation, progress runs from 1 to 0 and
            // the item shrinks away.
            invalidateWithAnim(withAnim, false);
            break;
        }
    }

    /**
     * An item list that compares and looks up entries by user id. Its remove overloads release
     * what they remove, and removeOnly skips that release.
     */
    public class AvatarDrawableList extends ArrayList<AvatarItem> {
        /**
         * This is an overload, not an override of List.equals. For example, items with ids [5, 7]
         * match [5, 7] but not [5] or [7, 5].
         */
        public boolean equals(@Nullable List<Integer> s) {
            ListIterator e1 = this.listIterator();
            ListIterator e2 = s.listIterator();
            boolean eq;
            do {
                if (!e1.hasNext() || !e2.hasNext()) {
                    return !e1.hasNext() && !e2.hasNext();
                }
                AvatarItem o1 = (AvatarItem) e1.next();
                Integer o2 = (Integer) e2.next();
                eq = o1 == null ? o2 == null : o1.userId == o2;
            } while (eq);
            return false;
        }
        @Override
        public int indexOf(@Nullable Object o) {
            if (o instanceof AvatarItem) {
                return super.indexOf(o);
            }
            if (o instanceof Integer || o instanceof Long) {
                for (int i = 0; i < this.size(); i++) {
                    AvatarItem item = this.get(i);
                    if (item.userId == (Integer) o) {
                        return i;
                    }
                }
            }
            return super.indexOf(o);
        }

        /**
         * Releases every item, then empties the list.
         */
        public void release() {
            for (AvatarItem item : this) {
                item.release();
            }
            super.clear();
        }

        /**
         * Removes the item without releasing it, so it can be reused elsewhere.
         */
        public void removeOnly(int index) {
            super.remove(index);
        }

        /**
         * Releases the removed item. Iterator-based and index-based trims both pass through here.
         */
        @Override
        public AvatarItem remove(int index) {
            AvatarItem item = super.remove(index);
            if (item != null) {
                item.release();
            }
            return item;
        }

        @Override
        public boolean remove(@Nullable Object o) {
            boolean res = super.remove(o);
            if (res && o instanceof AvatarItem) {
                ((AvatarItem) o).release();
            }
            return res;
        }
    }

    /**
     * One slot in the row. It may hold a user and a Glide request, or be a bare "more" slot
     * created with an id only.
     */
    public class AvatarItem {
        @Nullable
        UserObject user;
        int userId;
        Drawable drawable;
        Target<Drawable> glideTarget;
        /**
         * Marks an item being removed for good. Loads and updates ignore it, and resetItems drops
         * it.
         */
        boolean removed;
        /**
         * Marks an item for scaling by progress, whether it is growing in or shrinking out.
         */
        boolean pendingRemoval;

        public AvatarItem(int userId) {
            this.userId = userId;
        }

        public AvatarItem(int userId, @Nullable UserObject user) {
            this.userId = userId;
            this.user = user;
        }


        public Drawable getDrawable() {
            return drawable;
        }

        public boolean hasBitmapDrawable() {
            return drawable instanceof BitmapDrawable;
        }

        public boolean isPendingRemoval() {
            return pendingRemoval;
        }

        /**
         * Detaches the user listener and cancels the Glide target through the application context,
         * as long as a host with a context is still attached. It then drops the drawable so
         * drawing skips this item.
         */
        public void release() {
            if (user != null) {
                user.removeListener(VoteAvatars.this);
                user = null;
            }

            if (glideTarget != null && hostView != null && hostView.getContext() != null) {
                GlideUtils.withAppContext(ApplicationLoader.getContext()).clear(glideTarget);
            }

            drawable = null;
        }

        /**
         * True for "more" slots and released items, which setUsers replaces instead of reusing.
         */
        public boolean isUserMissing() {
            return user == null;
        }

        /**
         * Equality and hashCode both use userId alone, so two items for one user are
         * interchangeable in list lookups.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AvatarItem avatarItem = (AvatarItem) o;
            return userId == avatarItem.userId;
        }

        @Override
        public int hashCode() {
            return userId;
        }
    }
}
