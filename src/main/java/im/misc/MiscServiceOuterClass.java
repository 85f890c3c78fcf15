/*
 * Builds the protobuf file descriptor for the im.misc messages when the class loads, and exposes
 * it along with one descriptor and one reflection accessor table per message. The static block
 * parses descriptorData, links it against the descriptor from DeviceMessageDescriptors, and stores
 * the result through the assigner callback. It then looks up each message type by its position and
 * pairs it with the camel-case names of that message's fields. No extensions are declared, so
 * neither registerAllExtensions overload changes the registry it is given.
 */
package im.misc;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

import im.DeviceMessageDescriptors;

public final class MiscServiceOuterClass {

  /**
   * The private constructor keeps this holder of static descriptor state from ever being
   * instantiated.
   */
  private MiscServiceOuterClass() {
  }

  /**
   * ExtensionRegistry is a subclass of ExtensionRegistryLite, so the cast only routes the call to
   * the lite overload, which is empty.
   */
  public static void registerAllExtensions(ExtensionRegistry registry) {
    registerAllExtensions((ExtensionRegistryLite) registry);
  }

  public static void registerAllExtensions(ExtensionRegistryLite registryLite) {
  }

  /**
   * This field is not final because it is assigned from inside the assigner callback, and a final
   * static field cannot be assigned there.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor descriptor;
  /**
   * Each message has a descriptor and an accessor table. The static block fills both, in the order
   * the messages appear in the serialized descriptor.
   */
  static final com.google.protobuf.Descriptors.Descriptor internal_static_im_misc_ReportSpamReq_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_im_misc_ReportSpamReq_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_im_misc_HideSpamBarReq_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_im_misc_HideSpamBarReq_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_im_misc_ListSharedPreferencesReq_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_im_misc_ListSharedPreferencesReq_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_im_misc_ListSharedPreferencesResp_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_im_misc_ListSharedPreferencesResp_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_im_misc_UpdateSharedPreferenceReq_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_im_misc_UpdateSharedPreferenceReq_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_im_misc_UpdateSharedPreferenceResp_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_im_misc_UpdateSharedPreferenceResp_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_im_misc_UpdateSharedPreferencesV2Req_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_im_misc_UpdateSharedPreferencesV2Req_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_im_misc_UpdateSharedPreferencesV2Resp_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_im_misc_UpdateSharedPreferencesV2Resp_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_im_misc_UpdateLocationReq_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_im_misc_UpdateLocationReq_fieldAccessorTable;

  /**
   * Static initialization finishes before any outside caller can invoke this method, so callers
   * receive the built descriptor.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }

  // Builds the misc_service.proto file descriptor and the accessor tables of its messages
  static {
    // This is a serialized file descriptor split into literal chunks that join into a single
    // constant. The escapes are raw bytes of that encoding, so any edit must keep the encoding
    // valid, or parsing fails and the class cannot load.
    java.lang.String[] descriptorData = {
        "\n\022misc_service.proto\022\007im.misc\032\021common_da"
            + "ta.proto\" \n\rReportSpamReq\022\017\n\007user_id\030\001 \001"
            + "(\005\"!\n\016HideSpamBarReq\022\017\n\007user_id\030\001 \001(\005\"*\n"
            + "\030ListSharedPreferencesReq\022\016\n\006offset\030\001 \001("
            + "\003\"m\n\031ListSharedPreferencesResp\022\016\n\006offset"
            + "\030\001 \001(\003\022\025\n\rhas_remaining\030\002 \001(\010\022)\n\013preferen"
            + "ces\030\003 \003(\0132\024.im.SharedPreference\"K\n\031Updat"
            + "eSharedPreferenceReq\022\013\n\003key\030\001 \001(\t\022\r\n\005val"
            + "ue\030\002 \001(\t\022\022\n\nlocal_time\030\003 \001(\003\"I\n\032UpdateSh"
            + "aredPreferenceResp\022\024\n\flast_updated\030\001 \001(\003"
            + "\022\025\n\rcurrent_value\030\002 \001(\t\"I\n\034UpdateSharedP"
            + "referencesV2Req\022)\n\013preferences\030\001 \003(\0132\024.i"
            + "m.SharedPreference\"J\n\035UpdateSharedPrefer"
            + "encesV2Resp\022)\n\013preferences\030\001 \003(\0132\024.im.Sh"
            + "aredPreference\"\235\001\n\021UpdateLocationReq\022\013\n\003"
            + "lat\030\001 \001(\001\022\013\n\003lng\030\002 \001(\001\022<\n\014coord_system\030\003 "
            + "\001(\0162&.im.misc.UpdateLocationReq.CoordSys"
            + "tem\"0\n\013CoordSystem\022\013\n\007UNKNOWN\020\000\022\t\n\005WGS84"
            + "\020\001\022\t\n\005GCJ02\020\0022\014\n\nOTAService2\014\n\nLogServi"
            + "ce2w\n\021ReportSpamService\022-\n\006Report\022\026.im.m"
            + "isc.ReportSpamReq\032\t.im.Empty\"\000\0223\n\013HideSp"
            + "amBar\022\027.im.misc.HideSpamBarReq\032\t.im.Empt"
            + "y\"\0002\235\002\n\030SharedPreferencesService\022O\n\004List"
            + "\022!.im.misc.ListSharedPreferencesReq\032\".im"
            + ".misc.ListSharedPreferencesResp\"\000\022S\n\006Upd"
            + "ate\022\".im.misc.UpdateSharedPreferenceReq\032"
            + "#.im.misc.UpdateSharedPreferenceResp\"\000\022[\n"
            + "\010UpdateV2\022%.im.misc.UpdateSharedPreferen"
            + "cesV2Req\032&.im.misc.UpdateSharedPreferenc"
            + "esV2Resp\"\0002D\n\017LocationService\0221\n\006Update\022"
            + "\032.im.misc.UpdateLocationReq\032\t.im.Empty\"\000"
            + "B\010P\001\242\002\003IMTb\006proto3"
    };
    // internalBuildGeneratedFileFrom calls this callback with the built root, and the callback
    // only records that root.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            // Returning null means no extension registry is supplied for re-reading options.
            return null;
          }
        };
    // Parses descriptorData and resolves its imports against the descriptor array. Calling
    // DeviceMessageDescriptors.getDescriptor here initializes that class before this file is
    // linked.
    com.google.protobuf.Descriptors.FileDescriptor
        .internalBuildGeneratedFileFrom(descriptorData,
            new com.google.protobuf.Descriptors.FileDescriptor[]{
                DeviceMessageDescriptors.getDescriptor()
            }, assigner);
    // Message types are fetched by index, so indices 0 through 8 must follow the declaration order
    // inside the serialized descriptor. Reordering either side would pair a descriptor with the
    // wrong field and table.
    internal_static_im_misc_ReportSpamReq_descriptor = getDescriptor().getMessageTypes().get(0);
    // The names are camel-case forms of the proto field names, given in field order.
    // FieldAccessorTable uses them to find the generated accessors by reflection, so "UserId" maps
    // to getUserId.
    internal_static_im_misc_ReportSpamReq_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_static_im_misc_ReportSpamReq_descriptor,
        new java.lang.String[]{"UserId",});
    internal_static_im_misc_HideSpamBarReq_descriptor = getDescriptor().getMessageTypes().get(1);
    internal_static_im_misc_HideSpamBarReq_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_static_im_misc_HideSpamBarReq_descriptor,
        new java.lang.String[]{"UserId",});
    internal_static_im_misc_ListSharedPreferencesReq_descriptor = getDescriptor().getMessageTypes().get(2);
    internal_static_im_misc_ListSharedPreferencesReq_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_static_im_misc_ListSharedPreferencesReq_descriptor,
        new java.lang.String[]{"Offset",});
    internal_static_im_misc_ListSharedPreferencesResp_descriptor = getDescriptor().getMessageTypes().get(3);
    // Each field of the message needs a name at its own index. Here, the third field's accessors
    // are found through "Preferences".
    internal_static_im_misc_ListSharedPreferencesResp_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_static_im_misc_ListSharedPreferencesResp_descriptor,
        new java.lang.String[]{"Offset", "HasRemaining", "Preferences",});
    internal_static_im_misc_UpdateSharedPreferenceReq_descriptor = getDescriptor().getMessageTypes().get(4);
    internal_static_im_misc_UpdateSharedPreferenceReq_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_static_im_misc_UpdateSharedPreferenceReq_descriptor,
        new java.lang.String[]{"Key", "Value", "LocalTime",});
    internal_static_im_misc_UpdateSharedPreferenceResp_descriptor = getDescriptor().getMessageTypes().get(5);
    internal_static_im_misc_UpdateSharedPreferenceResp_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_static_im_misc_UpdateSharedPreferenceResp_descriptor,
        new java.lang.String[]{"LastUpdated", "CurrentValue",});
    internal_static_im_misc_UpdateSharedPreferencesV2Req_descriptor = getDescriptor().getMessageTypes().get(6);
    internal_static_im_misc_UpdateSharedPreferencesV2Req_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_static_im_misc_UpdateSharedPreferencesV2Req_descriptor,
        new java.lang.String[]{"Preferences",});
    internal_static_im_misc_UpdateSharedPreferencesV2Resp_descriptor = getDescriptor().getMessageTypes().get(7);
    internal_static_im_misc_UpdateSharedPreferencesV2Resp_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_static_im_misc_UpdateSharedPreferencesV2Resp_descriptor,
        new java.lang.String[]{"Preferences",});
    // This is the last message type, at index 8. Adding a message to the descriptor requires a new
    // descriptor and table field pair and a lookup at the next index.
    internal_static_im_misc_UpdateLocationReq_descriptor = getDescriptor().getMessageTypes().get(8);
    internal_static_im_misc_UpdateLocationReq_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_static_im_misc_UpdateLocationReq_descriptor,
        new java.lang.String[]{"Lat", "Lng", "CoordSystem",});
    // The result is discarded; the call only ensures the dependency class is initialized once the
    // tables exist.
    DeviceMessageDescriptors.getDescriptor();
  }
}
