/*
 * Read-only view shared by the Video message and its builder, with nested thumb, file and caption
 * fields.
 */
package im.content;

import com.google.protobuf.MessageOrBuilder;

public interface VideoOrBuilder extends
    MessageOrBuilder {

  int getDuration();

  int getWidth();

  int getHeight();

  boolean getSupportStreaming();

  /**
   * When hasThumb is false, getThumb returns the default FileThumb, not null.
   */
  boolean hasThumb();
  FileThumb getThumb();
  FileThumbOrBuilder getThumbOrBuilder();

  boolean hasVideoFile();
  FileInfo getVideoFile();
  FileInfoOrBuilder getVideoFileOrBuilder();

  boolean getSpoiler();

  boolean hasCaption();
  Text getCaption();
  TextOrBuilder getCaptionOrBuilder();
}
