package im;

import com.google.protobuf.ByteString;

/**
 * Read access shared by AnimatedSticker and its Builder. Only file has presence. Width, height and
 * file type read as 0 or empty when unset, the same as explicit defaults.
 */
public interface AnimatedStickerOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <code>.im.FileInfo file = 1;</code>
     *
     * @return Whether the file field is set.
     */
    boolean hasFile();

    /**
     * <code>.im.FileInfo file = 1;</code>
     *
     * @return The file.
     */
    FileInfo getFile();

    /**
     * <code>.im.FileInfo file = 1;</code>
     */
    FileInfoOrBuilder getFileOrBuilder();

    /**
     * <code>string file_type = 2;</code>
     *
     * @return The fileType.
     */
    String getFileType();

    /**
     * <code>string file_type = 2;</code>
     *
     * @return The bytes for fileType.
     */
    ByteString getFileTypeBytes();

    /**
     * <code>int32 width = 3;</code>
     *
     * @return The width.
     */
    int getWidth();

    /**
     * <code>int32 height = 4;</code>
     *
     * @return The height.
     */
    int getHeight();
}
