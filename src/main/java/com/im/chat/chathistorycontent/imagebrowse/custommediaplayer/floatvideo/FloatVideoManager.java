/*
 * Shows one floating video window at a time and closes it when the video it plays stops being
 * valid. show() records the video in currentVideo and calls startPlay(), either at once or after
 * ResolutionThread has read the missing size. startPlay() creates the window, registers for app
 * foreground/background callbacks, subscribes to EventBus events and starts the file download. The
 * delete, group-leave, contact-removal and user-change events, plus one download failure code, all
 * lead to close(), which undoes that setup. The singleton also receives screen-lock changes from
 * LockManager.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import android.text.TextUtils;

import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.VideoPlayerManager;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MediaBrowserManager;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.util.OverlayPermissionHelper;
import com.im.contact.model.ContactBean;
import com.im.main.MyApplication;
import com.im.setting.screenlock.LockManager;

import appstate.UiEventListener;

import java.util.List;

public class FloatVideoManager implements UiEventListener ,LockManager.LockStatusListener{
    /**
     * Also serves as the subscriber key, so unsubscribe(name, TAG) removes exactly what
     * registerEvents added.
     */
    private final String TAG=FloatVideoManager.class.getSimpleName();
    private static volatile FloatVideoManager instance;

    /**
     * The order must match the branches in onEventReceived: the first three are event class names
     * and the rest are plain string keys.
     */
    private final String[] eventNames={MessageEventData.ListGroup.class.getName(), MessageEventData.MessageIdList.class.getName(), MessageEventData.FilterSpec.class.getName(), "GROUP-PUSH-LEAVED", "CTT-DEL-FRIEND","EVENT_CURRENT_USER_CHANGED"};
    private FloatVideoWindow player;
    private VideoImageBean currentVideo;
    private FileDownloadListener downloadListener;

    /**
     * The lock listener is registered once here, not in startPlay, so lock callbacks arrive even
     * while no window is shown.
     */
    private FloatVideoManager(){
        LockManager.registerListener(this);
    }

    /**
     * 判断App是否在前台
     */
    private boolean isAppInForeground() {
        // The result depends only on whether the overlay permission is granted for the application
        // context.
        return OverlayPermissionHelper.hasFloatViewPermission(ApplicationUtil.getContext());
    }

    /**
     * 显示悬浮播放器（支持回传配置）
     * @param config 播放配置
     */
    final void startPlay(PlayConfig config){
        // Reads currentVideo, so show() must assign it before any path reaches here.
        player = new FloatVideoWindow(ApplicationUtil.getContext(),currentVideo);
        // The window must exist before the listener and event registration, because close() checks
        // player != null before undoing any of them.
        player.show(config);
        MyApplication.getInstance4().addListener(this);
        registerEvents();
    }

    /**
     * 获取当前视频的服务器ID（用于绑定下载回调）
     */
    private String getVideoServerId() {
        // Returns null unless the message's attachment is a VideoAttachment, and then no download
        // callback is bound.
        if (currentVideo == null || currentVideo.getMsg() == null) return null;
        Attachment attachment = currentVideo.getMsg().getAttachment();
        if (attachment instanceof VideoAttachment) {
            return ((VideoAttachment) attachment).getServerId();
        }
        return null;
    }

    /**
     * Double-checked locking; the volatile field makes the instance fully constructed before other
     * threads can see it.
     */
    public static FloatVideoManager getInstance() {
        if (instance == null) {
            synchronized (FloatVideoManager.class) {
                if (instance == null) {
                    instance = new FloatVideoManager();
                }
            }
        }
        return instance;
    }

    private void onEventReceived(EventBus.Event event) {
        if (event == null || !(event.target instanceof String)) {
            return;
        }

        LogUtils.debug(TAG,"receive event :" + event.target);

        String eventId = (String) event.target;
        if (eventId.equals(MessageEventData.ListGroup.class.getName())) {
            //删除消息
            LogUtils.debug(TAG,"receive NotifyEvent.DeleteMsgSucc event");

            MessageEventData.ListGroup delMsgEvent = (MessageEventData.ListGroup) event.payload;
            // Only the first id in members is compared with the current message uuid.
            String uuid = delMsgEvent.members.get(0);
            //当前正在预览的文件被删除需要关闭预览
            if (currentVideo != null&&currentVideo.getMsg()!=null&&currentVideo.getMsg().getUuid().equals(uuid)){
                close();
            }

        }else if (eventId.equals(MessageEventData.MessageIdList.class.getName())) {

            if (currentVideo != null&&currentVideo.getMsg()!=null) {
                RowImMessage message =currentVideo.getMsg();
                String sessionId= message.getDialogId();

                MessageEventData.MessageIdList deleteRemoteEvent = (MessageEventData.MessageIdList) event.payload;
                // Ignores incomplete events and events for any conversation other than the one
                // holding the current message.
                if (deleteRemoteEvent == null ||
                        deleteRemoteEvent.chatId == null ||
                        deleteRemoteEvent.messageIds == null ||
                        TextUtils.isEmpty(sessionId) ||
                        TextUtils.isEmpty(deleteRemoteEvent.chatId) ||
                        !sessionId.equals(deleteRemoteEvent.chatId) ) {
                    return;
                }
                // Remote deletions are matched by server id, not uuid; one match is enough to
                // close.
                for (long messageId: deleteRemoteEvent.messageIds) {
                    if (messageId == message.getMsgServerId()) {
                        close();
                        return;
                    }
                }
            }
        } else if (eventId.equals(MessageEventData.FilterSpec.class.getName())) {
            if (currentVideo != null&&currentVideo.getMsg()!=null) {
                MessageEventData.FilterSpec deleteConvEvent = (MessageEventData.FilterSpec) event.payload;
                if (deleteConvEvent != null) {
                    // Each entry is a deleted conversation id; the window closes if any equals the
                    // current message's dialog id.
                    for (String chatId: deleteConvEvent.items) {
                        if (!TextUtils.isEmpty(chatId) && chatId.equals(currentVideo.getMsg().getDialogId())) {
                            close();
                            return;
                        }
                    }
                }
            }
        } else if (eventId.equals("GROUP-PUSH-LEAVED")) {

            Object object = event.payload;
            if (object instanceof GroupPushBean) {
                GroupPushBean leavedevent = (GroupPushBean)object;
                if (leavedevent != null) {
                    // The group id is converted into the same dialog-id form the message stores,
                    // so the two can be compared directly.
                    String sessionId = TeamUtils.buildGroupDialogId(leavedevent.getGroupId().intValue());
                    if (currentVideo != null&&currentVideo.getMsg()!=null) {
                        if (currentVideo.getMsg().getDialogId().equals(sessionId)) {
                            close();
                        }
                    }
                }
            }

        } else if (eventId.equals("CTT-DEL-FRIEND")) {

            if (currentVideo != null&&currentVideo.getMsg()!=null) {
                // Closes when the removed contact is either the conversation itself or the sender
                // of the message.
                String sessionId = currentVideo.getMsg().getSessionId();
                String userId = currentVideo.getMsg().getFromUserId();
                Object payload = event.payload;
                if (payload instanceof List) {
                    List<ContactBean> ctbs =(List<ContactBean>) payload;
                    if (ctbs != null && ctbs.size() > 0) {
                        for (int i = 0; i < ctbs.size(); i++) {
                            ContactBean ctb = ctbs.get(i);
                            if (ctb.getContactId() != null && (ctb.getContactId().equals(sessionId) || ctb.getContactId().equals(userId))) {
                                close();
                                return;
                            }
                        }
                    }
                }
            }
        }else if (eventId.equals("EVENT_CURRENT_USER_CHANGED")) {
            close();
        }

    }


    private void registerEvents() {
        // One callback instance is shared by all subscriptions; observer errors are ignored.
        EventBus.EventCallback eventCallback =new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event)  throws InterruptedException {
                onEventReceived(event);
            }

            @Override
            public void onObserverException(String error) {

            }
        };
        // The boolean argument is passed as false for each subscription.
        for(int i=0;i<eventNames.length;i++) {
            EventBus.getInstance().subscribe(eventNames[i], TAG
                    , false, eventCallback);
        }

        // 绑定下载回调
        String serverId = getVideoServerId();
        if (!TextUtils.isEmpty(serverId)) {
            downloadListener = new FileDownloadListener() {
                @Override
                public void onSuccess(DownloadTask downloadTask) {
                }

                @Override
                public void onFail(DownloadTask downloadTask, int fileTranslateError, String s) {
                    // Only failure code 11 for this same file id closes the window; other failures
                    // and other files are ignored.
                    if (downloadTask != null && downloadTask.getFileId().equals(serverId) && fileTranslateError == 11) {
                        // close() touches the window, so it is posted to the main thread rather
                        // than run on the callback thread.
                        ApplicationUtil.runOnMain(this::closeOnError);
                    }
                }

                private void closeOnError() {
                    // If close() has run, or a newer video has replaced downloadListener, this
                    // listener is stale and must not close the newer window.
                    if (downloadListener == this) {
                        close();
                    }
                }

                @Override
                public void onProgress(DownloadTask downloadTask, long progress, long total, long length) {

                }
            };
            FileTranslateHelper.downloadFileTask(serverId, downloadListener);
        }
    }

    private void unregisterEvents() {
        for(int i=0;i<eventNames.length;i++){
            EventBus.getInstance().unsubscribe(eventNames[i],TAG);
        }
    }
    /**
     * A no-op when no window exists, so repeated calls are harmless. Nulling downloadListener
     * makes any pending closeOnError from this video do nothing.
     */
    public void close(){
        if (player != null) {
            player.destroy();
            player = null;
            currentVideo = null;
            downloadListener = null;
            MyApplication.getInstance4().removeListener(this);
            unregisterEvents();
            //清楚保存进度的集合
            MediaBrowserManager.getInstance().getProgressRecorder().reset();
        }
    }
    public void pause(){
        if (player != null){
            player.setPlaying(false);
        }
    }

    public void resume(){
        if (player != null){
            // A window hidden by the lock handler stays paused until something shows it again.
            if (player.isHidden()){
                return;
            }
            player.setPlaying(true);
        }
    }

    @Override
    public void onBackground() {
        // Pauses only when overlay permission is granted, a video is set, and LockManager does not
        // ask to lock.
        if (isAppInForeground()) {
            if (currentVideo != null) {
                if(!LockManager.getInstance().shouldLock()){
                    pause();
                }
            }
        }
    }

    @Override
    public void onForeground() {
        resume();
    }

    @Override
    public void onLockStatusChanged(boolean isLocked) {
        // Unlocked and not in destroyed mode follows the same path as onAppBackground; every other
        // case hides a shown window.
        if(!isLocked &&!LockManager.getInstance().isDestroyedMode()){
            if (isAppInForeground()) {
                if (currentVideo != null) {
                    if(!LockManager.getInstance().shouldLock()){
                        pause();
                    }
                }
            }
        }else if (player != null && !player.isHidden()){
            // Hiding rather than closing keeps currentVideo and the subscriptions, so the same
            // playback can continue later.
            player.hide();
        }
    }

    public Pair2<Boolean, String> getPipStatus(){
        // first is true whenever a window exists; second is the forbid message in that case and an
        // empty string otherwise.
        Pair2 result =new Pair2(false,"");
        result.first=isPlaying();
        if (isPlaying()){//如果正在播放
            result.second = ApplicationUtil.getResString(R.string.browse_pip_forbid_other_option);
        }
        return result;
    }

    public boolean isPlaying() {
        // True while a window exists, even if its playback is paused.
        return player!= null;
    }

    public void setMuted(boolean isLand){
        if (player!=null){
            // Forwards the flag to the window as an orientation change.
            player.onOrientationChanged(isLand);
        }
    }

    public void pauseFloat(){
        if (player!=null){
            // Acts on the shared VideoPlayerManager rather than on the window, but only when a
            // window exists.
            VideoPlayerManager.getInstance().pause();
        }
    }

    public void resumeFloat(){
        if (player!=null){
            VideoPlayerManager.getInstance().resume();
        }
    }

    /**
     * 显示悬浮播放器（支持回传配置）
     * @param video 视频模型
     * @param config 播放配置
     */
    public void show(VideoImageBean video, PlayConfig config) {
        if (video == null) return;

        if (player != null){
            // Showing the same video again only resumes it; a different video closes the current
            // window first, so at most one window exists.
            if (video.equals(currentVideo)){//如果是同一个
                resumeFloat();
                return;
            }else {
                close();
            }
        }
        currentVideo = video;
        // A non-positive width or height, for example 0×720, means the size is unknown; it is read
        // from the file on a background thread, which then calls startPlay on the main thread.
        if (video.getWidth() <= 0 || video.getHeight() <= 0) {
            ResolutionThread resolutionThread = new ResolutionThread(this, video, config);
            resolutionThread.start();
        } else {
            startPlay(config);
        }
    }
}
