/*
 * Read accessors that both the request message and its Builder expose for the one-of setting.
 */
package im;

import com.google.protobuf.ByteString;

public interface UpdateAppSettingReqOrBuilder extends com.google.protobuf.MessageOrBuilder {
   String getAppLang();

   ByteString getAppLangBytes();

   UpdateAppSettingReq.SettingCase getSettingCase();

   boolean getSupportCallkit();
}
