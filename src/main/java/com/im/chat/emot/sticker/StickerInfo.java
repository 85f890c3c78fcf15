/*
 * Builds one sticker model from a message attachment, a favorite-sticker row, a StickerRow, a
 * Recent.Sticker or a protobuf Sticker. Static file data lives in its own fields, and the optional
 * animated data lives in an AnimatedSticker. The Priority getters choose between the two:
 * thumbnail data when asked, otherwise animated data when present, otherwise static data.
 * toRowSticker writes the fields back into a StickerRow using largely the same column pairing that
 * the StickerRow constructor reads. Both equals and hashCode depend on pid.
 */
package com.im.chat.emot.sticker;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.database.AnimatedSticker;
import com.zenlenix.database.RowFavoriteSticker;
import com.zenlenix.database.StickerRow;
import com.im.chat.session.extension.StickerAttachment;

import im.Sticker;

import java.io.Serializable;
import java.util.Objects;

public class StickerInfo implements Serializable {
    /**
     * Stays Long.MIN_VALUE until a constructor or setPid assigns it; equals requires equal pids,
     * and hashCode hashes pid alone.
     */
    private long pid = Long.MIN_VALUE;
    private int uploadUserId;
    private String file_id;
    private String file_path;
    private String file_decpypt_key;
    private String file_type;
    private String thumb_id;
    private String thumb_path;
    private String short_cut;
    private String hint;
    private String checksum;
    private int width;
    private int height;
    private int size;
    private boolean animated;
    private int version;
    /**
     * Optional animated variant; when it is null, the getAnim getters return an empty string or 0
     * instead of throwing.
     */
    private AnimatedSticker animatedSticker;


    /**
     * Fills only pid, the two file ids, the key field and the dimensions; the paths, the type and
     * the animated data stay unset.
     */
    @Deprecated
    public StickerInfo(long pid, String file_id, String thumbId, String path, int width, int height) {
        this.pid = pid;
        this.file_id = file_id;
        this.thumb_id = thumbId;
        this.file_decpypt_key = path;
        this.width = width;
        this.height = height;
    }

    public StickerInfo() {

    }

    /**
     * Copies the ids, AES key, local path, dimensions, shortcut and hint from a message
     * attachment. An AnimatedSticker, with its own local path, is created and animated set to true
     * only when the attachment has a non-empty animated file id; otherwise animated keeps its
     * default of false.
     */
    public StickerInfo(StickerAttachment attachment) {
        pid = attachment.getPid();
        file_id = attachment.getFileId();
        thumb_id = attachment.getThumbId();
        file_decpypt_key = attachment.getAeskey();
        file_path = attachment.getPath();
        width = attachment.getWidth();
        height = attachment.getHeight();
        short_cut = attachment.getShortcut();
        hint = attachment.getHint();
        if (!TextUtils.isEmpty(attachment.getAnimFileId())) {
            animatedSticker = new AnimatedSticker(attachment.getAnimFileId(), attachment.getAnimFileType(), attachment.getAnimAesKey(),
                    attachment.getAnimWidth(), attachment.getAnimHeight(), attachment.getAnimSize(), attachment.getAnimCheckSum()
            );
            animatedSticker.setFilePath(attachment.getAnimPath());
            animated = true;
        }
    }

    /**
     * Builds from a favorite-sticker row. Checksums are set to empty strings and no local paths
     * are copied, so getPath returns null until setPath is called. The animated part is created
     * only for a non-empty animated file id.
     */
    public StickerInfo(RowFavoriteSticker rowSticker) {
        pid = rowSticker.getPId();
        uploadUserId = rowSticker.getUploadUserId();
        file_id = rowSticker.getFileId();
        file_type = rowSticker.getFileType();
        file_decpypt_key = rowSticker.getFileDecryptKey();
        thumb_id = rowSticker.getThumId();
        short_cut = rowSticker.getShortcut();
        hint = rowSticker.getHint();
        width = rowSticker.getW();
        height = rowSticker.getH();
        size = rowSticker.getSize();
        checksum = "";
        version = rowSticker.getVersion();
        if (!TextUtils.isEmpty(rowSticker.getAnimFileId())) {
            animated = true;
            animatedSticker = new AnimatedSticker(
                    rowSticker.getAnimFileId(), rowSticker.getAnimFileType(), rowSticker.getAnimAesKey(),
                    rowSticker.getAnimW(), rowSticker.getAnimH(), rowSticker.getAnimSize(), ""
            );
        }

    }

    /**
     * Reads a StickerRow whose columns carry other meanings: for example, createdAt holds pid, url
     * holds the file id, md5 holds the thumb id and path holds the shortcut. toRowSticker writes
     * these pairs back, so the two must change together.
     */
    public StickerInfo(StickerRow rowSticker) {
        pid = rowSticker.getCreatedAt();
        file_id = rowSticker.getUrl();
        file_type = rowSticker.getThumbnailUrl();
        file_decpypt_key = rowSticker.getPreviewUrl();
        thumb_id = rowSticker.getMd5();
        short_cut = rowSticker.getPath();
        width = rowSticker.getWidth();
        height = rowSticker.getHeight();
        size = rowSticker.getFrameCount();
        checksum = rowSticker.getType3();
        animated = rowSticker.isAnimated();
        hint = rowSticker.getFormat();
        animatedSticker = rowSticker.getSticker();
        // Overrides the value read from isAnimated above, so animated ends up true only when the
        // row carries an AnimatedSticker.
        animated = animatedSticker != null;
    }

    /**
     * Takes the AnimatedSticker as provided; animated is true exactly when it is non-null.
     */
    public StickerInfo(Recent.Sticker sticker) {
        pid = (int) sticker.getStickerPid();
        file_id = sticker.getStickerFileId();
        file_type = sticker.getStickerFileType();
        file_decpypt_key = sticker.getStickerFileDecryptKey();
        thumb_id = sticker.getStickerThumbnailId();
        width = sticker.getWidth();
        height = sticker.getHeight();
        short_cut = sticker.getShortCut();
        hint = sticker.getHint();
        animatedSticker = sticker.getAnimatedSticker();
        animated = animatedSticker != null;
    }

    /**
     * Builds from a protobuf sticker and stores the pack id as pid. The AES key and checksum byte
     * strings are Base64-encoded with NO_WRAP, so the stored strings contain no line breaks.
     */
    public StickerInfo(long packPid, Sticker sticker) {
        pid = packPid;
        file_id = sticker.getStickerFileId();
        file_type = sticker.getFileType();
        file_decpypt_key = Base64.encodeToString(sticker.getAesKey().toByteArray(), Base64.NO_WRAP);
        thumb_id = sticker.getThumbFileId();
        short_cut = sticker.getShortcut();
        width = sticker.getWidth();
        height = sticker.getHeight();
        size = sticker.getSize();
        checksum = Base64.encodeToString(sticker.getChecksum().toByteArray(), Base64.NO_WRAP);
        animated = sticker.getAnimated();
        hint = sticker.getHint();
        // The animated part requires an animated file message, a nested file and a non-empty file
        // id. When it is built, animated is forced to true even if the sticker's own flag was
        // false, and its size is narrowed from long to int.
        if (sticker.hasAnimatedFile() && sticker.getAnimatedFile().hasFile() &&
                !TextUtils.isEmpty(sticker.getAnimatedFile().getFile().getFileId())) {
            animatedSticker = new AnimatedSticker(sticker.getAnimatedFile().getFile().getFileId(),
                    sticker.getAnimatedFile().getFileType(),
                    Base64.encodeToString(sticker.getAnimatedFile().getFile().getKey().toByteArray(), Base64.NO_WRAP),
                    sticker.getAnimatedFile().getWidth(), sticker.getAnimatedFile().getHeight(),
                    (int) sticker.getAnimatedFile().getFile().getSize(),
                    Base64.encodeToString(sticker.getAnimatedFile().getFile().getCheckSum().toByteArray(), Base64.NO_WRAP));
            animated = true;
        }
    }


    /**
     * True only when there is an AnimatedSticker whose file id is non-empty; a null or empty id
     * both count as missing.
     */
    public boolean hasValidAnimSticker() {
        return animatedSticker != null && !TextUtils.isEmpty(animatedSticker.getFileId());
    }

    public String getFileId() {
        return file_id;
    }

    /**
     * Picks the id to fetch: thumb_id when thumb is true, otherwise the animated file id if it is
     * non-empty, otherwise file_id. Example: thumb false, an empty animated id and file_id "f1"
     * give "f1".
     */
    public String getPriorityFileId(boolean thumb) {
        if (thumb) {
            return thumb_id;
        }
        if (animatedSticker != null && !TextUtils.isEmpty(animatedSticker.getFileId())) {
            return animatedSticker.getFileId();
        }
        return file_id;
    }

    public String getAnimFileId() {
        return animatedSticker != null ? animatedSticker.getFileId() : "";
    }

    public long getPid() {
        return pid;
    }

    public String getFileType() {
        return file_type;
    }

    public String getFileDecryptKey() {
        return file_decpypt_key;
    }

    /**
     * Unlike getPriorityFileId, returns the animated key whenever an AnimatedSticker exists,
     * without checking that its file id is non-empty.
     */
    public String getPriorityDecpyptKey(boolean thumb) {
        if (thumb || animatedSticker == null) {
            return file_decpypt_key;
        }
        return animatedSticker.getAesKey();
    }

    public String getAnimAesKey() {
        return animatedSticker != null ? animatedSticker.getAesKey() : "";
    }

    public String getThumbId() {
        return thumb_id;
    }

    public String getThumbPath() {
        return thumb_path;
    }

    public String getShortCut() {
        return short_cut;
    }

    public String getHint() {
        return hint;
    }

    /**
     * Follows the same order as the other Priority getters, but any non-null AnimatedSticker wins,
     * even if that sticker's path was never set.
     */
    public String getPriorityPath(boolean thumb) {
        if (thumb) {
            return thumb_path;
        }
        if (animatedSticker != null) {
            return animatedSticker.getFilePath();
        }
        return file_path;
    }

    public String getPath() {
        return file_path;
    }

    public String getAnimPath() {
        return animatedSticker != null ? animatedSticker.getFilePath() : "";
    }

    public String getStaticPath() {
        return file_path;
    }

    /**
     * Uses the animated height only when it is positive; otherwise returns the static height,
     * which may itself be 0.
     */
    public int getPriorityHeight() {
        return animatedSticker != null && animatedSticker.getHeight() > 0 ? animatedSticker.getHeight() : height;
    }

    public int getPriorityWidth() {
        return animatedSticker != null && animatedSticker.getWidth() > 0 ? animatedSticker.getWidth() : width;
    }

    public int getAnimWidth() {
        return animatedSticker != null ? animatedSticker.getWidth() : 0;
    }

    public int getAnimHeight() {
        return animatedSticker != null ? animatedSticker.getHeight() : 0;
    }

    public int getSize() {
        return size;
    }

    public String getChecksum() {
        return checksum;
    }

    public boolean isAnimated() {
        return animated;
    }

    public int getVersion() {
        return version;
    }

    /**
     * 获取展示的宽，优先使用动图宽度，未设置时默认为 300
     *
     * @return 宽度
     */
    public int getWidth() {
        // Example: an animated width of 240 gives 240; no animated width with width 120 gives 120;
        // no animated width with width 0 or negative gives 300. Unlike getPriorityWidth, the
        // result is never below 1.
        int w = getAnimWidth() > 0 ? getAnimWidth() : (width <= 0 ? 300 : width);
        return w;
    }

    /**
     * 获取展示的高，优先使用动图高度，未设置时默认为 300
     *
     * @return 高度
     */
    public int getHeight() {
        // Applies the same rule as getWidth to heights, so a sticker with no size data reports 300
        // by 300.
        int h = getAnimHeight() > 0 ? getAnimHeight() : (height <= 0 ? 300 : height);
        return h;
    }

    public void setUploadUserId(int uploadUserId) {
        this.uploadUserId = uploadUserId;
    }

    public int getUploadUserId() {
        return uploadUserId;
    }

    public void setFileId(String file_id) {
        this.file_id = file_id;
    }

    /**
     * Does nothing when there is no AnimatedSticker, so it cannot create one; setAnimatedSticker
     * is needed for that.
     */
    public void setAnimFileId(String animFileId) {
        if (animatedSticker != null) {
            animatedSticker.setFileId(animFileId);
        }
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setFileType(String file_type) {
        this.file_type = file_type;
    }

    public void setFileDecryptKey(String file_decpypt_key) {
        this.file_decpypt_key = file_decpypt_key;
    }

    public void setThumbId(String thumb_id) {
        this.thumb_id = thumb_id;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setThumbPath(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public void setShortCut(String short_cut) {
        this.short_cut = short_cut;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setPath(String file_path) {
        this.file_path = file_path;
    }

    public void setAnimPath(String filePath) {
        if (animatedSticker != null) {
            animatedSticker.setFilePath(filePath);
        }
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Converts back through the getters, so the stored width and height are the display values. A
     * static sticker with width 0 is written as 300, and animated dimensions replace the static
     * ones.
     */
    public StickerRow toRowSticker() {
        StickerRow info = new StickerRow();
        info.setCreatedAt(getPid());
        info.setUrl(getFileId());
        info.setThumbnailUrl(getFileType());
        info.setPreviewUrl(getFileDecryptKey());
        info.setMd5(getThumbId());
        info.setPath(getShortCut());
        info.setWidth(getWidth());
        info.setHeight(getHeight());
        info.setFrameCount(getSize());
        info.setType(getChecksum());
        info.setAnimated(isAnimated());
        info.setFormat(getHint());
        info.setSticker(animatedSticker);
        // Replaces the flag set from isAnimated a few lines above, matching the StickerRow
        // constructor's rule that animated means an AnimatedSticker is present.
        info.setAnimated(animatedSticker != null);
        return info;
    }

    @Override
    public String toString() {
        // Falls back from file_id to thumb_id and then to a plain concatenation. Example: pid 5,
        // key "k", a null path and 100 by 100 give "5knull100100".
        if (!TextUtils.isEmpty(file_id)) {
            return file_id;
        } else if (!TextUtils.isEmpty(thumb_id)) {
            return thumb_id;
        } else {
            return pid + file_decpypt_key + file_path + width + height;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StickerInfo that = (StickerInfo) o;

        // After the pids match, any one of three conditions suffices: the same non-empty file_id,
        // the same non-empty thumb_id, or an equal non-null AnimatedSticker. Two distinct
        // instances with equal pids but no ids and no animated part are unequal.
        if (pid != that.pid) return false;
        if (!TextUtils.isEmpty(file_id) && TextUtils.equals(file_id, that.file_id)) {
            return true;
        } else if (!TextUtils.isEmpty(thumb_id) && TextUtils.equals(thumb_id, that.thumb_id)) {
            return true;
        }
        return animatedSticker != null && Objects.equals(animatedSticker, that.animatedSticker);
    }

    /**
     * Matches when hint contains content as a substring or when the shortcut equals content
     * exactly. content must be non-null whenever hint is non-empty, because String.contains throws
     * on null.
     */
    public boolean isMatchByShortOrShortcut(String content) {
        return (!TextUtils.isEmpty(this.hint) && this.hint.contains(content)) || (TextUtils.equals(this.short_cut, content));
    }

    public AnimatedSticker getAnimatedSticker() {
        return animatedSticker;
    }

    public void setAnimatedSticker(AnimatedSticker animatedSticker) {
        this.animatedSticker = animatedSticker;
    }

    @Override
    public int hashCode() {
        // Hashes pid alone, which stays consistent with equals because equal instances always
        // share a pid.
        return Objects.hash(pid);
    }
}
