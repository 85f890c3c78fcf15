/*
 * Static helpers that sit between the chat layer's ImContentData and DefaultImplMessage beans and
 * the protobuf Message and Content types. They convert a first content entry to and from protobuf,
 * build signed Message objects for secured messages, and decide whether incoming protobuf messages
 * are valid, shown, combined or discussion messages. A second group scans message text for email,
 * hashtag, IM-id mention, phone and URL entities, drops entities that meet monospace spans, and
 * sorts message lists by server id or time. Other helpers build preview, summary and searchable
 * strings from a message's type, caption and content bean, and convert between org.json values and
 * plain maps and lists.
 */
package com.im.chat.message;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LinkPatterns;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StringUtils2;
import com.zenlenix.utils.TimeUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.base.CallResourceHelper;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.MsgTypeTexts;
import com.im.chat.message.imMsgCenter.EventManage.SignalEventHandle;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.model.IMAntiSpamOption;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.signal.SignalEvents;
import com.im.chat.signal.SignalException;
import com.im.chat.signal.SignalManager;
import com.im.chat.signal.core.SignalEventListener;
import com.im.common.string.LinkHandler;
import com.im.common.string.TextHelper;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.model.ServerData.ServerData_messageBean;
import com.im.model.message.ImContentData;
import com.util.GsonHelper;

import im.AnimatedSticker;
import im.Message;
import im.content.Audio;
import im.content.Card;
import im.content.Content;
import im.content.File;
import im.content.FileInfo;
import im.content.FileThumb;
import im.content.Image;
import im.content.InlineKeyboardButton;
import im.content.InlineKeyboardButtonRow;
import im.content.Location;
import im.content.Lottery;
import im.content.MeetingInvite;
import im.content.Poll;
import im.content.Sticker;
import im.content.SystemAlert;
import im.content.Text;
import im.content.TextEntity;
import im.content.Video;
import im.content.Voice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so its helpers keep no state between calls; the only
 * state they touch lives in the beans and lists passed in, which several methods change in place.
 */
public class ImMessageUtils {

    /**
     * Returns the content of the first entry when json parses as ImContentData with at least one
     * entry. Otherwise json comes back unchanged, and parse or access failures are swallowed.
     */
    public static String extractPlainContent(String json) {
        // Stays null when Gson throws on malformed input, so the check below fails and the method
        // falls through to returning json unchanged.
        ImContentData contentData = null;
        try{
            contentData = GsonHelper.getInstance().fromJson(json, ImContentData.class);
        }catch(Exception ignored){}
        // getData() may be null after a successful parse; the NullPointerException from chaining
        // on it is caught here and also yields json.
        try {
            if (contentData != null && contentData.getData().getContent() != null && contentData.getData().getContent().size() > 0) {
                // Example: if the parsed content list holds two entries whose content is "hi" and
                // "yo", the result is "hi"; the second entry is never read.
                return contentData.getData().getContent().get(0).getContent();
            }
        }catch( Exception e ){
            return json;
        }
        return json;
    }

    /**
     * Writes one error-level log line per message and then a blank separator line. Each message
     * needs a non-null caption bean, and the conversation router must return a conversation for
     * the chosen dialog, because neither result is checked before use.
     */
    public static void logMessages(List<DefaultImplMessage> messages) {
        if (messages != null) {
            for (DefaultImplMessage msg : messages) {
                // getTime() is boxed to Long and formatted as epoch milliseconds, which
                // DateFormat.format(Object) accepts for any Number. The chat name is looked up for
                // the current user under referenceDialogId when that is set, otherwise under
                // dialogId.
                LogUtils.error(ImMessageUtils.class.getSimpleName(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(msg.getTime())) + " --- msgId=" + msg.getMsgServerId() + ", caption=" + msg.getCaptionBean().getContent() + " --- , chat=" + ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(TextUtils.isEmpty(msg.getReferenceDialogId()) ? msg.getDialogId() : msg.getReferenceDialogId(), true).getDisplayName());
            }
        }
        // The separator is written even when messages is null, so an empty call still leaves one
        // blank log entry.
        LogUtils.error("MsgHandleUtils.class.getSimpleName()", "\n\n");
    }

    /**
     * Gathers the message of each bean in list order and hands them to logMessages; a null list
     * logs nothing at all, not even the separator line.
     */
    public static void logVideoImageMessages(List<VideoImageBean> beans) {
        if (beans != null) {
            ArrayList messages = new ArrayList();
            for (VideoImageBean item : beans) {
                messages.add(item.getMsg());
            }
            logMessages(messages);
        }
    }

    /**
     * Clears disablePreview on the first URL or HYPERLINK entity whose offset equals the preview's
     * start index, then stops. Nothing changes when the preview is disabled, when either argument
     * is null, or when no such entity starts at that index. Example: mStartIndex 6 with URL
     * entities at offsets 0 and 6 touches only the one at 6.
     */
    public static void enableLinkPreview(LinkPreviewInfo linkPreviewInfo, List<ImContentData.InnerTextEntity> entities) {
        if (linkPreviewInfo != null && !linkPreviewInfo.mIsDisable && entities != null) {
            for (ImContentData.InnerTextEntity entity : entities) {
                if ((entity.type != TextEntity.Type.URL && entity.type != TextEntity.Type.HYPERLINK) || entity.offset != linkPreviewInfo.mStartIndex) {
                    continue;
                }
                // Only the flag is changed; offset, length and type keep their values, and later
                // entities at the same offset are left untouched.
                entity.disablePreview = false;
                return;
            }
        }
    }

    /**
     * Sorts in place by msgServerId, then subId. descending = true gives descending order and false
     * ascending. Null or empty lists are left as they are.
     */
    public static void sortByMsgServerId(List<DefaultImplMessage> messages, final boolean descending) {
        if (messages != null && messages.size() > 0) {
            // Collections.sort is stable, so messages that compare as 0 keep their input order.
            Collections.sort(messages, new Comparator<DefaultImplMessage>() {
                @Override
                public int compare(DefaultImplMessage defaultImplMessage, DefaultImplMessage defaultImplMessage2) {
                    // When descending is set the two operands are swapped, which reverses the order.
                    DefaultImplMessage defaultImplMessage3 = descending ? defaultImplMessage2 : defaultImplMessage;
                    if (!descending) {
                        defaultImplMessage = defaultImplMessage2;
                    }
                    // Server ids decide first; subId only breaks ties within one server id.
                    // Example with descending false: 5/sub 2 against 5/sub 1 gives 1, so 5/1 sorts
                    // before 5/2.
                    if (defaultImplMessage3.getMsgServerId() == defaultImplMessage.getMsgServerId()) {
                        if (defaultImplMessage3.getSubId() == defaultImplMessage.getSubId()) {
                            return 0;
                        }
                        // Equal subIds returned above, so the difference here is nonzero and only
                        // its sign picks -1 or 1.
                        return defaultImplMessage3.getSubId() - defaultImplMessage.getSubId() <= 0 ? -1 : 1;
                    } else if (defaultImplMessage3.getMsgServerId() - defaultImplMessage.getMsgServerId() <= 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Sorts in place by time, breaking ties with msgServerId and then subId. descending = true gives
     * descending order.
     */
    public static void sortByTime(List<DefaultImplMessage> messages, final boolean descending) {
        if (messages != null && messages.size() > 0) {
            Collections.sort(messages, new Comparator<DefaultImplMessage>() {
                @Override
                public int compare(DefaultImplMessage defaultImplMessage, DefaultImplMessage defaultImplMessage2) {
                    // Same operand swap as in sortByMsgServerId: with descending set, the second
                    // argument is compared against the first.
                    DefaultImplMessage defaultImplMessage3 = descending ? defaultImplMessage2 : defaultImplMessage;
                    if (!descending) {
                        defaultImplMessage = defaultImplMessage2;
                    }
                    // Time decides first. Example with descending true: times 100 and 200 compare
                    // the second message (200) against the first (100), giving 1, so the message
                    // at 200 sorts first.
                    if (defaultImplMessage3.getTime() != defaultImplMessage.getTime()) {
                        return defaultImplMessage3.getTime() - defaultImplMessage.getTime() <= 0 ? -1 : 1;
                    }
                    // Messages with equal time fall back to the server id and then subId order
                    // used by sortByMsgServerId.
                    if (defaultImplMessage3.getMsgServerId() == defaultImplMessage.getMsgServerId()) {
                        if (defaultImplMessage3.getSubId() == defaultImplMessage.getSubId()) {
                            return 0;
                        }
                        return defaultImplMessage3.getSubId() - defaultImplMessage.getSubId() <= 0 ? -1 : 1;
                    } else if (defaultImplMessage3.getMsgServerId() - defaultImplMessage.getMsgServerId() <= 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    public static void notifyDialogChanged(long j, String str, List<String> list, boolean z) {
    }

    /**
     * Recursively turns a list into a JSONArray, descending into nested lists and maps; every
     * other item, null included, is put as it is. A null list gives null rather than an empty
     * array.
     */
    private static JSONArray listToJsonArray(List list) throws JSONException {
        if (list == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (Object item : list) {
            if (item instanceof List) {
                jsonArray.put(listToJsonArray((List) item));
            } else if (item instanceof Map) {
                jsonArray.put(mapToJsonObject((Map) item));
            } else {
                jsonArray.put(item);
            }
        }
        return jsonArray;
    }

    private static JSONObject mapToJsonObject(Map map) throws JSONException {
        if (map == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // Keys go through String.valueOf, so a null key becomes the text "null" and a non-string
        // key its toString form.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof List) {
                jsonObject.put(key, listToJsonArray((List) value));
            } else if (value instanceof Map) {
                jsonObject.put(key, mapToJsonObject((Map) value));
            } else if (value instanceof JSONObject) {
                // JSONObject and JSONArray values are rebuilt by converting to a map or list and
                // back, so the result holds new JSON containers rather than the instances found in
                // map.
                jsonObject.put(key, mapToJsonObject(jsonObjectToMap((JSONObject) value)));
            } else if (value instanceof JSONArray) {
                jsonObject.put(key, listToJsonArray(jsonArrayToList((JSONArray) value)));
            } else {
                // A null value lands here, since null is not an instance of any checked type, and
                // org.json's put then removes the key, so null map values leave no entry.
                // Non-finite doubles make put throw JSONException, which propagates to the caller.
                jsonObject.put(key, value);
            }
        }
        return jsonObject;
    }

    /**
     * Inverse of listToJsonArray: nested JSONArrays become Lists and JSONObjects become Maps
     * recursively, and a null array gives null.
     */
    private static List jsonArrayToList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return null;
        }
        ArrayList result = new ArrayList(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            Object item = jsonArray.get(i);
            if (item instanceof JSONArray) {
                result.add(jsonArrayToList((JSONArray) item));
            } else if (item instanceof JSONObject) {
                result.add(jsonObjectToMap((JSONObject) item));
            } else {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Turns a JSONObject into a HashMap with nested arrays and objects converted to lists and
     * maps; key order is not kept because HashMap is unordered. A null object gives null.
     */
    private static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        HashMap hashMap = new HashMap(jsonObject.length());
        Iterator keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONArray) {
                hashMap.put(key, jsonArrayToList((JSONArray) value));
            } else if (value instanceof JSONObject) {
                hashMap.put(key, jsonObjectToMap((JSONObject) value));
            } else {
                hashMap.put(key, value);
            }
        }
        return hashMap;
    }

    /**
     * Serializes the three anti-spam fields under the short keys k_ye, k_asc and k_as_id through
     * mapToJsonString. The map always has three entries and is never empty, so null comes back
     * only for a null option or a conversion failure.
     */
    public static String antiSpamOptionToJson(IMAntiSpamOption antiSpamOption) {
        if (antiSpamOption != null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("k_ye", antiSpamOption.enable);
            hashMap.put("k_asc", antiSpamOption.content);
            hashMap.put("k_as_id", antiSpamOption.antiSpamConfigId);
            return mapToJsonString(hashMap);
        }
        return null;
    }

    /**
     * Returns "" rather than null for a null or empty list, unlike mapToJsonString; otherwise a
     * JSON array of the strings in list order, e.g. ["a","b"] for a and b.
     */
    public static String stringListToJson(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (String item : list) {
            jsonArray.put(item);
        }
        return jsonArray.toString();
    }

    /**
     * Returns null for a null or empty map and when conversion throws, after logging the
     * exception; otherwise the compact JSON text built by mapToJsonObject.
     */
    public static String mapToJsonString(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        try {
            return mapToJsonObject(map).toString();
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Appends EMAIL entities found in text to entities. Mention names, hyperlinks and monospace spans
     * are first overwritten with equal-length spaces, so their text is not matched and offsets
     * still refer to text.
     */
    public static void collectEmailEntities(String text, List<ImContentData.InnerTextEntity> entities) {
        // Null or empty text adds nothing and leaves entities unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (entities != null) {
            // masked starts as text and has each qualifying span replaced in turn; each
            // replacement keeps the string length, so later entity offsets still point at the same
            // characters.
            String masked = text;
            for (ImContentData.InnerTextEntity existing : entities) {
                if (existing != null) {
                    TextEntity.Type type = existing.type;
                    if (type != TextEntity.Type.MENTION_NAME && type != TextEntity.Type.HYPERLINK && type != TextEntity.Type.MONOSPACE) {
                        continue;
                    }
                    int offset = existing.offset;
                    int entityEnd = existing.length + offset;
                    // Spans that start before 0, end past the text, or have zero or negative
                    // length are left unmasked. Example: "hi @bob x" with a MENTION_NAME at offset
                    // 3, length 4 becomes "hi      x" before matching.
                    if (offset >= 0 && entityEnd <= text.length() && entityEnd > offset) {
                        masked = masked.substring(0, offset) + repeatString(existing.length, " ") + masked.substring(entityEnd);
                    }
                }
            }
            text = masked;
        }
        // When matchEmail returns null no entity is added.
        Matcher matcher = LinkPatterns.matchEmail(text);
        if (matcher != null) {
            while (matcher.find()) {
                int start = matcher.start();
                int length = matcher.end() - start;
                // Zero-length matches are skipped so no empty entity is created.
                if (length <= 0) {
                    continue;
                }
                ImContentData.InnerTextEntity entity = ImContentData.InnerTextEntity.getEntity(start, length, TextEntity.Type.EMAIL);
                if (entities == null) {
                    entities = new ArrayList<>();
                }
                // New entities go after whatever the list already held, in match order; nothing is
                // sorted or merged.
                entities.add(entity);
            }
        }
    }

    /**
     * Appends HASH_TAG entities found in text to entities. Mentions, emails, URLs, phone numbers,
     * hyperlinks and monospace spans are first overwritten with equal-length spaces, so offsets
     * still refer to text.
     */
    public static void collectHashTagEntities(String text, List<ImContentData.InnerTextEntity> entities) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Besides the types masked for email, MENTION_IM_ID, EMAIL, URL and PHONE_NUMBER spans are
        // blanked too, so a '#' inside a link, address or number cannot be matched.
        if (entities != null) {
            String masked = text;
            for (ImContentData.InnerTextEntity existing : entities) {
                if (existing != null) {
                    TextEntity.Type type = existing.type;
                    if (type != TextEntity.Type.MENTION_NAME && type != TextEntity.Type.MENTION_IM_ID
                            && type != TextEntity.Type.EMAIL && type != TextEntity.Type.URL
                            && type != TextEntity.Type.PHONE_NUMBER && type != TextEntity.Type.HYPERLINK
                            && type != TextEntity.Type.MONOSPACE) {
                        continue;
                    }
                    int offset = existing.offset;
                    int entityEnd = existing.length + offset;
                    // Same bounds rule as the email pass: out-of-range or empty spans stay
                    // unmasked.
                    if (offset >= 0 && entityEnd <= text.length() && entityEnd > offset) {
                        masked = masked.substring(0, offset) + repeatString(existing.length, " ") + masked.substring(entityEnd);
                    }
                }
            }
            text = masked;
        }
        Matcher matcher = LinkPatterns.matchHashTag(text);
        if (matcher != null) {
            while (matcher.find()) {
                int start = matcher.start();
                int length = matcher.end() - start;
                if (length <= 0) {
                    continue;
                }
                // Each match's start and length become a HASH_TAG entity exactly as the matcher
                // reports them.
                ImContentData.InnerTextEntity entity = ImContentData.InnerTextEntity.getEntity(start, length, TextEntity.Type.HASH_TAG);
                if (entities == null) {
                    entities = new ArrayList<>();
                }
                entities.add(entity);
            }
        }
    }

    /**
     * Appends MENTION_IM_ID entities found in text to entities. Mention names, emails, hyperlinks and
     * monospace spans are first overwritten with equal-length spaces, so offsets still refer to
     * text.
     */
    public static void collectMentionImIdEntities(String text, List<ImContentData.InnerTextEntity> entities) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // URL and PHONE_NUMBER spans are not masked in this pass, unlike the hashtag pass, so an
        // IM-id match may fall inside one of them.
        if (entities != null) {
            String masked = text;
            for (ImContentData.InnerTextEntity existing : entities) {
                if (existing != null) {
                    TextEntity.Type type = existing.type;
                    if (type != TextEntity.Type.MENTION_NAME && type != TextEntity.Type.EMAIL
                            && type != TextEntity.Type.HYPERLINK && type != TextEntity.Type.MONOSPACE) {
                        continue;
                    }
                    int offset = existing.offset;
                    int entityEnd = existing.length + offset;
                    if (offset >= 0 && entityEnd <= text.length() && entityEnd > offset) {
                        masked = masked.substring(0, offset) + repeatString(existing.length, " ") + masked.substring(entityEnd);
                    }
                }
            }
            text = masked;
        }
        // When matchMentionImId returns null no entity is added.
        Matcher matcher = LinkPatterns.matchMentionImId(text);
        if (matcher != null) {
            while (matcher.find()) {
                int start = matcher.start();
                int length = matcher.end() - start;
                if (length <= 0) {
                    continue;
                }
                ImContentData.InnerTextEntity entity = ImContentData.InnerTextEntity.getEntity(start, length, TextEntity.Type.MENTION_IM_ID);
                if (entities == null) {
                    entities = new ArrayList<>();
                }
                entities.add(entity);
            }
        }
    }

    /**
     * Appends PHONE_NUMBER entities found in text to entities. Every masking step below swaps text for
     * a run of the same length, so match offsets still point into the original text.
     */
    public static void collectPhoneNumberEntities(String text, List<ImContentData.InnerTextEntity> entities) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Existing spans are filled with 'a' rather than spaces, and VIDEO_POSITION spans are
        // masked as well. Example: "id 123" with a MENTION_IM_ID at offset 3, length 3 becomes "id
        // aaa", so those digits drop out of phone matching.
        if (entities != null) {
            String masked = text;
            for (ImContentData.InnerTextEntity existing : entities) {
                if (existing != null) {
                    TextEntity.Type type = existing.type;
                    if (type != TextEntity.Type.MENTION_NAME && type != TextEntity.Type.MENTION_IM_ID
                            && type != TextEntity.Type.EMAIL && type != TextEntity.Type.URL
                            && type != TextEntity.Type.HYPERLINK && type != TextEntity.Type.MONOSPACE
                            && type != TextEntity.Type.VIDEO_POSITION) {
                        continue;
                    }
                    int offset = existing.offset;
                    int entityEnd = existing.length + offset;
                    if (offset >= 0 && entityEnd <= text.length() && entityEnd > offset) {
                        masked = masked.substring(0, offset) + repeatString(existing.length, "a") + masked.substring(entityEnd);
                    }
                }
            }
            text = masked;
        }
        // Runs of two or more hyphens become 'a' runs of the same length, so they are neither
        // counted nor turned into zeros below.
        Matcher matcher = Pattern.compile("-{2,}").matcher(text);
        if (matcher != null) {
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                int length = end - start;
                if (length <= 0) {
                    continue;
                }
                // String.replace swaps every occurrence of the matched run, not only the one at
                // start. The matcher keeps scanning the string it was built on; since each
                // replacement keeps length, its later positions still index text.
                text = text.replace(text.substring(start, end), repeatString(length, "a"));
            }
        }
        // A leading or trailing hyphen, necessarily a single one after the step above, is also
        // turned into 'a', so only inner single hyphens remain to be counted.
        int hyphenCount = 0;
        if (text.startsWith("-")) {
            text = "a" + text.substring(1);
        }
        if (text.endsWith("-")) {
            text = text.substring(0, text.length() - 1) + "a";
        }
        // hyphenCount is the number of single hyphens left; it raises the digit-run threshold used
        // below.
        Matcher hyphenMatcher = Pattern.compile("-").matcher(text);
        if (hyphenMatcher != null) {
            while (hyphenMatcher.find()) {
                hyphenCount++;
            }
        }
        // Hyphens become '0' so a hyphenated number reads as one digit run, with the length
        // unchanged. Example: "555-1234" becomes "55501234".
        String hyphensAsZeros = text.replaceAll("-", "0");
        // Digit runs of at least hyphenCount + 16 characters are blanked with 'a'. Example: with
        // one hyphen left the pattern is \d{17,}, so a 17-digit run is excluded while "55501234"
        // stays.
        Matcher longDigitsMatcher = Pattern.compile("\\d{" + (hyphenCount + 16) + ",}").matcher(hyphensAsZeros);
        if (longDigitsMatcher != null) {
            while (longDigitsMatcher.find()) {
                int start2 = longDigitsMatcher.start();
                int end2 = longDigitsMatcher.end();
                int length2 = end2 - start2;
                if (length2 <= 0) {
                    continue;
                }
                // As with the hyphen runs, replace swaps every equal run and keeps the length, so
                // offsets still match text.
                hyphensAsZeros = hyphensAsZeros.replace(hyphensAsZeros.substring(start2, end2), repeatString(length2, "a"));
            }
        }
        // PHONE_PATTERN runs on the hyphen-zeroed copy, so a match can span hyphens of the
        // original text at the same offsets.
        Matcher phoneMatcher = LinkPatterns.PHONE_PATTERN.matcher(hyphensAsZeros);
        if (phoneMatcher != null) {
            while (phoneMatcher.find()) {
                int start3 = phoneMatcher.start();
                int length3 = phoneMatcher.end() - start3;
                if (length3 <= 0) {
                    continue;
                }
                // Each match becomes a PHONE_NUMBER entity at the matcher's start and length.
                ImContentData.InnerTextEntity entity = ImContentData.InnerTextEntity.getEntity(start3, length3, TextEntity.Type.PHONE_NUMBER);
                if (entities == null) {
                    entities = new ArrayList<>();
                }
                entities.add(entity);
            }
        }
    }

    /**
     * Appends URL entities in three passes: URL_PATTERN on the lowercased text, URL_PATTERN again
     * with CJK ideographs blanked, then LinkHandler.matchLink. Masked text keeps its length, so
     * offsets refer to text.
     */
    public static void collectUrlEntities(String text, List<ImContentData.InnerTextEntity> entities) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // masked is set up even when entities is null, because it feeds all three URL passes
        // below.
        String masked = text;
        if (entities != null) {
            for (ImContentData.InnerTextEntity existing : entities) {
                if (existing != null) {
                    TextEntity.Type type = existing.type;
                    // Existing URL spans are not masked here; only mentions, emails, hyperlinks
                    // and monospace are blanked before the first pass.
                    if (type != TextEntity.Type.MENTION_NAME && type != TextEntity.Type.MENTION_IM_ID
                            && type != TextEntity.Type.EMAIL && type != TextEntity.Type.HYPERLINK
                            && type != TextEntity.Type.MONOSPACE) {
                        continue;
                    }
                    int offset = existing.offset;
                    int entityEnd = existing.length + offset;
                    if (offset >= 0 && entityEnd <= text.length() && entityEnd > offset) {
                        // Same bounds rule as the other passes: out-of-range or empty spans stay
                        // unmasked.
                        masked = masked.substring(0, offset) + repeatString(existing.length, " ") + masked.substring(entityEnd, text.length());
                    }
                }
            }
        }
        // Matching runs on lowercase text. Entity offsets and lengths still describe positions in
        // text.
        String lowerCase = masked.toLowerCase();
        Matcher matcher = LinkPatterns.URL_PATTERN.matcher(lowerCase);
        if (matcher != null) {
            while (matcher.find()) {
                int start = matcher.start();
                int length = matcher.end() - start;
                if (length <= 0) {
                    continue;
                }
                ImContentData.InnerTextEntity entity = ImContentData.InnerTextEntity.getEntity(start, length, TextEntity.Type.URL);
                if (entities == null) {
                    entities = new ArrayList<>();
                }
                entities.add(entity);
            }
        }
        // Before the second pass every URL entity in the list, old and newly found, is blanked in
        // lowerCase so the same link is not matched twice.
        if (entities != null) {
            for (ImContentData.InnerTextEntity urlEntity : entities) {
                if (urlEntity != null && urlEntity.type == TextEntity.Type.URL) {
                    int urlStart = urlEntity.offset;
                    int urlEnd = urlEntity.length + urlStart;
                    if (urlStart >= 0 && urlEnd <= text.length() && urlEnd > urlStart) {
                        // replace swaps every occurrence of that substring, so an identical link
                        // elsewhere in the text is blanked too even if it has no entity of its
                        // own.
                        lowerCase = lowerCase.replace(lowerCase.substring(urlStart, urlEnd), repeatString(urlEntity.length, " "));
                    }
                }
            }
        }
        // Chinese ideographs in U+4E00 to U+9FA5 become spaces, so URL_PATTERN sees them as
        // separators; each is one char replaced by one space, which keeps offsets.
        String cjkBlanked = lowerCase.replaceAll("[\\u4e00-\\u9fa5]", " ");
        Matcher matcher2 = LinkPatterns.URL_PATTERN.matcher(cjkBlanked);
        if (matcher2 != null) {
            while (matcher2.find()) {
                int start2 = matcher2.start();
                int length2 = matcher2.end() - start2;
                if (length2 <= 0) {
                    continue;
                }
                ImContentData.InnerTextEntity entity2 = ImContentData.InnerTextEntity.getEntity(start2, length2, TextEntity.Type.URL);
                if (entities == null) {
                    entities = new ArrayList<>();
                }
                entities.add(entity2);
            }
        }
        // URL entities, now including those from the second pass, are blanked again in lowerCase,
        // which still holds the CJK characters, before the third pass.
        if (entities != null) {
            for (ImContentData.InnerTextEntity urlEntity : entities) {
                if (urlEntity != null && urlEntity.type == TextEntity.Type.URL) {
                    int urlStart = urlEntity.offset;
                    int urlEnd = urlEntity.length + urlStart;
                    if (urlStart >= 0 && urlEnd <= text.length() && urlEnd > urlStart) {
                        lowerCase = lowerCase.replace(lowerCase.substring(urlStart, urlEnd), repeatString(urlEntity.length, " "));
                    }
                }
            }
        }
        // The third pass uses LinkHandler.matchLink on lowerCase with CJK characters intact; a
        // null matcher adds nothing.
        Matcher matcher3 = LinkHandler.matchLink(lowerCase);
        if (matcher3 != null) {
            while (matcher3.find()) {
                int start3 = matcher3.start();
                int length3 = matcher3.end() - start3;
                if (length3 <= 0) {
                    continue;
                }
                ImContentData.InnerTextEntity entity3 = ImContentData.InnerTextEntity.getEntity(start3, length3, TextEntity.Type.URL);
                if (entities == null) {
                    entities = new ArrayList<>();
                }
                entities.add(entity3);
            }
        }
    }

    /**
     * Removes in place each non-formatting entity, meaning any type other than MONOSPACE, BOLD,
     * UNDERLINE, STRIKETHROUGH, ITALIC and SPOILER, whose span meets any MONOSPACE span. Ranges
     * are collected first as offset and offset + length pairs; a null list or one without
     * MONOSPACE entities is left alone.
     */
    public static void removeEntitiesInsideMonospace(List<ImContentData.InnerTextEntity> entities) {
        ArrayList monospaceRanges = new ArrayList();
        if (entities != null) {
            for (ImContentData.InnerTextEntity entity : entities) {
                if (entity != null && entity.type == TextEntity.Type.MONOSPACE) {
                    int offset = entity.offset;
                    monospaceRanges.add(new Pair(Integer.valueOf(offset), Integer.valueOf(offset + entity.length)));
                }
            }
        }
        // monospaceRanges can only be non-empty when entities was non-null, so entities is never
        // null inside this block.
        if (monospaceRanges.size() > 0) {
            // Walk backwards so that entities.remove(index) never shifts entries that have not been
            // visited yet.
            for (int index = entities.size() - 1; index >= 0; index--) {
                ImContentData.InnerTextEntity innerTextEntity = entities.get(index);
                if (innerTextEntity != null && innerTextEntity.type != TextEntity.Type.MONOSPACE && innerTextEntity.type != TextEntity.Type.BOLD && innerTextEntity.type != TextEntity.Type.UNDERLINE && innerTextEntity.type != TextEntity.Type.STRIKETHROUGH && innerTextEntity.type != TextEntity.Type.ITALIC && innerTextEntity.type != TextEntity.Type.SPOILER) {
                    int entityStart = innerTextEntity.offset;
                    int entityEnd = innerTextEntity.length + entityStart;
                    // Non-formatting entities that touch any monospace range are dropped
                    boolean overlaps = false;
                    Iterator it = monospaceRanges.iterator();
                    while (it.hasNext()) {
                        Pair pair = (Pair) it.next();
                        int rangeStart = (Integer) pair.first;
                        int rangeEnd = (Integer) pair.second;
                        // The four clauses rule out, in turn: starting before the range and
                        // reaching its start, starting at or before its end and running past it,
                        // lying inside it, and enclosing it. Example: with range 5..8, entities
                        // 0..5 and 8..10 are removed because shared ends count, while 9..11 is
                        // kept.
                        if ((entityStart >= rangeStart || entityEnd < rangeStart) && (entityStart > rangeEnd || entityEnd <= rangeEnd)
                                && (entityStart < rangeStart || entityEnd > rangeEnd)
                                && (entityStart >= rangeStart || entityEnd <= rangeEnd)) {
                            continue;
                        }
                        overlaps = true;
                        break;
                    }
                    if (overlaps) {
                        entities.remove(index);
                    }
                }
            }
        }
    }

    /**
     * Returns unit repeated count times; zero or negative count gives "". Example: repeatString(3, "a") is
     * "aaa".
     */
    public static String repeatString(int count, String unit) {
        StringBuilder sb = new StringBuilder();
        while (count > 0) {
            sb.append(unit);
            count--;
        }
        return sb.toString();
    }

    /**
     * Builds the bracketed call line for an audio-call message from its call state and direction.
     * Without a content bean or a state it returns the plain audio-call string, with no brackets.
     */
    private static String audioCallText(DefaultImplMessage defaultImplMessage) {
        String durationText = "";
        ImContentData.DataBean.MessagesBean localMsgContentBean = defaultImplMessage.getLocalMsgContentBean();
        if (localMsgContentBean == null) {
            return ApplicationUtil.getResString(R.string.str_audio_call);
        }
        boolean isOutgoing = defaultImplMessage.getDirectEnum() == MsgDirectionEnum.Out;
        Message.CallState state = localMsgContentBean.getState();
        if (state == null) {
            return ApplicationUtil.getResString(R.string.str_audio_call);
        }
        // callTextIndex selects the text through CallResourceHelper.getCallText; states not listed
        // in the switch keep index 1, the same as an outgoing finished call.
        int callTextIndex = 1;
        switch (state) {
            // TIME_OUT and REJECTED pick a different index for outgoing and incoming messages;
            // BUSY and CANCELLED ignore direction.
            case TIME_OUT:
                if (isOutgoing) {
                    callTextIndex = 3;
                    break;
                } else {
                    callTextIndex = 2;
                    break;
                }
            case BUSY:
                callTextIndex = 4;
                break;
            case CANCELLED:
                callTextIndex = 5;
                break;
            case REJECTED:
                callTextIndex = isOutgoing ? 7 : 6;
                break;
            case FINISHED:
                // call_duration is multiplied by 1000 before formatting, so it is treated as
                // seconds; zero or a negative value adds no duration text.
                long call_duration = localMsgContentBean.getCall_duration();
                if (call_duration > 0) {
                    durationText = TimeUtils.formatTimeMillis(call_duration * 1000);
                }
                callTextIndex = isOutgoing ? 1 : 0;
                break;
            default:
                break;
        }
        // Example: a finished outgoing call with call_duration 65 yields "[" + getCallText(..., 1)
        // + " " + formatTimeMillis(65000) + "]".
        StringBuilder sb = new StringBuilder("[");
        sb.append(CallResourceHelper.getInstance().getCallText(MyApplication.getInstance(), callTextIndex));
        if (!TextUtils.isEmpty(durationText)) {
            sb.append(" ");
            sb.append(durationText);
            sb.append("");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Returns the text after the last '.': "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc". A
     * name ending in '.' gives "". Only when fileName has no dot at all is filePath passed to
     * FileOpenUtil.s, and an empty fileName gives "" regardless of filePath.
     */
    public static String getFileExtension(String fileName, String filePath) {
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.contains(".")) {
                // 46 is the char code of '.'; the contains check above means the index is at least
                // 0 here.
                int lastIndexOf = fileName.lastIndexOf(46);
                if (lastIndexOf > -1 && lastIndexOf < fileName.length() - 1) {
                    return fileName.substring(lastIndexOf + 1);
                }
            } else if (!TextUtils.isEmpty(filePath)) {
                // getFileType's result is returned as it is, with null or empty mapped to "".
                String fileType = FileOpenUtil.getFileType(filePath);
                return TextUtils.isEmpty(fileType) ? "" : fileType;
            }
        }
        return "";
    }

    /**
     * Modes 1 and 2 use the privacy wording for the type label. The label is followed by the file
     * name for files, or by the lottery title for lotteries with an id, then by the caption when withCaption
     * is set.
     */
    private static String buildMessageSummary(DefaultImplMessage defaultImplMessage, boolean withCaption, int mode) {
        String typeLabel;
        String detail;
        // Modes 1 and 2 match the privacyMode flag of getPreviewTextForMode; music files get their
        // own label in both wordings instead of the type text.
        if (mode == 1 || mode == 2) {
            typeLabel = defaultImplMessage.isMusicFile() ? ApplicationUtil.getResources2().getString(R.string.privacy_music) : MsgTypeTexts.getPrivacyTypeText(defaultImplMessage.getMsgTypeEnum());
        } else {
            typeLabel = defaultImplMessage.isMusicFile() ? ApplicationUtil.getResources2().getString(R.string.str_music) : MsgTypeTexts.getTypeText(defaultImplMessage.getMsgTypeEnum());
        }
        if (defaultImplMessage.getMsgTypeEnum() == MsgTypeEnum.file) {
            Attachment attachment = defaultImplMessage.getAttachment();
            // A file message without a FileAttachment contributes no name, leaving only the label
            // and caption.
            if (attachment != null && attachment instanceof FileAttachment) {
                detail = ((FileAttachment) defaultImplMessage.getAttachment()).getDisplayName();
            } else {
                detail = "";
            }
        } else if (defaultImplMessage.getMsgTypeEnum() == MsgTypeEnum.lottery && !TextUtils.isEmpty(defaultImplMessage.getLotteryId()) && defaultImplMessage.getLocalMsgContentBean() != null) {
            detail = defaultImplMessage.getLocalMsgContentBean().getLotteryTitle();
        } else {
            detail = "";
        }
        String caption = (!withCaption || defaultImplMessage.getCaptionBean() == null) ? "" : defaultImplMessage.getCaptionBean().getContent();
        return joinNonEmptyParts(typeLabel, detail, caption);
    }

    /**
     * detail is appended directly and caption after a space, and empty parts are skipped. Example:
     * ("T", "a.pdf", "hi") gives "Ta.pdf hi" before TextHelper.normalize. label must not be null,
     * because new StringBuilder(null) throws.
     */
    public static String joinNonEmptyParts(String label, String detail, String caption) {
        StringBuilder sb = new StringBuilder(label);
        if (!TextUtils.isEmpty(detail)) {
            sb.append(detail);
        }
        if (!TextUtils.isEmpty(caption)) {
            sb.append(" ");
            sb.append(caption);
        }
        return TextHelper.normalize(sb.toString());
    }

    /**
     * A random UUID without its four hyphens, so the result is 32 lowercase hex characters.
     */
    public static String generateRandomId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Plain concatenation; null parts appear as the text "null". Example: ("a", "b") gives "a_b".
     */
    public static String joinWithUnderscore(String first, String second) {
        return first + "_" + second;
    }

    /**
     * Returns the message's shown text when it is non-empty. Otherwise a type-specific prefix is
     * chosen (file display name, lottery title when a lottery id and content bean exist, or poll
     * description) and the caption text, or for polls the options, is appended after a space.
     */
    public static String buildSearchableText(DefaultImplMessage defaultImplMessage) {
        String prefix = null;
        String text = defaultImplMessage.getRealShowText();
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        if (defaultImplMessage.getMsgTypeEnum() == MsgTypeEnum.file) {
            Attachment attachment = defaultImplMessage.getAttachment();
            if (attachment != null && attachment instanceof FileAttachment) {
                prefix = ((FileAttachment) defaultImplMessage.getAttachment()).getDisplayName();
            }
        } else if (defaultImplMessage.getMsgTypeEnum() == MsgTypeEnum.lottery) {
            if (!TextUtils.isEmpty(defaultImplMessage.getLotteryId()) && defaultImplMessage.getLocalMsgContentBean() != null) {
                prefix = defaultImplMessage.getLocalMsgContentBean().getLotteryTitle();
            }
        } else if (defaultImplMessage.getMsgTypeEnum() == MsgTypeEnum.poll) {
            // Only the first content entry's description is used; getImContentData() and its
            // getData() must not be null for poll messages.
            List<ImContentData.DataBean.MessagesBean> content = defaultImplMessage.getImContentData().getData().getContent();
            if (content != null && content.size() > 0) {
                prefix = content.get(0).getDesc();
            }
        }
        if (defaultImplMessage.getCaptionBean() != null) {
            // Poll options take the caption's place, but only when a caption bean exists; each
            // option is preceded by a space.
            if (defaultImplMessage.getMsgTypeEnum() == MsgTypeEnum.poll) {
                List<ImContentData.DataBean.MessagesBean> pollContent = defaultImplMessage.getImContentData().getData().getContent();
                if (pollContent != null && pollContent.size() > 0) {
                    List<String> options = pollContent.get(0).getOptions();
                    StringBuilder sb = new StringBuilder();
                    if (options != null && options.size() > 0) {
                        for (String option : options) {
                            sb.append(" " + option);
                        }
                    }
                    text = sb.toString();
                }
            } else {
                text = defaultImplMessage.getCaptionBean().getContent();
            }
        }
        // Example: a poll with description "Lunch?", options Pizza and Soup and a caption bean
        // gives "Lunch?" + " " + " Pizza Soup", so two spaces precede Pizza. Without a caption
        // bean, text is still the empty shown text, and a non-null empty value adds a lone
        // trailing space.
        StringBuilder result = new StringBuilder();
        if (prefix != null) {
            result.append(prefix);
        }
        if (text != null) {
            result.append(" ");
            result.append(text);
        }
        return result.toString();
    }

    /**
     * Returns the first content entry of json parsed through MsgManager.parseContentData, or null
     * when json is empty, parsing yields null, or the data or its content list is missing or
     * empty.
     */
    public static ImContentData.DataBean.MessagesBean parseFirstContent(String json) {
        ImContentData parseContentData;
        if (TextUtils.isEmpty(json) || (parseContentData = MsgManager.parseContentData(null, json)) == null || parseContentData.getData() == null || parseContentData.getData().getContent() == null || parseContentData.getData().getContent().size() <= 0) {
            return null;
        }
        return parseContentData.getData().getContent().get(0);
    }

    /**
     * Returns the first bean whose message id equals messageId, or null. List elements must be non-null.
     */
    public static ServerData_messageBean findMessageBeanById(List<ServerData_messageBean> beans, long messageId) {
        if (beans != null) {
            for (ServerData_messageBean bean : beans) {
                if (bean.getMessageId() == messageId) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan returning the first bean whose message id equals messageId, or null for a null
     * list or no match; list elements must be non-null.
     */
    public static ServerData_messageBean findServerMessageById(List<ServerData_messageBean> beans, long messageId) {
        if (beans != null) {
            for (ServerData_messageBean bean : beans) {
                if (bean.getMessageId() == messageId) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Preview in the default mode 0 with the caption included.
     */
    public static String getPreviewText(DefaultImplMessage defaultImplMessage) {
        return getPreviewTextWithCaption(defaultImplMessage, true);
    }

    /**
     * Mode 0 preview; withCaption only affects types that end up in buildMessageSummary.
     */
    public static String getPreviewTextWithCaption(DefaultImplMessage defaultImplMessage, boolean withCaption) {
        return getPreviewTextForMode(defaultImplMessage, withCaption, 0);
    }

    /**
     * Picks the preview by type: an unread receipt overrides everything; polls, lotteries,
     * combined messages, stickers, text and audio calls each have their own form; every other type
     * is summarized by buildMessageSummary. Modes 1 and 2 switch labels to the privacy wording.
     */
    public static String getPreviewTextForMode(DefaultImplMessage defaultImplMessage, boolean withCaption, int mode) {
        String text;
        String stickerPrefix;
        if (defaultImplMessage.isReceiptUnread()) {
            return MyApplication.getInstance().getResources().getString(R.string.receipt_message);
        }
        boolean privacyMode = mode == 1 || mode == 2;
        MsgTypeEnum msgTypeEnum = defaultImplMessage.getMsgTypeEnum();
        if (msgTypeEnum == MsgTypeEnum.poll) {
            // Forwarded polls show only the poll label, without the description.
            if (defaultImplMessage.isForward()) {
                return MyApplication.getInstance().getString(privacyMode ? R.string.privacy_poll : R.string.pin_msg_type_poll);
            }
            // Example: a mode 0 poll with description "Lunch?" gives "📊 Lunch?"; without a content
            // bean the result is just "📊".
            text = privacyMode ? ApplicationUtil.getResString(R.string.privacy_poll) : "📊";
            if (defaultImplMessage.getLocalMsgContentBean() != null) {
                text = text + " " + defaultImplMessage.getLocalMsgContentBean().getDesc();
            }
        } else if (msgTypeEnum == MsgTypeEnum.lottery) {
            if (defaultImplMessage.getLocalMsgContentBean() == null) {
                // Without a content bean the label is returned alone; with one, a red packet gets
                // its own label instead of the lottery one.
                return MyApplication.getInstance().getResources().getString(privacyMode ? R.string.privacy_lottery_draw : R.string.lottery_message_name);
            }
            if (defaultImplMessage.isRedPacket()) {
                text = ApplicationUtil.getResString(privacyMode ? R.string.privacy_red_envelope : R.string.message_q_lottery);
            } else {
                text = MyApplication.getInstance().getResources().getString(privacyMode ? R.string.privacy_lottery_draw : R.string.lottery_message_name);
            }
            // The title is appended only when a lottery id is set. Example: title "Raffle" with an
            // id gives label + " Raffle".
            if (TextUtils.isEmpty(defaultImplMessage.getLotteryId())) {
                return text;
            }
            return text + " " + defaultImplMessage.getLocalMsgContentBean().getLotteryTitle();
        } else if (msgTypeEnum == MsgTypeEnum.combined) {
            // combinedTotalCount is formatted into the privacy_messages string and appended to the
            // combined type text in every mode; the extend data bean must not be null.
            return MsgTypeTexts.getTypeText(MsgTypeEnum.combined) + " " + ApplicationUtil.getResStringFormatted(R.string.privacy_messages, defaultImplMessage.getExtendDataBean().combinedTotalCount);
        } else {
            if (msgTypeEnum != MsgTypeEnum.sticker) {
                if (msgTypeEnum == MsgTypeEnum.text) {
                    text = defaultImplMessage.getRealShowText();
                    // Empty text whose content format version is not supported is shown as the
                    // unknown-type string filled with the app name; empty text of a supported
                    // version returns the empty string itself.
                    if (TextUtils.isEmpty(text) && !MsgManager.isFormatVersionSupported(defaultImplMessage)) {
                        return String.format(StringUtils2.getStringResource(R.string.unknown_msg_type), new Object[]{StringUtils2.getStringResource(R.string.app_name)});
                    }
                } else if (msgTypeEnum == MsgTypeEnum.audioCall) {
                    return audioCallText(defaultImplMessage);
                } else {
                    return buildMessageSummary(defaultImplMessage, withCaption, mode);
                }
            } else {
                // Example: shortcut "😀" gives "😀 " + the sticker type text; with no shortcut, mode
                // 0 gives the type text alone and modes 1 and 2 prefix "🙂".
                String shortcut = defaultImplMessage.getLocalMsgContentBean() != null ? defaultImplMessage.getLocalMsgContentBean().getShortcut() : "";
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(shortcut)) {
                    stickerPrefix = shortcut + " ";
                } else {
                    stickerPrefix = privacyMode ? "🙂" : "";
                }
                sb.append(stickerPrefix);
                sb.append(MsgTypeTexts.getTypeText(MsgTypeEnum.sticker));
                return sb.toString();
            }
        }
        return text;
    }

    /**
     * Builds a protobuf Message with dialog id and server message id. A secured message also gets
     * its serialized content, a signature and, for forwards, a forward token, and null comes back
     * when content or signature cannot be obtained; a non-secured message gets only the two ids.
     */
    public static Message toProtoMessage(DefaultImplMessage defaultImplMessage) {
        if (defaultImplMessage == null) {
            return null;
        }
        Message.Builder messageBuilder = Message.newBuilder().setDialogId(defaultImplMessage.getDialogId()).setMessageId((int) defaultImplMessage.getMsgServerId());
        if (defaultImplMessage.isSecured()) {
            // When no serialized content is cached yet it is rebuilt from the message's
            // ImContentData, stored in the source data bean, and that bean is written back to the
            // message as JSON through setSourceData.
            if (defaultImplMessage.getSourceDataBeanFromMsgField().getOrignMsg() == null) {
                Content protoContent = toProtoContent(defaultImplMessage.getImContentData());
                if (protoContent != null) {
                    ImContentData.SourceDataBean sourceDataBeanFromMsgField = defaultImplMessage.getSourceDataBeanFromMsgField();
                    sourceDataBeanFromMsgField.setOrignMsg(protoContent.toByteArray());
                    defaultImplMessage.setSourceData(GsonHelper.getInstance().toJson(sourceDataBeanFromMsgField));
                }
            }
            if (defaultImplMessage.getSourceDataBeanFromMsgField().getOrignMsg() != null) {
                messageBuilder.setContent(ByteString.copyFrom(defaultImplMessage.getSourceDataBeanFromMsgField().getOrignMsg()));
                // A missing signature starts a decrypt request through SignalManager for the
                // message's user, with the message placed under key_recvMsgData, the key
                // markCombinedType looks up. fromUserId must be a decimal number, since
                // Long.parseLong throws and nothing here catches it.
                if (TextUtils.isEmpty(defaultImplMessage.getExtendDataBean().signature) && !TextUtils.isEmpty(defaultImplMessage.getFromUserId())) {
                    Map map = new HashMap<>();
                    map.put("key_recvMsgData", defaultImplMessage);
                    SignalEvents.SignalMessageHolder holder = new SignalEvents.SignalMessageHolder(defaultImplMessage.getDialogId(), defaultImplMessage.getDialogKeyVer(), defaultImplMessage.getDialogKeyIter(), Long.parseLong(defaultImplMessage.getFromUserId()), defaultImplMessage.getSenderDeviceId(), defaultImplMessage.getIver(), defaultImplMessage.getTime(), defaultImplMessage.getMsgServerId(), defaultImplMessage.getContentFormatVer(), defaultImplMessage.getOriginServerContent(), null, null, map, Boolean.valueOf(!defaultImplMessage.getExtendDataBean().unableRecoveredDecryptFail));
                    SignalManager.getInstance(defaultImplMessage.userId).decryptWithCallback(holder, new SignalEventListener() {
                        @Override
                        public void onDelivered(long sid, long messageId) {
                        }

                        @Override
                        public void onError(SignalException signalException) {
                        }

                        @Override
                        public void onMessageReceived(ImContentData imContentData) {
                            // Only a received message stores a signature; the delivered and error
                            // callbacks leave it empty.
                            defaultImplMessage.getExtendDataBean().signature = imContentData.getSourceData().getCurrentSignature();
                        }
                    });
                }
                // The signature is read right after the request; if onMessageReceived has not
                // stored one by then, the method returns null.
                if (TextUtils.isEmpty(defaultImplMessage.getExtendDataBean().signature)) {
                    return null;
                }
                // Base64 flag 2 is NO_WRAP; the signature is kept as Base64 text and sent as the
                // decoded raw bytes.
                messageBuilder.setSignature(ByteString.copyFrom(Base64.decode(defaultImplMessage.getExtendDataBean().signature, 2)));
                if (defaultImplMessage.isForward()) {
                    ImContentData.SourceDataBeanBase sourceData = defaultImplMessage.getImContentData().getSourceData();
                    // The forward token copies dialog id, message id, iv, user id, nick and
                    // signature bytes from the content's source data.
                    messageBuilder.setForwardToken(Message.ForwardToken.newBuilder().setDialogId(sourceData.getDialogId()).setMessageId((int) sourceData.getMessageId()).setIv((int) sourceData.getIv()).setUserId(sourceData.getUserId()).setUserNick(sourceData.getUserNick()).setSignature(ByteString.copyFrom(sourceData.getByteSignature())).build());
                }
            } else {
                return null;
            }
        }
        return messageBuilder.build();
    }

    /**
     * Converts only the first entry of the content list. Returns null for missing data or an empty
     * list. Call types and unknown types yield an empty Content; any step that throws (logged) gives null.
     */
    public static Content toProtoContent(ImContentData imContentData) {
        if (imContentData == null) {
            return null;
        }
        try {
            if (imContentData.getData() == null || imContentData.getData().getContent() == null || imContentData.getData().getContent().size() == 0) {
                return null;
            }
            Content.Builder builder = null;
            if (imContentData.getData().getContent().get(0) == null) {
                return null;
            }
            ImContentData.DataBean.MessagesBean messagesBean = imContentData.getData().getContent().get(0);
            List<InlineKeyboardButtonRow> buttonRows = new ArrayList<>();
            int i = 0;
            // Inline keyboard rows are converted first so they can be attached to whichever
            // content type is built; null or empty rows are skipped. A button carries its url when
            // one is set, otherwise its callback data when non-empty, never both.
            if (messagesBean.getInlineKBButtons() != null && messagesBean.getInlineKBButtons().size() > 0) {
                for (List<ImContentData.LocalInlineKeyboardButton> row : messagesBean.getInlineKBButtons()) {
                    if (row != null && row.size() > 0) {
                        ArrayList rowButtons = new ArrayList();
                        for (ImContentData.LocalInlineKeyboardButton button : row) {
                            InlineKeyboardButton.Builder buttonBuilder = InlineKeyboardButton.newBuilder().setId(button.id).setText(button.text);
                            if (!TextUtils.isEmpty(button.url)) {
                                buttonBuilder.setUrl(button.url);
                            } else {
                                byte[] callbackData = button.callbackData;
                                if (callbackData != null && callbackData.length > 0) {
                                    buttonBuilder.setCallbackData(ByteString.copyFrom(callbackData));
                                }
                            }
                            rowButtons.add(buttonBuilder.build());
                        }
                        buttonRows.add(InlineKeyboardButtonRow.newBuilder().addAllButtons(rowButtons).build());
                    }
                }
            }
            // The local type string picks the protobuf field. Base64 fields use flag 2 (NO_WRAP);
            // a null key or checksum makes decode throw, which the catch turns into a null result.
            switch (messagesBean.getType()) {
                case "AudioCall":
                // Call types build nothing, so they reach the empty Content at the end, without
                // buttons.
                case "VideoCall":
                    break;
                case "audio":
                    // Local "audio" is sent as the Voice field together with its waveform;
                    // fromProtoContent maps VOICE back to "audio".
                    builder = Content.newBuilder().setVoice(Voice.newBuilder().setVoiceFile(FileInfo.newBuilder().setId(messagesBean.getFileId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getFileMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getSize()).setVersion(messagesBean.getFileVersion()).build()).setDuration((int) messagesBean.getDuration()).setCaption(Text.newBuilder().setText(messagesBean.getCaptionBean().getContent()).addAllTextEntity(ImContentData.toPbTextEntityList(messagesBean.getCaptionBean().getInnerTextEntityList())).build()).setWaveform(ByteString.copyFrom(messagesBean.getWaveform())).build());
                    break;
                case "card":
                    FileInfo avatarThumb = FileInfo.newBuilder().setId(messagesBean.getPhotoId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getThumbnailAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getThumbnailMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getThumbSize()).setVersion(messagesBean.getThumbFileVersion()).build();
                    builder = Content.newBuilder().setCard(Card.newBuilder().setAvatarThumb(avatarThumb).setNickname(messagesBean.getNike()).setImId(messagesBean.getIMId()).setUserId(messagesBean.getUserId()).setCaption(Text.newBuilder().setText(messagesBean.getCaptionBean().getContent()).addAllTextEntity(ImContentData.toPbTextEntityList(messagesBean.getCaptionBean().getInnerTextEntityList())).build()).build());
                    break;
                case "file":
                    FileInfo fileThumbFile = null;
                    if (!TextUtils.isEmpty(messagesBean.getThumbnailId())) {
                        fileThumbFile = FileInfo.newBuilder().setId(messagesBean.getThumbnailId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getThumbnailAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getThumbnailMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getThumbSize()).setVersion(messagesBean.getThumbFileVersion()).build();
                    }
                    // A "file" with no duration, title or authors becomes a plain File; any of
                    // those three makes it an Audio built from the same file info, plus title,
                    // authors, duration and caption.
                    if (messagesBean.getDuration() <= 0 && TextUtils.isEmpty(messagesBean.getTitle()) && TextUtils.isEmpty(messagesBean.getAuthors())) {
                        File.Builder fileBuilder = File.newBuilder().setAttachFile(FileInfo.newBuilder().setId(messagesBean.getFileId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getFileMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getSize()).setVersion(messagesBean.getFileVersion()).build()).setCaption(Text.newBuilder().setText(messagesBean.getCaptionBean().getContent()).addAllTextEntity(ImContentData.toPbTextEntityList(messagesBean.getCaptionBean().getInnerTextEntityList())).build());
                        // The inline thumbnail bytes and the separate thumbnail file are each
                        // attached only when present.
                        if (messagesBean.getThumb_nail() != null && messagesBean.getThumb_nail().length > 0) {
                            fileBuilder.setThumbNail(ByteString.copyFrom(messagesBean.getThumb_nail()));
                        }
                        if (fileThumbFile != null) {
                            fileBuilder.setThumbFile(fileThumbFile);
                        }
                        builder = Content.newBuilder().setFile(fileBuilder.build());
                        break;
                    }
                    Audio.Builder audioBuilder = Audio.newBuilder().setAudioFile(FileInfo.newBuilder().setId(messagesBean.getFileId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getFileMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getSize()).setVersion(messagesBean.getFileVersion()).build()).setTitle(messagesBean.getTitle()).setAuthors(messagesBean.getAuthors()).setDuration((int) messagesBean.getDuration()).setCaption(Text.newBuilder().setText(messagesBean.getCaptionBean().getContent()).addAllTextEntity(ImContentData.toPbTextEntityList(messagesBean.getCaptionBean().getInnerTextEntityList())).build());
                    if (fileThumbFile != null) {
                        audioBuilder.setThumbFile(fileThumbFile);
                    }
                    builder = Content.newBuilder().setAudio(audioBuilder.build());
                    break;
                case "image":
                    FileInfo imageThumbFile = null;
                    if (!TextUtils.isEmpty(messagesBean.getThumbnailId())) {
                        imageThumbFile = FileInfo.newBuilder().setId(messagesBean.getThumbnailId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getThumbnailAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getThumbnailMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getThumbSize()).setVersion(messagesBean.getThumbFileVersion()).build();
                    }
                    // The image thumbnail file is optional, but getThumb_nail() must be non-null
                    // because ByteString.copyFrom throws on null.
                    FileThumb.Builder thumbBuilder = FileThumb.newBuilder();
                    if (imageThumbFile != null) {
                        thumbBuilder.setThumbFile(imageThumbFile);
                    }
                    builder = Content.newBuilder().setImage(Image.newBuilder().setThumb(thumbBuilder.setWidth(messagesBean.getThumbWidth()).setHeight(messagesBean.getThumbHeight()).setThumbNail(ByteString.copyFrom(messagesBean.getThumb_nail())).build()).setImageFile(FileInfo.newBuilder().setId(messagesBean.getFileId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getFileMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getSize()).setVersion(messagesBean.getFileVersion()).build()).setWidth(messagesBean.getW()).setHeight(messagesBean.getH()).setCaption(Text.newBuilder().setText(messagesBean.getCaptionBean().getContent()).addAllTextEntity(ImContentData.toPbTextEntityList(messagesBean.getCaptionBean().getInnerTextEntityList())).build()).setSpoiler(messagesBean.isSpoilerMedia()).build());
                    break;
                case "location":
                    builder = Content.newBuilder().setLocation(Location.newBuilder().setLongitude(messagesBean.getLongitude()).setLatitude(messagesBean.getLatitude()).setTitle(messagesBean.getPlace()).setAddress(messagesBean.getAddress()).build());
                    break;
                case "lottery":
                    // Prize i is inserted at index i, so prizes keep list order. i was set to 0
                    // before the switch and only one case runs per call, so both the lottery and
                    // poll loops start from 0.
                    Lottery.Builder lotteryBuilder = Lottery.newBuilder().setTitle(Content.newBuilder().setText(Text.newBuilder().setText(messagesBean.getLotteryTitle())).build());
                    List<String> prizeOptions = messagesBean.getPrizeOptions();
                    if (messagesBean.getPrizeOptions() != null) {
                        while (i < prizeOptions.size()) {
                            lotteryBuilder.addPrizes(i, Content.newBuilder().setText(Text.newBuilder().setText(prizeOptions.get(i))).build());
                            i++;
                        }
                    }
                    builder = Content.newBuilder().setLottery(lotteryBuilder);
                    break;
                case "meeting":
                    builder = Content.newBuilder().setMeetingInvite(MeetingInvite.newBuilder().setKey(ByteString.copyFrom(Base64.decode(messagesBean.getKey(), 2))).setNonce(messagesBean.getNonce()).build());
                    break;
                // Local "music" is sent as the protobuf Audio field, which fromProtoContent maps
                // back to "music".
                case "music":
                    builder = Content.newBuilder().setAudio(Audio.newBuilder().setAudioFile(FileInfo.newBuilder().setId(messagesBean.getFileId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getFileMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getSize()).setVersion(messagesBean.getFileVersion()).build()).setTitle(messagesBean.getTitle()).setAuthors(messagesBean.getAuthors()).setDuration((int) messagesBean.getDuration()).setCaption(Text.newBuilder().setText(messagesBean.getCaptionBean().getContent()).addAllTextEntity(ImContentData.toPbTextEntityList(messagesBean.getCaptionBean().getInnerTextEntityList())).build()).build());
                    break;
                case "poll":
                    Poll.Builder pollBuilder = Poll.newBuilder().setDesc(Content.newBuilder().setText(Text.newBuilder().setText(messagesBean.getDesc())).build());
                    if (messagesBean.getOptions() != null) {
                        while (i < messagesBean.getOptions().size()) {
                            pollBuilder.addOptions(Content.newBuilder().setText(Text.newBuilder().setText(messagesBean.getOptions().get(i))).build());
                            i++;
                        }
                    }
                    // The poll key is set only when a comment key exists; options without it are
                    // still sent.
                    if (messagesBean.getCommentKey() != null) {
                        pollBuilder.setKey(ByteString.copyFrom(messagesBean.getCommentKey()));
                    }
                    builder = Content.newBuilder().setPoll(pollBuilder);
                    break;
                case "sticker":
                    // Unlike image and file, a sticker always builds its thumbnail file, so its
                    // thumbnail id, key and checksum must be present or the conversion fails with
                    // null.
                    FileInfo stickerThumbFile = FileInfo.newBuilder().setId(messagesBean.getThumbnailId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getThumbnailAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getThumbnailMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getThumbSize()).setVersion(messagesBean.getThumbFileVersion()).build();
                    FileThumb stickerThumb = FileThumb.newBuilder().setThumbFile(stickerThumbFile).setWidth(messagesBean.getThumbWidth()).setHeight(messagesBean.getThumbHeight()).setThumbNail(ByteString.copyFrom(messagesBean.getThumb_nail())).build();
                    FileInfo stickerFile = FileInfo.newBuilder().setId(messagesBean.getFileId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getFileMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getSize()).setVersion(messagesBean.getFileVersion()).build();
                    AnimatedSticker.Builder animatedBuilder = null;
                    // The animated file is attached only when an animation file id is set, and it
                    // uses im.FileInfo, not im.content.FileInfo.
                    if (!TextUtils.isEmpty(messagesBean.getAnimFileId())) {
                        animatedBuilder = AnimatedSticker.newBuilder();
                        animatedBuilder.setWidth(messagesBean.getAnimWidth()).setHeight(messagesBean.getAnimHeight()).setFileType(messagesBean.getAnimFileType()).setFile(im.FileInfo.newBuilder().setFileId(messagesBean.getAnimFileId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getAnimAesKey(), 2))).setCheckSum(ByteString.copyFrom(Base64.decode(messagesBean.getAnimCheckSum(), 2))).setSize(messagesBean.getAnimSize()).build());
                    }
                    Sticker.Builder stickerBuilder = Sticker.newBuilder().setThumb(stickerThumb);
                    stickerBuilder.setStickerFile(stickerFile).setWidth(messagesBean.getW()).setHeight(messagesBean.getH()).setPid((int) messagesBean.getPid()).setShortcut(messagesBean.getShortcut()).setHint(messagesBean.getHint());
                    if (animatedBuilder != null) {
                        stickerBuilder.setAnimatedFile(animatedBuilder.build());
                    }
                    builder = Content.newBuilder().setSticker(stickerBuilder.build());
                    break;
                case "text":
                    // Text carries its own entity list and effect instead of a caption.
                    builder = Content.newBuilder().setText(Text.newBuilder().setText(messagesBean.getContent()).addAllTextEntity(ImContentData.toPbTextEntityList(messagesBean.getInnerTextEntityList())).setEffect(messagesBean.getEffect()).build());
                    break;
                case "video":
                    builder = Content.newBuilder().setVideo(Video.newBuilder().setThumb(FileThumb.newBuilder().setThumbFile(FileInfo.newBuilder().setId(messagesBean.getThumbnailId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getThumbnailAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getThumbnailMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getThumbSize()).setVersion(messagesBean.getThumbFileVersion()).build()).setWidth(messagesBean.getThumbWidth()).setHeight(messagesBean.getThumbHeight()).setThumbNail(ByteString.copyFrom(messagesBean.getThumb_nail())).build()).setVideoFile(FileInfo.newBuilder().setId(messagesBean.getFileId()).setKey(ByteString.copyFrom(Base64.decode(messagesBean.getAesKey(), 2))).setChecksum(ByteString.copyFrom(Base64.decode(messagesBean.getFileMd5(), 2))).setName(messagesBean.getFileName()).setSize(messagesBean.getSize()).setVersion(messagesBean.getFileVersion()).build()).setWidth(messagesBean.getW()).setHeight(messagesBean.getH()).setCaption(Text.newBuilder().setText(messagesBean.getCaptionBean().getContent()).addAllTextEntity(ImContentData.toPbTextEntityList(messagesBean.getCaptionBean().getInnerTextEntityList())).build()).setDuration((int) messagesBean.getDuration()).setSupportStreaming(messagesBean.isSupport_streaming()).setSpoiler(messagesBean.isSpoilerMedia()).build());
                    break;
                default:
                    break;
            }
            // Buttons are attached only to a built content; an unmatched type returns an empty
            // Content, not null.
            if (builder != null) {
                if (buttonRows != null && buttonRows.size() > 0) {
                    builder.addAllButtons(buttonRows);
                }
                return builder.build();
            }
            return Content.newBuilder().build();
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    public static boolean isCombinedMessage(Message message) {
        return message.getType() == Message.Type.COMBINED_MESSAGES;
    }

    /**
     * A key starting with "andr_" counts as the current user's; otherwise it must split on '_'
     * into exactly four parts whose first two equal the current user id and user sid. Example:
     * with user id 42 and sid 7, "42_7_a_b" is true and "42_7_a" is false.
     */
    public static boolean isOwnDialogKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (key.startsWith("andr_")) {
            return true;
        }
        boolean ownKey = false;
        if (key.contains("_")) {
            // String.split drops trailing empty parts, so "42_7_a_" yields three parts and is
            // rejected.
            String[] split = key.split("_");
            if (!(split == null || split.length != 4 || !String.valueOf(CurrentUser.getUserId()).equals(split[0]) || !String.valueOf(CurrentUser.getUserSid()).equals(split[1]))) {
                ownKey = true;
            }
        }
        return ownKey;
    }

    /**
     * True for messages with a positive discussion id unless they are edits or revokes.
     */
    public static boolean isDiscussionMessage(Message message) {
        return message.getDiscussionId() > 0 && Message.Type.EDIT != message.getType() && Message.Type.REVOKE != message.getType();
    }

    /**
     * Normal, poll, meeting and lottery messages need non-empty content, combined messages always
     * pass, revokes and every unlisted type fail, and edits get the checks below.
     */
    public static boolean isContentValid(Message message) {
        boolean valid = true;
        switch (message.getType()) {
            case NORMAL:
            case POLL:
            case MEETING:
            case LOTTERY:
                return !message.getContent().isEmpty();
            case EDIT:
                // An edit needs a positive target message id and non-empty content.
                if (message.getEditMessageId() <= 0 || message.getContent().isEmpty()) {
                    valid = false;
                }
                // For edits with key version 0 and content format 2 or higher, the content is
                // parsed as Content and rejected when it carries a system alert type other than
                // UNKNOWN; a parse failure is logged and leaves the edit valid.
                if (valid && message.getKeyVer() == 0 && message.getContentFormatVer() >= 2) {
                    try {
                        if (Content.parseFrom(message.getContent()).getSystemAlert().getType() != SystemAlert.Type.UNKNOWN) {
                            valid = false;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                return valid;
            case REVOKE:
                return false;
            case COMBINED_MESSAGES:
                return true;
            default:
                return false;
        }
    }

    /**
     * Hidden types are chosen by position in Message.Type, so reordering or inserting constants in
     * that enum changes which types are shown.
     */
    public static boolean shouldShowMessage(Message message) {
        // Message.Type ordinals of types that are not shown
        switch (message.getType().ordinal()) {
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 9:
                return false;
            default:
                return true;
        }
    }

    /**
     * Sets the bean's type to "combined" when the side map marks the message as combined. The map
     * may hold the received DefaultImplMessage under key_recvMsgData, a decrypt type under
     * key_decryptType and a server type under key_servertype; key_servertype is read only when no
     * received message is present.
     */
    private static void markCombinedType(Map map, ImContentData.DataBean.MessagesBean messagesBean) {
        if (map == null) {
            return;
        }
        if (map.get("key_recvMsgData") instanceof DefaultImplMessage) {
            DefaultImplMessage defaultImplMessage = (DefaultImplMessage) map.get("key_recvMsgData");
            if (defaultImplMessage == null) {
                return;
            }
            // For reply-origin decryption the reply's original protobuf Message decides: only a
            // COMBINED_MESSAGES original marks the bean, and missing or unparsable bytes leave the
            // type unchanged.
            if ((map.get("key_decryptType") instanceof SignalEventHandle.DecriptTypeEnum ? (SignalEventHandle.DecriptTypeEnum) map.get("key_decryptType") : null) == SignalEventHandle.DecriptTypeEnum.replyOriginContentDecript) {
                byte[] replyOriginMsgPb = defaultImplMessage.getReplyOriginMsgPb();
                if (replyOriginMsgPb != null) {
                    try {
                        Message replyOriginMsg = Message.parseFrom(replyOriginMsgPb);
                        if (replyOriginMsg != null && replyOriginMsg.getType() == Message.Type.COMBINED_MESSAGES) {
                            messagesBean.setType("combined");
                            return;
                        }
                        return;
                    } catch (InvalidProtocolBufferException e) {
                        LogUtils.logException(e);
                        return;
                    }
                } else {
                    return;
                }
            } else if ("Combined".equals(defaultImplMessage.getServerType())) {
                messagesBean.setType("combined");
            }
        } else if ((map.get("key_servertype") instanceof Message.Type) && ((Message.Type) map.get("key_servertype")) == Message.Type.COMBINED_MESSAGES) {
            messagesBean.setType("combined");
        }
    }

    /**
     * Builds a one-entry ImContentData from a protobuf Content, choosing the local type string
     * from the content's data case and attaching sourceDataBean as it is. map is read only through
     * markCombinedType, for empty text and for data cases without their own branch.
     */
    public static ImContentData fromProtoContent(Content content, ImContentData.SourceDataBean sourceDataBean, Map map) {
        ImContentData imContentData = null;
        if (content == null) {
            return null;
        }
        try {
            ImContentData.DataBean.MessagesBean messagesBean = new ImContentData.DataBean.MessagesBean();
            ImContentData.CaptionBean captionBean = new ImContentData.CaptionBean();
            // Button rows mirror toProtoContent: empty rows are dropped, url is copied only when
            // non-empty, and callback data only when it is not the ByteString.EMPTY instance.
            if (content.getButtonsList() != null && content.getButtonsList().size() > 0) {
                ArrayList buttonRows = new ArrayList();
                for (InlineKeyboardButtonRow row : content.getButtonsList()) {
                    if (row.getButtonsList() != null && row.getButtonsList().size() > 0) {
                        ArrayList rowButtons = new ArrayList();
                        for (InlineKeyboardButton button : row.getButtonsList()) {
                            ImContentData.LocalInlineKeyboardButton localInlineKeyboardButton = new ImContentData.LocalInlineKeyboardButton();
                            localInlineKeyboardButton.id = button.getId();
                            localInlineKeyboardButton.text = button.getText();
                            if (!TextUtils.isEmpty(button.getUrl())) {
                                localInlineKeyboardButton.url = button.getUrl();
                            }
                            if (button.getCallbackData() != null && button.getCallbackData() != ByteString.EMPTY) {
                                localInlineKeyboardButton.callbackData = button.getCallbackData().toByteArray();
                            }
                            rowButtons.add(localInlineKeyboardButton);
                        }
                        buttonRows.add(rowButtons);
                    }
                }
                messagesBean.setInlineKBButtons(buttonRows);
            }
            Content.DataCase dataCase = content.getDataCase();
            if (dataCase == Content.DataCase.TEXT) {
                messagesBean.setContent(content.getText().getText());
                messagesBean.setInnerTextEntityList(ImContentData.toInnerTextEntityList(content.getText().getTextEntityList()));
                messagesBean.setType("text");
                messagesBean.setEffect(content.getText().getEffect());
                // Empty text may stand for a combined message, which markCombinedType decides from
                // map.
                if (TextUtils.isEmpty(content.getText().getText())) {
                    markCombinedType(map, messagesBean);
                }
            } else if (dataCase == Content.DataCase.IMAGE) {
                messagesBean.setThumbnailId(content.getImage().getThumb().getThumbFile().getId());
                messagesBean.setThumbnailAesKey(Base64.encodeToString(content.getImage().getThumb().getThumbFile().getKey().toByteArray(), 2));
                messagesBean.setThumbnailMd5(Base64.encodeToString(content.getImage().getThumb().getThumbFile().getChecksum().toByteArray(), 2));
                messagesBean.setThumbSize(content.getImage().getThumb().getThumbFile().getSize());
                messagesBean.setThumbWidth(content.getImage().getThumb().getWidth());
                messagesBean.setThumbHeight(content.getImage().getThumb().getHeight());
                messagesBean.setThumbFileVersion(content.getImage().getThumb().getThumbFile().getVersion());
                messagesBean.setThumb_nail(content.getImage().getThumb().getThumbNail().toByteArray());
                messagesBean.setFileId(content.getImage().getImageFile().getId());
                messagesBean.setAesKey(Base64.encodeToString(content.getImage().getImageFile().getKey().toByteArray(), 2));
                messagesBean.setFileMd5(Base64.encodeToString(content.getImage().getImageFile().getChecksum().toByteArray(), 2));
                messagesBean.setFileName(content.getImage().getImageFile().getName());
                messagesBean.setSpoilerMedia(content.getImage().getSpoiler());
                messagesBean.setSize(content.getImage().getImageFile().getSize());
                messagesBean.setFileVersion(content.getImage().getImageFile().getVersion());
                captionBean.setContent(content.getImage().getCaption().getText());
                captionBean.setInnerTextEntityList(ImContentData.toInnerTextEntityList(content.getImage().getCaption().getTextEntityList()));
                messagesBean.setCaptionBean(captionBean);
                // Live photo fields are copied even when absent: the protobuf getter then returns
                // a default file, giving an empty id and empty Base64 strings.
                messagesBean.setLivePhotoId(content.getImage().getLivePhotoFile().getId());
                messagesBean.setLivePhotoKey(Base64.encodeToString(content.getImage().getLivePhotoFile().getKey().toByteArray(), 2));
                messagesBean.setLivePhotoMD5(Base64.encodeToString(content.getImage().getLivePhotoFile().getChecksum().toByteArray(), 2));
                messagesBean.setW(content.getImage().getWidth());
                messagesBean.setH(content.getImage().getHeight());
                messagesBean.setType("image");
            } else if (dataCase == Content.DataCase.STICKER) {
                messagesBean.setThumbnailId(content.getSticker().getThumb().getThumbFile().getId());
                messagesBean.setThumbnailAesKey(Base64.encodeToString(content.getSticker().getThumb().getThumbFile().getKey().toByteArray(), 2));
                messagesBean.setThumbnailMd5(Base64.encodeToString(content.getSticker().getThumb().getThumbFile().getChecksum().toByteArray(), 2));
                messagesBean.setThumbSize(content.getSticker().getThumb().getThumbFile().getSize());
                messagesBean.setThumbWidth(content.getSticker().getThumb().getWidth());
                messagesBean.setThumbHeight(content.getSticker().getThumb().getHeight());
                messagesBean.setThumbFileVersion(content.getSticker().getThumb().getThumbFile().getVersion());
                messagesBean.setThumb_nail(content.getSticker().getThumb().getThumbNail().toByteArray());
                messagesBean.setFileId(content.getSticker().getStickerFile().getId());
                messagesBean.setAesKey(Base64.encodeToString(content.getSticker().getStickerFile().getKey().toByteArray(), 2));
                messagesBean.setFileMd5(Base64.encodeToString(content.getSticker().getStickerFile().getChecksum().toByteArray(), 2));
                messagesBean.setFileName(content.getSticker().getStickerFile().getName());
                messagesBean.setSize(content.getSticker().getStickerFile().getSize());
                messagesBean.setW(content.getSticker().getWidth());
                messagesBean.setH(content.getSticker().getHeight());
                messagesBean.setFileVersion(content.getSticker().getStickerFile().getVersion());
                messagesBean.setPid(content.getSticker().getPid());
                messagesBean.setShortcut(content.getSticker().getShortcut());
                messagesBean.setHint(content.getSticker().getHint());
                // Animation fields are set only when the sticker carries an animated file; the
                // animation size is narrowed to int.
                if (content.getSticker().hasAnimatedFile()) {
                    AnimatedSticker animatedFile = content.getSticker().getAnimatedFile();
                    messagesBean.setAnimFileId(animatedFile.getFile().getFileId());
                    messagesBean.setAnimFileType(animatedFile.getFileType());
                    messagesBean.setAnimAesKey(Base64.encodeToString(animatedFile.getFile().getKey().toByteArray(), 2));
                    messagesBean.setAnimWidth(animatedFile.getWidth());
                    messagesBean.setAnimHeight(animatedFile.getHeight());
                    messagesBean.setAnimSize((int) animatedFile.getFile().getSize());
                    messagesBean.setAnimCheckSum(Base64.encodeToString(animatedFile.getFile().getCheckSum().toByteArray(), 2));
                }
                messagesBean.setType("sticker");
            } else if (dataCase == Content.DataCase.AUDIO) {
                messagesBean.setFileId(content.getAudio().getAudioFile().getId());
                messagesBean.setAesKey(Base64.encodeToString(content.getAudio().getAudioFile().getKey().toByteArray(), 2));
                messagesBean.setFileMd5(Base64.encodeToString(content.getAudio().getAudioFile().getChecksum().toByteArray(), 2));
                messagesBean.setFileName(content.getAudio().getAudioFile().getName());
                messagesBean.setSize(content.getAudio().getAudioFile().getSize());
                messagesBean.setFileVersion(content.getAudio().getAudioFile().getVersion());
                captionBean.setContent(content.getAudio().getCaption().getText());
                captionBean.setInnerTextEntityList(ImContentData.toInnerTextEntityList(content.getAudio().getCaption().getTextEntityList()));
                messagesBean.setCaptionBean(captionBean);
                messagesBean.setTitle(content.getAudio().getTitle());
                messagesBean.setAuthors(content.getAudio().getAuthors());
                messagesBean.setDuration(content.getAudio().getDuration());
                // Protobuf Audio becomes local "music" while Voice below becomes "audio", the
                // reverse of toProtoContent's mapping.
                messagesBean.setType("music");
            } else if (dataCase == Content.DataCase.VOICE) {
                messagesBean.setFileId(content.getVoice().getVoiceFile().getId());
                messagesBean.setAesKey(Base64.encodeToString(content.getVoice().getVoiceFile().getKey().toByteArray(), 2));
                messagesBean.setFileMd5(Base64.encodeToString(content.getVoice().getVoiceFile().getChecksum().toByteArray(), 2));
                messagesBean.setFileName(content.getVoice().getVoiceFile().getName());
                messagesBean.setSize(content.getVoice().getVoiceFile().getSize());
                messagesBean.setFileVersion(content.getVoice().getVoiceFile().getVersion());
                captionBean.setContent(content.getVoice().getCaption().getText());
                captionBean.setInnerTextEntityList(ImContentData.toInnerTextEntityList(content.getVoice().getCaption().getTextEntityList()));
                messagesBean.setCaptionBean(captionBean);
                messagesBean.setDuration(content.getVoice().getDuration());
                messagesBean.setWaveform(content.getVoice().getWaveform().toByteArray());
                messagesBean.setType("audio");
            } else if (dataCase == Content.DataCase.VIDEO) {
                messagesBean.setThumbnailId(content.getVideo().getThumb().getThumbFile().getId());
                messagesBean.setThumbnailAesKey(Base64.encodeToString(content.getVideo().getThumb().getThumbFile().getKey().toByteArray(), 2));
                messagesBean.setThumbnailMd5(Base64.encodeToString(content.getVideo().getThumb().getThumbFile().getChecksum().toByteArray(), 2));
                messagesBean.setThumbSize(content.getVideo().getThumb().getThumbFile().getSize());
                messagesBean.setThumbWidth(content.getVideo().getThumb().getWidth());
                messagesBean.setThumbHeight(content.getVideo().getThumb().getHeight());
                messagesBean.setThumbFileVersion(content.getVideo().getThumb().getThumbFile().getVersion());
                messagesBean.setThumb_nail(content.getVideo().getThumb().getThumbNail().toByteArray());
                messagesBean.setFileId(content.getVideo().getVideoFile().getId());
                messagesBean.setAesKey(Base64.encodeToString(content.getVideo().getVideoFile().getKey().toByteArray(), 2));
                messagesBean.setFileMd5(Base64.encodeToString(content.getVideo().getVideoFile().getChecksum().toByteArray(), 2));
                messagesBean.setFileName(content.getVideo().getVideoFile().getName());
                messagesBean.setSize(content.getVideo().getVideoFile().getSize());
                messagesBean.setW(content.getVideo().getWidth());
                messagesBean.setH(content.getVideo().getHeight());
                messagesBean.setFileVersion(content.getVideo().getVideoFile().getVersion());
                messagesBean.setSpoilerMedia(content.getVideo().getSpoiler());
                messagesBean.setDuration(content.getVideo().getDuration());
                messagesBean.setSupport_streaming(content.getVideo().getSupportStreaming());
                captionBean.setContent(content.getVideo().getCaption().getText());
                captionBean.setInnerTextEntityList(ImContentData.toInnerTextEntityList(content.getVideo().getCaption().getTextEntityList()));
                messagesBean.setCaptionBean(captionBean);
                messagesBean.setType("video");
            } else if (dataCase == Content.DataCase.CARD) {
                // The card avatar's id goes to photoId, while its key and checksum go to the
                // thumbnail fields, which toProtoContent reads back when rebuilding the card.
                messagesBean.setPhotoId(content.getCard().getAvatarThumb().getId());
                messagesBean.setThumbnailAesKey(Base64.encodeToString(content.getCard().getAvatarThumb().getKey().toByteArray(), 2));
                messagesBean.setThumbnailMd5(Base64.encodeToString(content.getCard().getAvatarThumb().getChecksum().toByteArray(), 2));
                messagesBean.setFileName(content.getCard().getAvatarThumb().getName());
                messagesBean.setThumbSize(content.getCard().getAvatarThumb().getSize());
                messagesBean.setThumbFileVersion(content.getCard().getAvatarThumb().getVersion());
                captionBean.setContent(content.getCard().getCaption().getText());
                captionBean.setInnerTextEntityList(ImContentData.toInnerTextEntityList(content.getCard().getCaption().getTextEntityList()));
                messagesBean.setCaptionBean(captionBean);
                messagesBean.setNike(content.getCard().getNickname());
                messagesBean.setIMId(content.getCard().getImId());
                messagesBean.setUserId(content.getCard().getUserId());
                messagesBean.setType("card");
            } else if (dataCase == Content.DataCase.FILE) {
                messagesBean.setFileId(content.getFile().getAttachFile().getId());
                messagesBean.setAesKey(Base64.encodeToString(content.getFile().getAttachFile().getKey().toByteArray(), 2));
                messagesBean.setFileMd5(Base64.encodeToString(content.getFile().getAttachFile().getChecksum().toByteArray(), 2));
                messagesBean.setFileName(content.getFile().getAttachFile().getName());
                messagesBean.setSize(content.getFile().getAttachFile().getSize());
                messagesBean.setFileVersion(content.getFile().getAttachFile().getVersion());
                messagesBean.setThumb_nail(content.getFile().getThumbNail().toByteArray());
                captionBean.setContent(content.getFile().getCaption().getText());
                captionBean.setInnerTextEntityList(ImContentData.toInnerTextEntityList(content.getFile().getCaption().getTextEntityList()));
                messagesBean.setCaptionBean(captionBean);
                messagesBean.setType("file");
            } else if (dataCase == Content.DataCase.LOCATION) {
                messagesBean.setLongitude(content.getLocation().getLongitude());
                messagesBean.setLatitude(content.getLocation().getLatitude());
                messagesBean.setPlace(content.getLocation().getTitle());
                messagesBean.setAddress(content.getLocation().getAddress());
                messagesBean.setType("location");
            } else if (dataCase == Content.DataCase.MEETING_INVITE) {
                messagesBean.setKey(Base64.encodeToString(content.getMeetingInvite().getKey().toByteArray(), 2));
                messagesBean.setNonce(content.getMeetingInvite().getNonce());
                messagesBean.setType("meeting");
            } else if (dataCase == Content.DataCase.POLL) {
                // The poll description and each option are read from the text of nested Content
                // messages.
                messagesBean.setDesc(content.getPoll().getDesc().getText().getText());
                ArrayList options = new ArrayList();
                for (Content option : content.getPoll().getOptionsList()) {
                    options.add(option.getText().getText());
                }
                messagesBean.setOptions(options);
                messagesBean.setCommentKey(content.getPoll().getKey().toByteArray());
                messagesBean.setType("poll");
            } else if (dataCase == Content.DataCase.LOTTERY) {
                if (content.getLottery().getPrizesList() != null) {
                    ArrayList prizes = new ArrayList();
                    for (Content prize : content.getLottery().getPrizesList()) {
                        prizes.add(prize.getText().getText());
                    }
                    messagesBean.setPrizeOptions(prizes);
                }
                messagesBean.setLotteryTitle(content.getLottery().getTitle().getText().getText());
                messagesBean.setType("lottery");
            } else if (dataCase != Content.DataCase.CALL) {
                markCombinedType(map, messagesBean);
            }
            // imContentData is assigned only after every field is copied, so an exception while
            // copying returns null.
            imContentData = new ImContentData();
            imContentData.setSourceData(sourceDataBean);
            imContentData.setData(new ImContentData.DataBean());
            imContentData.getData().setContent(new ArrayList());
            imContentData.getData().getContent().add(messagesBean);
            return imContentData;
        } catch (Exception e) {
            LogUtils.logException(e);
            return imContentData;
        }
    }
}
