/*
 * Maps each command name used by the im protocol to its fixed integer wire number and back, and
 * ties every constant to its entry in the protobuf enum descriptor. Going out, getNumber turns a
 * constant into its number; coming in, forNumber, or the shared value map that wraps it, turns a
 * number back into a constant, or null when nothing has that number. The descriptor link works by
 * position: getValueDescriptor and valueOf(EnumValueDescriptor) both assume the declaration order
 * of the constants matches the order of values in the descriptor. UNRECOGNIZED is an extra
 * constant past that list; it has no usable number, and getNumber rejects it.
 */
package im;

/**
 * Protobuf enum {@code im.Command}
 */
public enum Command
    implements com.google.protobuf.ProtocolMessageEnum {
  /**
   * UNKNOWN_COMMAND holds the zero number, so a command field that was never set reads back as
   * this constant rather than as null. Numbers 1 through 8 belong to no constant, so forNumber
   * returns null for each of them.
   */
  UNKNOWN_COMMAND(0),
  /**
   * Constants are listed in descriptor order, not numeric order, so ordinal() and the wire number
   * usually differ. Here INIT_CONNECTION has ordinal 1 but number 11.
   */
  INIT_CONNECTION(11),
  HEARTBEAT(12),
  AUTH(13),
  LIST_SERVERS(14),
  GET_TIME(15),
  KEEP_ALIVE(16),
  UPDATE_APP_LANG(17),
  PING(18),
  UPDATE_APP_SETTING(19),
  GET_CONN_CONFIG(20),
  /**
   * PERF_PROBE and TEST_OS_PUSH come after GET_CONN_CONFIG(20) even though their numbers are
   * lower. Counting from UNKNOWN_COMMAND at ordinal 0, PERF_PROBE has ordinal 11 but number 10,
   * and TEST_OS_PUSH has ordinal 12 but number 9. Moving either line changes its ordinal and
   * breaks the lookups by descriptor position further down.
   */
  PERF_PROBE(10),
  TEST_OS_PUSH(9),
  SEND_CODE(21),
  CHECK_ACCOUNT(22),
  CREATE_ACCOUNT(23),
  /**
   * The numbers jump from 23 to 133 here and drop back to 24 four constants later. Nothing needs
   * the numbers to rise in declaration order. They only need to stay distinct and to match the
   * cases in forNumber.
   */
  UNSET_PHONE(133),
  DELETE_ACCOUNT(134),
  REFRESH_CAPTCHA(135),
  RESET_VERIFICATION(139),
  CHECK_LINK_TOKEN(24),
  PREPARE_LINK(25),
  /**
   * LINK_DEVICE takes 27, leaving 26 unassigned. For example, forNumber(26) falls through to the
   * default branch and returns null.
   */
  LINK_DEVICE(27),
  REQUEST_PATCH(28),
  SEND_PATCH(29),
  DELETE_PATCH(30),
  GEN_LINK_TOKEN(131),
  CANCEL_LINK(132),
  ADD_SEALED_DEVICE(136),
  UPDATE_SEALED_DEVICE(137),
  GET_SEALED_DEVICE_DETAIL(138),
  /**
   * Numbers 38 through 40 belong to no constant, so the next group starts at LIST_USERS(41).
   */
  GET_KEYS(31),
  GET_KEY_BUNDLE(32),
  GET_GROUP_KEY_BUNDLE(33),
  GET_DEVICE_KEY_BUNDLE(34),
  UPDATE_SKEY(35),
  GET_OKEY_RANGE(36),
  PUT_OKEYS(37),
  LIST_USERS(41),
  CHECK_IM_ID(42),
  UPDATE_USER(43),
  SET_OS_TOKEN(44),
  SEARCH_USER(45),
  LIST_DEVICES(46),
  UNLINK_DEVICE(47),
  GET_FULL_USER(50),
  GET_BY_IM_ID(143),
  UPDATE_PHONE(144),
  /**
   * The numbers 271 to 274 sit among constants numbered in the 40s and 140s. Each is still unique,
   * which the switch in forNumber enforces: two equal case labels would not compile.
   */
  REPORT_ABUSE(271),
  UPDATE_EMAIL(272),
  UPDATE_DEVICE_PERMISSION(273),
  UPDATE_DEVICE_DELETE_TIMER(274),
  UPDATE_LAST_SEEN(48),
  LIST_LAST_SEEN(49),
  SET_LAST_SEEN_FOR_USER(175),
  LIST_LAST_SEEN_SETTINGS(176),
  UPDATE_FOCUS(263),
  LIST_CONTACTS(51),
  UPDATE_CONTACT(52),
  DELETE_CONTACT(53),
  UPDATE_CONTACT_PHOTO(60),
  TRY_ADD_CONTACT(54),
  SEND_CONTACT_REQUEST(55),
  LIST_CONTACT_REQUESTS(56),
  HANDLE_CONTACT_REQUEST(57),
  READ_CONTACT_REQUESTS(58),
  DELETE_CONTACT_REQUESTS(59),
  /**
   * CANCEL_CONTACT_REQUEST has 510, the largest number in the enum, even though it is declared
   * between 59 and 61. forNumber has a matching case, so 510 decodes like any other number.
   */
  CANCEL_CONTACT_REQUEST(510),
  CREATE_DIALOG(61),
  LIST_DIALOGS(62),
  MUTE_DIALOG(63),
  PIN_DIALOG(64),
  SEND_MESSAGE(65),
  LIST_MESSAGES(66),
  SEND_DEVICE_MESSAGE(67),
  LIST_DEVICE_MESSAGES(68),
  UPDATE_DIALOG_KEY(69),
  SHARE_DIALOG_KEY(70),
  GET_MESSAGE_KEY_VER(71),
  CLEAR_DIALOG(72),
  ACK_MESSAGE(73),
  CONFIRM_MESSAGE(74),
  SET_TYPING(75),
  DELETE_MESSAGE(76),
  UPDATE_MESSAGE_DRAFT(77),
  CLEAN_ALL_MESSAGE_DRAFT(130),
  /**
   * Number 78 belongs to no constant, so GET_KEY_RANGE(79) follows UPDATE_MESSAGE_DRAFT(77) in
   * numeric terms, with CLEAN_ALL_MESSAGE_DRAFT(130) declared between them.
   */
  GET_KEY_RANGE(79),
  GET_DIALOG(80),
  CONFIRM_MENTION(161),
  SEARCH_MESSAGE(162),
  LIST_VISIBLE_MESSAGE(163),
  GET_MULTI_MESSAGES(164),
  LIST_LATEST_DIALOGS(165),
  UPDATE_PINNED_DIALOGS_ORDER(166),
  READ_MESSAGE_CONTENT(167),
  READ_ALL(168),
  DELETE_DIALOGS(169),
  ARCHIVE_DIALOG(177),
  UPDATE_SELF_DESTRUCT_TIME(183),
  EXPORT_MESSAGES(184),
  GET_EXPORT_TASK_STATE(185),
  CANCEL_EXPORT_TASK(225),
  PIN_MESSAGE(186),
  CLEAR_GROUP_CHAT_HISTORY(187),
  MUTE_DIALOG_MULTI(189),
  SEND_MESSAGE_MULTI(190),
  GET_FIRST_MESSAGE_AFTER(206),
  SYNC_HISTORY_MESSAGES(207),
  SCREEN_CAPTURE(223),
  LIST_DISCUSSIONS(226),
  UPDATE_DISCUSSION(227),
  DELETE_DISCUSSION(228),
  LIST_MESSAGES_BY_DISCUSSION(229),
  LIST_MESSAGES_BY_COUNT(230),
  LIST_DISCUSSIONS_BY_RANGE(261),
  LIST_RECEIPTS(251),
  SEND_RECEIPT(252),
  LIST_POLL_RESULTS(253),
  VOTE(254),
  END_POLL(255),
  LIST_VOTERS(256),
  REPORT_MESSAGES(257),
  LIST_RECEIPTS_BY_RANGE(258),
  DRAW_LOTTERY(259),
  GET_LOTTERY_DETAIL(260),
  LIST_LOTTERIES(262),
  SNOOZE_DIALOG(264),
  LIST_COMBINED_MESSAGES(265),
  LIST_OWNED_REACTIONS(266),
  SEND_REACTIONS(267),
  READ_REACTIONS(268),
  LIST_MESSAGE_REACTIONS(269),
  GET_MESSAGE_REACTION(270),
  UPDATE_MESSAGE_LIMIT(341),
  DELETE_MESSAGES_BY_TIME(342),
  CLICK_BUTTON(343),
  UPDATE_MESSAGE_CONTENT(344),
  MARK_AS_UNREAD(345),
  SEARCH_MESSAGE_MULTI(346),
  GET_POLL_RESULT(347),
  UPDATE_DIALOG_RESTRICTED_MODE(348),
  /**
   * Numbering drops from 348 back to 81 at this point. Only the per-number switch and the
   * declaration order matter to the code, so these drops have no effect on lookups.
   */
  CREATE_GROUP(81),
  ADD_GROUP_MEMBERS(82),
  REMOVE_GROUP_MEMBERS(83),
  LEAVE_GROUP(84),
  UPGRADE_GROUP(85),
  UPDATE_GROUP(86),
  UPDATE_GROUP_ADMIN(87),
  UPDATE_GROUP_PERMISSION(88),
  GET_GROUP(89),
  LIST_GROUP_MEMBERS(90),
  LIST_GROUP_MEMBERS_BY_ID(91),
  LIST_MY_GROUPS(92),
  JOIN_GROUP_BY_TOKEN(93),
  LIST_COMMON_GROUPS(94),
  CREATE_INVITE_TOKEN(95),
  GET_GROUP_BY_TOKEN(96),
  UPDATE_GROUP_NICKNAME(97),
  LIST_RECENT_ACTIONS(98),
  /**
   * TRANSFER_GROUP_OWNER takes 99, and 100 is unassigned, so forNumber(100) returns null.
   */
  TRANSFER_GROUP_OWNER(99),
  LIST_AT_ALL_PERMITS(191),
  LIST_GROUPS(181),
  LIST_GROUP_MEMBER_UPDATES(182),
  DISMISS_GROUP(188),
  BLOCK_GROUP_MEMBERS(192),
  UNBLOCK_GROUP_MEMBERS(193),
  LIST_BLOCKED_GROUP_MEMBERS(194),
  LIST_MY_GROUP_MEMBER_PERMISSIONS(195),
  LIST_GROUP_MEMBER_PERMISSIONS(196),
  GET_GROUP_MEMBER_PERMISSIONS(209),
  UPDATE_MEMBER_PERMISSION(197),
  UPDATE_GROUP_MEMBER(198),
  LIST_RECENT_ACTIONS_V2(199),
  REFRESH_ANONYMOUS_IDENTITY(201),
  REFRESH_ALL_ANONYMOUS_IDENTITY(202),
  LIST_ANONYMOUS_IDENTITIES(204),
  SYNC_ANONYMOUS_SECRETS(205),
  LIST_PENDING_GROUP_MEMBERS(113),
  HANDLE_PENDING_GROUP_MEMBERS(114),
  LIST_ACTIVE_ANONYMOUS_IDENTITIES(115),
  LIST_PENDING_GROUP_MEMBER_UPDATES(116),
  READ_PENDING_GROUP_MEMBERS(117),
  LIST_GROUP_MEMBERS_BY_PAGE(118),
  GET_ONLINE_COUNT(119),
  SEARCH_GROUP_MEMBERS(120),
  /**
   * ENABLE_TOPIC_SUPPORT is numbered 358 but declared among constants in the 110s to 200s. Its
   * ordinal comes from this position, not from its number.
   */
  ENABLE_TOPIC_SUPPORT(358),
  UPLOAD_FILE(101),
  DOWNLOAD_FILE(102),
  DUPLICATE_FILE(108),
  LIST_POPULAR_PACKS(103),
  LIST_PACKS(104),
  LIST_TRENDING_PACKS(107),
  LIST_RECENT_STICKERS(220),
  UPDATE_RECENT_STICKERS(221),
  LIST_STICKERS(222),
  GET_STICKER_PACK(320),
  LIST_NEW_PACKS(327),
  UPLOAD_MULTIPART_FILE(105),
  COMPLETE_MULTIPART_FILE(106),
  UPLOAD_MULTIPART_FILE_MULTI(200),
  DELETE_FILE(208),
  /**
   * Numbers 109 and 110 belong to no constant, so REPORT_SPAM(111) comes right after
   * DUPLICATE_FILE(108) numerically.
   */
  REPORT_SPAM(111),
  HIDE_SPAM_BAR(112),
  LIST_PRIVACY_SETTINGS(121),
  UPDATE_PRIVACY_SETTING(122),
  LIST_BLOCKED_USERS(123),
  BLOCK_USER(124),
  UNBLOCK_USER(125),
  LIST_STICKER_PACKS(126),
  UPDATE_STICKER_PACKS(127),
  GET_DELETE_TIMER(128),
  UPDATE_DELETE_TIMER(129),
  EVAL_PRIVACY_SETTING(156),
  UPDATE_PRIVACY_FOR_USER(157),
  /**
   * Number 140 is unassigned, so the numbers go from RESET_VERIFICATION(139) to SEND_CALL(141).
   * Numbers 149 and 150 are likewise unassigned, just before GET_VERIFICATION_SETTING(151).
   */
  SEND_CALL(141),
  UPDATE_CALL_STATE(142),
  START_CALL(145),
  END_CALL(146),
  LIST_CALL_RECORDS(147),
  DELETE_CALL_RECORDS(148),
  GET_VERIFICATION_SETTING(151),
  VERIFY_EMAIL(152),
  VERIFY_PASSWORD(153),
  UPDATE_VERIFICATION_SETTING(154),
  VERIFY_EMAIL_BY_PHONE(155),
  ACTIVATE_FEATURE(171),
  ENABLE_FEATURE(172),
  DISABLE_FEATURE(173),
  LIST_FEATURES(174),
  LIST_SHARED_PREFERENCES(178),
  UPDATE_SHARED_PREFERENCES(179),
  UPDATE_SHARED_PREFERENCES_V2(180),
  UPDATE_LOCATION(203),
  CREATE_NOTE_NODE(210),
  DELETE_NOTE_NODE(211),
  UPDATE_NOTEBOOK(212),
  UPDATE_NOTE(213),
  MOVE_NOTE_NODE(214),
  LIST_NOTE_NODES(215),
  UPDATE_NOTEROOT(216),
  CREATE_NOTE_NODE_ID(217),
  SHARE_NOTE(218),
  ADD_SHARED_MEMBERS(219),
  REMOVE_SHARED_MEMBERS(224),
  CREATE_MEETING(231),
  MEETING_INVITE(232),
  REJECT_MEETING(233),
  JOIN_MEETING(234),
  LIST_ACTIVE_MEETINGS(235),
  UPDATE_MEETING(236),
  LIST_WALLPAPERS(241),
  SAVE_WALLPAPER(242),
  DELETE_WALLPAPER(243),
  GET_WALLPAPER(244),
  RESET_WALLPAPER(245),
  CREATE_MEETING_LINK(281),
  LIST_MEETING_LINKS(282),
  DELETE_MEETING_LINK(283),
  GET_MEETING_LINK(284),
  JOIN_MEETING_BY_LINK(285),
  DELETE_PENDING_ATTENDEES(286),
  RATE_MEETING(287),
  SCHEDULE_MESSAGE(291),
  LIST_SCHEDULED_MESSAGES(292),
  CREATE_OR_UPDATE_INVITE_TOKEN(301),
  LIST_INVITE_TOKENS(302),
  DELETE_INVITE_TOKENS(303),
  LIST_INVITEES_BY_TOKEN(304),
  CREATE_DRIVE_NODE_ID(311),
  CREATE_DRIVE_NODE(312),
  DELETE_DRIVE_NODES(313),
  MOVE_DRIVE_NODES(314),
  LIST_DRIVE_NODES(315),
  UPDATE_DRIVE_NODE(316),
  SHARE_DRIVE_FILE(317),
  LIST_TRENDING_CUSTOM_EMOJI_PACKS(321),
  LIST_CUSTOM_EMOJI_PACKS(322),
  GET_CUSTOM_EMOJI_PACK_BY_LINK(323),
  UPDATE_MY_CUSTOM_EMOJI_PACKS(324),
  LIST_MY_CUSTOM_EMOJI_PACKS(325),
  LIST_NEW_CUSTOM_EMOJI_PACKS(326),
  LIST_DIALOG_TAGS(331),
  CREATE_OR_UPDATE_TAG(332),
  UPDATE_TAGS_ON_DIALOG(333),
  UPDATE_TAGS_LIST(334),
  /**
   * Numbers 349 to 351, 355 and 359 belong to no constant, so the topic and quick-reply numbers
   * skip them.
   */
  CREATE_OR_UPDATE_TOPIC_CATEGORY(352),
  UPDATE_TOPIC_METADATA(353),
  DELETE_TOPIC_CATEGORY(354),
  DELETE_TOPIC(356),
  CREATE_TOPIC(357),
  UPDATE_TOPIC(360),
  LIST_QUICK_REPLIES(361),
  CREATE_OR_UPDATE_QUICK_REPLY(362),
  DELETE_QUICK_REPLY(363),
  CREATE_GROUPED_REPLY(364),
  /**
   * UNRECOGNIZED carries -1 only so the constructor has an argument. getNumber throws for it
   * instead of returning -1, and forNumber never returns it, since -1 has no case. Its ordinal is
   * the last one, one past the last real command.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * Each _VALUE constant repeats the number passed to the matching constructor, as a compile-time
   * int that can be used in int switch statements. Nothing in the code checks that a pair agrees.
   * Changing a number means editing the constructor argument, this constant and the case in
   * forNumber together.
   */
  public static final int UNKNOWN_COMMAND_VALUE = 0;
  public static final int INIT_CONNECTION_VALUE = 11;
  public static final int HEARTBEAT_VALUE = 12;
  public static final int AUTH_VALUE = 13;
  public static final int LIST_SERVERS_VALUE = 14;
  public static final int GET_TIME_VALUE = 15;
  public static final int KEEP_ALIVE_VALUE = 16;
  public static final int UPDATE_APP_LANG_VALUE = 17;
  public static final int PING_VALUE = 18;
  public static final int UPDATE_APP_SETTING_VALUE = 19;
  public static final int GET_CONN_CONFIG_VALUE = 20;
  /**
   * TEST_OS_PUSH_VALUE comes before PERF_PROBE_VALUE here, the opposite of the constant order
   * above. Static field order has no effect on any lookup, so only the numbers themselves need to
   * match.
   */
  public static final int TEST_OS_PUSH_VALUE = 9;
  public static final int PERF_PROBE_VALUE = 10;
  public static final int SEND_CODE_VALUE = 21;
  public static final int CHECK_ACCOUNT_VALUE = 22;
  public static final int CREATE_ACCOUNT_VALUE = 23;
  /**
   * These values continue the same pairing. For example, UNSET_PHONE_VALUE is 133, matching
   * UNSET_PHONE(133) and case 133 in forNumber.
   */
  public static final int UNSET_PHONE_VALUE = 133;
  public static final int DELETE_ACCOUNT_VALUE = 134;
  public static final int REFRESH_CAPTCHA_VALUE = 135;
  public static final int RESET_VERIFICATION_VALUE = 139;
  public static final int CHECK_LINK_TOKEN_VALUE = 24;
  public static final int PREPARE_LINK_VALUE = 25;
  public static final int LINK_DEVICE_VALUE = 27;
  public static final int REQUEST_PATCH_VALUE = 28;
  public static final int SEND_PATCH_VALUE = 29;
  public static final int DELETE_PATCH_VALUE = 30;
  public static final int GEN_LINK_TOKEN_VALUE = 131;
  public static final int CANCEL_LINK_VALUE = 132;
  public static final int ADD_SEALED_DEVICE_VALUE = 136;
  public static final int UPDATE_SEALED_DEVICE_VALUE = 137;
  public static final int GET_SEALED_DEVICE_DETAIL_VALUE = 138;
  public static final int GET_KEYS_VALUE = 31;
  public static final int GET_KEY_BUNDLE_VALUE = 32;
  public static final int GET_GROUP_KEY_BUNDLE_VALUE = 33;
  public static final int GET_DEVICE_KEY_BUNDLE_VALUE = 34;
  public static final int UPDATE_SKEY_VALUE = 35;
  public static final int GET_OKEY_RANGE_VALUE = 36;
  public static final int PUT_OKEYS_VALUE = 37;
  public static final int LIST_USERS_VALUE = 41;
  public static final int CHECK_IM_ID_VALUE = 42;
  public static final int UPDATE_USER_VALUE = 43;
  public static final int SET_OS_TOKEN_VALUE = 44;
  public static final int SEARCH_USER_VALUE = 45;
  public static final int LIST_DEVICES_VALUE = 46;
  public static final int UNLINK_DEVICE_VALUE = 47;
  public static final int GET_FULL_USER_VALUE = 50;
  public static final int GET_BY_IM_ID_VALUE = 143;
  public static final int UPDATE_PHONE_VALUE = 144;
  public static final int REPORT_ABUSE_VALUE = 271;
  public static final int UPDATE_EMAIL_VALUE = 272;
  public static final int UPDATE_DEVICE_PERMISSION_VALUE = 273;
  public static final int UPDATE_DEVICE_DELETE_TIMER_VALUE = 274;
  public static final int UPDATE_LAST_SEEN_VALUE = 48;
  public static final int LIST_LAST_SEEN_VALUE = 49;
  public static final int SET_LAST_SEEN_FOR_USER_VALUE = 175;
  public static final int LIST_LAST_SEEN_SETTINGS_VALUE = 176;
  public static final int UPDATE_FOCUS_VALUE = 263;
  public static final int LIST_CONTACTS_VALUE = 51;
  public static final int UPDATE_CONTACT_VALUE = 52;
  public static final int DELETE_CONTACT_VALUE = 53;
  public static final int UPDATE_CONTACT_PHOTO_VALUE = 60;
  public static final int TRY_ADD_CONTACT_VALUE = 54;
  public static final int SEND_CONTACT_REQUEST_VALUE = 55;
  public static final int LIST_CONTACT_REQUESTS_VALUE = 56;
  public static final int HANDLE_CONTACT_REQUEST_VALUE = 57;
  public static final int READ_CONTACT_REQUESTS_VALUE = 58;
  public static final int DELETE_CONTACT_REQUESTS_VALUE = 59;
  /**
   * This is 510, matching CANCEL_CONTACT_REQUEST(510), not a number in the 60s next to its
   * neighbours.
   */
  public static final int CANCEL_CONTACT_REQUEST_VALUE = 510;
  public static final int CREATE_DIALOG_VALUE = 61;
  public static final int LIST_DIALOGS_VALUE = 62;
  public static final int MUTE_DIALOG_VALUE = 63;
  public static final int PIN_DIALOG_VALUE = 64;
  public static final int SEND_MESSAGE_VALUE = 65;
  public static final int LIST_MESSAGES_VALUE = 66;
  public static final int SEND_DEVICE_MESSAGE_VALUE = 67;
  public static final int LIST_DEVICE_MESSAGES_VALUE = 68;
  public static final int UPDATE_DIALOG_KEY_VALUE = 69;
  public static final int SHARE_DIALOG_KEY_VALUE = 70;
  public static final int GET_MESSAGE_KEY_VER_VALUE = 71;
  public static final int CLEAR_DIALOG_VALUE = 72;
  public static final int ACK_MESSAGE_VALUE = 73;
  public static final int CONFIRM_MESSAGE_VALUE = 74;
  public static final int SET_TYPING_VALUE = 75;
  public static final int DELETE_MESSAGE_VALUE = 76;
  public static final int UPDATE_MESSAGE_DRAFT_VALUE = 77;
  public static final int CLEAN_ALL_MESSAGE_DRAFT_VALUE = 130;
  public static final int GET_KEY_RANGE_VALUE = 79;
  public static final int GET_DIALOG_VALUE = 80;
  public static final int CONFIRM_MENTION_VALUE = 161;
  public static final int SEARCH_MESSAGE_VALUE = 162;
  public static final int LIST_VISIBLE_MESSAGE_VALUE = 163;
  public static final int GET_MULTI_MESSAGES_VALUE = 164;
  public static final int LIST_LATEST_DIALOGS_VALUE = 165;
  public static final int UPDATE_PINNED_DIALOGS_ORDER_VALUE = 166;
  public static final int READ_MESSAGE_CONTENT_VALUE = 167;
  public static final int READ_ALL_VALUE = 168;
  public static final int DELETE_DIALOGS_VALUE = 169;
  public static final int ARCHIVE_DIALOG_VALUE = 177;
  public static final int UPDATE_SELF_DESTRUCT_TIME_VALUE = 183;
  public static final int EXPORT_MESSAGES_VALUE = 184;
  public static final int GET_EXPORT_TASK_STATE_VALUE = 185;
  public static final int CANCEL_EXPORT_TASK_VALUE = 225;
  public static final int PIN_MESSAGE_VALUE = 186;
  public static final int CLEAR_GROUP_CHAT_HISTORY_VALUE = 187;
  public static final int MUTE_DIALOG_MULTI_VALUE = 189;
  public static final int SEND_MESSAGE_MULTI_VALUE = 190;
  public static final int GET_FIRST_MESSAGE_AFTER_VALUE = 206;
  public static final int SYNC_HISTORY_MESSAGES_VALUE = 207;
  public static final int SCREEN_CAPTURE_VALUE = 223;
  public static final int LIST_DISCUSSIONS_VALUE = 226;
  public static final int UPDATE_DISCUSSION_VALUE = 227;
  public static final int DELETE_DISCUSSION_VALUE = 228;
  public static final int LIST_MESSAGES_BY_DISCUSSION_VALUE = 229;
  public static final int LIST_MESSAGES_BY_COUNT_VALUE = 230;
  public static final int LIST_DISCUSSIONS_BY_RANGE_VALUE = 261;
  public static final int LIST_RECEIPTS_VALUE = 251;
  public static final int SEND_RECEIPT_VALUE = 252;
  public static final int LIST_POLL_RESULTS_VALUE = 253;
  public static final int VOTE_VALUE = 254;
  public static final int END_POLL_VALUE = 255;
  public static final int LIST_VOTERS_VALUE = 256;
  public static final int REPORT_MESSAGES_VALUE = 257;
  public static final int LIST_RECEIPTS_BY_RANGE_VALUE = 258;
  public static final int DRAW_LOTTERY_VALUE = 259;
  public static final int GET_LOTTERY_DETAIL_VALUE = 260;
  public static final int LIST_LOTTERIES_VALUE = 262;
  public static final int SNOOZE_DIALOG_VALUE = 264;
  public static final int LIST_COMBINED_MESSAGES_VALUE = 265;
  public static final int LIST_OWNED_REACTIONS_VALUE = 266;
  public static final int SEND_REACTIONS_VALUE = 267;
  public static final int READ_REACTIONS_VALUE = 268;
  public static final int LIST_MESSAGE_REACTIONS_VALUE = 269;
  public static final int GET_MESSAGE_REACTION_VALUE = 270;
  public static final int UPDATE_MESSAGE_LIMIT_VALUE = 341;
  public static final int DELETE_MESSAGES_BY_TIME_VALUE = 342;
  public static final int CLICK_BUTTON_VALUE = 343;
  public static final int UPDATE_MESSAGE_CONTENT_VALUE = 344;
  public static final int MARK_AS_UNREAD_VALUE = 345;
  public static final int SEARCH_MESSAGE_MULTI_VALUE = 346;
  public static final int GET_POLL_RESULT_VALUE = 347;
  public static final int UPDATE_DIALOG_RESTRICTED_MODE_VALUE = 348;
  /**
   * The group constants go back to the 81 to 99 range, matching the constructor arguments from
   * CREATE_GROUP onward.
   */
  public static final int CREATE_GROUP_VALUE = 81;
  public static final int ADD_GROUP_MEMBERS_VALUE = 82;
  public static final int REMOVE_GROUP_MEMBERS_VALUE = 83;
  public static final int LEAVE_GROUP_VALUE = 84;
  public static final int UPGRADE_GROUP_VALUE = 85;
  public static final int UPDATE_GROUP_VALUE = 86;
  public static final int UPDATE_GROUP_ADMIN_VALUE = 87;
  public static final int UPDATE_GROUP_PERMISSION_VALUE = 88;
  public static final int GET_GROUP_VALUE = 89;
  public static final int LIST_GROUP_MEMBERS_VALUE = 90;
  public static final int LIST_GROUP_MEMBERS_BY_ID_VALUE = 91;
  public static final int LIST_MY_GROUPS_VALUE = 92;
  public static final int JOIN_GROUP_BY_TOKEN_VALUE = 93;
  public static final int LIST_COMMON_GROUPS_VALUE = 94;
  public static final int CREATE_INVITE_TOKEN_VALUE = 95;
  public static final int GET_GROUP_BY_TOKEN_VALUE = 96;
  public static final int UPDATE_GROUP_NICKNAME_VALUE = 97;
  public static final int LIST_RECENT_ACTIONS_VALUE = 98;
  public static final int TRANSFER_GROUP_OWNER_VALUE = 99;
  public static final int LIST_AT_ALL_PERMITS_VALUE = 191;
  public static final int LIST_GROUPS_VALUE = 181;
  public static final int LIST_GROUP_MEMBER_UPDATES_VALUE = 182;
  public static final int DISMISS_GROUP_VALUE = 188;
  public static final int BLOCK_GROUP_MEMBERS_VALUE = 192;
  public static final int UNBLOCK_GROUP_MEMBERS_VALUE = 193;
  public static final int LIST_BLOCKED_GROUP_MEMBERS_VALUE = 194;
  public static final int LIST_MY_GROUP_MEMBER_PERMISSIONS_VALUE = 195;
  public static final int LIST_GROUP_MEMBER_PERMISSIONS_VALUE = 196;
  public static final int GET_GROUP_MEMBER_PERMISSIONS_VALUE = 209;
  public static final int UPDATE_MEMBER_PERMISSION_VALUE = 197;
  public static final int UPDATE_GROUP_MEMBER_VALUE = 198;
  public static final int LIST_RECENT_ACTIONS_V2_VALUE = 199;
  public static final int REFRESH_ANONYMOUS_IDENTITY_VALUE = 201;
  public static final int REFRESH_ALL_ANONYMOUS_IDENTITY_VALUE = 202;
  public static final int LIST_ANONYMOUS_IDENTITIES_VALUE = 204;
  public static final int SYNC_ANONYMOUS_SECRETS_VALUE = 205;
  public static final int LIST_PENDING_GROUP_MEMBERS_VALUE = 113;
  public static final int HANDLE_PENDING_GROUP_MEMBERS_VALUE = 114;
  public static final int LIST_ACTIVE_ANONYMOUS_IDENTITIES_VALUE = 115;
  public static final int LIST_PENDING_GROUP_MEMBER_UPDATES_VALUE = 116;
  public static final int READ_PENDING_GROUP_MEMBERS_VALUE = 117;
  public static final int LIST_GROUP_MEMBERS_BY_PAGE_VALUE = 118;
  public static final int GET_ONLINE_COUNT_VALUE = 119;
  public static final int SEARCH_GROUP_MEMBERS_VALUE = 120;
  public static final int ENABLE_TOPIC_SUPPORT_VALUE = 358;
  public static final int UPLOAD_FILE_VALUE = 101;
  public static final int DOWNLOAD_FILE_VALUE = 102;
  public static final int DUPLICATE_FILE_VALUE = 108;
  public static final int LIST_POPULAR_PACKS_VALUE = 103;
  public static final int LIST_PACKS_VALUE = 104;
  public static final int LIST_TRENDING_PACKS_VALUE = 107;
  public static final int LIST_RECENT_STICKERS_VALUE = 220;
  public static final int UPDATE_RECENT_STICKERS_VALUE = 221;
  public static final int LIST_STICKERS_VALUE = 222;
  public static final int GET_STICKER_PACK_VALUE = 320;
  public static final int LIST_NEW_PACKS_VALUE = 327;
  public static final int UPLOAD_MULTIPART_FILE_VALUE = 105;
  public static final int COMPLETE_MULTIPART_FILE_VALUE = 106;
  public static final int UPLOAD_MULTIPART_FILE_MULTI_VALUE = 200;
  public static final int DELETE_FILE_VALUE = 208;
  public static final int REPORT_SPAM_VALUE = 111;
  public static final int HIDE_SPAM_BAR_VALUE = 112;
  public static final int LIST_PRIVACY_SETTINGS_VALUE = 121;
  public static final int UPDATE_PRIVACY_SETTING_VALUE = 122;
  public static final int LIST_BLOCKED_USERS_VALUE = 123;
  public static final int BLOCK_USER_VALUE = 124;
  public static final int UNBLOCK_USER_VALUE = 125;
  public static final int LIST_STICKER_PACKS_VALUE = 126;
  public static final int UPDATE_STICKER_PACKS_VALUE = 127;
  public static final int GET_DELETE_TIMER_VALUE = 128;
  public static final int UPDATE_DELETE_TIMER_VALUE = 129;
  public static final int EVAL_PRIVACY_SETTING_VALUE = 156;
  public static final int UPDATE_PRIVACY_FOR_USER_VALUE = 157;
  public static final int SEND_CALL_VALUE = 141;
  public static final int UPDATE_CALL_STATE_VALUE = 142;
  public static final int START_CALL_VALUE = 145;
  public static final int END_CALL_VALUE = 146;
  public static final int LIST_CALL_RECORDS_VALUE = 147;
  public static final int DELETE_CALL_RECORDS_VALUE = 148;
  public static final int GET_VERIFICATION_SETTING_VALUE = 151;
  public static final int VERIFY_EMAIL_VALUE = 152;
  public static final int VERIFY_PASSWORD_VALUE = 153;
  public static final int UPDATE_VERIFICATION_SETTING_VALUE = 154;
  public static final int VERIFY_EMAIL_BY_PHONE_VALUE = 155;
  public static final int ACTIVATE_FEATURE_VALUE = 171;
  public static final int ENABLE_FEATURE_VALUE = 172;
  public static final int DISABLE_FEATURE_VALUE = 173;
  public static final int LIST_FEATURES_VALUE = 174;
  public static final int LIST_SHARED_PREFERENCES_VALUE = 178;
  public static final int UPDATE_SHARED_PREFERENCES_VALUE = 179;
  public static final int UPDATE_SHARED_PREFERENCES_V2_VALUE = 180;
  public static final int UPDATE_LOCATION_VALUE = 203;
  public static final int CREATE_NOTE_NODE_VALUE = 210;
  public static final int DELETE_NOTE_NODE_VALUE = 211;
  public static final int UPDATE_NOTEBOOK_VALUE = 212;
  public static final int UPDATE_NOTE_VALUE = 213;
  public static final int MOVE_NOTE_NODE_VALUE = 214;
  public static final int LIST_NOTE_NODES_VALUE = 215;
  public static final int UPDATE_NOTEROOT_VALUE = 216;
  public static final int CREATE_NOTE_NODE_ID_VALUE = 217;
  public static final int SHARE_NOTE_VALUE = 218;
  public static final int ADD_SHARED_MEMBERS_VALUE = 219;
  public static final int REMOVE_SHARED_MEMBERS_VALUE = 224;
  public static final int CREATE_MEETING_VALUE = 231;
  public static final int MEETING_INVITE_VALUE = 232;
  public static final int REJECT_MEETING_VALUE = 233;
  public static final int JOIN_MEETING_VALUE = 234;
  public static final int LIST_ACTIVE_MEETINGS_VALUE = 235;
  public static final int UPDATE_MEETING_VALUE = 236;
  public static final int LIST_WALLPAPERS_VALUE = 241;
  public static final int SAVE_WALLPAPER_VALUE = 242;
  public static final int DELETE_WALLPAPER_VALUE = 243;
  public static final int GET_WALLPAPER_VALUE = 244;
  public static final int RESET_WALLPAPER_VALUE = 245;
  public static final int CREATE_MEETING_LINK_VALUE = 281;
  public static final int LIST_MEETING_LINKS_VALUE = 282;
  public static final int DELETE_MEETING_LINK_VALUE = 283;
  public static final int GET_MEETING_LINK_VALUE = 284;
  public static final int JOIN_MEETING_BY_LINK_VALUE = 285;
  public static final int DELETE_PENDING_ATTENDEES_VALUE = 286;
  public static final int RATE_MEETING_VALUE = 287;
  public static final int SCHEDULE_MESSAGE_VALUE = 291;
  public static final int LIST_SCHEDULED_MESSAGES_VALUE = 292;
  public static final int CREATE_OR_UPDATE_INVITE_TOKEN_VALUE = 301;
  public static final int LIST_INVITE_TOKENS_VALUE = 302;
  public static final int DELETE_INVITE_TOKENS_VALUE = 303;
  public static final int LIST_INVITEES_BY_TOKEN_VALUE = 304;
  public static final int CREATE_DRIVE_NODE_ID_VALUE = 311;
  public static final int CREATE_DRIVE_NODE_VALUE = 312;
  public static final int DELETE_DRIVE_NODES_VALUE = 313;
  public static final int MOVE_DRIVE_NODES_VALUE = 314;
  public static final int LIST_DRIVE_NODES_VALUE = 315;
  public static final int UPDATE_DRIVE_NODE_VALUE = 316;
  public static final int SHARE_DRIVE_FILE_VALUE = 317;
  public static final int LIST_TRENDING_CUSTOM_EMOJI_PACKS_VALUE = 321;
  public static final int LIST_CUSTOM_EMOJI_PACKS_VALUE = 322;
  public static final int GET_CUSTOM_EMOJI_PACK_BY_LINK_VALUE = 323;
  public static final int UPDATE_MY_CUSTOM_EMOJI_PACKS_VALUE = 324;
  public static final int LIST_MY_CUSTOM_EMOJI_PACKS_VALUE = 325;
  public static final int LIST_NEW_CUSTOM_EMOJI_PACKS_VALUE = 326;
  public static final int LIST_DIALOG_TAGS_VALUE = 331;
  public static final int CREATE_OR_UPDATE_TAG_VALUE = 332;
  public static final int UPDATE_TAGS_ON_DIALOG_VALUE = 333;
  public static final int UPDATE_TAGS_LIST_VALUE = 334;
  public static final int CREATE_OR_UPDATE_TOPIC_CATEGORY_VALUE = 352;
  public static final int UPDATE_TOPIC_METADATA_VALUE = 353;
  public static final int DELETE_TOPIC_CATEGORY_VALUE = 354;
  public static final int DELETE_TOPIC_VALUE = 356;
  public static final int CREATE_TOPIC_VALUE = 357;
  public static final int UPDATE_TOPIC_VALUE = 360;
  public static final int LIST_QUICK_REPLIES_VALUE = 361;
  public static final int CREATE_OR_UPDATE_QUICK_REPLY_VALUE = 362;
  public static final int DELETE_QUICK_REPLY_VALUE = 363;
  public static final int CREATE_GROUPED_REPLY_VALUE = 364;


  /**
   * Returns the number stored by the constructor, except for UNRECOGNIZED. Its stored -1 is not a
   * real wire number, so that case throws IllegalArgumentException instead. For example,
   * PING.getNumber() returns 18, and UNRECOGNIZED.getNumber() throws before reaching the return.
   */
  public final int getNumber() {
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    // Reached only by declared commands, so the result is always one of the numbers that has a
    // case in forNumber.
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static Command valueOf(int value) {
    // Delegates unchanged, so it returns the same constant or null for every input as forNumber
    // does. For example, valueOf(12) is HEARTBEAT and valueOf(26) is null.
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static Command forNumber(int value) {
    // Decodes a wire number by direct case match, with one case per real constant, each repeating
    // that constant's constructor argument. A constant added above without a case here would
    // encode but never decode: forNumber would return null for its number. Java rejects duplicate
    // case labels at compile time, so no number can map to two constants here.
    switch (value) {
      // Zero decodes to UNKNOWN_COMMAND, not null. A message whose command is absent or zero still
      // yields a constant.
      case 0: return UNKNOWN_COMMAND;
      case 11: return INIT_CONNECTION;
      case 12: return HEARTBEAT;
      case 13: return AUTH;
      case 14: return LIST_SERVERS;
      case 15: return GET_TIME;
      case 16: return KEEP_ALIVE;
      case 17: return UPDATE_APP_LANG;
      case 18: return PING;
      case 19: return UPDATE_APP_SETTING;
      case 20: return GET_CONN_CONFIG;
      // Cases 9 and 10 come in value-constant order, not declaration order. Case order in a switch
      // does not affect the result.
      case 9: return TEST_OS_PUSH;
      case 10: return PERF_PROBE;
      case 21: return SEND_CODE;
      case 22: return CHECK_ACCOUNT;
      case 23: return CREATE_ACCOUNT;
      case 133: return UNSET_PHONE;
      case 134: return DELETE_ACCOUNT;
      case 135: return REFRESH_CAPTCHA;
      case 139: return RESET_VERIFICATION;
      case 24: return CHECK_LINK_TOKEN;
      case 25: return PREPARE_LINK;
      case 27: return LINK_DEVICE;
      case 28: return REQUEST_PATCH;
      case 29: return SEND_PATCH;
      case 30: return DELETE_PATCH;
      case 131: return GEN_LINK_TOKEN;
      case 132: return CANCEL_LINK;
      case 136: return ADD_SEALED_DEVICE;
      case 137: return UPDATE_SEALED_DEVICE;
      case 138: return GET_SEALED_DEVICE_DETAIL;
      case 31: return GET_KEYS;
      case 32: return GET_KEY_BUNDLE;
      case 33: return GET_GROUP_KEY_BUNDLE;
      case 34: return GET_DEVICE_KEY_BUNDLE;
      case 35: return UPDATE_SKEY;
      case 36: return GET_OKEY_RANGE;
      case 37: return PUT_OKEYS;
      case 41: return LIST_USERS;
      case 42: return CHECK_IM_ID;
      case 43: return UPDATE_USER;
      case 44: return SET_OS_TOKEN;
      case 45: return SEARCH_USER;
      case 46: return LIST_DEVICES;
      case 47: return UNLINK_DEVICE;
      case 50: return GET_FULL_USER;
      case 143: return GET_BY_IM_ID;
      case 144: return UPDATE_PHONE;
      case 271: return REPORT_ABUSE;
      case 272: return UPDATE_EMAIL;
      case 273: return UPDATE_DEVICE_PERMISSION;
      case 274: return UPDATE_DEVICE_DELETE_TIMER;
      case 48: return UPDATE_LAST_SEEN;
      case 49: return LIST_LAST_SEEN;
      case 175: return SET_LAST_SEEN_FOR_USER;
      case 176: return LIST_LAST_SEEN_SETTINGS;
      case 263: return UPDATE_FOCUS;
      case 51: return LIST_CONTACTS;
      case 52: return UPDATE_CONTACT;
      case 53: return DELETE_CONTACT;
      case 60: return UPDATE_CONTACT_PHOTO;
      case 54: return TRY_ADD_CONTACT;
      case 55: return SEND_CONTACT_REQUEST;
      case 56: return LIST_CONTACT_REQUESTS;
      case 57: return HANDLE_CONTACT_REQUEST;
      case 58: return READ_CONTACT_REQUESTS;
      case 59: return DELETE_CONTACT_REQUESTS;
      // 510 has its own case even though its neighbours are in the 50s and 60s. forNumber(510)
      // returns CANCEL_CONTACT_REQUEST.
      case 510: return CANCEL_CONTACT_REQUEST;
      case 61: return CREATE_DIALOG;
      case 62: return LIST_DIALOGS;
      case 63: return MUTE_DIALOG;
      case 64: return PIN_DIALOG;
      case 65: return SEND_MESSAGE;
      case 66: return LIST_MESSAGES;
      case 67: return SEND_DEVICE_MESSAGE;
      case 68: return LIST_DEVICE_MESSAGES;
      case 69: return UPDATE_DIALOG_KEY;
      case 70: return SHARE_DIALOG_KEY;
      case 71: return GET_MESSAGE_KEY_VER;
      case 72: return CLEAR_DIALOG;
      case 73: return ACK_MESSAGE;
      case 74: return CONFIRM_MESSAGE;
      case 75: return SET_TYPING;
      case 76: return DELETE_MESSAGE;
      case 77: return UPDATE_MESSAGE_DRAFT;
      case 130: return CLEAN_ALL_MESSAGE_DRAFT;
      case 79: return GET_KEY_RANGE;
      case 80: return GET_DIALOG;
      case 161: return CONFIRM_MENTION;
      case 162: return SEARCH_MESSAGE;
      case 163: return LIST_VISIBLE_MESSAGE;
      case 164: return GET_MULTI_MESSAGES;
      case 165: return LIST_LATEST_DIALOGS;
      case 166: return UPDATE_PINNED_DIALOGS_ORDER;
      case 167: return READ_MESSAGE_CONTENT;
      case 168: return READ_ALL;
      case 169: return DELETE_DIALOGS;
      case 177: return ARCHIVE_DIALOG;
      case 183: return UPDATE_SELF_DESTRUCT_TIME;
      case 184: return EXPORT_MESSAGES;
      case 185: return GET_EXPORT_TASK_STATE;
      case 225: return CANCEL_EXPORT_TASK;
      case 186: return PIN_MESSAGE;
      case 187: return CLEAR_GROUP_CHAT_HISTORY;
      case 189: return MUTE_DIALOG_MULTI;
      case 190: return SEND_MESSAGE_MULTI;
      case 206: return GET_FIRST_MESSAGE_AFTER;
      case 207: return SYNC_HISTORY_MESSAGES;
      case 223: return SCREEN_CAPTURE;
      case 226: return LIST_DISCUSSIONS;
      case 227: return UPDATE_DISCUSSION;
      case 228: return DELETE_DISCUSSION;
      case 229: return LIST_MESSAGES_BY_DISCUSSION;
      case 230: return LIST_MESSAGES_BY_COUNT;
      case 261: return LIST_DISCUSSIONS_BY_RANGE;
      case 251: return LIST_RECEIPTS;
      case 252: return SEND_RECEIPT;
      case 253: return LIST_POLL_RESULTS;
      case 254: return VOTE;
      case 255: return END_POLL;
      case 256: return LIST_VOTERS;
      case 257: return REPORT_MESSAGES;
      case 258: return LIST_RECEIPTS_BY_RANGE;
      case 259: return DRAW_LOTTERY;
      case 260: return GET_LOTTERY_DETAIL;
      case 262: return LIST_LOTTERIES;
      case 264: return SNOOZE_DIALOG;
      case 265: return LIST_COMBINED_MESSAGES;
      case 266: return LIST_OWNED_REACTIONS;
      case 267: return SEND_REACTIONS;
      case 268: return READ_REACTIONS;
      case 269: return LIST_MESSAGE_REACTIONS;
      case 270: return GET_MESSAGE_REACTION;
      case 341: return UPDATE_MESSAGE_LIMIT;
      case 342: return DELETE_MESSAGES_BY_TIME;
      case 343: return CLICK_BUTTON;
      case 344: return UPDATE_MESSAGE_CONTENT;
      case 345: return MARK_AS_UNREAD;
      case 346: return SEARCH_MESSAGE_MULTI;
      case 347: return GET_POLL_RESULT;
      case 348: return UPDATE_DIALOG_RESTRICTED_MODE;
      case 81: return CREATE_GROUP;
      case 82: return ADD_GROUP_MEMBERS;
      case 83: return REMOVE_GROUP_MEMBERS;
      case 84: return LEAVE_GROUP;
      case 85: return UPGRADE_GROUP;
      case 86: return UPDATE_GROUP;
      case 87: return UPDATE_GROUP_ADMIN;
      case 88: return UPDATE_GROUP_PERMISSION;
      case 89: return GET_GROUP;
      case 90: return LIST_GROUP_MEMBERS;
      case 91: return LIST_GROUP_MEMBERS_BY_ID;
      case 92: return LIST_MY_GROUPS;
      case 93: return JOIN_GROUP_BY_TOKEN;
      case 94: return LIST_COMMON_GROUPS;
      case 95: return CREATE_INVITE_TOKEN;
      case 96: return GET_GROUP_BY_TOKEN;
      case 97: return UPDATE_GROUP_NICKNAME;
      case 98: return LIST_RECENT_ACTIONS;
      case 99: return TRANSFER_GROUP_OWNER;
      case 191: return LIST_AT_ALL_PERMITS;
      case 181: return LIST_GROUPS;
      case 182: return LIST_GROUP_MEMBER_UPDATES;
      case 188: return DISMISS_GROUP;
      case 192: return BLOCK_GROUP_MEMBERS;
      case 193: return UNBLOCK_GROUP_MEMBERS;
      case 194: return LIST_BLOCKED_GROUP_MEMBERS;
      case 195: return LIST_MY_GROUP_MEMBER_PERMISSIONS;
      case 196: return LIST_GROUP_MEMBER_PERMISSIONS;
      case 209: return GET_GROUP_MEMBER_PERMISSIONS;
      case 197: return UPDATE_MEMBER_PERMISSION;
      case 198: return UPDATE_GROUP_MEMBER;
      case 199: return LIST_RECENT_ACTIONS_V2;
      case 201: return REFRESH_ANONYMOUS_IDENTITY;
      case 202: return REFRESH_ALL_ANONYMOUS_IDENTITY;
      case 204: return LIST_ANONYMOUS_IDENTITIES;
      case 205: return SYNC_ANONYMOUS_SECRETS;
      case 113: return LIST_PENDING_GROUP_MEMBERS;
      case 114: return HANDLE_PENDING_GROUP_MEMBERS;
      case 115: return LIST_ACTIVE_ANONYMOUS_IDENTITIES;
      case 116: return LIST_PENDING_GROUP_MEMBER_UPDATES;
      case 117: return READ_PENDING_GROUP_MEMBERS;
      case 118: return LIST_GROUP_MEMBERS_BY_PAGE;
      case 119: return GET_ONLINE_COUNT;
      case 120: return SEARCH_GROUP_MEMBERS;
      case 358: return ENABLE_TOPIC_SUPPORT;
      case 101: return UPLOAD_FILE;
      case 102: return DOWNLOAD_FILE;
      case 108: return DUPLICATE_FILE;
      case 103: return LIST_POPULAR_PACKS;
      case 104: return LIST_PACKS;
      case 107: return LIST_TRENDING_PACKS;
      case 220: return LIST_RECENT_STICKERS;
      case 221: return UPDATE_RECENT_STICKERS;
      case 222: return LIST_STICKERS;
      case 320: return GET_STICKER_PACK;
      case 327: return LIST_NEW_PACKS;
      case 105: return UPLOAD_MULTIPART_FILE;
      case 106: return COMPLETE_MULTIPART_FILE;
      case 200: return UPLOAD_MULTIPART_FILE_MULTI;
      case 208: return DELETE_FILE;
      case 111: return REPORT_SPAM;
      case 112: return HIDE_SPAM_BAR;
      case 121: return LIST_PRIVACY_SETTINGS;
      case 122: return UPDATE_PRIVACY_SETTING;
      case 123: return LIST_BLOCKED_USERS;
      case 124: return BLOCK_USER;
      case 125: return UNBLOCK_USER;
      case 126: return LIST_STICKER_PACKS;
      case 127: return UPDATE_STICKER_PACKS;
      case 128: return GET_DELETE_TIMER;
      case 129: return UPDATE_DELETE_TIMER;
      case 156: return EVAL_PRIVACY_SETTING;
      case 157: return UPDATE_PRIVACY_FOR_USER;
      case 141: return SEND_CALL;
      case 142: return UPDATE_CALL_STATE;
      case 145: return START_CALL;
      case 146: return END_CALL;
      case 147: return LIST_CALL_RECORDS;
      case 148: return DELETE_CALL_RECORDS;
      case 151: return GET_VERIFICATION_SETTING;
      case 152: return VERIFY_EMAIL;
      case 153: return VERIFY_PASSWORD;
      case 154: return UPDATE_VERIFICATION_SETTING;
      case 155: return VERIFY_EMAIL_BY_PHONE;
      case 171: return ACTIVATE_FEATURE;
      case 172: return ENABLE_FEATURE;
      case 173: return DISABLE_FEATURE;
      case 174: return LIST_FEATURES;
      case 178: return LIST_SHARED_PREFERENCES;
      case 179: return UPDATE_SHARED_PREFERENCES;
      case 180: return UPDATE_SHARED_PREFERENCES_V2;
      case 203: return UPDATE_LOCATION;
      case 210: return CREATE_NOTE_NODE;
      case 211: return DELETE_NOTE_NODE;
      case 212: return UPDATE_NOTEBOOK;
      case 213: return UPDATE_NOTE;
      case 214: return MOVE_NOTE_NODE;
      case 215: return LIST_NOTE_NODES;
      case 216: return UPDATE_NOTEROOT;
      case 217: return CREATE_NOTE_NODE_ID;
      case 218: return SHARE_NOTE;
      case 219: return ADD_SHARED_MEMBERS;
      case 224: return REMOVE_SHARED_MEMBERS;
      case 231: return CREATE_MEETING;
      case 232: return MEETING_INVITE;
      case 233: return REJECT_MEETING;
      case 234: return JOIN_MEETING;
      case 235: return LIST_ACTIVE_MEETINGS;
      case 236: return UPDATE_MEETING;
      case 241: return LIST_WALLPAPERS;
      case 242: return SAVE_WALLPAPER;
      case 243: return DELETE_WALLPAPER;
      case 244: return GET_WALLPAPER;
      case 245: return RESET_WALLPAPER;
      case 281: return CREATE_MEETING_LINK;
      case 282: return LIST_MEETING_LINKS;
      case 283: return DELETE_MEETING_LINK;
      case 284: return GET_MEETING_LINK;
      case 285: return JOIN_MEETING_BY_LINK;
      case 286: return DELETE_PENDING_ATTENDEES;
      case 287: return RATE_MEETING;
      case 291: return SCHEDULE_MESSAGE;
      case 292: return LIST_SCHEDULED_MESSAGES;
      case 301: return CREATE_OR_UPDATE_INVITE_TOKEN;
      case 302: return LIST_INVITE_TOKENS;
      case 303: return DELETE_INVITE_TOKENS;
      case 304: return LIST_INVITEES_BY_TOKEN;
      case 311: return CREATE_DRIVE_NODE_ID;
      case 312: return CREATE_DRIVE_NODE;
      case 313: return DELETE_DRIVE_NODES;
      case 314: return MOVE_DRIVE_NODES;
      case 315: return LIST_DRIVE_NODES;
      case 316: return UPDATE_DRIVE_NODE;
      case 317: return SHARE_DRIVE_FILE;
      case 321: return LIST_TRENDING_CUSTOM_EMOJI_PACKS;
      case 322: return LIST_CUSTOM_EMOJI_PACKS;
      case 323: return GET_CUSTOM_EMOJI_PACK_BY_LINK;
      case 324: return UPDATE_MY_CUSTOM_EMOJI_PACKS;
      case 325: return LIST_MY_CUSTOM_EMOJI_PACKS;
      case 326: return LIST_NEW_CUSTOM_EMOJI_PACKS;
      case 331: return LIST_DIALOG_TAGS;
      case 332: return CREATE_OR_UPDATE_TAG;
      case 333: return UPDATE_TAGS_ON_DIALOG;
      case 334: return UPDATE_TAGS_LIST;
      case 352: return CREATE_OR_UPDATE_TOPIC_CATEGORY;
      case 353: return UPDATE_TOPIC_METADATA;
      case 354: return DELETE_TOPIC_CATEGORY;
      case 356: return DELETE_TOPIC;
      case 357: return CREATE_TOPIC;
      case 360: return UPDATE_TOPIC;
      case 361: return LIST_QUICK_REPLIES;
      case 362: return CREATE_OR_UPDATE_QUICK_REPLY;
      case 363: return DELETE_QUICK_REPLY;
      case 364: return CREATE_GROUPED_REPLY;
      // Every number with no case lands here and gets null, including gaps such as 26 or 100,
      // negatives such as -1, and anything above 510. Callers must check for null. This method
      // never returns UNRECOGNIZED.
      default: return null;
    }
  }

  /**
   * Returns the single shared map instance, not a new one, so callers that hold it see the same
   * lookups as forNumber.
   */
  public static com.google.protobuf.Internal.EnumLiteMap<Command>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * An anonymous EnumLiteMap with no state of its own. The protobuf runtime can turn numbers into
   * constants through this interface without calling Command directly, and every lookup goes
   * through forNumber.
   */
  private static final com.google.protobuf.Internal.EnumLiteMap<
      Command> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<Command>() {
          // Keeps forNumber's null result for unknown numbers. Any caller can use that null to
          // tell an unrecognised number from a known command.
          public Command findValueByNumber(int number) {
            return Command.forNumber(number);
          }
        };

  /**
   * Finds this constant's descriptor entry by position rather than by number, so it depends on
   * declaration order matching the descriptor's value order.
   */
  public final com.google.protobuf.Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    // Uses ordinal(), not the wire number, as the list index. For example, PERF_PROBE has ordinal
    // 11, so it reads the twelfth descriptor value even though its number is 10. Reordering the
    // constants without the same change in the descriptor would return the wrong descriptor entry.
    return getDescriptor().getValues().get(ordinal());
  }
  public final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptorForType() {
    // Every constant shares the one enum-type descriptor, so this just forwards to the static
    // getDescriptor.
    return getDescriptor();
  }
  public static final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptor() {
    // Takes the first enum type listed in CommonCodeProto's file descriptor. This depends on
    // Command staying at position zero among that file's enum types. If another enum were listed
    // before it, every descriptor lookup here would refer to that enum instead.
    return CommonCodeProto.getDescriptor().getEnumTypes().get(0);
  }

  /**
   * Caches values() once, because each call to values() builds a new array. The array is ordered
   * by ordinal, which is the order valueOf(EnumValueDescriptor) indexes into.
   */
  private static final Command[] VALUES = values();

  /**
   * Maps a descriptor value back to a constant by its position, the reverse of getValueDescriptor.
   * It rejects descriptors from other enum types and maps index -1 to UNRECOGNIZED.
   */
  public static Command valueOf(
      com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
    // Compares the descriptor's type by reference with this enum's descriptor. A value from any
    // other enum, even one with matching names or numbers, throws IllegalArgumentException instead
    // of being mapped to a position that means something else there.
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // An index of -1 marks a value the descriptor does not list. Returning UNRECOGNIZED here keeps
    // -1 from reaching the array access below, where it would throw
    // ArrayIndexOutOfBoundsException.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    // Treats the descriptor index as an ordinal, which holds only while the declaration order
    // matches the descriptor. For example, index 12 returns TEST_OS_PUSH, whose number is 9.
    return VALUES[desc.getIndex()];
  }

  /**
   * Holds the wire number given in each constant's declaration. It is final, so it never changes
   * after construction, and getNumber reads it for every real command.
   */
  private final int value;

  /**
   * Called once per constant, with the number written in its declaration. It stores the number as
   * given, without checking it against the _VALUE constants or the forNumber cases.
   */
  private Command(int value) {
    this.value = value;
  }

  // @@protoc_insertion_point(enum_scope:im.Command)
}
