/*
 * Runs face detection off the calling thread. Callers enqueue a bitmap or an existing file path
 * into a bounded queue, and up to two lazily started worker threads take requests and hand them,
 * each with its own detector, to FaceDetectUtils.detectAndBlur. The returned task id lets a
 * still-queued request be removed by cancel. blurFaces builds on this for images sent to a group:
 * it collects non-GIF image attachments, submits each for detection and blocks on a latch until
 * each reports back or five minutes pass. When faces are found and a masked copy is saved, the
 * attachment's path is switched to that copy.
 */
package com.im.common.facedetect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHelper;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.media.GifUtils;
import com.im.common.media.file.FilePathUtils;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.SettingsManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Singleton queue for face detection on up to two worker threads; also blurs
 * faces in images sent to groups that have face blur enabled.
 */
public class FaceDetectHelper {
    //负责分配任务的队列
    private final LinkedBlockingQueue<FaceDetectRequest> taskQueue = new LinkedBlockingQueue<>(10000);

    //工作线程数
    private static final int MAX_WORKERS = 2;

    //人脸识别工作使用的线程
    private final ConcurrentHashMap<FaceDetectThread, String> workers = new ConcurrentHashMap<>();

    /**
     * Each worker renames itself to this prefix followed by its start time in milliseconds.
     */
    private static final String THREAD_NAME_PREFIX = "face_detect_thread_";

    /**
     * Created on the first getInstance call and shared by every caller, including the static
     * blurFaces path.
     */
    private static FaceDetectHelper instance;

    private FaceDetectHelper(){

    }

    public static FaceDetectHelper getInstance(){
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two racing first callers from each creating one.
        if(instance == null){
            synchronized (FaceDetectHelper.class) {
                if(instance == null)
                    instance = new FaceDetectHelper();
            }
        }
        return instance;
    }

    /**
     * A non-null bitmap wins and path is ignored; otherwise path must name an existing file, or
     * the callback gets onError at once and null is returned. The result is the request's UUID, or
     * null if interrupted while waiting for queue space.
     */
    private String enqueue(Bitmap bitmap, String path, FaceDetectUtils.FaceBlurResultListener callback) {
        String taskId = null;
        try {
            FaceDetectRequest task = null;
            if(bitmap!=null){
                task = new FaceDetectRequest(callback, bitmap);
                // put blocks while the queue already holds 10000 requests.
                taskQueue.put(task);
            }else {
                File file = new File(path);
                if(file.exists()){
                    task = new FaceDetectRequest(callback, path);
                    taskQueue.put(task);
                }else {
                    if (callback != null) {
                        callback.onError(new Exception("illegal params"));
                    }
                    return null;
                }
            }

            // Double-checked so concurrent enqueues cannot start more than MAX_WORKERS threads:
            // with one worker running, two callers may both pass the outer check, but under the
            // lock the first raises the count to 2 and the second then skips.
            if (workers.size() < MAX_WORKERS) {
                synchronized (this) {
                    if (workers.size() < MAX_WORKERS) {
                        FaceDetectThread worker = new FaceDetectThread();
                        workers.put(worker, UUID.randomUUID().toString().replaceAll("-", ""));
                        worker.start();
                    }
                }
            }
            // task is non-null here because both branches that leave it null return earlier.
            taskId = task.getTaskId();
        } catch (InterruptedException e) {
            LogUtils.logException(e);
        }
        return taskId;
    }

    /**
     * 在群聊界面，发送图片时，是否需要自动识别人脸加打码
     * @param imageMessages
     */
    public static void blurFaces(long userId, List<DefaultImplMessage> imageMessages) {
        // Null or empty lists return at once; the first message's dialog id is taken as the dialog
        // of the whole batch.
        if(imageMessages==null || imageMessages.size()<=0) {
            return;
        }
        String dialogId = imageMessages.get(0).getDialogId();
        boolean isGroupTalk = ConversationRouter.getInstance(userId).getConversation(dialogId,true).isGroup();
        if(!isGroupTalk){
            return;
        }

        // A missing team, or one without face blur, leaves every attachment as it is.
        IMTeam team = GroupManager.getInstance().getGroup(userId, TeamUtils.parseGroupId(dialogId));
        if(team!=null && team.isFaceBlur() ){
            //需要对头像进行打码
            List<ImageAttachment> faceBlurAtts = new ArrayList<>();
            String path=null;
            for (DefaultImplMessage message: imageMessages) {
                if(message.getMsgTypeEnum()== MsgTypeEnum.image ){
                    ImageAttachment attachment = (ImageAttachment)message.getAttachment();
                    if(attachment!=null){
                        // An attachment's working path is its path, falling back to its origin
                        // path when that is empty; GIFs and empty paths are not collected.
                        if(TextUtils.isEmpty(attachment.getPath())){
                            path = attachment.getOriginPath();
                        }else {
                            path = attachment.getPath();
                        }
                        //过滤掉gif
                        if(!TextUtils.isEmpty(path) && !GifUtils.isValidGif(path)){
                            faceBlurAtts.add(attachment);
                        }
                    }
                }
            }
            // The latch starts at the number of collected attachments, so the wait below ends once
            // each of them has counted down.
            int faceBlurSize = faceBlurAtts.size();
            if(faceBlurSize > 0){
                //每个参数代表每一次倒数的数值，有几个就必须在有效时间内执行几次，否则不会触发。
                CountDownLatch latch = new CountDownLatch(faceBlurSize);
                for (ImageAttachment att : faceBlurAtts) {
                    // path still holds the last value from the first loop, so it is recomputed for
                    // each attachment.
                    if(TextUtils.isEmpty(att.getPath())){
                        path = att.getOriginPath();
                    }else {
                        path = att.getPath();
                    }
                    if(!TextUtils.isEmpty(path) && !GifUtils.isValidGif(path)){
                        blurImage(latch, path, att);
                    }
                }

                // Blocks the calling thread until every count is used or five minutes pass; on
                // timeout or interrupt the method returns while some attachments may still carry
                // their original path.
                try {
                    // 线程等待，每个线程最多只等待五分钟。
                    latch.await(5, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * Counts the latch down once in each outcome shown: unusable file, exception while decoding or
     * queuing, detection error, or detection success with or without saved output.
     */
    private static void blurImage(CountDownLatch latch, String path, ImageAttachment att) {
        File file = new File(path);
        // A one-element array so the anonymous callback can assign the result.
        String blurPath[] = {null};
        if (file.exists() && file.isFile() && file.length() > 0) {
            try {
                // The decoded bitmap is captured by the callback and masked there, so the
                // rectangles from detection are applied to the same pixels they were found in.
                Bitmap bt = BitmapUtils2.decodeSampled(path, 1280);
                FaceDetectHelper.getInstance().detectFaces(bt,new FaceDetectUtils.FaceBlurResultListener() {
                    @Override
                    public void onSuccess(String id, List<Rect> faces) {
                        // With no faces found the attachment path stays unchanged.
                        if(faces!=null && faces.size() > 0){
                            try {
                                Bitmap blurBitmap= FaceDetectUtils.blurFaces(bt, faces,false,true);
                                String blurDir = null;
                                if (SettingsManager.getInstance().isImageSubDirEnabled()) {
                                    blurDir = FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId()) + "image" + File.separator;
                                }else {
                                    blurDir = FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId());
                                }
                                // Output defaults to JPEG, while a PNG source keeps PNG format and
                                // extension; the name carries a millisecond timestamp.
                                String blurName = "facemask-" + System.currentTimeMillis() + ".jpg";
                                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                                String type = ImageEditHelper.getImageType(path);
                                if("PNG".equalsIgnoreCase(type)){
                                    format = Bitmap.CompressFormat.PNG;
                                    blurName = "facemask-" + System.currentTimeMillis() + ".png";
                                }
                                // The attachment path is replaced only after a successful save, so
                                // a failed save leaves the original image to be sent.
                                if (ImageEditHelper.saveBitmapToFile(blurBitmap, blurDir, blurName, true, format)) {
                                    blurPath[0] = blurDir+blurName;
                                    if (!TextUtils.isEmpty(blurPath[0])) {
                                        att.setPath(blurPath[0]);
                                    }
                                }
                            }catch (Exception e){
                                LogUtils.logException(e);
                            }
                        }
                        // Reached after the try block as well, so exceptions during masking still
                        // release the latch.
                        latch.countDown();
                    }
                    @Override
                    public void onError(Exception e) {
                        latch.countDown();
                    }
                });
            }catch (Exception e){
                LogUtils.logException(e);
                latch.countDown();
            }
        }else {
            latch.countDown();
        }
    }

    /**
     * Returns the id that cancel expects.
     */
    public String detectFaces(Bitmap bitmap, FaceDetectUtils.FaceBlurResultListener callback) {
        return enqueue(bitmap, null,callback);
    }

    /**
     * The task id is not returned, so callers have none to pass to cancel.
     */
    public void detectFacesInFile(String path, FaceDetectUtils.FaceBlurResultListener callback) {
        enqueue(null,path, callback);
    }

    /**
     * Only requests still in the queue are affected; the id is compared ignoring case and only the
     * first match is removed. Null or empty ids do nothing.
     */
    public void cancel(String taskId) {
        if(!TextUtils.isEmpty(taskId)){
            Iterator<FaceDetectRequest> iterator=taskQueue.iterator();
            while (iterator.hasNext()){
                FaceDetectRequest req = iterator.next();
                if (taskId.equalsIgnoreCase(req.taskId)){
                    // Clearing the callback also makes isValid fail, so a worker that took this
                    // request before the removal skips it unless it already passed that check.
                    req.callback = null;
                    taskQueue.remove(req);
                    break;
                }
            }
        }
    }

    /**
     * The listener field holds the callback strongly, so the weak callback reference stays set for
     * the request's lifetime. The bitmap is held only weakly; if it is collected or recycled
     * before a worker gets to it, the worker decodes from path instead.
     */
    public class FaceDetectRequest {
        private WeakReference<FaceDetectUtils.FaceBlurResultListener> callback = null;
        // Keeps the listener reachable for as long as the request is held.
        private final FaceDetectUtils.FaceBlurResultListener listener;
        private WeakReference<Bitmap> bitmap = null;
        private final String taskId;
        private String path;

        public FaceDetectRequest(FaceDetectUtils.FaceBlurResultListener callback, Bitmap bitmap) {
            this.callback = new WeakReference<>(callback);
            this.listener = callback;
            this.bitmap = new WeakReference<>(bitmap);
            this.taskId = UUID.randomUUID().toString();
        }

        public FaceDetectRequest(FaceDetectUtils.FaceBlurResultListener callback, String path) {
            this.callback = new WeakReference<>(callback);
            this.listener = callback;
            this.path=path;
            this.taskId = UUID.randomUUID().toString();
        }

        public String getTaskId() {
            return taskId;
        }

        /**
         * Valid when the callback is still set and there is either a live, unrecycled bitmap or a
         * non-empty path.
         */
        public boolean isValid() {
            return (callback != null && callback.get() != null) && (((bitmap != null && bitmap.get() != null) && !bitmap.get().isRecycled()) ||
                    (!TextUtils.isEmpty(path)));
        }
    }

    /**
     * Each worker owns its own detector with fast mode, no landmarks, classifications or contours,
     * and a 0.05 minimum face size.
     */
    public class FaceDetectThread extends Thread {

        private FirebaseVisionFaceDetector detector = null;
        private volatile boolean stopped = false;

        public FaceDetectThread() {
            FirebaseVisionFaceDetectorOptions options =
                    new FirebaseVisionFaceDetectorOptions.Builder()
                            .setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
                            .setLandmarkMode(FirebaseVisionFaceDetectorOptions.NO_LANDMARKS)
                            .setClassificationMode(FirebaseVisionFaceDetectorOptions.NO_CLASSIFICATIONS)
                            .setContourMode(FirebaseVisionFaceDetectorOptions.NO_CONTOURS)
                            .setMinFaceSize(0.05f)
                            .build();

            this.detector = FirebaseVision.getInstance().getVisionFaceDetector(options);
        }

        /**
         * Only sets the flag; the loop checks it between requests, so a worker blocked in take
         * keeps waiting until a request arrives.
         */
        public void quit() {
            this.stopped = true;
        }

        @Override
        public void run() {
            super.run();
            Thread.currentThread().setName(THREAD_NAME_PREFIX + System.currentTimeMillis());
            while (!this.stopped) {
                FaceDetectRequest task = null;
                try {
                    // Blocks until a request is available.
                    task = taskQueue.take();
                    if (task != null && task.isValid()) {
                        Bitmap bmp = task.bitmap == null ? null : task.bitmap.get();
                        // Missing or recycled bitmap: decode from path and keep a weak reference
                        // to the result on the request.
                        if(bmp == null || bmp.isRecycled())
                        {
                            bmp = BitmapUtils2.decodeSampled(task.path, 360);
                            task.bitmap = new WeakReference<Bitmap>(bmp);
                        }
                        if(bmp!=null && !bmp.isRecycled()){
                            // The callback is taken from the weak reference; the strong listener
                            // field keeps it set unless cancel cleared the reference.
                            FaceDetectUtils.detectAndBlur(this.detector, bmp,task.path, task.callback.get());
                        }
                    }
                } catch (Exception e) {
                    // Decode or detection failures are logged and, when the callback is still
                    // reachable, reported through onError; the loop then goes on to the next
                    // request.
                    LogUtils.logException(e);
                    if (task != null && task.callback != null && task.callback.get() != null) {
                        task.callback.get().onError(e);
                    }
                }
            }
            // After the loop ends the worker leaves the map, letting enqueue start a replacement,
            // and releases its detector.
            workers.remove(this);
            try {
                this.detector.close();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
    }
}
