/*
 * Contract for a message list view over items of type T. It receives items and a
 * MessageLoadRequest, binds to a RecyclerView through a CacheLoadAdapter, reports whether more
 * items can be loaded, and is released through onDestroy.
 */
package app.chat.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.message.loader.cacheload.CacheLoadAdapter;
import com.im.chat.message.loader.load.MessageLoadRequest;

import java.util.List;

/**
 * Message List View
 */
public interface MessageListView2<T> {
    void setItems(List< T > items);

    boolean hasMore();

    void setLoader(@NonNull MessageLoadRequest loader);

    /**
     * attach to {@link RecyclerView}
     */
    void attachTo(@NonNull RecyclerView recyclerView, @NonNull CacheLoadAdapter adapter);

    void onDestroy();
}
