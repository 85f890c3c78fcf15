/*
 * Wraps one RowNote database row and presents it as a note or a notebook node in a tree, mapping
 * most row columns to note fields. The row's digest holds a serialized NoteContent for notes or a
 * Notebook for notebooks, and the row's payload holds the AES key. decryptIfNeeded decrypts the
 * digest with that key and copies the fields into the row. parseWebNote and uploadFiles go the
 * other way: they rebuild the cached proto builder, re-encrypt when the note is locked, and write
 * it back to the digest. toNodeProto and getDeviceMessages package the row for sync. Action bit
 * flags, pinned pairs, child lists and weakly held listeners, called on the main thread, share
 * this state.
 */
package com.im.notebook.model;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Attachment;
import com.zenlenix.database.RowNote;
import com.zenlenix.database.RowNoteAttachment;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.AesUtils;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.signal.SignalManager;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.utils.NotePrefs;
import com.im.notebook.webcom.WebUtil;
import com.im.notebook.webcom.entity.BaseAttachEntity;
import com.im.notebook.webcom.entity.WebNoteAttachEntity;
import com.im.notebook.webcom.entity.WebNoteEntity;

import app.connection.ManagerRegistry;
import app.locale.MultiLanguageUtil;
import app.notebook.listener.NoteEditListener;

import im.DeviceMessage;
import im.Note;
import im.NoteNode;
import im.Notebook;
import im.PinnedNodes;
import im.SecureKey;
import im.SecureKeys;
import im.content.Audio;
import im.content.Content;
import im.content.File;
import im.content.FileInfo;
import im.content.FileThumb;
import im.content.Image;
import im.content.NoteContent;
import im.content.Video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.whispersystems.libsignal.util.ByteUtil;

/**
 * Column use as the code shows it: imageUrl holds the title, digest the serialized content,
 * payload the AES key, sourceUrl the plain text, position the node type, type the action bit
 * flags, category the cover file id, content the local id, summary the node id, authorId the
 * parent id, tags the parent local id, location the pinned pairs, extra the password tip, shared
 * the ready flag and encrypted the secured flag.
 */
public class NoteModel {
    private static final int PREVIEW_MAX_LENGTH = 100;
    /**
     * Backing row for all persistent state; resetWithContent and updateContentHash also use it as
     * their lock.
     */
    protected final RowNote noteData;
    // Prefix put in front of the plain text before encryption, checked after decryption to verify the key
    private static final byte[] ENCRYPTED_HEADER = new byte[]{-96, -65, -48, -83, -74, -94, -58, -89};
    /**
     * Lazily parsed cache of the location column, each pair being (pinnedId, noteId); the
     * pinned-pair methods keep it and the column in step through savePinnedPairs.
     */
    private List<Pair<String, String>> pinnedPairs;
    public static final int ACTION_SHARE = 5;
    public static final int ACTION_EXPORT = 6;
    private CharSequence displayName;
    private CharSequence displaySummary;
    private boolean ignoreChanges;
    /**
     * Together with editCount, counts edits under one seen tag; see increaseEditCount.
     */
    private long lastSeenTag;
    private int editCount;

    /**
     * Action constants are bit positions, not masks: addAction(ACTION_DELETE) sets bit 1 << 2 = 4
     * in the flags stored in the row's type column.
     */
    public static final int ACTION_ADD = 0;
    public static final int ACTION_UPDATE = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_MOVE = 3;
    public static final int ACTION_PIN = 4;
    /**
     * Node type values compared against the row's position column; isNote tests 1 and isNotebook
     * tests 2.
     */
    public static final int TYPE_NOTE = 1;
    public static final int TYPE_NOTEBOOK = 2;
    public static final int TYPE_TRASH = 3;
    public static final int TYPE_ROOT = 4;
    /**
     * Values of the in-memory state field; setActionFlags(0) returns it to STATE_IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SYNCING = 1;
    public static final int STATE_FAILED = 2;
    public static final int SECURE_NONE = 0;
    public static final int SECURE_PASSWORD = 1;
    private static final byte ATTACH_INFO_GOING = 1;
    private static final byte ATTACH_INFO_DONE = 2;

    /**
     * Parsed lazily from the digest by getContentBuilder and edited in place; edits reach the row
     * only when a method serializes it back with setContentBytes. resetWithContent sets it to null
     * so the next access reparses.
     */
    private NoteContent.Builder contentBuilder;
    /**
     * Same lazy cache as contentBuilder, but the digest is parsed as a Notebook; only used for
     * notebook rows.
     */
    private Notebook.Builder notebookBuilder;
    private NoteNode.Builder nodeBuilder;
    private List<NoteModel> linkedModels;
    private String tag;
    /**
     * String.hashCode of the last web JSON applied or recorded, used by updateContentHash to skip
     * unchanged input.
     */
    private int contentHash;
    private int state = 0;
    /**
     * Listeners are held weakly so registration alone does not keep them alive; cleared references
     * are pruned during walks and removals.
     */
    private final ConcurrentLinkedQueue<WeakReference<NoteEditListener>> listeners = new ConcurrentLinkedQueue<>();
    /**
     * Children are split at add time by isNotebook; getAllChildren lists notebooks before notes.
     */
    private final List<NoteModel> noteChildren = new ArrayList<>();
    private final List<NoteModel> notebookChildren = new ArrayList<>();
    /**
     * The same Runnable instance must be passed to both removeCallbacks and postDelayed, so it is
     * created once in the constructor.
     */
    private final Runnable refreshTask;
    private final long refreshDelay;

    /**
     * The location column encodes pinned pairs as "pinnedId&noteId_" repeated.
     */
    private String getPinnedRaw() {
        return this.noteData.getLocation();
    }

    public boolean isStarred() {
        return this.noteData.isStarred();
    }

    public void setStarred(boolean starred) {
        this.noteData.setStarred(starred);
    }

    /**
     * Set while the note holds a file, video or audio attachment (see collectFiles).
     */
    public boolean isArchived() {
        return this.noteData.isArchived();
    }

    /**
     * Prefixes the current text with ENCRYPTED_HEADER, AES-CBC encrypts it with the given key, and
     * replaces the text with the cipher bytes. It then marks both the proto and the row as secured
     * and writes the serialized proto to the digest. When the cipher setup or encryption throws,
     * only a debug log is written and neither the builder nor the row is changed.
     */
    public synchronized void encryptContent(byte[] secureKey) {
        try {
            // The header lets decryptWithHeader recognize a correct key: with a wrong key the
            // decrypted bytes almost never start with the same prefix.
            byte[] encrypted = AesUtils.getCbcEncryptCipher(secureKey).doFinal(ByteUtil.combine(ENCRYPTED_HEADER, this.getContentBuilder().getText().toByteArray()));
            this.getContentBuilder().setText(ByteString.copyFrom(encrypted));
            this.getContentBuilder().setSecured(true);
            setContentBytes(this.getContentBuilder().build().toByteArray());
            setSecured2(true);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            LogUtils.debug("signal--", "encryptNote: ");
        }
    }

    /**
     * Replaces the digest with new bytes and decrypts again. Both cached builders are dropped
     * first so they are reparsed from the new bytes rather than served stale.
     */
    public void resetWithContent(byte[] content) {
        synchronized (this.noteData) {
            notebookBuilder = null;
            contentBuilder = null;
            setContentBytes(content);
            // decryptIfNeeded returns early for rows already marked ready, so the flag must be
            // cleared for the new content to be decrypted.
            setReady(false);
            decryptIfNeeded();
        }
    }

    /**
     * Records the hash without parsing, so a later updateContentHash with the same JSON returns
     * false and does nothing.
     */
    public void setContentHash(String content) {
        this.contentHash = content.hashCode();
    }

    /**
     * Applies the web JSON only when its String.hashCode differs from the recorded one, and
     * returns whether it was applied. Calling it twice with the same string gives true and then
     * false. Change detection relies on the hash alone.
     */
    public boolean updateContentHash(String content) {
        synchronized(noteData) {
            int contentHash = content.hashCode();
            if (this.contentHash != contentHash) {
                this.setWebContent(content, contentHash);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The trash and the root folder show fixed resource strings; any other node shows the title
     * stored in the row.
     */
    public String getDisplayTitle() {
        return this.isInTrash() ? ApplicationUtil.getResString(R.string.note_trash) : (this.isDefaultFolder() ? ApplicationUtil.getResString(R.string.note_action_title) : this.noteData.getImageUrl());
    }

    /**
     * Refresh notifications are coalesced over a 50 ms window; see scheduleNotify.
     */
    public NoteModel(RowNote dbObj) {
        this.refreshTask = this::runScheduledNotify;
        this.refreshDelay = 50L;
        this.noteData = dbObj;
    }

    public boolean isIgnoreChanges() {
        return this.ignoreChanges;
    }

    public CharSequence getDisplayName() {
        return this.displayName;
    }

    public void setIgnoreChanges(boolean ignoreChanges) {
        this.ignoreChanges = ignoreChanges;
    }

    public void setDisplaySummary(CharSequence displaySummary) {
        this.displaySummary = displaySummary;
    }

    public CharSequence getDisplaySummary() {
        return this.displaySummary;
    }

    /**
     * Parses the location column on first use by splitting on "_" and then on "&". For example,
     * "p1&n1_p2&n2_" gives [(p1,n1),(p2,n2)]; the trailing "_" adds no item because String.split
     * drops trailing empty strings. The live cached list is returned, so callers that change it
     * change the cache.
     */
    public List<Pair<String, String>> getPinnedPairs() {
        if (this.pinnedPairs == null) {
            this.pinnedPairs = new ArrayList();
            String raw = this.getPinnedRaw();
            if (!TextUtils.isEmpty(raw)) {
                String[] pinnedArray = raw.split("_");

                for (String pinned : pinnedArray) {
                    this.pinnedPairs.add(new Pair(pinned.split("&")[0], pinned.split("&")[1]));
                }
            }
        }

        return this.pinnedPairs;
    }

    public void resetEditCount() {
        this.editCount = 0;
    }

    /**
     * The counter restarts whenever the tag differs from the previous call. Tags 5, 5, 7 give
     * counts 1, 2, 1.
     */
    public void increaseEditCount(long seenTag) {
        if (this.lastSeenTag != seenTag) {
            this.editCount = 0;
        }
        this.lastSeenTag = seenTag;
        this.editCount++;
    }

    public int getEditCount() {
        return this.editCount;
    }

    /**
     * Writes only the column; the cached pinnedPairs list is managed by the callers.
     */
    private void setPinnedPairs(String pinnedPairsRaw) {
        this.noteData.setLocation(pinnedPairsRaw);
    }

    /**
     * Encodes each pair as "first&second_"; a null or empty list writes "", which getPinnedPairs
     * reads back as no pairs. A null member is appended as the text "null", which buildPinnedNodes
     * filters out.
     */
    public void savePinnedPairs(List<Pair<String, String>> pinnedPairs) {
        StringBuilder sb = new StringBuilder();
        if (pinnedPairs != null && pinnedPairs.size() > 0) {
            for (Pair<String, String> pair : pinnedPairs) {
                sb.append((String)pair.first).append("&").append((String)pair.second).append("_");
            }
        }

        this.setPinnedPairs(sb.toString());
    }

    /**
     * Posted by scheduleNotify after the delay; sends event 1 (refresh) to listeners.
     */
    private void runScheduledNotify() {
        this.notifyObservers(1);
    }

    private void dispatchChanged(NoteEditListener listener) {
        listener.onNoteSaved(this);
    }

    /**
     * Goes through the same 50 ms coalescing as notifyRefresh, so delivery is delayed.
     */
    public void notifyRefreshNow() {
        this.scheduleNotify(1);
    }

    /**
     * Event 1 cancels any pending refresh and posts a new one, so three refreshes within 50 ms
     * reach each listener once. Any other event is passed to listeners at once.
     */
    private void scheduleNotify(int event) {
        if (event == 1) {
            // Coalesce refresh events into one delayed notification
            NoteManager.getWorkerHandler().removeCallbacks(this.refreshTask);
            NoteManager.getWorkerHandler().postDelayed(this.refreshTask, this.refreshDelay);
        } else {
            this.notifyObservers(event);
        }

    }

    private void dispatchUpdated(NoteEditListener listener) {
        listener.onNotePinned(this);
    }

    /**
     * Cleared weak references are pruned during the walk. Callbacks run on the main thread: event
     * 1 (refresh) maps to onNoteSaved and event 2 (sync state) to onNotePinned; other events are ignored.
     */
    private void notifyObservers(int event) {
        // Locks the queue so addListener and removeListener cannot interleave with the walk and
        // pruning.
        synchronized(this.listeners) {
            Iterator<WeakReference<NoteEditListener>> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                WeakReference<NoteEditListener> ref = iterator.next();
                if (ref == null) {
                    continue;
                }

                NoteEditListener listener = ref.get();
                if (listener == null) {
                    iterator.remove();
                } else if (event == 1) {
                    // The lambda holds the listener strongly until the posted task runs on the
                    // main thread.
                    ApplicationUtil.runOnMain(() -> {
                        this.dispatchChanged(listener);
                    });
                } else if (event == 2) {
                    ApplicationUtil.runOnMain(() -> {
                        this.dispatchUpdated(listener);
                    });
                }
            }
        }
    }

    /**
     * Returns the row's AES key, the same value as getSecureKey.
     */
    public byte[] getKeyBytes() {
        return this.noteData.getPayload();
    }

    /**
     * Parses the digest as a Notebook on first use. It returns null when there is no digest; after
     * a parse error it also returns null and leaves the cache empty, so the next call tries again.
     */
    private Notebook.Builder getNotebookBuilder() {
        if (this.notebookBuilder != null) {
            return this.notebookBuilder;
        } else if (this.getContent() == null) {
            return null;
        } else {
            try {
                this.notebookBuilder = Notebook.parseFrom(this.getContent()).toBuilder();
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error("signal--", "NoteModel->getNoteBook: " + e.getMessage());
            }

            return this.notebookBuilder;
        }
    }

    /**
     * Same lazy parse as getNotebookBuilder, but as NoteContent; after a parse error it returns
     * null and the next call parses again.
     */
    private NoteContent.Builder getContentBuilder() {
        if (this.contentBuilder != null) {
            return this.contentBuilder;
        } else if (this.getContent() == null) {
            return null;
        } else {
            try {
                this.contentBuilder = NoteContent.parseFrom(this.getContent()).toBuilder();
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error("signal--", "NoteModel->getNoteContent: " + e.getMessage());
            }

            return this.contentBuilder;
        }
    }

    /**
     * Starts every download at once and blocks the calling thread until each one has reported
     * success or failure. Returns false if any download failed with a code other than 8. An empty
     * list returns true without waiting.
     */
    private boolean downloadFiles(List<Attachment> fetchTasks, Map<String, String> fileMapping, List<RowNoteAttachment> rowAttachments) {
        if (fetchTasks.size() > 0) {
            // The latch count equals the task count, and each callback counts down exactly once,
            // so await returns after every download has reported.
            CountDownLatch signal = new CountDownLatch(fetchTasks.size());
            AtomicBoolean fail = new AtomicBoolean();

            for (Attachment file : fetchTasks) {
                FileTranslateHelper.startDownload(this.noteData.getRowId(), file.getUrl(), file.getDescription(), new FileDownloadListener.Callback() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        signal.countDown();
                    }

                    @Override
                    public void onFail(DownloadTask task, int errcode, String reason) {
                        // Error code 8 does not fail the whole download
                        if (errcode == 8) {
                            // When the failed file's local path is not a key of fileMapping, the
                            // row attachment with that local path has its remote url cleared. When
                            // the path is a key, removing it keeps uploadFiles from resolving that
                            // entry.
                            if (!TextUtils.isEmpty(task.getLocalPath()) && fileMapping.remove(task.getLocalPath()) == null) {
                                for (RowNoteAttachment rowAttachment : rowAttachments) {
                                    if (TextUtils.equals(task.getLocalPath(), rowAttachment.getLocalPath())) {
                                        rowAttachment.setRemoteUrl((String)null);
                                        break;
                                    }
                                }
                            }
                        } else {
                            fail.set(true);
                        }

                        signal.countDown();
                    }
                });
            }

            try {
                // An interrupt ends the wait early and is swallowed; the result then reflects only
                // the failures reported so far.
                signal.await();
            } catch (InterruptedException e) {
            }

            return !fail.get();
        } else {
            return true;
        }
    }

    /**
     * For notes only, rebuilds the attachment and media lists of the content from its file id
     * mapping. It loads the row attachments for the mapped keys and fetches their cloud records,
     * then downloads any record whose state is not 2. Each mapped key is matched to an image file
     * and an optional thumbnail, its mapping value becomes the cloud file name, and a Content
     * entry is added. Finally the row attachments are saved and the proto is written to the
     * digest. It returns true only when the downloads fail, and then the digest is left unchanged.
     */
    public boolean uploadFiles() {
        if (!this.isNotebook()) {
            try {
                // Parses the digest directly when nothing is cached; a parse error is caught below
                // and only logged.
                if (this.contentBuilder == null) {
                    this.contentBuilder = NoteContent.parseFrom(this.noteData.getDigest()).toBuilder();
                }

                // Both lists are cleared because they are rebuilt in full from the mapping below;
                // keeping them would duplicate entries.
                this.contentBuilder.clearAttachment().clearMedia();
                // Copied because a protobuf map getter returns an unmodifiable view, and this map
                // is edited below.
                Map<String, String> fileMapping = new HashMap(this.contentBuilder.getFileIdMappingMap());
                if (fileMapping.size() > 0) {
                    List<RowNoteAttachment> rowAttachments = com.im.notebook.Logic.NoteAttachmentStore.getAttachments(getUserId(), this.getLocalId(), fileMapping.keySet());
                    if (rowAttachments.size() > 0) {
                        Map<String, RowNoteAttachment> keyedAttachments = this.indexFilesByKey(rowAttachments);
                        List<Attachment> cloudFiles = FileTranslateHelper.getFilesById(keyedAttachments.keySet());
                        List<Attachment> fetchTasks = new ArrayList(cloudFiles.size());

                        for (Attachment cloudFile : cloudFiles) {
                            // Records already in state 2 are not downloaded again.
                            if (cloudFile.getState() != 2) {
                                fetchTasks.add(cloudFile);
                            }
                        }

                        if (!this.downloadFiles(fetchTasks, fileMapping, rowAttachments)) {
                            return true;
                        }

                        // Replacing the value of an existing key is not a structural change to a
                        // HashMap, so the put inside this loop does not disturb the iteration.
                        for (String path : fileMapping.keySet()) {
                            RowNoteAttachment attachment = keyedAttachments.get(path);
                            if (attachment == null) {
                                continue;
                            }

                            // When the row has a local path or remote url, the search below also
                            // looks for a thumbnail record for it.
                            boolean hasRemote = !TextUtils.isEmpty(attachment.getLocalPath()) || !TextUtils.isEmpty(attachment.getRemoteUrl());
                            Attachment thumbFile = null;
                            Attachment imageFile = null;

                            // An image record is one whose description or file name equals the
                            // mapping key. A thumbnail record is one whose description equals the
                            // row's local path or whose file name equals its thumbnail path. The
                            // image test runs first, and the loop stops once the image is found
                            // and either no thumbnail is wanted or the thumbnail is also found.
                            for (Attachment cloudFile : cloudFiles) {
                                if (imageFile == null && (TextUtils.equals(path, cloudFile.getDescription()) || TextUtils.equals(path, cloudFile.getFileName()))) {
                                    if (hasRemote && thumbFile == null) {
                                        imageFile = cloudFile;
                                    } else {
                                        imageFile = cloudFile;
                                        break;
                                    }
                                } else if (hasRemote && thumbFile == null && (TextUtils.equals(attachment.getLocalPath(), cloudFile.getDescription()) || TextUtils.equals(attachment.getThumbnailPath(), cloudFile.getFileName()))) {
                                    thumbFile = cloudFile;
                                    if (imageFile != null) {
                                        break;
                                    }
                                }
                            }

                            // The exception leaves uploadFiles without being caught, because only
                            // protobuf parse errors are caught, so nothing is written for the
                            // note.
                            if (imageFile == null || TextUtils.isEmpty(imageFile.getFileName())) {
                                throw new NullPointerException();
                            }

                            // A row without a thumbnail path takes the resolved image file name.
                            if (TextUtils.isEmpty(attachment.getThumbnailPath())) {
                                attachment.setThumbnailPath(imageFile.getFileName());
                            }

                            fileMapping.put(path, imageFile.getFileName());
                            this.addMediaContent(attachment, this.toFileInfoBuilder(imageFile), this.buildThumb(thumbFile, attachment));
                        }

                        // Saves the thumbnail paths and remote urls filled in by this loop and by
                        // buildThumb.
                        com.im.notebook.Logic.NoteAttachmentStore.updateAttachmentsOnly(getUserId(), rowAttachments);
                    } else {
                        // No row attachments were found, so every mapping entry is dropped.
                        fileMapping.clear();
                    }
                }

                this.contentBuilder.putAllFileIdMapping(fileMapping);
                this.setContentBytes(this.contentBuilder.build().toByteArray());
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error("signal--", "NoteModel->checkUploadFile: " + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Source type 0 adds a file attachment, 1 a video and 2 an image; any other type adds nothing.
     * Width and height come from the row's duration and fileSize columns, where collectFiles
     * stores them. It needs contentBuilder to be set, which uploadFiles does beforehand.
     */
    private void addMediaContent(@NonNull RowNoteAttachment attachment, @NonNull FileInfo.Builder imageFile, @Nullable FileThumb.Builder thumbFile) {
        Content.Builder content = Content.newBuilder();
        switch(attachment.getSourceType()) {
            case 0:
                content.setFile(File.newBuilder().setAttachFile(imageFile));
                this.contentBuilder.addAttachment(content);
                break;
            case 1:
                Video.Builder video = Video.newBuilder().setWidth(attachment.getDuration()).setHeight(attachment.getFileSize()).setVideoFile(imageFile);
                if (thumbFile != null) {
                    video.setThumb(thumbFile);
                }

                content.setVideo(video);
                this.contentBuilder.addMedia(content);
                break;
            case 2:
                Image.Builder image = Image.newBuilder().setWidth(attachment.getDuration()).setHeight(attachment.getFileSize()).setImageFile(imageFile);
                if (thumbFile != null) {
                    image.setThumb(thumbFile);
                }

                content.setImage(image);
                this.contentBuilder.addMedia(content);
                break;
            default:
                break;
        }

    }

    /**
     * For each Content it gathers the thumbnail and main FileInfo, adds a RowNoteAttachment keyed
     * by file id in thumbnailPath, and marks the row archived for file, video and audio. When the
     * category is empty, the first image or video thumbnail (or else the image) becomes the cover.
     * For example, an image with thumb t1 and image i1 sets the category to t1 and adds a row with
     * thumbnailPath i1, remoteUrl t1 and attachType 1. Every FileInfo also becomes an Attachment
     * record.
     */
    private void collectFiles(Map<String, String> fileMapping, List<Attachment> collector, List<RowNoteAttachment> rowAttachments, List<Content> files) {
        for (Content content : files) {
            List<FileInfo> fileInfos = new ArrayList();
            boolean isCover = false;
            String thumbnailId = null;
            switch(content.getDataCase()) {
                case FILE:
                    File attachmentFile = content.getFile();
                    if (attachmentFile.hasAttachFile()) {
                        this.noteData.setArchived(true);
                        fileInfos.add(attachmentFile.getAttachFile());
                        // File rows carry only the file id; no source type is set.
                        rowAttachments.add((new RowNoteAttachment(this.getLocalId())).setThumbnailPath(attachmentFile.getAttachFile().getId()));
                    }
                    break;
                case IMAGE:
                    Image imageFile = content.getImage();
                    if (imageFile.hasThumb()) {
                        FileInfo thumb = imageFile.getThumb().getThumbFile();
                        fileInfos.add(thumb);
                        thumbnailId = thumb.getId();
                        if (TextUtils.isEmpty(this.noteData.getCategory())) {
                            isCover = true;
                            this.noteData.setCategory(thumb.getId());
                        }
                    }

                    if (imageFile.hasImageFile()) {
                        FileInfo image = imageFile.getImageFile();
                        fileInfos.add(image);
                        if (TextUtils.isEmpty(this.noteData.getCategory())) {
                            isCover = true;
                            this.noteData.setCategory(image.getId());
                        }

                        // Width goes into duration and height into fileSize, and source type 2
                        // matches the image case of addMediaContent.
                        rowAttachments.add((new RowNoteAttachment(this.getLocalId())).setThumbnailPath(image.getId()).setRemoteUrl(thumbnailId).setAttachType(isCover ? 1 : 0).setDuration(imageFile.getWidth()).setFileSize(imageFile.getHeight()).setSourceType(2));
                    }
                    break;
                case VIDEO:
                    Video videoFile = content.getVideo();
                    if (videoFile.hasThumb()) {
                        FileInfo thumb = videoFile.getThumb().getThumbFile();
                        fileInfos.add(thumb);
                        if (TextUtils.isEmpty(this.noteData.getCategory())) {
                            isCover = true;
                            this.noteData.setCategory(thumb.getId());
                        }

                        thumbnailId = thumb.getId();
                    }

                    if (videoFile.hasVideoFile()) {
                        this.noteData.setArchived(true);
                        fileInfos.add(videoFile.getVideoFile());
                        // Video rows use source type 1, which addMediaContent turns back into a
                        // Video entry.
                        rowAttachments.add((new RowNoteAttachment(this.getLocalId())).setThumbnailPath(videoFile.getVideoFile().getId()).setRemoteUrl(thumbnailId).setAttachType(isCover ? 1 : 0).setDuration(videoFile.getWidth()).setFileSize(videoFile.getHeight()).setSourceType(1));
                    }
                    break;
                case AUDIO:
                    Audio audio = content.getAudio();
                    if (audio.hasAudioFile()) {
                        this.noteData.setArchived(true);
                        fileInfos.add(audio.getAudioFile());
                        rowAttachments.add((new RowNoteAttachment(this.getLocalId())).setThumbnailPath(audio.getAudioFile().getId()));
                    }
                    break;
                default:
                    break;
            }

            // Field mapping: name to tag, key to preview, id to fileName, size to createTime and
            // checksum to thumbnail; toFileInfoBuilder reverses it.
            for (FileInfo file : fileInfos) {
                Attachment attachmentRecordDB = new Attachment();
                attachmentRecordDB.setTag(file.getName());
                attachmentRecordDB.setPreview(file.getKey().toByteArray());
                attachmentRecordDB.setFileName(file.getId());
                attachmentRecordDB.setCreateTime(file.getSize());
                attachmentRecordDB.setThumbnail(file.getChecksum().toByteArray());

                // Reverse lookup: the description becomes the first mapping key whose value equals
                // this file id, or stays unset.
                for (Map.Entry<String, String> entry : fileMapping.entrySet()) {
                    if (entry.getValue().equals(file.getId())) {
                        attachmentRecordDB.setDescription(entry.getKey());
                        break;
                    }
                }

                attachmentRecordDB.setStatus(ATTACH_INFO_DONE);
                collector.add(attachmentRecordDB);
            }
        }

    }

    /**
     * Reverses the field mapping used by collectFiles. Optional fields are set only when present
     * because protobuf setters reject null.
     */
    @NonNull
    private FileInfo.Builder toFileInfoBuilder(@NonNull Attachment taskInfoFile) {
        FileInfo.Builder builder = FileInfo.newBuilder().setId(taskInfoFile.getFileName()).setSize(taskInfoFile.getCreateTime());
        if (taskInfoFile.getThumbnail() != null) {
            builder.setChecksum(ByteString.copyFrom(taskInfoFile.getThumbnail()));
        }

        if (taskInfoFile.getPreview() != null) {
            builder.setKey(ByteString.copyFrom(taskInfoFile.getPreview()));
        }

        if (!TextUtils.isEmpty(taskInfoFile.getTag())) {
            builder.setName(taskInfoFile.getTag());
        }

        return builder;
    }

    /**
     * Returns null when there is no thumbnail record or it has no file name. Otherwise it also
     * stores the thumbnail file name as the row's remote url when that is empty, matching
     * collectFiles, which keeps the thumbnail id there.
     */
    @Nullable
    private FileThumb.Builder buildThumb(Attachment taskInfoFile, RowNoteAttachment rowAttachment) {
        FileThumb.Builder builder = null;
        if (taskInfoFile != null && !TextUtils.isEmpty(taskInfoFile.getFileName())) {
            if (TextUtils.isEmpty(rowAttachment.getRemoteUrl())) {
                rowAttachment.setRemoteUrl(taskInfoFile.getFileName());
            }

            builder = FileThumb.newBuilder();
            builder.setThumbFile(this.toFileInfoBuilder(taskInfoFile));
        }

        return builder;
    }

    /**
     * Sets the key only when the row has none, so later calls with a different key are ignored,
     * and then tries to decrypt.
     */
    public void initSecureKey(byte[] secureKey) {
        if (this.noteData.getPayload() == null) {
            this.noteData.setPayload(secureKey);
            this.decryptIfNeeded();
        }

    }

    /**
     * Uses the row's own key and throws on any crypto failure; decryptIfNeeded catches it.
     */
    private byte[] decryptBytes(byte[] payload) throws Exception {
        return AesUtils.getCbcDecryptCipher(this.noteData.getPayload()).doFinal(payload);
    }

    /**
     * Returns null when the cipher setup or encryption fails; getEncryptedContent and
     * getEncryptedName pass that null on.
     */
    private byte[] encryptBytes(byte[] data) {
        try {
            return AesUtils.getCbcEncryptCipher(this.noteData.getPayload()).doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            LogUtils.debug("signal--", "getEncryptedNoteContent: " + e.getMessage());
            return null;
        }
    }

    /**
     * Replaces the digest with its plain form in place. Only the ready flag set afterwards keeps
     * decryptIfNeeded from decrypting the bytes a second time.
     */
    private void decryptAndStore() throws Exception {
        this.setContentBytes(this.decryptBytes(this.getContent()));
    }

    /**
     * Prefers the encrypted secureName, decrypted with the row key and decoded with the platform
     * charset, and falls back to the plain name.
     */
    private void decryptNotebookName() throws Exception {
        if (this.getNotebookBuilder() != null) {
            String title;
            if (!this.getNotebookBuilder().getSecureName().isEmpty()) {
                byte[] payload = this.decryptBytes(this.getNotebookBuilder().getSecureName().toByteArray());
                title = new String(payload);
            } else {
                title = this.getNotebookBuilder().getName();
            }

            this.setTitle(title);
        }

    }

    /**
     * Returns (unlocked, plainTextChanged). It decrypts the text with the given key, requires the
     * ENCRYPTED_HEADER prefix, strips it, and stores the result as the row's plain text when it
     * differs. A wrong key usually gives BadPaddingException or a prefix mismatch, both returning
     * (false,false). The right key with the same text already cached gives (true,false).
     */
    public Pair<Boolean, Boolean> decryptWithHeader(byte[] secureKey, boolean keepNote) {
        try {
            if (this.getContentBuilder() == null) {
                return new Pair(false, false);
            }

            byte[] decrypted = AesUtils.getCbcDecryptCipher(secureKey).doFinal(this.getContentBuilder().getText().toByteArray());
            // A result shorter than the header cannot carry it, so the key is rejected.
            if (decrypted.length < ENCRYPTED_HEADER.length) {
                return new Pair(false, false);
            }

            for(int i = 0; i < ENCRYPTED_HEADER.length; ++i) {
                if (decrypted[i] != ENCRYPTED_HEADER[i]) {
                    return new Pair(false, false);
                }
            }

            String originalContent = new String(Arrays.copyOfRange(decrypted, ENCRYPTED_HEADER.length, decrypted.length));
            boolean isChanged = false;
            if (!originalContent.equals(this.noteData.getSourceUrl())) {
                this.noteData.setSourceUrl(originalContent);
                isChanged = true;
            }

            // keepNote removes the lock for good: the plain text goes back into the proto, the
            // secured flags and password tip are cleared, and the digest is rewritten.
            if (keepNote) {
                this.getContentBuilder().setText(ByteString.copyFrom(Arrays.copyOfRange(decrypted, ENCRYPTED_HEADER.length, decrypted.length)));
                this.getContentBuilder().setSecured(false);
                this.setPasswordTip2("");
                this.setSecured2(false);
                this.setContentBytes(this.getContentBuilder().build().toByteArray());
            }

            return new Pair(true, isChanged);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            LogUtils.debug("signal--", "encryptNote: ");
            return new Pair(false, false);
        }
    }

    /**
     * Runs only while the row is not ready and has both a key and a digest. Notebooks get only
     * their name decrypted; for notes the digest is decrypted, reparsed and copied into the row.
     * The ready flag is set only when nothing threw, so after a failure the next call tries again.
     */
    public void decryptIfNeeded() {
        if (!this.noteData.isShared() && this.noteData.getPayload() != null && this.noteData.getDigest() != null) {
            try {
                if (this.isNotebook()) {
                    this.decryptNotebookName();
                } else {
                    this.decryptAndStore();
                    this.contentBuilder = NoteContent.parseFrom(this.getContent()).toBuilder();
                    this.setSecured2(this.contentBuilder.getSecured());
                    // Cleared so a locked note has no plain text; loadContentToModel refills it
                    // for unsecured notes, and decryptWithHeader refills it when a cached key
                    // works.
                    this.noteData.setSourceUrl((String)null);
                    // A per-note password key cached by the notebook manager, looked up by user id
                    // and local id, is tried without removing the lock.
                    if (this.isSecured() && ManagerRegistry.getNotebookManager(this.noteData.getRowId()).hasKey(this.getLocalId())) {
                        boolean unlocked = (Boolean)this.decryptWithHeader(ManagerRegistry.getNotebookManager(this.noteData.getRowId()).getCachedKey(this.getLocalId()), false).first;
                        if (!unlocked) {
                            // A cached key that fails the header check is replaced with null, so
                            // it is not tried again.
                            ManagerRegistry.getNotebookManager(this.noteData.getRowId()).putKey(this.getLocalId(), (byte[])null);
                        }
                    }

                    this.loadContentToModel();
                }

                this.setReady(true);
            } catch (Exception e) {
                LogUtils.debug("signal--", "checkNeedDecrypt: " + e.getMessage());
            }

        }
    }

    /**
     * Copies the parsed content into row fields: the title (a placeholder when empty), the
     * password tip, and the plain text for unsecured notes. It then recomputes the archived flag
     * and cover from media first, then attachments, and stores the collected attachment rows and
     * file records.
     */
    private void loadContentToModel() {
        String noteName = this.getContentBuilder().getTitle();
        if (TextUtils.isEmpty(noteName)) {
            noteName = ApplicationUtil.getResString(R.string.note_no_name);
        }

        // Reset here because collectFiles only sets it, for file, video and audio entries.
        this.noteData.setArchived(false);
        this.noteData.setExtra(this.getContentBuilder().getPasswordTip());
        this.noteData.setImageUrl(noteName);
        if (!this.isSecured()) {
            String noteContent = new String(this.getContentBuilder().getText().toByteArray());
            this.noteData.setSourceUrl(noteContent);
        }

        // Cleared so collectFiles picks the first media thumbnail or image as the new cover.
        this.setCoverFileId((String)null);
        // The capacity is only a size estimate; each media or attachment entry can add two
        // records.
        List<Attachment> fileRecords = new ArrayList(this.getContentBuilder().getMediaCount() + this.getContentBuilder().getAttachmentCount());
        List<RowNoteAttachment> rowAttachments = new ArrayList();
        this.collectFiles(this.getContentBuilder().getFileIdMappingMap(), fileRecords, rowAttachments, this.getContentBuilder().getMediaList());
        this.collectFiles(this.getContentBuilder().getFileIdMappingMap(), fileRecords, rowAttachments, this.getContentBuilder().getAttachmentList());
        com.im.notebook.Logic.NoteAttachmentStore.mergeAttachments(this.getUserId(), this.getLocalId(), rowAttachments);
        FileTranslateHelper.saveFileRecordList(fileRecords);
    }

    /**
     * The hash is stored before parsing, so a failed parse still counts this JSON as applied.
     */
    private void setWebContent(String content, int contentHash) {
        this.contentHash = contentHash;
        this.parseWebNote(content);
    }

    /**
     * Parses unconditionally, unlike updateContentHash.
     */
    public void updateFromWebJson(String jsonStr) {
        this.setWebContent(jsonStr, jsonStr.hashCode());
    }

    public String getWebNoteJson() {
        return this.buildWebNoteJson();
    }

    /**
     * Builds the web editor JSON from the row's plain text, local id and title, plus media,
     * attachments and file mapping converted from the content proto. For a secured note that has
     * not been unlocked, the content is whatever sourceUrl holds, which decryptIfNeeded sets to
     * null.
     */
    private String buildWebNoteJson() {
        WebNoteEntity webNoteEntity = new WebNoteEntity();
        webNoteEntity.content = this.noteData.getSourceUrl();
        webNoteEntity.id = this.noteData.getContent();
        webNoteEntity.title = this.noteData.getImageUrl();
        webNoteEntity.medias = WebUtil.parseServerMedias2WebMedias(this.getContentBuilder().getMediaList());
        webNoteEntity.attachFiles = WebUtil.parseServerAttachs2WebAttachs(this.getContentBuilder().getAttachmentList());
        webNoteEntity.mapfiles = new HashMap(this.getContentBuilder().getFileIdMappingMap());
        return GsonUtils.toJson(webNoteEntity);
    }

    /**
     * Rebuilds the content proto from web editor JSON: the title (a placeholder when empty), the
     * text and the secured flag. A locked note is encrypted with the cached key. It recomputes the
     * archived flag and cover from the medias and attachFiles, and records each file id with an
     * empty mapping value, which uploadFiles resolves later. A parse error is logged, and whatever
     * was built is still written to the digest.
     */
    private void parseWebNote(String jsonStr) {
        if (this.getContentBuilder() == null) {
            this.contentBuilder = NoteContent.newBuilder();
        } else {
            // clear() drops every field, including the file mapping, so files missing from the
            // JSON leave the content.
            this.contentBuilder.clear();
        }

        // The password tip is restored because clear() removed it.
        if (!TextUtils.isEmpty(this.getPasswordTip2())) {
            this.contentBuilder.setPasswordTip(this.getPasswordTip2());
        }

        try {
            WebNoteEntity noteJson = WebUtil.parseNoteEntity(jsonStr);
            this.setCoverFileId((String)null);
            if (noteJson != null) {
                if (TextUtils.isEmpty(noteJson.title)) {
                    noteJson.title = ApplicationUtil.getResString(R.string.note_no_name);
                }

                this.contentBuilder.setTitle(noteJson.title);
                this.setTitle(noteJson.title);
                this.noteData.setSourceUrl(noteJson.content);
                if (!TextUtils.isEmpty(noteJson.content)) {
                    this.contentBuilder.setText(ByteString.copyFrom(noteJson.content.getBytes()));
                } else {
                    this.contentBuilder.clearText();
                }

                this.contentBuilder.setSecured(this.isSecured());
                if (this.isSecured()) {
                    if (!ManagerRegistry.getNotebookManager(this.noteData.getRowId()).hasKey(this.getLocalId())) {
                        LogUtils.debug("signal--", "parseToPb: unlock note before update!");
                        // Returning here skips the final write, so the digest keeps its previous
                        // bytes while the builder and the row's title and plain text already hold
                        // the new values.
                        return;
                    }

                    // encryptContent writes the digest itself; the final write below serializes
                    // again after the file mapping is added.
                    this.encryptContent(ManagerRegistry.getNotebookManager(this.noteData.getRowId()).getCachedKey(this.getLocalId()));
                }

                this.noteData.setArchived(false);
                Map<String, String> fileMappingCache = new HashMap();

                for (String media : noteJson.medias != null ? noteJson.medias : new ArrayList<String>()) {
                    BaseAttachEntity attachEntity = WebUtil.parseMediaUrl(media);
                    // Empty value marks the file id as not yet resolved to a cloud file name.
                    fileMappingCache.put(attachEntity.mFileId, "");
                    // The first image supplies the cover directly. A video marks the note
                    // archived, and when no cover is set it takes the cover from the stored row's
                    // mimeType, or else its thumbnailPath.
                    if ("image".equals(attachEntity.mType)) {
                        if (TextUtils.isEmpty(this.getCoverFileId())) {
                            this.setCoverFileId(attachEntity.mFileId);
                        }
                    } else if ("video".equals(attachEntity.mType)) {
                        this.noteData.setArchived(true);
                        if (TextUtils.isEmpty(this.getCoverFileId())) {
                            RowNoteAttachment rowAttachment = com.im.notebook.Logic.NoteAttachmentStore.getAttachment(this.getUserId(), this.getLocalId(), attachEntity.mFileId);
                            if (rowAttachment != null) {
                                if (!TextUtils.isEmpty(rowAttachment.getMimeType())) {
                                    this.setCoverFileId(rowAttachment.getMimeType());
                                } else if (!TextUtils.isEmpty(rowAttachment.getThumbnailPath())) {
                                    this.setCoverFileId(rowAttachment.getThumbnailPath());
                                }
                            }
                        }
                    }
                }

                List<WebNoteAttachEntity> attachFiles = noteJson.attachFiles;
                if (attachFiles != null) {
                    if (attachFiles.size() > 0) {
                        this.noteData.setArchived(true);
                    }

                    for (WebNoteAttachEntity attach : attachFiles) {
                        fileMappingCache.put(attach.id, "");
                        // Only attachments with a previewable extension can supply a cover, taken
                        // from the row's remote url, which holds the thumbnail id, or else its
                        // local path.
                        boolean canPreview = FileOpenUtil.isPreviewable(FileUtil.getFileExtension(attach.name));
                        if (TextUtils.isEmpty(this.getCoverFileId()) && canPreview) {
                            RowNoteAttachment attachRow = com.im.notebook.Logic.NoteAttachmentStore.getAttachment(this.getUserId(), this.getLocalId(), attach.id);
                            if (attachRow != null) {
                                if (!TextUtils.isEmpty(attachRow.getRemoteUrl())) {
                                    this.setCoverFileId(attachRow.getRemoteUrl());
                                } else if (!TextUtils.isEmpty(attachRow.getLocalPath())) {
                                    this.setCoverFileId(attachRow.getLocalPath());
                                }
                            }
                        }
                    }
                }

                this.contentBuilder.putAllFileIdMapping(fileMappingCache);
            }
        } catch (Exception e) {
            LogUtils.logException("signal--NoteModel->parseToPb", e);
        }

        // Also runs when the JSON failed to parse or gave null, in which case the digest holds at
        // most the password tip.
        this.setContentBytes(this.contentBuilder.build().toByteArray());
    }

    /**
     * Indexes each attachment under each of its non-empty thumbnailPath, mimeType, remoteUrl and
     * localPath values, so any one of them finds it. A later attachment with the same value
     * replaces an earlier one.
     */
    private Map<String, RowNoteAttachment> indexFilesByKey(List<RowNoteAttachment> rowAttachmentList) {
        Map<String, RowNoteAttachment> keyedAttachments = new HashMap();

        for (RowNoteAttachment attachment : rowAttachmentList) {
            if (!TextUtils.isEmpty(attachment.getThumbnailPath())) {
                keyedAttachments.put(attachment.getThumbnailPath(), attachment);
            }

            if (!TextUtils.isEmpty(attachment.getMimeType())) {
                keyedAttachments.put(attachment.getMimeType(), attachment);
            }

            if (!TextUtils.isEmpty(attachment.getRemoteUrl())) {
                keyedAttachments.put(attachment.getRemoteUrl(), attachment);
            }

            if (!TextUtils.isEmpty(attachment.getLocalPath())) {
                keyedAttachments.put(attachment.getLocalPath(), attachment);
            }
        }

        return keyedAttachments;
    }

    /**
     * Wraps the node id and the row key in a SecureKeys message, typed NOTE for notes and
     * NOTE_BOOK otherwise, and asks the account's SignalManager for the device messages that carry
     * it. A null result becomes an Exception.
     */
    public List<DeviceMessage> getDeviceMessages() throws Exception {
        if (this.noteData.getPosition() == 1) {
            byte[] deviceMessages = SecureKeys.newBuilder().addKeys(SecureKey.newBuilder().setId(this.noteData.getSummary()).setKey(ByteString.copyFrom(this.noteData.getPayload())).setType(SecureKey.Type.NOTE)).build().toByteArray();
            List<DeviceMessage> result = SignalManager.getInstance(this.noteData.getRowId()).getSecureKeyDeviceMessage(this.noteData.getRowId(), deviceMessages);
            if (result == null) {
                throw new Exception("error getCreateDeviceMessages ");
            } else {
                return result;
            }
        } else {
            byte[] deviceMessages = SecureKeys.newBuilder().addKeys(SecureKey.newBuilder().setId(this.noteData.getSummary()).setKey(ByteString.copyFrom(this.noteData.getPayload())).setType(SecureKey.Type.NOTE_BOOK)).build().toByteArray();
            List<DeviceMessage> result = SignalManager.getInstance(this.noteData.getRowId()).getSecureKeyDeviceMessage(this.noteData.getRowId(), deviceMessages);
            if (result == null) {
                throw new Exception("error getCreateDeviceMessages ");
            } else {
                return result;
            }
        }
    }

    /**
     * Encrypts the digest, which holds plain proto bytes after decryption, with the row key;
     * returns null when encryption fails.
     */
    public byte[] getEncryptedContent() {
        return this.encryptBytes(this.noteData.getDigest());
    }

    public String getCoverFileId() {
        return this.noteData.getCategory();
    }

    /**
     * Uses the status column, which getColor also reads and toNodeProto sends as the notebook
     * color.
     */
    public void setSyncFlag(int syncFlag) {
        this.noteData.setStatus(syncFlag);
    }

    /**
     * Returns null when the row has no key; otherwise the title is encrypted as platform-charset
     * bytes.
     */
    public byte[] getEncryptedName() {
        return this.noteData.getPayload() != null ? this.encryptBytes(this.noteData.getImageUrl().getBytes()) : null;
    }

    public void setLocalId(String localId) {
        this.noteData.setContent(localId);
    }

    public void setContentBytes(byte[] content) {
        this.noteData.setDigest(content);
    }

    public void setTitle(String title) {
        this.noteData.setImageUrl(title);
    }

    public void setSecured2(boolean secured) {
        this.noteData.setEncrypted(secured);
    }

    /**
     * Writes both updateTime and lastReadTime, so getTimeStamp returns this value.
     */
    public void setModifiedTime(long modifiedTime) {
        this.noteData.setUpdateTime(modifiedTime);
        this.setUpdatedAt(modifiedTime);
    }

    /**
     * Clearing every action resets the state to idle, which notifies listeners when the state
     * changes.
     */
    public void setActionFlags(int actionFlags) {
        this.noteData.setType(actionFlags);
        if (actionFlags == 0) {
            this.setState(0);
        }

    }

    public int getType() {
        return this.noteData.getPosition();
    }

    public void setUpdateState(int updateState) {
        this.noteData.setPosition(updateState);
    }

    /**
     * Lint check limiting action arguments to bit positions 0 to 4.
     */
    @IntDef({0, 1, 2, 3, 4})
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionType {
    }

    /**
     * Notes become a Note with formatVer from priority, the encrypted content, traceId from the
     * title column and lastUpdatedBy from thumbnail. Notebooks become a Notebook with the
     * encrypted name, the color from status and the pinned ids. Any other type throws. The parent
     * id is added when present, and the node id always is.
     */
    public NoteNode toNodeProto() throws Exception {
        NoteNode.Builder node = NoteNode.newBuilder();
        if (this.getType() == 1) {
            Note.Builder noteBuilder = Note.newBuilder().setFormatVer(this.noteData.getPriority());
            if (this.noteData.getDigest() != null) {
                noteBuilder.setContent(ByteString.copyFrom(this.getEncryptedContent()));
            }

            if (!TextUtils.isEmpty(this.noteData.getTitle())) {
                noteBuilder.setTraceId(this.noteData.getTitle());
            }

            if (!TextUtils.isEmpty(this.noteData.getThumbnail())) {
                noteBuilder.setLastUpdatedBy(this.noteData.getThumbnail());
            }

            node.setNote(noteBuilder);
        } else {
            if (this.getType() != 2) {
                throw new Exception("type is error!");
            }

            Notebook.Builder notebookBuilder = Notebook.newBuilder().setSecureName(ByteString.copyFrom(this.getEncryptedName())).setColor(this.noteData.getStatus()).setPinnedNodes(this.buildPinnedNodes());
            node.setNotebook(notebookBuilder);
        }

        if (!TextUtils.isEmpty(this.noteData.getAuthorId())) {
            node.setPid(this.noteData.getAuthorId());
        }

        node.setNodeId(this.noteData.getSummary());
        return node.build();
    }

    /**
     * Returns the sync time, not the local update time, which getSyncedTime returns.
     */
    public long getUpdateTime() {
        return this.noteData.getSyncTime();
    }

    public void setSyncTime(long syncTime) {
        this.noteData.setSyncTime(syncTime);
    }

    public void setCreateTime(long createTime) {
        this.noteData.setCreateTime(createTime);
    }

    public String getParentId() {
        return this.noteData.getAuthorId();
    }

    public String getPid() {
        return this.noteData.getAuthorId();
    }

    public String getNodeId() {
        return this.noteData.getSummary();
    }

    public int getColor() {
        return this.noteData.getStatus();
    }

    public boolean isSame(String uuid) {
        return TextUtils.equals(this.noteData.getUuid(), uuid);
    }

    public boolean hasDeviceId() {
        return !TextUtils.isEmpty(this.noteData.getUuid());
    }

    /**
     * Collects the pinned ids (the first of each pair) in list order, skipping null and the
     * literal "null" that savePinnedPairs writes for a null id. addPinnedPair inserts at the
     * front, so the newest pin comes first.
     */
    public PinnedNodes buildPinnedNodes() {
        List<String> ids = new ArrayList();

        for (Pair<String, String> pair : this.getPinnedPairs()) {
            if (pair.first != null && !TextUtils.equals("null", (CharSequence)pair.first)) {
                ids.add((String)pair.first);
            }
        }

        return PinnedNodes.newBuilder().addAllIds(ids).build();
    }

    public int getState() {
        return this.state;
    }

    public int getVersionNum() {
        return this.noteData.getVersion();
    }

    public void setSyncVersion(int syncVersion) {
        this.noteData.setVersion(syncVersion);
    }

    /**
     * Only a real change fires event 2, which scheduleNotify sends to listeners at once without
     * coalescing.
     */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            this.scheduleNotify(2);
        }

    }

    /**
     * Updates the row and the parsed content when present; the digest is not rewritten here.
     */
    public void setPasswordTip2(String tip) {
        this.noteData.setExtra(tip);
        if (this.getContentBuilder() != null) {
            this.getContentBuilder().setPasswordTip(tip);
        }

    }

    /**
     * Never null: a missing tip reads as "".
     */
    public String getPasswordTip2() {
        return TextUtils.isEmpty(this.noteData.getExtra()) ? "" : this.noteData.getExtra();
    }

    /**
     * Shares the pinned column with setSyncing and isSyncing.
     */
    public void setSecureFlag(boolean secureFlag) {
        this.noteData.setPinned(secureFlag);
    }

    public void setSyncing(boolean syncing) {
        if (this.noteData.isPinned() != syncing) {
            this.noteData.setPinned(syncing);
        }
    }

    /**
     * The skeleton is turned into a locale-specific pattern for the app's chosen locale before
     * formatting.
     */
    public CharSequence formatTime(long noteMillionSeconds) {
        String bestTime = DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(), "MMMdd,yyyy HH:mm");
        return DateFormat.format(bestTime, noteMillionSeconds);
    }

    /**
     * Writes the same column as setSecured2, so isSecured and isSecuredName always agree.
     */
    public void setSecuredName(boolean securedTitle) {
        this.noteData.setEncrypted(securedTitle);
    }

    public boolean isSecuredName() {
        return this.noteData.isEncrypted();
    }

    public byte[] getSecureKey() {
        return this.noteData.getPayload();
    }

    /**
     * Stored in the shared column; decryptIfNeeded skips rows where it is set, and isDirty reads
     * the same column.
     */
    public void setReady(boolean ready) {
        this.noteData.setShared(ready);
    }

    public List<String> getTagList() {
        List<String> tagList = new ArrayList();
        return tagList;
    }

    public void setDisplayName(CharSequence text) {
        this.displayName = text;
    }

    /**
     * Snapshot built from the title, parent id, parent local id, local id, web JSON, version,
     * update time and secured flag, with 1 passed as a fixed argument.
     */
    public SimpleNoteModel toSimpleModel() {
        return new SimpleNoteModel(this.noteData.getImageUrl(), this.noteData.getAuthorId(), this.noteData.getTags(), this.noteData.getContent(), this.getWebNoteJson(), this.noteData.getVersion(), 1, this.getUpdateTime(), this.isSecured());
    }

    public void setCoverFileId(String fileId) {
        this.noteData.setCategory(fileId);
    }

    public String getLocalId() {
        return this.noteData.getContent();
    }

    /**
     * Sets the node id returned by getNodeId; an empty value is ignored, so an existing id is
     * kept.
     */
    public void setSecureName2(String name) {
        if (!TextUtils.isEmpty(name)) {
            this.noteData.setSummary(name);
        }

    }

    public String getViewName() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Sets the parent local id returned by getParentLocalId; an empty value is ignored.
     */
    public void setSecureTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.noteData.setTags(title);
        }

    }

    public String getDeviceId() {
        return this.noteData.getUuid();
    }

    public void setDeviceId(String deviceId) {
        this.noteData.setUuid(deviceId);
    }

    public long getSyncedTime() {
        return this.noteData.getUpdateTime();
    }

    /**
     * Prefers lastReadTime and falls back to updateTime when it is still 0.
     */
    public long getTimeStamp() {
        return this.noteData.getLastReadTime() == 0L ? this.noteData.getUpdateTime() : this.noteData.getLastReadTime();
    }

    public void setUpdatedAt(long updatedAt) {
        this.noteData.setLastReadTime(updatedAt);
    }

    /**
     * Stores the value that getTraceId returns and toNodeProto sends as the note's traceId.
     */
    public void setSyncKey(String remoteId) {
        this.noteData.setTitle(remoteId);
    }

    public String getTraceId() {
        return this.noteData.getTitle();
    }

    public boolean isNote() {
        return this.noteData.getPosition() == 1;
    }

    public boolean isNotebook() {
        return this.noteData.getPosition() == 2;
    }

    public byte[] getContent() {
        return this.noteData.getDigest();
    }

    public String getPlainText() {
        return this.noteData.getSourceUrl();
    }

    public void setServerTime(long serverTime) {
        this.noteData.setCreateTime(serverTime);
    }

    public long getCreateTime() {
        return this.noteData.getCreateTime();
    }

    /**
     * Stored in priority, which getDataVersion returns and toNodeProto sends as formatVer.
     */
    public void setSourceType(int sourceType) {
        this.noteData.setPriority(sourceType);
    }

    public String getParentLocalId() {
        return this.noteData.getTags();
    }

    public void addAction(@ActionType int action) {
        // Sets one bit: ACTION_DELETE (2) on flags 0b1 gives 0b101.
        this.setActionFlags(this.getActionFlags() | 1 << action);
        LogUtils.debug("note--", "localId: " + this.getLocalId() + "  addAction: " + action + " byte:" + Integer.toBinaryString(this.getActionFlags()));
    }

    public void removeAction(@ActionType int action) {
        // Clears one bit: removing 2 from 0b101 gives 0b1; reaching 0 resets the state through
        // setActionFlags.
        this.setActionFlags(this.getActionFlags() & ~(1 << action));
        LogUtils.debug("note--", "localId: " + this.getLocalId() + " removeAction: " + action + " byte:" + Integer.toBinaryString(this.getActionFlags()));
    }

    public int getActionFlags() {
        return this.noteData.getType();
    }

    public boolean hasAction(@ActionType int action) {
        // The > 0 test works because bit positions 0 to 4 never reach the sign bit.
        return (1 << action & this.getActionFlags()) > 0;
    }

    public int getDataVersion() {
        return this.noteData.getPriority();
    }

    /**
     * Compares the local id with the trash id stored for this user.
     */
    public boolean isInTrash() {
        return TextUtils.equals(this.getLocalId(), NotePrefs.getTrashNoteId(this.getUserId()));
    }

    public boolean isDefaultFolder() {
        return TextUtils.equals(this.getLocalId(), NotePrefs.getRootNoteId(this.getUserId()));
    }

    public RowNote getNoteData() {
        return this.noteData;
    }

    public long getUserId() {
        return this.getNoteData().getRowId();
    }

    public void setEditor(String editor) {
        this.noteData.setThumbnail(editor);
    }

    public void setAuthor(String author) {
        if (!TextUtils.isEmpty(author)) {
            this.noteData.setAuthorId(author);
        }

    }

    /**
     * Newlines and carriage returns become spaces, and text longer than 100 characters is cut to
     * its first 100. Without plain text it returns a fixed marker when the parsed content has
     * attachments, and "" otherwise.
     */
    public String getPreviewText() {
        if (!TextUtils.isEmpty(this.noteData.getSourceUrl())) {
            String string = this.noteData.getSourceUrl().replaceAll("\n", " ").replaceAll("\r", " ");
            return string.length() > 100 ? string.substring(0, 100) : string;
        } else {
            StringBuilder str = new StringBuilder();
            if (this.getContentBuilder() != null && this.getContentBuilder().getAttachmentCount() > 0) {
                str.append("have  Attachment!");
            }

            return str.toString();
        }
    }

    @Override
    public String toString() {
        return "";
    }

    public String getLastUpdatedBy() {
        return this.noteData.getThumbnail();
    }

    /**
     * Compares the date strings of the timestamp and of now, so a note from today shows only its
     * time and an older one its date.
     */
    public String getFormattedTime() {
        long timeStamp = this.getTimeStamp();
        String timeFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), "HHmm");
        String dateNumberFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMdd");
        long today = System.currentTimeMillis();
        // Show only the time for today's notes, otherwise the date
        if (DateFormat.format(dateNumberFormat, timeStamp).equals(DateFormat.format(dateNumberFormat, today))) {
            return DateFormat.format(timeFormat, timeStamp).toString();
        } else {
            return DateFormat.format(dateNumberFormat, timeStamp).toString();
        }
    }

    /**
     * Removes every notebook child with the id, and scans note children only when no notebook
     * child matched. An id found in both lists is removed from the notebook list alone.
     */
    public synchronized void removeChildrenById(String localId) {
        boolean rootFolderChildrenRemoved = false;
        Iterator<NoteModel> iterator = this.notebookChildren.iterator();

        while(iterator.hasNext()) {
            NoteModel child = iterator.next();
            if (TextUtils.equals(child.getLocalId(), localId)) {
                iterator.remove();
                rootFolderChildrenRemoved = true;
            }
        }

        if (!rootFolderChildrenRemoved) {
            iterator = this.noteChildren.iterator();

            while(iterator.hasNext()) {
                NoteModel child = iterator.next();
                if (TextUtils.equals(child.getLocalId(), localId)) {
                    iterator.remove();
                }
            }
        }

    }

    /**
     * Each child is removed from the notebook list first, or else from the note list. List.remove
     * removes one occurrence, and since equals is not overridden, children match by identity.
     */
    public synchronized void removeChildren(List<NoteModel> children) {
        if (children != null) {
            for (NoteModel child : children) {
                if (!this.notebookChildren.remove(child)) {
                    this.noteChildren.remove(child);
                }
            }

        }
    }

    public synchronized void removeChild(NoteModel child) {
        if (child != null) {
            if (!this.notebookChildren.remove(child)) {
                this.noteChildren.remove(child);
            }
        }
    }

    /**
     * The list is chosen by isNotebook when the child is added; contains, which compares by
     * identity, keeps the same model from being added twice.
     */
    public synchronized void addChild(NoteModel child) {
        if (child.isNotebook()) {
            if (!this.notebookChildren.contains(child)) {
                this.notebookChildren.add(child);
            }
        } else if (!this.noteChildren.contains(child)) {
            this.noteChildren.add(child);
        }

    }

    /**
     * Duplicates are allowed; the list is created on first use.
     */
    public synchronized void addLinkedModel(NoteModel note) {
        if (this.linkedModels == null) {
            this.linkedModels = new ArrayList();
        }

        this.linkedModels.add(note);
    }

    public synchronized void clearLinkedModels() {
        if (this.linkedModels != null) {
            this.linkedModels.clear();
        }

    }

    /**
     * Returns the live list; reading it does not take the lock that the add and remove methods
     * hold.
     */
    public List<NoteModel> getNoteChildren() {
        return this.noteChildren;
    }

    public List<NoteModel> getNotebookChildren() {
        return this.notebookChildren;
    }

    public boolean isSecured() {
        return this.noteData.isEncrypted();
    }

    public synchronized List<NoteModel> getLinkedModels() {
        if (this.linkedModels == null) {
            this.linkedModels = new ArrayList();
        }

        return this.linkedModels;
    }

    /**
     * Returns a copy, notebooks first, so callers can iterate while children change.
     */
    public synchronized List<NoteModel> getAllChildren() {
        List<NoteModel> list = new ArrayList(this.notebookChildren);
        list.addAll(this.noteChildren);
        return list;
    }

    public int getChildCount() {
        return this.notebookChildren.size() + this.noteChildren.size();
    }

    /**
     * A listener already held by a live reference is not added again.
     */
    public void addListener(NoteEditListener listener) {
        synchronized(this.listeners) {
            for (WeakReference<NoteEditListener> ref : this.listeners) {
                if (ref.get() != null && ref.get() == listener) {
                    return;
                }
            }

            this.listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Prunes cleared references while searching and stops after removing the matching listener.
     */
    public void removeListener(NoteEditListener listener) {
        synchronized(this.listeners) {
            Iterator<WeakReference<NoteEditListener>> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                WeakReference<NoteEditListener> ref = iterator.next();
                if (ref.get() == null || ref.get() == listener) {
                    iterator.remove();
                    if (ref.get() == listener) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes the first pair pinned to the note and saves the list back even when nothing matched;
     * returns whether a pair was removed.
     */
    public boolean removePinnedPair(String noteId) {
        this.pinnedPairs = this.getPinnedPairs();
        boolean changed = false;
        Iterator<Pair<String, String>> iterator = this.pinnedPairs.iterator();

        while(iterator.hasNext()) {
            Pair<String, String> pinnedPair = iterator.next();
            if (TextUtils.equals((CharSequence)pinnedPair.second, noteId)) {
                iterator.remove();
                changed = true;
                break;
            }
        }

        this.savePinnedPairs(this.pinnedPairs);
        return changed;
    }

    /**
     * Does nothing when the note is already pinned; otherwise the new pair goes to the front and
     * the list is saved.
     */
    public void addPinnedPair(String pinnedId, String noteId) {
        this.pinnedPairs = this.getPinnedPairs();

        for (Pair<String, String> pinnedPair : this.pinnedPairs) {
            if (TextUtils.equals((CharSequence)pinnedPair.second, noteId)) {
                return;
            }
        }

        this.pinnedPairs.add(0, new Pair(pinnedId, noteId));
        this.savePinnedPairs(this.pinnedPairs);
    }

    /**
     * Keeps the caller's list as the cache by reference and saves it to the row.
     */
    public void setPinnedPairList(List<Pair<String, String>> pinnedPairList) {
        this.pinnedPairs = pinnedPairList;
        this.savePinnedPairs(this.pinnedPairs);
    }

    public void notifyRefresh() {
        this.scheduleNotify(1);
    }

    public void handlePinnedUpdate(String modifiedBy, String locationRaw) {
        this.getPinnedRaw();
    }

    /**
     * Reads the pinned column, which setSyncing and setSecureFlag write.
     */
    public boolean isSyncing() {
        return this.noteData.isPinned();
    }

    /**
     * Reads the ready flag set by setReady.
     */
    public boolean isDirty() {
        return this.noteData.isShared();
    }
}
