/*
 * No-op implementation of MessageListView2 for DefaultImplMessage items. Items, loaders and
 * lifecycle calls are ignored, and attachTo binds nothing to the RecyclerView or adapter.
 */
package app.chat.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.message.loader.cacheload.CacheLoadAdapter;
import com.im.chat.message.loader.load.MessageLoadRequest;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.List;

public class DefaultMessageListView implements MessageListView2<DefaultImplMessage>{

    @Override
    public void setItems(List<DefaultImplMessage> items) {

    }

    @Override
    public boolean hasMore() {
        // Returns true unconditionally because this class holds no items or loader to check
        // against.
        return true;
    }

    @Override
    public void setLoader(@NonNull MessageLoadRequest loader) {

    }

    @Override
    public void attachTo(@NonNull RecyclerView recyclerView, @NonNull CacheLoadAdapter adapter) {

    }

    @Override
    public void onDestroy() {

    }

}
