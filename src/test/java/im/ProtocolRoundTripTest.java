/*
 * Checks the protocol's protobuf classes. roundTrip wraps a message in a Packet under a command
 * number, parses the packet content back with the class's own parser, and compares the copy and
 * its text print. The hand-built handshake, login and chat messages go through roundTrip. A
 * descriptor walk covers every message type of a fixed set of files, fills a DynamicMessage
 * through fill and checks that bytes and printing agree with the class. A last test checks that
 * mergeFrom keeps a nested builder's field.
 */
package im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.im.common.pbManageCenter.Packet;

import im.account.CheckAccountReq;
import im.account.CheckAccountResp;
import im.account.CreateAccountReq;
import im.account.CreateAccountResp;
import im.account.SendCodeReq;
import im.chat.SendMessageReq;
import im.chat.SendMessageResp;
import im.content.Content;
import im.content.Text;
import im.content.TextEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the handshake, the login and a chat message go into a packet body the way the
 * app sends them, come back through each class's parser unchanged, and print by their
 * descriptors.
 */
public class ProtocolRoundTripTest {

    /**
     * Returns the parsed copy, typed like the input, so callers can assert on its fields. Each
     * name in printed must appear in the TextFormat output as "name:" for a scalar or "name {" for
     * a nested message, so a missing name means that field did not come back.
     */
    private static <T extends GeneratedMessageV3> T roundTrip(Command cmd, T msg, String... printed) throws Exception {
        // The command number is narrowed to a short. The packet content must hold exactly the
        // message bytes, since the next line parses them directly.
        Packet packet = new Packet((short) cmd.getNumber(), msg);
        @SuppressWarnings("unchecked")
        T back = (T) msg.getParserForType().parseFrom(packet.getContent());
        // Generated messages compare field by field, so any dropped or altered value fails here.
        assertEquals(msg, back);
        String text = TextFormat.printToString(back);
        for (String field : printed) {
            assertTrue(field + " in " + text, text.contains(field + ":") || text.contains(field + " {"));
        }
        return back;
    }

    @Test
    public void handshakeAndLoginMessagesSurviveTheWire() throws Exception {
        ConnectReq connect = ConnectReq.newBuilder()
                .setConn(ConnectReq.ConnInfo.newBuilder().setAppVer("1.6.9").setAppVerNumber(2218).setSerial("s1"))
                .setDevice(ConnectReq.ClientInfo.newBuilder().setDeviceModel("Pixel").setDeviceLang("en"))
                .build();
        // The returned copy is a ConnectReq, so its nested device model can be read directly.
        assertEquals("Pixel", roundTrip(Command.INIT_CONNECTION, connect, "app_ver", "device_model")
                .getDevice().getDeviceModel());
        roundTrip(Command.INIT_CONNECTION, ConnectResp.newBuilder().setTimestamp(1700000000000L)
                .setNewServerConfig(ByteString.copyFromUtf8("cfg")).build(), "new_server_config");
        roundTrip(Command.GET_TIME, GetTimeResp.newBuilder().setTimestamp(1700000000123L).build(), "timestamp");

        AuthReq auth = AuthReq.newBuilder().setSignAuth(AuthReq.SignAuth.newBuilder()
                .setSign(ByteString.copyFrom(new byte[]{1, 2, 3})).setSkeyVer(2).setDeviceId(5)
                .setTimestamp(1700000000123L).setUserId(-42)).build();
        // A negative user id checks that the sign survives encoding and parsing.
        assertEquals(-42, roundTrip(Command.AUTH, auth, "sign", "user_id").getSignAuth().getUserId());
        AuthResp authResp = AuthResp.newBuilder().setEnabledFeatures(7).setLinkToken("t")
                .setAppConfig(AppConfig.newBuilder().setFileSizeLimit(2048).setLinkBaseHost("h")).build();
        roundTrip(Command.AUTH, authResp, "enabled_features", "file_size_limit");

        roundTrip(Command.SEND_CODE, SendCodeReq.newBuilder().setCountryCode("+1").setPhone("5550100")
                .setAction(SendCodeReq.Action.CREATE_ACCOUNT).setByVoice(true).build(), "phone", "by_voice");
        roundTrip(Command.CHECK_ACCOUNT, CheckAccountReq.newBuilder().setEmail("a@b.c").setCode("123456").build(),
                "email", "code");
        User user = User.newBuilder().setUserId(9).setName("Ann").setType(User.Type.NORMAL).build();
        roundTrip(Command.CHECK_ACCOUNT, CheckAccountResp.newBuilder().setUser(user).setVerificationRequired(true)
                .addDevices(Device.newBuilder().setDeviceId(3).setAppName("im")).build(), "verification_required", "devices");
        roundTrip(Command.CREATE_ACCOUNT, CreateAccountReq.newBuilder().setName("Ann").setCode("123456")
                .setOverrideAction(CreateAccountReq.OverrideAction.UNLINK_OLD_DEVICES)
                .setIkeyPk(ByteString.copyFrom(new byte[]{9})).build(), "name", "override_action");
        assertEquals("Ann", roundTrip(Command.CREATE_ACCOUNT, CreateAccountResp.newBuilder().setUser(user)
                .setDeviceId(3).setSkeyVer(1).build(), "user").getUser().getName());
    }

    @Test
    public void chatMessageKeepsItsContent() throws Exception {
        Content content = Content.newBuilder().setText(Text.newBuilder().setText("hi @ann")
                .addTextEntity(TextEntity.newBuilder().setOffset(3).setLength(4).setType(TextEntity.Type.MENTION_NAME)))
                .build();
        im.Message message = im.Message.newBuilder().setDialogId("u9").setType(im.Message.Type.NORMAL)
                .setClientMessageId("c1").setContent(content.toByteString()).addMentionedUids(9).build();
        SendMessageReq req = SendMessageReq.newBuilder().setMessage(message).addMentions(9).build();

        SendMessageReq back = roundTrip(Command.SEND_MESSAGE, req, "message", "mentions");
        Content text = Content.parseFrom(back.getMessage().getContent());
        assertEquals(Content.DataCase.TEXT, text.getDataCase());
        assertEquals("hi @ann", text.getText().getText());
        assertEquals(TextEntity.Type.MENTION_NAME, text.getText().getTextEntity(0).getType());
        roundTrip(Command.SEND_MESSAGE, SendMessageResp.newBuilder().setMessageId(12).setTimestamp(5L)
                .setMessage(message).build(), "message_id");
    }

    /**
     * Every message of the schema, present class or generated, writes what its descriptor
     * describes: bytes made from the descriptor parse into the class and come back the same, and
     * the class prints the same fields.
     */
    @Test
    public void everyMessageMatchesItsDescriptor() throws Exception {
        // Each listed file contributes its top-level message types. Nested types are added during
        // the walk below.
        FileDescriptor[] files = {DeviceMessageDescriptors.getDescriptor(), ConnConfigDescriptors.getDescriptor(),
                CacheData.getDescriptor(), im.account.LinkDeviceProtos.getDescriptor(), im.chat.ChatProto.getDescriptor(),
                im.content.ImageProto.getDescriptor(), im.content.GroupProtoDescriptors.getDescriptor(),
                im.feature.FeatureOuterClass.getDescriptor(), im.file.DownloadFileProto.getDescriptor(),
                im.group.GroupProtoDescriptors.getDescriptor(), im.meeting.GroupProtoDescriptors.getDescriptor(),
                im.misc.MiscServiceOuterClass.getDescriptor(), im.note.MoveNoteNodeDescriptors.getDescriptor(),
                im.notif.DescriptorTables.getDescriptor(), im.notif.PreCallInformationNotifOuterClass.getDescriptor(),
                im.user.BlockUserReqDescriptors.getDescriptor(), im.user.HandleContactRequestRespOuterClass.getDescriptor(),
                im.user.KeyServiceProto.getFileDescriptor(), im.user.UpdateUserRespOuterClass.getDescriptor(),
                im.wallpaper.GroupProtoDescriptors.getDescriptor()};
        // The list grows while it is walked: each visited type appends its nested types, so the
        // index loop reaches every level. An iterator would throw ConcurrentModificationException
        // here.
        List<Descriptor> types = new ArrayList<>();
        for (FileDescriptor file : files) {
            types.addAll(file.getMessageTypes());
        }
        for (int i = 0; i < types.size(); i++) {
            Descriptor type = types.get(i);
            types.addAll(type.getNestedTypes());
            // Map entry types are synthesized for map fields and have no Java class of their own,
            // so Class.forName would fail on them.
            if (type.getOptions().getMapEntry()) {
                continue;
            }
            // Takes the package, then the rest of the full name with dots turned into '$' for
            // nested classes. For example, package "im" and full name "im.ConnectReq.ConnInfo"
            // give "im.ConnectReq$ConnInfo".
            String name = type.getFile().getPackage() + "." + type.getFullName()
                    .substring(type.getFile().getPackage().length() + 1).replace('.', '$');
            // getDefaultInstance is static, hence the null receiver. Its descriptor must be the
            // one walked.
            Message proto = (Message) Class.forName(name).getMethod("getDefaultInstance").invoke(null);
            assertEquals(type.getFullName(), proto.getDescriptorForType().getFullName());
            DynamicMessage filled = fill(type, 0);
            Message parsed = proto.getParserForType().parseFrom(filled.toByteArray());
            // The class re-encodes its parsed copy, and reading those bytes back as a
            // DynamicMessage must equal the filled message, so nothing is lost in either
            // direction.
            assertEquals(type.getFullName(), filled, DynamicMessage.parseFrom(type, parsed.toByteArray()));
            assertEquals(type.getFullName(), TextFormat.printToString(filled), TextFormat.printToString(parsed));
        }
    }

    /**
     * getGroupCallBuilder sets group id 7 in place. mergeFrom with a message carrying only the
     * group name must merge into that nested builder, keeping 7 and adding "Team".
     */
    @Test
    public void callRecordMergeKeepsTheHeldGroupCall() {
        CallRecord.Builder record = CallRecord.newBuilder();
        record.getGroupCallBuilder().setGroupId(7);
        record.mergeFrom(CallRecord.newBuilder().setGroupCall(GroupCall.newBuilder().setGroupName("Team")).build());
        assertEquals(7, record.getGroupCall().getGroupId());
        assertEquals("Team", record.getGroupCall().getGroupName());
    }

    /**
     * Builds a DynamicMessage with a value in every field it can set. Values are derived from the
     * field number, so different fields rarely hold the same value.
     */
    private static DynamicMessage fill(Descriptor type, int depth) {
        DynamicMessage.Builder builder = DynamicMessage.newBuilder(type);
        for (FieldDescriptor field : type.getFields()) {
            // Only the first field of a oneof is set, since setting another would clear it.
            // Message fields are skipped once depth exceeds 1, so nesting stops at three levels
            // (depth 0, 1 and 2), which also ends self-referencing types.
            if ((field.getContainingOneof() != null && field.getContainingOneof().getFields().get(0) != field)
                    || (field.getJavaType() == FieldDescriptor.JavaType.MESSAGE && depth > 1)) {
                continue;
            }
            Object value;
            switch (field.getJavaType()) {
                // Always negative, for example -10 for field 3, which exercises the encoding of
                // negative values.
                case INT: value = -7 - field.getNumber(); break;
                // Sets bit 40, above the 32-bit range: field 2 gives 1099511627778, so any
                // truncation to int would change it.
                case LONG: value = 1L << 40 | field.getNumber(); break;
                case BOOLEAN: value = true; break;
                case FLOAT: value = 1.5f; break;
                case DOUBLE: value = 2.5; break;
                case STRING: value = "s" + field.getNumber(); break;
                case BYTE_STRING: value = ByteString.copyFrom(new byte[]{(byte) field.getNumber()}); break;
                // Takes the last enum value rather than the first, which is the default. A
                // one-value enum therefore still gets its default.
                case ENUM: value = field.getEnumType().getValues().get(field.getEnumType().getValues().size() - 1); break;
                // MESSAGE is the only JavaType left, so this branch recurses with depth one
                // higher.
                default: value = fill(field.getMessageType(), depth + 1);
            }
            // A repeated field gets one element. A map field is a repeated field of entry
            // messages, so it gets one entry built by fill.
            if (field.isRepeated()) {
                builder.addRepeatedField(field, value);
            } else {
                builder.setField(field, value);
            }
        }
        return builder.build();
    }
}
