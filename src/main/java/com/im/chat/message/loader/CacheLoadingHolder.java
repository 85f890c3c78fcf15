/*
 * Pairs a message list view with the load request that feeds it and forwards lifecycle calls and
 * range queries to them. The two-argument constructor hands the loader to the view at once. The
 * loader-only constructor has no view, so bindView throws and destroy and pause touch only the
 * loader. Range queries and conversation updates always go to the loader.
 */
package com.im.chat.message.loader;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.message.loader.cacheload.CacheLoadAdapter;
import com.im.chat.message.loader.load.MessageLoadRequest;

import app.chat.list.MessageListView2;

public final class CacheLoadingHolder<C extends MessageListView2, L extends MessageLoadRequest> {
    private L loader;
    private C cache;

    public CacheLoadingHolder(@NonNull C cache, @NonNull L loader) {
        this.cache = cache;
        this.loader = loader;
        cache.setLoader(loader);
    }

    public CacheLoadingHolder(@NonNull L loader) {
        this.cache = null;
        this.loader = loader;
    }

    public Pair2<Long, Long> getLoadedRange() {
        return loader.getLoadedRange();
    }

    public void destroy() {
        if (cache != null) {
            cache.onDestroy();
        }
        if (loader != null) {
            loader.destroy();
        }
    }

    /**
     * Package-private. It calls hasMore on the view, if any, before pausing the loader.
     */
    void pause() {
        if (cache != null) {
            cache.hasMore();
        }
        if (loader != null) {
            loader.pause();
        }
    }

    @UiThread
    public <T extends CacheLoadAdapter> void bindView(@NonNull RecyclerView recyclerView, @NonNull T adapter) {
        if (cache == null) {
            throw new RuntimeException("Please init CacheLoading with BaseCache.");
        }
        cache.attachTo(recyclerView, adapter);
    }

    public DialogRangeBuilder getRangeRequest() {
        return this.loader.getRangeRequest();
    }

    public void updateConversation(@NonNull Conversation dialog) {
        this.loader.getDialogInfo().setConversation(dialog);
    }
}
