/*
 * Declares read access to an upload response: an indexed list of HttpInstruction entries, each
 * readable as a built message or as an OrBuilder view, plus a file id available as text or as
 * UTF-8 bytes.
 */
package im.file;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface UploadFileRespOrBuilder extends
    MessageOrBuilder {

  List<UploadFileResp.HttpInstruction> 
      getInstructionsList();
  UploadFileResp.HttpInstruction getInstructions(int index);
  int getInstructionsCount();
  List<? extends UploadFileResp.HttpInstructionOrBuilder> 
      getInstructionsOrBuilderList();
  UploadFileResp.HttpInstructionOrBuilder getInstructionsOrBuilder(
      int index);

  /**
   *文件id
   * @return The fileId.
   */
  String getFileId();
  /**
   *文件id
   * @return The bytes for fileId.
   */
  ByteString
      getFileIdBytes();
}
