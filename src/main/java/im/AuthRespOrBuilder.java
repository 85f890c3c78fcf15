/*
 * Read accessors shared by AuthResp and its Builder, including the link token's raw UTF-8 bytes.
 */
package im;

import com.google.protobuf.ByteString;

public interface AuthRespOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  int getEnabledFeatures();

  String getLinkToken();
  ByteString
      getLinkTokenBytes();

  boolean hasAppConfig();
  AppConfig getAppConfig();
  AppConfigOrBuilder getAppConfigOrBuilder();
}
