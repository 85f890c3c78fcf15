/*
 * Holds a user's privacy settings as an immutable protobuf message and converts them to and from
 * the protobuf wire format. Bytes come in through the static parseFrom overloads or the shared
 * PARSER, which run the stream constructor; that constructor reads tag by tag into private fields
 * and keeps any tag it does not recognise as an unknown field. writeTo and getSerializedSize walk
 * the same fields in ascending field-number order, skip false, zero and absent values, and cache
 * the computed size on the instance. Values are set either by parsing or through the nested
 * Builder, which keeps mutable copies of every field, can wrap each sub-message in a lazily
 * created field builder, and copies everything into a new instance in buildPartial.
 */
package im.user;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.Message;

import im.DialogMessageLimit;
import im.DialogMessageLimitOrBuilder;

/**
 * Once built or parsed, an instance never changes. Sub-message fields use null for absent, and
 * their getters return a default instance in that case. Scalar fields use false or 0 as their
 * unset value, so for them "unset" and "set to the default" look the same on the wire and through
 * the getters.
 */
public final class ListPrivacySettingsResp extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:im.user.ListPrivacySettingsResp)
        ListPrivacySettingsRespOrBuilder {
    /**
     * Fixed at 0 so Java serialization uses a constant ID instead of one derived from the class
     * shape.
     */
    private static final long serialVersionUID = 0L;
    // Use ListPrivacySettingsResp.newBuilder() to construct.
    private ListPrivacySettingsResp(GeneratedMessageV3.Builder<?> builder) {
        // Builder.buildPartial is the only caller. It assigns every field directly on the new
        // object right after this call. The superclass constructor takes over the builder's
        // unknown-field set.
        super(builder);
    }

    /**
     * Puts every scalar at its proto3 default and leaves the sub-message fields null, meaning
     * absent. Both DEFAULT_INSTANCE and the stream constructor start from this state.
     */
    private ListPrivacySettingsResp() {
        findMeByPhone_ = false;
        findMeById_ = false;
        enableStrangerChat_ = false;
        deleteTimer_ = 0;
        enableSecurityNotif_ = false;
        autoUnarchiveDialog_ = false;
        autoAcceptContact_ = false;
        newChatSelfDestructTime_ = 0;
        autoUnarchiveMutedDialog_ = false;
        autoUnarchiveDialogInFolder_ = false;
    }

    /**
     * Decodes one message from the stream and is reached only through PARSER.parsePartialFrom.
     * Because it starts from this(), any field absent from the input keeps its default.
     */
    private ListPrivacySettingsResp(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are read, so a stream handed in with a null
        // registry is left untouched.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Tags this class does not handle are collected here rather than dropped, so writeTo can
        // write them back out and a parse-then-serialise round trip keeps them.
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
                com.google.protobuf.UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            // Each tag is (field number << 3) | wire type. For example, field 3 as a varint gives
            // 3*8+0 = 24, and field 16 as a length-delimited message gives 16*8+2 = 130; those
            // values are the case labels below.
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, or at a length limit set by an
                    // enclosing message. That is the normal way the loop ends.
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field 1, lastseen. If the same field already appeared earlier in
                    // this input, the new copy is merged onto the earlier one instead of replacing
                    // it. For example, two occurrences of field 1 give one UserRange in which
                    // scalars set in the second win and everything else keeps the first's values.
                    case 10: {
                        UserRange.Builder subBuilder = null;
                        if (lastseen_ != null) {
                            subBuilder = lastseen_.toBuilder();
                        }
                        // readMessage reads a length prefix and then parses exactly that many
                        // bytes as a UserRange.
                        lastseen_ = input.readMessage(UserRange.parser(), extensionRegistry);
                        // buildPartial yields the merged value without running an initialization
                        // check on it.
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(lastseen_);
                            lastseen_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 24 is field 3 as a varint. For all the boolean cases, a repeated
                    // occurrence overwrites the earlier value, so the last one in the input wins.
                    case 24: {

                        findMeByPhone_ = input.readBool();
                        break;
                    }
                    case 32: {

                        findMeById_ = input.readBool();
                        break;
                    }
                    case 40: {

                        enableStrangerChat_ = input.readBool();
                        break;
                    }
                    // Tag 48 is field 6. The raw number is stored even when DeleteTimer has no
                    // constant for it. getDeleteTimerValue and writeTo therefore keep such a
                    // number unchanged; only getDeleteTimer maps it to UNRECOGNIZED.
                    case 48: {
                        int rawValue = input.readEnum();

                        deleteTimer_ = rawValue;
                        break;
                    }
                    case 56: {

                        enableSecurityNotif_ = input.readBool();
                        break;
                    }
                    // Tag 66 is field 8, call. It is merged with any earlier occurrence exactly as
                    // field 1 is.
                    case 66: {
                        UserRange.Builder subBuilder = null;
                        if (call_ != null) {
                            subBuilder = call_.toBuilder();
                        }
                        call_ = input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(call_);
                            call_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 74 is field 9, showRealPhoto. It follows the same read-then-merge steps
                    // as field 1.
                    case 74: {
                        UserRange.Builder subBuilder = null;
                        if (showRealPhoto_ != null) {
                            subBuilder = showRealPhoto_.toBuilder();
                        }
                        showRealPhoto_ = input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(showRealPhoto_);
                            showRealPhoto_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 82 is field 10, showAlternativePhoto. It follows the same
                    // read-then-merge steps.
                    case 82: {
                        UserRange.Builder subBuilder = null;
                        if (showAlternativePhoto_ != null) {
                            subBuilder = showAlternativePhoto_.toBuilder();
                        }
                        showAlternativePhoto_ = input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(showAlternativePhoto_);
                            showAlternativePhoto_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 90 is field 11, forwardMyMessage. It follows the same read-then-merge
                    // steps.
                    case 90: {
                        UserRange.Builder subBuilder = null;
                        if (forwardMyMessage_ != null) {
                            subBuilder = forwardMyMessage_.toBuilder();
                        }
                        forwardMyMessage_ = input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(forwardMyMessage_);
                            forwardMyMessage_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 98 is field 12, showUserStatus. It follows the same read-then-merge
                    // steps.
                    case 98: {
                        UserRange.Builder subBuilder = null;
                        if (showUserStatus_ != null) {
                            subBuilder = showUserStatus_.toBuilder();
                        }
                        showUserStatus_ = input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(showUserStatus_);
                            showUserStatus_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 104: {

                        autoUnarchiveDialog_ = input.readBool();
                        break;
                    }
                    case 112: {

                        autoAcceptContact_ = input.readBool();
                        break;
                    }
                    // Tag 120 is field 15 as a plain int32 varint. A negative value is
                    // sign-extended to 64 bits on the wire, so it always takes ten bytes there,
                    // but it reads back as the same int.
                    case 120: {

                        newChatSelfDestructTime_ = input.readInt32();
                        break;
                    }
                    // Tag 130 is field 16, a DialogMessageLimit. Because 130 is not below 128, the
                    // tag itself takes two bytes on the wire. A repeated occurrence is merged onto
                    // the earlier one, as with the UserRange fields.
                    case 130: {
                        DialogMessageLimit.Builder subBuilder = null;
                        if (newChatMessageLimit_ != null) {
                            subBuilder = newChatMessageLimit_.toBuilder();
                        }
                        newChatMessageLimit_ = input.readMessage(DialogMessageLimit.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(newChatMessageLimit_);
                            newChatMessageLimit_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 136 is field 17 (17*8+0), and tag 144 below is field 18 (18*8+0).
                    case 136: {

                        autoUnarchiveMutedDialog_ = input.readBool();
                        break;
                    }
                    case 144: {

                        autoUnarchiveDialogInFolder_ = input.readBool();
                        break;
                    }
                    // Any other tag lands here, including a known field number that arrives with
                    // an unexpected wire type (for example field 3 as length-delimited, tag 26).
                    // parseUnknownFieldProto3 stores it in unknownFields. A false return, which
                    // marks an end-group tag, stops the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception. Builder.mergeFrom uses it to
            // keep the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O errors are wrapped, so this constructor reports every failure as
            // InvalidProtocolBufferException.
            throw new com.google.protobuf.InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // This runs on success and on failure alike, so even the unfinished message attached
            // to an exception has a built unknown-field set.
            this.unknownFields = unknownFields.build();
            // Called in the same finally block, so the unfinished message is also finished off
            // before it can escape with the exception.
            makeExtensionsImmutable();
        }
    }

    /**
     * Returns the descriptor held in BlockUserReqDescriptors. hashCode mixes its hash in, and
     * reflective access uses it to look fields up by number or name.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        return BlockUserReqDescriptors.internal_static_im_user_ListPrivacySettingsResp_descriptor;
    }

    /**
     * ensureFieldAccessorsInitialized binds the shared table to this class and its Builder when it
     * is first used. After that, reflective calls such as setField or getField resolve to the
     * typed accessors in this file.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return BlockUserReqDescriptors.internal_static_im_user_ListPrivacySettingsResp_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ListPrivacySettingsResp.class, Builder.class);
    }

    /**
     * These field-number constants match the numbers used in the parse switch, writeTo,
     * getSerializedSize and hashCode. No field of this message uses number 2.
     */
    public static final int LASTSEEN_FIELD_NUMBER = 1;
    /**
     * Null means field 1 was absent from the input or never set on the builder. The public getters
     * never return null.
     */
    private UserRange lastseen_;

    /**
     * <pre>
     * 最近在线时间
     * </pre>
     *
     * <code>.im.user.UserRange lastseen = 1;</code>
     */
    @Override
    public boolean hasLastseen() {
        // Only the sub-message fields have a has method. The boolean and int fields carry no
        // presence, so false or 0 is all a reader can see for them.
        return lastseen_ != null;
    }

    /**
     * <pre>
     * 最近在线时间
     * </pre>
     *
     * <code>.im.user.UserRange lastseen = 1;</code>
     */
    @Override
    public UserRange getLastseen() {
        // When absent, returns the shared empty UserRange, so callers can read nested values
        // without checking for null. Use hasLastseen to tell an absent field from a present but
        // empty one.
        return lastseen_ == null ? UserRange.getDefaultInstance() : lastseen_;
    }

    /**
     * <pre>
     * 最近在线时间
     * </pre>
     *
     * <code>.im.user.UserRange lastseen = 1;</code>
     */
    @Override
    public UserRangeOrBuilder getLastseenOrBuilder() {
        // On an immutable message, the sub-message itself serves as its read-only view.
        return getLastseen();
    }

    public static final int FIND_ME_BY_PHONE_FIELD_NUMBER = 3;
    private boolean findMeByPhone_;

    /**
     * <pre>
     * 允许用手机找到我
     * </pre>
     *
     * <code>bool find_me_by_phone = 3;</code>
     */
    @Override
    public boolean getFindMeByPhone() {
        return findMeByPhone_;
    }

    public static final int FIND_ME_BY_ID_FIELD_NUMBER = 4;
    private boolean findMeById_;

    /**
     * <pre>
     * 允许用UserID找到我
     * </pre>
     *
     * <code>bool find_me_by_id = 4;</code>
     */
    @Override
    public boolean getFindMeById() {
        return findMeById_;
    }

    public static final int ENABLE_STRANGER_CHAT_FIELD_NUMBER = 5;
    private boolean enableStrangerChat_;

    /**
     * <code>bool enable_stranger_chat = 5;</code>
     */
    @Override
    public boolean getEnableStrangerChat() {
        return enableStrangerChat_;
    }

    public static final int DELETETIMER_FIELD_NUMBER = 6;
    /**
     * Holds the enum's wire number rather than the enum constant, so a number DeleteTimer does not
     * define survives parsing and is written back unchanged.
     */
    private int deleteTimer_;

    /**
     * <pre>
     * 自动删除消息 
     * </pre>
     *
     * <code>.im.user.DeleteTimer deleteTimer = 6;</code>
     */
    @Override
    public int getDeleteTimerValue() {
        // Returns the raw stored number, including numbers that getDeleteTimer would report as
        // UNRECOGNIZED.
        return deleteTimer_;
    }

    /**
     * <pre>
     * 自动删除消息 
     * </pre>
     *
     * <code>.im.user.DeleteTimer deleteTimer = 6;</code>
     */
    @Override
    public DeleteTimer getDeleteTimer() {
        // When valueOf yields null, meaning no constant has that number, the method reports
        // UNRECOGNIZED instead of null. The annotation silences a deprecation warning from this
        // valueOf call.
        @SuppressWarnings("deprecation")
        DeleteTimer result = DeleteTimer.valueOf(deleteTimer_);
        return result == null ? DeleteTimer.UNRECOGNIZED : result;
    }

    public static final int ENABLE_SECURITY_NOTIF_FIELD_NUMBER = 7;
    private boolean enableSecurityNotif_;

    /**
     * <pre>
     * 推送安全通知
     * </pre>
     *
     * <code>bool enable_security_notif = 7;</code>
     */
    @Override
    public boolean getEnableSecurityNotif() {
        return enableSecurityNotif_;
    }

    public static final int CALL_FIELD_NUMBER = 8;
    /**
     * Same presence rules as lastseen_: null when field 8 is absent, and the default UserRange
     * from the getter in that case.
     */
    private UserRange call_;

    /**
     * <pre>
     * 允许谁通话
     * </pre>
     *
     * <code>.im.user.UserRange call = 8;</code>
     */
    @Override
    public boolean hasCall() {
        return call_ != null;
    }

    /**
     * <pre>
     * 允许谁通话
     * </pre>
     *
     * <code>.im.user.UserRange call = 8;</code>
     */
    @Override
    public UserRange getCall() {
        // When absent, returns the shared empty UserRange, not null.
        return call_ == null ? UserRange.getDefaultInstance() : call_;
    }

    /**
     * <pre>
     * 允许谁通话
     * </pre>
     *
     * <code>.im.user.UserRange call = 8;</code>
     */
    @Override
    public UserRangeOrBuilder getCallOrBuilder() {
        return getCall();
    }

    public static final int SHOW_REAL_PHOTO_FIELD_NUMBER = 9;
    /**
     * Field 9 follows the same null-means-absent rule, and so do fields 10, 11 and 12 below.
     */
    private UserRange showRealPhoto_;

    /**
     * <pre>
     * 允许谁看到真实头像
     * </pre>
     *
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     */
    @Override
    public boolean hasShowRealPhoto() {
        return showRealPhoto_ != null;
    }

    /**
     * <pre>
     * 允许谁看到真实头像
     * </pre>
     *
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     */
    @Override
    public UserRange getShowRealPhoto() {
        // When absent, returns the shared empty UserRange; hasShowRealPhoto tells the two cases
        // apart.
        return showRealPhoto_ == null ? UserRange.getDefaultInstance() : showRealPhoto_;
    }

    /**
     * <pre>
     * 允许谁看到真实头像
     * </pre>
     *
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     */
    @Override
    public UserRangeOrBuilder getShowRealPhotoOrBuilder() {
        return getShowRealPhoto();
    }

    public static final int SHOW_ALTERNATIVE_PHOTO_FIELD_NUMBER = 10;
    private UserRange showAlternativePhoto_;

    /**
     * <pre>
     * 允许谁看到其他头像
     * </pre>
     *
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     */
    @Override
    public boolean hasShowAlternativePhoto() {
        return showAlternativePhoto_ != null;
    }

    /**
     * <pre>
     * 允许谁看到其他头像
     * </pre>
     *
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     */
    @Override
    public UserRange getShowAlternativePhoto() {
        // When absent, returns the shared empty UserRange; hasShowAlternativePhoto tells the two
        // cases apart.
        return showAlternativePhoto_ == null ? UserRange.getDefaultInstance() : showAlternativePhoto_;
    }

    /**
     * <pre>
     * 允许谁看到其他头像
     * </pre>
     *
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     */
    @Override
    public UserRangeOrBuilder getShowAlternativePhotoOrBuilder() {
        return getShowAlternativePhoto();
    }

    public static final int FORWARD_MY_MESSAGE_FIELD_NUMBER = 11;
    private UserRange forwardMyMessage_;

    /**
     * <pre>
     * 允许转发我的消息
     * </pre>
     *
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     */
    @Override
    public boolean hasForwardMyMessage() {
        return forwardMyMessage_ != null;
    }

    /**
     * <pre>
     * 允许转发我的消息
     * </pre>
     *
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     */
    @Override
    public UserRange getForwardMyMessage() {
        // When absent, returns the shared empty UserRange; hasForwardMyMessage tells the two cases
        // apart.
        return forwardMyMessage_ == null ? UserRange.getDefaultInstance() : forwardMyMessage_;
    }

    /**
     * <pre>
     * 允许转发我的消息
     * </pre>
     *
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     */
    @Override
    public UserRangeOrBuilder getForwardMyMessageOrBuilder() {
        return getForwardMyMessage();
    }

    public static final int SHOW_USER_STATUS_FIELD_NUMBER = 12;
    private UserRange showUserStatus_;

    /**
     * <pre>
     * 允许谁看到我的在线状态
     * </pre>
     *
     * <code>.im.user.UserRange show_user_status = 12;</code>
     */
    @Override
    public boolean hasShowUserStatus() {
        return showUserStatus_ != null;
    }

    /**
     * <pre>
     * 允许谁看到我的在线状态
     * </pre>
     *
     * <code>.im.user.UserRange show_user_status = 12;</code>
     */
    @Override
    public UserRange getShowUserStatus() {
        // When absent, returns the shared empty UserRange; hasShowUserStatus tells the two cases
        // apart.
        return showUserStatus_ == null ? UserRange.getDefaultInstance() : showUserStatus_;
    }

    /**
     * <pre>
     * 允许谁看到我的在线状态
     * </pre>
     *
     * <code>.im.user.UserRange show_user_status = 12;</code>
     */
    @Override
    public UserRangeOrBuilder getShowUserStatusOrBuilder() {
        return getShowUserStatus();
    }

    public static final int AUTO_UNARCHIVE_DIALOG_FIELD_NUMBER = 13;
    private boolean autoUnarchiveDialog_;

    /**
     * <pre>
     * 新消息自动退档会话
     * </pre>
     *
     * <code>bool auto_unarchive_dialog = 13;</code>
     */
    @Override
    public boolean getAutoUnarchiveDialog() {
        return autoUnarchiveDialog_;
    }

    public static final int AUTO_ACCEPT_CONTACT_FIELD_NUMBER = 14;
    private boolean autoAcceptContact_;

    /**
     * <pre>
     * 自动接受联系人请求
     * </pre>
     *
     * <code>bool auto_accept_contact = 14;</code>
     */
    @Override
    public boolean getAutoAcceptContact() {
        return autoAcceptContact_;
    }

    public static final int NEW_CHAT_SELF_DESTRUCT_TIME_FIELD_NUMBER = 15;
    /**
     * Accepts any int, negatives included. Zero is the unset value and is left out when
     * serialising.
     */
    private int newChatSelfDestructTime_;

    /**
     * <pre>
     * 新对话自销毁时间
     * </pre>
     *
     * <code>int32 new_chat_self_destruct_time = 15;</code>
     */
    @Override
    public int getNewChatSelfDestructTime() {
        return newChatSelfDestructTime_;
    }

    public static final int NEW_CHAT_MESSAGE_LIMIT_FIELD_NUMBER = 16;
    /**
     * A different sub-message type from the UserRange fields, with the same rule that null means
     * absent.
     */
    private DialogMessageLimit newChatMessageLimit_;

    /**
     * <pre>
     * 新对话消息限制
     * </pre>
     *
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     */
    @Override
    public boolean hasNewChatMessageLimit() {
        return newChatMessageLimit_ != null;
    }

    /**
     * <pre>
     * 新对话消息限制
     * </pre>
     *
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     */
    @Override
    public DialogMessageLimit getNewChatMessageLimit() {
        // When absent, returns the shared empty DialogMessageLimit rather than null.
        return newChatMessageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : newChatMessageLimit_;
    }

    /**
     * <pre>
     * 新对话消息限制
     * </pre>
     *
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     */
    @Override
    public DialogMessageLimitOrBuilder getNewChatMessageLimitOrBuilder() {
        return getNewChatMessageLimit();
    }

    public static final int AUTO_UNARCHIVE_MUTED_DIALOG_FIELD_NUMBER = 17;
    private boolean autoUnarchiveMutedDialog_;

    /**
     * <pre>
     * 自动取消静音退档会话
     * </pre>
     *
     * <code>bool auto_unarchive_muted_dialog = 17;</code>
     */
    @Override
    public boolean getAutoUnarchiveMutedDialog() {
        return autoUnarchiveMutedDialog_;
    }

    public static final int AUTO_UNARCHIVE_DIALOG_IN_FOLDER_FIELD_NUMBER = 18;
    private boolean autoUnarchiveDialogInFolder_;

    /**
     * <pre>
     * 自动退档会话如果还在文件夹
     * </pre>
     *
     * <code>bool auto_unarchive_dialog_in_folder = 18;</code>
     */
    @Override
    public boolean getAutoUnarchiveDialogInFolder() {
        return autoUnarchiveDialogInFolder_;
    }

    /**
     * Caches the result of isInitialized: -1 means not yet checked, 1 means initialized and 0
     * means not. The only value this class ever stores here is 1.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        // The check has nothing to verify for this message, so the first call stores 1 and every
        // call returns true.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes the fields in ascending number order. Each field is skipped while it holds its unset
     * value: false, 0, null, or NEVER's number for deleteTimer. A message with nothing set
     * therefore writes only its unknown fields. The conditions here must match getSerializedSize
     * exactly, or the length prefixes written for this message inside a parent would be wrong.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        if (lastseen_ != null) {
            // writeMessage writes the tag, then a length prefix, then the sub-message body.
            // getLastseen is used instead of the field itself, but both are non-null at this
            // point.
            output.writeMessage(1, getLastseen());
        }
        if (findMeByPhone_ != false) {
            output.writeBool(3, findMeByPhone_);
        }
        if (findMeById_ != false) {
            output.writeBool(4, findMeById_);
        }
        if (enableStrangerChat_ != false) {
            output.writeBool(5, enableStrangerChat_);
        }
        // The enum is left out when it equals the number of the NEVER constant, so that constant
        // acts as the unset value for serialisation.
        if (deleteTimer_ != DeleteTimer.NEVER.getNumber()) {
            output.writeEnum(6, deleteTimer_);
        }
        if (enableSecurityNotif_ != false) {
            output.writeBool(7, enableSecurityNotif_);
        }
        if (call_ != null) {
            output.writeMessage(8, getCall());
        }
        if (showRealPhoto_ != null) {
            output.writeMessage(9, getShowRealPhoto());
        }
        if (showAlternativePhoto_ != null) {
            output.writeMessage(10, getShowAlternativePhoto());
        }
        if (forwardMyMessage_ != null) {
            output.writeMessage(11, getForwardMyMessage());
        }
        if (showUserStatus_ != null) {
            output.writeMessage(12, getShowUserStatus());
        }
        if (autoUnarchiveDialog_ != false) {
            output.writeBool(13, autoUnarchiveDialog_);
        }
        if (autoAcceptContact_ != false) {
            output.writeBool(14, autoAcceptContact_);
        }
        // Zero is treated as unset. A negative value is written in full, ten bytes of varint plus
        // its tag.
        if (newChatSelfDestructTime_ != 0) {
            output.writeInt32(15, newChatSelfDestructTime_);
        }
        if (newChatMessageLimit_ != null) {
            // Field 16 needs a two-byte tag, unlike the lower-numbered fields in this message.
            output.writeMessage(16, getNewChatMessageLimit());
        }
        if (autoUnarchiveMutedDialog_ != false) {
            output.writeBool(17, autoUnarchiveMutedDialog_);
        }
        if (autoUnarchiveDialogInFolder_ != false) {
            output.writeBool(18, autoUnarchiveDialogInFolder_);
        }
        // Unknown fields kept from parsing are written last, after all known fields.
        unknownFields.writeTo(output);
    }

    /**
     * memoizedSize starts at -1. The first call computes the size and stores it, and later calls
     * return the stored value. Caching relies on the instance never changing after construction.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (lastseen_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(1, getLastseen());
        }
        // Worked example: with only findMeByPhone_ true, the size is 1 byte of tag (24) plus 1
        // byte of value, so computeBoolSize returns 2 and the whole message is 2 bytes.
        if (findMeByPhone_ != false) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(3, findMeByPhone_);
        }
        if (findMeById_ != false) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(4, findMeById_);
        }
        if (enableStrangerChat_ != false) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(5, enableStrangerChat_);
        }
        if (deleteTimer_ != DeleteTimer.NEVER.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(6, deleteTimer_);
        }
        if (enableSecurityNotif_ != false) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(7, enableSecurityNotif_);
        }
        if (call_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(8, getCall());
        }
        if (showRealPhoto_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(9, getShowRealPhoto());
        }
        if (showAlternativePhoto_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(10, getShowAlternativePhoto());
        }
        if (forwardMyMessage_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(11, getForwardMyMessage());
        }
        if (showUserStatus_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(12, getShowUserStatus());
        }
        if (autoUnarchiveDialog_ != false) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(13, autoUnarchiveDialog_);
        }
        if (autoAcceptContact_ != false) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(14, autoAcceptContact_);
        }
        // For example, a value of 60 costs 1 tag byte plus 1 varint byte, 2 in total, while -1
        // costs 1 plus 10, 11 in total.
        if (newChatSelfDestructTime_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(15, newChatSelfDestructTime_);
        }
        // computeMessageSize adds 2 bytes of tag for field 16, plus the varint length prefix, plus
        // the sub-message's own serialized size.
        if (newChatMessageLimit_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(16, getNewChatMessageLimit());
        }
        if (autoUnarchiveMutedDialog_ != false) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(17, autoUnarchiveMutedDialog_);
        }
        if (autoUnarchiveDialogInFolder_ != false) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(18, autoUnarchiveDialogInFolder_);
        }
        // Unknown fields count toward the size, matching what writeTo emits after the known
        // fields.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * For each sub-message field, presence is compared before content, so an absent field and a
     * present but empty one are unequal even though their getters return equal values. Scalars are
     * compared by value, and unknown fields must match as well.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ListPrivacySettingsResp)) {
            // An object of another class falls back to the base class comparison.
            return super.equals(obj);
        }
        ListPrivacySettingsResp other = (ListPrivacySettingsResp) obj;

        if (hasLastseen() != other.hasLastseen()) return false;
        if (hasLastseen()) {
            if (!getLastseen()
                    .equals(other.getLastseen())) return false;
        }
        if (getFindMeByPhone()
                != other.getFindMeByPhone()) return false;
        if (getFindMeById()
                != other.getFindMeById()) return false;
        if (getEnableStrangerChat()
                != other.getEnableStrangerChat()) return false;
        // Compares raw numbers, so two different numbers that both map to UNRECOGNIZED still make
        // the messages unequal.
        if (deleteTimer_ != other.deleteTimer_) return false;
        if (getEnableSecurityNotif()
                != other.getEnableSecurityNotif()) return false;
        if (hasCall() != other.hasCall()) return false;
        if (hasCall()) {
            if (!getCall()
                    .equals(other.getCall())) return false;
        }
        if (hasShowRealPhoto() != other.hasShowRealPhoto()) return false;
        if (hasShowRealPhoto()) {
            if (!getShowRealPhoto()
                    .equals(other.getShowRealPhoto())) return false;
        }
        if (hasShowAlternativePhoto() != other.hasShowAlternativePhoto()) return false;
        if (hasShowAlternativePhoto()) {
            if (!getShowAlternativePhoto()
                    .equals(other.getShowAlternativePhoto())) return false;
        }
        if (hasForwardMyMessage() != other.hasForwardMyMessage()) return false;
        if (hasForwardMyMessage()) {
            if (!getForwardMyMessage()
                    .equals(other.getForwardMyMessage())) return false;
        }
        if (hasShowUserStatus() != other.hasShowUserStatus()) return false;
        if (hasShowUserStatus()) {
            if (!getShowUserStatus()
                    .equals(other.getShowUserStatus())) return false;
        }
        if (getAutoUnarchiveDialog()
                != other.getAutoUnarchiveDialog()) return false;
        if (getAutoAcceptContact()
                != other.getAutoAcceptContact()) return false;
        if (getNewChatSelfDestructTime()
                != other.getNewChatSelfDestructTime()) return false;
        if (hasNewChatMessageLimit() != other.hasNewChatMessageLimit()) return false;
        if (hasNewChatMessageLimit()) {
            if (!getNewChatMessageLimit()
                    .equals(other.getNewChatMessageLimit())) return false;
        }
        if (getAutoUnarchiveMutedDialog()
                != other.getAutoUnarchiveMutedDialog()) return false;
        if (getAutoUnarchiveDialogInFolder()
                != other.getAutoUnarchiveDialogInFolder()) return false;
        // Two messages that differ only in unrecognised tags kept from parsing are not equal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode equal to 0 means not yet computed. A hash that happens to come out as 0
        // is therefore recomputed on every call, but it gives the same answer each time.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts at 41 and mixes in the descriptor hash with multiplier 19. Then, for each field,
        // it folds in 37*hash + field number followed by 53*hash + the value's hash.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // Sub-message fields are mixed in only when present, in line with equals treating absent
        // and empty as different.
        if (hasLastseen()) {
            hash = (37 * hash) + 1;
            hash = (53 * hash) + getLastseen().hashCode();
        }
        hash = (37 * hash) + 3;
        // hashBoolean gives 1231 for true and 1237 for false, the same values as Boolean.hashCode.
        // Boolean fields are always mixed in, whatever their value.
        hash = (53 * hash) + Internal.hashBoolean(getFindMeByPhone());
        hash = (37 * hash) + 4;
        hash = (53 * hash) + Internal.hashBoolean(getFindMeById());
        hash = (37 * hash) + 5;
        hash = (53 * hash) + Internal.hashBoolean(getEnableStrangerChat());
        hash = (37 * hash) + 6;
        // The raw enum number serves as its own hash, consistent with equals comparing raw
        // numbers.
        hash = (53 * hash) + deleteTimer_;
        hash = (37 * hash) + 7;
        hash = (53 * hash) + Internal.hashBoolean(getEnableSecurityNotif());
        if (hasCall()) {
            hash = (37 * hash) + 8;
            hash = (53 * hash) + getCall().hashCode();
        }
        if (hasShowRealPhoto()) {
            hash = (37 * hash) + 9;
            hash = (53 * hash) + getShowRealPhoto().hashCode();
        }
        if (hasShowAlternativePhoto()) {
            hash = (37 * hash) + 10;
            hash = (53 * hash) + getShowAlternativePhoto().hashCode();
        }
        if (hasForwardMyMessage()) {
            hash = (37 * hash) + 11;
            hash = (53 * hash) + getForwardMyMessage().hashCode();
        }
        if (hasShowUserStatus()) {
            hash = (37 * hash) + 12;
            hash = (53 * hash) + getShowUserStatus().hashCode();
        }
        hash = (37 * hash) + 13;
        hash = (53 * hash) + Internal.hashBoolean(getAutoUnarchiveDialog());
        hash = (37 * hash) + 14;
        hash = (53 * hash) + Internal.hashBoolean(getAutoAcceptContact());
        hash = (37 * hash) + 15;
        hash = (53 * hash) + getNewChatSelfDestructTime();
        if (hasNewChatMessageLimit()) {
            hash = (37 * hash) + 16;
            hash = (53 * hash) + getNewChatMessageLimit().hashCode();
        }
        hash = (37 * hash) + 17;
        hash = (53 * hash) + Internal.hashBoolean(getAutoUnarchiveMutedDialog());
        hash = (37 * hash) + 18;
        hash = (53 * hash) + Internal.hashBoolean(getAutoUnarchiveDialogInFolder());
        // Unknown fields are mixed in last, with multiplier 29, so messages that differ only there
        // usually hash differently.
        hash = (29 * hash) + unknownFields.hashCode();
        // The result is cached for later calls.
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload hands off to PARSER, which builds a complete message or throws
     * InvalidProtocolBufferException. The overloads differ only in the input source and in whether
     * an extension registry is passed.
     */
    public static ListPrivacySettingsResp parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListPrivacySettingsResp parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListPrivacySettingsResp parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListPrivacySettingsResp parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListPrivacySettingsResp parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListPrivacySettingsResp parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The InputStream overloads go through parseWithIOException, so a plain read error reaches the
     * caller as IOException rather than wrapped inside InvalidProtocolBufferException.
     */
    public static ListPrivacySettingsResp parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ListPrivacySettingsResp parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The delimited variants first read a varint length and then parse exactly that many bytes.
     * This lets several messages share one stream when each was written with writeDelimitedTo.
     */
    public static ListPrivacySettingsResp parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static ListPrivacySettingsResp parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * CodedInputStream overloads let a caller reuse one stream, and its limits, across several
     * parses.
     */
    public static ListPrivacySettingsResp parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ListPrivacySettingsResp parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Lets a base-class caller obtain a fresh Builder without knowing the concrete type.
        return newBuilder();
    }

    /**
     * Calling toBuilder on DEFAULT_INSTANCE takes the branch that skips merging, so the result is
     * simply an empty Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Builder.mergeFrom copies only the prototype's non-default values, but the new builder
     * already holds the defaults, so building it yields a message equal to the prototype.
     */
    public static Builder newBuilder(ListPrivacySettingsResp prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance has nothing to copy, so it gets a fresh Builder. Any other instance is
     * copied in through mergeFrom.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Used when this message is edited as a nested field of a parent builder. The parent link lets
     * onChanged calls here reach the parent.
     */
    @Override
    protected Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code im.user.ListPrivacySettingsResp}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:im.user.ListPrivacySettingsResp)
            ListPrivacySettingsRespOrBuilder {
        /**
         * The Builder holds every field in mutable form. For each sub-message it keeps either a
         * plain value or, once requested, a SingleFieldBuilderV3. Reflective access uses the same
         * descriptor and accessor table as the message.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return BlockUserReqDescriptors.internal_static_im_user_ListPrivacySettingsResp_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return BlockUserReqDescriptors.internal_static_im_user_ListPrivacySettingsResp_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ListPrivacySettingsResp.class, Builder.class);
        }

        // Construct using ListPrivacySettingsResp.newBuilder()
        private Builder() {
            // Reached through newBuilder and toBuilder. A builder made this way has no parent to
            // notify.
            maybeForceBuilderInitialization();
        }

        private Builder(
                GeneratedMessageV3.BuilderParent parent) {
            // The parent passed here is notified through onChanged whenever this builder changes.
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * The guarded branch creates nothing, so field builders only ever come from the
         * getXFieldBuilder methods, on first use.
         */
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // super.clear resets the unknown fields and the base state. Every field below then
            // goes back to its default, so all has methods report false afterwards.
            super.clear();
            // Both branches null the plain field. Where a field builder exists, it is dropped
            // rather than cleared, so a nested builder handed out earlier by getLastseenBuilder no
            // longer affects this builder.
            if (lastseenBuilder_ == null) {
                lastseen_ = null;
            } else {
                lastseen_ = null;
                lastseenBuilder_ = null;
            }
            findMeByPhone_ = false;

            findMeById_ = false;

            enableStrangerChat_ = false;

            // 0 is the same starting value the message constructor and clearDeleteTimer use.
            deleteTimer_ = 0;

            enableSecurityNotif_ = false;

            if (callBuilder_ == null) {
                call_ = null;
            } else {
                call_ = null;
                callBuilder_ = null;
            }
            if (showRealPhotoBuilder_ == null) {
                showRealPhoto_ = null;
            } else {
                showRealPhoto_ = null;
                showRealPhotoBuilder_ = null;
            }
            if (showAlternativePhotoBuilder_ == null) {
                showAlternativePhoto_ = null;
            } else {
                showAlternativePhoto_ = null;
                showAlternativePhotoBuilder_ = null;
            }
            if (forwardMyMessageBuilder_ == null) {
                forwardMyMessage_ = null;
            } else {
                forwardMyMessage_ = null;
                forwardMyMessageBuilder_ = null;
            }
            if (showUserStatusBuilder_ == null) {
                showUserStatus_ = null;
            } else {
                showUserStatus_ = null;
                showUserStatusBuilder_ = null;
            }
            autoUnarchiveDialog_ = false;

            autoAcceptContact_ = false;

            // Back to 0, which writeTo treats as unset.
            newChatSelfDestructTime_ = 0;

            // The field builder is discarded here as well, detaching any
            // DialogMessageLimit.Builder obtained earlier.
            if (newChatMessageLimitBuilder_ == null) {
                newChatMessageLimit_ = null;
            } else {
                newChatMessageLimit_ = null;
                newChatMessageLimitBuilder_ = null;
            }
            autoUnarchiveMutedDialog_ = false;

            autoUnarchiveDialogInFolder_ = false;

            // Returns the same builder so calls can be chained.
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return BlockUserReqDescriptors.internal_static_im_user_ListPrivacySettingsResp_descriptor;
        }

        @Override
        public ListPrivacySettingsResp getDefaultInstanceForType() {
            return ListPrivacySettingsResp.getDefaultInstance();
        }

        /**
         * isInitialized on the built message always returns true, so the exception branch cannot
         * fire and build returns the same result as buildPartial.
         */
        @Override
        public ListPrivacySettingsResp build() {
            ListPrivacySettingsResp result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies each field into a new message. Where a sub-message is held by a field builder,
         * that builder's build() supplies the value; otherwise the plain field, possibly null, is
         * copied as is.
         */
        @Override
        public ListPrivacySettingsResp buildPartial() {
            // The builder's unknown fields reach the result through this constructor.
            ListPrivacySettingsResp result = new ListPrivacySettingsResp(this);
            if (lastseenBuilder_ == null) {
                result.lastseen_ = lastseen_;
            } else {
                result.lastseen_ = lastseenBuilder_.build();
            }
            result.findMeByPhone_ = findMeByPhone_;
            result.findMeById_ = findMeById_;
            result.enableStrangerChat_ = enableStrangerChat_;
            result.deleteTimer_ = deleteTimer_;
            result.enableSecurityNotif_ = enableSecurityNotif_;
            if (callBuilder_ == null) {
                result.call_ = call_;
            } else {
                result.call_ = callBuilder_.build();
            }
            if (showRealPhotoBuilder_ == null) {
                result.showRealPhoto_ = showRealPhoto_;
            } else {
                result.showRealPhoto_ = showRealPhotoBuilder_.build();
            }
            if (showAlternativePhotoBuilder_ == null) {
                result.showAlternativePhoto_ = showAlternativePhoto_;
            } else {
                result.showAlternativePhoto_ = showAlternativePhotoBuilder_.build();
            }
            if (forwardMyMessageBuilder_ == null) {
                result.forwardMyMessage_ = forwardMyMessage_;
            } else {
                result.forwardMyMessage_ = forwardMyMessageBuilder_.build();
            }
            if (showUserStatusBuilder_ == null) {
                result.showUserStatus_ = showUserStatus_;
            } else {
                result.showUserStatus_ = showUserStatusBuilder_.build();
            }
            result.autoUnarchiveDialog_ = autoUnarchiveDialog_;
            result.autoAcceptContact_ = autoAcceptContact_;
            result.newChatSelfDestructTime_ = newChatSelfDestructTime_;
            if (newChatMessageLimitBuilder_ == null) {
                result.newChatMessageLimit_ = newChatMessageLimit_;
            } else {
                result.newChatMessageLimit_ = newChatMessageLimitBuilder_.build();
            }
            result.autoUnarchiveMutedDialog_ = autoUnarchiveMutedDialog_;
            result.autoUnarchiveDialogInFolder_ = autoUnarchiveDialogInFolder_;
            // onBuilt records that the current state has been built. Later onChanged calls use
            // this to decide whether a parent builder must be told.
            onBuilt();
            return result;
        }

        /**
         * This override and the reflective ones after it only narrow the return type to Builder,
         * so chained calls keep the concrete type.
         */
        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Uses the typed merge when the other message is this type. Otherwise the base class
         * merges field by field through the descriptor.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof ListPrivacySettingsResp) {
                return mergeFrom((ListPrivacySettingsResp) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Follows proto3 merge rules. Sub-message fields present in other are merged recursively,
         * and scalars are copied only when other's value is non-default. A false or 0 in other
         * therefore never overwrites a value already set here: merging a message with
         * findMeByPhone false into a builder holding true leaves it true.
         */
        public Builder mergeFrom(ListPrivacySettingsResp other) {
            // Merging the shared default instance would change nothing, so the method returns at
            // once, without an onChanged call.
            if (other == ListPrivacySettingsResp.getDefaultInstance()) return this;
            // mergeLastseen merges into any existing value instead of replacing it. The other
            // sub-message fields below behave the same way.
            if (other.hasLastseen()) {
                mergeLastseen(other.getLastseen());
            }
            if (other.getFindMeByPhone() != false) {
                setFindMeByPhone(other.getFindMeByPhone());
            }
            if (other.getFindMeById() != false) {
                setFindMeById(other.getFindMeById());
            }
            if (other.getEnableStrangerChat() != false) {
                setEnableStrangerChat(other.getEnableStrangerChat());
            }
            // Compares the raw number with 0, so any non-zero number is copied, even one
            // DeleteTimer has no constant for.
            if (other.deleteTimer_ != 0) {
                setDeleteTimerValue(other.getDeleteTimerValue());
            }
            if (other.getEnableSecurityNotif() != false) {
                setEnableSecurityNotif(other.getEnableSecurityNotif());
            }
            if (other.hasCall()) {
                mergeCall(other.getCall());
            }
            if (other.hasShowRealPhoto()) {
                mergeShowRealPhoto(other.getShowRealPhoto());
            }
            if (other.hasShowAlternativePhoto()) {
                mergeShowAlternativePhoto(other.getShowAlternativePhoto());
            }
            if (other.hasForwardMyMessage()) {
                mergeForwardMyMessage(other.getForwardMyMessage());
            }
            if (other.hasShowUserStatus()) {
                mergeShowUserStatus(other.getShowUserStatus());
            }
            if (other.getAutoUnarchiveDialog() != false) {
                setAutoUnarchiveDialog(other.getAutoUnarchiveDialog());
            }
            if (other.getAutoAcceptContact() != false) {
                setAutoAcceptContact(other.getAutoAcceptContact());
            }
            // A negative value counts as non-default and is copied.
            if (other.getNewChatSelfDestructTime() != 0) {
                setNewChatSelfDestructTime(other.getNewChatSelfDestructTime());
            }
            if (other.hasNewChatMessageLimit()) {
                mergeNewChatMessageLimit(other.getNewChatMessageLimit());
            }
            if (other.getAutoUnarchiveMutedDialog() != false) {
                setAutoUnarchiveMutedDialog(other.getAutoUnarchiveMutedDialog());
            }
            if (other.getAutoUnarchiveDialogInFolder() != false) {
                setAutoUnarchiveDialogInFolder(other.getAutoUnarchiveDialogInFolder());
            }
            // Other's unknown fields are added to this builder's own set rather than replacing it.
            this.mergeUnknownFields(other.unknownFields);
            // A single onChanged covers the whole merge, although the setters above have each
            // called it already.
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field of this message needs checking, so a builder is always ready to build.
            return true;
        }

        /**
         * Parses into a temporary message and merges it into this builder. If parsing fails, the
         * finally block still merges the fields read before the error. The error is then rethrown
         * as its underlying IOException when there is one, otherwise as the
         * InvalidProtocolBufferException itself.
         */
        @Override
        public Builder mergeFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            ListPrivacySettingsResp parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // The unfinished message may be null if the failure happened before any of it was
                // built; the null check in finally covers that case.
                parsedMessage = (ListPrivacySettingsResp) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Until getLastseenFieldBuilder is called, the value lives in lastseen_. From then on
         * lastseenBuilder_ owns it and lastseen_ stays null, and every accessor below checks which
         * of the two is active.
         */
        private UserRange lastseen_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder> lastseenBuilder_;

        /**
         * <pre>
         * 最近在线时间
         * </pre>
         *
         * <code>.im.user.UserRange lastseen = 1;</code>
         */
        @Override
        public boolean hasLastseen() {
            // Once a field builder exists, the field counts as present even if nothing was ever
            // set in it.
            return lastseenBuilder_ != null || lastseen_ != null;
        }

        /**
         * <pre>
         * 最近在线时间
         * </pre>
         *
         * <code>.im.user.UserRange lastseen = 1;</code>
         */
        @Override
        public UserRange getLastseen() {
            if (lastseenBuilder_ == null) {
                return lastseen_ == null ? UserRange.getDefaultInstance() : lastseen_;
            } else {
                // getMessage builds the nested builder's current state into a message.
                return lastseenBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * 最近在线时间
         * </pre>
         *
         * <code>.im.user.UserRange lastseen = 1;</code>
         */
        public Builder setLastseen(UserRange value) {
            // The explicit null check runs only when no field builder is active. Otherwise the
            // value is passed straight to setMessage.
            if (lastseenBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                lastseen_ = value;
                // onChanged lets a parent builder, if there is one, know this nested message
                // changed.
                onChanged();
            } else {
                lastseenBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * 最近在线时间
         * </pre>
         *
         * <code>.im.user.UserRange lastseen = 1;</code>
         */
        public Builder setLastseen(
                UserRange.Builder builderForValue) {
            // The given builder is built at call time, so later edits to it do not reach this
            // field.
            if (lastseenBuilder_ == null) {
                lastseen_ = builderForValue.build();
                onChanged();
            } else {
                lastseenBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * 最近在线时间
         * </pre>
         *
         * <code>.im.user.UserRange lastseen = 1;</code>
         */
        public Builder mergeLastseen(UserRange value) {
            // When a value is already present, the two are merged and the result is built with
            // buildPartial. When the field is absent, the given value is stored as is, with no
            // copy made here.
            if (lastseenBuilder_ == null) {
                if (lastseen_ != null) {
                    lastseen_ =
                            UserRange.newBuilder(lastseen_).mergeFrom(value).buildPartial();
                } else {
                    lastseen_ = value;
                }
                onChanged();
            } else {
                // With a field builder active, the merge happens inside it, and edits through the
                // nested builder see the merged result.
                lastseenBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * 最近在线时间
         * </pre>
         *
         * <code>.im.user.UserRange lastseen = 1;</code>
         */
        public Builder clearLastseen() {
            // In builder mode the field builder is dropped, not cleared, so the nested builder
            // obtained earlier is detached.
            if (lastseenBuilder_ == null) {
                lastseen_ = null;
                onChanged();
            } else {
                lastseen_ = null;
                lastseenBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * 最近在线时间
         * </pre>
         *
         * <code>.im.user.UserRange lastseen = 1;</code>
         */
        public UserRange.Builder getLastseenBuilder() {

            // Switches the field into builder mode and returns the nested builder, whose later
            // edits this builder sees. Calling it also makes hasLastseen true, even if no field of
            // the nested builder is ever set.
            onChanged();
            return (UserRange.Builder) getLastseenFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * 最近在线时间
         * </pre>
         *
         * <code>.im.user.UserRange lastseen = 1;</code>
         */
        @Override
        public UserRangeOrBuilder getLastseenOrBuilder() {
            // Returns the live nested builder when one exists, otherwise the stored value or the
            // default instance, so the result is never null.
            if (lastseenBuilder_ != null) {
                return lastseenBuilder_.getMessageOrBuilder();
            } else {
                return lastseen_ == null ?
                        UserRange.getDefaultInstance() : lastseen_;
            }
        }

        /**
         * <pre>
         * 最近在线时间
         * </pre>
         *
         * <code>.im.user.UserRange lastseen = 1;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>
        getLastseenFieldBuilder() {
            // Creates the field builder only once. It is seeded with the current value, or with
            // the default instance when the field is absent, and then lastseen_ is nulled so the
            // field builder becomes the single owner. getParentForChildren links it back so nested
            // edits reach this builder.
            if (lastseenBuilder_ == null) {
                lastseenBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        UserRange, UserRange.Builder, UserRangeOrBuilder>(
                        getLastseen(),
                        getParentForChildren(),
                        isClean());
                lastseen_ = null;
            }
            return lastseenBuilder_;
        }

        /**
         * The builder's scalar fields start at false or 0, the same values the message uses when
         * nothing is set.
         */
        private boolean findMeByPhone_;

        /**
         * <pre>
         * 允许用手机找到我
         * </pre>
         *
         * <code>bool find_me_by_phone = 3;</code>
         */
        @Override
        public boolean getFindMeByPhone() {
            return findMeByPhone_;
        }

        /**
         * <pre>
         * 允许用手机找到我
         * </pre>
         *
         * <code>bool find_me_by_phone = 3;</code>
         */
        public Builder setFindMeByPhone(boolean value) {

            // Any value is accepted. Setting false is stored but then left out by writeTo and
            // skipped by mergeFrom.
            findMeByPhone_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 允许用手机找到我
         * </pre>
         *
         * <code>bool find_me_by_phone = 3;</code>
         */
        public Builder clearFindMeByPhone() {

            // Clearing and setting false leave the same state, since booleans carry no presence.
            findMeByPhone_ = false;
            onChanged();
            return this;
        }

        private boolean findMeById_;

        /**
         * <pre>
         * 允许用UserID找到我
         * </pre>
         *
         * <code>bool find_me_by_id = 4;</code>
         */
        @Override
        public boolean getFindMeById() {
            return findMeById_;
        }

        /**
         * <pre>
         * 允许用UserID找到我
         * </pre>
         *
         * <code>bool find_me_by_id = 4;</code>
         */
        public Builder setFindMeById(boolean value) {

            findMeById_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 允许用UserID找到我
         * </pre>
         *
         * <code>bool find_me_by_id = 4;</code>
         */
        public Builder clearFindMeById() {

            findMeById_ = false;
            onChanged();
            return this;
        }

        private boolean enableStrangerChat_;

        /**
         * <code>bool enable_stranger_chat = 5;</code>
         */
        @Override
        public boolean getEnableStrangerChat() {
            return enableStrangerChat_;
        }

        /**
         * <code>bool enable_stranger_chat = 5;</code>
         */
        public Builder setEnableStrangerChat(boolean value) {

            // Any value is accepted; false is the unset value.
            enableStrangerChat_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bool enable_stranger_chat = 5;</code>
         */
        public Builder clearEnableStrangerChat() {

            enableStrangerChat_ = false;
            onChanged();
            return this;
        }

        /**
         * Holds the raw wire number. 0 is both the starting value and the cleared value.
         */
        private int deleteTimer_ = 0;

        /**
         * <pre>
         * 自动删除消息 
         * </pre>
         *
         * <code>.im.user.DeleteTimer deleteTimer = 6;</code>
         */
        @Override
        public int getDeleteTimerValue() {
            return deleteTimer_;
        }

        /**
         * <pre>
         * 自动删除消息 
         * </pre>
         *
         * <code>.im.user.DeleteTimer deleteTimer = 6;</code>
         */
        public Builder setDeleteTimerValue(int value) {
            // Takes any int without checking it against DeleteTimer. For a number it has no
            // constant for, getDeleteTimer then reports UNRECOGNIZED, while getDeleteTimerValue
            // returns the number.
            deleteTimer_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 自动删除消息 
         * </pre>
         *
         * <code>.im.user.DeleteTimer deleteTimer = 6;</code>
         */
        @Override
        public DeleteTimer getDeleteTimer() {
            // As on the message, a null from valueOf is reported as UNRECOGNIZED rather than null.
            @SuppressWarnings("deprecation")
            DeleteTimer result = DeleteTimer.valueOf(deleteTimer_);
            return result == null ? DeleteTimer.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * 自动删除消息 
         * </pre>
         *
         * <code>.im.user.DeleteTimer deleteTimer = 6;</code>
         */
        public Builder setDeleteTimer(DeleteTimer value) {
            // A null constant is rejected before anything is changed.
            if (value == null) {
                throw new NullPointerException();
            }

            // Only the constant's wire number is stored, which keeps the builder and the message
            // on one representation.
            deleteTimer_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 自动删除消息 
         * </pre>
         *
         * <code>.im.user.DeleteTimer deleteTimer = 6;</code>
         */
        public Builder clearDeleteTimer() {

            // Resets to 0 directly, the same value clear uses.
            deleteTimer_ = 0;
            onChanged();
            return this;
        }

        private boolean enableSecurityNotif_;

        /**
         * <pre>
         * 推送安全通知
         * </pre>
         *
         * <code>bool enable_security_notif = 7;</code>
         */
        @Override
        public boolean getEnableSecurityNotif() {
            return enableSecurityNotif_;
        }

        /**
         * <pre>
         * 推送安全通知
         * </pre>
         *
         * <code>bool enable_security_notif = 7;</code>
         */
        public Builder setEnableSecurityNotif(boolean value) {

            // Any value is accepted; false is the unset value.
            enableSecurityNotif_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 推送安全通知
         * </pre>
         *
         * <code>bool enable_security_notif = 7;</code>
         */
        public Builder clearEnableSecurityNotif() {

            enableSecurityNotif_ = false;
            onChanged();
            return this;
        }

        /**
         * Uses the same two-mode storage as lastseen_: the plain field until getCallFieldBuilder
         * runs, then the field builder.
         */
        private UserRange call_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder> callBuilder_;

        /**
         * <pre>
         * 允许谁通话
         * </pre>
         *
         * <code>.im.user.UserRange call = 8;</code>
         */
        @Override
        public boolean hasCall() {
            // True as soon as a field builder exists, even an empty one.
            return callBuilder_ != null || call_ != null;
        }

        /**
         * <pre>
         * 允许谁通话
         * </pre>
         *
         * <code>.im.user.UserRange call = 8;</code>
         */
        @Override
        public UserRange getCall() {
            if (callBuilder_ == null) {
                return call_ == null ? UserRange.getDefaultInstance() : call_;
            } else {
                return callBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * 允许谁通话
         * </pre>
         *
         * <code>.im.user.UserRange call = 8;</code>
         */
        public Builder setCall(UserRange value) {
            // The null check applies only in plain-field mode; in builder mode the value is passed
            // to setMessage.
            if (callBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                call_ = value;
                onChanged();
            } else {
                callBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁通话
         * </pre>
         *
         * <code>.im.user.UserRange call = 8;</code>
         */
        public Builder setCall(
                UserRange.Builder builderForValue) {
            if (callBuilder_ == null) {
                // The argument is built now, so later changes to that builder do not affect this
                // field.
                call_ = builderForValue.build();
                onChanged();
            } else {
                callBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁通话
         * </pre>
         *
         * <code>.im.user.UserRange call = 8;</code>
         */
        public Builder mergeCall(UserRange value) {
            // Merges into an existing value, or stores the argument when the field is absent.
            if (callBuilder_ == null) {
                if (call_ != null) {
                    call_ =
                            UserRange.newBuilder(call_).mergeFrom(value).buildPartial();
                } else {
                    call_ = value;
                }
                onChanged();
            } else {
                callBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁通话
         * </pre>
         *
         * <code>.im.user.UserRange call = 8;</code>
         */
        public Builder clearCall() {
            // Dropping callBuilder_ detaches any builder previously returned by getCallBuilder.
            if (callBuilder_ == null) {
                call_ = null;
                onChanged();
            } else {
                call_ = null;
                callBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁通话
         * </pre>
         *
         * <code>.im.user.UserRange call = 8;</code>
         */
        public UserRange.Builder getCallBuilder() {

            // After this call hasCall reports true, even if the returned builder is never touched.
            onChanged();
            return (UserRange.Builder) getCallFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * 允许谁通话
         * </pre>
         *
         * <code>.im.user.UserRange call = 8;</code>
         */
        @Override
        public UserRangeOrBuilder getCallOrBuilder() {
            if (callBuilder_ != null) {
                return callBuilder_.getMessageOrBuilder();
            } else {
                return call_ == null ?
                        UserRange.getDefaultInstance() : call_;
            }
        }

        /**
         * <pre>
         * 允许谁通话
         * </pre>
         *
         * <code>.im.user.UserRange call = 8;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>
        getCallFieldBuilder() {
            // Seeds the new field builder with the current value, or the default when absent, and
            // nulls call_ so only one holder remains.
            if (callBuilder_ == null) {
                callBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        UserRange, UserRange.Builder, UserRangeOrBuilder>(
                        getCall(),
                        getParentForChildren(),
                        isClean());
                call_ = null;
            }
            return callBuilder_;
        }

        /**
         * Same two-mode storage as lastseen_, for field 9.
         */
        private UserRange showRealPhoto_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder> showRealPhotoBuilder_;

        /**
         * <pre>
         * 允许谁看到真实头像
         * </pre>
         *
         * <code>.im.user.UserRange show_real_photo = 9;</code>
         */
        @Override
        public boolean hasShowRealPhoto() {
            // True as soon as a field builder exists, even an empty one.
            return showRealPhotoBuilder_ != null || showRealPhoto_ != null;
        }

        /**
         * <pre>
         * 允许谁看到真实头像
         * </pre>
         *
         * <code>.im.user.UserRange show_real_photo = 9;</code>
         */
        @Override
        public UserRange getShowRealPhoto() {
            if (showRealPhotoBuilder_ == null) {
                return showRealPhoto_ == null ? UserRange.getDefaultInstance() : showRealPhoto_;
            } else {
                return showRealPhotoBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * 允许谁看到真实头像
         * </pre>
         *
         * <code>.im.user.UserRange show_real_photo = 9;</code>
         */
        public Builder setShowRealPhoto(UserRange value) {
            // The null check runs only when no field builder is active.
            if (showRealPhotoBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                showRealPhoto_ = value;
                onChanged();
            } else {
                showRealPhotoBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到真实头像
         * </pre>
         *
         * <code>.im.user.UserRange show_real_photo = 9;</code>
         */
        public Builder setShowRealPhoto(
                UserRange.Builder builderForValue) {
            if (showRealPhotoBuilder_ == null) {
                // The argument is built at call time, so later changes to that builder do not
                // reach this field.
                showRealPhoto_ = builderForValue.build();
                onChanged();
            } else {
                showRealPhotoBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到真实头像
         * </pre>
         *
         * <code>.im.user.UserRange show_real_photo = 9;</code>
         */
        public Builder mergeShowRealPhoto(UserRange value) {
            // Merges into an existing value, or stores the argument as is when the field is
            // absent.
            if (showRealPhotoBuilder_ == null) {
                if (showRealPhoto_ != null) {
                    showRealPhoto_ =
                            UserRange.newBuilder(showRealPhoto_).mergeFrom(value).buildPartial();
                } else {
                    showRealPhoto_ = value;
                }
                onChanged();
            } else {
                showRealPhotoBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到真实头像
         * </pre>
         *
         * <code>.im.user.UserRange show_real_photo = 9;</code>
         */
        public Builder clearShowRealPhoto() {
            // In builder mode the field builder is discarded, detaching the nested builder handed
            // out earlier.
            if (showRealPhotoBuilder_ == null) {
                showRealPhoto_ = null;
                onChanged();
            } else {
                showRealPhoto_ = null;
                showRealPhotoBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到真实头像
         * </pre>
         *
         * <code>.im.user.UserRange show_real_photo = 9;</code>
         */
        public UserRange.Builder getShowRealPhotoBuilder() {

            // Puts the field into builder mode, which makes hasShowRealPhoto true from now on.
            onChanged();
            return (UserRange.Builder) getShowRealPhotoFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * 允许谁看到真实头像
         * </pre>
         *
         * <code>.im.user.UserRange show_real_photo = 9;</code>
         */
        @Override
        public UserRangeOrBuilder getShowRealPhotoOrBuilder() {
            if (showRealPhotoBuilder_ != null) {
                return showRealPhotoBuilder_.getMessageOrBuilder();
            } else {
                return showRealPhoto_ == null ?
                        UserRange.getDefaultInstance() : showRealPhoto_;
            }
        }

        /**
         * <pre>
         * 允许谁看到真实头像
         * </pre>
         *
         * <code>.im.user.UserRange show_real_photo = 9;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>
        getShowRealPhotoFieldBuilder() {
            // Seeds the field builder once from the current value, then nulls the plain field.
            if (showRealPhotoBuilder_ == null) {
                showRealPhotoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        UserRange, UserRange.Builder, UserRangeOrBuilder>(
                        getShowRealPhoto(),
                        getParentForChildren(),
                        isClean());
                showRealPhoto_ = null;
            }
            return showRealPhotoBuilder_;
        }

        /**
         * Same two-mode storage as lastseen_, for field 10.
         */
        private UserRange showAlternativePhoto_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder> showAlternativePhotoBuilder_;

        /**
         * <pre>
         * 允许谁看到其他头像
         * </pre>
         *
         * <code>.im.user.UserRange show_alternative_photo = 10;</code>
         */
        @Override
        public boolean hasShowAlternativePhoto() {
            // Counts as present once a field builder exists.
            return showAlternativePhotoBuilder_ != null || showAlternativePhoto_ != null;
        }

        /**
         * <pre>
         * 允许谁看到其他头像
         * </pre>
         *
         * <code>.im.user.UserRange show_alternative_photo = 10;</code>
         */
        @Override
        public UserRange getShowAlternativePhoto() {
            if (showAlternativePhotoBuilder_ == null) {
                return showAlternativePhoto_ == null ? UserRange.getDefaultInstance() : showAlternativePhoto_;
            } else {
                return showAlternativePhotoBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * 允许谁看到其他头像
         * </pre>
         *
         * <code>.im.user.UserRange show_alternative_photo = 10;</code>
         */
        public Builder setShowAlternativePhoto(UserRange value) {
            // The explicit null check covers only plain-field mode.
            if (showAlternativePhotoBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                showAlternativePhoto_ = value;
                onChanged();
            } else {
                showAlternativePhotoBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到其他头像
         * </pre>
         *
         * <code>.im.user.UserRange show_alternative_photo = 10;</code>
         */
        public Builder setShowAlternativePhoto(
                UserRange.Builder builderForValue) {
            if (showAlternativePhotoBuilder_ == null) {
                // The argument is built at call time, so later changes to that builder do not
                // reach this field.
                showAlternativePhoto_ = builderForValue.build();
                onChanged();
            } else {
                showAlternativePhotoBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到其他头像
         * </pre>
         *
         * <code>.im.user.UserRange show_alternative_photo = 10;</code>
         */
        public Builder mergeShowAlternativePhoto(UserRange value) {
            // Merges into an existing value, or stores the argument when the field is absent.
            if (showAlternativePhotoBuilder_ == null) {
                if (showAlternativePhoto_ != null) {
                    showAlternativePhoto_ =
                            UserRange.newBuilder(showAlternativePhoto_).mergeFrom(value).buildPartial();
                } else {
                    showAlternativePhoto_ = value;
                }
                onChanged();
            } else {
                showAlternativePhotoBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到其他头像
         * </pre>
         *
         * <code>.im.user.UserRange show_alternative_photo = 10;</code>
         */
        public Builder clearShowAlternativePhoto() {
            // Discards any field builder, detaching the nested builder handed out earlier.
            if (showAlternativePhotoBuilder_ == null) {
                showAlternativePhoto_ = null;
                onChanged();
            } else {
                showAlternativePhoto_ = null;
                showAlternativePhotoBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到其他头像
         * </pre>
         *
         * <code>.im.user.UserRange show_alternative_photo = 10;</code>
         */
        public UserRange.Builder getShowAlternativePhotoBuilder() {

            // Puts the field into builder mode, making it present even if the builder stays empty.
            onChanged();
            return (UserRange.Builder) getShowAlternativePhotoFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * 允许谁看到其他头像
         * </pre>
         *
         * <code>.im.user.UserRange show_alternative_photo = 10;</code>
         */
        @Override
        public UserRangeOrBuilder getShowAlternativePhotoOrBuilder() {
            if (showAlternativePhotoBuilder_ != null) {
                return showAlternativePhotoBuilder_.getMessageOrBuilder();
            } else {
                return showAlternativePhoto_ == null ?
                        UserRange.getDefaultInstance() : showAlternativePhoto_;
            }
        }

        /**
         * <pre>
         * 允许谁看到其他头像
         * </pre>
         *
         * <code>.im.user.UserRange show_alternative_photo = 10;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>
        getShowAlternativePhotoFieldBuilder() {
            // Created once with the current value, after which the plain field stays null.
            if (showAlternativePhotoBuilder_ == null) {
                showAlternativePhotoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        UserRange, UserRange.Builder, UserRangeOrBuilder>(
                        getShowAlternativePhoto(),
                        getParentForChildren(),
                        isClean());
                showAlternativePhoto_ = null;
            }
            return showAlternativePhotoBuilder_;
        }

        /**
         * Same two-mode storage as lastseen_, for field 11.
         */
        private UserRange forwardMyMessage_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder> forwardMyMessageBuilder_;

        /**
         * <pre>
         * 允许转发我的消息
         * </pre>
         *
         * <code>.im.user.UserRange forward_my_message = 11;</code>
         */
        @Override
        public boolean hasForwardMyMessage() {
            // Counts as present once a field builder exists.
            return forwardMyMessageBuilder_ != null || forwardMyMessage_ != null;
        }

        /**
         * <pre>
         * 允许转发我的消息
         * </pre>
         *
         * <code>.im.user.UserRange forward_my_message = 11;</code>
         */
        @Override
        public UserRange getForwardMyMessage() {
            if (forwardMyMessageBuilder_ == null) {
                return forwardMyMessage_ == null ? UserRange.getDefaultInstance() : forwardMyMessage_;
            } else {
                return forwardMyMessageBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * 允许转发我的消息
         * </pre>
         *
         * <code>.im.user.UserRange forward_my_message = 11;</code>
         */
        public Builder setForwardMyMessage(UserRange value) {
            // The explicit null check covers only plain-field mode.
            if (forwardMyMessageBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                forwardMyMessage_ = value;
                onChanged();
            } else {
                forwardMyMessageBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * 允许转发我的消息
         * </pre>
         *
         * <code>.im.user.UserRange forward_my_message = 11;</code>
         */
        public Builder setForwardMyMessage(
                UserRange.Builder builderForValue) {
            if (forwardMyMessageBuilder_ == null) {
                // The argument is built at call time, so later changes to that builder do not
                // reach this field.
                forwardMyMessage_ = builderForValue.build();
                onChanged();
            } else {
                forwardMyMessageBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * 允许转发我的消息
         * </pre>
         *
         * <code>.im.user.UserRange forward_my_message = 11;</code>
         */
        public Builder mergeForwardMyMessage(UserRange value) {
            // Merges into an existing value, or stores the argument when the field is absent.
            if (forwardMyMessageBuilder_ == null) {
                if (forwardMyMessage_ != null) {
                    forwardMyMessage_ =
                            UserRange.newBuilder(forwardMyMessage_).mergeFrom(value).buildPartial();
                } else {
                    forwardMyMessage_ = value;
                }
                onChanged();
            } else {
                forwardMyMessageBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * 允许转发我的消息
         * </pre>
         *
         * <code>.im.user.UserRange forward_my_message = 11;</code>
         */
        public Builder clearForwardMyMessage() {
            // Discards any field builder, detaching the nested builder handed out earlier.
            if (forwardMyMessageBuilder_ == null) {
                forwardMyMessage_ = null;
                onChanged();
            } else {
                forwardMyMessage_ = null;
                forwardMyMessageBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * 允许转发我的消息
         * </pre>
         *
         * <code>.im.user.UserRange forward_my_message = 11;</code>
         */
        public UserRange.Builder getForwardMyMessageBuilder() {

            // Puts the field into builder mode, making it present even if the builder stays empty.
            onChanged();
            return (UserRange.Builder) getForwardMyMessageFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * 允许转发我的消息
         * </pre>
         *
         * <code>.im.user.UserRange forward_my_message = 11;</code>
         */
        @Override
        public UserRangeOrBuilder getForwardMyMessageOrBuilder() {
            if (forwardMyMessageBuilder_ != null) {
                return forwardMyMessageBuilder_.getMessageOrBuilder();
            } else {
                return forwardMyMessage_ == null ?
                        UserRange.getDefaultInstance() : forwardMyMessage_;
            }
        }

        /**
         * <pre>
         * 允许转发我的消息
         * </pre>
         *
         * <code>.im.user.UserRange forward_my_message = 11;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>
        getForwardMyMessageFieldBuilder() {
            // Created once with the current value, after which the plain field stays null.
            if (forwardMyMessageBuilder_ == null) {
                forwardMyMessageBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        UserRange, UserRange.Builder, UserRangeOrBuilder>(
                        getForwardMyMessage(),
                        getParentForChildren(),
                        isClean());
                forwardMyMessage_ = null;
            }
            return forwardMyMessageBuilder_;
        }

        /**
         * Same two-mode storage as lastseen_, for field 12.
         */
        private UserRange showUserStatus_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder> showUserStatusBuilder_;

        /**
         * <pre>
         * 允许谁看到我的在线状态
         * </pre>
         *
         * <code>.im.user.UserRange show_user_status = 12;</code>
         */
        @Override
        public boolean hasShowUserStatus() {
            // Counts as present once a field builder exists.
            return showUserStatusBuilder_ != null || showUserStatus_ != null;
        }

        /**
         * <pre>
         * 允许谁看到我的在线状态
         * </pre>
         *
         * <code>.im.user.UserRange show_user_status = 12;</code>
         */
        @Override
        public UserRange getShowUserStatus() {
            if (showUserStatusBuilder_ == null) {
                return showUserStatus_ == null ? UserRange.getDefaultInstance() : showUserStatus_;
            } else {
                return showUserStatusBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * 允许谁看到我的在线状态
         * </pre>
         *
         * <code>.im.user.UserRange show_user_status = 12;</code>
         */
        public Builder setShowUserStatus(UserRange value) {
            // The explicit null check covers only plain-field mode.
            if (showUserStatusBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                showUserStatus_ = value;
                onChanged();
            } else {
                showUserStatusBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到我的在线状态
         * </pre>
         *
         * <code>.im.user.UserRange show_user_status = 12;</code>
         */
        public Builder setShowUserStatus(
                UserRange.Builder builderForValue) {
            if (showUserStatusBuilder_ == null) {
                // The argument is built at call time, so later changes to that builder do not
                // reach this field.
                showUserStatus_ = builderForValue.build();
                onChanged();
            } else {
                showUserStatusBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到我的在线状态
         * </pre>
         *
         * <code>.im.user.UserRange show_user_status = 12;</code>
         */
        public Builder mergeShowUserStatus(UserRange value) {
            // Merges into an existing value, or stores the argument when the field is absent.
            if (showUserStatusBuilder_ == null) {
                if (showUserStatus_ != null) {
                    showUserStatus_ =
                            UserRange.newBuilder(showUserStatus_).mergeFrom(value).buildPartial();
                } else {
                    showUserStatus_ = value;
                }
                onChanged();
            } else {
                showUserStatusBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到我的在线状态
         * </pre>
         *
         * <code>.im.user.UserRange show_user_status = 12;</code>
         */
        public Builder clearShowUserStatus() {
            // Discards any field builder, detaching the nested builder handed out earlier.
            if (showUserStatusBuilder_ == null) {
                showUserStatus_ = null;
                onChanged();
            } else {
                showUserStatus_ = null;
                showUserStatusBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * 允许谁看到我的在线状态
         * </pre>
         *
         * <code>.im.user.UserRange show_user_status = 12;</code>
         */
        public UserRange.Builder getShowUserStatusBuilder() {

            // Puts the field into builder mode, making it present even if the builder stays empty.
            onChanged();
            return (UserRange.Builder) getShowUserStatusFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * 允许谁看到我的在线状态
         * </pre>
         *
         * <code>.im.user.UserRange show_user_status = 12;</code>
         */
        @Override
        public UserRangeOrBuilder getShowUserStatusOrBuilder() {
            if (showUserStatusBuilder_ != null) {
                return showUserStatusBuilder_.getMessageOrBuilder();
            } else {
                return showUserStatus_ == null ?
                        UserRange.getDefaultInstance() : showUserStatus_;
            }
        }

        /**
         * <pre>
         * 允许谁看到我的在线状态
         * </pre>
         *
         * <code>.im.user.UserRange show_user_status = 12;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>
        getShowUserStatusFieldBuilder() {
            // Created once with the current value, after which the plain field stays null.
            if (showUserStatusBuilder_ == null) {
                showUserStatusBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        UserRange, UserRange.Builder, UserRangeOrBuilder>(
                        getShowUserStatus(),
                        getParentForChildren(),
                        isClean());
                showUserStatus_ = null;
            }
            return showUserStatusBuilder_;
        }

        private boolean autoUnarchiveDialog_;

        /**
         * <pre>
         * 新消息自动退档会话
         * </pre>
         *
         * <code>bool auto_unarchive_dialog = 13;</code>
         */
        @Override
        public boolean getAutoUnarchiveDialog() {
            return autoUnarchiveDialog_;
        }

        /**
         * <pre>
         * 新消息自动退档会话
         * </pre>
         *
         * <code>bool auto_unarchive_dialog = 13;</code>
         */
        public Builder setAutoUnarchiveDialog(boolean value) {

            // Any value is accepted; false is the unset value and is left out by writeTo.
            autoUnarchiveDialog_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 新消息自动退档会话
         * </pre>
         *
         * <code>bool auto_unarchive_dialog = 13;</code>
         */
        public Builder clearAutoUnarchiveDialog() {

            autoUnarchiveDialog_ = false;
            onChanged();
            return this;
        }

        private boolean autoAcceptContact_;

        /**
         * <pre>
         * 自动接受联系人请求
         * </pre>
         *
         * <code>bool auto_accept_contact = 14;</code>
         */
        @Override
        public boolean getAutoAcceptContact() {
            return autoAcceptContact_;
        }

        /**
         * <pre>
         * 自动接受联系人请求
         * </pre>
         *
         * <code>bool auto_accept_contact = 14;</code>
         */
        public Builder setAutoAcceptContact(boolean value) {

            // Any value is accepted; false is the unset value and is left out by writeTo.
            autoAcceptContact_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 自动接受联系人请求
         * </pre>
         *
         * <code>bool auto_accept_contact = 14;</code>
         */
        public Builder clearAutoAcceptContact() {

            autoAcceptContact_ = false;
            onChanged();
            return this;
        }

        /**
         * Starts at 0, the value writeTo treats as unset.
         */
        private int newChatSelfDestructTime_;

        /**
         * <pre>
         * 新对话自销毁时间
         * </pre>
         *
         * <code>int32 new_chat_self_destruct_time = 15;</code>
         */
        @Override
        public int getNewChatSelfDestructTime() {
            return newChatSelfDestructTime_;
        }

        /**
         * <pre>
         * 新对话自销毁时间
         * </pre>
         *
         * <code>int32 new_chat_self_destruct_time = 15;</code>
         */
        public Builder setNewChatSelfDestructTime(int value) {

            // No range check is made here; negative values are stored and serialised as given.
            newChatSelfDestructTime_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 新对话自销毁时间
         * </pre>
         *
         * <code>int32 new_chat_self_destruct_time = 15;</code>
         */
        public Builder clearNewChatSelfDestructTime() {

            // Resets to 0, which writeTo then leaves out.
            newChatSelfDestructTime_ = 0;
            onChanged();
            return this;
        }

        /**
         * Same two-mode storage as lastseen_, but for a DialogMessageLimit in field 16.
         */
        private DialogMessageLimit newChatMessageLimit_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder> newChatMessageLimitBuilder_;

        /**
         * <pre>
         * 新对话消息限制
         * </pre>
         *
         * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
         */
        @Override
        public boolean hasNewChatMessageLimit() {
            // Counts as present once a field builder exists.
            return newChatMessageLimitBuilder_ != null || newChatMessageLimit_ != null;
        }

        /**
         * <pre>
         * 新对话消息限制
         * </pre>
         *
         * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
         */
        @Override
        public DialogMessageLimit getNewChatMessageLimit() {
            if (newChatMessageLimitBuilder_ == null) {
                return newChatMessageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : newChatMessageLimit_;
            } else {
                return newChatMessageLimitBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * 新对话消息限制
         * </pre>
         *
         * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
         */
        public Builder setNewChatMessageLimit(DialogMessageLimit value) {
            // The explicit null check covers only plain-field mode.
            if (newChatMessageLimitBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                newChatMessageLimit_ = value;
                onChanged();
            } else {
                newChatMessageLimitBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * 新对话消息限制
         * </pre>
         *
         * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
         */
        public Builder setNewChatMessageLimit(
                DialogMessageLimit.Builder builderForValue) {
            if (newChatMessageLimitBuilder_ == null) {
                // The argument is built at call time, so later changes to that builder do not
                // reach this field.
                newChatMessageLimit_ = builderForValue.build();
                onChanged();
            } else {
                newChatMessageLimitBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * 新对话消息限制
         * </pre>
         *
         * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
         */
        public Builder mergeNewChatMessageLimit(DialogMessageLimit value) {
            if (newChatMessageLimitBuilder_ == null) {
                // With a value already present, the two are merged through a DialogMessageLimit
                // builder and built with buildPartial.
                if (newChatMessageLimit_ != null) {
                    newChatMessageLimit_ =
                            DialogMessageLimit.newBuilder(newChatMessageLimit_).mergeFrom(value).buildPartial();
                } else {
                    newChatMessageLimit_ = value;
                }
                onChanged();
            } else {
                newChatMessageLimitBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * 新对话消息限制
         * </pre>
         *
         * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
         */
        public Builder clearNewChatMessageLimit() {
            // Discards any field builder, detaching the nested builder handed out earlier.
            if (newChatMessageLimitBuilder_ == null) {
                newChatMessageLimit_ = null;
                onChanged();
            } else {
                newChatMessageLimit_ = null;
                newChatMessageLimitBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * 新对话消息限制
         * </pre>
         *
         * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
         */
        public DialogMessageLimit.Builder getNewChatMessageLimitBuilder() {

            // Puts the field into builder mode, making hasNewChatMessageLimit true even if nothing
            // is set.
            onChanged();
            return (DialogMessageLimit.Builder) getNewChatMessageLimitFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * 新对话消息限制
         * </pre>
         *
         * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
         */
        @Override
        public DialogMessageLimitOrBuilder getNewChatMessageLimitOrBuilder() {
            if (newChatMessageLimitBuilder_ != null) {
                return newChatMessageLimitBuilder_.getMessageOrBuilder();
            } else {
                return newChatMessageLimit_ == null ?
                        DialogMessageLimit.getDefaultInstance() : newChatMessageLimit_;
            }
        }

        /**
         * <pre>
         * 新对话消息限制
         * </pre>
         *
         * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder>
        getNewChatMessageLimitFieldBuilder() {
            // Created once with the current value or the default, after which newChatMessageLimit_
            // stays null.
            if (newChatMessageLimitBuilder_ == null) {
                newChatMessageLimitBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder>(
                        getNewChatMessageLimit(),
                        getParentForChildren(),
                        isClean());
                newChatMessageLimit_ = null;
            }
            return newChatMessageLimitBuilder_;
        }

        private boolean autoUnarchiveMutedDialog_;

        /**
         * <pre>
         * 自动取消静音退档会话
         * </pre>
         *
         * <code>bool auto_unarchive_muted_dialog = 17;</code>
         */
        @Override
        public boolean getAutoUnarchiveMutedDialog() {
            return autoUnarchiveMutedDialog_;
        }

        /**
         * <pre>
         * 自动取消静音退档会话
         * </pre>
         *
         * <code>bool auto_unarchive_muted_dialog = 17;</code>
         */
        public Builder setAutoUnarchiveMutedDialog(boolean value) {

            // Any value is accepted; false is the unset value and is left out by writeTo.
            autoUnarchiveMutedDialog_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 自动取消静音退档会话
         * </pre>
         *
         * <code>bool auto_unarchive_muted_dialog = 17;</code>
         */
        public Builder clearAutoUnarchiveMutedDialog() {

            autoUnarchiveMutedDialog_ = false;
            onChanged();
            return this;
        }

        private boolean autoUnarchiveDialogInFolder_;

        /**
         * <pre>
         * 自动退档会话如果还在文件夹
         * </pre>
         *
         * <code>bool auto_unarchive_dialog_in_folder = 18;</code>
         */
        @Override
        public boolean getAutoUnarchiveDialogInFolder() {
            return autoUnarchiveDialogInFolder_;
        }

        /**
         * <pre>
         * 自动退档会话如果还在文件夹
         * </pre>
         *
         * <code>bool auto_unarchive_dialog_in_folder = 18;</code>
         */
        public Builder setAutoUnarchiveDialogInFolder(boolean value) {

            // Any value is accepted; false is the unset value and is left out by writeTo.
            autoUnarchiveDialogInFolder_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 自动退档会话如果还在文件夹
         * </pre>
         *
         * <code>bool auto_unarchive_dialog_in_folder = 18;</code>
         */
        public Builder clearAutoUnarchiveDialogInFolder() {

            autoUnarchiveDialogInFolder_ = false;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            // Replaces the whole unknown-field set through the base class's proto3 path, whereas
            // mergeUnknownFields below adds to it.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            // Called from the typed mergeFrom to combine the other message's unknown fields with
            // this builder's.
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:im.user.ListPrivacySettingsResp)
    }

    // @@protoc_insertion_point(class_scope:im.user.ListPrivacySettingsResp)
    private static final ListPrivacySettingsResp DEFAULT_INSTANCE;

    static {
        // Created once when the class loads. newBuilder and toBuilder start from it, and
        // Builder.mergeFrom compares against it by identity to skip merges that would do nothing.
        DEFAULT_INSTANCE = new ListPrivacySettingsResp();
    }

    public static ListPrivacySettingsResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every parse path ends here. parsePartialFrom runs the stream constructor, and AbstractParser
     * supplies the buffer and stream handling plus the completeness check that parseFrom applies
     * to the result.
     */
    private static final com.google.protobuf.Parser<ListPrivacySettingsResp>
            PARSER = new com.google.protobuf.AbstractParser<ListPrivacySettingsResp>() {
        @Override
        public ListPrivacySettingsResp parsePartialFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return new ListPrivacySettingsResp(input, extensionRegistry);
        }
    };

    /**
     * Used by parent messages, such as those reading this type as a nested field, to parse it with
     * the same logic.
     */
    public static com.google.protobuf.Parser<ListPrivacySettingsResp> parser() {
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<ListPrivacySettingsResp> getParserForType() {
        // Returns the same shared parser as parser(), for callers holding only a message
        // reference.
        return PARSER;
    }

    @Override
    public ListPrivacySettingsResp getDefaultInstanceForType() {
        // The instance-side way to reach the shared empty message, as the base message interfaces
        // expect.
        return DEFAULT_INSTANCE;
    }

    @Override
    public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
      // The set returned here was built during parsing or taken from the builder. writeTo,
      // getSerializedSize, equals and hashCode all include it.
      return this.unknownFields;
    }
}
