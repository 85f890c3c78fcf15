/*
 * Maps status codes to fixed integer numbers and converts in three directions: from a number to a
 * constant, from a constant to its number, and between a constant and its reflection descriptor. A
 * number becomes a constant through the switch in forNumber, which the deprecated valueOf(int) and
 * the shared EnumLiteMap also use. getNumber turns a constant back into its number. Descriptor
 * lookups use the first enum type in the descriptor that CacheData returns. Both
 * getValueDescriptor and valueOf(EnumValueDescriptor) work by position, so the declaration order
 * here must match that descriptor's value order. UNRECOGNIZED is the exception: getNumber and
 * getValueDescriptor reject it, and forNumber never returns it.
 */
package im;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * Implements ProtocolMessageEnum so protobuf reflection and serialization code can treat each
 * constant as an enum value with a number and a descriptor.
 */
public enum Error
    implements ProtocolMessageEnum {
  /**
   * Each constructor argument is the constant's number. The order of declaration, not the numeric
   * order, decides what ordinal() reports, and the descriptor lookups further down depend on it.
   */
  SUCCESS(0),
  IGNORE(202),
  BAD_REQUEST(400),
  UNAUTHORIZED(401),
  FORBIDDEN(403),
  NOT_FOUND(404),
  COMMON_CONFLICT(409),
  PRECONDITION_FAILED(412),
  UPGRADE_REQUIRED(426),
  TOO_MANY_REQUESTS(429),
  INTERNAL_SERVER_ERROR(500),
  NOT_IMPLEMENTED(501),
  SERVICE_UNAVAILABLE(503),
  VERSION_NOT_SUPPORTED(505),
  INVALID_AUTH__INVALID_DEVICE(1101),
  INVALID_AUTH__INVALID_TIMESTAMP(1102),
  INVALID_AUTH__INVALID_SKEY_VER(1103),
  INVALID_AUTH__INVALID_SIGN(1104),
  PERMANENT_BANNED(1301),
  TEMPORARY_BANNED(1302),
  INVALID_PHONE_NO(2101),
  INVALID_CODE__NOT_EXIST(2102),
  INVALID_CODE__WRONG_CODE(2103),
  INVALID_NAME(2104),
  INVALID_PHOTO(2105),
  INVALID_IM_ID(2106),
  DUPLICATE_IM_ID(2107),
  INVALID_IPK(2108),
  INVALID_SPK(2109),
  INVALID_SSIGN(2110),
  PHONE_NO_UNCHANGE(2111),
  PHONE_NO_ALREADY_TAKEN(2112),
  INVALID_PASSWORD(2113),
  CAPTCHA_REQUIRED(2114),
  INVALID_CAPTCHA(2115),
  EMAIL_UNCHANGE(2116),
  EMAIL_ALREADY_TAKEN(2117),
  DAILY_SEND_LIMIT_EXCEEDED(2118),
  PASSWORD_LOCKED(2119),
  USER_ALREADY_EXISTS(2206),
  INVALID_DEVICE(2207),
  DEVICE_UNDER_RESTRICTION(2208),
  DEVICE_LIMIT_EXCEEDED(2701),
  INVALID_ALIAS(5201),
  INVALID_DESC(5202),
  SELF_CONTACT_LIMIT_EXCEEDED(5203),
  TARGET_CONTACT_LIMIT_EXCEEDED(5204),
  CONTACT_DAILY_LIMIT_EXCEEDED(5205),
  INVALID_STATE(5701),
  REQUEST_EXPIRED(5702),
  SOURCE_BLOCKED(6101),
  TARGET_BLOCKED(6102),
  NOT_MUTUAL_CONTACT(6103),
  NOT_IN_SAME_GROUP(6104),
  CONTACT_REQUIRED(6105),
  ANTI_HARASS(6106),
  DIALOG_NOT_FOUND(6401),
  KEY_EXPIRED(6402),
  INVALID_KEY_VER(6403),
  INVALID_KEY_ITER(6404),
  UNSUPPORTED_MESSAGE_TYPE(6405),
  TARGET_NOT_FOUND(6406),
  TIME_LIMIT_EXCEEDED(6407),
  INVALID_CLIENT_MESSAGE_ID(6408),
  MEMBERS_KEY_MISSING(6409),
  INVALID_USER_ID(6410),
  BATCH_LIMIT_EXCEEDED(6411),
  NOT_READY(6412),
  POLL_NOT_ALLOWED(6413),
  MULTI_MESSAGE_NOT_ALLOWED(6414),
  ORIGIN_MESSAGE_REVOKED(6501),
  CONFLICT(6901),
  INVALID_DEVICE_MESSAGE(6902),
  DEVICE_MESSAGE_INCOMPLETE(6903),
  USER_BUSY(7701),
  TARGET_REJECT(7702),
  CAPACITY_EXCEEDED(8101),
  ALL_MEMBERS_BLOCKED(8102),
  INVALID_TOKEN(9301),
  USER_BLOCKED(9302),
  INVALID_ANSWER(9303),
  GROUP_LIMIT_EXCEEDED(9304),
  /**
   * These are declared after larger numbers such as 9304 even though 8601 is smaller. Moving them
   * would change their ordinals, and getValueDescriptor and valueOf(EnumValueDescriptor) would
   * then pick different descriptors.
   */
  INVALID_GROUP_NAME(8601),
  INVALID_GROUP_PHOTO(8602),
  FILE_LIMIT_EXCEEDED(9001),
  DELETED_BY_USER(10201),
  FILE_PARTS_INCOMPLETE(10601),
  PHONE_NO_LOCKED(13301),
  EMAIL_LOCKED(13302),
  INVALID_EMAIL(15201),
  OUTDATED(16601),
  INVALID_ACTIVATION_CODE(17101),
  FEATURE_ALREADY_ACTIVATED(17102),
  FEATURE_UNACTIVATED(17201),
  NO_MESSAGE_TO_EXPORT(18401),
  PINNED_MESSAGE_LIMIT_EXCEED(18601),
  OUT_OF_PERMITS(18602),
  MEETING_LIMIT_EXCEED(22101),
  INVALID_NODE_ID(21001),
  NOTE_NODE_NUMBER_EXCEED(21002),
  NOTE_NODE_DEPTH_EXCEED(21003),
  CLOUD_DRIVE_DEPTH_EXCEED(22001),
  DIALOG_KEY_MISSING(23201),
  MEETING_LINK_LIMIT_EXCEED(28101),
  MEETING_IN_PROGRESS(28301),
  NO_ACTIVE_MEETING(28501),
  SCHEDULING_LIMIT_EXCEEDED(29101),
  PROMPT_ALREADY_EXISTS(13601),
  RESET_COOLING_DOWN(13901),
  STICKER_PACK_LIMIT_EXCEEDED(12701),
  TOPIC_NUMBER_EXCEED(3571),
  TOPIC_NAME_ALREADY_TAKEN(3601),
  NO_VALID_TOKEN(1201),
  INVALID_TAG_NAME(3201),
  TAG_LIMIT_EXCEEDED(3202),
  TAG_NAME_ALREADY_TAKEN(3203),
  /**
   * UNRECOGNIZED stores -1 but has no case in forNumber. Its only source here is
   * valueOf(EnumValueDescriptor), which returns it for a descriptor whose index is -1.
   */
  UNRECOGNIZED(-1),
  ;

  
  /**
   * These are compile-time int copies of each constant's number, listed alphabetically. Unlike
   * getNumber(), they can serve as switch case labels. Nothing in the code links them to the
   * declarations above, so each must be kept equal to the argument of its matching constant. There
   * is no entry for UNRECOGNIZED.
   */
  public static final int ALL_MEMBERS_BLOCKED_VALUE = 8102;
  public static final int ANTI_HARASS_VALUE = 6106;
  public static final int BAD_REQUEST_VALUE = 400;
  public static final int BATCH_LIMIT_EXCEEDED_VALUE = 6411;
  public static final int CAPACITY_EXCEEDED_VALUE = 8101;
  public static final int CAPTCHA_REQUIRED_VALUE = 2114;
  public static final int CLOUD_DRIVE_DEPTH_EXCEED_VALUE = 22001;
  public static final int COMMON_CONFLICT_VALUE = 409;
  public static final int CONFLICT_VALUE = 6901;
  public static final int CONTACT_DAILY_LIMIT_EXCEEDED_VALUE = 5205;
  public static final int CONTACT_REQUIRED_VALUE = 6105;
  public static final int DAILY_SEND_LIMIT_EXCEEDED_VALUE = 2118;
  public static final int DELETED_BY_USER_VALUE = 10201;
  public static final int DEVICE_LIMIT_EXCEEDED_VALUE = 2701;
  public static final int DEVICE_MESSAGE_INCOMPLETE_VALUE = 6903;
  public static final int DEVICE_UNDER_RESTRICTION_VALUE = 2208;
  public static final int DIALOG_KEY_MISSING_VALUE = 23201;
  public static final int DIALOG_NOT_FOUND_VALUE = 6401;
  public static final int DUPLICATE_IM_ID_VALUE = 2107;
  public static final int EMAIL_ALREADY_TAKEN_VALUE = 2117;
  public static final int EMAIL_LOCKED_VALUE = 13302;
  public static final int EMAIL_UNCHANGE_VALUE = 2116;
  public static final int FEATURE_ALREADY_ACTIVATED_VALUE = 17102;
  public static final int FEATURE_UNACTIVATED_VALUE = 17201;
  public static final int FILE_LIMIT_EXCEEDED_VALUE = 9001;
  public static final int FILE_PARTS_INCOMPLETE_VALUE = 10601;
  public static final int FORBIDDEN_VALUE = 403;
  public static final int GROUP_LIMIT_EXCEEDED_VALUE = 9304;
  public static final int IGNORE_VALUE = 202;
  public static final int INTERNAL_SERVER_ERROR_VALUE = 500;
  public static final int INVALID_ACTIVATION_CODE_VALUE = 17101;
  public static final int INVALID_ALIAS_VALUE = 5201;
  public static final int INVALID_ANSWER_VALUE = 9303;
  public static final int INVALID_AUTH__INVALID_DEVICE_VALUE = 1101;
  public static final int INVALID_AUTH__INVALID_SIGN_VALUE = 1104;
  public static final int INVALID_AUTH__INVALID_SKEY_VER_VALUE = 1103;
  public static final int INVALID_AUTH__INVALID_TIMESTAMP_VALUE = 1102;
  public static final int INVALID_CAPTCHA_VALUE = 2115;
  public static final int INVALID_CLIENT_MESSAGE_ID_VALUE = 6408;
  public static final int INVALID_CODE__NOT_EXIST_VALUE = 2102;
  public static final int INVALID_CODE__WRONG_CODE_VALUE = 2103;
  public static final int INVALID_DESC_VALUE = 5202;
  public static final int INVALID_DEVICE_MESSAGE_VALUE = 6902;
  public static final int INVALID_DEVICE_VALUE = 2207;
  public static final int INVALID_EMAIL_VALUE = 15201;
  public static final int INVALID_GROUP_NAME_VALUE = 8601;
  public static final int INVALID_GROUP_PHOTO_VALUE = 8602;
  public static final int INVALID_IM_ID_VALUE = 2106;
  public static final int INVALID_IPK_VALUE = 2108;
  public static final int INVALID_KEY_ITER_VALUE = 6404;
  public static final int INVALID_KEY_VER_VALUE = 6403;
  public static final int INVALID_NAME_VALUE = 2104;
  public static final int INVALID_NODE_ID_VALUE = 21001;
  public static final int INVALID_PASSWORD_VALUE = 2113;
  public static final int INVALID_PHONE_NO_VALUE = 2101;
  public static final int INVALID_PHOTO_VALUE = 2105;
  public static final int INVALID_SPK_VALUE = 2109;
  public static final int INVALID_SSIGN_VALUE = 2110;
  public static final int INVALID_STATE_VALUE = 5701;
  public static final int INVALID_TAG_NAME_VALUE = 3201;
  public static final int INVALID_TOKEN_VALUE = 9301;
  public static final int INVALID_USER_ID_VALUE = 6410;
  public static final int KEY_EXPIRED_VALUE = 6402;
  public static final int MEETING_IN_PROGRESS_VALUE = 28301;
  public static final int MEETING_LIMIT_EXCEED_VALUE = 22101;
  public static final int MEETING_LINK_LIMIT_EXCEED_VALUE = 28101;
  public static final int MEMBERS_KEY_MISSING_VALUE = 6409;
  public static final int MULTI_MESSAGE_NOT_ALLOWED_VALUE = 6414;
  public static final int NOTE_NODE_DEPTH_EXCEED_VALUE = 21003;
  public static final int NOTE_NODE_NUMBER_EXCEED_VALUE = 21002;
  public static final int NOT_FOUND_VALUE = 404;
  public static final int NOT_IMPLEMENTED_VALUE = 501;
  public static final int NOT_IN_SAME_GROUP_VALUE = 6104;
  public static final int NOT_MUTUAL_CONTACT_VALUE = 6103;
  public static final int NOT_READY_VALUE = 6412;
  public static final int NO_ACTIVE_MEETING_VALUE = 28501;
  public static final int NO_MESSAGE_TO_EXPORT_VALUE = 18401;
  public static final int NO_VALID_TOKEN_VALUE = 1201;
  public static final int ORIGIN_MESSAGE_REVOKED_VALUE = 6501;
  public static final int OUTDATED_VALUE = 16601;
  public static final int OUT_OF_PERMITS_VALUE = 18602;
  public static final int PASSWORD_LOCKED_VALUE = 2119;
  public static final int PERMANENT_BANNED_VALUE = 1301;
  public static final int PHONE_NO_ALREADY_TAKEN_VALUE = 2112;
  public static final int PHONE_NO_LOCKED_VALUE = 13301;
  public static final int PHONE_NO_UNCHANGE_VALUE = 2111;
  public static final int PINNED_MESSAGE_LIMIT_EXCEED_VALUE = 18601;
  public static final int POLL_NOT_ALLOWED_VALUE = 6413;
  public static final int PRECONDITION_FAILED_VALUE = 412;
  public static final int PROMPT_ALREADY_EXISTS_VALUE = 13601;
  public static final int REQUEST_EXPIRED_VALUE = 5702;
  public static final int RESET_COOLING_DOWN_VALUE = 13901;
  public static final int SCHEDULING_LIMIT_EXCEEDED_VALUE = 29101;
  public static final int SELF_CONTACT_LIMIT_EXCEEDED_VALUE = 5203;
  public static final int SERVICE_UNAVAILABLE_VALUE = 503;
  public static final int SOURCE_BLOCKED_VALUE = 6101;
  public static final int STICKER_PACK_LIMIT_EXCEEDED_VALUE = 12701;
  public static final int SUCCESS_VALUE = 0;
  public static final int TAG_LIMIT_EXCEEDED_VALUE = 3202;
  public static final int TAG_NAME_ALREADY_TAKEN_VALUE = 3203;
  public static final int TARGET_BLOCKED_VALUE = 6102;
  public static final int TARGET_CONTACT_LIMIT_EXCEEDED_VALUE = 5204;
  public static final int TARGET_NOT_FOUND_VALUE = 6406;
  public static final int TARGET_REJECT_VALUE = 7702;
  public static final int TEMPORARY_BANNED_VALUE = 1302;
  public static final int TIME_LIMIT_EXCEEDED_VALUE = 6407;
  public static final int TOO_MANY_REQUESTS_VALUE = 429;
  public static final int TOPIC_NAME_ALREADY_TAKEN_VALUE = 3601;
  public static final int TOPIC_NUMBER_EXCEED_VALUE = 3571;
  public static final int UNAUTHORIZED_VALUE = 401;
  public static final int UNSUPPORTED_MESSAGE_TYPE_VALUE = 6405;
  public static final int UPGRADE_REQUIRED_VALUE = 426;
  public static final int USER_ALREADY_EXISTS_VALUE = 2206;
  public static final int USER_BLOCKED_VALUE = 9302;
  public static final int USER_BUSY_VALUE = 7701;
  public static final int VERSION_NOT_SUPPORTED_VALUE = 505;


  /**
   * Returns the number given to the constructor; for example, INVALID_KEY_VER gives 6403.
   */
  public final int getNumber() {
    // The -1 stored for UNRECOGNIZED is never handed out as if it were a real code. Asking for it
    // fails with IllegalArgumentException instead.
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
  public static Error valueOf(int value) {
    // This is only an alias, so its result, including null for unknown numbers, is exactly what
    // forNumber returns.
    return forNumber(value);
  }

  /**
   * Maps a number to its constant with a switch ordered by number, for example forNumber(2103)
   * returns INVALID_CODE__WRONG_CODE. Java rejects duplicate case labels at compile time, so no
   * two cases can claim the same number.
   */
  public static Error forNumber(int value) {
    switch (value) {
      case 0: return SUCCESS;
      case 202: return IGNORE;
      case 400: return BAD_REQUEST;
      case 401: return UNAUTHORIZED;
      case 403: return FORBIDDEN;
      case 404: return NOT_FOUND;
      case 409: return COMMON_CONFLICT;
      case 412: return PRECONDITION_FAILED;
      case 426: return UPGRADE_REQUIRED;
      case 429: return TOO_MANY_REQUESTS;
      case 500: return INTERNAL_SERVER_ERROR;
      case 501: return NOT_IMPLEMENTED;
      case 503: return SERVICE_UNAVAILABLE;
      case 505: return VERSION_NOT_SUPPORTED;
      case 1101: return INVALID_AUTH__INVALID_DEVICE;
      case 1102: return INVALID_AUTH__INVALID_TIMESTAMP;
      case 1103: return INVALID_AUTH__INVALID_SKEY_VER;
      case 1104: return INVALID_AUTH__INVALID_SIGN;
      case 1201: return NO_VALID_TOKEN;
      case 1301: return PERMANENT_BANNED;
      case 1302: return TEMPORARY_BANNED;
      case 2101: return INVALID_PHONE_NO;
      case 2102: return INVALID_CODE__NOT_EXIST;
      case 2103: return INVALID_CODE__WRONG_CODE;
      case 2104: return INVALID_NAME;
      case 2105: return INVALID_PHOTO;
      case 2106: return INVALID_IM_ID;
      case 2107: return DUPLICATE_IM_ID;
      case 2108: return INVALID_IPK;
      case 2109: return INVALID_SPK;
      case 2110: return INVALID_SSIGN;
      case 2111: return PHONE_NO_UNCHANGE;
      case 2112: return PHONE_NO_ALREADY_TAKEN;
      case 2113: return INVALID_PASSWORD;
      case 2114: return CAPTCHA_REQUIRED;
      case 2115: return INVALID_CAPTCHA;
      case 2116: return EMAIL_UNCHANGE;
      case 2117: return EMAIL_ALREADY_TAKEN;
      case 2118: return DAILY_SEND_LIMIT_EXCEEDED;
      case 2119: return PASSWORD_LOCKED;
      case 2206: return USER_ALREADY_EXISTS;
      case 2207: return INVALID_DEVICE;
      case 2208: return DEVICE_UNDER_RESTRICTION;
      case 2701: return DEVICE_LIMIT_EXCEEDED;
      case 3201: return INVALID_TAG_NAME;
      case 3202: return TAG_LIMIT_EXCEEDED;
      case 3203: return TAG_NAME_ALREADY_TAKEN;
      case 3571: return TOPIC_NUMBER_EXCEED;
      case 3601: return TOPIC_NAME_ALREADY_TAKEN;
      case 5201: return INVALID_ALIAS;
      case 5202: return INVALID_DESC;
      case 5203: return SELF_CONTACT_LIMIT_EXCEEDED;
      case 5204: return TARGET_CONTACT_LIMIT_EXCEEDED;
      case 5205: return CONTACT_DAILY_LIMIT_EXCEEDED;
      case 5701: return INVALID_STATE;
      case 5702: return REQUEST_EXPIRED;
      case 6101: return SOURCE_BLOCKED;
      case 6102: return TARGET_BLOCKED;
      case 6103: return NOT_MUTUAL_CONTACT;
      case 6104: return NOT_IN_SAME_GROUP;
      case 6105: return CONTACT_REQUIRED;
      case 6106: return ANTI_HARASS;
      case 6401: return DIALOG_NOT_FOUND;
      case 6402: return KEY_EXPIRED;
      case 6403: return INVALID_KEY_VER;
      case 6404: return INVALID_KEY_ITER;
      case 6405: return UNSUPPORTED_MESSAGE_TYPE;
      case 6406: return TARGET_NOT_FOUND;
      case 6407: return TIME_LIMIT_EXCEEDED;
      case 6408: return INVALID_CLIENT_MESSAGE_ID;
      case 6409: return MEMBERS_KEY_MISSING;
      case 6410: return INVALID_USER_ID;
      case 6411: return BATCH_LIMIT_EXCEEDED;
      case 6412: return NOT_READY;
      case 6413: return POLL_NOT_ALLOWED;
      case 6414: return MULTI_MESSAGE_NOT_ALLOWED;
      case 6501: return ORIGIN_MESSAGE_REVOKED;
      case 6901: return CONFLICT;
      case 6902: return INVALID_DEVICE_MESSAGE;
      case 6903: return DEVICE_MESSAGE_INCOMPLETE;
      case 7701: return USER_BUSY;
      case 7702: return TARGET_REJECT;
      case 8101: return CAPACITY_EXCEEDED;
      case 8102: return ALL_MEMBERS_BLOCKED;
      case 8601: return INVALID_GROUP_NAME;
      case 8602: return INVALID_GROUP_PHOTO;
      case 9001: return FILE_LIMIT_EXCEEDED;
      case 9301: return INVALID_TOKEN;
      case 9302: return USER_BLOCKED;
      case 9303: return INVALID_ANSWER;
      case 9304: return GROUP_LIMIT_EXCEEDED;
      case 10201: return DELETED_BY_USER;
      case 10601: return FILE_PARTS_INCOMPLETE;
      case 12701: return STICKER_PACK_LIMIT_EXCEEDED;
      case 13301: return PHONE_NO_LOCKED;
      case 13302: return EMAIL_LOCKED;
      case 13601: return PROMPT_ALREADY_EXISTS;
      case 13901: return RESET_COOLING_DOWN;
      case 15201: return INVALID_EMAIL;
      case 16601: return OUTDATED;
      case 17101: return INVALID_ACTIVATION_CODE;
      case 17102: return FEATURE_ALREADY_ACTIVATED;
      case 17201: return FEATURE_UNACTIVATED;
      case 18401: return NO_MESSAGE_TO_EXPORT;
      case 18601: return PINNED_MESSAGE_LIMIT_EXCEED;
      case 18602: return OUT_OF_PERMITS;
      case 21001: return INVALID_NODE_ID;
      case 21002: return NOTE_NODE_NUMBER_EXCEED;
      case 21003: return NOTE_NODE_DEPTH_EXCEED;
      case 22001: return CLOUD_DRIVE_DEPTH_EXCEED;
      case 22101: return MEETING_LIMIT_EXCEED;
      case 23201: return DIALOG_KEY_MISSING;
      case 28101: return MEETING_LINK_LIMIT_EXCEED;
      case 28301: return MEETING_IN_PROGRESS;
      case 28501: return NO_ACTIVE_MEETING;
      case 29101: return SCHEDULING_LIMIT_EXCEEDED;
      // Any number without a case yields null rather than UNRECOGNIZED, including -1, 7 and 6415.
      // Callers of this method and of the value map must check for null.
      default: return null;
    }
  }

  /**
   * Exposes the single lookup object that protobuf's lite runtime uses to turn numbers into
   * constants.
   */
  public static Internal.EnumLiteMap<Error>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * This is one stateless instance created at class initialization. Its lookup only delegates to
   * forNumber, so unknown numbers come back as null here too.
   */
  private static final Internal.EnumLiteMap<
      Error> internalValueMap =
        new Internal.EnumLiteMap<Error>() {
          public Error findValueByNumber(int number) {
            return Error.forNumber(number);
          }
        };

  /**
   * Finds this constant's descriptor by position, using ordinal() as the index into the
   * descriptor's value list. It is correct only while the declaration order above matches the
   * order of values in that descriptor.
   */
  public final Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    // UNRECOGNIZED is rejected before any lookup with IllegalStateException, which differs from
    // the IllegalArgumentException thrown by getNumber.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalStateException(
          "Can't get the descriptor of an unrecognized enum value.");
    }
    return getDescriptor().getValues().get(ordinal());
  }
  /**
   * This is the instance form required by the interface. It returns the same type descriptor for
   * every constant.
   */
  public final Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static final Descriptors.EnumDescriptor
      getDescriptor() {
    // Takes the enum type at index 0 of CacheData's file descriptor, so this enum must stay the
    // first enum type in that descriptor. The lookup is repeated on every call rather than stored.
    return CacheData.getDescriptor().getEnumTypes().get(0);
  }

  /**
   * The array is kept once because values() allocates a fresh array on each call.
   * valueOf(EnumValueDescriptor) indexes it by descriptor position.
   */
  private static final Error[] VALUES = values();

  /**
   * Converts a reflection descriptor back to a constant, which is the inverse of
   * getValueDescriptor.
   */
  public static Error valueOf(
      Descriptors.EnumValueDescriptor desc) {
    // The comparison is by identity, so any descriptor whose type is not the very object
    // getDescriptor returns is rejected with IllegalArgumentException, even if its names match.
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // A descriptor with index -1 maps to UNRECOGNIZED instead of reaching the array, where -1
    // would throw ArrayIndexOutOfBoundsException.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    // Index i selects the i-th declared constant; for example, index 0 gives SUCCESS and index 1
    // gives IGNORE, provided the descriptor order and the declaration order agree.
    return VALUES[desc.getIndex()];
  }

  /**
   * The number is fixed at construction and read only through getNumber, which keeps the -1 of
   * UNRECOGNIZED from escaping.
   */
  private final int value;

  /**
   * Runs once per constant during class initialization with the number from its declaration. An
   * enum constructor cannot be called from anywhere else, so no other instances exist.
   */
  private Error(int value) {
    this.value = value;
  }
}
