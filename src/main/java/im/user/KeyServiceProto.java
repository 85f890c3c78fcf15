package im.user;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import im.CommonCodeProto;
import im.DeviceMessageDescriptors;

public final class KeyServiceProto {
    static final Descriptors.Descriptor internal_static_im_user_GetDeviceBundleReq_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_GetDeviceBundleReq_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_im_user_GetGroupKeyBundleReq_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_GetGroupKeyBundleReq_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_im_user_GetKeyBundleReq_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_GetKeyBundleReq_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_im_user_GetKeyBundleResp_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_GetKeyBundleResp_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_im_user_GetKeysReq_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_GetKeysReq_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_im_user_GetKeysResp_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_GetKeysResp_fieldAccessorTable;
    private static Descriptors.FileDescriptor fileDescriptor;
    static final Descriptors.Descriptor internal_static_im_user_GetOKeyRangeResp_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_GetOKeyRangeResp_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_im_user_KeyQuery_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_KeyQuery_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_im_user_KeyQueryResult_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_KeyQueryResult_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_im_user_PutOKeysReq_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_PutOKeysReq_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_im_user_UpdateSKeyReq_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_im_user_UpdateSKeyReq_fieldAccessorTable;

    static {
        String[] descriptorData = new String[]{"\n\u0011key_service.proto\u0012\u0007im.user\u001a\u0011common_code.proto\u001a\u0011common_data.proto\"0\n\nGetKeysReq\u0012\"\n\u0007queries\u0018\u0001 \u0003(\u000b2\u0011.im.user.KeyQuery\"7\n\u000bGetKeysResp\u0012(\n\u0007results\u0018\u0001 \u0003(\u000b2\u0017.im.user.KeyQueryResult\"-\n\bKeyQuery\u0012\u000f\n\u0007user_id\u0018\u0001 \u0001(\u0005\u0012\u0010\n\bikey_ver\u0018\u0004 \u0001(\u0005\"I\n\u000eKeyQueryResult\u0012 \n\u0005query\u0018\u0001 \u0001(\u000b2\u0011.im.user.KeyQuery\u0012\u0015\n\u0004ikey\u0018\u0002 \u0001(\u000b2\u0007.im.Key\"H\n\u000fGetKeyBundleReq\u0012\f\n\u0004uids\u0018\u0001 \u0003(\u0005\u0012\u0011\n\tikey_only\u0018\u0002 \u0001(\b\u0012\u0014\n\finclude_self\u0018\u0003 \u0001(\b\";\n\u0010GetKeyBundleResp\u0012'\n\fuser_bundles\u0018\u0001 \u0003(\u000b2\u0011.im.UserKeyBundle\"Q\n\u0014GetGroupKeyBundleReq\u0012\u0010\n\bgroup_id\u0018\u0001 \u0001(\u0005\u0012\u0011\n\tikey_only\u0018\u0002 \u0001(\b\u0012\u0014\n\finclude_self\u0018\u0003 \u0001(\b\"=\n\u0012GetDeviceBundleReq\u0012\u0011\n\tdevice_id\u0018\u0002 \u0001(\u0005\u0012\u0014\n\finclude_self\u0018\u0003 \u0001(\b\"&\n\rUpdateSKeyReq\u0012\u0015\n\u0004skey\u0018\u0001 \u0001(\u000b2\u0007.im.Key\"4\n\u0010GetOKeyRangeResp\u0012\u000f\n\u0007min_ver\u0018\u0001 \u0001(\u0005\u0012\u000f\n\u0007max_ver\u0018\u0002 \u0001(\u0005\"%\n\u000bPutOKeysReq\u0012\u0016\n\u0005okeys\u0018\u0001 \u0003(\u000b2\u0007.im.Key2\u009f\u0002\n\nKeyService\u00122\n\u0003Get\u0012\u0013.im.user.GetKeysReq\u001a\u0014.im.user.GetKeysResp\"\u0000\u0012B\n\tGetBundle\u0012\u0018.im.user.GetKeyBundleReq\u001a\u0019.im.user.GetKeyBundleResp\"\u0000\u0012L\n\u000eGetGroupBundle\u0012\u001d.im.user.GetGroupKeyBundleReq\u001a\u0019.im.user.GetKeyBundleResp\"\u0000\u0012K\n\u000fGetDeviceBundle\u0012\u001b.im.user.GetDeviceBundleReq\u001a\u0019.im.user.GetKeyBundleResp\"\u00002\u00aa\u0001\n\u000eUserKeyService\u00121\n\nUpdateSKey\u0012\u0016.im.user.UpdateSKeyReq\u001a\t.im.Empty\"\u0000\u00126\n\fGetOKeyRange\u0012\t.im.Empty\u001a\u0019.im.user.GetOKeyRangeResp\"\u0000\u0012-\n\bPutOKeys\u0012\u0014.im.user.PutOKeysReq\u001a\t.im.Empty\"\u0000B\bP\u0001\u00a2\u0002\u0003IMTb\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                KeyServiceProto.fileDescriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor[] fileDescriptorArr = new Descriptors.FileDescriptor[2];
        fileDescriptorArr[0] = CommonCodeProto.getDescriptor();
        fileDescriptorArr[1] = DeviceMessageDescriptors.getDescriptor();
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, fileDescriptorArr, assigner);
        String[] fieldNames;
        internal_static_im_user_GetKeysReq_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(0);
        fieldNames = new String[1];
        fieldNames[0] = "Queries";
        internal_static_im_user_GetKeysReq_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_GetKeysReq_descriptor, fieldNames);
        internal_static_im_user_GetKeysResp_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(1);
        fieldNames = new String[1];
        fieldNames[0] = "Results";
        internal_static_im_user_GetKeysResp_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_GetKeysResp_descriptor, fieldNames);
        internal_static_im_user_KeyQuery_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(2);
        fieldNames = new String[2];
        fieldNames[0] = "UserId";
        fieldNames[1] = "IkeyVer";
        internal_static_im_user_KeyQuery_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_KeyQuery_descriptor, fieldNames);
        internal_static_im_user_KeyQueryResult_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(3);
        fieldNames = new String[2];
        fieldNames[0] = "Query";
        fieldNames[1] = "Ikey";
        internal_static_im_user_KeyQueryResult_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_KeyQueryResult_descriptor, fieldNames);
        internal_static_im_user_GetKeyBundleReq_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(4);
        fieldNames = new String[3];
        fieldNames[0] = "Uids";
        fieldNames[1] = "IkeyOnly";
        fieldNames[2] = "IncludeSelf";
        internal_static_im_user_GetKeyBundleReq_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_GetKeyBundleReq_descriptor, fieldNames);
        internal_static_im_user_GetKeyBundleResp_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(5);
        fieldNames = new String[1];
        fieldNames[0] = "UserBundles";
        internal_static_im_user_GetKeyBundleResp_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_GetKeyBundleResp_descriptor, fieldNames);
        internal_static_im_user_GetGroupKeyBundleReq_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(6);
        fieldNames = new String[3];
        fieldNames[0] = "GroupId";
        fieldNames[1] = "IkeyOnly";
        fieldNames[2] = "IncludeSelf";
        internal_static_im_user_GetGroupKeyBundleReq_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_GetGroupKeyBundleReq_descriptor, fieldNames);
        internal_static_im_user_GetDeviceBundleReq_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(7);
        fieldNames = new String[2];
        fieldNames[0] = "DeviceId";
        fieldNames[1] = "IncludeSelf";
        internal_static_im_user_GetDeviceBundleReq_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_GetDeviceBundleReq_descriptor, fieldNames);
        internal_static_im_user_UpdateSKeyReq_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(8);
        fieldNames = new String[1];
        fieldNames[0] = "Skey";
        internal_static_im_user_UpdateSKeyReq_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_UpdateSKeyReq_descriptor, fieldNames);
        internal_static_im_user_GetOKeyRangeResp_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(9);
        fieldNames = new String[2];
        fieldNames[0] = "MinVer";
        fieldNames[1] = "MaxVer";
        internal_static_im_user_GetOKeyRangeResp_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_GetOKeyRangeResp_descriptor, fieldNames);
        internal_static_im_user_PutOKeysReq_descriptor = (Descriptors.Descriptor) getFileDescriptor().getMessageTypes().get(10);
        fieldNames = new String[1];
        fieldNames[0] = "Okeys";
        internal_static_im_user_PutOKeysReq_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_im_user_PutOKeysReq_descriptor, fieldNames);
        CommonCodeProto.getDescriptor();
        DeviceMessageDescriptors.getDescriptor();
    }

    private KeyServiceProto() {
    }

    public static Descriptors.FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}
