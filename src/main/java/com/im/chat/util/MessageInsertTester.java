/*
 * Benchmarks bulk message insertion for the given user on a single background thread. It builds
 * one text message, or one image message from the first .jpg in the camera folder, for a fixed P2P
 * test dialog. It then serializes that message into a chain of copies with rising ids, wraps them
 * and inserts them in one transaction through RowImMessageDao. The time to generate, the time to
 * insert and the count of nonzero insert results are logged.
 */
package com.im.chat.util;

import android.os.Environment;
import android.text.TextUtils;

import com.zenlenix.database.message.MessageWrapper;
import com.zenlenix.database.message.RowImMessageDao;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.model.DefaultImplMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageInsertTester {
    private static final String LOG_TAG = "b";
    private final long userId;
    /**
     * With one worker thread, successive runInsertTest calls run one after another, not in
     * parallel.
     */
    private ExecutorService executor = null;

    /**
     * A null Long fails when it is unboxed into the final field.
     */
    public MessageInsertTester(Long userId) {
        this.userId = userId;
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Makes a deep copy through Java serialization, so the message and all its fields must be
     * Serializable, or null is returned. The copy gets originMsgId plus one and a random sub id
     * from 0 to 9. The source message is also changed: its server id becomes its originMsgId plus
     * one and its subId becomes 0. For example, a source with originMsgId 1000 gives a copy with
     * 1001, and the source's server id becomes 1001.
     */
    private final DefaultImplMessage cloneMessage(DefaultImplMessage message) {
        DefaultImplMessage cloneMsg = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bo);
            oos.writeObject(message);
            ByteArrayInputStream bi = new ByteArrayInputStream(
                    bo.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bi);
            cloneMsg = (DefaultImplMessage) ois.readObject();
            cloneMsg.setOriginMsgId(message.getOriginMsgId() + 1);
            cloneMsg.setOriginSubId(new Random().nextInt(10));

            message.setMsgServerId(message.getOriginMsgId() + 1);
            message.setSubId(0);

        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
        return cloneMsg;
    }

    /**
     * Returns null when an image run finds no camera photo.
     */
    private List<DefaultImplMessage> generateMessages(int msgCount,
                                                      boolean image) {
        // The current millis serve as the base message id, and as the server id of the template
        // message.
        long msgId = System.currentTimeMillis();
        List<DefaultImplMessage> messageList = new ArrayList<DefaultImplMessage>();
        DefaultImplMessage message = MessageBuilder.getInstance(userId)
                .createMessage(
                        "TestDialog001",
                        "" + userId,
                        "TestDialog001-sessionId",
                        SessionTypeEnum.P2P, "Normal", false);
        message.setOriginMsgId(msgId);
        message.setOriginSubId(0);
        message.setMsgServerId(msgId);
        message.setSubId(0);

        DefaultImplMessage clonedMsg = null;

        if (image) {
            String imagePath = findCameraPhotoPath();
            if (TextUtils.isEmpty(imagePath)) {
                return null;
            }
            File thumbnailFile = ChatImageUtils.getCachedThumbnail(userId, imagePath);

            // All values passed besides the message and the file paths are fixed test data.
            clonedMsg = MessageBuilder.getInstance(userId).buildImageMessage(
                    message, false, new File(imagePath), "" + msgId, "",
                    "md5Test", thumbnailFile, "", "", "",
                    1234L, imagePath, 60, 60,

                    new File(imagePath).getName(), "",
                    -1L
            );
        } else {
            clonedMsg = MessageBuilder.getInstance(userId).buildTextMessage(
                    message,
                    "Text msg content:" + System.currentTimeMillis());
        }

        // Each pass adds the current message, then replaces it with a clone whose originMsgId is
        // one higher. The clone made on the last pass is not added.
        for (int i = 0; i < msgCount; i++) {
            messageList.add(clonedMsg);
            clonedMsg = cloneMessage(clonedMsg);
        }

        return messageList;
    }

    /**
     * The photo is looked for only while external storage reports "mounted".
     */
    private String findCameraPhotoPath() {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File sdRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraDir = new File(sdRoot.getAbsolutePath() + File.separator
                    + "Camera");

            if (!cameraDir.exists()) {
                return null;
            }

            File[] fileList = cameraDir.listFiles();
            if(fileList == null || fileList.length <= 0) {
            	return null;
            }
            for (int i = 0; i < fileList.length; i++) {
                // The suffix test is case-sensitive, so ".JPG" files are skipped. The first match
                // in listFiles order is used, and that order is not specified.
                if (fileList[i].getName().endsWith(".jpg")) {
                    return fileList[i].getAbsolutePath();
                }
            }
        }
        return null;
    }

    private static void discardMessages(List<DefaultImplMessage> msgList) {
    }

    public void runInsertTest(final int count, final boolean image) {
        // Returns at once; all generation and database work happens on the executor thread.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                LogUtils.error(LOG_TAG, "start generate " + count
                        + " messages.");
                long start = System.currentTimeMillis();
                List<DefaultImplMessage> messageList = generateMessages(count,
                        image);
                long end = System.currentTimeMillis();
                LogUtils.error(LOG_TAG, "generate " + count
                        + " messages cost:" + (end - start));
                // A null list ends the run after the timing log, with nothing inserted.
                if (messageList == null) {
                    return;
                }
                List<MessageWrapper> imMessages = new ArrayList<MessageWrapper>();
                for (DefaultImplMessage m : messageList) {
                    // Each wrapper is keyed by the message's originMsgId.
                    imMessages.add(new MessageWrapper(m.getOriginMsgId(), m,
                            true));
                }
                List<Integer> list;

                start = System.currentTimeMillis();
                // The completion callback passed here does nothing, so only the returned list is
                // used.
                list =  RowImMessageDao.getInstance(userId)
                        .insertOrUpdateInTx(imMessages, new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                end = System.currentTimeMillis();
                int successCount = 0;
                // Every nonzero result counts as a successful insert.
                for (Integer i : list) {
                    if (i != 0) {
                        successCount++;
                    }
                }
                LogUtils.error(LOG_TAG, "db insert " + successCount + " cost: "
                        + (end - start));
            }
        });

    }
}
