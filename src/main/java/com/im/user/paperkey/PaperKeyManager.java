/*
 * Runs a per-user, resumable flow that turns a freshly generated mnemonic into a sealed device: it
 * generates key parameters, registers the device with the server, encrypts the returned device
 * secrets into a local file under the mnemonic's key, uploads that file and reports its file id
 * back to the server. Each step's success callback saves the new stage through setState and then
 * calls the next step, and resumeTask picks the step to rerun from the saved stage when
 * TCP-connected or database_init_done events trigger checkUnfinishedTask. The stage record and key
 * parameters live in a key-value table under "paper_key_", and completion or a non-retry error
 * wipes them. A separate path, validateAndGet, downloads a secret file, decrypts it with a key
 * decoded from words and checks a magic header before parsing DeviceSecrets. Listeners are held
 * weakly and called on the UI thread.
 */
package com.im.user.paperkey;

import android.text.TextUtils;
import android.util.Base64;
import android.util.LongSparseArray;

import androidx.annotation.IntDef;

import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.KeyValueRow;
import com.zenlenix.database.util.DbKeyValueUtil;
import com.zenlenix.utils.AesUtils;
import com.zenlenix.utils.ByteArrayUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.SignalManager;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.DownloadTaskBuilder;
import com.im.common.media.file.fileupdownload.FileTransferTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.velraro.MnemonicUtil;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.crypto.KeyPairBundle;
import app.crypto.RegisteredIdentity;

import im.Empty;
import im.Key;
import im.account.AddSealedDeviceResp;
import im.account.DeviceSecrets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

/**
 * 设备添加
 * 生成助记词、添加设备、上传secret文件等流程
 */
public class PaperKeyManager {
    private static final String TAG = "PaperKeyManager";

    /**
     * Stages are numbered in the order the flow reaches them, so checks such as state > STATE_NONE
     * treat every positive value as a run in flight and STATE_CANCEL, being negative, as not in
     * progress.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_MNEMONIC_READY = 1;       //助记词创建完毕
    public static final int STATE_PARAM_READY = 2;          //获取设备参数成功
    public static final int STATE_DEVICE_ADDED = 3;         //添加设备的接口返回，后台创建了设备
    public static final int STATE_SECRETS_SAVED = 4;        //生成了secret文件
    public static final int STATE_UPLOADED = 5;             //secret文件上传了
    public static final int STATE_COMPLETE = 6;             //流程完成
    public static final int STATE_CANCEL = -1;              //已取消

    @IntDef({STATE_NONE, STATE_MNEMONIC_READY, STATE_PARAM_READY, STATE_DEVICE_ADDED, STATE_SECRETS_SAVED, STATE_UPLOADED, STATE_COMPLETE, STATE_CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    //加密前拼在secret数据前面，解密后用来校验key是否正确
    private static final byte[] magicHeader = "paperkey".getBytes();
    /**
     * One manager per user id; every read and write of this map happens under the PaperKeyManager
     * class lock because LongSparseArray has no locking of its own.
     */
    private static final LongSparseArray<PaperKeyManager> instances = new LongSparseArray<>(6);

    /**
     * True while an add-device run owns the pipeline; set by startAddDevice and cleared by
     * onPaperKeyError, completeTask, or resumeTask when there is nothing to resume.
     */
    private final AtomicBoolean taskRunning = new AtomicBoolean();
    /**
     * Set by validateAndGet so only one validation runs at a time; the download, read and decrypt
     * paths below reset it once they report a result.
     */
    private final AtomicBoolean validating = new AtomicBoolean();
    /**
     * Weak references let a registered screen be collected without removing itself; cleared
     * references are pruned whenever the queue is walked.
     */
    private final LinkedBlockingQueue<WeakReference<PaperKeyListener>> listeners = new LinkedBlockingQueue<>();

    /**
     * Row names are per user, e.g. user 42 stores its stage under "storage_42" and its key
     * parameters under "param_42".
     */
    private final String storageKey;
    private final String paramKey;

    /**
     * Cached rows so later saves update the existing database entry instead of inserting a second
     * one.
     */
    private KeyValueRow storedState;
    private KeyValueRow storedParam;

    /**
     * Current stage plus server-issued ids and the mnemonic; null until ensureLoaded runs, then
     * never null.
     */
    private DeviceState2 state;
    /**
     * Key material from generatePaperKeysAsync; persisted only at STATE_PARAM_READY so a resumed
     * run reuses the same keys instead of generating new ones.
     */
    private AddSealedDeviceParam deviceParam;

    private final long userId;

    private volatile boolean loaded;    //state是否已从缓存加载过
    private volatile boolean hasError;
    /**
     * Upload fraction between 0 and 1, reported to listeners.
     */
    private float progress;

    /**
     * Cached downloaded file bytes, so a second validation attempt with other words skips the
     * download; emptied only by clearCache.
     */
    private Map<String, byte[]> fileBytes = new HashMap<>();//key:fileId，value:下载下来的secret文件内容

    private PaperKeyManager(long userId) {
        this.userId = userId;
        storageKey = "storage_" + userId;
        paramKey = "param_" + userId;
        // Subscribing here means a new manager resumes unfinished work on its own once the
        // connection or database event arrives.
        registerEvents(true);
    }

    /**
     * Needs state.getMnemonic() and deviceParam to be set; sends the device name, signed public
     * key, its signature, the one-time public keys and the mnemonic language. The returned device
     * id and key version are stored before the cancel check, so setState(STATE_DEVICE_ADDED)
     * persists them together.
     */
    private void addDeviceToServer() {
        ReqManager.getInstance(userId).addSealedDevice(state.getMnemonic().getDeviceName(), deviceParam.signedKey.getPublicKey(), deviceParam.signedKey.getBytes(), deviceParam.oneTimeKeys, state.getMnemonic().getLocaleLanguage(),
                                                       new TcpReqObserver<AddSealedDeviceResp>(false) {
            @Override
            public void onSuccess(AddSealedDeviceResp result) {
                // A missing body is routed through onException as unrecoverable, so it ends the
                // run and wipes stored progress like any other hard failure.
                if (result == null) {
                    onException(new Exception("pb error"), false);
                    return;
                }

                LogUtils.debug(TAG + "--", "addDeviceToServer: onSuccess");
                state.setDeviceId(result.getDeviceId());
                state.setSkeyVersion(result.getSkeyVer());

                // A run cancelled while the request was in flight stops here without advancing the
                // stage.
                if (isCancelled()) return;
                setState(STATE_DEVICE_ADDED);

                createDeviceSecrets();
            }

            @Override
            public AddSealedDeviceResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return AddSealedDeviceResp.parseFrom(packet.getContent());
            }

            @Override
            public void onError(int code, Packet packet) {
                onPaperKeyError(STATE_DEVICE_ADDED);
                LogUtils.error(TAG + "--", "addDeviceToServer->onError: " + code);
            }

            @Override
            public void onException(Throwable cause, boolean recoverable) {
                // Recoverable failures pass STATE_MNEMONIC_READY, which keeps the saved stage and
                // skips the error dialog so a later resume can retry the request; other failures
                // reset everything.
                if (recoverable) {
                    onPaperKeyError(STATE_MNEMONIC_READY);
                } else {
                    onPaperKeyError(4);
                }
                LogUtils.error(TAG + "--", "addDeviceToServer->onException: " + cause.getMessage());
            }
        });
    }

    /**
     * Moves the file read off the download callback thread; uid is the file id used as the cache
     * key in fileBytes.
     */
    private void analyzeFile(String uid, String filePath, byte[] keyBytes, CallbackUtils.CodeResultCallback<DeviceSecrets> callback) {
        runAsync(() -> readAndValidateFile(filePath, uid, keyBytes, callback), "analysisFile");
    }

    /**
     * Builds the secrets for the server-assigned device id and key version from deviceParam;
     * errors keep the saved stage for a retry, success hands the secrets to a background save.
     */
    private void createDeviceSecrets() {
        SignalManager.getInstance(userId).createDeviceSecrets(state.getDeviceId(), state.getSkeyVersion(), deviceParam, new Callback2<DeviceSecrets>() {
            @Override
            public void onError(int code) {
                onPaperKeyError(STATE_MNEMONIC_READY);
                LogUtils.error(TAG + "--", "createDeviceSecrets->onError: " + code);
            }

            @Override
            public void onSuccess(DeviceSecrets params) {
                if (isCancelled()) return;
                LogUtils.debug(TAG + "--", "createDeviceSecrets: success");
                saveSecrets(params);
            }
        });
    }

    /**
     * Nulling the cached rows makes the next saveToLocal insert fresh rows rather than update
     * deleted ones; the local encrypted file is removed as well.
     */
    private void clearLocalSecrets() {
        if (storedState != null) {
            DbKeyValueUtil.delete(storedState);
        }

        if (storedParam != null) {
            DbKeyValueUtil.delete(storedParam);
        }

        storedState = null;
        storedParam = null;
        getSecretFile().delete();
    }

    /**
     * deviceParam must be assigned before setState(STATE_PARAM_READY), because that call's
     * saveToLocal only writes the parameters when they are non-null at that stage.
     */
    private void requestDeviceParam() {
        //异步生成key
        SignalManager.getInstance(userId).generatePaperKeysAsync(new Callback2<AddSealedDeviceParam>() {
            @Override
            public void onError(int code) {
                onPaperKeyError(4);
                LogUtils.error(TAG + "--", "getAddSealedDeviceParam->onError: " + code);
            }

            @Override
            public void onSuccess(AddSealedDeviceParam params) {
                LogUtils.debug(TAG + "--", "generateDeviceParam: success");
                deviceParam = params;
                setState(STATE_PARAM_READY);
                addDeviceToServer();
            }
        });
    }

    /**
     * Double-checked lookup under the class lock; a non-positive id throws, e.g. getInstance(0)
     * fails with "Uid is 0 but must be greater than 0!".
     */
    public static PaperKeyManager getInstance(long userId) throws Exception {
        if (userId <= 0) {
            throw new Exception("Uid is " + userId + " but must be greater than 0!");
        }
        PaperKeyManager manager;
        synchronized (PaperKeyManager.class) {
            manager = instances.get(userId);
        }
        if (manager == null) {
            synchronized (PaperKeyManager.class) {
                manager = instances.get(userId);
                if (manager == null) {
                    manager = new PaperKeyManager(userId);
                    instances.put(userId, manager);
                }
            }
        }
        return manager;
    }

    /**
     * File in the app's private files directory named after the user, e.g. "42.secret" for user
     * 42.
     */
    private File getSecretFile() {
        return new File(BaseApplication.getInstance().getFilesDir(), userId + ".secret");
    }

    /**
     * Synchronized so concurrent first callers load only once; afterwards state is non-null.
     */
    private synchronized void ensureLoaded() {
        if (!loaded) {
            loadFromLocal();
            loaded = true;
        }
    }

    private EventBus.EventCallback eventListener;

    /**
     * The event key ties both subscriptions to this user; the same callback object is reused on
     * re-subscribe, and passing false removes both subscriptions by that key.
     */
    private void registerEvents(boolean isLogin) {
        String eventKey = EventBus.makeKey(SignalManager.class, userId + "_paper_key");

        if (isLogin) {
            if (eventListener == null) {
                eventListener = new EventBus.EventCallback() {
                    @Override
                    public void onEvent(EventBus.Event event) {
                        dispatchNetworkEvent(PaperKeyManager.this, event);
                    }

                    @Override
                    public void onObserverException(String msg) {
                    }
                };
            }
            EventBus.getInstance().subscribe("TCP-CONNECTED", eventKey, true, eventListener);
            EventBus.getInstance().subscribe("database_init_done", eventKey, true, eventListener);
        } else {
            EventBus.getInstance().unsubscribe("TCP-CONNECTED", eventKey);
            EventBus.getInstance().unsubscribe("database_init_done", eventKey);
        }
    }

    /**
     * Reads the loaded state, so ensureLoaded must have run first.
     */
    private boolean isCancelled() {
        return state.getState() == STATE_CANCEL;
    }

    /**
     * Reads the whole download into memory in 32 KB chunks, caches it under uid and hands it to
     * background validation; a read failure reports 7, the same code as a wrong key. The
     * downloaded file is deleted in finally whether or not reading worked.
     */
    private void readAndValidateFile(String savePath, String uid, byte[] keyBytes, CallbackUtils.CodeResultCallback callback) {
        FileInputStream inputStream = null;
        int size;
        byte[] bytes = new byte[32 * 1024];

        try {
            inputStream = new FileInputStream(savePath);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while ((size = inputStream.read(bytes)) > 0) {//-1表示到了文末
                outputStream.write(bytes, 0, size);
            }
            fileBytes.put(uid,outputStream.toByteArray());
            validateKeyAsync(outputStream.toByteArray(), keyBytes, callback);
            outputStream.close();
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(7);
            }
            validating.compareAndSet(true, false);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }

            //读取完后，删除文件
            File file = new File(savePath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * The mnemonic is kept only in memory here; it reaches the database when startAddDevice moves
     * the stage to STATE_MNEMONIC_READY. Any failure reports code 1.
     */
    private void createMnemonic(Locale locale, CallbackUtils.CodeResultCallback callback) {
        try {
            state.setMnemonic(MnemonicUtil.generateMnemonic(locale));
            if (callback != null) {
                callback.onResult(state.getMnemonic().getMnemonicWord());
            }
        } catch (Throwable t) {
            if (callback != null) {
                callback.onError(1);
            }
        }
    }

    /**
     * The event's delay field is compared with this manager's user id, so events for other users
     * are ignored.
     */
    private void onConnectionEvent(EventBus.Event event) throws InterruptedException {
        if (event.delay != userId) return;
        //TCP连接或数据库初始化完成后
        init();
    }

    /**
     * hasError is read when the UI thread runs this, not when the notification was queued.
     */
    private void notifyListener(PaperKeyListener listener, @State int state, String deviceName, float progress, boolean showErrorDialog) {
        listener.onStateChanged(state, deviceName, progress, hasError, showErrorDialog);
    }

    /**
     * Each live listener gets its own post to the UI thread with the values captured by
     * dispatchState.
     */
    private void notifyAllListeners(@State int state, String deviceName, float progress, boolean showErrorDialog) {
        final Iterator<WeakReference<PaperKeyListener>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<PaperKeyListener> ref = it.next();
            if (ref == null) {
                it.remove();
                continue;
            }

            PaperKeyListener listener = ref.get();
            if (listener == null) {
                it.remove();
                continue;
            }

            BaseAndroidUtilities.runOnUiThread(() -> notifyListener(listener, state, deviceName, progress, showErrorDialog));
        }
    }

    /**
     * Compares by identity so the same object is never registered twice; the listener, new or
     * existing, and all others then receive the current stage.
     */
    private void addListenerInternal(PaperKeyListener listener) {
        boolean exist = false;
        final Iterator<WeakReference<PaperKeyListener>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<PaperKeyListener> ref = it.next();
            if (ref == null) {
                it.remove();
                continue;
            }

            PaperKeyListener exitListener = ref.get();
            if (exitListener == null) {
                it.remove();
                continue;
            }

            if (listener == exitListener) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            listeners.add(new WeakReference<>(listener));
        }

        notifyState();
    }

    /**
     * File layout is AES-CBC under the mnemonic key of the "paperkey" bytes followed by the
     * DeviceSecrets protobuf, matching what validateKey expects; any old file is deleted first.
     */
    private void saveSecretsToFile(DeviceSecrets deviceSecrets) {
        File destFile = getSecretFile();
        if (destFile.exists() && destFile.isFile()) {
            destFile.delete();
        }

        FileOutputStream outputStream = null;
        try {
            Cipher encryptCipher = AesUtils.getCbcEncryptCipher(state.getMnemonic().getKey());
            outputStream = new FileOutputStream(destFile);
            outputStream.write(encryptCipher.doFinal(ByteArrayUtils.joinArrays(magicHeader, deviceSecrets.toByteArray())));
            outputStream.flush();
        } catch (Throwable t) {
            // Failure ends the run and, since the argument is not STATE_MNEMONIC_READY, wipes
            // stored progress and shows the error dialog.
            onPaperKeyError(4);
            LogUtils.error(TAG + "--", "PaperKeyManager->saveDeviceSecretsToFile: " + t.getMessage());
            return;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // The upload task id is created once and kept across retries, so a resumed upload reuses
        // the same id; it is cleared after a successful upload.
        if (TextUtils.isEmpty(state.getFileKey())) {
            state.setFileKey(UUID.randomUUID().toString());
        }

        if (isCancelled()) return;
        setState(STATE_SECRETS_SAVED);
        LogUtils.debug(TAG + "--", "saveDeviceSecretsToFile: success");
        uploadSecretFile();
    }

    /**
     * Maps the saved stage to the step that follows it, e.g. a run saved at STATE_DEVICE_ADDED
     * restarts at createDeviceSecrets; STATE_SECRETS_SAVED relies on the encrypted file still
     * being on disk.
     */
    private void resumeTask() {
        switch (state.getState()) {
            case STATE_NONE:
                // At STATE_NONE a run can start only if generateMnemonic has produced words;
                // otherwise the running flag is released and nothing happens.
                if (state.getMnemonic() != null) {
                    setState(STATE_MNEMONIC_READY);
                    requestDeviceParam();
                } else {
                    taskRunning.set(false);
                }
                break;
            case STATE_MNEMONIC_READY:
                requestDeviceParam();
                break;
            case STATE_PARAM_READY:
                addDeviceToServer();
                break;
            case STATE_DEVICE_ADDED:
                createDeviceSecrets();
                break;
            case STATE_SECRETS_SAVED:
                uploadSecretFile();
                break;
            case STATE_UPLOADED:
                updateSealedDevice();
                break;
            case STATE_COMPLETE:
                notifyState();
                break;
        }
    }

    /**
     * Removes only the first matching entry, pruning cleared references on the way.
     */
    private void removeListenerInternal(PaperKeyListener listener) {
        final Iterator<WeakReference<PaperKeyListener>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<PaperKeyListener> ref = it.next();
            if (ref == null) {
                it.remove();
                continue;
            }

            PaperKeyListener exitListener = ref.get();
            if (exitListener == null) {
                it.remove();
                continue;
            }

            if (listener == exitListener) {
                it.remove();
                break;
            }
        }
    }

    /**
     * The header is 8 bytes, so a 100-byte plaintext splits into 8 header bytes and a 92-byte
     * protobuf. A wrong key either throws during decryption or leaves a mismatching header; both
     * report 7.
     */
    private void validateKey(byte[] keyBytes, byte[] fileBytes, CallbackUtils.CodeResultCallback callback) {
        try {
            Cipher decryptCipher = AesUtils.getCbcDecryptCipher(keyBytes);
            byte[] fileData = decryptCipher.doFinal(fileBytes);
            byte[][] realBytes = ByteArrayUtils.splitBytes(fileData, magicHeader.length, fileData.length - magicHeader.length);
            if (Arrays.equals(realBytes[0], magicHeader)) {
                DeviceSecrets deviceSecrets = DeviceSecrets.parseFrom(realBytes[1]);
                if (callback != null) {
                    callback.onResult(deviceSecrets);
                }
            } else {
                if (callback != null) {
                    callback.onError(7);
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "PaperKeyManager->validKey: " + e.getMessage());
            if (callback != null) {
                callback.onError(7);
            }
        } finally {
            validating.compareAndSet(true, false);
        }
    }

    /**
     * Words are decoded first and a bad phrase reports 8 without any download. Cached bytes skip
     * the download; a download failure of 15 reports 1, any other failure 4, and a missing save
     * path 5.
     */
    private void downloadAndValidate(String localeLang, String mnemonicWord, CallbackUtils.CodeResultCallback callback, String paperKeyFileId) {
        byte[] keyBytes;
        try {
            keyBytes = MnemonicUtil.decodeMnemonic(localeLang, mnemonicWord);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(8);
            }
            validating.compareAndSet(true, false);
            return;
        }
        //已下载过的文件直接校验
        if (fileBytes.get(paperKeyFileId)!=null){
            validateKeyAsync(fileBytes.get(paperKeyFileId),keyBytes,callback);
            return;
        }
        FileTranslateHelper.submitTask(FileTransferTask.createMediaTask(userId, paperKeyFileId, null, new FileDownloadListener() {
            @Override
            public void onFail(DownloadTask task, int failCode, String savePath) {
                if (failCode == 15) {
                    callback.onError(1);
                } else {
                    callback.onError(4);
                }
                validating.compareAndSet(true, false);
            }

            @Override
            public void onProgress(DownloadTask task, long totalLength, long currentLength, long speed) {
            }

            @Override
            public void onSuccess(DownloadTask task) {
                String filePath = task.getSavePath();
                if (TextUtils.isEmpty(filePath)) {
                    callback.onError(5);
                    validating.compareAndSet(true, false);
                    return;
                }
                analyzeFile(paperKeyFileId, filePath, keyBytes, callback);
            }
        }));
    }

    /**
     * Either row may be absent; parseJson can leave deviceParam null, while state always ends up
     * non-null.
     */
    private void loadFromLocal() {
        storedState = DbKeyValueUtil.query("paper_key_", storageKey);
        if (storedState != null && !TextUtils.isEmpty(storedState.getValue())) {
            state = GsonUtils.fromJson(storedState.getValue(), DeviceState2.class);
        }

        storedParam = DbKeyValueUtil.query("paper_key_", paramKey);
        if (storedParam != null && !TextUtils.isEmpty(storedParam.getValue())) {
            deviceParam = AddSealedDeviceParam.parseJson(storedParam.getValue());
        }

        if (state == null) {
            state = new DeviceState2();
        }
    }

    /**
     * Cancels and unsubscribes the manager before dropping it from the map; for a user with no
     * manager, getInstance first creates one only for it to be released.
     */
    public static void releaseInstance(long userId) {
        if (userId <= 0) {
            return;
        }

        try {
            getInstance(userId).release();
            synchronized (PaperKeyManager.class) {
                instances.remove(userId);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Normal progress updates never request the error dialog.
     */
    private void notifyState() {
        dispatchState(false);
    }

    /**
     * Stage, device name and progress are captured now, so listeners see these values as they were
     * at the call even if the background thread runs later.
     */
    private void dispatchState(boolean showError) {
        final int curState = state.getState();
        final String deviceName = state.getMnemonic() == null ? null : state.getMnemonic().getDeviceName();
        final float tmp = progress;
        //切换到线程执行
        runAsync(() -> notifyAllListeners(curState, deviceName, tmp, showError), "notifyState");
    }

    /**
     * The compare-and-set makes only the first error of a run report, and errors arriving with no
     * run active are ignored. STATE_MNEMONIC_READY means retry later: no dialog and stored
     * progress kept; any other value shows the dialog and resetState wipes rows and file.
     */
    private void onPaperKeyError(int destState) {
        if (taskRunning.compareAndSet(true, false)) {
            LogUtils.debug(TAG + "--", "onPaperKeyError: " + destState);
            hasError = true;
            boolean showErrorDialog = true;
            if (destState == STATE_MNEMONIC_READY) {
                showErrorDialog = false;//重试的时候无需弹出弹窗
            }
            dispatchState(showErrorDialog);
            if (destState != STATE_MNEMONIC_READY) {
                resetState();
            }
        }
    }

    /**
     * SneakyThrows lets the InterruptedException declared by onConnectionEvent propagate without a
     * throws clause.
     */
    @SneakyThrows
    public static void dispatchNetworkEvent(PaperKeyManager manager, EventBus.Event event) {
        manager.onConnectionEvent(event);
    }

    /**
     * Listeners receive STATE_COMPLETE before resetState wipes the record back to STATE_NONE.
     */
    private void completeTask() {
        if (taskRunning.compareAndSet(true, false)) {
            state.setState(STATE_COMPLETE);
            notifyState();
            resetState();
        }
    }

    /**
     * Unsubscribes first, then cancels, which clears stored data and ends any running run.
     */
    private void release() {
        registerEvents(false);
        setState(STATE_CANCEL);
    }

    /**
     * A cancelled marker survives the reset so a released manager cannot start again.
     */
    private void resetState() {
        clearLocalSecrets();
        DeviceState2 fresh = new DeviceState2();
        if (isCancelled()) fresh.setState(STATE_CANCEL);
        state = fresh;
        progress = 0;
    }

    /**
     * Creates and starts a separate ThreadTask for each call, tagged with TAG and the given name.
     */
    private void runAsync(Runnable task, String taskName) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                task.run();
            }
        }.setTag(TAG).setName(taskName).start();
    }

    /**
     * Encryption and file writing run on their own task instead of the key-generation callback.
     */
    private void saveSecrets(DeviceSecrets deviceSecrets) {
        runAsync(() -> saveSecretsToFile(deviceSecrets), "saveDeviceSecretsToFile");
    }

    /**
     * Parameters are written only at STATE_PARAM_READY, the stage set right after they arrive; the
     * stage record is written every time. Database errors are logged and swallowed so the flow
     * still advances.
     */
    private void saveToLocal() {
        try {
            if (state.getState() == STATE_PARAM_READY) {//先把生成的参数存数据库
                if (deviceParam != null) {
                    if (storedParam == null) {
                        storedParam = DbKeyValueUtil.insert("paper_key_", paramKey, deviceParam.toJson());
                    } else {
                        storedParam.setValue(deviceParam.toJson());
                        DbKeyValueUtil.update(storedParam);
                    }
                }
            }

            if (storedState == null) {
                storedState = DbKeyValueUtil.insert("paper_key_", storageKey, GsonUtils.toJson(state));
            } else {
                storedState.setValue(GsonUtils.toJson(state));
                DbKeyValueUtil.update(storedState);
            }


        } catch (Exception e) {
            LogUtils.error(TAG + "--", "PaperKeyManager->saveToLocal: " + e.getMessage());
        }
    }

    /**
     * Cancelling marks the state, wipes stored data and ends any active run through
     * onPaperKeyError. After that every other transition is ignored, so late callbacks cannot
     * revive a cancelled flow; normal transitions are persisted at once.
     */
    private void setState(@State int destState) {
        if (destState == STATE_CANCEL) {
            LogUtils.debug(TAG + "--", "setState: STATE_CANCEL");
            state.setState(destState);
            clearLocalSecrets();
            onPaperKeyError(9);
            return;
        }

        if (isCancelled()) return;
        state.setState(destState);
        saveToLocal();
    }

    /**
     * Tells the server which uploaded file belongs to the device; the response body is not used,
     * so parseFromPB returns null.
     */
    private void updateSealedDevice() {
        ReqManager.getInstance(userId).updateSealedDevice(state.getDeviceId(), state.getFileId(), new TcpReqObserver<Empty>(false) {
            @Override
            public void onSuccess(Empty result) {
                LogUtils.debug(TAG + "--", "updateSealedDevice onSuccess:");
                completeTask();
            }

            @Override
            public Empty parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onError(int code, Packet packet) {
                super.onError(code, packet);
                onPaperKeyError(STATE_SECRETS_SAVED);
            }

            @Override
            public void onException(Throwable cause, boolean recoverable) {
                super.onException(cause, recoverable);
                // A recoverable failure keeps stage STATE_UPLOADED so a later resume calls this
                // again.
                if (recoverable) {
                    onPaperKeyError(STATE_MNEMONIC_READY);
                } else {
                    onPaperKeyError(STATE_SECRETS_SAVED);
                }
            }
        });
    }

    private void uploadSecretFile() {
        // The builder's length field carries the user id and its task id is the stable fileKey, so
        // a retried upload reuses the same task id.
        FileTranslateHelper.submitTaskRequest(new DownloadTaskBuilder().setLength(userId).setFileName(getSecretFile().getPath()).setType(6).setTaskId(state.getFileKey()).setPriority(2).setListener(new FileDownloadListener() {
            @Override
            public void onFail(DownloadTask task, int failCode, String savePath) {
                if (failCode == 15) {
                    onPaperKeyError(STATE_MNEMONIC_READY);
                } else {
                    onPaperKeyError(2);
                }
            }

            @Override
            public void onProgress(DownloadTask task, long totalLength, long currentLength, long speed) {
                // E.g. 512 of 2048 bytes sent gives progress 0.25.
                PaperKeyManager.this.progress = currentLength * 1f / totalLength;
                notifyState();
            }

            @Override
            public void onSuccess(DownloadTask task) {
                LogUtils.debug(TAG + "--", "uploadFile onSuccess");
                progress = 1;
                // The server file id is stored before setState so STATE_UPLOADED is saved with it;
                // the local encrypted file is deleted only after that stage is saved.
                state.setFileId(task.getFileId());
                state.setFileKey(null);

                if (isCancelled()) return;
                setState(STATE_UPLOADED);
                getSecretFile().delete();
                updateSealedDevice();
            }
        }));
    }

    /**
     * Note the argument order differs from validateKey; this wrapper swaps them back.
     */
    private void validateKeyAsync(byte[] fileBytes, byte[] keyBytes, CallbackUtils.CodeResultCallback<DeviceSecrets> callback) {
        runAsync(() -> validateKey(keyBytes, fileBytes, callback), "validKey");
    }

    /**
     * Serialized as JSON into the "storage_" row; its fields are everything needed to resume a
     * run. Stage accessors are synchronized because callbacks on different threads read and write
     * it.
     */
    private static class DeviceState2 {
        private String fileId;
        private String fileKey;
        private int deviceId;
        private int skeyVersion;

        private int state;
        private MnemonicUtil.Mnemonic mnemonic;
        private long userId;

        public String getFileId() {
            return fileId;
        }

        public MnemonicUtil.Mnemonic getMnemonic() {
            return mnemonic;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public int getSkeyVersion() {
            return skeyVersion;
        }

        public synchronized @State int getState() {
            return state;
        }

        public long getUserId() {
            return userId;
        }

        public String getFileKey() {
            return fileKey;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setMnemonic(MnemonicUtil.Mnemonic mnemonic) {
            this.mnemonic = mnemonic;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public void setSkeyVersion(int skeyVersion) {
            this.skeyVersion = skeyVersion;
        }

        public synchronized void setState(int state) {
            this.state = state;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setFileKey(String fileKey) {
            this.fileKey = fileKey;
        }
    }

    /**
     * Only resumes when the user's database is ready and TCP is connected; a stored positive stage
     * restarts the run, while STATE_NONE and STATE_CANCEL do nothing.
     */
    public void checkUnfinishedTask() {
        if (!DatabaseHelper.isUserReady(userId)) {
            return;
        }
        ensureLoaded();
        if (TcpClient.getInstance(userId).getConnectState() != TcpClient.ConnectState.connected) {
            LogUtils.debug(TAG, "checkHasUnfinishedTask: tcp not connected!");
            return;
        }
        hasError = false;
        boolean hasInProcess = state.getState() > STATE_NONE;
        if (hasInProcess) {
            startAddDevice();
        }
    }


    /**
     * Drops downloaded file bytes so the next validation downloads again.
     */
    public void clearCache() {
        fileBytes.clear();
    }

    /**
     * A null locale fails at once on the calling thread with code 1; otherwise generation runs in
     * the background.
     */
    public void generateMnemonic(Locale locale, CallbackUtils.CodeResultCallback<String> callback) {
        if (locale == null) {
            if (callback != null) {
                callback.onError(1);
            }
            return;
        }
        runAsync(() -> createMnemonic(locale, callback), "generateMnemonic");
    }

    /**
     * Returns the words of the loaded or freshly generated mnemonic, or null if none exists.
     */
    public String getMnemonicWord2() {
        ensureLoaded();
        if (state == null || state.getMnemonic() == null) {
            return null;
        }

        return state.getMnemonic().getMnemonicWord();
    }

    public void init() {
        runAsync(this::checkUnfinishedTask, "init");
    }

    /**
     * Only the listed codes count, e.g. isErrorCode(7) is true and isErrorCode(5) is false.
     */
    public boolean isErrorCode(int errorCode) {
        switch (errorCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 10:
            case 13:
            case 21:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for every positive stage, including STATE_COMPLETE; false for STATE_NONE and
     * STATE_CANCEL.
     */
    public boolean isInProgress() {
        ensureLoaded();

        if (state == null) {
            return false;
        }

        return state.getState() > STATE_NONE;
    }

    /**
     * Called on the UI thread; hasError reflects the manager's flag at delivery time.
     */
    public interface PaperKeyListener {
        void onStateChanged(@State int code, String deviceName, float progress, boolean hasError, boolean showErrorDialog);
    }

    /**
     * Only checks that the words decode in the given language; it does not compare them with any
     * stored file.
     */
    public static boolean verifyMnemonic(String keyMnemonicWord, String language) {
        try {
            MnemonicUtil.decodeMnemonic(language, keyMnemonicWord);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public void addListener(PaperKeyListener listener) {
        if (listener == null) {
            return;
        }

        runAsync(() -> addListenerInternal(listener), "register");
    }

    public void removeAllListeners() {
        runAsync(listeners::clear, "removeAllListener");
    }


    /**
     * State must already be loaded. The compare-and-set lets only one run proceed; a second call
     * while one is running just logs and returns.
     */
    public void startAddDevice() {
        if (isCancelled()) {
            LogUtils.debug(TAG + "--", "startAddDevice: task is cancel");
            return;
        }
        if (!taskRunning.compareAndSet(false, true)) {
            LogUtils.debug(TAG + "--", "startAddDevice: task is running");
            return;
        }
        hasError = false;
        runAsync(this::resumeTask, "startAddDevice");

    }

    public void removeListener(PaperKeyListener listener) {
        if (listener == null) {
            return;
        }

        runAsync(() -> removeListenerInternal(listener), "unregister");
    }

    /**
     * A call made while another validation is pending returns without invoking its callback.
     */
    public void validateAndGet(String mnemonicWord, String localeLang, String paperKeyFileId, CallbackUtils.CodeResultCallback<DeviceSecrets> callback) {
        //上一次校验未结束时直接返回
        if (!validating.compareAndSet(false, true)) {
            return;
        }

        runAsync(() -> this.downloadAndValidate(localeLang, mnemonicWord, callback, paperKeyFileId), "validateAndGet");
    }

    /**
     * Key bundle produced for a new sealed device; its JSON form is what the "param_" row stores.
     */
    public static class AddSealedDeviceParam {
        public RegisteredIdentity identityKey;
        public KeyPairBundle signedKey;
        public List<Key> oneTimeKeys;
        public List<Key> oneTimeKeyPairs;

        private AddSealedDeviceParam() {
        }

        /**
         * Expects the layout written by toJson, with all binary values in Base64 NO_WRAP;
         * malformed JSON or key bytes are logged and yield null.
         */
        public static AddSealedDeviceParam parseJson(String json) {
            try {
                AddSealedDeviceParam params = new AddSealedDeviceParam();
                JSONObject object = new JSONObject(json);
                JSONObject iKeyObject = object.getJSONObject("iKey");
                JSONObject sKeyObject = object.getJSONObject("sKey");
                JSONArray oKey = object.getJSONArray("oKey");
                JSONArray oKeyPair = object.getJSONArray("oKeyPair");

                params.identityKey = new RegisteredIdentity(
                        Base64.decode(iKeyObject.getString("identityKeyPair"), Base64.NO_WRAP),
                        iKeyObject.getInt("iv")
                );

                ECKeyPair sKeyPair = new ECKeyPair(
                        Curve.decodePoint(Base64.decode(sKeyObject.getString("publicKey"), Base64.NO_WRAP), 0),
                        Curve.decodePrivatePoint(Base64.decode(sKeyObject.getString("privateKey"), Base64.NO_WRAP)));
                params.signedKey = new KeyPairBundle(Base64.decode(sKeyObject.getString("signature"), Base64.NO_WRAP), sKeyPair);
                params.oneTimeKeys = new ArrayList<>();
                for (int i = 0; i < oKey.length(); i++) {
                    params.oneTimeKeys.add(Key.parseFrom(Base64.decode((String) oKey.get(i), Base64.NO_WRAP)));
                }
                params.oneTimeKeyPairs = new ArrayList<>();
                for (int i = 0; i < oKeyPair.length(); i++) {
                    params.oneTimeKeyPairs.add(Key.parseFrom(Base64.decode((String) oKeyPair.get(i), Base64.NO_WRAP)));
                }

                return params;
            } catch (JSONException | InvalidProtocolBufferException | InvalidKeyException e) {
                LogUtils.error(TAG + "--", "AddSealedDeviceParam->AddSealedDeviceParam: " + e.getMessage());
            }

            return null;
        }

        /**
         * Inverse of parseJson; "iv" holds the registration id, and a JSON error returns an empty
         * string.
         */
        public String toJson() {
            try {
                JSONObject object = new JSONObject();
                JSONObject iKeyObject = new JSONObject();
                JSONObject sKeyObject = new JSONObject();
                JSONArray oKey = new JSONArray();
                JSONArray oKeyPair = new JSONArray();

                object.put("iKey", iKeyObject);
                object.put("sKey", sKeyObject);
                object.put("oKey", oKey);
                object.put("oKeyPair", oKeyPair);

                iKeyObject.put("iv", identityKey.registrationId);
                iKeyObject.put("identityKeyPair", Base64.encodeToString(identityKey.identityKeyPair.serialize(), Base64.NO_WRAP));
                sKeyObject.put("privateKey", Base64.encodeToString(signedKey.getPrivateKey(), Base64.NO_WRAP));
                sKeyObject.put("publicKey", Base64.encodeToString(signedKey.getPublicKey(), Base64.NO_WRAP));
                sKeyObject.put("signature", Base64.encodeToString(signedKey.getBytes(), Base64.NO_WRAP));
                for (Key key : oneTimeKeys) {
                    oKey.put(Base64.encodeToString(key.toByteArray(), Base64.NO_WRAP));
                }
                for (Key key : oneTimeKeyPairs) {
                    oKeyPair.put(Base64.encodeToString(key.toByteArray(), Base64.NO_WRAP));
                }

                return object.toString();
            } catch (JSONException e) {
                LogUtils.error(TAG + "--", "AddSealedDeviceParam->toJson: " + e.getMessage());
            }
            return "";
        }


        public AddSealedDeviceParam(RegisteredIdentity identityKey, KeyPairBundle signedKey, List<Key> oneTimeKeys, List<Key> oneTimeKeyPairs) {
            this.identityKey = identityKey;
            this.signedKey = signedKey;
            this.oneTimeKeys = oneTimeKeys;
            this.oneTimeKeyPairs = oneTimeKeyPairs;
        }
    }
}
