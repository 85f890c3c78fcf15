/*
 * Holds one process-wide ImageBrowseHelper that carries three references between screens: a browse
 * config callback, the browse activity's MediaBrowseCallback, and a ViewProvider. Callers store
 * them and readers fetch them through the shared instance. Nothing here clears them, so each stays
 * until it is replaced, and setInstance can swap or drop the whole holder.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import com.zenlenix.CallbackUtils;
import com.im.chat.chathistorycontent.imagebrowse.listener.ViewProvider;

public class ImageBrowseHelper {
    private static ImageBrowseHelper instance;
    private CallbackUtils.VoidCallback browseConfig;
    private ImageBrowseActivity.MediaBrowseCallback activityCallback;
    private ViewProvider listener;
    public static ImageBrowseHelper getInstance(){
        if (instance == null){
            // Locks on ImageBrowseState.class, the same monitor ImageBrowseState.getInstance uses,
            // so the first creations of the two singletons run one after the other.
            synchronized (ImageBrowseState.class){
                if (instance == null){
                    instance = new ImageBrowseHelper();
                }
            }
        }
        return instance;
    }

    public static void setInstance(ImageBrowseHelper instance) {
        ImageBrowseHelper.instance = instance;
    }

    public CallbackUtils.VoidCallback getBrowseConfig() {
        return browseConfig;
    }

    public ImageBrowseActivity.MediaBrowseCallback getActivityCallback() {
        return activityCallback;
    }

    public ViewProvider getListener() {
        return listener;
    }

    public void setBrowseConfig(CallbackUtils.VoidCallback browseConfig) {
        this.browseConfig = browseConfig;
    }

    public void setActivityCallback(ImageBrowseActivity.MediaBrowseCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    public void setListener(ViewProvider listener) {
        this.listener = listener;
    }
}
