/*
 * Listens on the EventBus for four file transfer event types and hands each event to a task on a
 * pool named by TAG, which routes it to the MsgManager of the user the event carries. The task
 * reads the user id from event.delay, the transfer state from a FileEventContent payload, and the
 * affected message from that content's dataMap under KEY_MSG. Download progress, download
 * completion and upload completion each call a different MsgManager method, and upload progress
 * leads to no call.
 */
package com.im.chat.message.imMsgCenter.EventManage;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.file.fileupdownload.FileEventContent;

public class FileEventHandle {

    public static final String TAG = "FileEventHandle";
    /**
     * Passed to TaskRunner.setPoolSize for the TAG pool each time an event arrives, just before
     * its task is queued.
     */
    public static final int THREAD_COUNT = 5;

    /**
     * Keys into FileEventContent.dataMap. Of these, only KEY_MSG is read in this class.
     */
    public static final String KEY_MSG = "key_msg";
    public static final String KEY_RELATED_ID = "key_related_id";
    public static final String KEY_IS_THUMB = "key_is_thumb";
    public static final String KEY_FROM_CHAT_UI = "key_from_chat_ui";
    public static final String KEY_UPLOAD_FILE_HAS_THUMB = "key_upload_file_has_thumb";
    public static final String KEY_THUMB_PATH_SAME_AS_ORIGIN_PATH = "key_thumb_path_same_as_origin_path";

    public static void registerFileEventObserver() {
        EventBus.EventCallback eventObserver = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                TaskRunner.setPoolSize(TAG, THREAD_COUNT);
                // The event itself is the task parameter and is read back as param in run.
                TaskRunner.execute(TAG, new TaskRunner.TaskCallback(event) {
                    @Override
                    public void onInterrupted(Object param) {}

                    @Override
                    public void onResult(Object result) {}

                    @Override
                    public Object run(Object param) throws InterruptedException {
                        try {
                            EventBus.Event e = (EventBus.Event) param;
                            // The payload must be a FileEventContent. A wrong type or a null
                            // payload throws inside the try, and the exception is only logged.
                            FileEventContent fileContent = (FileEventContent) e.payload;
                            long u = e.delay;
                            // An id of zero or below ends the task with one log line, before the
                            // dataMap is read.
                            if (u <= 0) {
                                LogUtils.error2("the userid <= 0,fileeventhandle eventType:" + e.target);
                                return null;
                            }

                            // A missing KEY_MSG entry yields null and ends the task silently; a
                            // value of any other type throws ClassCastException, which the catch
                            // below logs.
                            DefaultImplMessage msg = (DefaultImplMessage) fileContent.dataMap.get(KEY_MSG);
                            if (msg == null) {
                                return null;
                            }

                            // String.valueOf turns a null target into "null", which matches no
                            // case, so such an event does nothing.
                            String eventType = String.valueOf(e.target);
                            switch (eventType) {
                                case "FILE_DOWNLOAD_ING_EVENT":
                                    MsgManager.getInstance(u).onThumbTransferEvent(msg, fileContent);
                                    break;
                                case "FILE_DOWNLOAD_FINISH_EVENT":
                                    MsgManager.getInstance(u).dispatchFileTransferEvent(msg, fileContent);
                                    break;
                                case "FILE_UPLOAD_PROGRESS_EVENT":
                                    break;
                                case "FILE_UPLOAD_FINISH_EVENT":
                                    MsgManager.getInstance(u).onFileUploadFinished(msg, fileContent);
                                    break;
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        return null;
                    }
                }.setNeedCheckUser(true));
            }

            @Override
            public void onObserverException(String message) {
                LogUtils.verbose(message);
            }
        };

        // One key and one observer instance serve all four subscriptions.
        String name = EventBus.makeKey(FileEventHandle.class, "registerEventObserver");
        EventBus.getInstance().subscribe("FILE_DOWNLOAD_ING_EVENT", name, true, eventObserver);
        EventBus.getInstance().subscribe("FILE_DOWNLOAD_FINISH_EVENT", name, true, eventObserver);
        EventBus.getInstance().subscribe("FILE_UPLOAD_PROGRESS_EVENT", name, true, eventObserver);
        EventBus.getInstance().subscribe("FILE_UPLOAD_FINISH_EVENT", name, true, eventObserver);
    }

    public static class FlagPair {
        public boolean first;
        public boolean second;

        public FlagPair(boolean first, boolean second) {
            this.first = first;
            this.second = second;
        }
    }
}
