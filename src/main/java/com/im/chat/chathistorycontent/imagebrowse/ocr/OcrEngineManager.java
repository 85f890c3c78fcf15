/*
 * Keeps one ML Kit text recognizer per positive user id and runs OCR on image files, reporting
 * through OcrCallback. The recognizer's options follow the app language and are rebuilt on every
 * "SET-UPDT-LANGUAGE" event. state and stateLock coordinate that rebuild with queued
 * RecognizeTasks, which wait while the state is INIT and fail if it ends FAILED. recognize checks
 * the file and queues a task under a key built from the path's MD5, and cancelRecognize removes
 * tasks under the same key form. release drops the instance from the map, closes the recognizer
 * and ends the language subscription.
 */
package com.im.chat.chathistorycontent.imagebrowse.ocr;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;
import com.lorrotor.utilities.Utilities;

import app.locale.MultiLanguageUtil;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class OcrEngineManager {
    private static final int STATE_INIT = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_FAILED = 3;
    private static final String EXECUTOR_KEY_PREFIX = "ocr_engine_recog_tp";

    private static final String TAG = OcrEngineManager.class.getSimpleName() + "Log";
    /**
     * Instances keyed by user id; getInstance adds entries and release removes them.
     */
    private static final ConcurrentHashMap<Long, OcrEngineManager> INSTANCES = new ConcurrentHashMap<>();

    private TextRecognizer recognizer;
    private long userId = -1;
    /**
     * Written through setState; volatile so recognize can read it without taking stateLock.
     */
    private volatile int state = STATE_INIT;
    private Object stateLock = new Object();
    private final String observerId;
    private OcrEngineManager(long userId){
        this.userId = userId;
        // hashCode makes the observer id differ per instance, so release unsubscribes only this
        // instance's callback.
        observerId = OcrEngineManager.class.getSimpleName()+"-"+hashCode();
        EventBus.getInstance().subscribe("SET-UPDT-LANGUAGE", observerId, false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                initRecognizer();
            }

            @Override
            public void onObserverException(String message) {
                EventUtils.onEvent(this, message);
            }
        });
        // Builds the first recognizer synchronously, so a returned instance is READY unless
        // creating the client threw.
        initRecognizer();
    }

    public static OcrEngineManager getInstance(long userId){

        // Ids of zero or below get no instance: getInstance(0) logs and returns null, so callers
        // must check for null.
        if (userId > 0) {
            if (!INSTANCES.containsKey(userId)) {
                // Rechecking under the class lock means that, when threads race, only one instance
                // is built per id, together with its single event subscription.
                synchronized (OcrEngineManager.class) {
                    if (!INSTANCES.containsKey(userId)) {
                        INSTANCES.put(userId, new OcrEngineManager(userId));
                    }
                }
            }

            return INSTANCES.get(userId);
        } else {
            LogUtils.debug("OcrEngMan","UserId is:"+userId);
            return null;
        }
    }

    /**
     * Language id 13 selects Korean options, 7 selects Japanese, and any other id selects Chinese
     * options.
     */
    private TextRecognizerOptionsInterface createRecognizerOptions(){
        if (MultiLanguageUtil.resolveLanguageId() == 13) {
            return new KoreanTextRecognizerOptions.Builder().build();
        } else if (MultiLanguageUtil.resolveLanguageId() == 7) {
            return new JapaneseTextRecognizerOptions.Builder().build();
        }

        return new ChineseTextRecognizerOptions.Builder().build();
    }

    private void initRecognizer(){
        try {
            // Set before the lock is taken, so recognize rejects new requests at once, while tasks
            // already queued block in run until the new state is published.
            setState(STATE_INIT);

            synchronized (stateLock){
                // Closing the old client inside the lock means no task can be calling process on
                // it at that moment, because tasks also call process under this lock.
                if (recognizer != null){
                    recognizer.close();
                }

                recognizer = TextRecognition.getClient(createRecognizerOptions());
                setState(STATE_READY);

                // Wakes tasks that are waiting in run for the state to leave INIT.
                stateLock.notifyAll();
            }
        } catch (Exception e){
            LogUtils.debug(e);
            setState(STATE_FAILED);
            // Waiters are woken on failure too; they then see FAILED and report an error instead
            // of waiting forever.
            synchronized (stateLock){
                stateLock.notifyAll();
            }
        }
    }

    private void setState(int state){
        this.state = state;
        LogUtils.debug(TAG,"set state = "+state);
    }

    /**
     * The key hashes the given string again, so it matches a task from recognize only when the
     * caller passes the same file path string.
     */
    public void cancelRecognize(String bitmapMD5){
        if (!TextUtils.isEmpty(bitmapMD5)) {
            ExecutorsManager.removeTasks(EXECUTOR_KEY_PREFIX + Utilities.MD5(bitmapMD5));
        }
    }

    public void recognize(String bitmapFileName, final OcrCallback callback){
        // Fails synchronously, with a possibly null callback, if the engine is not READY
        // (including during a language rebuild), if the path is empty or if the file is missing.
        if (STATE_READY != state || TextUtils.isEmpty(bitmapFileName) || !new File(bitmapFileName).exists()){
            if (callback != null){
                callback.onError();
            }
            return;
        }
        // The key is the prefix plus the MD5 of the path, which is the same form cancelRecognize
        // removes.
        ExecutorsManager.submitSingleRunnable(EXECUTOR_KEY_PREFIX + Utilities.MD5(bitmapFileName),
                new RecognizeTask(bitmapFileName,callback));
    }

    private class RecognizeTask implements Runnable{

        private Bitmap bitmap;
        private OcrCallback callback;
        private File file ;

        public RecognizeTask(Bitmap bitmap,OcrCallback callback){
            this.bitmap = bitmap;
            this.callback = callback;
        }

        public RecognizeTask(String bitmapFile,OcrCallback callback){
            file = !TextUtils.isEmpty(bitmapFile) ? new File(bitmapFile) : null;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                bitmap = BitmapUtils2.decodeSampledBitmap(file.getAbsolutePath(), 3000, false);
                if (bitmap != null && !bitmap.isRecycled()) {
                    InputImage image = InputImage.fromBitmap(bitmap, 0); //默认图片旋转角度为0
                    final Task<Text> ocrTask;
                    synchronized (stateLock){
                        // The loop keeps waiting through wakeups that arrive while a rebuild is
                        // still INIT. process is called under the same lock, so the recognizer
                        // cannot be closed or swapped between the state check and the call.
                        while (state == STATE_INIT){
                            stateLock.wait();
                        }
                        ocrTask = state == STATE_READY ? recognizer.process(image) : null;
                    }
                    // A null task means the rebuild ended FAILED. The bitmap is recycled here
                    // because no completion listener will be attached.
                    if (ocrTask == null){
                        bitmap.recycle();
                        if (callback != null){
                            callback.onError();
                        }
                        return;
                    }
                    // On success the callback gets the whole recognized text, and on failure the
                    // error is logged and onError is called. The completion listener recycles the
                    // bitmap after either outcome.
                    ocrTask
                            .addOnSuccessListener(new OnSuccessListener<Text>() {
                                @Override
                                public void onSuccess(Text visionText) {
                                    if (callback != null) {
                                        callback.onResult(visionText.getText());
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    LogUtils.debug(TAG, "OCR reco failed: " + e.toString());
                                    if (callback != null) {
                                        callback.onError();
                                    }

                                }

                            })
                            .addOnCompleteListener(new OnCompleteListener<Text>() {
                                @Override
                                public void onComplete(@NonNull Task<Text> task) {
                                    bitmap.recycle();
                                }
                            });
                }
            } catch (InterruptedException e){
                // wait throws this when the task's thread is interrupted, and the callback then
                // gets onError.
                if (callback != null){
                    callback.onError();
                }
            }
        }
    }

    /**
     * The instance leaves INSTANCES, so getInstance builds a new one for the same id.
     */
    public void release(){
        // The two-argument remove deletes the entry only if it still maps to this instance, so a
        // newer instance built for the same id stays registered.
        INSTANCES.remove(userId, this);
        if (recognizer != null){
            recognizer.close();
        }
        EventBus.getInstance().unsubscribe("SET-UPDT-LANGUAGE", observerId);
    }

    public interface OcrCallback{
        void onResult(String text);
        void onError();
    }
}
