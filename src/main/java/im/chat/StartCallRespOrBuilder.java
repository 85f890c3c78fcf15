package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.PreCallInformation;
import im.PreCallInformationOrBuilder;

/**
 * Read access shared by StartCallResp and its Builder.
 */
public interface StartCallRespOrBuilder extends
        MessageOrBuilder {

  /**
   * @return Whether the preCallInformation field is set.
   */
  boolean hasPreCallInformation();
  /**
   * @return The preCallInformation.
   */
  PreCallInformation getPreCallInformation();

  PreCallInformationOrBuilder getPreCallInformationOrBuilder();
}
