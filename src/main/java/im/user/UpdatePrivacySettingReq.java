/*
 * Encodes and decodes a protobuf request that carries at most one of seventeen settings, held as a
 * oneof: fieldCase_ records the field number of the active setting and field_ holds its boxed
 * value or nested message. Bytes enter through PARSER, which runs the stream constructor, and
 * leave through writeTo, sized by getSerializedSize. The typed getters read the pair back and fall
 * back to a default when a different case is active. Builder keeps its own case/value pair plus
 * lazily created nested field builders for the message-typed settings, and buildPartial copies
 * whichever value is current into a new message; setting any one setting replaces whatever was set
 * before.
 */
package im.user;

import im.DialogMessageLimit;
import im.DialogMessageLimitOrBuilder;

/**
 * No public method of this class changes the oneof pair after construction; instances come from
 * the stream constructor, from Builder.buildPartial or from the static default. That is what lets
 * getSerializedSize and hashCode cache their results.
 */
public final class UpdatePrivacySettingReq extends
        com.google.protobuf.GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:im.user.UpdatePrivacySettingReq)
        UpdatePrivacySettingReqOrBuilder {

    private static final long serialVersionUID = 0L;

    // Use UpdatePrivacySettingReq.newBuilder() to construct.
    private UpdatePrivacySettingReq(
            com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        // The superclass constructor takes the builder's unknown fields; buildPartial then fills
        // in the oneof case and value on the new instance.
        super(builder);
    }

    private UpdatePrivacySettingReq() {
        // This empty state, with case 0 (FIELD_NOT_SET) and a null field_, is both
        // DEFAULT_INSTANCE and the starting point of the stream constructor before any tag is
        // read.
        fieldCase_ = 0;
    }

    @Override
    public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
        // Holds every tag the parser could not match to a known setting; writeTo emits these again
        // and equals and hashCode include them, so such data survives a parse-and-write round
        // trip.
        return this.unknownFields;
    }

    private UpdatePrivacySettingReq(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        // Delegating to the no-arg constructor first guarantees that the oneof starts unset, so a
        // stream with no known field yields a message whose case is FIELD_NOT_SET.
        this();
        // A null registry is rejected before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
                com.google.protobuf.UnknownFieldSet.newBuilder();
        // Each pass reads one tag, which is (field number << 3) | wire type: for example 24 =
        // 3<<3|0 is field 3 as a varint, and 10 = 1<<3|2 is field 1 as a length-delimited nested
        // message.
        boolean done = false;
        try {
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 once the input is exhausted, which is the normal way the
                    // loop ends.
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Any tag not listed, including a known field number sent with an
                        // unexpected wire type (which produces a different tag), is stored among
                        // the unknown fields; a false return ends the loop. The default label
                        // coming first has no effect, because a switch jumps straight to the
                        // matching label.
                        if (!parseUnknownFieldProto3(input, unknownFields,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // Field 1 can occur more than once on the wire. When it is already the
                        // active case, the newly read UserRange is merged into the earlier one:
                        // set scalars are overwritten and repeated fields append. When another
                        // case is active, the new value simply replaces it.
                        UserRange.Builder subBuilder = null;
                        if (fieldCase_ == 1) {
                            subBuilder = ((UserRange) field_).toBuilder();
                        }
                        field_ =
                                input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((UserRange) field_);
                            field_ = subBuilder.buildPartial();
                        }
                        // The case is updated only after readMessage has returned, so if reading
                        // the nested message throws, field_ and fieldCase_ still describe the
                        // earlier value in the partial message handed to the exception.
                        fieldCase_ = 1;
                        break;
                    }
                    case 24: {
                        // For scalar settings the most recent tag wins outright: a later
                        // occurrence of any setting, even a different one, discards whatever was
                        // parsed before it.
                        fieldCase_ = 3;
                        field_ = input.readBool();
                        break;
                    }
                    case 32: {
                        fieldCase_ = 4;
                        field_ = input.readBool();
                        break;
                    }
                    case 40: {
                        fieldCase_ = 5;
                        field_ = input.readBool();
                        break;
                    }
                    case 48: {
                        // The enum number is stored as read, with no check against DeleteTimer. A
                        // number this class does not know therefore survives parsing and
                        // re-serialisation, and getDeleteTimer reports it as UNRECOGNIZED.
                        int rawValue = input.readEnum();

                        fieldCase_ = 6;
                        field_ = rawValue;
                        break;
                    }
                    case 56: {
                        fieldCase_ = 7;
                        field_ = input.readBool();
                        break;
                    }
                    // Fields 8 to 12 follow the same merge-or-replace rule as field 1. Their tags
                    // 66, 74, 82, 90 and 98 are the field numbers shifted left three bits plus
                    // wire type 2; for example 8<<3|2 = 66.
                    case 66: {
                        UserRange.Builder subBuilder = null;
                        if (fieldCase_ == 8) {
                            subBuilder = ((UserRange) field_).toBuilder();
                        }
                        field_ =
                                input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((UserRange) field_);
                            field_ = subBuilder.buildPartial();
                        }
                        fieldCase_ = 8;
                        break;
                    }
                    case 74: {
                        UserRange.Builder subBuilder = null;
                        if (fieldCase_ == 9) {
                            subBuilder = ((UserRange) field_).toBuilder();
                        }
                        field_ =
                                input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((UserRange) field_);
                            field_ = subBuilder.buildPartial();
                        }
                        fieldCase_ = 9;
                        break;
                    }
                    case 82: {
                        UserRange.Builder subBuilder = null;
                        if (fieldCase_ == 10) {
                            subBuilder = ((UserRange) field_).toBuilder();
                        }
                        field_ =
                                input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((UserRange) field_);
                            field_ = subBuilder.buildPartial();
                        }
                        fieldCase_ = 10;
                        break;
                    }
                    case 90: {
                        UserRange.Builder subBuilder = null;
                        if (fieldCase_ == 11) {
                            subBuilder = ((UserRange) field_).toBuilder();
                        }
                        field_ =
                                input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((UserRange) field_);
                            field_ = subBuilder.buildPartial();
                        }
                        fieldCase_ = 11;
                        break;
                    }
                    case 98: {
                        UserRange.Builder subBuilder = null;
                        if (fieldCase_ == 12) {
                            subBuilder = ((UserRange) field_).toBuilder();
                        }
                        field_ =
                                input.readMessage(UserRange.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((UserRange) field_);
                            field_ = subBuilder.buildPartial();
                        }
                        fieldCase_ = 12;
                        break;
                    }
                    // Tags 104 and 112 are fields 13 and 14 as varints (13<<3 = 104); the bool is
                    // boxed into field_ just as for fields 3 to 5.
                    case 104: {
                        fieldCase_ = 13;
                        field_ = input.readBool();
                        break;
                    }
                    case 112: {
                        fieldCase_ = 14;
                        field_ = input.readBool();
                        break;
                    }
                    case 120: {
                        fieldCase_ = 15;
                        // readInt32 narrows the varint back to an int, so a negative value, which
                        // is sent as a ten-byte varint, comes back as the same negative number.
                        field_ = input.readInt32();
                        break;
                    }
                    case 130: {
                        // Tag 130 = 16<<3|2 needs two varint bytes because it is at least 128. The
                        // value is a DialogMessageLimit rather than a UserRange, but it is merged
                        // in the same way when field 16 repeats.
                        DialogMessageLimit.Builder subBuilder = null;
                        if (fieldCase_ == 16) {
                            subBuilder = ((DialogMessageLimit) field_).toBuilder();
                        }
                        field_ =
                                input.readMessage(DialogMessageLimit.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((DialogMessageLimit) field_);
                            field_ = subBuilder.buildPartial();
                        }
                        fieldCase_ = 16;
                        break;
                    }
                    case 136: {
                        fieldCase_ = 17;
                        field_ = input.readBool();
                        break;
                    }
                    case 144: {
                        fieldCase_ = 18;
                        field_ = input.readBool();
                        break;
                    }
                }
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // A malformed stream still yields what was read so far: the exception carries this
            // partly filled message, and Builder.mergeFrom(CodedInputStream) merges it before
            // rethrowing.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O failures are wrapped, so this constructor only ever throws
            // InvalidProtocolBufferException, again with the partial message attached.
            throw new com.google.protobuf.InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // This runs on success and on failure alike, so a partial message attached to an
            // exception also carries the unknown fields collected before the error.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
        }
    }
  public static com.google.protobuf.Descriptors.Descriptor
  getDescriptor() {
    // hashCode folds this descriptor's hash into every result, so messages of different types with
    // similar contents still tend to hash differently.
    return BlockUserReqDescriptors.internal_static_im_user_UpdatePrivacySettingReq_descriptor;
  }

  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective accessors to this class and Builder on
    // first use, and later calls reuse them; the reflective setField and clearOneof on Builder
    // depend on this table.
    return BlockUserReqDescriptors.internal_static_im_user_UpdatePrivacySettingReq_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                    UpdatePrivacySettingReq.class, Builder.class);
  }

  public enum FieldCase
          implements com.google.protobuf.Internal.EnumLite {
    /**
     * Each constant carries its wire field number; the numbers match the values fieldCase_ takes,
     * and 2 is not among them.
     */
    LASTSEEN(1),
    FIND_ME_BY_PHONE(3),
    FIND_ME_BY_ID(4),
    ENABLE_STRANGER_CHAT(5),
    DELETETIMER(6),
    ENABLE_SECURITY_NOTIF(7),
    CALL(8),
    SHOW_REAL_PHOTO(9),
    SHOW_ALTERNATIVE_PHOTO(10),
    FORWARD_MY_MESSAGE(11),
    SHOW_USER_STATUS(12),
    AUTO_UNARCHIVE_DIALOG(13),
    AUTO_ACCEPT_CONTACT(14),
    NEW_CHAT_SELF_DESTRUCT_TIME(15),
    NEW_CHAT_MESSAGE_LIMIT(16),
    AUTO_UNARCHIVE_MUTED_DIALOG(17),
    AUTO_UNARCHIVE_DIALOG_IN_FOLDER(18),
    /**
     * FIELD_NOT_SET carries 0, the value fieldCase_ holds when no setting is present.
     */
    FIELD_NOT_SET(0);
    private final int value;
    private FieldCase(int value) {
      this.value = value;
    }
    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static FieldCase valueOf(int value) {
      // Kept as an alias of forNumber and gives the same null result for numbers without a
      // constant.
      return forNumber(value);
    }

    /**
     * Maps a stored number back to a constant. Numbers with no member, such as 2 or 19, return
     * null, so switching on the result is only safe for values that fieldCase_ can actually hold.
     */
    public static FieldCase forNumber(int value) {
      switch (value) {
        case 1: return LASTSEEN;
        case 3: return FIND_ME_BY_PHONE;
        case 4: return FIND_ME_BY_ID;
        case 5: return ENABLE_STRANGER_CHAT;
        case 6: return DELETETIMER;
        case 7: return ENABLE_SECURITY_NOTIF;
        case 8: return CALL;
        case 9: return SHOW_REAL_PHOTO;
        case 10: return SHOW_ALTERNATIVE_PHOTO;
        case 11: return FORWARD_MY_MESSAGE;
        case 12: return SHOW_USER_STATUS;
        case 13: return AUTO_UNARCHIVE_DIALOG;
        case 14: return AUTO_ACCEPT_CONTACT;
        case 15: return NEW_CHAT_SELF_DESTRUCT_TIME;
        case 16: return NEW_CHAT_MESSAGE_LIMIT;
        case 17: return AUTO_UNARCHIVE_MUTED_DIALOG;
        case 18: return AUTO_UNARCHIVE_DIALOG_IN_FOLDER;
        case 0: return FIELD_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      // Returns the wire field number, so FIELD_NOT_SET.getNumber() is 0.
      return this.value;
    }
  };

  /**
   * The number of the active setting, or 0 when none is set. Every getter compares it before
   * casting field_, and this comparison is what keeps the casts from failing when field_ holds a
   * different type.
   */
  private int fieldCase_ = 0;
  /**
   * Depending on fieldCase_ this holds a Boolean, an Integer (for the enum and int32 settings), a
   * UserRange or a DialogMessageLimit; it is null while no case is set.
   */
  private java.lang.Object field_;
  public FieldCase
  getFieldCase() {
    // This never yields null for this class, because fieldCase_ is only ever assigned 0 or a
    // number that FieldCase knows.
    return FieldCase.forNumber(
            fieldCase_);
  }

  public static final int LASTSEEN_FIELD_NUMBER = 1;
  /**
   * <code>.im.user.UserRange lastseen = 1;</code>
   * @return Whether the lastseen field is set.
   */
  @java.lang.Override
  public boolean hasLastseen() {
    // Presence is tracked only through the oneof case, so a lastseen that was set to an empty
    // UserRange still reports true here.
    return fieldCase_ == 1;
  }
  /**
   * <code>.im.user.UserRange lastseen = 1;</code>
   * @return The lastseen.
   */
  @java.lang.Override
  public UserRange getLastseen() {
    if (fieldCase_ == 1) {
      return (UserRange) field_;
    }
    // When another setting is active, or none is, the shared empty UserRange is returned instead
    // of null, so callers can chain getters without null checks.
    return UserRange.getDefaultInstance();
  }
  /**
   * <code>.im.user.UserRange lastseen = 1;</code>
   */
  @java.lang.Override
  public UserRangeOrBuilder getLastseenOrBuilder() {
    if (fieldCase_ == 1) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }

  public static final int FIND_ME_BY_PHONE_FIELD_NUMBER = 3;
  /**
   * <code>bool find_me_by_phone = 3;</code>
   * @return The findMeByPhone.
   */
  @java.lang.Override
  public boolean getFindMeByPhone() {
    // The bool settings have no has-method; check getFieldCase first to tell "set to false" apart
    // from "not set".
    if (fieldCase_ == 3) {
      return (java.lang.Boolean) field_;
    }
    // The same false is returned when another setting is active and when this one is explicitly
    // false.
    return false;
  }

  public static final int FIND_ME_BY_ID_FIELD_NUMBER = 4;
  /**
   * <code>bool find_me_by_id = 4;</code>
   * @return The findMeById.
   */
  @java.lang.Override
  public boolean getFindMeById() {
    if (fieldCase_ == 4) {
      return (java.lang.Boolean) field_;
    }
    return false;
  }

  public static final int ENABLE_STRANGER_CHAT_FIELD_NUMBER = 5;
  /**
   * <code>bool enable_stranger_chat = 5;</code>
   * @return The enableStrangerChat.
   */
  @java.lang.Override
  public boolean getEnableStrangerChat() {
    if (fieldCase_ == 5) {
      return (java.lang.Boolean) field_;
    }
    return false;
  }

  public static final int DELETETIMER_FIELD_NUMBER = 6;
  /**
   * Delete timer (field 6), stored as its enum number.
   * @return The raw enum number of the delete timer.
   */
  @java.lang.Override
  public int getDeleteTimerValue() {
    // Returns the stored number even when it names no DeleteTimer constant, and 0 when another
    // case is active.
    if (fieldCase_ == 6) {
      return (java.lang.Integer) field_;
    }
    return 0;
  }
  /**
   * Delete timer (field 6).
   * @return The delete timer, or NEVER when not set.
   */
  @java.lang.Override
  public DeleteTimer getDeleteTimer() {
    if (fieldCase_ == 6) {
      DeleteTimer result = DeleteTimer.valueOf(
              (java.lang.Integer) field_);
      // A number with no matching constant yields null from valueOf and is mapped to UNRECOGNIZED,
      // so this getter never returns null.
      return result == null ? DeleteTimer.UNRECOGNIZED : result;
    }
    // When the case is inactive the result is NEVER, while getDeleteTimerValue reports 0 for the
    // same state.
    return DeleteTimer.NEVER;
  }

  public static final int ENABLE_SECURITY_NOTIF_FIELD_NUMBER = 7;
  /**
   * <code>bool enable_security_notif = 7;</code>
   * @return The enableSecurityNotif.
   */
  @java.lang.Override
  public boolean getEnableSecurityNotif() {
    if (fieldCase_ == 7) {
      return (java.lang.Boolean) field_;
    }
    return false;
  }

  public static final int CALL_FIELD_NUMBER = 8;
  /**
   * <code>.im.user.UserRange call = 8;</code>
   * @return Whether the call field is set.
   */
  @java.lang.Override
  public boolean hasCall() {
    // The same presence rule as hasLastseen, but keyed to case 8: an empty UserRange stored as
    // call still counts as set.
    return fieldCase_ == 8;
  }
  /**
   * <code>.im.user.UserRange call = 8;</code>
   * @return The call.
   */
  @java.lang.Override
  public UserRange getCall() {
    if (fieldCase_ == 8) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }
  /**
   * <code>.im.user.UserRange call = 8;</code>
   */
  @java.lang.Override
  public UserRangeOrBuilder getCallOrBuilder() {
    if (fieldCase_ == 8) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }

  public static final int SHOW_REAL_PHOTO_FIELD_NUMBER = 9;
  /**
   * <code>.im.user.UserRange show_real_photo = 9;</code>
   * @return Whether the showRealPhoto field is set.
   */
  @java.lang.Override
  public boolean hasShowRealPhoto() {
    // Keyed to case 9. Because the settings share one slot, a true result here implies that every
    // other has-method returns false.
    return fieldCase_ == 9;
  }
  /**
   * <code>.im.user.UserRange show_real_photo = 9;</code>
   * @return The showRealPhoto.
   */
  @java.lang.Override
  public UserRange getShowRealPhoto() {
    if (fieldCase_ == 9) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }
  /**
   * <code>.im.user.UserRange show_real_photo = 9;</code>
   */
  @java.lang.Override
  public UserRangeOrBuilder getShowRealPhotoOrBuilder() {
    if (fieldCase_ == 9) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }

  public static final int SHOW_ALTERNATIVE_PHOTO_FIELD_NUMBER = 10;
  /**
   * <code>.im.user.UserRange show_alternative_photo = 10;</code>
   * @return Whether the showAlternativePhoto field is set.
   */
  @java.lang.Override
  public boolean hasShowAlternativePhoto() {
    return fieldCase_ == 10;
  }
  /**
   * <code>.im.user.UserRange show_alternative_photo = 10;</code>
   * @return The showAlternativePhoto.
   */
  @java.lang.Override
  public UserRange getShowAlternativePhoto() {
    if (fieldCase_ == 10) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }
  /**
   * <code>.im.user.UserRange show_alternative_photo = 10;</code>
   */
  @java.lang.Override
  public UserRangeOrBuilder getShowAlternativePhotoOrBuilder() {
    if (fieldCase_ == 10) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }

  public static final int FORWARD_MY_MESSAGE_FIELD_NUMBER = 11;
  /**
   * <code>.im.user.UserRange forward_my_message = 11;</code>
   * @return Whether the forwardMyMessage field is set.
   */
  @java.lang.Override
  public boolean hasForwardMyMessage() {
    return fieldCase_ == 11;
  }
  /**
   * <code>.im.user.UserRange forward_my_message = 11;</code>
   * @return The forwardMyMessage.
   */
  @java.lang.Override
  public UserRange getForwardMyMessage() {
    if (fieldCase_ == 11) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }
  /**
   * <code>.im.user.UserRange forward_my_message = 11;</code>
   */
  @java.lang.Override
  public UserRangeOrBuilder getForwardMyMessageOrBuilder() {
    if (fieldCase_ == 11) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }

  public static final int SHOW_USER_STATUS_FIELD_NUMBER = 12;
  /**
   * <code>.im.user.UserRange show_user_status = 12;</code>
   * @return Whether the showUserStatus field is set.
   */
  @java.lang.Override
  public boolean hasShowUserStatus() {
    return fieldCase_ == 12;
  }
  /**
   * <code>.im.user.UserRange show_user_status = 12;</code>
   * @return The showUserStatus.
   */
  @java.lang.Override
  public UserRange getShowUserStatus() {
    if (fieldCase_ == 12) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }
  /**
   * <code>.im.user.UserRange show_user_status = 12;</code>
   */
  @java.lang.Override
  public UserRangeOrBuilder getShowUserStatusOrBuilder() {
    if (fieldCase_ == 12) {
      return (UserRange) field_;
    }
    return UserRange.getDefaultInstance();
  }

  public static final int AUTO_UNARCHIVE_DIALOG_FIELD_NUMBER = 13;
  /**
   * <code>bool auto_unarchive_dialog = 13;</code>
   * @return The autoUnarchiveDialog.
   */
  @java.lang.Override
  public boolean getAutoUnarchiveDialog() {
    // Reads case 13; if fields 13 and 14 both arrived on the wire, only the later one is kept, so
    // at most one of these two getters can return true.
    if (fieldCase_ == 13) {
      return (java.lang.Boolean) field_;
    }
    return false;
  }

  public static final int AUTO_ACCEPT_CONTACT_FIELD_NUMBER = 14;
  /**
   * <code>bool auto_accept_contact = 14;</code>
   * @return The autoAcceptContact.
   */
  @java.lang.Override
  public boolean getAutoAcceptContact() {
    if (fieldCase_ == 14) {
      return (java.lang.Boolean) field_;
    }
    return false;
  }

  public static final int NEW_CHAT_SELF_DESTRUCT_TIME_FIELD_NUMBER = 15;
  /**
   * <code>int32 new_chat_self_destruct_time = 15;</code>
   * @return The newChatSelfDestructTime.
   */
  public int getNewChatSelfDestructTime() {
    // Returns 0 both when another case is active and when 0 was stored explicitly; only
    // getFieldCase separates the two.
    if (fieldCase_ == 15) {
      return (java.lang.Integer) field_;
    }
    return 0;
  }

  public static final int NEW_CHAT_MESSAGE_LIMIT_FIELD_NUMBER = 16;
  /**
   * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
   * @return Whether the newChatMessageLimit field is set.
   */
  @java.lang.Override
  public boolean hasNewChatMessageLimit() {
    // True only while case 16 is active, no matter what the DialogMessageLimit holds.
    return fieldCase_ == 16;
  }
  /**
   * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
   * @return The newChatMessageLimit.
   */
  @java.lang.Override
  public DialogMessageLimit getNewChatMessageLimit() {
    if (fieldCase_ == 16) {
      return (DialogMessageLimit) field_;
    }
    // Falls back to the shared empty DialogMessageLimit instead of null.
    return DialogMessageLimit.getDefaultInstance();
  }
  /**
   * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
   */
  @java.lang.Override
  public DialogMessageLimitOrBuilder getNewChatMessageLimitOrBuilder() {
    if (fieldCase_ == 16) {
      return (DialogMessageLimit) field_;
    }
    return DialogMessageLimit.getDefaultInstance();
  }

  public static final int AUTO_UNARCHIVE_MUTED_DIALOG_FIELD_NUMBER = 17;
  /**
   * <code>bool auto_unarchive_muted_dialog = 17;</code>
   * @return The autoUnarchiveMutedDialog.
   */
  @java.lang.Override
  public boolean getAutoUnarchiveMutedDialog() {
    if (fieldCase_ == 17) {
      return (java.lang.Boolean) field_;
    }
    return false;
  }

  public static final int AUTO_UNARCHIVE_DIALOG_IN_FOLDER_FIELD_NUMBER = 18;
  /**
   * <code>bool auto_unarchive_dialog_in_folder = 18;</code>
   * @return The autoUnarchiveDialogInFolder.
   */
  @java.lang.Override
  public boolean getAutoUnarchiveDialogInFolder() {
    if (fieldCase_ == 18) {
      return (java.lang.Boolean) field_;
    }
    return false;
  }

  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    // A cached check: -1 means not yet computed and 1 means initialized. This class assigns no
    // other value, so after the first call the answer is always true.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // There are no required fields to inspect, so the first call records success straight away.
    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
          throws java.io.IOException {
    // At most one branch fires, because each tests a different fieldCase_ value. The output is in
    // field-number order, and with nothing set only the unknown fields are written.
    if (fieldCase_ == 1) {
      output.writeMessage(1, (UserRange) field_);
    }
    if (fieldCase_ == 3) {
      // A bool setting is written even when it is false: oneof members are emitted whenever their
      // case is active, which is how a reader can tell false apart from unset.
      output.writeBool(
              3, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 4) {
      output.writeBool(
              4, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 5) {
      output.writeBool(
              5, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 6) {
      // writeEnum sends the raw number, including numbers DeleteTimer does not know, so these
      // round-trip unchanged.
      output.writeEnum(6, (int)((java.lang.Integer) field_));
    }
    if (fieldCase_ == 7) {
      output.writeBool(
              7, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 8) {
      output.writeMessage(8, (UserRange) field_);
    }
    if (fieldCase_ == 9) {
      output.writeMessage(9, (UserRange) field_);
    }
    if (fieldCase_ == 10) {
      output.writeMessage(10, (UserRange) field_);
    }
    if (fieldCase_ == 11) {
      output.writeMessage(11, (UserRange) field_);
    }
    if (fieldCase_ == 12) {
      output.writeMessage(12, (UserRange) field_);
    }
    if (fieldCase_ == 13) {
      output.writeBool(
              13, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 14) {
      output.writeBool(
              14, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 15) {
      output.writeInt32(
              15, (int)((java.lang.Integer) field_));
    }
    // Field 16 is written as a length-delimited nested DialogMessageLimit under the two-byte tag
    // 130.
    if (fieldCase_ == 16) {
      output.writeMessage(16, (DialogMessageLimit) field_);
    }
    if (fieldCase_ == 17) {
      output.writeBool(
              17, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 18) {
      output.writeBool(
              18, (boolean)((java.lang.Boolean) field_));
    }
    // Unknown fields go last, after the single known field.
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // memoizedSize starts at -1. Once a size is computed it is reused, which holds because no
    // method here changes an instance's content after construction.
    if (size != -1) return size;

    size = 0;
    if (fieldCase_ == 1) {
      size += com.google.protobuf.CodedOutputStream
              .computeMessageSize(1, (UserRange) field_);
    }
    if (fieldCase_ == 3) {
      // Example: find_me_by_phone set to true costs 2 bytes, one for tag 24 and one for the bool.
      // Set to false it still costs 2 bytes, because writeTo emits it.
      size += com.google.protobuf.CodedOutputStream
              .computeBoolSize(
                      3, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 4) {
      size += com.google.protobuf.CodedOutputStream
              .computeBoolSize(
                      4, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 5) {
      size += com.google.protobuf.CodedOutputStream
              .computeBoolSize(
                      5, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 6) {
      size += com.google.protobuf.CodedOutputStream
              .computeEnumSize(6, (int)((java.lang.Integer) field_));
    }
    if (fieldCase_ == 7) {
      size += com.google.protobuf.CodedOutputStream
              .computeBoolSize(
                      7, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 8) {
      size += com.google.protobuf.CodedOutputStream
              .computeMessageSize(8, (UserRange) field_);
    }
    if (fieldCase_ == 9) {
      size += com.google.protobuf.CodedOutputStream
              .computeMessageSize(9, (UserRange) field_);
    }
    if (fieldCase_ == 10) {
      size += com.google.protobuf.CodedOutputStream
              .computeMessageSize(10, (UserRange) field_);
    }
    if (fieldCase_ == 11) {
      size += com.google.protobuf.CodedOutputStream
              .computeMessageSize(11, (UserRange) field_);
    }
    if (fieldCase_ == 12) {
      size += com.google.protobuf.CodedOutputStream
              .computeMessageSize(12, (UserRange) field_);
    }
    if (fieldCase_ == 13) {
      size += com.google.protobuf.CodedOutputStream
              .computeBoolSize(
                      13, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 14) {
      size += com.google.protobuf.CodedOutputStream
              .computeBoolSize(
                      14, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 15) {
      // A negative int32 is sign-extended to a ten-byte varint: -1 in field 15 costs 11 bytes (tag
      // 120 plus ten), while 60 costs 2.
      size += com.google.protobuf.CodedOutputStream
              .computeInt32Size(
                      15, (int)((java.lang.Integer) field_));
    }
    if (fieldCase_ == 16) {
      // Because the tag 130 takes two bytes, the total is 2 plus the varint length prefix plus the
      // nested message's own size.
      size += com.google.protobuf.CodedOutputStream
              .computeMessageSize(16, (DialogMessageLimit) field_);
    }
    if (fieldCase_ == 17) {
      size += com.google.protobuf.CodedOutputStream
              .computeBoolSize(
                      17, (boolean)((java.lang.Boolean) field_));
    }
    if (fieldCase_ == 18) {
      size += com.google.protobuf.CodedOutputStream
              .computeBoolSize(
                      18, (boolean)((java.lang.Boolean) field_));
    }
    // Unknown fields count toward the size because writeTo emits them as well.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    // Identity returns true at once; an object of another type is passed to the superclass
    // comparison rather than being rejected outright.
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof UpdatePrivacySettingReq)) {
      return super.equals(obj);
    }
    UpdatePrivacySettingReq other = (UpdatePrivacySettingReq) obj;

    // The cases must match first. A message with find_me_by_phone set to false and one with
    // nothing set differ here, even though getFindMeByPhone returns false for both.
    if (!getFieldCase().equals(other.getFieldCase())) return false;
    switch (fieldCase_) {
      case 1:
        if (!getLastseen()
                .equals(other.getLastseen())) return false;
        break;
      case 3:
        if (getFindMeByPhone()
                != other.getFindMeByPhone()) return false;
        break;
      case 4:
        if (getFindMeById()
                != other.getFindMeById()) return false;
        break;
      case 5:
        if (getEnableStrangerChat()
                != other.getEnableStrangerChat()) return false;
        break;
      case 6:
        // The delete timer is compared by raw number, so two different unrecognised numbers are
        // unequal even though both read back as UNRECOGNIZED.
        if (getDeleteTimerValue()
                != other.getDeleteTimerValue()) return false;
        break;
      case 7:
        if (getEnableSecurityNotif()
                != other.getEnableSecurityNotif()) return false;
        break;
      case 8:
        if (!getCall()
                .equals(other.getCall())) return false;
        break;
      case 9:
        if (!getShowRealPhoto()
                .equals(other.getShowRealPhoto())) return false;
        break;
      case 10:
        if (!getShowAlternativePhoto()
                .equals(other.getShowAlternativePhoto())) return false;
        break;
      case 11:
        if (!getForwardMyMessage()
                .equals(other.getForwardMyMessage())) return false;
        break;
      case 12:
        if (!getShowUserStatus()
                .equals(other.getShowUserStatus())) return false;
        break;
      case 13:
        if (getAutoUnarchiveDialog()
                != other.getAutoUnarchiveDialog()) return false;
        break;
      case 14:
        if (getAutoAcceptContact()
                != other.getAutoAcceptContact()) return false;
        break;
      case 15:
        if (getNewChatSelfDestructTime()
                != other.getNewChatSelfDestructTime()) return false;
        break;
      case 16:
        if (!getNewChatMessageLimit()
                .equals(other.getNewChatMessageLimit())) return false;
        break;
      case 17:
        if (getAutoUnarchiveMutedDialog()
                != other.getAutoUnarchiveMutedDialog()) return false;
        break;
      case 18:
        if (getAutoUnarchiveDialogInFolder()
                != other.getAutoUnarchiveDialogInFolder()) return false;
        break;
      case 0:
      default:
    }
    // Unknown fields take part in equality, so two messages with the same setting but different
    // unrecognised extras are not equal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // A memoized value of 0 means not computed yet; a hash that works out to exactly 0 is
    // therefore recomputed on every call, with the same result each time.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The seed is 41, and the descriptor hash is folded in with 19. The active field's number is
    // then added with 37 and its value with 53, and the unknown fields last with 29. For case 3
    // set to true this gives h = 37*h + 3, then h = 53*h + 1231, where hashBoolean gives 1231 for
    // true and 1237 for false; int overflow simply wraps.
    hash = (19 * hash) + getDescriptor().hashCode();
    switch (fieldCase_) {
      case 1:
        hash = (37 * hash) + LASTSEEN_FIELD_NUMBER;
        hash = (53 * hash) + getLastseen().hashCode();
        break;
      case 3:
        hash = (37 * hash) + FIND_ME_BY_PHONE_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                getFindMeByPhone());
        break;
      case 4:
        hash = (37 * hash) + FIND_ME_BY_ID_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                getFindMeById());
        break;
      case 5:
        hash = (37 * hash) + ENABLE_STRANGER_CHAT_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                getEnableStrangerChat());
        break;
      case 6:
        hash = (37 * hash) + DELETETIMER_FIELD_NUMBER;
        // The raw enum number is hashed directly, in line with equals, which also compares raw
        // numbers.
        hash = (53 * hash) + getDeleteTimerValue();
        break;
      case 7:
        hash = (37 * hash) + ENABLE_SECURITY_NOTIF_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                getEnableSecurityNotif());
        break;
      case 8:
        hash = (37 * hash) + CALL_FIELD_NUMBER;
        hash = (53 * hash) + getCall().hashCode();
        break;
      case 9:
        hash = (37 * hash) + SHOW_REAL_PHOTO_FIELD_NUMBER;
        hash = (53 * hash) + getShowRealPhoto().hashCode();
        break;
      case 10:
        hash = (37 * hash) + SHOW_ALTERNATIVE_PHOTO_FIELD_NUMBER;
        hash = (53 * hash) + getShowAlternativePhoto().hashCode();
        break;
      case 11:
        hash = (37 * hash) + FORWARD_MY_MESSAGE_FIELD_NUMBER;
        hash = (53 * hash) + getForwardMyMessage().hashCode();
        break;
      case 12:
        hash = (37 * hash) + SHOW_USER_STATUS_FIELD_NUMBER;
        hash = (53 * hash) + getShowUserStatus().hashCode();
        break;
      case 13:
        hash = (37 * hash) + AUTO_UNARCHIVE_DIALOG_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                getAutoUnarchiveDialog());
        break;
      case 14:
        hash = (37 * hash) + AUTO_ACCEPT_CONTACT_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                getAutoAcceptContact());
        break;
      case 15:
        hash = (37 * hash) + NEW_CHAT_SELF_DESTRUCT_TIME_FIELD_NUMBER;
        hash = (53 * hash) + getNewChatSelfDestructTime();
        break;
      case 16:
        hash = (37 * hash) + NEW_CHAT_MESSAGE_LIMIT_FIELD_NUMBER;
        hash = (53 * hash) + getNewChatMessageLimit().hashCode();
        break;
      case 17:
        hash = (37 * hash) + AUTO_UNARCHIVE_MUTED_DIALOG_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                getAutoUnarchiveMutedDialog());
        break;
      case 18:
        hash = (37 * hash) + AUTO_UNARCHIVE_DIALOG_IN_FOLDER_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                getAutoUnarchiveDialogInFolder());
        break;
      case 0:
      default:
    }
    // Folding in the unknown fields keeps hashCode consistent with equals, which also compares
    // them.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static UpdatePrivacySettingReq parseFrom(
          java.nio.ByteBuffer data)
          throws com.google.protobuf.InvalidProtocolBufferException {
    // Each byte-based overload goes through PARSER, and therefore through the stream constructor;
    // the whole input must hold one message, and malformed bytes raise
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static UpdatePrivacySettingReq parseFrom(
          java.nio.ByteBuffer data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdatePrivacySettingReq parseFrom(
          com.google.protobuf.ByteString data)
          throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdatePrivacySettingReq parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdatePrivacySettingReq parseFrom(byte[] data)
          throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdatePrivacySettingReq parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdatePrivacySettingReq parseFrom(java.io.InputStream input)
          throws java.io.IOException {
    // The stream forms use parseWithIOException, which unwraps the protobuf exception so that a
    // failing stream surfaces as its original IOException.
    return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static UpdatePrivacySettingReq parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static UpdatePrivacySettingReq parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
    // Delimited forms first read a varint length and then parse exactly that many bytes, so
    // several messages can follow each other in one stream; at a clean end of stream they return
    // null.
    return com.google.protobuf.GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
  }
  public static UpdatePrivacySettingReq parseDelimitedFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UpdatePrivacySettingReq parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static UpdatePrivacySettingReq parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance returns a plain new Builder without any merge work.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UpdatePrivacySettingReq prototype) {
    // The prototype's setting and unknown fields are merged into an empty builder, so the built
    // result equals the prototype.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The identity check skips a useless merge of the empty default.
    return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
          BuilderParent parent) {
    // Used when this message is nested in another message's builder; the parent is notified of
    // changes made here through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code im.user.UpdatePrivacySettingReq}
   */
  public static final class Builder extends
          com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
          // @@protoc_insertion_point(builder_implements:im.user.UpdatePrivacySettingReq)
          UpdatePrivacySettingReqOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
      return BlockUserReqDescriptors.internal_static_im_user_UpdatePrivacySettingReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return BlockUserReqDescriptors.internal_static_im_user_UpdatePrivacySettingReq_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                      UpdatePrivacySettingReq.class, Builder.class);
    }

    // Construct using im.user.UpdatePrivacySettingReq.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
            BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // alwaysUseFieldBuilders is a library-wide switch; this body takes no action when it is set,
      // so nested field builders are still created only on demand.
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @java.lang.Override
    public Builder clear() {
      // The superclass clears the unknown fields; resetting the pair then leaves a builder that
      // builds a message equal to getDefaultInstance.
      super.clear();
      fieldCase_ = 0;
      field_ = null;
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
    getDescriptorForType() {
      return BlockUserReqDescriptors.internal_static_im_user_UpdatePrivacySettingReq_descriptor;
    }

    @java.lang.Override
    public UpdatePrivacySettingReq getDefaultInstanceForType() {
      return UpdatePrivacySettingReq.getDefaultInstance();
    }

    @java.lang.Override
    public UpdatePrivacySettingReq build() {
      // For this type, isInitialized always answers true, so the check never throws and build
      // returns the same content as buildPartial.
      UpdatePrivacySettingReq result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public UpdatePrivacySettingReq buildPartial() {
      UpdatePrivacySettingReq result = new UpdatePrivacySettingReq(this);
      // For message cases, a nested field builder created by a getXBuilder call owns the current
      // value while field_ is null, so its build() has to be used; otherwise field_ already holds
      // the message.
      if (fieldCase_ == 1) {
        if (lastseenBuilder_ == null) {
          result.field_ = field_;
        } else {
          result.field_ = lastseenBuilder_.build();
        }
      }
      if (fieldCase_ == 3) {
        // Boxed Boolean and Integer values are shared with the message. Builder setters replace
        // field_ rather than change the box, so later builder edits cannot reach an already built
        // message.
        result.field_ = field_;
      }
      if (fieldCase_ == 4) {
        result.field_ = field_;
      }
      if (fieldCase_ == 5) {
        result.field_ = field_;
      }
      if (fieldCase_ == 6) {
        result.field_ = field_;
      }
      if (fieldCase_ == 7) {
        result.field_ = field_;
      }
      if (fieldCase_ == 8) {
        if (callBuilder_ == null) {
          result.field_ = field_;
        } else {
          result.field_ = callBuilder_.build();
        }
      }
      if (fieldCase_ == 9) {
        if (showRealPhotoBuilder_ == null) {
          result.field_ = field_;
        } else {
          result.field_ = showRealPhotoBuilder_.build();
        }
      }
      if (fieldCase_ == 10) {
        if (showAlternativePhotoBuilder_ == null) {
          result.field_ = field_;
        } else {
          result.field_ = showAlternativePhotoBuilder_.build();
        }
      }
      if (fieldCase_ == 11) {
        if (forwardMyMessageBuilder_ == null) {
          result.field_ = field_;
        } else {
          result.field_ = forwardMyMessageBuilder_.build();
        }
      }
      if (fieldCase_ == 12) {
        if (showUserStatusBuilder_ == null) {
          result.field_ = field_;
        } else {
          result.field_ = showUserStatusBuilder_.build();
        }
      }
      if (fieldCase_ == 13) {
        result.field_ = field_;
      }
      if (fieldCase_ == 14) {
        result.field_ = field_;
      }
      if (fieldCase_ == 15) {
        result.field_ = field_;
      }
      if (fieldCase_ == 16) {
        if (newChatMessageLimitBuilder_ == null) {
          result.field_ = field_;
        } else {
          result.field_ = newChatMessageLimitBuilder_.build();
        }
      }
      if (fieldCase_ == 17) {
        result.field_ = field_;
      }
      if (fieldCase_ == 18) {
        result.field_ = field_;
      }
      // The case is copied for every value, including 0, so a builder with nothing set yields a
      // message with no setting.
      result.fieldCase_ = fieldCase_;
      onBuilt();
      return result;
    }

    @java.lang.Override
    public Builder clone() {
      return super.clone();
    }
    @java.lang.Override
    public Builder setField(
            com.google.protobuf.Descriptors.FieldDescriptor field,
            java.lang.Object value) {
      // These reflective overrides only narrow the return type to Builder; the work is done in the
      // superclass through the accessor table.
      return super.setField(field, value);
    }
    @java.lang.Override
    public Builder clearField(
            com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @java.lang.Override
    public Builder clearOneof(
            com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @java.lang.Override
    public Builder setRepeatedField(
            com.google.protobuf.Descriptors.FieldDescriptor field,
            int index, java.lang.Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @java.lang.Override
    public Builder addRepeatedField(
            com.google.protobuf.Descriptors.FieldDescriptor field,
            java.lang.Object value) {
      return super.addRepeatedField(field, value);
    }
    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A message of exactly this type takes the typed path below; any other message falls back to
      // descriptor-based merging in the superclass.
      if (other instanceof UpdatePrivacySettingReq) {
        return mergeFrom((UpdatePrivacySettingReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UpdatePrivacySettingReq other) {
      // Merging the shared default instance changes nothing, since it has no setting and no
      // unknown fields, so it returns at once.
      if (other == UpdatePrivacySettingReq.getDefaultInstance()) return this;
      // A message-typed setting is merged into the current value when the same case is already
      // active. Scalar settings, and message settings when a different case is active, replace the
      // current setting outright: a builder holding find_me_by_id merged with a message holding
      // call ends up holding only call.
      switch (other.getFieldCase()) {
        case LASTSEEN: {
          mergeLastseen(other.getLastseen());
          break;
        }
        case FIND_ME_BY_PHONE: {
          setFindMeByPhone(other.getFindMeByPhone());
          break;
        }
        case FIND_ME_BY_ID: {
          setFindMeById(other.getFindMeById());
          break;
        }
        case ENABLE_STRANGER_CHAT: {
          setEnableStrangerChat(other.getEnableStrangerChat());
          break;
        }
        case DELETETIMER: {
          // Copied as a raw number, so an unrecognised delete timer survives the merge instead of
          // being turned into UNRECOGNIZED.
          setDeleteTimerValue(other.getDeleteTimerValue());
          break;
        }
        case ENABLE_SECURITY_NOTIF: {
          setEnableSecurityNotif(other.getEnableSecurityNotif());
          break;
        }
        case CALL: {
          mergeCall(other.getCall());
          break;
        }
        case SHOW_REAL_PHOTO: {
          mergeShowRealPhoto(other.getShowRealPhoto());
          break;
        }
        case SHOW_ALTERNATIVE_PHOTO: {
          mergeShowAlternativePhoto(other.getShowAlternativePhoto());
          break;
        }
        case FORWARD_MY_MESSAGE: {
          mergeForwardMyMessage(other.getForwardMyMessage());
          break;
        }
        case SHOW_USER_STATUS: {
          mergeShowUserStatus(other.getShowUserStatus());
          break;
        }
        case AUTO_UNARCHIVE_DIALOG: {
          setAutoUnarchiveDialog(other.getAutoUnarchiveDialog());
          break;
        }
        case AUTO_ACCEPT_CONTACT: {
          setAutoAcceptContact(other.getAutoAcceptContact());
          break;
        }
        case NEW_CHAT_SELF_DESTRUCT_TIME: {
          setNewChatSelfDestructTime(other.getNewChatSelfDestructTime());
          break;
        }
        case NEW_CHAT_MESSAGE_LIMIT: {
          mergeNewChatMessageLimit(other.getNewChatMessageLimit());
          break;
        }
        case AUTO_UNARCHIVE_MUTED_DIALOG: {
          setAutoUnarchiveMutedDialog(other.getAutoUnarchiveMutedDialog());
          break;
        }
        case AUTO_UNARCHIVE_DIALOG_IN_FOLDER: {
          setAutoUnarchiveDialogInFolder(other.getAutoUnarchiveDialogInFolder());
          break;
        }
        case FIELD_NOT_SET: {
          break;
        }
      }
      // The other message's unknown fields are added to this builder's own, after the setting is
      // copied.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      // The builder never blocks build() over missing fields, since this type has no required
      // ones.
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
      UpdatePrivacySettingReq parsedMessage = null;
      try {
        // The stream is parsed into a separate message and then merged, so on success the builder
        // gains the stream's setting on top of its own state, following the rules of
        // mergeFrom(UpdatePrivacySettingReq).
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // On failure the partial message travels in the exception; it may be null if nothing could
        // be built.
        parsedMessage = (UpdatePrivacySettingReq) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        // Because this runs in finally, whatever was parsed before an error is already merged when
        // the caller sees the IOException.
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * The builder's own copy of the oneof pair. While a nested field builder is active for the
     * current message case, field_ is null and the value lives in that field builder.
     */
    private int fieldCase_ = 0;
    private java.lang.Object field_;
    public FieldCase
    getFieldCase() {
      return FieldCase.forNumber(
              fieldCase_);
    }

    /**
     * Unlike the per-setting clear methods, this resets whichever case is active without first
     * checking which one it is.
     */
    public Builder clearField() {
      fieldCase_ = 0;
      field_ = null;
      onChanged();
      return this;
    }


    /**
     * Created lazily by getLastseenFieldBuilder. While case 1 is active and this is non-null, it,
     * not field_, holds the lastseen value, which is why each lastseen accessor below checks it
     * first.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder> lastseenBuilder_;
    /**
     * <code>.im.user.UserRange lastseen = 1;</code>
     * @return Whether the lastseen field is set.
     */
    @java.lang.Override
    public boolean hasLastseen() {
      return fieldCase_ == 1;
    }
    /**
     * <code>.im.user.UserRange lastseen = 1;</code>
     * @return The lastseen.
     */
    @java.lang.Override
    public UserRange getLastseen() {
      // There are two sources: without a field builder the value is field_; with one, it is the
      // field builder's current message, which includes edits made through getLastseenBuilder.
      if (lastseenBuilder_ == null) {
        if (fieldCase_ == 1) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      } else {
        if (fieldCase_ == 1) {
          return lastseenBuilder_.getMessage();
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange lastseen = 1;</code>
     */
    public Builder setLastseen(UserRange value) {
      // Without a field builder, null is rejected here and field_ takes the value; with one, the
      // value goes to setMessage. Either way case 1 becomes active, replacing any other setting.
      if (lastseenBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        field_ = value;
        onChanged();
      } else {
        lastseenBuilder_.setMessage(value);
      }
      fieldCase_ = 1;
      return this;
    }
    /**
     * <code>.im.user.UserRange lastseen = 1;</code>
     */
    public Builder setLastseen(
            UserRange.Builder builderForValue) {
      if (lastseenBuilder_ == null) {
        // The given builder is built immediately, so later edits to builderForValue do not affect
        // this builder.
        field_ = builderForValue.build();
        onChanged();
      } else {
        lastseenBuilder_.setMessage(builderForValue.build());
      }
      fieldCase_ = 1;
      return this;
    }
    /**
     * <code>.im.user.UserRange lastseen = 1;</code>
     */
    public Builder mergeLastseen(UserRange value) {
      // If field_ is the shared empty UserRange, or another case is active, value is stored as-is,
      // which saves a copy; a real existing value is merged field by field through a temporary
      // UserRange builder. With a field builder present, value is merged into it when case 1 is
      // active and otherwise overwrites it.
      if (lastseenBuilder_ == null) {
        if (fieldCase_ == 1 &&
                field_ != UserRange.getDefaultInstance()) {
          field_ = UserRange.newBuilder((UserRange) field_)
                  .mergeFrom(value).buildPartial();
        } else {
          field_ = value;
        }
        onChanged();
      } else {
        if (fieldCase_ == 1) {
          lastseenBuilder_.mergeFrom(value);
        } else {
          lastseenBuilder_.setMessage(value);
        }
      }
      fieldCase_ = 1;
      return this;
    }
    /**
     * <code>.im.user.UserRange lastseen = 1;</code>
     */
    public Builder clearLastseen() {
      // In the path without a field builder, the case is reset and onChanged fires only when
      // lastseen was the active setting; clearing never disturbs a different active setting.
      if (lastseenBuilder_ == null) {
        if (fieldCase_ == 1) {
          fieldCase_ = 0;
          field_ = null;
          onChanged();
        }
      } else {
        if (fieldCase_ == 1) {
          fieldCase_ = 0;
          field_ = null;
        }
        // The field builder is emptied even when another setting is active, so a later
        // getLastseenBuilder starts from an empty UserRange.
        lastseenBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.im.user.UserRange lastseen = 1;</code>
     */
    public UserRange.Builder getLastseenBuilder() {
      // This makes lastseen the active case as a side effect, seeding it with an empty UserRange
      // if another setting was active, and returns a live builder whose edits appear in the next
      // build.
      return getLastseenFieldBuilder().getBuilder();
    }
    /**
     * <code>.im.user.UserRange lastseen = 1;</code>
     */
    @java.lang.Override
    public UserRangeOrBuilder getLastseenOrBuilder() {
      // While lastseen is being edited through a field builder, its live view is returned, so
      // callers can read it without forcing a build.
      if ((fieldCase_ == 1) && (lastseenBuilder_ != null)) {
        return lastseenBuilder_.getMessageOrBuilder();
      } else {
        if (fieldCase_ == 1) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange lastseen = 1;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder>
    getLastseenFieldBuilder() {
      // The current value is handed to a new SingleFieldBuilderV3, and field_ is then nulled so
      // that only one place holds lastseen. If another case was active, its value in field_ is
      // discarded and an empty UserRange is used in its place.
      if (lastseenBuilder_ == null) {
        if (!(fieldCase_ == 1)) {
          field_ = UserRange.getDefaultInstance();
        }
        lastseenBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>(
                (UserRange) field_,
                getParentForChildren(),
                isClean());
        field_ = null;
      }
      // The case is switched to 1 even when the field builder already existed, so fetching a
      // builder always selects lastseen.
      fieldCase_ = 1;
      onChanged();;
      return lastseenBuilder_;
    }

    /**
     * <code>bool find_me_by_phone = 3;</code>
     * @return The findMeByPhone.
     */
    public boolean getFindMeByPhone() {
      if (fieldCase_ == 3) {
        return (java.lang.Boolean) field_;
      }
      return false;
    }
    /**
     * <code>bool find_me_by_phone = 3;</code>
     * @param value The findMeByPhone to set.
     * @return This builder for chaining.
     */
    public Builder setFindMeByPhone(boolean value) {

      // Any value, including false, makes case 3 active and discards the previous setting; a
      // primitive parameter needs no null check.
      fieldCase_ = 3;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool find_me_by_phone = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearFindMeByPhone() {
      // Clearing does nothing while another setting is active, so it cannot wipe out a different
      // case.
      if (fieldCase_ == 3) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <code>bool find_me_by_id = 4;</code>
     * @return The findMeById.
     */
    public boolean getFindMeById() {
      if (fieldCase_ == 4) {
        return (java.lang.Boolean) field_;
      }
      return false;
    }
    /**
     * <code>bool find_me_by_id = 4;</code>
     * @param value The findMeById to set.
     * @return This builder for chaining.
     */
    public Builder setFindMeById(boolean value) {

      // Like setFindMeByPhone, this takes over the single slot: a message with find_me_by_phone
      // set loses it once this is called.
      fieldCase_ = 4;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool find_me_by_id = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearFindMeById() {
      // Case 4 is reset only if it is the active one; onChanged is skipped otherwise.
      if (fieldCase_ == 4) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <code>bool enable_stranger_chat = 5;</code>
     * @return The enableStrangerChat.
     */
    public boolean getEnableStrangerChat() {
      if (fieldCase_ == 5) {
        return (java.lang.Boolean) field_;
      }
      return false;
    }
    /**
     * <code>bool enable_stranger_chat = 5;</code>
     * @param value The enableStrangerChat to set.
     * @return This builder for chaining.
     */
    public Builder setEnableStrangerChat(boolean value) {

      // Setting true or false both select case 5; to return to "no setting", use
      // clearEnableStrangerChat or clearField.
      fieldCase_ = 5;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool enable_stranger_chat = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearEnableStrangerChat() {
      if (fieldCase_ == 5) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * Delete timer (field 6), stored as its enum number.
     * @return The raw enum number of the delete timer.
     */
    @java.lang.Override
    public int getDeleteTimerValue() {
      // Reads the raw number with the same fallback of 0 as the message getter, so a builder and
      // the message it builds report the same value.
      if (fieldCase_ == 6) {
        return (java.lang.Integer) field_;
      }
      return 0;
    }
    /**
     * Delete timer (field 6), stored as its enum number.
     * @param value The raw enum number to set.
     * @return This builder for chaining.
     */
    public Builder setDeleteTimerValue(int value) {

      // Any int is accepted, even one that names no DeleteTimer constant; such a value is written
      // as-is and reads back through getDeleteTimer as UNRECOGNIZED.
      fieldCase_ = 6;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * Delete timer (field 6).
     * @return The delete timer, or NEVER when not set.
     */
    @java.lang.Override
    public DeleteTimer getDeleteTimer() {
      // The same mapping as the message getter: unknown numbers become UNRECOGNIZED, and an
      // inactive case gives NEVER.
      if (fieldCase_ == 6) {
        DeleteTimer result = DeleteTimer.valueOf(
                (java.lang.Integer) field_);
        return result == null ? DeleteTimer.UNRECOGNIZED : result;
      }
      return DeleteTimer.NEVER;
    }
    /**
     * Delete timer (field 6).
     * @param value The delete timer to set.
     * @return This builder for chaining.
     */
    public Builder setDeleteTimer(DeleteTimer value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Only the constant's number is stored, so both delete-timer setters leave an Integer in
      // field_, which is the type writeTo and equals expect for case 6.
      fieldCase_ = 6;
      field_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * Delete timer (field 6).
     * @return This builder for chaining.
     */
    public Builder clearDeleteTimer() {
      if (fieldCase_ == 6) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <code>bool enable_security_notif = 7;</code>
     * @return The enableSecurityNotif.
     */
    public boolean getEnableSecurityNotif() {
      if (fieldCase_ == 7) {
        return (java.lang.Boolean) field_;
      }
      return false;
    }
    /**
     * <code>bool enable_security_notif = 7;</code>
     * @param value The enableSecurityNotif to set.
     * @return This builder for chaining.
     */
    public Builder setEnableSecurityNotif(boolean value) {

      // Selects case 7 and replaces any other setting, including a nested message held in field_.
      fieldCase_ = 7;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool enable_security_notif = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearEnableSecurityNotif() {
      if (fieldCase_ == 7) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * Created lazily, with the same ownership rule as lastseenBuilder_: while case 8 is active and
     * this exists, it holds the call value and field_ is null.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder> callBuilder_;
    /**
     * <code>.im.user.UserRange call = 8;</code>
     * @return Whether the call field is set.
     */
    @java.lang.Override
    public boolean hasCall() {
      return fieldCase_ == 8;
    }
    /**
     * <code>.im.user.UserRange call = 8;</code>
     * @return The call.
     */
    @java.lang.Override
    public UserRange getCall() {
      // Prefers the field builder's current message when one exists, so edits made through
      // getCallBuilder are visible before build.
      if (callBuilder_ == null) {
        if (fieldCase_ == 8) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      } else {
        if (fieldCase_ == 8) {
          return callBuilder_.getMessage();
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange call = 8;</code>
     */
    public Builder setCall(UserRange value) {
      // A null value is refused outright when no field builder exists; in every path the active
      // case becomes 8.
      if (callBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        field_ = value;
        onChanged();
      } else {
        callBuilder_.setMessage(value);
      }
      fieldCase_ = 8;
      return this;
    }
    /**
     * <code>.im.user.UserRange call = 8;</code>
     */
    public Builder setCall(
            UserRange.Builder builderForValue) {
      if (callBuilder_ == null) {
        field_ = builderForValue.build();
        onChanged();
      } else {
        callBuilder_.setMessage(builderForValue.build());
      }
      fieldCase_ = 8;
      return this;
    }
    /**
     * <code>.im.user.UserRange call = 8;</code>
     */
    public Builder mergeCall(UserRange value) {
      // When call is already active with a non-default value, value is merged into it; otherwise
      // value replaces whatever setting was active.
      if (callBuilder_ == null) {
        if (fieldCase_ == 8 &&
                field_ != UserRange.getDefaultInstance()) {
          field_ = UserRange.newBuilder((UserRange) field_)
                  .mergeFrom(value).buildPartial();
        } else {
          field_ = value;
        }
        onChanged();
      } else {
        if (fieldCase_ == 8) {
          callBuilder_.mergeFrom(value);
        } else {
          callBuilder_.setMessage(value);
        }
      }
      fieldCase_ = 8;
      return this;
    }
    /**
     * <code>.im.user.UserRange call = 8;</code>
     */
    public Builder clearCall() {
      // Only an active call is unset; the call field builder, if present, is emptied regardless.
      if (callBuilder_ == null) {
        if (fieldCase_ == 8) {
          fieldCase_ = 0;
          field_ = null;
          onChanged();
        }
      } else {
        if (fieldCase_ == 8) {
          fieldCase_ = 0;
          field_ = null;
        }
        callBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.im.user.UserRange call = 8;</code>
     */
    public UserRange.Builder getCallBuilder() {
      // Returns a live UserRange builder and makes call the active setting, discarding any other
      // one.
      return getCallFieldBuilder().getBuilder();
    }
    /**
     * <code>.im.user.UserRange call = 8;</code>
     */
    @java.lang.Override
    public UserRangeOrBuilder getCallOrBuilder() {
      if ((fieldCase_ == 8) && (callBuilder_ != null)) {
        return callBuilder_.getMessageOrBuilder();
      } else {
        if (fieldCase_ == 8) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange call = 8;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder>
    getCallFieldBuilder() {
      // On first use the current call value (or an empty UserRange, if another case was active)
      // moves into the new field builder, and field_ is cleared.
      if (callBuilder_ == null) {
        if (!(fieldCase_ == 8)) {
          field_ = UserRange.getDefaultInstance();
        }
        callBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>(
                (UserRange) field_,
                getParentForChildren(),
                isClean());
        field_ = null;
      }
      fieldCase_ = 8;
      onChanged();;
      return callBuilder_;
    }

    /**
     * Lazy holder for show_real_photo; while case 9 is active and this is non-null, it owns the
     * value.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder> showRealPhotoBuilder_;
    /**
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     * @return Whether the showRealPhoto field is set.
     */
    @java.lang.Override
    public boolean hasShowRealPhoto() {
      return fieldCase_ == 9;
    }
    /**
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     * @return The showRealPhoto.
     */
    @java.lang.Override
    public UserRange getShowRealPhoto() {
      // Returns the empty UserRange, not null, whenever case 9 is inactive, in both branches.
      if (showRealPhotoBuilder_ == null) {
        if (fieldCase_ == 9) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      } else {
        if (fieldCase_ == 9) {
          return showRealPhotoBuilder_.getMessage();
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     */
    public Builder setShowRealPhoto(UserRange value) {
      // Stores the value directly, or through setMessage when a field builder exists, and then
      // selects case 9.
      if (showRealPhotoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        field_ = value;
        onChanged();
      } else {
        showRealPhotoBuilder_.setMessage(value);
      }
      fieldCase_ = 9;
      return this;
    }
    /**
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     */
    public Builder setShowRealPhoto(
            UserRange.Builder builderForValue) {
      if (showRealPhotoBuilder_ == null) {
        field_ = builderForValue.build();
        onChanged();
      } else {
        showRealPhotoBuilder_.setMessage(builderForValue.build());
      }
      fieldCase_ = 9;
      return this;
    }
    /**
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     */
    public Builder mergeShowRealPhoto(UserRange value) {
      // The identity check against the shared empty UserRange avoids merging into an empty default
      // and stores value directly instead.
      if (showRealPhotoBuilder_ == null) {
        if (fieldCase_ == 9 &&
                field_ != UserRange.getDefaultInstance()) {
          field_ = UserRange.newBuilder((UserRange) field_)
                  .mergeFrom(value).buildPartial();
        } else {
          field_ = value;
        }
        onChanged();
      } else {
        if (fieldCase_ == 9) {
          showRealPhotoBuilder_.mergeFrom(value);
        } else {
          showRealPhotoBuilder_.setMessage(value);
        }
      }
      fieldCase_ = 9;
      return this;
    }
    /**
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     */
    public Builder clearShowRealPhoto() {
      // Leaves other settings alone; the field builder, if any, is reset in every case.
      if (showRealPhotoBuilder_ == null) {
        if (fieldCase_ == 9) {
          fieldCase_ = 0;
          field_ = null;
          onChanged();
        }
      } else {
        if (fieldCase_ == 9) {
          fieldCase_ = 0;
          field_ = null;
        }
        showRealPhotoBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     */
    public UserRange.Builder getShowRealPhotoBuilder() {
      // Fetching this builder selects case 9 even if nothing is then edited, so the built message
      // will report hasShowRealPhoto as true.
      return getShowRealPhotoFieldBuilder().getBuilder();
    }
    /**
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     */
    @java.lang.Override
    public UserRangeOrBuilder getShowRealPhotoOrBuilder() {
      if ((fieldCase_ == 9) && (showRealPhotoBuilder_ != null)) {
        return showRealPhotoBuilder_.getMessageOrBuilder();
      } else {
        if (fieldCase_ == 9) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange show_real_photo = 9;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder>
    getShowRealPhotoFieldBuilder() {
      // The value moves into the field builder and field_ is nulled; buildPartial later reads it
      // back through build().
      if (showRealPhotoBuilder_ == null) {
        if (!(fieldCase_ == 9)) {
          field_ = UserRange.getDefaultInstance();
        }
        showRealPhotoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>(
                (UserRange) field_,
                getParentForChildren(),
                isClean());
        field_ = null;
      }
      fieldCase_ = 9;
      onChanged();;
      return showRealPhotoBuilder_;
    }

    /**
     * Lazy holder for show_alternative_photo, case 10; it follows the same ownership rule as the
     * other message settings.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder> showAlternativePhotoBuilder_;
    /**
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     * @return Whether the showAlternativePhoto field is set.
     */
    @java.lang.Override
    public boolean hasShowAlternativePhoto() {
      return fieldCase_ == 10;
    }
    /**
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     * @return The showAlternativePhoto.
     */
    @java.lang.Override
    public UserRange getShowAlternativePhoto() {
      // Reads through the field builder when present, so uncommitted edits are visible.
      if (showAlternativePhotoBuilder_ == null) {
        if (fieldCase_ == 10) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      } else {
        if (fieldCase_ == 10) {
          return showAlternativePhotoBuilder_.getMessage();
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     */
    public Builder setShowAlternativePhoto(UserRange value) {
      // Selecting case 10 discards any other setting that was active.
      if (showAlternativePhotoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        field_ = value;
        onChanged();
      } else {
        showAlternativePhotoBuilder_.setMessage(value);
      }
      fieldCase_ = 10;
      return this;
    }
    /**
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     */
    public Builder setShowAlternativePhoto(
            UserRange.Builder builderForValue) {
      if (showAlternativePhotoBuilder_ == null) {
        field_ = builderForValue.build();
        onChanged();
      } else {
        showAlternativePhotoBuilder_.setMessage(builderForValue.build());
      }
      fieldCase_ = 10;
      return this;
    }
    /**
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     */
    public Builder mergeShowAlternativePhoto(UserRange value) {
      // Merges only when case 10 is already active with a non-default value; otherwise value is
      // stored as the new setting.
      if (showAlternativePhotoBuilder_ == null) {
        if (fieldCase_ == 10 &&
                field_ != UserRange.getDefaultInstance()) {
          field_ = UserRange.newBuilder((UserRange) field_)
                  .mergeFrom(value).buildPartial();
        } else {
          field_ = value;
        }
        onChanged();
      } else {
        if (fieldCase_ == 10) {
          showAlternativePhotoBuilder_.mergeFrom(value);
        } else {
          showAlternativePhotoBuilder_.setMessage(value);
        }
      }
      fieldCase_ = 10;
      return this;
    }
    /**
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     */
    public Builder clearShowAlternativePhoto() {
      // Resets the case only when 10 is active; a field builder, if present, is emptied either
      // way.
      if (showAlternativePhotoBuilder_ == null) {
        if (fieldCase_ == 10) {
          fieldCase_ = 0;
          field_ = null;
          onChanged();
        }
      } else {
        if (fieldCase_ == 10) {
          fieldCase_ = 0;
          field_ = null;
        }
        showAlternativePhotoBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     */
    public UserRange.Builder getShowAlternativePhotoBuilder() {
      // Returns a live builder and selects case 10, seeding an empty UserRange if another setting
      // was active.
      return getShowAlternativePhotoFieldBuilder().getBuilder();
    }
    /**
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     */
    @java.lang.Override
    public UserRangeOrBuilder getShowAlternativePhotoOrBuilder() {
      if ((fieldCase_ == 10) && (showAlternativePhotoBuilder_ != null)) {
        return showAlternativePhotoBuilder_.getMessageOrBuilder();
      } else {
        if (fieldCase_ == 10) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange show_alternative_photo = 10;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder>
    getShowAlternativePhotoFieldBuilder() {
      // First use moves the value into a new field builder and clears field_.
      if (showAlternativePhotoBuilder_ == null) {
        if (!(fieldCase_ == 10)) {
          field_ = UserRange.getDefaultInstance();
        }
        showAlternativePhotoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>(
                (UserRange) field_,
                getParentForChildren(),
                isClean());
        field_ = null;
      }
      fieldCase_ = 10;
      onChanged();;
      return showAlternativePhotoBuilder_;
    }

    /**
     * Lazy holder for forward_my_message, case 11, under the same rule: while active and non-null,
     * it owns the value.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder> forwardMyMessageBuilder_;
    /**
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     * @return Whether the forwardMyMessage field is set.
     */
    @java.lang.Override
    public boolean hasForwardMyMessage() {
      return fieldCase_ == 11;
    }
    /**
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     * @return The forwardMyMessage.
     */
    @java.lang.Override
    public UserRange getForwardMyMessage() {
      // Same two-source read as the other message settings; an inactive case yields the empty
      // UserRange.
      if (forwardMyMessageBuilder_ == null) {
        if (fieldCase_ == 11) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      } else {
        if (fieldCase_ == 11) {
          return forwardMyMessageBuilder_.getMessage();
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     */
    public Builder setForwardMyMessage(UserRange value) {
      // Null is rejected in the path without a field builder; the case becomes 11 either way.
      if (forwardMyMessageBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        field_ = value;
        onChanged();
      } else {
        forwardMyMessageBuilder_.setMessage(value);
      }
      fieldCase_ = 11;
      return this;
    }
    /**
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     */
    public Builder setForwardMyMessage(
            UserRange.Builder builderForValue) {
      if (forwardMyMessageBuilder_ == null) {
        field_ = builderForValue.build();
        onChanged();
      } else {
        forwardMyMessageBuilder_.setMessage(builderForValue.build());
      }
      fieldCase_ = 11;
      return this;
    }
    /**
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     */
    public Builder mergeForwardMyMessage(UserRange value) {
      // Merges into an existing non-default value of case 11; otherwise value replaces the current
      // setting.
      if (forwardMyMessageBuilder_ == null) {
        if (fieldCase_ == 11 &&
                field_ != UserRange.getDefaultInstance()) {
          field_ = UserRange.newBuilder((UserRange) field_)
                  .mergeFrom(value).buildPartial();
        } else {
          field_ = value;
        }
        onChanged();
      } else {
        if (fieldCase_ == 11) {
          forwardMyMessageBuilder_.mergeFrom(value);
        } else {
          forwardMyMessageBuilder_.setMessage(value);
        }
      }
      fieldCase_ = 11;
      return this;
    }
    /**
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     */
    public Builder clearForwardMyMessage() {
      // Resets the case only when 11 is active; a field builder, if present, is emptied either
      // way.
      if (forwardMyMessageBuilder_ == null) {
        if (fieldCase_ == 11) {
          fieldCase_ = 0;
          field_ = null;
          onChanged();
        }
      } else {
        if (fieldCase_ == 11) {
          fieldCase_ = 0;
          field_ = null;
        }
        forwardMyMessageBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     */
    public UserRange.Builder getForwardMyMessageBuilder() {
      // Selects case 11 as a side effect and returns a live builder.
      return getForwardMyMessageFieldBuilder().getBuilder();
    }
    /**
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     */
    @java.lang.Override
    public UserRangeOrBuilder getForwardMyMessageOrBuilder() {
      if ((fieldCase_ == 11) && (forwardMyMessageBuilder_ != null)) {
        return forwardMyMessageBuilder_.getMessageOrBuilder();
      } else {
        if (fieldCase_ == 11) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange forward_my_message = 11;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder>
    getForwardMyMessageFieldBuilder() {
      // Seeds the new field builder with the current value, or with an empty UserRange if another
      // case was active, and then nulls field_.
      if (forwardMyMessageBuilder_ == null) {
        if (!(fieldCase_ == 11)) {
          field_ = UserRange.getDefaultInstance();
        }
        forwardMyMessageBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>(
                (UserRange) field_,
                getParentForChildren(),
                isClean());
        field_ = null;
      }
      fieldCase_ = 11;
      onChanged();;
      return forwardMyMessageBuilder_;
    }

    /**
     * Lazy holder for show_user_status, case 12; once present it owns the value while that case is
     * active.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder> showUserStatusBuilder_;
    /**
     * <code>.im.user.UserRange show_user_status = 12;</code>
     * @return Whether the showUserStatus field is set.
     */
    @java.lang.Override
    public boolean hasShowUserStatus() {
      return fieldCase_ == 12;
    }
    /**
     * <code>.im.user.UserRange show_user_status = 12;</code>
     * @return The showUserStatus.
     */
    @java.lang.Override
    public UserRange getShowUserStatus() {
      // Returns the field builder's current message when one exists, so pending edits are visible.
      if (showUserStatusBuilder_ == null) {
        if (fieldCase_ == 12) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      } else {
        if (fieldCase_ == 12) {
          return showUserStatusBuilder_.getMessage();
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange show_user_status = 12;</code>
     */
    public Builder setShowUserStatus(UserRange value) {
      // Stores the value and selects case 12, replacing any other setting.
      if (showUserStatusBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        field_ = value;
        onChanged();
      } else {
        showUserStatusBuilder_.setMessage(value);
      }
      fieldCase_ = 12;
      return this;
    }
    /**
     * <code>.im.user.UserRange show_user_status = 12;</code>
     */
    public Builder setShowUserStatus(
            UserRange.Builder builderForValue) {
      if (showUserStatusBuilder_ == null) {
        field_ = builderForValue.build();
        onChanged();
      } else {
        showUserStatusBuilder_.setMessage(builderForValue.build());
      }
      fieldCase_ = 12;
      return this;
    }
    /**
     * <code>.im.user.UserRange show_user_status = 12;</code>
     */
    public Builder mergeShowUserStatus(UserRange value) {
      // Same merge-or-replace rule, keyed to case 12 and compared by identity against the shared
      // empty UserRange.
      if (showUserStatusBuilder_ == null) {
        if (fieldCase_ == 12 &&
                field_ != UserRange.getDefaultInstance()) {
          field_ = UserRange.newBuilder((UserRange) field_)
                  .mergeFrom(value).buildPartial();
        } else {
          field_ = value;
        }
        onChanged();
      } else {
        if (fieldCase_ == 12) {
          showUserStatusBuilder_.mergeFrom(value);
        } else {
          showUserStatusBuilder_.setMessage(value);
        }
      }
      fieldCase_ = 12;
      return this;
    }
    /**
     * <code>.im.user.UserRange show_user_status = 12;</code>
     */
    public Builder clearShowUserStatus() {
      // A no-op for the case when another setting is active; the field builder, if present, is
      // still reset.
      if (showUserStatusBuilder_ == null) {
        if (fieldCase_ == 12) {
          fieldCase_ = 0;
          field_ = null;
          onChanged();
        }
      } else {
        if (fieldCase_ == 12) {
          fieldCase_ = 0;
          field_ = null;
        }
        showUserStatusBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.im.user.UserRange show_user_status = 12;</code>
     */
    public UserRange.Builder getShowUserStatusBuilder() {
      // Selects case 12 and returns a live builder whose edits appear at the next build.
      return getShowUserStatusFieldBuilder().getBuilder();
    }
    /**
     * <code>.im.user.UserRange show_user_status = 12;</code>
     */
    @java.lang.Override
    public UserRangeOrBuilder getShowUserStatusOrBuilder() {
      if ((fieldCase_ == 12) && (showUserStatusBuilder_ != null)) {
        return showUserStatusBuilder_.getMessageOrBuilder();
      } else {
        if (fieldCase_ == 12) {
          return (UserRange) field_;
        }
        return UserRange.getDefaultInstance();
      }
    }
    /**
     * <code>.im.user.UserRange show_user_status = 12;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            UserRange, UserRange.Builder, UserRangeOrBuilder>
    getShowUserStatusFieldBuilder() {
      // Moves ownership of the value into the new field builder and nulls field_.
      if (showUserStatusBuilder_ == null) {
        if (!(fieldCase_ == 12)) {
          field_ = UserRange.getDefaultInstance();
        }
        showUserStatusBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                UserRange, UserRange.Builder, UserRangeOrBuilder>(
                (UserRange) field_,
                getParentForChildren(),
                isClean());
        field_ = null;
      }
      fieldCase_ = 12;
      onChanged();;
      return showUserStatusBuilder_;
    }

    /**
     * <code>bool auto_unarchive_dialog = 13;</code>
     * @return The autoUnarchiveDialog.
     */
    public boolean getAutoUnarchiveDialog() {
      if (fieldCase_ == 13) {
        return (java.lang.Boolean) field_;
      }
      return false;
    }
    /**
     * <code>bool auto_unarchive_dialog = 13;</code>
     * @param value The autoUnarchiveDialog to set.
     * @return This builder for chaining.
     */
    public Builder setAutoUnarchiveDialog(boolean value) {

      // Selects case 13; fields 13, 17 and 18 share the single slot, so at most one of them can be
      // set.
      fieldCase_ = 13;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool auto_unarchive_dialog = 13;</code>
     * @return This builder for chaining.
     */
    public Builder clearAutoUnarchiveDialog() {
      // Does nothing unless case 13 is the active one.
      if (fieldCase_ == 13) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <code>bool auto_accept_contact = 14;</code>
     * @return The autoAcceptContact.
     */
    public boolean getAutoAcceptContact() {
      if (fieldCase_ == 14) {
        return (java.lang.Boolean) field_;
      }
      return false;
    }
    /**
     * <code>bool auto_accept_contact = 14;</code>
     * @param value The autoAcceptContact to set.
     * @return This builder for chaining.
     */
    public Builder setAutoAcceptContact(boolean value) {

      // Any value selects case 14, replacing any earlier setting in the builder.
      fieldCase_ = 14;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool auto_accept_contact = 14;</code>
     * @return This builder for chaining.
     */
    public Builder clearAutoAcceptContact() {
      if (fieldCase_ == 14) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <code>int32 new_chat_self_destruct_time = 15;</code>
     * @return The newChatSelfDestructTime.
     */
    public int getNewChatSelfDestructTime() {
      if (fieldCase_ == 15) {
        return (java.lang.Integer) field_;
      }
      return 0;
    }
    /**
     * <code>int32 new_chat_self_destruct_time = 15;</code>
     * @param value The newChatSelfDestructTime to set.
     * @return This builder for chaining.
     */
    public Builder setNewChatSelfDestructTime(int value) {

      // No range check: negative values are accepted and take ten bytes for the value when
      // written.
      fieldCase_ = 15;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 new_chat_self_destruct_time = 15;</code>
     * @return This builder for chaining.
     */
    public Builder clearNewChatSelfDestructTime() {
      // Case 15 is reset only when it is the active one; field_ is then nulled as well.
      if (fieldCase_ == 15) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * Lazy holder for new_chat_message_limit, case 16, typed to DialogMessageLimit; while case 16
     * is active and this is non-null, it owns the value.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder> newChatMessageLimitBuilder_;
    /**
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     * @return Whether the newChatMessageLimit field is set.
     */
    @java.lang.Override
    public boolean hasNewChatMessageLimit() {
      return fieldCase_ == 16;
    }
    /**
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     * @return The newChatMessageLimit.
     */
    @java.lang.Override
    public DialogMessageLimit getNewChatMessageLimit() {
      // Falls back to the shared empty DialogMessageLimit, not null, when case 16 is inactive.
      if (newChatMessageLimitBuilder_ == null) {
        if (fieldCase_ == 16) {
          return (DialogMessageLimit) field_;
        }
        return DialogMessageLimit.getDefaultInstance();
      } else {
        if (fieldCase_ == 16) {
          return newChatMessageLimitBuilder_.getMessage();
        }
        return DialogMessageLimit.getDefaultInstance();
      }
    }
    /**
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     */
    public Builder setNewChatMessageLimit(DialogMessageLimit value) {
      // Null is refused when no field builder exists; case 16 becomes active either way.
      if (newChatMessageLimitBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        field_ = value;
        onChanged();
      } else {
        newChatMessageLimitBuilder_.setMessage(value);
      }
      fieldCase_ = 16;
      return this;
    }
    /**
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     */
    public Builder setNewChatMessageLimit(
            DialogMessageLimit.Builder builderForValue) {
      // The given builder is built at once, so later changes to it are not seen here.
      if (newChatMessageLimitBuilder_ == null) {
        field_ = builderForValue.build();
        onChanged();
      } else {
        newChatMessageLimitBuilder_.setMessage(builderForValue.build());
      }
      fieldCase_ = 16;
      return this;
    }
    /**
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     */
    public Builder mergeNewChatMessageLimit(DialogMessageLimit value) {
      // Merges into an existing non-default DialogMessageLimit when case 16 is active; otherwise
      // value becomes the new setting.
      if (newChatMessageLimitBuilder_ == null) {
        if (fieldCase_ == 16 &&
                field_ != DialogMessageLimit.getDefaultInstance()) {
          field_ = DialogMessageLimit.newBuilder((DialogMessageLimit) field_)
                  .mergeFrom(value).buildPartial();
        } else {
          field_ = value;
        }
        onChanged();
      } else {
        if (fieldCase_ == 16) {
          newChatMessageLimitBuilder_.mergeFrom(value);
        } else {
          newChatMessageLimitBuilder_.setMessage(value);
        }
      }
      fieldCase_ = 16;
      return this;
    }
    /**
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     */
    public Builder clearNewChatMessageLimit() {
      // Resets case 16 only if it is active; the field builder, if any, is emptied regardless.
      if (newChatMessageLimitBuilder_ == null) {
        if (fieldCase_ == 16) {
          fieldCase_ = 0;
          field_ = null;
          onChanged();
        }
      } else {
        if (fieldCase_ == 16) {
          fieldCase_ = 0;
          field_ = null;
        }
        newChatMessageLimitBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     */
    public DialogMessageLimit.Builder getNewChatMessageLimitBuilder() {
      // Selects case 16 as a side effect and returns a live DialogMessageLimit builder.
      return getNewChatMessageLimitFieldBuilder().getBuilder();
    }
    /**
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     */
    @java.lang.Override
    public DialogMessageLimitOrBuilder getNewChatMessageLimitOrBuilder() {
      if ((fieldCase_ == 16) && (newChatMessageLimitBuilder_ != null)) {
        return newChatMessageLimitBuilder_.getMessageOrBuilder();
      } else {
        if (fieldCase_ == 16) {
          return (DialogMessageLimit) field_;
        }
        return DialogMessageLimit.getDefaultInstance();
      }
    }
    /**
     * <code>.im.DialogMessageLimit new_chat_message_limit = 16;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder>
    getNewChatMessageLimitFieldBuilder() {
      // On first use the current value, or an empty DialogMessageLimit if another case was active,
      // moves into the field builder, and field_ is cleared.
      if (newChatMessageLimitBuilder_ == null) {
        if (!(fieldCase_ == 16)) {
          field_ = DialogMessageLimit.getDefaultInstance();
        }
        newChatMessageLimitBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder>(
                (DialogMessageLimit) field_,
                getParentForChildren(),
                isClean());
        field_ = null;
      }
      fieldCase_ = 16;
      onChanged();;
      return newChatMessageLimitBuilder_;
    }

    /**
     * <code>bool auto_unarchive_muted_dialog = 17;</code>
     * @return The autoUnarchiveMutedDialog.
     */
    public boolean getAutoUnarchiveMutedDialog() {
      if (fieldCase_ == 17) {
        return (java.lang.Boolean) field_;
      }
      return false;
    }
    /**
     * <code>bool auto_unarchive_muted_dialog = 17;</code>
     * @param value The autoUnarchiveMutedDialog to set.
     * @return This builder for chaining.
     */
    public Builder setAutoUnarchiveMutedDialog(boolean value) {

      // Selects case 17 and replaces any other setting.
      fieldCase_ = 17;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool auto_unarchive_muted_dialog = 17;</code>
     * @return This builder for chaining.
     */
    public Builder clearAutoUnarchiveMutedDialog() {
      // Leaves the builder untouched unless case 17 is active.
      if (fieldCase_ == 17) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <code>bool auto_unarchive_dialog_in_folder = 18;</code>
     * @return The autoUnarchiveDialogInFolder.
     */
    public boolean getAutoUnarchiveDialogInFolder() {
      if (fieldCase_ == 18) {
        return (java.lang.Boolean) field_;
      }
      return false;
    }
    /**
     * <code>bool auto_unarchive_dialog_in_folder = 18;</code>
     * @param value The autoUnarchiveDialogInFolder to set.
     * @return This builder for chaining.
     */
    public Builder setAutoUnarchiveDialogInFolder(boolean value) {

      // Selects case 18, the highest field number in the oneof, replacing any earlier setting.
      fieldCase_ = 18;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool auto_unarchive_dialog_in_folder = 18;</code>
     * @return This builder for chaining.
     */
    public Builder clearAutoUnarchiveDialogInFolder() {
      // Resets case 18 only when it is the active one.
      if (fieldCase_ == 18) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }
    @java.lang.Override
    public final Builder setUnknownFields(
            final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Replaces the builder's unknown fields through the superclass's proto3 variant.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @java.lang.Override
    public final Builder mergeUnknownFields(
            final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Adds to the existing unknown fields; mergeFrom(UpdatePrivacySettingReq) uses this to carry
      // over another message's extras.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:im.user.UpdatePrivacySettingReq)
  }

  // @@protoc_insertion_point(class_scope:im.user.UpdatePrivacySettingReq)
  private static final UpdatePrivacySettingReq DEFAULT_INSTANCE;
  static {
    // The no-arg constructor gives a message with no setting. toBuilder and mergeFrom compare
    // against this instance by identity, and newBuilder starts from it.
    DEFAULT_INSTANCE = new UpdatePrivacySettingReq();
  }

  public static UpdatePrivacySettingReq getDefaultInstance() {
    // The same shared instance is always returned; it has no setting and no unknown fields.
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<UpdatePrivacySettingReq>
          PARSER = new com.google.protobuf.AbstractParser<UpdatePrivacySettingReq>() {
    @java.lang.Override
    public UpdatePrivacySettingReq parsePartialFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
      // The single path from bytes to a message: every parseFrom overload, the delimited forms and
      // Builder.mergeFrom(CodedInputStream) reach the stream constructor through here.
      return new UpdatePrivacySettingReq(input, extensionRegistry);
    }
  };

  public static com.google.protobuf.Parser<UpdatePrivacySettingReq> parser() {
    // Exposes the shared parser.
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<UpdatePrivacySettingReq> getParserForType() {
    // Returns the same shared parser as parser().
    return PARSER;
  }

  @java.lang.Override
  public UpdatePrivacySettingReq getDefaultInstanceForType() {
    // Returns the same shared empty instance as getDefaultInstance.
    return DEFAULT_INSTANCE;
  }

}
