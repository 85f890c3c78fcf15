package im.misc;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

import im.DeviceMessageDescriptors;

/**
 * Holds the file descriptor for misc_service.proto and one descriptor and accessor table per
 * message, all set once by the static initializer.
 */
public final class MiscServiceOuterClass {

  private MiscServiceOuterClass() {
  }

  public static void registerAllExtensions(ExtensionRegistry registry) {
    // The cast selects the lite overload; without it this call would resolve to this same method
    // and recurse until the stack overflows.
    registerAllExtensions((ExtensionRegistryLite) registry);
  }

  /**
   * Registers nothing, so both overloads leave the registry unchanged.
   */
  public static void registerAllExtensions(ExtensionRegistryLite registryLite) {
  }

  /**
   * Not final because it is assigned inside the assigner callback rather than directly in the
   * static block.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor descriptor;
  static final com.google.protobuf.Descriptors.Descriptor reportSpamReqDescriptor;
  static final GeneratedMessageV3.FieldAccessorTable reportSpamReqFieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor hideSpamBarReqDescriptor;
  static final GeneratedMessageV3.FieldAccessorTable hideSpamBarReqFieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor listSharedPreferencesReqDescriptor;
  static final GeneratedMessageV3.FieldAccessorTable listSharedPreferencesReqFieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor listSharedPreferencesRespDescriptor;
  static final GeneratedMessageV3.FieldAccessorTable listSharedPreferencesRespFieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor updateSharedPreferenceReqDescriptor;
  static final GeneratedMessageV3.FieldAccessorTable updateSharedPreferenceReqFieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor updateSharedPreferenceRespDescriptor;
  static final GeneratedMessageV3.FieldAccessorTable updateSharedPreferenceRespFieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor updateSharedPreferencesV2ReqDescriptor;
  static final GeneratedMessageV3.FieldAccessorTable updateSharedPreferencesV2ReqFieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor updateSharedPreferencesV2RespDescriptor;
  static final GeneratedMessageV3.FieldAccessorTable updateSharedPreferencesV2RespFieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor updateLocationReqDescriptor;
  static final GeneratedMessageV3.FieldAccessorTable updateLocationReqFieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }

  // Builds the misc_service.proto file descriptor and the accessor tables of its messages
  static {
    // These escapes are the raw bytes of a serialized file descriptor, split across concatenated
    // literals; the bytes include length prefixes, so changing any text without matching its
    // prefix breaks parsing.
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
    // The callback only captures the built root; returning null means no extensions are
    // registered.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // Every type the file references must resolve from the dependency array, or building throws
    // and class initialization fails.
    com.google.protobuf.Descriptors.FileDescriptor
        .internalBuildGeneratedFileFrom(descriptorData,
            new com.google.protobuf.Descriptors.FileDescriptor[]{
                DeviceMessageDescriptors.getDescriptor()
            }, assigner);
    // Indexes follow the order of messages in the descriptor bytes, so inserting or reordering a
    // message shifts every later index and silently pairs tables with the wrong types.
    reportSpamReqDescriptor = getDescriptor().getMessageTypes().get(0);
    // Names are camel-case field names, in field-number order, used to find accessor methods
    // reflectively; a name with no matching method fails when the table is first initialized, not
    // here.
    reportSpamReqFieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        reportSpamReqDescriptor,
        new java.lang.String[]{"UserId",});
    hideSpamBarReqDescriptor = getDescriptor().getMessageTypes().get(1);
    hideSpamBarReqFieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        hideSpamBarReqDescriptor,
        new java.lang.String[]{"UserId",});
    listSharedPreferencesReqDescriptor = getDescriptor().getMessageTypes().get(2);
    listSharedPreferencesReqFieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        listSharedPreferencesReqDescriptor,
        new java.lang.String[]{"Offset",});
    listSharedPreferencesRespDescriptor = getDescriptor().getMessageTypes().get(3);
    // Three names for three fields: offset, has_remaining and the repeated preferences list.
    listSharedPreferencesRespFieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        listSharedPreferencesRespDescriptor,
        new java.lang.String[]{"Offset", "HasRemaining", "Preferences",});
    updateSharedPreferenceReqDescriptor = getDescriptor().getMessageTypes().get(4);
    updateSharedPreferenceReqFieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        updateSharedPreferenceReqDescriptor,
        new java.lang.String[]{"Key", "Value", "LocalTime",});
    updateSharedPreferenceRespDescriptor = getDescriptor().getMessageTypes().get(5);
    updateSharedPreferenceRespFieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        updateSharedPreferenceRespDescriptor,
        new java.lang.String[]{"LastUpdated", "CurrentValue",});
    updateSharedPreferencesV2ReqDescriptor = getDescriptor().getMessageTypes().get(6);
    updateSharedPreferencesV2ReqFieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        updateSharedPreferencesV2ReqDescriptor,
        new java.lang.String[]{"Preferences",});
    updateSharedPreferencesV2RespDescriptor = getDescriptor().getMessageTypes().get(7);
    updateSharedPreferencesV2RespFieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        updateSharedPreferencesV2RespDescriptor,
        new java.lang.String[]{"Preferences",});
    updateLocationReqDescriptor = getDescriptor().getMessageTypes().get(8);
    updateLocationReqFieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        updateLocationReqDescriptor,
        new java.lang.String[]{"Lat", "Lng", "CoordSystem",});
    // Called only to ensure the dependency class is initialized; the return value is discarded.
    DeviceMessageDescriptors.getDescriptor();
  }
}
