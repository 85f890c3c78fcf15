/*
 * Read accessors for a message holding a user id, an optional ikey whose presence hasIkey reports,
 * and an indexed list of DeviceKeyBundle entries, each also available as an OrBuilder view.
 */
package im;

import java.util.List;

public interface UserKeyBundleOrBuilder extends com.google.protobuf.MessageOrBuilder {
   UserKeyBundle.DeviceKeyBundle getDeviceBundles(int index);

   int getDeviceBundlesCount();

   List<UserKeyBundle.DeviceKeyBundle> getDeviceBundlesList();

   UserKeyBundle.DeviceKeyBundleOrBuilder getDeviceBundlesOrBuilder(int index);

   List<? extends UserKeyBundle.DeviceKeyBundleOrBuilder> getDeviceBundlesOrBuilderList();

   Key getIkey();

   KeyOrBuilder getIkeyOrBuilder();

   int getUserId();

   boolean hasIkey();
}
