/*
 * Read accessors shared by the message and its Builder, so code can read the id and the id map
 * from either without building first.
 */
package im.file;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.Map;

public interface DuplicateFileRespOrBuilder extends MessageOrBuilder {
  boolean containsNewFileIds(String key);

  String getNewFileId();

  ByteString getNewFileIdBytes();

  @Deprecated
  Map<String, String> getNewFileIds();

  int getNewFileIdsCount();

  Map<String, String> getNewFileIdsMap();

  String getNewFileIdsOrDefault(String key, String defaultValue);

  String getNewFileIdsOrThrow(String key);
}
