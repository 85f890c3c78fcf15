/*
 * Tracks, per user and per dialog, which input actions (typing or uploading media) are active and
 * reports them to the server through IncomingMsgProcessor.sendTypingAction. Public methods only
 * post work to a main-looper Handler, so every read and change of dialogActions and every timer
 * callback runs on the main thread in post order. Adding an action creates an InputState whose
 * RepeatTimer sends the action at once and again every TIMEOUT_MS. A Typing state also has a
 * TypingTimer that ends it if no new Typing arrives within TIMEOUT_MS. Cancelling stops the
 * timers, removes the state and sends a Cancel action for the dialog.
 */
package com.im.chat.chatwindow.helper.input;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.IncomingMsgProcessor;
import com.im.chat.message.imMsgCenter.MsgActionEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类说明 ：
 * InputStateManager输入工具类
 */
public class InputStateManager {
    /**
     * One manager per user id, created lazily by getInstance; nothing in this class removes an
     * entry, so each instance and its handler stay reachable for as long as the class is loaded.
     */
    private static ConcurrentHashMap<Long, InputStateManager> instances = new ConcurrentHashMap<>();

    private static final String TAG = InputStateManager.class.getSimpleName() + "Log";
    /**
     * Serves both as the resend interval of RepeatTimer and as the idle timeout of TypingTimer.
     */
    private static final long   TIMEOUT_MS = 5 * 1000;

    /**
     * 表示上传状态的动作列表
     */
    private static List<MsgActionEnum> UPLOAD_ACTIONS = new ArrayList<>();
    static {
        // Actions treated as uploads when updateUploadingTypes receives a null or empty list;
        // Typing is not among them, so such a call leaves a Typing state running.
        UPLOAD_ACTIONS.add(MsgActionEnum.UploadPhoto);
        UPLOAD_ACTIONS.add(MsgActionEnum.UploadVideo);
        UPLOAD_ACTIONS.add(MsgActionEnum.UploadAudio);
        UPLOAD_ACTIONS.add(MsgActionEnum.UploadDocument);
    }


    private long userId = 0;
    //key:dialogId, value:input states
    private Map<String, Map<MsgActionEnum, InputState>> dialogActions = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so all posted state changes and timer callbacks run on one thread;
     * this is why the inner HashMaps are used without locking.
     */
    private Handler handler;

    private InputStateManager(long userId) {
        this.userId = userId;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null for a user id of zero or below, so callers must check the result. Otherwise the
     * containsKey check is repeated inside the class lock, so two threads racing on a new id
     * create only one manager.
     */
    public static InputStateManager getInstance(long userId) {
        if (userId <= 0) {
            LogUtils.error("InputUtils", "UserId is" + userId);
            return null;
        }

        if (!instances.containsKey(userId)) {
            synchronized(InputStateManager.class) {
                if (!instances.containsKey(userId)) {
                    InputStateManager instance = new InputStateManager(userId);
                    instances.put(userId, instance);
                }
            }
        }

        InputStateManager instance = instances.get(userId);//获取实例,若没有则创建实例
        return instance;
    }

    /**
     * Queues the change on the handler rather than applying it, so the state map only changes on
     * the main thread; an empty dialog id is dropped before posting. See updateInputState for how
     * cancel and repeated actions are handled.
     */
    public void addInputState(final String dialogId, final MsgActionEnum action, final boolean cancel) {
        if (TextUtils.isEmpty(dialogId) || handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "dialog=" + dialogId + ": addInputState: action=" + action.name() + ", isCancel=" + cancel);
                updateInputState(dialogId, action, cancel);
            }
        });
    }

    /**
     * Stops and removes every action of the dialog and sends a single Cancel, but only if the
     * dialog had at least one state; an unknown dialog or one with an empty map sends nothing.
     */
    public void cancelInputState(final String dialogId) {
        if (TextUtils.isEmpty(dialogId) || handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<MsgActionEnum, InputState> actions = dialogActions.get(dialogId);
                if (actions != null && actions.size() > 0) {
                    for (Iterator<Map.Entry<MsgActionEnum, InputState>> itor = actions.entrySet().iterator(); itor.hasNext(); ) {
                        Map.Entry<MsgActionEnum, InputState> entry = itor.next();
                        if (entry != null) {
                            InputState state = entry.getValue();
                            if (state != null) {
                                state.stop();
                                // Removing through the iterator lets entries be dropped from the
                                // inner HashMap while it is being walked.
                                itor.remove();
                            }
                        }
                    }
                    sendStateToServer(dialogId, MsgActionEnum.Cancel);
                }
            }
        });
    }

    /**
     * Works like cancelInputState but only on the Typing entry, so upload states keep running.
     * Cancel is sent only when a Typing state was actually removed, so calling this while not
     * typing makes no server request.
     */
    public void cancelTyping(final String dialogId) {
        if (TextUtils.isEmpty(dialogId) || handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<MsgActionEnum, InputState> actions = dialogActions.get(dialogId);
                if (actions != null && actions.size() > 0) {
                    boolean isCancel = false;
                    for (Iterator<Map.Entry<MsgActionEnum, InputState>> itor = actions.entrySet().iterator(); itor.hasNext(); ) {
                        Map.Entry<MsgActionEnum, InputState> entry = itor.next();
                        if (entry != null) {
                            InputState state = entry.getValue();
                            if (state != null && state.action.equals(MsgActionEnum.Typing)) {
                                state.stop();
                                itor.remove();
                                isCancel = true;
                            }
                        }
                    }
                    if (isCancel) {
                        sendStateToServer(dialogId, MsgActionEnum.Cancel);
                    }
                }
            }
        });
    }

    /**
     * 取消所有对话的所有输入状态
     */
    public void cancelAll() {
        // Stops every state of every dialog and sends one Cancel per dialog that held at least one
        // state, then clears the outer map in one step instead of removing entries while iterating
        // it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialogActions == null || dialogActions.isEmpty()) {
                    return;
                }
                Set<Map.Entry<String, Map<MsgActionEnum, InputState>>> sets = dialogActions.entrySet();
                if (sets != null && !sets.isEmpty()) {
                    for (Map.Entry<String, Map<MsgActionEnum, InputState>> set : sets) {
                        if (set != null) {
                            String dialogId = set.getKey();
                            Map<MsgActionEnum, InputState> actions = set.getValue();
                            boolean isCancel = false;
                            if (actions != null && !actions.isEmpty()) {
                                Set<Map.Entry<MsgActionEnum, InputState>> entrys = actions.entrySet();
                                if (entrys != null && !entrys.isEmpty()) {
                                    Iterator<Map.Entry<MsgActionEnum, InputState>> itor = entrys.iterator();
                                    if (itor != null) {
                                        while (itor.hasNext()) {
                                            Map.Entry<MsgActionEnum, InputState> entry = itor.next();
                                            if (entry != null) {
                                                InputState state = entry.getValue();
                                                if (state != null) {
                                                    state.stop();
                                                    isCancel = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // A dialog whose inner map is empty gets no Cancel here.
                            if (isCancel) {
                                sendStateToServer(dialogId, MsgActionEnum.Cancel);
                            }
                        }
                    }
                }
                dialogActions.clear();
            }
        });
    }

    /**
     * 取消不在uploadTypes中的状态；uploadTypes为空时取消所有上传状态
     * @param dialogId
     * @param uploadTypes
     */
    public void updateUploadingTypes(final String dialogId, final List<MsgTypeEnum> uploadTypes) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                //convert MsgTypeEnum to MsgActionEnum
                List<MsgActionEnum> uploadActionList = convertToActions(uploadTypes);
                StringBuilder sb = new StringBuilder();
                if (uploadActionList != null) {
                    for (MsgActionEnum uploadAction : uploadActionList) {
                        sb.append(uploadAction.name() + ", ");
                    }
                }
                LogUtils.debug(TAG, "dialog=" + dialogId + ": updateUploadingTypes111: uploadActionList={" + sb.toString() + "}");

                //cancel previous uploading action
                Map<MsgActionEnum, InputState> actions = dialogActions.get(dialogId);
                // With a null or empty list, only entries whose key is in UPLOAD_ACTIONS are
                // stopped; with a non-empty list, every entry whose key is not in the list is
                // stopped, Typing included. Example: states {Typing, UploadPhoto, UploadVideo} and
                // types [image] leave only UploadPhoto.
                if (actions != null && actions.size() > 0) {
                    for (Iterator<Map.Entry<MsgActionEnum, InputState>> itor = actions.entrySet().iterator(); itor.hasNext(); ) {
                        Map.Entry<MsgActionEnum, InputState> entry = itor.next();
                        boolean isUploadAction = false;
                        if ((uploadActionList == null || uploadActionList.size() == 0) && UPLOAD_ACTIONS.contains(entry.getKey())) {
                            isUploadAction = true;
                        } else if ((uploadActionList != null && uploadActionList.size() > 0) && !uploadActionList.contains(entry.getKey())) {
                            isUploadAction = true;
                        }

                        if (entry != null && isUploadAction) {
                            InputState state = entry.getValue();
                            if (state != null) {
                                state.stop();
                                itor.remove();
                            }
                        }
                    }

                    sb = new StringBuilder();
                    for (Iterator<MsgActionEnum> itor = actions.keySet().iterator(); itor.hasNext(); ) {
                        sb.append(itor.next().name() + ", ");
                    }
                    LogUtils.debug(TAG, "dialog=" + dialogId + ": updateUploadingTypes222: uploadActionList={" + sb.toString() + "}");

                    // Cancel is sent only when the dialog had states and none survive the filter;
                    // if some remain, their repeat timers keep reporting them.
                    if (actions.size() == 0) {
                        sendStateToServer(dialogId, MsgActionEnum.Cancel);
                    }
                }
            }
        });
    }

    /**
     * 更新输入状态
     * @param dialogId
     * @param action
     * @param isCancel
     */
    private void updateInputState(String dialogId, final MsgActionEnum action, boolean isCancel) {
        // Cancel is never stored as a state of its own; ending an action arrives as isCancel
        // together with the action to end.
        if (action.equals(MsgActionEnum.Cancel)) {
            return;
        }

        Map<MsgActionEnum, InputState> actions = dialogActions.get(dialogId);
        if (actions == null) {
            // Inner maps are plain HashMaps; they are only touched from handler callbacks, which
            // run on the main thread.
            actions = new HashMap<>();
            dialogActions.put(dialogId, actions);
        }

        InputState state = actions.get(action);
        if (state == null) {
            // Cancelling an action that has no state does nothing and sends no Cancel.
            if (!isCancel) {
                state = new InputState(dialogId, action);
                // start() makes the RepeatTimer post a send right away, so the server hears the
                // new action without waiting TIMEOUT_MS.
                state.start();
                actions.put(action, state);
            }
        } else {
            // A repeated Typing pushes the idle timeout back by TIMEOUT_MS; a repeated upload
            // action changes nothing, since its RepeatTimer is already running.
            if (!isCancel && action.equals(MsgActionEnum.Typing)) {
                state.restart();
            }
            if (isCancel) {
                state.stop();
                actions.remove(action);
                sendStateToServer(dialogId, MsgActionEnum.Cancel);
            }
        }
    }

    /**
     * 发送状态
     * @param dialogId
     * @param action
     */
    private void sendStateToServer(String dialogId, final MsgActionEnum action) {
        // An empty dialog id skips the request but still writes the log line.
        if (!TextUtils.isEmpty(dialogId)) {
            IncomingMsgProcessor.getInstance(userId).sendTypingAction(dialogId, action);
        }
        LogUtils.debug(TAG, "requestServer: " + action);
    }

    /**
     * Holds the timers for one action in one dialog; its inner classes use the outer handler,
     * dialogActions and sendStateToServer directly.
     */
    private class InputState {
        private String dialogId;
        private MsgActionEnum action;
        private TypingTimer typingTimer;
        private RepeatTimer repeatTimer;

        public InputState(String dialogId, MsgActionEnum action) {
            this.dialogId = dialogId;
            this.action = action;

            // Only the repeat timer is created here; the typing timer is created in start, and
            // only for Typing.
            repeatTimer = new RepeatTimer();
        }

        /**
         * Has effect only for Typing states, since other actions have no typing timer; removing
         * the pending timeout before posting it again keeps a single timeout queued.
         */
        public void restart() {
            if (typingTimer != null) {
                typingTimer.stop();
                typingTimer.start();
            }
        }

        public void start() {
            // Stopping an existing typing timer first keeps a second start from leaving an extra
            // timeout queued.
            if (typingTimer != null) {
                typingTimer.stop();
            }

            if (action.equals(MsgActionEnum.Typing)) {
                typingTimer = new TypingTimer();
                typingTimer.start();
            }

            if (repeatTimer != null) {
                repeatTimer.start();
            }
        }

        public void stop() {
            if (typingTimer != null) {
                typingTimer.stop();
            }
            if (repeatTimer != null) {
                repeatTimer.stop();
            }
        }

        /**
         * Idle timeout for Typing: when it fires it ends the state by itself, stopping repetition,
         * sending Cancel and removing the action from the dialog's map, without going through
         * InputState.stop.
         */
        private class TypingTimer {
            private Runnable typingTask = new Runnable() {
                @Override
                public void run() {
                    if (repeatTimer != null) {
                        repeatTimer.stop();
                    }
                    sendStateToServer(dialogId, MsgActionEnum.Cancel);
                    Map<MsgActionEnum, InputState> actions = null;
                    if (dialogActions != null) {
                        actions = dialogActions.get(dialogId);
                    }
                    if (actions == null) {
                        return;
                    }
                    // The emptied inner map stays in dialogActions, and later updates for the
                    // dialog reuse it.
                    actions.remove(action);
                }
            };

            private void start() {
                if (handler != null) {
                    handler.postDelayed(typingTask, TIMEOUT_MS);
                }
            }

            private void stop() {
                if (handler != null) {
                    handler.removeCallbacks(typingTask);
                }
            }
        }

        /**
         * 每隔5秒重复发送一条当前状态
         */
        private class RepeatTimer {
            /**
             * Sends the current action, then removes any still-queued copy of itself before
             * posting again, so at most one send is pending. Example: started at t=0 it sends at 0
             * s, 5 s, 10 s and so on until stop removes the callback.
             */
            private Runnable repeatTask = new Runnable() {
                @Override
                public void run() {
                    sendStateToServer(dialogId, action);
                    RepeatTimer.this.stop();
                    if (handler != null) {
                        handler.postDelayed(this, TIMEOUT_MS);
                    }
                }
            };

            private void start() {
                if (handler != null) {
                    handler.post(repeatTask);
                }
            }

            private void stop() {
                if (handler != null) {
                    handler.removeCallbacks(repeatTask);
                }
            }
        }
    }

    /**
     * Maps audio, image, video and file to their upload actions and skips other types and
     * duplicates; a null input returns null, which updateUploadingTypes treats like an empty list.
     * Example: [image, file, image] gives [UploadPhoto, UploadDocument].
     */
    private List<MsgActionEnum> convertToActions(List<MsgTypeEnum> msgTypeEnums) {
        List<MsgActionEnum> actions = null;
        if (msgTypeEnums != null) {
            actions = new ArrayList<MsgActionEnum>();
            MsgActionEnum action = null;
            for (MsgTypeEnum type : msgTypeEnums) {
                action = null;
                if (MsgTypeEnum.audio.equals(type)) {
                    action = MsgActionEnum.UploadAudio;
                } else if (MsgTypeEnum.image.equals(type)) {
                    action = MsgActionEnum.UploadPhoto;
                } else if (MsgTypeEnum.video.equals(type)) {
                    action = MsgActionEnum.UploadVideo;
                } else if (MsgTypeEnum.file.equals(type)) {
                    action = MsgActionEnum.UploadDocument;
                }

                if (action != null && !actions.contains(action)) {
                    actions.add(action);
                }
            }
        }

        return actions;
    }
}
