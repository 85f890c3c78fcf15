/*
 * Maps each notification kind to a fixed integer code and back, as a protobuf enum. Each named
 * constant stores its code in value, and a matching public int constant repeats that code as a
 * compile-time constant, usable for example in switch labels. forNumber turns a code into a
 * constant through an explicit switch and returns null for codes it does not list; the deprecated
 * valueOf(int) and internalValueMap both route through it. The descriptor methods tie constants to
 * the first enum descriptor of NotifOuterClass by position, so declaration order must stay in step
 * with that descriptor. UNRECOGNIZED is returned only by valueOf(desc), and it refuses to report a
 * number.
 */
package im.notif;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * Each constant's ordinal comes from declaration order, not numeric order. Codes 141 to 145 are
 * declared before 81, so GROUP_UPDATED (code 81) has ordinal 42, while MESSAGE_CONTENT_UPDATED
 * (code 145) has ordinal 41. Reordering or inserting constants shifts these ordinals. That breaks
 * the positional lookups in getValueDescriptor and valueOf(desc) unless the descriptor's value
 * list changes the same way.
 */
public enum NotifType
    implements ProtocolMessageEnum {
  /**
   * <code>UNKNOWN_NOTIF = 0;</code>
   */
  UNKNOWN_NOTIF(0),
  /**
   * <code>CONNECTION_ESTABLISHED = 11;</code>
   */
  CONNECTION_ESTABLISHED(11),
  /**
   * <code>DEVICE_UNLINKED = 12;</code>
   */
  DEVICE_UNLINKED(12),
  /**
   * <code>DEVICE_LIST_UPDATED = 13;</code>
   */
  DEVICE_LIST_UPDATED(13),
  /**
   * <code>DUPLICATE_SESSION = 14;</code>
   */
  DUPLICATE_SESSION(14),
  /**
   * <code>DEVICE_LINK_PREPARED = 21;</code>
   */
  DEVICE_LINK_PREPARED(21),
  /**
   * <code>LINK_TOKEN_SCANNED = 22;</code>
   */
  LINK_TOKEN_SCANNED(22),
  /**
   * <code>LINK_CANCELLED = 23;</code>
   */
  LINK_CANCELLED(23),
  /**
   * <code>OKEY_INSUFFICIENT = 31;</code>
   */
  OKEY_INSUFFICIENT(31),
  /**
   * <code>USER_UPDATED = 41;</code>
   */
  USER_UPDATED(41),
  /**
   * <code>USER_BLOCKED = 42;</code>
   */
  USER_BLOCKED(42),
  /**
   * <code>USER_UNBLOCKED = 43;</code>
   */
  USER_UNBLOCKED(43),
  /**
   * <code>LAST_SEEN_UPDATED = 44;</code>
   */
  LAST_SEEN_UPDATED(44),
  /**
   * <code>PHONE_UPDATED = 45;</code>
   */
  PHONE_UPDATED(45),
  /**
   * <code>FOCUS_STATUS_UPDATED = 46;</code>
   */
  FOCUS_STATUS_UPDATED(46),
  /**
   * <code>CONTACT_UPDATED = 51;</code>
   */
  CONTACT_UPDATED(51),
  /**
   * <code>CONTACT_REQUEST_UPDATED = 52;</code>
   */
  CONTACT_REQUEST_UPDATED(52),
  /**
   * <code>DEVICE_MESSAGE_CREATED = 61;</code>
   */
  DEVICE_MESSAGE_CREATED(61),
  /**
   * <code>MESSAGE_CREATED = 62;</code>
   */
  MESSAGE_CREATED(62),
  /**
   * <code>MESSAGE_READ = 63;</code>
   */
  MESSAGE_READ(63),
  /**
   * <code>MESSAGE_CHECKED = 64;</code>
   */
  MESSAGE_CHECKED(64),
  /**
   * <code>MESSAGE_UPDATED = 65;</code>
   */
  MESSAGE_UPDATED(65),
  /**
   * <code>TYPING_UPDATED = 66;</code>
   */
  TYPING_UPDATED(66),
  /**
   * <code>DIALOG_UPDATED = 67;</code>
   */
  DIALOG_UPDATED(67),
  /**
   * <code>CALL_STATE_UPDATED = 68;</code>
   */
  CALL_STATE_UPDATED(68),
  /**
   * <code>MESSAGE_DRAFT_UPDATED = 69;</code>
   */
  MESSAGE_DRAFT_UPDATED(69),
  /**
   * <code>PINNED_DIALOGS_ORDER_UPDATED = 70;</code>
   */
  PINNED_DIALOGS_ORDER_UPDATED(70),
  /**
   * <code>ARCHIVED_DIALOGS_UPDATED = 71;</code>
   */
  ARCHIVED_DIALOGS_UPDATED(71),
  /**
   * <code>MESSAGE_EXPORT_COMPLETED = 72;</code>
   */
  MESSAGE_EXPORT_COMPLETED(72),
  /**
   * <code>MULTI_MESSAGE_CREATED = 73;</code>
   */
  MULTI_MESSAGE_CREATED(73),
  /**
   * <code>SIMPLE_DIALOG_UPDATED = 74;</code>
   */
  SIMPLE_DIALOG_UPDATED(74),
  /**
   * <code>DISCUSSION_UPDATED = 75;</code>
   */
  DISCUSSION_UPDATED(75),
  /**
   * <code>MESSAGE_ACK = 76;</code>
   */
  MESSAGE_ACK(76),
  /**
   * <code>RECEIPT_UPDATED = 77;</code>
   */
  RECEIPT_UPDATED(77),
  /**
   * <code>POLL_RESULT_UPDATED = 78;</code>
   */
  POLL_RESULT_UPDATED(78),
  /**
   * <code>NEW_VOTE = 79;</code>
   */
  NEW_VOTE(79),
  /**
   * <code>NEW_ATTENDEE = 80;</code>
   */
  NEW_ATTENDEE(80),
  /**
   * <code>SCHEDULED_MESSAGE_UPDATED = 141;</code>
   */
  SCHEDULED_MESSAGE_UPDATED(141),
  /**
   * <code>MESSAGE_REACTIONS_UPDATED = 142;</code>
   */
  MESSAGE_REACTIONS_UPDATED(142),
  /**
   * <code>MESSAGE_REACTIONS_READ = 143;</code>
   */
  MESSAGE_REACTIONS_READ(143),
  /**
   * <code>BUTTON_CLICKED = 144;</code>
   */
  BUTTON_CLICKED(144),
  /**
   * <code>MESSAGE_CONTENT_UPDATED = 145;</code>
   */
  MESSAGE_CONTENT_UPDATED(145),
  /**
   * <code>GROUP_UPDATED = 81;</code>
   */
  GROUP_UPDATED(81),
  /**
   * <code>GROUP_MEMBER_UPDATED = 82;</code>
   */
  GROUP_MEMBER_UPDATED(82),
  /**
   * <code>REMOVED_FROM_GROUP = 83;</code>
   */
  REMOVED_FROM_GROUP(83),
  /**
   * <code>AT_ALL_PERMIT_UPDATED = 84;</code>
   */
  AT_ALL_PERMIT_UPDATED(84),
  /**
   * <code>GROUP_MEMBER_PERMISSION_UPDATED = 85;</code>
   */
  GROUP_MEMBER_PERMISSION_UPDATED(85),
  /**
   * <code>GROUP_MEMBER_ROLE_UPDATED = 86;</code>
   */
  GROUP_MEMBER_ROLE_UPDATED(86),
  /**
   * <code>PENDING_MEMBER_CREATED = 87;</code>
   */
  PENDING_MEMBER_CREATED(87),
  /**
   * <code>PENDING_MEMBER_UPDATED = 88;</code>
   */
  PENDING_MEMBER_UPDATED(88),
  /**
   * <code>GROUP_MEMBER_INFO_UPDATED = 89;</code>
   */
  GROUP_MEMBER_INFO_UPDATED(89),
  /**
   * <code>STICKER_PACKS_UPDATED = 91;</code>
   */
  STICKER_PACKS_UPDATED(91),
  /**
   * <code>FEATURE_UPDATED = 94;</code>
   */
  FEATURE_UPDATED(94),
  /**
   * <code>CUSTOM_EMOJI_PACKS_UPDATED = 95;</code>
   */
  CUSTOM_EMOJI_PACKS_UPDATED(95),
  /**
   * <code>PRE_CALL_INFORMATION = 92;</code>
   */
  PRE_CALL_INFORMATION(92),
  /**
   * <code>SHARED_PREFERENCE_UPDATED = 93;</code>
   */
  SHARED_PREFERENCE_UPDATED(93),
  /**
   * <code>NOTE_NODE_UPDATED = 101;</code>
   */
  NOTE_NODE_UPDATED(101),
  /**
   * <code>NOTE_CONTENT_UPDATED = 102;</code>
   */
  NOTE_CONTENT_UPDATED(102),
  /**
   * <code>RECENT_STICKERS_UPDATED = 111;</code>
   */
  RECENT_STICKERS_UPDATED(111),
  /**
   * <code>MEETING_UPDATED = 121;</code>
   */
  MEETING_UPDATED(121),
  /**
   * <code>WALLPAPER_UPDATED = 131;</code>
   */
  WALLPAPER_UPDATED(131),
  /**
   * <code>DRIVE_NODE_UPDATED = 151;</code>
   */
  DRIVE_NODE_UPDATED(151),
  /**
   * <code>DIALOG_TAG_UPDATED = 161;</code>
   */
  DIALOG_TAG_UPDATED(161),
  /**
   * <code>DIALOG_MESSAGE_LIMIT_UPDATED = 171;</code>
   */
  DIALOG_MESSAGE_LIMIT_UPDATED(171),
  /**
   * <code>TOPIC_UPDATED = 182;</code>
   */
  TOPIC_UPDATED(182),
  /**
   * <code>SIMPLE_TOPIC_UPDATED = 183;</code>
   */
  SIMPLE_TOPIC_UPDATED(183),
  /**
   * <code>TOPIC_REORDERED = 184;</code>
   */
  TOPIC_REORDERED(184),
  /**
   * <code>QUICK_REPLY_UPDATED = 190;</code>
   */
  QUICK_REPLY_UPDATED(190),
  /**
   * Declared last, so it takes ordinal 68, after the 68 named constants at ordinals 0 to 67. Its
   * -1 is never given out as a number: getNumber throws for it, and forNumber(-1) returns null
   * rather than this constant.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>UNKNOWN_NOTIF = 0;</code>
   */
  public static final int UNKNOWN_NOTIF_VALUE = 0;
  /**
   * <code>CONNECTION_ESTABLISHED = 11;</code>
   */
  public static final int CONNECTION_ESTABLISHED_VALUE = 11;
  /**
   * <code>DEVICE_UNLINKED = 12;</code>
   */
  public static final int DEVICE_UNLINKED_VALUE = 12;
  /**
   * <code>DEVICE_LIST_UPDATED = 13;</code>
   */
  public static final int DEVICE_LIST_UPDATED_VALUE = 13;
  /**
   * <code>DUPLICATE_SESSION = 14;</code>
   */
  public static final int DUPLICATE_SESSION_VALUE = 14;
  /**
   * <code>DEVICE_LINK_PREPARED = 21;</code>
   */
  public static final int DEVICE_LINK_PREPARED_VALUE = 21;
  /**
   * <code>LINK_TOKEN_SCANNED = 22;</code>
   */
  public static final int LINK_TOKEN_SCANNED_VALUE = 22;
  /**
   * <code>LINK_CANCELLED = 23;</code>
   */
  public static final int LINK_CANCELLED_VALUE = 23;
  /**
   * <code>OKEY_INSUFFICIENT = 31;</code>
   */
  public static final int OKEY_INSUFFICIENT_VALUE = 31;
  /**
   * <code>USER_UPDATED = 41;</code>
   */
  public static final int USER_UPDATED_VALUE = 41;
  /**
   * <code>USER_BLOCKED = 42;</code>
   */
  public static final int USER_BLOCKED_VALUE = 42;
  /**
   * <code>USER_UNBLOCKED = 43;</code>
   */
  public static final int USER_UNBLOCKED_VALUE = 43;
  /**
   * <code>LAST_SEEN_UPDATED = 44;</code>
   */
  public static final int LAST_SEEN_UPDATED_VALUE = 44;
  /**
   * <code>PHONE_UPDATED = 45;</code>
   */
  public static final int PHONE_UPDATED_VALUE = 45;
  /**
   * <code>FOCUS_STATUS_UPDATED = 46;</code>
   */
  public static final int FOCUS_STATUS_UPDATED_VALUE = 46;
  /**
   * <code>CONTACT_UPDATED = 51;</code>
   */
  public static final int CONTACT_UPDATED_VALUE = 51;
  /**
   * <code>CONTACT_REQUEST_UPDATED = 52;</code>
   */
  public static final int CONTACT_REQUEST_UPDATED_VALUE = 52;
  /**
   * <code>DEVICE_MESSAGE_CREATED = 61;</code>
   */
  public static final int DEVICE_MESSAGE_CREATED_VALUE = 61;
  /**
   * <code>MESSAGE_CREATED = 62;</code>
   */
  public static final int MESSAGE_CREATED_VALUE = 62;
  /**
   * <code>MESSAGE_READ = 63;</code>
   */
  public static final int MESSAGE_READ_VALUE = 63;
  /**
   * <code>MESSAGE_CHECKED = 64;</code>
   */
  public static final int MESSAGE_CHECKED_VALUE = 64;
  /**
   * <code>MESSAGE_UPDATED = 65;</code>
   */
  public static final int MESSAGE_UPDATED_VALUE = 65;
  /**
   * <code>TYPING_UPDATED = 66;</code>
   */
  public static final int TYPING_UPDATED_VALUE = 66;
  /**
   * <code>DIALOG_UPDATED = 67;</code>
   */
  public static final int DIALOG_UPDATED_VALUE = 67;
  /**
   * <code>CALL_STATE_UPDATED = 68;</code>
   */
  public static final int CALL_STATE_UPDATED_VALUE = 68;
  /**
   * <code>MESSAGE_DRAFT_UPDATED = 69;</code>
   */
  public static final int MESSAGE_DRAFT_UPDATED_VALUE = 69;
  /**
   * <code>PINNED_DIALOGS_ORDER_UPDATED = 70;</code>
   */
  public static final int PINNED_DIALOGS_ORDER_UPDATED_VALUE = 70;
  /**
   * <code>ARCHIVED_DIALOGS_UPDATED = 71;</code>
   */
  public static final int ARCHIVED_DIALOGS_UPDATED_VALUE = 71;
  /**
   * <code>MESSAGE_EXPORT_COMPLETED = 72;</code>
   */
  public static final int MESSAGE_EXPORT_COMPLETED_VALUE = 72;
  /**
   * <code>MULTI_MESSAGE_CREATED = 73;</code>
   */
  public static final int MULTI_MESSAGE_CREATED_VALUE = 73;
  /**
   * <code>SIMPLE_DIALOG_UPDATED = 74;</code>
   */
  public static final int SIMPLE_DIALOG_UPDATED_VALUE = 74;
  /**
   * <code>DISCUSSION_UPDATED = 75;</code>
   */
  public static final int DISCUSSION_UPDATED_VALUE = 75;
  /**
   * <code>MESSAGE_ACK = 76;</code>
   */
  public static final int MESSAGE_ACK_VALUE = 76;
  /**
   * <code>RECEIPT_UPDATED = 77;</code>
   */
  public static final int RECEIPT_UPDATED_VALUE = 77;
  /**
   * <code>POLL_RESULT_UPDATED = 78;</code>
   */
  public static final int POLL_RESULT_UPDATED_VALUE = 78;
  /**
   * <code>NEW_VOTE = 79;</code>
   */
  public static final int NEW_VOTE_VALUE = 79;
  /**
   * <code>NEW_ATTENDEE = 80;</code>
   */
  public static final int NEW_ATTENDEE_VALUE = 80;
  /**
   * <code>SCHEDULED_MESSAGE_UPDATED = 141;</code>
   */
  public static final int SCHEDULED_MESSAGE_UPDATED_VALUE = 141;
  /**
   * <code>MESSAGE_REACTIONS_UPDATED = 142;</code>
   */
  public static final int MESSAGE_REACTIONS_UPDATED_VALUE = 142;
  /**
   * <code>MESSAGE_REACTIONS_READ = 143;</code>
   */
  public static final int MESSAGE_REACTIONS_READ_VALUE = 143;
  /**
   * <code>BUTTON_CLICKED = 144;</code>
   */
  public static final int BUTTON_CLICKED_VALUE = 144;
  /**
   * <code>MESSAGE_CONTENT_UPDATED = 145;</code>
   */
  public static final int MESSAGE_CONTENT_UPDATED_VALUE = 145;
  /**
   * <code>GROUP_UPDATED = 81;</code>
   */
  public static final int GROUP_UPDATED_VALUE = 81;
  /**
   * <code>GROUP_MEMBER_UPDATED = 82;</code>
   */
  public static final int GROUP_MEMBER_UPDATED_VALUE = 82;
  /**
   * <code>REMOVED_FROM_GROUP = 83;</code>
   */
  public static final int REMOVED_FROM_GROUP_VALUE = 83;
  /**
   * <code>AT_ALL_PERMIT_UPDATED = 84;</code>
   */
  public static final int AT_ALL_PERMIT_UPDATED_VALUE = 84;
  /**
   * <code>GROUP_MEMBER_PERMISSION_UPDATED = 85;</code>
   */
  public static final int GROUP_MEMBER_PERMISSION_UPDATED_VALUE = 85;
  /**
   * <code>GROUP_MEMBER_ROLE_UPDATED = 86;</code>
   */
  public static final int GROUP_MEMBER_ROLE_UPDATED_VALUE = 86;
  /**
   * <code>PENDING_MEMBER_CREATED = 87;</code>
   */
  public static final int PENDING_MEMBER_CREATED_VALUE = 87;
  /**
   * <code>PENDING_MEMBER_UPDATED = 88;</code>
   */
  public static final int PENDING_MEMBER_UPDATED_VALUE = 88;
  /**
   * <code>GROUP_MEMBER_INFO_UPDATED = 89;</code>
   */
  public static final int GROUP_MEMBER_INFO_UPDATED_VALUE = 89;
  /**
   * <code>STICKER_PACKS_UPDATED = 91;</code>
   */
  public static final int STICKER_PACKS_UPDATED_VALUE = 91;
  /**
   * <code>FEATURE_UPDATED = 94;</code>
   */
  public static final int FEATURE_UPDATED_VALUE = 94;
  /**
   * <code>CUSTOM_EMOJI_PACKS_UPDATED = 95;</code>
   */
  public static final int CUSTOM_EMOJI_PACKS_UPDATED_VALUE = 95;
  /**
   * <code>PRE_CALL_INFORMATION = 92;</code>
   */
  public static final int PRE_CALL_INFORMATION_VALUE = 92;
  /**
   * <code>SHARED_PREFERENCE_UPDATED = 93;</code>
   */
  public static final int SHARED_PREFERENCE_UPDATED_VALUE = 93;
  /**
   * <code>NOTE_NODE_UPDATED = 101;</code>
   */
  public static final int NOTE_NODE_UPDATED_VALUE = 101;
  /**
   * <code>NOTE_CONTENT_UPDATED = 102;</code>
   */
  public static final int NOTE_CONTENT_UPDATED_VALUE = 102;
  /**
   * <code>RECENT_STICKERS_UPDATED = 111;</code>
   */
  public static final int RECENT_STICKERS_UPDATED_VALUE = 111;
  /**
   * <code>MEETING_UPDATED = 121;</code>
   */
  public static final int MEETING_UPDATED_VALUE = 121;
  /**
   * <code>WALLPAPER_UPDATED = 131;</code>
   */
  public static final int WALLPAPER_UPDATED_VALUE = 131;
  /**
   * <code>DRIVE_NODE_UPDATED = 151;</code>
   */
  public static final int DRIVE_NODE_UPDATED_VALUE = 151;
  /**
   * <code>DIALOG_TAG_UPDATED = 161;</code>
   */
  public static final int DIALOG_TAG_UPDATED_VALUE = 161;
  /**
   * <code>DIALOG_MESSAGE_LIMIT_UPDATED = 171;</code>
   */
  public static final int DIALOG_MESSAGE_LIMIT_UPDATED_VALUE = 171;
  /**
   * <code>TOPIC_UPDATED = 182;</code>
   */
  public static final int TOPIC_UPDATED_VALUE = 182;
  /**
   * <code>SIMPLE_TOPIC_UPDATED = 183;</code>
   */
  public static final int SIMPLE_TOPIC_UPDATED_VALUE = 183;
  /**
   * <code>TOPIC_REORDERED = 184;</code>
   */
  public static final int TOPIC_REORDERED_VALUE = 184;
  /**
   * <code>QUICK_REPLY_UPDATED = 190;</code>
   */
  public static final int QUICK_REPLY_UPDATED_VALUE = 190;


  /**
   * Returns the code stored by the constructor, for example 79 for NEW_VOTE. Callers that may hold
   * UNRECOGNIZED must check for it first, because that constant has no valid code to give.
   */
  public final int getNumber() {
    // An identity check is enough because each enum constant is a single instance. Without this
    // check callers would receive -1, which forNumber does not map back to any constant.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static NotifType valueOf(int value) {
    // Only a delegate, so it shares forNumber's behaviour, including null for unlisted codes. It
    // is separate from the valueOf(EnumValueDescriptor) overload below and from the enum's
    // built-in valueOf(String).
    return forNumber(value);
  }

  /**
   * Looks up a constant by code through an explicit switch, so the order of the cases does not
   * matter; the 141 to 145 cases sitting before 81 has no effect. Any code without a case returns
   * null, never UNRECOGNIZED. For example, forNumber(81) gives GROUP_UPDATED, while forNumber(90),
   * forNumber(15) and forNumber(-1) all give null, so callers must null-check.
   */
  public static NotifType forNumber(int value) {
    switch (value) {
      case 0: return UNKNOWN_NOTIF;
      case 11: return CONNECTION_ESTABLISHED;
      case 12: return DEVICE_UNLINKED;
      case 13: return DEVICE_LIST_UPDATED;
      case 14: return DUPLICATE_SESSION;
      case 21: return DEVICE_LINK_PREPARED;
      case 22: return LINK_TOKEN_SCANNED;
      case 23: return LINK_CANCELLED;
      case 31: return OKEY_INSUFFICIENT;
      case 41: return USER_UPDATED;
      case 42: return USER_BLOCKED;
      case 43: return USER_UNBLOCKED;
      case 44: return LAST_SEEN_UPDATED;
      case 45: return PHONE_UPDATED;
      case 46: return FOCUS_STATUS_UPDATED;
      case 51: return CONTACT_UPDATED;
      case 52: return CONTACT_REQUEST_UPDATED;
      case 61: return DEVICE_MESSAGE_CREATED;
      case 62: return MESSAGE_CREATED;
      case 63: return MESSAGE_READ;
      case 64: return MESSAGE_CHECKED;
      case 65: return MESSAGE_UPDATED;
      case 66: return TYPING_UPDATED;
      case 67: return DIALOG_UPDATED;
      case 68: return CALL_STATE_UPDATED;
      case 69: return MESSAGE_DRAFT_UPDATED;
      case 70: return PINNED_DIALOGS_ORDER_UPDATED;
      case 71: return ARCHIVED_DIALOGS_UPDATED;
      case 72: return MESSAGE_EXPORT_COMPLETED;
      case 73: return MULTI_MESSAGE_CREATED;
      case 74: return SIMPLE_DIALOG_UPDATED;
      case 75: return DISCUSSION_UPDATED;
      case 76: return MESSAGE_ACK;
      case 77: return RECEIPT_UPDATED;
      case 78: return POLL_RESULT_UPDATED;
      case 79: return NEW_VOTE;
      case 80: return NEW_ATTENDEE;
      case 141: return SCHEDULED_MESSAGE_UPDATED;
      case 142: return MESSAGE_REACTIONS_UPDATED;
      case 143: return MESSAGE_REACTIONS_READ;
      case 144: return BUTTON_CLICKED;
      case 145: return MESSAGE_CONTENT_UPDATED;
      case 81: return GROUP_UPDATED;
      case 82: return GROUP_MEMBER_UPDATED;
      case 83: return REMOVED_FROM_GROUP;
      case 84: return AT_ALL_PERMIT_UPDATED;
      case 85: return GROUP_MEMBER_PERMISSION_UPDATED;
      case 86: return GROUP_MEMBER_ROLE_UPDATED;
      case 87: return PENDING_MEMBER_CREATED;
      case 88: return PENDING_MEMBER_UPDATED;
      case 89: return GROUP_MEMBER_INFO_UPDATED;
      case 91: return STICKER_PACKS_UPDATED;
      case 94: return FEATURE_UPDATED;
      case 95: return CUSTOM_EMOJI_PACKS_UPDATED;
      case 92: return PRE_CALL_INFORMATION;
      case 93: return SHARED_PREFERENCE_UPDATED;
      case 101: return NOTE_NODE_UPDATED;
      case 102: return NOTE_CONTENT_UPDATED;
      case 111: return RECENT_STICKERS_UPDATED;
      case 121: return MEETING_UPDATED;
      case 131: return WALLPAPER_UPDATED;
      case 151: return DRIVE_NODE_UPDATED;
      case 161: return DIALOG_TAG_UPDATED;
      case 171: return DIALOG_MESSAGE_LIMIT_UPDATED;
      case 182: return TOPIC_UPDATED;
      case 183: return SIMPLE_TOPIC_UPDATED;
      case 184: return TOPIC_REORDERED;
      case 190: return QUICK_REPLY_UPDATED;
      // Null is the only signal for an unknown code here. Whether to map it to UNRECOGNIZED or
      // keep the raw number is left to the caller.
      default: return null;
    }
  }

  /**
   * Exposes the code-to-constant lookup as a protobuf EnumLiteMap. It answers exactly as forNumber
   * does, null included.
   */
  public static Internal.EnumLiteMap<NotifType>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * A single shared instance created when the class initialises. The anonymous class has no fields
   * of its own, so every lookup depends only on the number passed in.
   */
  private static final Internal.EnumLiteMap<
      NotifType> internalValueMap =
        new Internal.EnumLiteMap<NotifType>() {
          // Delegates straight to forNumber, so a new constant becomes reachable through this map
          // as soon as it has a case in that switch.
          public NotifType findValueByNumber(int number) {
            return NotifType.forNumber(number);
          }
        };

  /**
   * Finds this constant's descriptor by ordinal, not by code. For GROUP_UPDATED it reads entry 42
   * of the descriptor's value list, which is the right entry only while declaration order matches
   * that list.
   */
  public final Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    return getDescriptor().getValues().get(ordinal());
  }
  /**
   * Instance form of getDescriptor, so every constant reports the same enum descriptor.
   */
  public final Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  /**
   * Resolves the enum descriptor from the NotifOuterClass file descriptor on each call instead of
   * keeping its own copy.
   */
  public static final Descriptors.EnumDescriptor
      getDescriptor() {
    // Index 0 assumes NotifType is the first enum type in that file descriptor. If another enum
    // were declared ahead of it, every descriptor method here would read the wrong type.
    return NotifOuterClass.getDescriptor().getEnumTypes().get(0);
  }

  /**
   * Cached once because values() returns a fresh array on every call. It holds all constants in
   * ordinal order, with UNRECOGNIZED last at index 68.
   */
  private static final NotifType[] VALUES = values();

  /**
   * The reverse of getValueDescriptor. It first checks that the descriptor belongs to this enum,
   * then maps the descriptor's position back to a constant.
   */
  public static NotifType valueOf(
      Descriptors.EnumValueDescriptor desc) {
    // Compares by reference, so a descriptor whose type is any other EnumDescriptor instance is
    // rejected with IllegalArgumentException. Without this check it would be mapped by position to
    // an unrelated constant.
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // The -1 index is handled before the array access, which would otherwise throw
    // ArrayIndexOutOfBoundsException. This is the only path in this class that returns
    // UNRECOGNIZED.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    // A lookup by position, not by code. A descriptor at index 42 yields GROUP_UPDATED (code 81),
    // not USER_BLOCKED, whose code is 42.
    return VALUES[desc.getIndex()];
  }

  /**
   * The code given in each constant's declaration. It is fixed per constant and read only by
   * getNumber.
   */
  private final int value;

  /**
   * Only records the code, with no check that codes are unique or non-negative. Uniqueness
   * therefore rests on the constant declarations above and on the cases in forNumber matching
   * them.
   */
  private NotifType(int value) {
    this.value = value;
  }
}
