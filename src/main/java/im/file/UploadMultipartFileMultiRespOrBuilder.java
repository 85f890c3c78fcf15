/*
 * Declares read access to a batch of UploadMultipartFileResp entries, readable as a full list, by
 * index, by count, or as OrBuilder views.
 */
package im.file;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface UploadMultipartFileMultiRespOrBuilder extends
    MessageOrBuilder {

  List<UploadMultipartFileResp> 
      getResponsesList();
  UploadMultipartFileResp getResponses(int index);
  int getResponsesCount();
  List<? extends UploadMultipartFileRespOrBuilder> 
      getResponsesOrBuilderList();
  UploadMultipartFileRespOrBuilder getResponsesOrBuilder(
      int index);
}
