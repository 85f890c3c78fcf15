package im.file;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import im.GlobalEnums;

/**
 * Read accessors shared by UploadFileReq and its Builder, so code can inspect either without
 * building.
 */
public interface UploadFileReqOrBuilder extends
    MessageOrBuilder {

  /**
   * Raw enum number, including values FileType has no constant for.
   */
  int getTypeValue();
  GlobalEnums.FileType getType();

  /**
   * <code>int64 fileSize = 2;</code>
   *file Size
   * @return The fileSize.
   */
  long getFileSize();

  /**
   * <code>string fileMd5 = 4;</code>
   *file md5
   * @return The fileMd5.
   */
  String getFileMd5();
  /**
   * <code>string fileMd5 = 4;</code>
   *file md5
   * @return The bytes for fileMd5.
   */
  ByteString
      getFileMd5Bytes();

  /**
   * <code>bool resumeable = 5;</code>
   *是否可以断点续传
   * @return The resumeable.
   */
  boolean getResumeable();

  /**
   * <code>bool cacheable = 6;</code>
   *是否可以缓存
   * @return The cacheable.
   */
  boolean getCacheable();
}
