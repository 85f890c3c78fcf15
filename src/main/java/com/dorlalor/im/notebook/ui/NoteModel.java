/*
 * Wraps a stored RowNote row as either a note or a notebook and keeps two forms of a note's body
 * in step: a JSON string for the web editor and a protobuf NoteContent builder. parseToPb turns
 * the string into the builder and serialized row content, and parseToStr turns the builder back
 * into the string. Row content is AES/CBC-encrypted as a whole with the row key for transfer and
 * decrypted in place on receipt. A locked note's text is additionally encrypted with a separate
 * unlock key. The class also builds NoteNode and device-message protobufs for creation on the
 * server, and keeps the pinned-note list as a delimited string on the row.
 */
package com.dorlalor.im.notebook.ui;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;

import com.dorlalor.baselib.database.RowNote;
import com.dorlalor.baselib.utils.LogUtils;
import com.dorlalor.baselib.utils.ResUtils;
import com.dorlalor.baselib.utils.JsonUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.signal.SignalManager;
import com.dorlalor.im.common.media.file.fileupdownload.FileUpDownloadManager;
import com.dorlalor.im.common.media.file.fileupdownload.FileRecordManager;
import com.dorlalor.im.common.media.file.fileupdownload.FileRecord;
import com.dorlalor.im.core.event.EventCenter;
import com.dorlalor.im.main.AppSession;
import com.dorlalor.im.notebook.webcom.entity.WebNoteAttachEntity;
import com.dorlalor.im.notebook.webcom.entity.WebNoteEntity;
import com.dorlalor.im.notebook.webcom.entity.WebNoteMediaEntity;
import com.dorlalor.im.notebook.webcom.WebNoteUtils;
import com.dorlalor.im.setting.language.LocaleUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import enigma.DeviceMessage;
import enigma.Note;
import enigma.NoteNode;
import enigma.Notebook;
import enigma.PinnedNodes;
import enigma.SecureKey;
import enigma.SecureKeys;
import enigma.content.Content;
import enigma.content.FileInfo;
import enigma.content.Image;
import enigma.content.NoteContent;
import enigma.content.Video;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.whispersystems.libsignal.util.ByteUtil;

/**
 * Most state lives in the wrapped RowNote. The model itself holds only the parsed builder, an
 * in-memory child list, a status flag, search highlight text and a cached parse of the pinned
 * list.
 */
public class NoteModel implements Serializable {

    /**
     * Action codes stored on the row through setActionType and read back through getActionType.
     */
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_UPDATE = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_NONE = 0;

    /**
     * Row type values. generateCreatePb and getCreateDeviceMessages compare against the literals 1
     * and 2, which match these.
     */
    public static final int TYPE_NOTE = 1;
    public static final int TYPE_NOTEBOOK = 2;
    private static final int STATUS_NORMAL = 0;
    /**
     * Status is kept only in this object, not on the row, and is read and written through
     * synchronized accessors.
     */
    private static final int STATUS_UPDATTING = 1;

    private final RowNote mRowNote;
    private int mStatus = STATUS_NORMAL;

    /**
     * Children are added by addSubNote, and getSubNotes hands out this live list rather than a
     * copy.
     */
    private List<NoteModel> subNotes = new ArrayList<>();
    /**
     * Stays null for notebooks, and for notes whose content is absent or has not yet been
     * decrypted and parsed. Callers such as hasAttachFiles and getShowContent check for null.
     */
    private NoteContent.Builder mNoteContentBuilder;

    /**
     * For a note row with content, already-decrypted content is parsed directly; otherwise
     * checkNeedDecrypt is tried, which does nothing until a key is present. A protobuf parse
     * failure is swallowed, leaving the builder null.
     */
    public NoteModel(RowNote rowNote) {
        mRowNote = rowNote;
        try {
            if (!isNoteBook() && rowNote.getContent() != null) {
                if (mRowNote.isDecrypted()) {
                    mNoteContentBuilder = NoteContent.parseFrom(rowNote.getContent()).toBuilder();
                } else {
                    checkNeedDecrypt();
                }
            }
        } catch (InvalidProtocolBufferException e) {
        }
    }

    /**
     * The snapshot always passes TYPE_NOTE as its type, whatever the row's own type is.
     */
    public SimpleNoteModel getSimpleNoteModel() {
        return new SimpleNoteModel(mRowNote.getTitle(),
                mRowNote.getPid(),
                mRowNote.getLocalPid(),
                mRowNote.getNoteLocalId(),
                mRowNote.getContentStr(),
                mRowNote.getDeep(),
                TYPE_NOTE);
    }

    /**
     * 更新Content
     * @return 是否有更新
     */
    public boolean updateContentStr(String htmlContent) {
        // TextUtils.equals treats two nulls as equal, so passing null when the stored string is
        // also null reports no update and skips the protobuf rebuild.
        if (TextUtils.equals(htmlContent, mRowNote.getContentStr())) {
            return false;
        }
        setContentStr(htmlContent);
        return true;
    }

    public byte[] getSalt() {
        return mRowNote.getKey();
    }

    /**
     * The key is written only while the row has none, so later calls never replace it. Setting it
     * can immediately trigger decryption of content that arrived earlier.
     */
    public void setSalt(byte[] salt) {

        if (mRowNote.getKey() == null) {
            mRowNote.setKey(salt);
            checkNeedDecrypt();
        }

    }

    public byte[] getKey() {
        return mRowNote.getKey();
    }

    public byte[] getContent() {
        return mRowNote.getContent();
    }

    /**
     * Rebuilds the row's title and JSON content string from the builder. The caller must ensure
     * mNoteContentBuilder is non-null.
     */
    private void parseToStr() {
        WebNoteEntity webNoteEntity = new WebNoteEntity();
        String title = mNoteContentBuilder.getTitle();
        mRowNote.setTitle(title);

        // The text bytes are decoded with the platform default charset, the same one
        // String.getBytes uses in parseToPb.
        String content = new String(mNoteContentBuilder.getText().toByteArray());

        // For a locked note the builder text is ciphertext, so the previously known plain text is
        // kept and used in the JSON instead.
        if (!isLocked()){
            mRowNote.setPlainText(content);
        }
        webNoteEntity.content = mRowNote.getPlainText();
        webNoteEntity.id = mRowNote.getNoteId();
        webNoteEntity.title = title;
        webNoteEntity.medias = WebNoteUtils.toMediaList(mNoteContentBuilder.getMediaList());
        webNoteEntity.attachFiles = WebNoteUtils.toAttachList(mNoteContentBuilder.getAttachmentList());
        mRowNote.setContentStr(JsonUtils.toJson(webNoteEntity));
    }

    /**
     * Converts the JSON content string into the builder and, when every step succeeds, writes the
     * serialized builder to the row content. That content is plain protobuf bytes; encryption with
     * the row key is applied later by getEncryptedNoteContent.
     */
    private synchronized void parseToPb(){
        if (mNoteContentBuilder == null) mNoteContentBuilder = NoteContent.newBuilder();

        try {
            final WebNoteEntity webNoteEntity = WebNoteUtils.parseNote(getContentStr());
            if (webNoteEntity != null) {

                // An empty title is replaced with a localized default, and that default is written
                // back to the builder, the title and the local title.
                if (TextUtils.isEmpty(webNoteEntity.title)){
                    webNoteEntity.title = ResUtils.getString(R.string.note_no_name);
                }

                mNoteContentBuilder.setTitle(webNoteEntity.title);
                setTitle(webNoteEntity.title);
                setLocalTitle(webNoteEntity.title);

                // Plain text and title are stored on the row before any early return below. A
                // later abort therefore still leaves these fields updated while the row content
                // stays as it was.
                mRowNote.setPlainText(webNoteEntity.content);

                if (!TextUtils.isEmpty(webNoteEntity.content)) {
                    mNoteContentBuilder.setText(ByteString.copyFrom(webNoteEntity.content.getBytes()));
                } else {
                    mNoteContentBuilder.clearText();
                }

                // If a locked note has not been unlocked in EventCenter, the method returns before
                // encrypting, and the content bytes are not rewritten. Otherwise the text just set
                // is encrypted with the session key for that local id.
                mNoteContentBuilder.setSecured(isLocked());
                if (isLocked()) {
                    if(!EventCenter.getInstance().isUnlocked(getNoteLocalId())) {
                        LogUtils.log("signal--", "parseToPb: unlock note before update!");
                        return;
                    }
                    lockContent(EventCenter.getInstance().getKey(getNoteLocalId()));
                }

                final List<String> medias = webNoteEntity.medias;
                List<Content> contentList = new ArrayList<>();
                // A null media list is treated as empty. Each entry is looked up as a FileRecord
                // by its path; one missing record aborts the whole update.
                for (String media : medias != null ? medias : new ArrayList<String>()){
                    final WebNoteMediaEntity mediaContent = WebNoteUtils.parseMedia(media);
                    Content.Builder contentBuilder = Content.newBuilder();
                    if ("image".equals(mediaContent.type)){
                        final FileRecord fileInfo = FileRecordManager.getFileRecord(mediaContent.path);
                        if (fileInfo == null) {
                            LogUtils.log("signal--", "parseToPb: fileInfo == null");
                            return;
                        }
                        // Only the first image seen, and only when no first file id is set yet,
                        // supplies the row's first file id. Videos never set it.
                        if (TextUtils.isEmpty(getFirstFileId())) {
                            setFirstFileId(fileInfo.getFileId());
                        }
                        contentBuilder.setImage(Image.newBuilder()
                                .setImageFile(FileInfo.newBuilder()
                                        .setChecksum(ByteString.copyFrom(fileInfo.getKey()))
                                        .setId(fileInfo.getFileId())
                                        .setSize(fileInfo.getFileSize())
                                        .setName(fileInfo.getFileName()))
                                .setWidth(mediaContent.width)
                                .setHeight(mediaContent.height)
                                .build());
                    } else if ("video".equals(mediaContent.type)){
                        final FileRecord fileInfo = FileRecordManager.getFileRecord(mediaContent.path);
                        if (fileInfo == null) {
                            LogUtils.log("signal--", "parseToPb: fileInfo == null");
                            return;
                        }
                        contentBuilder.setVideo(Video.newBuilder()
                                .setVideoFile(FileInfo.newBuilder()
                                        .setChecksum(ByteString.copyFrom(fileInfo.getKey()))
                                        .setId(fileInfo.getFileId())
                                        .setSize(fileInfo.getFileSize())
                                        .setName(fileInfo.getFileName()))
                                .setWidth(mediaContent.width)
                                .setHeight(mediaContent.height)
                                .build());
                    }
                    // Media types other than image or video still add an empty Content, so the
                    // list has one entry per media string.
                    contentList.add(contentBuilder.build());
                }

                // The previous media and attachments are cleared before adding, so the builder
                // holds only what the current JSON describes.
                mNoteContentBuilder.clearMedia();
                mNoteContentBuilder.addAllMedia(contentList);

                final List<WebNoteAttachEntity> attachFiles = webNoteEntity.attachFiles;
                final List<Content> attachmentList = new ArrayList<>();
                if (attachFiles != null){
                    for (WebNoteAttachEntity attachment:attachFiles){
                        // attachments are stored as empty content entries
                        attachmentList.add(Content.newBuilder().build());
                    }
                }
                mNoteContentBuilder.clearAttachment();
                mNoteContentBuilder.addAllAttachment(attachmentList);
            }
        } catch (Exception e) {
            // Any exception, including a null media entry, is logged and content is not written;
            // the row fields set earlier stay changed.
            LogUtils.log("signal--", "parseToPb: " + e.getMessage());
            return;
        }

        setContent(mNoteContentBuilder.build().toByteArray());
    }

    public void addSubNote(NoteModel note) {
        subNotes.add(note);
    }

    public List<NoteModel> getSubNotes() {
        return subNotes;
    }

    public RowNote getRowNote() {
        return mRowNote;
    }

    /**
     * Server content is encrypted with the row key. Resetting the decrypted flag forces
     * checkNeedDecrypt to run; it decrypts now if the key is known, or later when setSalt supplies
     * it.
     */
    public void setContentFromServer(byte[] content) {
        setContent(content);
        setDecrypted(false);
        checkNeedDecrypt();
    }

    /**
     * Runs only when content is not yet decrypted and both key and content are present. Decryption
     * replaces the row content with plaintext protobuf bytes before parsing.
     */
    public void checkNeedDecrypt() {
        if (!mRowNote.isDecrypted() && mRowNote.getKey() != null && mRowNote.getContent() != null) {
            try {
                decryptedNoteContent();
                mNoteContentBuilder = NoteContent.parseFrom(getContent()).toBuilder();
                setLocked(mNoteContentBuilder.getSecured());
                // A secured note's text is still ciphertext under the unlock key, so plain text
                // and the content string are cleared rather than filled with unreadable bytes.
                if (isLocked()) {
                    mRowNote.setPlainText(null);
                    mRowNote.setContentStr(null);
                } else {
                    parseToStr();
                }
                setDecrypted(true);
            } catch (Exception e) {
                // On failure the decrypted flag stays false. If decryption itself succeeded, the
                // row content has already been replaced by its plaintext.
                LogUtils.log("signal--", "checkNeedDecrypt: " + e.getMessage());
            }
        }
    }

    public void setContent(byte[] content) {
        mRowNote.setContent(content);

    }

    public boolean isLocked(){
        return mRowNote.isLocked();
    }

    public void setLocked(boolean locked){
        mRowNote.setLocked(locked);
    }

    //根据key加密内容,使用新的key来加密内容
    public synchronized void lockContent(byte[] key){
        // Prepends the fixed header to the builder text, encrypts that with the given key, then
        // stores the serialized builder as row content and marks the row locked. The IV is the
        // shared constant from FileUpDownloadManager.
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(FileUpDownloadManager.AES_IV);
            Cipher cipher = null;

                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE,secretKey,iv);

            byte[] aesData = cipher.doFinal(ByteUtil.combine(NOTE_ENCRYPT_HEAD,mNoteContentBuilder.getText().toByteArray()));

            mNoteContentBuilder.setText(ByteString.copyFrom(aesData));
            mNoteContentBuilder.setSecured(true);

            // Content is written only after encryption succeeds, so a cipher failure leaves the
            // row content and locked flag unchanged.
            setContent(mNoteContentBuilder.build().toByteArray());
            setLocked(true);
        } catch ( NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException
                | BadPaddingException e) {
            LogUtils.log("signal--", "encryptNote: ");
        }
    }

    /**
     * Eight-byte marker placed before the text on encryption. unlockContent checks for it after
     * decryption, so a wrong key that still yields valid padding is rejected.
     */
    private static final byte[] NOTE_ENCRYPT_HEAD = new byte[]{(byte) 160, (byte) 191, (byte) -48, (byte) -83, (byte) -74, (byte) -94, (byte) -58, (byte) -89};


    /**
     * 根据key解密内容
     * @return Pair<前者存储解密是否成功,后者代表未被锁定的内容是否更改>
     */
    public synchronized Pair<Boolean,Boolean> unlockContent(byte[] key, boolean isUpdate){
        // Decrypts the builder text with the given key and verifies the header. The first value is
        // true only if both decryption and the header check pass. The second value is true when
        // missing plain text or a missing content string had to be rebuilt.
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(FileUpDownloadManager.AES_IV);
            Cipher cipher = null;

                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,secretKey,iv);

            boolean update = false;
            // A wrong key usually fails here with BadPaddingException, which ends in the (false,
            // false) result at the end of the method.
            byte[] aesData = cipher.doFinal(mNoteContentBuilder.getText().toByteArray());

            // Output shorter than the 8-byte header cannot contain it and is rejected before the
            // byte loop indexes into it.
            if (aesData.length < NOTE_ENCRYPT_HEAD.length){
                return new Pair<>(false,false);
            }
            //先判断是否是笔记
            for (int i = 0; i < NOTE_ENCRYPT_HEAD.length; i++) {
                if (aesData[i] != NOTE_ENCRYPT_HEAD[i]){
                    return new Pair<>(false,false);
                }

            }

            // Plain text is filled from the bytes after the header, and parseToStr then rebuilds
            // the JSON using it. parseToStr keeps that plain text because the note is still
            // locked.
            if (getContentStr() == null || mRowNote.getPlainText() == null){
                update = true;
                mRowNote.setPlainText(new String(Arrays.copyOfRange(aesData, NOTE_ENCRYPT_HEAD.length, aesData.length)));
                parseToStr();
            }
            // With isUpdate the builder holds the decrypted text and the note becomes unlocked.
            // Row content bytes are not rewritten here; that happens on the next setContent call,
            // for example through parseToPb.
            if (isUpdate){
                mNoteContentBuilder.setText(ByteString.copyFrom(Arrays.copyOfRange(aesData, NOTE_ENCRYPT_HEAD.length, aesData.length)));
                mNoteContentBuilder.setSecured(false);
                setLocked(false);
            }

            return new Pair<>(true,update);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException
                | BadPaddingException e) {
            LogUtils.log("signal--", "encryptNote: ");
        }

        return new Pair<>(false,false);

    }

    /**
     * Every content-string change also regenerates the protobuf builder and the row content
     * through parseToPb.
     */
    public void setContentStr(String htmlContent) {
        mRowNote.setContentStr(htmlContent);
        parseToPb();
    }

    public String getContentStr() {
        return mRowNote.getContentStr();
    }

    public long getCreateTime() {
        return mRowNote.getCreateTime();
    }

    public void setCreateTime(long createTime) {
        mRowNote.setCreateTime(createTime);
    }

    public String getTitle() {
        return mRowNote.getTitle();
    }

    public void setTitle(String title) {
        mRowNote.setTitle(title);
    }

    public int getType() {
        return mRowNote.getType();
    }

    public void setType(int type) {
        mRowNote.setType(type);
    }

    public boolean isDecrypted() {
        return mRowNote.isDecrypted();
    }

    public void setDecrypted(boolean decrypted) {
        mRowNote.setDecrypted(decrypted);
    }

    public void setDeleted(boolean deleted) {
        mRowNote.setDeleted(deleted);
    }

    public String getNoteId() {
        return mRowNote.getNoteId();
    }

    public void setNoteId(String noteId) {
        // Empty or null ids are ignored so that an existing server id is not erased. setNotePId
        // and setNoteLocalPId follow the same rule.
        if (!TextUtils.isEmpty(noteId)) {
            mRowNote.setNoteId(noteId);
        }
    }

    public String getPid() {
        return mRowNote.getPid();
    }

    public void setNotePId(String pid) {
        if (!TextUtils.isEmpty(pid)) {
            mRowNote.setPid(pid);
        }
    }

    public String getNoteLocalId() {
        return mRowNote.getNoteLocalId();
    }

    public void setNoteLocalId(String noteLocalId) {
        mRowNote.setNoteLocalId(noteLocalId);
    }


    public String getLocalPid(){
        return mRowNote.getLocalPid();
    }

    public void setNoteLocalPId(String pid) {
        if (!TextUtils.isEmpty(pid)) {
            mRowNote.setLocalPid(pid);
        }
    }

    public String getLocalTitle() {
        return mRowNote.getLocalTitle();
    }

    public void setLocalTitle(String localTitle) {
        mRowNote.setLocalTitle(localTitle);
    }

    public int getLocalColor() {
        return mRowNote.getLocalColor();
    }

    public void setLocalColor(int localColor) {
        mRowNote.setLocalColor(localColor);
    }

    public long getUpdateTime() {
        return mRowNote.getUpdateTime();
    }

    public void setUpdateTime(long updateTime) {
        mRowNote.setUpdateTime(updateTime);
    }

    public String getUpdateBy() {
        return mRowNote.getUpdateBy();
    }

    public void setUpdateBy(String updateBy) {
        mRowNote.setUpdateBy(updateBy);
    }

    /**
     * Returns a relative age for updates under 24 hours and a locale date otherwise. Example: 90
     * minutes ago gives 5400000 / 3600000 = 1 hour, so "1 " plus the singular hour string; 5
     * minutes ago gives 0 hours, then 5 minutes with the plural string.
     */
    public String getShowTime() {
        long now = System.currentTimeMillis();
        long oneHour = 60 * 60 * 1000;
        long oneMinute = 60 * 1000;
        long diff = now - mRowNote.getUpdateTime();
        long[] divisors = {oneHour, oneMinute};
        if (diff >= 24 * oneHour) {
            return getFormatTime(mRowNote.getUpdateTime()).toString();
        }
        int[] resIds = {R.string.hour,
                R.string.hours,
                R.string.minute,
                R.string.minutes};
        // Divisors and resIds are paired: index i uses resIds[2i] for exactly 1 and resIds[2i+1]
        // otherwise.
        for (int i = 0; i < divisors.length; i++) {
            int temp = (int) (diff / divisors[i]);
            if (temp > 0) {
                final String formatString = ResUtils.getContext().getString(temp == 1 ? resIds[i * 2] : resIds[i * 2 + 1]);
                return temp + " " + formatString;
            }
        }

        // Reached when the difference is under one minute, or negative; the update time is then
        // shown as HH:mm.
        return simpleDateFormat.format(mRowNote.getUpdateTime());
    }

    public String getFirstFileId() {
        return mRowNote.getFirstFileId();
    }

    public void setFirstFileId(String fileId) {
        mRowNote.setFirstFileId(fileId);
    }

    public CharSequence getFormatTime(long timestamp) {
        // The skeleton lets Android reorder month, day, year and time fields to suit the app
        // locale.
        final String bestDateTimePattern = DateFormat.getBestDateTimePattern(LocaleUtils.getLocale(), "MMMdd,yyyy HH:mm");
        return DateFormat.format(bestDateTimePattern, timestamp);
    }


    public synchronized int getStatus() {
        return mStatus;
    }

    /**
     * Returns the value it stores so callers can assign and test in one expression.
     */
    public synchronized int setStatus(int status) {
        this.mStatus = status;
        return status;
    }

    public int getFormatVer() {
        return mRowNote.getFormatVer();
    }

    public void setFormatVer(int formatVer) {
        mRowNote.setFormatVer(formatVer);
    }

    public int getActionType() {
        return mRowNote.getActionType();
    }

    public void setActionType(int actionType) {
        mRowNote.setActionType(actionType);
    }

    public String getTraceId() {
        return mRowNote.getTraceId();
    }

    public void setTraceId(String traceId) {
        mRowNote.setTraceId(traceId);
    }


    /**
     * Encrypts the plaintext protobuf row content with the row key and shared IV for sending.
     * Returns null if the cipher fails.
     */
    public byte[] getEncryptedNoteContent() {

        try {
            SecretKeySpec secretKey = new SecretKeySpec(mRowNote.getKey(), "AES");
            IvParameterSpec iv = new IvParameterSpec(FileUpDownloadManager.AES_IV);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey,iv);

            return  cipher.doFinal(mRowNote.getContent());
        } catch ( NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException
                | BadPaddingException e) {
            LogUtils.log("signal--", "getEncryptedNoteContent: " + e.getMessage());
        }
        return null;
    }


    /**
     * Inverse of getEncryptedNoteContent. On success it overwrites the row content with the
     * decrypted bytes; on any cipher error it throws, and the content is left as it was.
     */
    public void decryptedNoteContent() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
          SecretKeySpec secretKey = new SecretKeySpec(mRowNote.getKey(), "AES");
          IvParameterSpec iv = new IvParameterSpec(FileUpDownloadManager.AES_IV);
          Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
          cipher.init(Cipher.DECRYPT_MODE,secretKey,iv);
            byte[] originContent = cipher.doFinal(getContent());

           setContent(originContent);

    }

    public SpannableString getShowContentForSearch() {
        return contentForSearch;
    }

    public void setShowContentForSearch(SpannableString contentForSearch) {
        this.contentForSearch = contentForSearch;
    }

    public SpannableString getShowTitleForSearch() {
        return titleForSearch;
    }

    public void setShowTitleForSearch(SpannableString titleForSearch) {
        this.titleForSearch = titleForSearch;
    }

    public void setId(long id) {
        mRowNote.setId(Long.valueOf(id));
    }

    /**
     * The attachment count comes from the parsed builder, so this is false before the content has
     * been parsed.
     */
    public boolean hasAttachFiles() {
        return mNoteContentBuilder != null && mNoteContentBuilder.getAttachmentCount() > 0;
    }

    /**
     * Plain text longer than 100 characters is cut to its first 100. With no plain text, the
     * result is a fixed marker if attachments exist and an empty string otherwise.
     */
    public String getShowContent() {

        if (!TextUtils.isEmpty(mRowNote.getPlainText())){
            if (mRowNote.getPlainText().length() > SHOW_TEXT_LENGTH){
                return mRowNote.getPlainText().substring(0,SHOW_TEXT_LENGTH);
            }
            return mRowNote.getPlainText();
        }
        final StringBuilder sb = new StringBuilder();

        if (mNoteContentBuilder != null && mNoteContentBuilder.getAttachmentCount() > 0){
            sb.append("have  Attachment!");
        }

        return sb.toString();
    }

    public int getDeep() {
        return mRowNote.getDeep();
    }

    public void setDeep(int deep) {
        mRowNote.setDeep(deep);
    }

    public boolean isSameSourceLocalPid(final String localPid){
        return TextUtils.equals(mRowNote.getSourceLocalPid(),localPid);
    }

    public String getServerPid(){
        return mRowNote.getPid();
    }

    public void setSourceLocalPid(String localPid) {
        mRowNote.setSourceLocalPid(localPid);
    }

    /**
     * A non-empty source local pid marks a note that is waiting to be moved.
     */
    public boolean isShouldMove() {
        return !TextUtils.isEmpty(mRowNote.getSourceLocalPid());
    }

    public boolean isOffline() {
        return mRowNote.isOffline();
    }

    /**
     * 更改开启离线状态
     * @param offline 是否开启离线
     */
    public void openOffline(boolean offline) {
        // Writes only on a real change, so the row is not touched when the state already matches.
        if (mRowNote.isOffline() != offline){
            mRowNote.setOffline(offline);
        }
    }

    /**
     * Only note rows (type 1) produce messages. The note id and row key are wrapped in a
     * SecureKeys message and handed to SignalManager for the local user's devices. Other types
     * return an empty list.
     */
    public static List<DeviceMessage> getCreateDeviceMessages(RowNote rowNote) throws Exception {
        if (rowNote.getType() ==  1) {
            SecureKeys secureKeys = SecureKeys.newBuilder().addKeys(SecureKey.newBuilder().setId(rowNote.getNoteId()).setKey(ByteString.copyFrom(rowNote.getKey())).setType(SecureKey.Type.NOTE)).build();
            byte[] msgContent = secureKeys.toByteArray();
            // The local id is narrowed from long to int for the SignalManager call.
            final int localId = (int) AppSession.getLocalId();
            final List<DeviceMessage> ms = SignalManager.getInstance().createDeviceMessages(localId, msgContent);
            // A null result from SignalManager is turned into an exception so callers cannot
            // mistake it for "no devices".
            if (ms == null) {
                throw new Exception("error getCreateDeviceMessages ");
            }
            return ms;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Builds the create request: a Note for type 1, a Notebook for type 2, and an exception for
     * any other type. Pid is set only when non-empty; node id is always set.
     */
    public NoteNode generateCreatePb() throws Exception {
        NoteNode.Builder mainBuilder = NoteNode.newBuilder();
        if (getType() == 1) {

            Note.Builder noteBuilder = Note.newBuilder().setFormatVer(mRowNote.getFormatVer());

            if (mRowNote.getContent() != null) {
                // Note content is sent encrypted with the row key, not as the stored plaintext
                // bytes.
                noteBuilder.setContent(ByteString.copyFrom(getEncryptedNoteContent()));
            }
            if (!TextUtils.isEmpty(mRowNote.getTraceId())) {
                noteBuilder.setTraceId(mRowNote.getTraceId());
            }

            if (!TextUtils.isEmpty(mRowNote.getUpdateBy())) {
                noteBuilder.setLastUpdatedBy(mRowNote.getUpdateBy());
            }
            mainBuilder.setNote(noteBuilder);
        } else if (getType() == 2) {
            // The notebook is sent with its local name, color and pin list. getPinnedNodes throws
            // if any pinned entry lacks a server id.
            mainBuilder.setNotebook(Notebook.newBuilder()
                    .setName(mRowNote.getLocalTitle())
                    .setColor(mRowNote.getLocalColor())
                    .setPinnedNodes(getPinnedNodes()));
        } else {
            throw new Exception("type is error!");
        }

        if (!TextUtils.isEmpty(mRowNote.getPid())) {
            mainBuilder.setPid(mRowNote.getPid());
        }

        mainBuilder.setNodeId(mRowNote.getNoteId());

        return mainBuilder.build();
    }

    /**
     * True when the local title differs from the title, for example after a local rename that has
     * not been synced yet.
     */
    public boolean isUpdateName() {
        return !TextUtils.equals(mRowNote.getTitle(), mRowNote.getLocalTitle());
    }

    /**
     * For notes getColor returns 0, so this compares 0 with the local color.
     */
    public boolean isUpdateColor() {
        return getColor() != getLocalColor();
    }

    private static final int SHOW_TEXT_LENGTH = 100;
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
    private SpannableString contentForSearch;
    private SpannableString titleForSearch;


    public int getColor() {
        // Only notebooks report their stored color; every other type reports 0.
        if (getType() == TYPE_NOTEBOOK) {
            return mRowNote.getColor();
        }
        return 0;
    }

    public void setColor(int color) {
        mRowNote.setColor(color);
    }

    public boolean isNoteBook() {
        return mRowNote.getType() == TYPE_NOTEBOOK;
    }

    /**
     * Copies the local pin string over the synced one and clears the changed flag, so that both
     * sides agree afterwards.
     */
    public void updatePinNotesAsLocal() {
        setPinned(getLocalPinned());
        mRowNote.setPinnedChanged(false);
    }

    private String getPinned() {
        return mRowNote.getPinned();
    }

    private void setPinned(String pinned) {
        mRowNote.setPinned(pinned);
        mRowNote.setPinnedChanged(!TextUtils.equals(pinned, getPinned()));
    }

    private String getLocalPinned() {
        return mRowNote.getLocalPinned();
    }

    /**
     * Parses the local pin string, where each entry has the form "serverId&localId_". Example:
     * "a&1_null&2_" gives [(a,1), (null,2)].
     */
    private List<Pair<String, String>> getLocalPinnedList() {

        final String localPinned = getLocalPinned();
        if (!TextUtils.isEmpty(localPinned)) {

            // String.split drops trailing empty strings, so the trailing "_" written by
            // setPinnedNotes yields no extra entry.
            final String[] split = localPinned.split("_");
            List<Pair<String, String>> list = new ArrayList<>(split.length);
            for (String str : split) {
                String strTmp[] = str.split("&");
                // A null server id is written as the text "null" by StringBuilder.append and is
                // turned back into null here.
                list.add(new Pair<>("null".equals(strTmp[0]) ? null : strTmp[0], strTmp[1]));
            }

            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Setting the string clears the cached pinnedNotes list so that getPinnedNotes parses it
     * again, and it recomputes the changed flag against the synced value.
     */
    private void setLocalPinned(String pinned) {

        mRowNote.setLocalPinned(pinned);
        pinnedNotes = null;
        mRowNote.setPinnedChanged(!TextUtils.equals(pinned, getPinned()));
    }


    /**
     * Collects the server ids of the local pin list in order. An entry with no server id aborts
     * the whole call.
     */
    public PinnedNodes getPinnedNodes() throws Exception {
        List<String> noteIds = new ArrayList<>();
        for (Pair<String, String> pinPair : getLocalPinnedList()) {

            if (pinPair.first == null) {
                throw new Exception("can not update pin,because noteid is null!localId=" + pinPair.second);
            }
            noteIds.add(pinPair.first);
        }

        return PinnedNodes.newBuilder()
                .addAllIds(noteIds)
                .build();
    }

    /**
     * 改变置顶状态
     *
     * @param pinnedNoteId note.m_id对应的pid
     * @param localId      Note本地Id
     */
    public void changePin(String pinnedNoteId, String localId) {
        // Prepends a new "id&localId_" entry to the raw string without checking for duplicates,
        // unlike addPin.
        String localPinned = getLocalPinned();
        String pinned = localPinned == null ? "" : localPinned;
        pinned = pinnedNoteId + "&" + localId + "_" + pinned;

        setLocalPinned(pinned);
    }

    /**
     * Does nothing if the local id is already pinned; otherwise the pin goes to the front, so the
     * newest pin comes first.
     */
    public void addPin(String pinnedNoteId, String localId) {
        List<Pair<String, String>> pinnedNoteIds = getLocalPinnedList();

        for (Pair<String, String> pair : pinnedNoteIds) {
            if (TextUtils.equals(pair.second, localId)) {
                return;
            }
        }
        pinnedNoteIds.add(0, new Pair<>(pinnedNoteId, localId));
        setPinnedNotes(pinnedNoteIds);
    }

    /**
     * Removes only the first matching entry. The loop breaks right after removal, which keeps the
     * for-each iterator from failing. If nothing matches, the list is rewritten unchanged.
     */
    public void removePin(String localId) {
        List<Pair<String, String>> pinnedNoteIds = getLocalPinnedList();

        for (Pair<String, String> pair : pinnedNoteIds) {
            if (TextUtils.equals(pair.second, localId)) {
                pinnedNoteIds.remove(pair);
                break;
            }
        }
        setPinnedNotes(pinnedNoteIds);
    }

    /**
     * The server list becomes both the local and the synced pin string, so nothing is left pending
     * afterwards.
     */
    public void updatePinnedNotesFromServer(List<Pair<String, String>> noteIds) {

        setPinnedNotes(noteIds);
        updatePinNotesAsLocal();
    }

    private List<Pair<String, String>> pinnedNotes;

    /**
     * Lazily parsed and cached until setLocalPinned clears it. The returned list is the cached
     * instance.
     */
    public List<Pair<String, String>> getPinnedNotes() {
        if (pinnedNotes == null) {
            pinnedNotes = getLocalPinnedList();
        }
        return pinnedNotes;
    }

    /**
     * A null or empty list is stored as an empty string. Each pair is written as "first&second_",
     * with a null first written as "null".
     */
    public void setPinnedNotes(List<Pair<String, String>> pinnedNotes) {
        StringBuilder sb = new StringBuilder();
        if (pinnedNotes != null && pinnedNotes.size() > 0) {
            for (Pair<String, String> pinPair : pinnedNotes) {
                sb.append(pinPair.first)
                        .append("&")
                        .append(pinPair.second)
                        .append("_");
            }
        }
        setLocalPinned(sb.toString());
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * This flag is held only in memory and is separate from the pin strings stored on the row.
     */
    private boolean pinned;

    /**
     * Compares the local id with the root local id from NotebookUtils.
     */
    public boolean isRootNode(){
        return TextUtils.equals(getNoteLocalId(), com.dorlalor.im.notebook.utils.NotebookUtils.getRootLocalId());
    }

    /**
     * True while the local pin string differs from the last synced one.
     */
    public boolean isUpdatePinned() {
        return !TextUtils.equals(getLocalPinned(), getPinned());
    }
}
