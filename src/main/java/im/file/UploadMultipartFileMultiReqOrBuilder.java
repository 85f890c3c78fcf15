/*
 * Declares read access to a batch of UploadMultipartFileReq entries, readable as a full list, by
 * index, by count, or as OrBuilder views.
 */
package im.file;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface UploadMultipartFileMultiReqOrBuilder extends
    MessageOrBuilder {

  List<UploadMultipartFileReq> 
      getRequestsList();
  UploadMultipartFileReq getRequests(int index);
  int getRequestsCount();
  List<? extends UploadMultipartFileReqOrBuilder> 
      getRequestsOrBuilderList();
  UploadMultipartFileReqOrBuilder getRequestsOrBuilder(
      int index);
}
