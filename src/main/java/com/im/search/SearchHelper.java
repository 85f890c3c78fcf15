/*
 * Provides static search routines for the chat app. They rank how well a keyword matches names,
 * remarks, nicknames and their pinyin spellings, and they ellipsize and highlight text for result
 * rows. Many search methods share one path: lowercase the key, get its pinyin pair from
 * PinyinConverter, build a SearchTerm list per item with an order weight, call rankMatch, write
 * the returned match type and weight back onto the item, then sort with sortByWeight. Group member
 * search can instead query the server over TCP and deliver its results later through a BiCallback.
 * ellipsizeAroundMatch, highlightPatterns and highlightWithPrefix together build a one-line
 * snippet that keeps the earliest match visible.
 */
package com.im.search;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.SearchIndex;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ChineseConverter;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chatwindow.helper.input.ait.AitHelper2;
import com.im.chat.combined.CombinedMsgManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamItem;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.model.PendingMemberItemModel;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.label.Label;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.countrycodeselector.CountryItem;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.util.PinyinConverter;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager2;
import com.im.main.MyApplication;
import com.im.search.model.FilterParam;
import com.im.search.model.SearchResult;
import com.im.setting.bean.SelectedResultBean;
import com.im.setting.item.OnlineStatusExceptionItem;
import com.im.setting.notification.model.NotificationsSetting;

import im.GroupMember;
import im.UserLastSeen;
import im.group.ListGroupMembersByPageResp;
import im.group.SearchGroupMembersReq;
import im.group.SearchGroupMembersResp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.locale.MultiLanguageUtil;

/**
 * 搜索辅助
 */
public class SearchHelper extends SearchIndex {

    /**
     * Log tag passed to the tagged LogUtils calls in this class; printStackTrace calls do not use
     * it.
     */
    private final static String TAG = "m0";

    /**
     * Drops entries whose dialog id is in the hidden set of the conversation store for cid. A new
     * list is built only when that set is non-empty. In every other case the same list object
     * comes back: null input, a null or empty hidden set, or any exception. Callers therefore
     * cannot assume the result is a separate list from the input.
     */
    public static List<SearchData> excludeHiddenDialogs(long cid, List<SearchData> list){
        if (list != null) {
            try {
                List<SearchData> result = new ArrayList<>();
                Set<String> hiddenSessionKeys = ConversationRouter.getConversationStore(cid).getHiddenDialogIds();

                if (hiddenSessionKeys != null && hiddenSessionKeys.size() > 0){
                    for (SearchData searchData : list){
                        if (!hiddenSessionKeys.contains(searchData.getDialogId())){
                            result.add(searchData);
                        }
                    }
                    return result;
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }

        return list;
    }

    /**
     * One candidate field for rankMatch to compare with the key. order comes back as the second
     * element of rankMatch's pair, and callers store it as the item's search order weight.
     */
    public static class SearchTerm {
        public SearchTerm(int order, String text) {
            this.order = order;
            this.text = text;
        }

        private final int order; // 匹配字段的排序权重
        /**
         * Not final: rankMatch overwrites it in place with a lowercased, trimmed copy, so a term
         * object is changed after it has been ranked.
         */
        private String text;
        /**
         * Filled lazily by rankMatch from PinyinConverter as the first and second values of the
         * pinyin pair, then cached on the term. The value " " marks a term with no usable
         * spelling, and the spelling checks skip it.
         */
        private String simpleSpell, fullSpell;
    }

    /**
     * Plain equality on Locale means only zh_CN and zh_TW count. A locale such as zh_HK or bare zh
     * returns false, and that turns off multi-word matching in matchAllWords.
     */
    private static boolean isChineseLocale() {
        Locale locale = MultiLanguageUtil.resolveLocale();
        return Locale.SIMPLIFIED_CHINESE.equals(locale) || Locale.TRADITIONAL_CHINESE.equals(locale);
    }

    /**
     * Returns a version of text that fits maxWidth on one line while keeping the earliest pattern
     * match visible. An end ellipsize is done first only to learn how many characters fit; that
     * count includes the ellipsis character. If the whole formatted text fits, it is returned
     * unchanged with no spans. Otherwise the window start is chosen from the earliest match, and
     * the result is a builder holding an optional leading ellipsis plus the end-ellipsized
     * remainder.
     */
    public static CharSequence ellipsizeAroundMatch(String text, Pattern[] patterns, TextPaint paint, int maxWidth) {
        if (TextUtils.isEmpty(text)) return "";
        String src = StringUtils2.formatText(text);
        // Used only to get length, the number of visible characters including the trailing
        // ellipsis. The measured result itself is never returned.
        CharSequence ellipsized = TextUtils.ellipsize(src, paint, maxWidth, TextUtils.TruncateAt.END);
        CharSequence result = src;
        int length = ellipsized.length();

        try {
            int endIndex = src.length();
            // The tail window keeps length - 1 source characters, leaving one slot for the leading
            // ellipsis. Example: src of 100 chars with length 30 gives startIndex 71, a tail of 29
            // chars.
            int startIndex = endIndex - length + 1;

            // Only truncated text needs repositioning; short text skips the whole block and src is
            // returned as is.
            if (src.length() > length) {
                int minMatchStart = 0;
                int minMatchEnd = 0;
                boolean hasMatched = false;
                if(patterns != null && patterns.length > 0){
                    // For each pattern only its first find() counts. The smallest start wins, and
                    // ties keep the earlier pattern because the comparison is strict. When nothing
                    // matches, minMatchStart and minMatchEnd stay 0, which leads to the last
                    // branch with start 0, a plain end ellipsize.
                    for(int i = 0; i < patterns.length; i++){
                        Pattern pattern = patterns[i];
                        Matcher matcher = pattern.matcher(src);

                        if(matcher.find()) {
                            int start = matcher.start();
                            if (!hasMatched){
                                minMatchStart = start;
                                minMatchEnd = matcher.end();
                                hasMatched = true;
                                continue;
                            }
                            if (start < minMatchStart){
                                minMatchStart = start;
                                minMatchEnd = matcher.end();
                            }
                        }
                    }
                }

                StringBuilder sb = new StringBuilder();
                // A match longer than the visible length starts the window at the match itself.
                // Example: match 40..85 (45 chars) with length 30 shows "…" followed by text from
                // index 40.
                if(minMatchEnd - minMatchStart > length){ // 如果一个匹配长度超过了省略后的长度，截断匹配内容
                    sb.append("\u2026");
                    result = src.substring(minMatchStart);
                } else if (minMatchStart >= startIndex) {
                    sb.append("\u2026");
                    result = src.substring(startIndex);
                }else {
                    // Otherwise the match is roughly centred: the window starts half a visible
                    // length before it. Example: length 30 and match at 40 start at 25 with a
                    // leading ellipsis. A match at 10 gives max(0, -5) = 0, so no leading ellipsis
                    // is added.
                    int start = Math.max(0, minMatchStart - length / 2);
                    if (start > 0) {
                        sb.append("\u2026");
                        result = src.substring(start);
                    }
                }
                // The chosen remainder is ellipsized again at the end so the text after the match
                // still fits maxWidth.
                sb.append(TextUtils.ellipsize(result, paint, maxWidth, TextUtils.TruncateAt.END));
                result = sb;
            }
        }catch (Exception e){
            LogUtils.printStackTrace(e);
        }
        return result;
    }

    /**
     * Joins snippets of several messages into one line. The first message gets a bracketed
     * chat-history label and is ellipsized around its match through highlightWithPrefix. Later
     * messages are appended as prefix plus highlighted full text, with no ellipsizing. Messages
     * are separated by one space.
     */
    public static SpannableStringBuilder buildMessageSnippets(Conversation conversation, List<DefaultImplMessage> messages, TextPaint paint, Pattern[] searchPatterns, int color, int availableWidth) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (DefaultImplMessage message : messages) {
            boolean first = sb.length() == 0;
            String name = ImMessageUtils.buildSearchableText(message);
            String prefix = ConversationManager.getSenderName(conversation, StringUtils2.convert(message.getFromUserId(), Integer.class), false, false) + ": " + getMessageTypeLabel(message);
            if (first) {
                sb.append("[").append(ApplicationUtil.getString(R.string.chat_history)).append("] ").append(highlightWithPrefix(paint, prefix, name, searchPatterns, color, availableWidth));
            } else {
                sb.append(prefix).append(highlightPatterns(name, searchPatterns, color));
            }
            // The width is checked after appending, so the message that crosses availableWidth is
            // kept and only later messages are left out. On a break no trailing space is added.
            if (availableWidth - paint.measureText(sb.toString()) <= 0) {
                break;
            }
            sb.append(" ");
        }
        return sb;
    }

    /**
     * Maps a loaded message to a localized type label placed before its text. Order matters here:
     * isMusicFile is tested before the file type, so music files get the music label.
     * isHasUrlLinkInfo is tested only after the text, file, location and card cases, and any
     * message reaching it with link info gets the image label. Types not listed give an empty
     * string.
     */
    public static String getMessageTypeLabel(DefaultImplMessage message) {
        String prefix = "";
        Resources resources = ApplicationUtil.getContext().getResources();
        if(message.getMsgTypeEnum() == MsgTypeEnum.text || message.getMsgTypeEnum() == MsgTypeEnum.richtext){
            // 文本消息没有类型前缀
        } else if(message.isMusicFile()){
            prefix = resources.getString(R.string.str_music);
        } else if(message.getMsgTypeEnum() == MsgTypeEnum.file){
            prefix = resources.getString(R.string.str_file);
        } else if(message.getMsgTypeEnum() == MsgTypeEnum.location){
            prefix = resources.getString(R.string.str_location);
        } else if(message.getMsgTypeEnum() == MsgTypeEnum.businessCard){
            prefix = resources.getString(R.string.str_business_card);
        } else if(message.isHasUrlLinkInfo() || message.getMsgTypeEnum() == MsgTypeEnum.image){
            prefix = resources.getString(R.string.str_image);
        } else if(message.getMsgTypeEnum() == MsgTypeEnum.video){
            prefix = resources.getString(R.string.str_video);
        } else if(message.getMsgTypeEnum() == MsgTypeEnum.audio){
            prefix = resources.getString(R.string.str_audio);
        } else if(message.getMsgTypeEnum() == MsgTypeEnum.poll){
            // A fixed literal symbol rather than a string resource, so this label is the same in
            // every language.
            prefix = "\uD83D\uDCCA";
        } else if(message.getMsgTypeEnum() == MsgTypeEnum.lottery){
            prefix = resources.getString(R.string.message_q_lottery);
        } else if(message.getMsgTypeEnum() == MsgTypeEnum.sticker){
            prefix = resources.getString(R.string.str_sticker);
        }
        return prefix;
    }

    /**
     * Integer counterpart of getMessageTypeLabel for type codes stored in the full-text search
     * index. Each *_link code shares the label of its base type. A code that matches no branch, or
     * the text codes, gives an empty string.
     */
    public static String getFtsMsgTypeLabel(int type) {
        String prefix = "";
        Resources resources = ApplicationUtil.getContext().getResources();
        if (type == SearchApi.FtsMsgType.text.getValue() || type == SearchApi.FtsMsgType.text_link.getValue()) {
            // 文本消息没有类型前缀
        } else if (type == SearchApi.FtsMsgType.music.getValue() || type == SearchApi.FtsMsgType.music_link.getValue()) {
            prefix = resources.getString(R.string.str_music);
        } else if (type == SearchApi.FtsMsgType.file.getValue() || type == SearchApi.FtsMsgType.file_link.getValue()) {
            prefix = resources.getString(R.string.str_file);
        } else if (type == SearchApi.FtsMsgType.location.getValue()) {
            prefix = resources.getString(R.string.str_location);
        } else if (type == SearchApi.FtsMsgType.businessCard.getValue()) {
            prefix = resources.getString(R.string.str_business_card);
        } else if (type == SearchApi.FtsMsgType.image.getValue() || type == SearchApi.FtsMsgType.image_link.getValue()) {
            prefix = resources.getString(R.string.str_image);
        } else if (type == SearchApi.FtsMsgType.video.getValue() || type == SearchApi.FtsMsgType.video_link.getValue()) {
            prefix = resources.getString(R.string.str_video);
        } else if (type == SearchApi.FtsMsgType.audio.getValue()) {
            prefix = resources.getString(R.string.str_audio);
        } else if (type == SearchApi.FtsMsgType.poll.getValue()) {
            prefix = "\uD83D\uDCCA";
        } else if (type == SearchApi.FtsMsgType.lottery.getValue()) {
            prefix = resources.getString(R.string.message_q_lottery);
        } else if (type == SearchApi.FtsMsgType.sticker.getValue()) {
            prefix = resources.getString(R.string.str_sticker);
        }
        return prefix;
    }

    /**
     * Builds the display text of an index hit: an optional type label, then mInfo, passed through
     * StringUtils2.formatText. A space separates label and info only for the music, file, image
     * and video families. For other types, such as location, the label and info are joined
     * directly. A null searchData yields formatText of an empty string.
     */
    public static String getSearchableText(SearchData searchData, boolean includeType){
        StringBuilder name = new StringBuilder();
        if(searchData != null){
            if (includeType) {
                String prefix = getFtsMsgTypeLabel(searchData.mType);
                name.append(prefix);
            }
            // type is read again here because the separator rule applies even when includeType is
            // false. In that case name is still empty, so no space is added.
            int type = searchData.mType;
            if(type == SearchApi.FtsMsgType.music.getValue() || type == SearchApi.FtsMsgType.music_link.getValue()
                    || type == SearchApi.FtsMsgType.file.getValue() || type == SearchApi.FtsMsgType.file_link.getValue()
                    || type == SearchApi.FtsMsgType.image.getValue() || type == SearchApi.FtsMsgType.image_link.getValue()
                    || type == SearchApi.FtsMsgType.video.getValue() || type == SearchApi.FtsMsgType.video_link.getValue()){
                if(!TextUtils.isEmpty(searchData.mInfo)){
                    if(name.length() > 0){
                        name.append(" " + searchData.mInfo);
                    } else {
                        name.append(searchData.mInfo);
                    }
                }
            } else {
                if(!TextUtils.isEmpty(searchData.mInfo)){
                    name.append(searchData.mInfo);
                }
            }
        }
        return StringUtils2.formatText(name.toString());
    }

    /**
     * Loads the messages of one dialog, chosen by dialog id and mUUID, from CombinedMsgManager for
     * account laid. It then keeps the first match and the messages after it, up to limit.
     */
    public static List<DefaultImplMessage> searchMessagesInDialog(long laid, SearchData topDialog, Pattern[] searchPatterns, int limit){
        List<DefaultImplMessage> messages = CombinedMsgManager.getInstance(laid).getMessages(topDialog.getDialogId(), topDialog.mUUID);
        return filterMessagesByPattern(messages, searchPatterns, limit);
    }

    /**
     * 过滤出匹配指定模式的消息（用于群聊私聊中的搜索消息内容）
     *
     * @param messages 待过滤的消息
     * @param searchPatterns 搜索匹配的模式
     * @param limit 返回结果的限制数
     */
    public static List<DefaultImplMessage> filterMessagesByPattern(List<DefaultImplMessage> messages, Pattern[] searchPatterns, int limit){
        // Scans messages in list order. After the first message that matches any pattern, every
        // following message is taken whether it matches or not, until limit is reached. Example:
        // messages a, b, c, d where only b matches and limit is 2 give [b, c]. With limit 0 the
        // loop stops after the first message and returns it only if it matches. Null or empty
        // input gives a new empty list.
        List<DefaultImplMessage> filteredMessages = new ArrayList<>();
        if(messages == null || messages.size() == 0){
            return filteredMessages;
        }

        int count = 0;
        boolean hasMatched = false;
        for(int i = 0; i < messages.size(); i++){
            DefaultImplMessage message = messages.get(i);
            String content = ImMessageUtils.buildSearchableText(message);

            if(hasMatched){
                filteredMessages.add(message);
                count++;
            } else {
                if(matchesAnyPattern(content, searchPatterns)){
                    filteredMessages.add(message);
                    count++;
                    hasMatched = true;
                }
            }

            if(count >= limit) {
                break;
            }
        }
        return filteredMessages;
    }

    /**
     * An empty text never matches. Null or empty patterns match every non-empty text. Otherwise
     * any pattern found anywhere in the text, not a full match, is enough.
     */
    public static boolean matchesAnyPattern(String text, Pattern[] patterns){
        if(TextUtils.isEmpty(text)){
            return false;
        }
        if(patterns == null || patterns.length == 0){
            return true;
        }

        for(int i = 0; i < patterns.length; i++){
            if(patterns[i].matcher(text).find()){
                return true;
            }
        }
        return false;
    }

    /**
     * 高亮文本中的匹配词
     *
     * @param text 原始文本
     * @param searchPatterns 搜索匹配的词或正则表达式列表
     * @param color 匹配词高亮颜色
     * @return 包含高亮颜色span样式的文本
     */
    public static SpannableStringBuilder highlightPatterns(CharSequence text, Pattern[] searchPatterns, int color) {
        // Empty text yields a fresh empty builder. Each pattern runs over the original text, whose
        // indices line up with the copy in ssb. Every match gets its own span, so matches from
        // different patterns can overlap.
        if(TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder();
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);

            if(searchPatterns != null && searchPatterns.length > 0) {
                for(int i = 0; i < searchPatterns.length; ++i) {
                    Matcher matcher = searchPatterns[i].matcher(text);

                    while(matcher.find()) {
                        ssb.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return ssb;
        }
    }

    /**
     * The type label becomes the prefix and the body is built with includeType false, so the label
     * does not appear twice.
     */
    public static SpannableStringBuilder highlightSearchData(TextPaint paint, SearchData searchData, Pattern[] searchPatterns, int color, int availableWidth){
        String prefix = getFtsMsgTypeLabel(searchData.mType);
        return highlightWithPrefix(paint, prefix, getSearchableText(searchData, false), searchPatterns, color, availableWidth);
    }

    /**
     * The prefix width is taken from availableWidth before the body is ellipsized. Example:
     * availableWidth 300 and a prefix measuring 40 ellipsize the body to 260. With null patterns
     * the body is appended as given, with no ellipsizing or highlighting. The separating space is
     * added only when both prefix and body are non-empty.
     */
    public static SpannableStringBuilder highlightWithPrefix(TextPaint paint, String prefix, String name, Pattern[] searchPatterns, int color, int availableWidth) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(prefix);

        availableWidth = availableWidth - (int) paint.measureText(prefix);
        CharSequence ellipsized = name;
        if(searchPatterns != null) {
            ellipsized = ellipsizeAroundMatch(name, searchPatterns, paint, availableWidth);
        }

        if(!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(ellipsized)) {
            ssb.append(" ");
        }

        ssb.append(searchPatterns != null ? highlightPatterns(ellipsized, searchPatterns, color) : ellipsized);
        return ssb;
    }

    /**
     * Builds selectable contact and group rows from conversations, applying filterParam and
     * marking pinned and selected rows. The literal keyword "All" has two effects. It adds a "my
     * storage" row first, unless the filter excludes it or includes the current user id. It also
     * skips self-chat conversations so that storage is not listed twice. The keyword is also
     * passed to ConversationManager.isInTab to decide each row's pin flag.
     */
    public static List<SearchContactItem> buildContactSearchItems(String keyword, List<Conversation> conversations, FilterParam filterParam){
        boolean includeMyStorage = TextUtils.equals(keyword, "All");
        List<SearchContactItem> result = new ArrayList<>();
        if(includeMyStorage && !filterParam.isExcludeMyStorage() && !filterParam.isIncludeFilterUid(CurrentUser.getUserId())){

            String dialogId = ConversationManager.getSessionKey();
            SearchContactItem contactItem = new SearchContactItem();
            contactItem.setUserName(ApplicationUtil.getString(R.string.my_storage));
            contactItem.setContactId(CurrentUser.getUserId());
            contactItem.setDialogId(dialogId);
            contactItem.setGroup(false);

            // The storage conversation is fetched with the second argument true, and its tab
            // membership sets the pin flag on the storage row.
            Conversation storageConversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(dialogId, true);
            contactItem.setPin(ConversationManager.isInTab(keyword, storageConversation));
            result.add(contactItem);
        }

        // The list is handed to ConversationManager.removeContactConversations before the loop, so
        // the loop works on the list as that call leaves it.
        ConversationManager.removeContactConversations(conversations);

        if(!conversations.isEmpty()){
            for(Conversation conversation : conversations){
                if(includeMyStorage && conversation.isSelfChat()){
                    continue;
                }

                if(filterParam.filterConversation(conversation)){
                    continue;
                }

                SearchContactItem contactItem = SearchContactItem.parseInstance(conversation);
                // Group rows take their member count from the team looked up through GroupManager.
                // Direct rows are checked against the contact filter by target id instead.
                if(conversation.isGroup()){
                    IMTeam team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), contactItem.getContactIdL(), true);
                    if(filterParam.filterTeam(team)) {
                        continue;
                    }

                    int count = team.getMemberCount();
                    contactItem.setCount(count);
                } else {
                    if(filterParam.filterContact(conversation.getTargetId())){
                        continue;
                    }
                }

                contactItem.setPin(ConversationManager.isInTab(keyword, conversation));
                result.add(contactItem);

                // Flags are set after the row is added, on the same object, so the result list
                // shows them. A preselected row is locked unless the filter allows reselection.
                if(filterParam.isIncludeSelectedUid(contactItem.getContactIdL())){
                    contactItem.setDisabledSelect(!filterParam.isCanReselectedItem());
                    contactItem.setSelected(true);
                }
            }
        }

        return result;
    }

    /**
     * 根据输入词搜索群成员
     *
     * @param cid 当前用户
     * @param groupId 当前群组
     * @param searchKey 要搜索的词
     * @param filter 群成员过滤条件
     * @param callBack 搜索结果回调
     */
    public static void searchGroupMember(long cid, int groupId, @NonNull String searchKey, @NonNull SearchGroupMembersReq.Filter filter,
                                         @NonNull CallbackUtils.BiCallback<Boolean, List<MemberItemModel>> callBack) {
        // The @NonNull annotations are not enforced at run time, so nulls are checked here.
        // Without a callback nothing is done. A null filter falls back to
        // SearchGroupMembersReq.Filter.NONE. Results always reach callBack as (success, list), and
        // on failure the list is null. Local paths call it before this method returns; server
        // paths call it later from the TcpReqObserver.
        if (callBack == null) {
            LogUtils.error(TAG, "searchGroupMember: error callBack == null");
            return;
        } else {
            if (filter == null) {
                LogUtils.error(TAG, "searchGroupMember: error filter == null, will use default none");
                filter = SearchGroupMembersReq.Filter.NONE;
            }
            //step 1. 找到群信息，如无群组信息，则报错
            IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(cid, groupId, true);
            // A missing team or an empty cached member map is reported as failure, for the
            // empty-key and local paths as well.
            if (imTeam == null || imTeam.getMembers().isEmpty()) {
                callBack.accept(false, null);
                LogUtils.error(TAG, "searchGroupMember: error imTeam == null || imTeam.getMembers().isEmpty(), imTeam: " + imTeam + ", groupId: " + groupId);
                return;
            }

            IMTeamMember selfMember = GroupMemberUtils.findSelfMember(cid, imTeam);
            // Normal groups are always served from the cached member map. Other group types go to
            // the server whenever the network is connected.
            boolean isNormalGroup = GroupMemberUtils.isNormalGroupType(imTeam);

            if (TextUtils.isEmpty(searchKey)) { //搜索词为空时返回全部群成员
                LogUtils.warn(TAG, "searchGroupMember: TextUtils.isEmpty(searchKey), will return all local members or first page data from server");

                //普通群或无网络时使用本地数据，否则去服务器请求数据
                if (isNormalGroup || !NetworkUtils.isConnected()) {
                    List<MemberItemModel> itemModels = new ArrayList<>();
                    for (IMTeamMember member : imTeam.getMembers().values()) {
                        MemberItemModel itemModel = new MemberItemModel(member);
                        itemModels.add(itemModel);
                    }
                    // Sorting needs the viewer's uid. When the viewer is not found in the cached
                    // members, cid is used instead.
                    TeamUtils.sortMemberList(selfMember != null ? selfMember.getUid() : cid, itemModels, imTeam.isAnonymous());
                    callBack.accept(true, itemModels);
                } else {
                    searchGroupMembersFromNet(cid, imTeam, callBack);
                }
                return;
            }

            //step 2. 获取最新的群成员信息
            if (!isNormalGroup && NetworkUtils.isConnected()) {
                SearchGroupMembersReq reqBuilder = SearchGroupMembersReq.newBuilder()
                        .setGroupId(groupId)
                        .setQuery(searchKey)
                        .setFilter(filter)
                        .build();

                ReqManager.getInstance(cid).searchGroupMembers(reqBuilder, new TcpReqObserver<SearchGroupMembersResp>(false) {
                    @Override
                    public SearchGroupMembersResp parseFromPB(Packet packet) {
                        SearchGroupMembersResp resp = null;
                        try {
                            resp = SearchGroupMembersResp.parseFrom(packet.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.errorWithThrowable(TAG, "searchGroupMember parseFromPB: error", e);
                        }
                        return resp;
                    }

                    @Override
                    public void onSuccess(SearchGroupMembersResp groupMembersResp) {
                        if (groupMembersResp == null) {
                            LogUtils.error(TAG, "searchGroupMember onSuccess: error resp == null");
                            callBack.accept(false, null);
                            return;
                        }
                        // An empty server answer is a success with an empty list, not a failure.
                        if (groupMembersResp.getMembersCount() == 0) {
                            callBack.accept(true, new ArrayList<>());
                            return;
                        }

                        // The result keeps the server's order and is not sorted, unlike the local
                        // path.
                        List<MemberItemModel> groupMemberList = new ArrayList<>(groupMembersResp.getMembersCount());
                        // Each returned member is also put into the map returned by
                        // imTeam.getMembers(), keyed by uid.
                        Map<Long, IMTeamMember> newMembers = imTeam.getMembers();
                        for (GroupMember groupMember : groupMembersResp.getMembersList()) {
                            // Members marked deleted, or whose user is deleted, are left out of
                            // the result and of the map.
                            if (!groupMember.getDeleted() && !groupMember.getUserDeleted()) {
                                IMTeamMember imTeamMember = TeamUtils.fillTeamMember(cid, groupId, groupMember, null, null);
                                groupMemberList.add(new MemberItemModel(imTeamMember));
                                newMembers.put(imTeamMember.getUid(), imTeamMember);
                            }
                        }
                        callBack.accept(true, groupMemberList);
                    }

                    @Override
                    public void onError(int code, Packet packet) {
                        // Server errors and transport exceptions both come back as (false, null);
                        // the code is only logged.
                        String errorMessage = TeamUtils.getErrorMessageByCode(code);
                        LogUtils.error(TAG, "searchGroupMember onError: error " + code + ", str: " + errorMessage);
                        callBack.accept(false, null);
                    }

                    @Override
                    public void onException(Throwable throwable, boolean showToast) {
                        LogUtils.error(TAG, "searchGroupMember onException");
                        callBack.accept(false, null);
                    }
                });
            } else {
                List<MemberItemModel> itemModels = searchGroupMembersLocal(cid, imTeam, searchKey);
                callBack.accept(true, itemModels);
            }
        }
    }

    /**
     * 从服务器获取群成员首页数据
     */
    private static void searchGroupMembersFromNet(long cid, IMTeam imTeam, CallbackUtils.BiCallback<Boolean, List<MemberItemModel>> callBack){
        // Fetches the first member page (offset 0) for an empty key and turns it into item models.
        // It marks the viewer online and attaches last-seen data to the other members. Rows are
        // deduplicated by uid in the server's order, and no sorting is applied.
        int groupId = Integer.valueOf(imTeam.getId());
        ReqManager.getInstance(cid).listGroupMembersByPage(groupId, 0, false, new TcpReqObserver<ListGroupMembersByPageResp>(false) {
            @Override
            public ListGroupMembersByPageResp parseFromPB(Packet packet) {
                ListGroupMembersByPageResp resp = null;
                try {
                    resp = ListGroupMembersByPageResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(TAG, "searchGroupMemberInitFromNet parseFromPB: error", e);
                }
                return resp;
            }

            @Override
            public void onSuccess(ListGroupMembersByPageResp listGroupMembersByPageResp) {

                List<MemberItemModel> itemModels = null;
                if (listGroupMembersByPageResp == null) {
                    LogUtils.error(TAG, "searchGroupMemberInitFromNet onSuccess: error resp == null");
                    callBack.accept(false, null);
                } else {
                    itemModels = new LinkedList<>();
                    //按 uid 去重
                    Map<Integer, IMTeamMember> idMapToMember = new HashMap<>(500);
                    // Keys must be Long: get(userId) below boxes a long, and Integer keys would
                    // never match it.
                    Map<Long, UserLastSeen> sortedUsersLastSeenMap = new HashMap<>(500);
                    // 将 lastSeenList 转换为 map
                    for (UserLastSeen userLastSeen : listGroupMembersByPageResp.getLastseensList()) {
                        sortedUsersLastSeenMap.put((long) userLastSeen.getUid(), userLastSeen);
                    }
                    for (int i = 0; i < listGroupMembersByPageResp.getMembersCount(); i++) {
                        GroupMember groupMember = listGroupMembersByPageResp.getMembers(i);
                        long userId = groupMember.getUserId();
                        IMTeamMember imTeamMember = TeamUtils.fillTeamMember(cid, groupId, groupMember, null, null);
                        // The viewer's own row always shows online, whatever the response says.
                        if (userId == cid) {
                            UserLastSeen lastSeen = UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build();
                            imTeamMember.setLastSeen(lastSeen);
                        } else {
                            UserLastSeen lastSeen = sortedUsersLastSeenMap.get(userId);
                            if (lastSeen != null) {
                                imTeamMember.setLastSeen(lastSeen);
                            }
                        }
                        // Deduplication keys on the uid narrowed to int. Example: member ids 5, 7,
                        // 5 give two rows, and the first entry for 5 is kept.
                        int uid = (int) userId;
                        if (idMapToMember.get(uid) == null) {
                            itemModels.add(new MemberItemModel(imTeamMember));
                            idMapToMember.put(uid, imTeamMember);
                        }
                    }
                    callBack.accept(true, itemModels);
                }
            }

            @Override
            public void onError(int code, Packet packet) {
                String errorMessage = TeamUtils.getErrorMessageByCode(code);
                LogUtils.error(TAG, "searchGroupMemberInitFromNet onError: error: " + errorMessage);
                callBack.accept(false, null);
            }

            @Override
            public void onException(Throwable throwable, boolean showToast) {
                LogUtils.error(TAG, "searchGroupMemberInitFromNet onException netError: " + showToast);
                callBack.accept(false, null);
            }
        });
    }

    /**
     * 搜索群成员（本地）
     */
    private static List<MemberItemModel> searchGroupMembersLocal(long cid, IMTeam imTeam, String searchKey){
        // Wraps every cached member in an item model, then filters by key. searchGroupMember
        // handles empty keys earlier, so from there this always reaches searchMemberItems. The
        // empty-key branch returns the whole list sorted.
        List<MemberItemModel> itemModels = new ArrayList<>();
        for (IMTeamMember member : imTeam.getMembers().values()) {
            MemberItemModel itemModel = new MemberItemModel(member);
            itemModels.add(itemModel);
        }
        IMTeamMember selfMember = GroupMemberUtils.findSelfMember(cid, imTeam);
        // A missing viewer is only logged. Sorting then falls back to cid.
        if (selfMember == null) {
            LogUtils.error(TAG, "searchGroupMemberInner: error selfMember == null, imTeam: " + imTeam.getId() + ", " + imTeam.getName());
        }

        if (TextUtils.isEmpty(searchKey)) {
            LogUtils.warn(TAG, "searchGroupMemberInner: warning TextUtils.isEmpty(searchKey) will return whole data");
            TeamUtils.sortMemberList(selfMember != null ? selfMember.getUid() : cid, itemModels, imTeam.isAnonymous());
        } else {
            itemModels = searchMemberItems(itemModels, searchKey);
        }
        return itemModels;
    }

    /**
     * 根据输入词，获取包含它的群成员
     *
     * @param memberItemModels uiBean列表
     * @param searchKey 要搜索的词
     */
    public static List<MemberItemModel> searchMemberItems(@NonNull List<MemberItemModel> memberItemModels, @NonNull String searchKey){
        // Ranks group members against the key. The fields are group nickname (weight 0), note name
        // (1) and nickname (2), with the member's app logic id as an id fallback. Matches get
        // their match type and weight stored and are sorted. An empty input comes back as the same
        // list. If the key cannot be converted to pinyin, the input is returned unfiltered, so the
        // caller sees every member.
        if (memberItemModels.isEmpty()) {
            LogUtils.error(TAG, "searchGroupMember: error itemModels.isEmpty()");
            return memberItemModels;
        } else {
            searchKey = searchKey.toLowerCase();
            // The second value of the pair is the key's full spelling; only that value goes to
            // rankMatch.
            Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);
            if (searchKeySimpleFullSpells != null && searchKeySimpleFullSpells.first != null && searchKeySimpleFullSpells.second != null) {
                List<MemberItemModel> resultList = new ArrayList<>();
                // One term list is reused across members and cleared each time; rankMatch does not
                // keep a reference to it.
                List<SearchTerm> searchTerms = new ArrayList<>(3);
                for (MemberItemModel model : memberItemModels) {
                    searchTerms.clear();
                    if(!TextUtils.isEmpty(model.getGroupNickName())){
                        searchTerms.add(new SearchTerm(0, model.getGroupNickName()));
                    }
                    if(!TextUtils.isEmpty(model.getNoteName())){
                        searchTerms.add(new SearchTerm(1, model.getNoteName()));
                    }
                    if(!TextUtils.isEmpty(model.getNickName())){
                        searchTerms.add(new SearchTerm(2, model.getNickName()));
                    }
                    Pair<Integer, Integer> rankPair = rankMatch(model.getMember() != null ? model.getMember().getAppLogicId() : "", searchKey, searchKeySimpleFullSpells.second, searchTerms);
                    if(rankPair != null){
                        model.setSearchMatchType(rankPair.first);
                        model.setSearchOrderWeight(rankPair.second);
                        resultList.add(model);
                    }
                }

                if (!resultList.isEmpty()) {
                    sortByWeight(resultList);
                }
                return resultList;
            } else {
                LogUtils.error(TAG, "searchGroupMember: error searchKeySimpleFullSpells == null || searchKeySimpleFullSpells.first == null || searchKeySimpleFullSpells.second == null");
                return memberItemModels;
            }
        }
    }

    /**
     * Tests one contact against the key using remark (weight 1) and nickname (weight 2), with the
     * user name as id fallback. On a hit the match type and weight are written onto the bean
     * itself. An empty key is never a match.
     */
    private static boolean matchContact(ContactBean bean, String searchKey){
        if(TextUtils.isEmpty(searchKey)){
            return false;
        }
        Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);

        List<SearchTerm> searchTerms = new ArrayList<>();
        if(!TextUtils.isEmpty(bean.getRemark())){
            searchTerms.add(new SearchTerm(SEARCH_ORDER_REMARK, bean.getRemark()));
        }
        if(!TextUtils.isEmpty(bean.getNick())){
            searchTerms.add(new SearchTerm(SEARCH_ORDER_NICKNAME, bean.getNick()));
        }
        Pair<Integer, Integer> rankPair = rankMatch(bean.getUserName(), searchKey, searchKeySimpleFullSpells.second, searchTerms);
        if(rankPair != null){
            bean.setSearchMatchType(rankPair.first);
            bean.setSearchOrderWeight(rankPair.second);
            return true;
        }
        return false;
    }

    /**
     * Ranks a conversation's display name, which serves both as the only term (weight MAX_VALUE)
     * and as the id fallback. An empty keyword returns (MAX_VALUE, MAX_VALUE). Callers that test
     * first != -1 treat that as a lowest-ranked match, so searchAllConversations then lists every
     * non-deleted topic. No match, or an empty name, gives (-1, MAX_VALUE).
     */
    private static @NonNull Pair<Integer, Integer> matchConversationName(String keyword, Conversation conversation){
        if(TextUtils.isEmpty(keyword)){
            return new Pair<>(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        String name = ConversationManager.getDisplayName(conversation);
        if(TextUtils.isEmpty(keyword) || TextUtils.isEmpty(name)){
            return new Pair<>(-1, Integer.MAX_VALUE);
        }

        Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(keyword);

        List<SearchTerm> searchTerms = new ArrayList<>();
        searchTerms.add(new SearchTerm(Integer.MAX_VALUE, name));
        Pair<Integer, Integer> rankPair = rankMatch(name, keyword, searchKeySimpleFullSpells.second, searchTerms);
        return rankPair != null ? rankPair : new Pair<>(-1, Integer.MAX_VALUE);
    }

    /**
     * Field weights stored as SearchTerm.order: default 0, remark 1, nickname 2, group name 3.
     * Member searches pass the same numbers as literals, with 0 for the group nickname and 1 for
     * the note name.
     */
    private static final int SEARCH_ORDER_DEFAULT = 0;
    private static final int SEARCH_ORDER_REMARK = 1;
    private static final int SEARCH_ORDER_NICKNAME = 2;
    private static final int SEARCH_ORDER_GROUP_NAME = 3;

    /**
     * Match types returned by rankMatch. For a key without Chinese characters they are tried in
     * numeric order 0 to 8, then 12. For a key with Chinese characters only 0, 3, 6, 9, 10 and 12
     * are tried, in that order. No value 11 is produced.
     */
    private static final int RANK_MATCH_TYPE_EXACT_SPELL = 0;  //完全等于原词
    private static final int RANK_MATCH_TYPE_EXACT_FULL_SPELL = 1;  //完全等于全拼
    private static final int RANK_MATCH_TYPE_EXACT_SIMPLE_SPELL = 2;  //完全等于简拼
    private static final int RANK_MATCH_TYPE_PREFIX_SPELL = 3;  //前缀满足原词

    private static final int RANK_MATCH_TYPE_PREFIX_FULL_SPELL = 4; //前缀满足全拼
    private static final int RANK_MATCH_TYPE_PREFIX_SIMPLE_SPELL = 5; //前缀满足简拼

    private static final int RANK_MATCH_TYPE_INCLUDE_SPELL = 6;     //包含原词
    private static final int RANK_MATCH_TYPE_INCLUDE_FULL_SPELL = 7;  //包含全拼
    private static final int RANK_MATCH_TYPE_INCLUDE_SIMPLE_SPELL = 8;  //包含简拼

    private static final int RANK_MATCH_TYPE_EXACT_FULL_SPELL_WITHOUT_SPACE = 9;  //中文搜索词的全拼完全等于全拼
    private static final int RANK_MATCH_TYPE_PREFIX_FULL_SPELL_WITHOUT_SPACE = 10; //中文搜索词的全拼为全拼前缀

    private static final int RANK_MATCH_TYPE_CONTAIN_ID = 12; //包含id

    /**
     * Returns (match type, order of the term that matched), or null when nothing matches. Steps
     * run in a fixed order, and terms are tried in list order within each step. So the first term
     * in the list wins a tie inside a step, whatever its weight. Example, if the converter gives a
     * term 张三 the spellings ("zs", "zhangsan"): key "zs" fails step 1, then matches the simple
     * spelling in step 2 and returns (2, order). Key "z" has only one letter, so simple spellings
     * are off, and the full-spelling prefix gives (4, order).
     */
    public static Pair<Integer, Integer> rankMatch(String contactId, String searchKey, String searchKeySpell, @NonNull List<SearchTerm> terms){
        if(TextUtils.isEmpty(searchKey) || terms.isEmpty()){
            return null;
        }
        // Lowercasing here makes uppercase input match; the term texts are lowercased a few lines
        // below.
        searchKey = searchKey.toLowerCase(); //仍有一些人会输入大写字母，故一律先转为小写再处理
        //如果拼音为null，则视为空格，表示没有拼音
        if(searchKeySpell == null){
            searchKeySpell = " ";
        }
        boolean isSearchKeyChinese = ChineseConverter.containsChinese(searchKey);

        boolean shouldConvertAlphaSearchKey = false;
        // Simple-spelling checks need at least two ASCII letters in the key. Example: "a1" has one
        // letter and stays off; "ab" turns them on. Full-spelling checks do not need this.
        if(!isSearchKeyChinese){
            char[] chars = searchKey.toCharArray();
            int count = 0;
            for(char ch : chars){
                if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')){
                    count ++;
                }
                if(count == 2){
                    break;
                }
            }

            if(count == 2) { //至少包含2个字母时才匹配简拼
                shouldConvertAlphaSearchKey = true;
            }
        }

        // Mutates the caller's terms. The text is lowercased and trimmed in place, so the same
        // SearchTerm objects show the changed text afterwards.
        for(SearchTerm searchTerm : terms){
            if(!TextUtils.isEmpty(searchTerm.text)){
                searchTerm.text = searchTerm.text.toLowerCase().trim();
            }
        }

        //1. searchKey完全等于某一字段
        for(SearchTerm searchTerm : terms){
            // Step 1: an exact match on the term text has the best rank, 0.
            if(!TextUtils.isEmpty(searchTerm.text) && searchTerm.text.equals(searchKey)) {
                return new Pair<>(RANK_MATCH_TYPE_EXACT_SPELL, searchTerm.order);
            }
        }

        if(!isSearchKeyChinese){  // 英文搜索
            //2. 完全等于拼音的，searchKey完全等于某一字段的全拼或简拼
            for(SearchTerm searchTerm : terms){
                if(TextUtils.isEmpty(searchTerm.text)){
                    continue;
                }

                // Spellings are computed once per term and cached. A term whose conversion fails
                // keeps null spellings and is skipped by every pinyin step that follows.
                if(searchTerm.simpleSpell == null || searchTerm.fullSpell == null){
                    Pair<String, String> spell = PinyinConverter.getInstance().getPinyinPair(searchTerm.text);
                    if(spell == null || spell.first == null || spell.second == null){
                        continue;
                    }
                    searchTerm.simpleSpell = spell.first;
                    searchTerm.fullSpell = spell.second;
                }

                // The " " marker stops terms without pinyin from matching. The exact full spelling
                // (1) is checked before the exact simple spelling (2) for each term.
                if(!searchTerm.fullSpell.equals(" ") && searchTerm.fullSpell.equals(searchKey)){ //判断全拼
                    return new Pair<>(RANK_MATCH_TYPE_EXACT_FULL_SPELL, searchTerm.order);
                }
                if(shouldConvertAlphaSearchKey && !searchTerm.simpleSpell.equals(" ") && searchTerm.simpleSpell.equals(searchKey)){  //判断简拼
                    return new Pair<>(RANK_MATCH_TYPE_EXACT_SIMPLE_SPELL, searchTerm.order);
                }
            }
        }

        //3. 前缀匹配，某一字段以searchKey开头
        for(SearchTerm searchTerm : terms){
            // Step 3 runs for every key, Chinese or not, on the raw lowercased text.
            if(!TextUtils.isEmpty(searchTerm.text) && searchTerm.text.startsWith(searchKey)){
                return new Pair<>(RANK_MATCH_TYPE_PREFIX_SPELL, searchTerm.order);
            }
        }

        if(!isSearchKeyChinese){
            //4. 某一字段的全拼或简拼以searchKey开头
            for(SearchTerm searchTerm : terms){
                // Steps 4 and 6 read only spellings cached by step 2, so moving them before step 2
                // would leave every term with null spellings, and those terms would be skipped.
                if(TextUtils.isEmpty(searchTerm.text) || TextUtils.isEmpty(searchTerm.simpleSpell) || TextUtils.isEmpty(searchTerm.fullSpell)){
                    continue;
                }

                if(!searchTerm.fullSpell.equals(" ") && searchTerm.fullSpell.startsWith(searchKey)){
                    return new Pair<>(RANK_MATCH_TYPE_PREFIX_FULL_SPELL, searchTerm.order);
                }
                if(shouldConvertAlphaSearchKey && !searchTerm.simpleSpell.equals(" ") && searchTerm.simpleSpell.startsWith(searchKey)){
                    return new Pair<>(RANK_MATCH_TYPE_PREFIX_SIMPLE_SPELL, searchTerm.order);
                }
            }
        }

        //5. 包含匹配，某一字段包含searchKey
        for(SearchTerm searchTerm : terms){
            // Step 5: plain substring match on the text, rank 6.
            if(!TextUtils.isEmpty(searchTerm.text) && searchTerm.text.contains(searchKey)){
                return new Pair<>(RANK_MATCH_TYPE_INCLUDE_SPELL, searchTerm.order);
            }
        }

        if(!isSearchKeyChinese){
            //6. 某一字段的全拼或简拼包含searchKey
            for(SearchTerm searchTerm : terms){
                if(!TextUtils.isEmpty(searchTerm.text) && !TextUtils.isEmpty(searchTerm.simpleSpell) && !TextUtils.isEmpty(searchTerm.fullSpell)){
                    if(!searchTerm.fullSpell.equals(" ") && searchTerm.fullSpell.contains(searchKey)){
                        return new Pair<>(RANK_MATCH_TYPE_INCLUDE_FULL_SPELL, searchTerm.order);
                    }
                    if(shouldConvertAlphaSearchKey && !searchTerm.simpleSpell.equals(" ") && searchTerm.simpleSpell.contains(searchKey)){
                        return new Pair<>(RANK_MATCH_TYPE_INCLUDE_SIMPLE_SPELL, searchTerm.order);
                    }
                }
            }
        }

        // For a key with Chinese characters, the key's full spelling from the caller is compared
        // with each term's full spelling. This lets characters that sound alike match, with ranks
        // 9 (equal) and 10 (prefix).
        if(isSearchKeyChinese){
            //7. searchKeySpell完全等于某一字段的全拼
            for(SearchTerm searchTerm : terms){
                if(TextUtils.isEmpty(searchTerm.text)){
                    continue;
                }

                if(searchTerm.simpleSpell == null || searchTerm.fullSpell == null){
                    Pair<String, String> spell = PinyinConverter.getInstance().getPinyinPair(searchTerm.text);
                    if(spell == null || spell.first == null || spell.second == null){
                        continue;
                    }
                    searchTerm.simpleSpell = spell.first;
                    searchTerm.fullSpell = spell.second;
                }

                if(!searchTerm.fullSpell.equals(" ") && searchTerm.fullSpell.equals(searchKeySpell)){ //判断全拼
                    return new Pair<>(RANK_MATCH_TYPE_EXACT_FULL_SPELL_WITHOUT_SPACE, searchTerm.order);
                }
            }

            //8. 某一字段的全拼以searchKeySpell开头
            for(SearchTerm searchTerm : terms){
                // Step 8 uses the spellings cached in step 7, the same ordering rule as steps 4
                // and 6.
                if(!TextUtils.isEmpty(searchTerm.text) && !TextUtils.isEmpty(searchTerm.simpleSpell) && !TextUtils.isEmpty(searchTerm.fullSpell)){
                    if(!searchTerm.fullSpell.equals(" ") && searchTerm.fullSpell.startsWith(searchKeySpell)){
                        return new Pair<>(RANK_MATCH_TYPE_PREFIX_FULL_SPELL_WITHOUT_SPACE, searchTerm.order);
                    }
                }
            }
        }

        // 最后保底，通过id搜索
        if(!TextUtils.isEmpty(contactId) && contactId.toLowerCase().contains(searchKey.toLowerCase())){
            return new Pair<>(RANK_MATCH_TYPE_CONTAIN_ID, -1);
        }
        return null;
    }

    /**
     * Filters the exception list by the remark and nickname of each item's ContactBean, with the
     * user name as id fallback. Items without a bean are skipped. The rank is written onto the
     * ContactBean, not the item, before the matching items are sorted. An empty list, an empty key
     * or a failed conversion returns null, not an empty list.
     */
    public static List<OnlineStatusExceptionItem> searchOnlineStatusExceptions(@NonNull List<OnlineStatusExceptionItem> onlineStatusExceptionItems, @NonNull String searchKey){
        if(onlineStatusExceptionItems != null && !onlineStatusExceptionItems.isEmpty()){
            if(TextUtils.isEmpty(searchKey)){
                return null;
            }

            searchKey = searchKey.toLowerCase();
            Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);
            if(searchKeySimpleFullSpells == null || searchKeySimpleFullSpells.first == null || searchKeySimpleFullSpells.second == null){
                return null;
            }

            List<OnlineStatusExceptionItem> items = new ArrayList<>();
            List<SearchTerm> searchTerms = new ArrayList<>();
            for (OnlineStatusExceptionItem onlineStatusExceptionItem : onlineStatusExceptionItems) {
                ContactBean contactBean = onlineStatusExceptionItem.getContactBean();
                if(contactBean == null){
                    continue;
                }

                searchTerms.clear();
                if(!TextUtils.isEmpty(contactBean.getRemark())){
                    searchTerms.add(new SearchTerm(SEARCH_ORDER_REMARK, contactBean.getRemark()));
                }
                if(!TextUtils.isEmpty(contactBean.getNick())){
                    searchTerms.add(new SearchTerm(SEARCH_ORDER_NICKNAME, contactBean.getNick()));
                }
                Pair<Integer, Integer> rankPair = rankMatch(contactBean.getUserName(), searchKey, searchKeySimpleFullSpells.second, searchTerms);
                if(rankPair != null){
                    contactBean.setSearchMatchType(rankPair.first);
                    contactBean.setSearchOrderWeight(rankPair.second);
                    items.add(onlineStatusExceptionItem);
                }
            }
            if(!items.isEmpty()){
                sortByWeight(items);
            }
            return items;
        }
        return null;
    }

    /**
     * Ranks pending members by the member's user-info name (weight 2) and the item name (weight
     * 1), with no id fallback. The user-info name comes first in the list, so it wins ties within
     * a step even though its weight is larger. Items with an empty name are dropped. A null or
     * empty list, or a failed conversion, returns the input.
     */
    public static List<PendingMemberItemModel> searchPendingMembers(@NonNull List<PendingMemberItemModel> pendingMemberItemModelList, @NonNull String searchKey){
        if(pendingMemberItemModelList != null && !pendingMemberItemModelList.isEmpty()){
            searchKey = searchKey.toLowerCase();
            Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);
            if (searchKeySimpleFullSpells != null && searchKeySimpleFullSpells.first != null && searchKeySimpleFullSpells.second != null) {
                List<PendingMemberItemModel> resultList = new ArrayList<>(pendingMemberItemModelList.size());
                List<SearchTerm> searchTerms = new ArrayList<>(1);
                for (PendingMemberItemModel itemModel : pendingMemberItemModelList) {
                    searchTerms.clear();
                    if(!TextUtils.isEmpty(itemModel.getName())) {
                        searchTerms.add(new SearchTerm(2, itemModel.getMember().getUserInfo().getName()));
                        searchTerms.add(new SearchTerm(1, itemModel.getName()));

                        Pair<Integer, Integer> rankPair = rankMatch("", searchKey, searchKeySimpleFullSpells.second, searchTerms);
                        if(rankPair != null){
                            itemModel.setSearchMatchType(rankPair.first);
                            itemModel.setSearchOrderWeight(rankPair.second);
                            resultList.add(itemModel);
                        }
                    }
                }
                if(!resultList.isEmpty()){
                    sortByWeight(resultList);
                }
                return resultList;
            } else {
                LogUtils.error(TAG, "searchPendingMember: error searchKeySimpleFullSpells == null || searchKeySimpleFullSpells.first == null || searchKeySimpleFullSpells.second == null");
                return pendingMemberItemModelList;
            }
        } else {
            LogUtils.error(TAG, "searchPendingMember: error uiBeanList == null || uiBeanList.isEmpty()");
            return pendingMemberItemModelList;
        }
    }

    /**
     * Ranks a single string against the key with no id fallback. It returns only the match type,
     * or -1.
     */
    public static int matchRank(String searchKey, String pendingSearchStr){
        return matchRankWithPrefix("", searchKey, pendingSearchStr);
    }

    /**
     * Returns the match type of key against one string with weight 0, using contactId as the id
     * fallback (rank 12). Either string empty gives -1. The pinyin pair is computed from the key
     * before lowercasing; rankMatch lowercases the key again anyway.
     */
    public static int matchRankWithPrefix(String contactId, String searchKey, String pendingSearchStr){
        if(TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(pendingSearchStr)){
            LogUtils.error(TAG, "searchStrInner: error TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(pendingSearchStr)");
            return -1;
        }

        Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);

        searchKey = searchKey.toLowerCase();
        List<SearchTerm> searchTerms = new ArrayList<>(1);
        searchTerms.add(new SearchTerm(0, pendingSearchStr));

        Pair<Integer, Integer> rankPair = rankMatch(contactId, searchKey, searchKeySimpleFullSpells.second, searchTerms);
        return rankPair != null ? rankPair.first : -1;
    }

    /**
     * 匹配整个关键字；中文环境下关键字含多个词时，所有词都匹配也算命中
     *
     * @param searchKey 输入的目标词
     * @param text 输入的参考词
     * @return 匹配类型，未匹配返回 -1
     */
    public static int matchAllWords(String searchKey, String text){
        // Tries the whole key first. If that fails under a Chinese locale and the key splits into
        // several words, every word must match the text, and then MAX_VALUE, the lowest rank, is
        // returned. Example: if splitKeywords gives "abc" and "def", text "def xx abc" matches
        // both words, so the result is MAX_VALUE. A single word, another locale, or any word
        // missing gives -1.
        if(!TextUtils.isEmpty(searchKey) && !TextUtils.isEmpty(text)) {
            int result = matchRank(searchKey, text);
            if (result != -1) {
                return result;
            } else {
                String[] subWords = SearchIndex.splitKeywords(searchKey);
                if(subWords.length > 1 && isChineseLocale()){
                    boolean isMatch = true;
                    for(String subWord : subWords){
                        int wordRank = matchRank(subWord, text);
                        if(wordRank == -1){
                            isMatch = false;
                            break;
                        }
                    }
                    if(isMatch){
                        return Integer.MAX_VALUE;
                    }
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Collects non-group conversations whose display name matches, paired with the match type, in
     * the router's iteration order and unsorted. Only conversations that are both deleted and
     * cleared are skipped; a deleted conversation that is not cleared is still searched.
     */
    public static List<Pair<Integer, Conversation>> searchConversationsByKeyword(long laid, String keyword){
        List<Pair<Integer, Conversation>> result = new ArrayList<>();
        if(TextUtils.isEmpty(keyword)){
            return result;
        }

        Collection<Conversation> conversations = ConversationRouter.getInstance(laid).getAllConversations();
        for(Conversation conv : conversations){
            if(conv.isGroup() || (conv.isDeleted() && conv.isCleared())){
                continue;
            }
            String name = ConversationManager.getDisplayName(conv);
            int matchType = matchAllWords(keyword, name);
            if (matchType != -1) {
                result.add(new Pair<>(matchType, conv));
            }
        }

        return result;
    }

    /**
     * Ranks a team by its remark (weight 1) and then its group name (weight 3), with no id
     * fallback. A null team or an empty keyword gives (-1, MAX_VALUE), which callers treat as no
     * match.
     */
    private static Pair<Integer, Integer> matchTeam(String keyword, IMTeam team) {
        if (TextUtils.isEmpty(keyword) || team == null) {
            return new Pair<>(-1, Integer.MAX_VALUE);
        }
        Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(keyword);

        List<SearchTerm> searchTerms = new ArrayList<>();
        if (!TextUtils.isEmpty(team.getRemark())) {
            searchTerms.add(new SearchTerm(1, team.getRemark()));
        }

        if (!TextUtils.isEmpty(team.getGroupName())) {
            searchTerms.add(new SearchTerm(3, team.getGroupName()));
        }
        Pair<Integer, Integer> rankPair = rankMatch("", keyword, searchKeySimpleFullSpells.second, searchTerms);
        return rankPair != null ? rankPair : new Pair<>(-1, Integer.MAX_VALUE);
    }

    /**
     * Collects non-deleted group conversations whose display name matches, paired with the match
     * type, unsorted. Unlike searchConversationsByKeyword, any deleted conversation is skipped.
     */
    public static List<Pair<Integer, Conversation>> searchGroupConversations(long laid, String keyword){
        List<Pair<Integer, Conversation>> result = new ArrayList<>();
        if(TextUtils.isEmpty(keyword)){
            return result;
        }

        Collection<Conversation> conversations = ConversationRouter.getInstance(laid).getAllConversations();
        for(Conversation conv : conversations){
            if(conv.isDeleted() || (!conv.isGroup())){
                continue;
            }
            String name = ConversationManager.getDisplayName(conv);
            int matchType = matchAllWords(keyword, name);
            if(matchType != -1){
                result.add(new Pair<>(matchType, conv));
            }
        }
        return result;
    }

    /**
     * An empty keyword delivers an empty list at once. Otherwise the contacts for filterUids are
     * resolved and filtered inside the resolver's callback, so the result arrives whenever that
     * callback runs.
     */
    public static void searchContactsAsync(long laid, String keyword, ArrayList<Integer> filterUids, CallbackUtils.Callback2<List<ContactBean>> callback){
        if(TextUtils.isEmpty(keyword)){
            CallbackUtils.call(callback, new ArrayList<>());
            return;
        }

        ContactManager.getInstance(laid).resolveContacts(filterUids, list -> {
            deliverFilteredContacts(keyword, callback, list);
        });
    }

    /**
     * The current user's bean is cloned before changes so the shared bean keeps its values. Its
     * nick becomes the "my storage" label and its user name is cleared, so the id fallback cannot
     * match the user's own name. Matched beans, including the originals of other contacts, carry
     * the rank written by matchContact.
     */
    private static void deliverFilteredContacts(String keyword, CallbackUtils.Callback2<List<ContactBean>> callback, List<ContactBean> list){
        List<ContactBean> result = new ArrayList<>();
        if(list != null && list.size() > 0){
            for (ContactBean bean : list){
                if(bean.getContactIdL() == CurrentUser.getUserId()) {
                    bean = bean.clone();
                    bean.setNick(MyApplication.getInstance4().getString(R.string.my_storage));
                    bean.setUserName("");
                }
                if(matchContact(bean, keyword)){
                    result.add(bean);
                }
            }
        }
        CallbackUtils.call(callback, result);
    }

    /**
     * Loads contacts for ids from the database and appends a freshly built bean for the current
     * user. With an empty keyword all of them, self included, are returned unsorted. Otherwise
     * deleted users are dropped, the rest are matched by remark, nickname and user name, and the
     * result is sorted. Empty ids or no stored contacts give null.
     */
    public static List<ContactBean> searchContactsByIds(long laid, List<Integer> ids, String keyword) {
        if(ids == null || ids.isEmpty()) {
            return null;
        }

        List<ContactBean> contacts = ContactManager.getInstance(laid).getContactsFromDB(ids);
        if(contacts != null && !contacts.isEmpty()){
            ContactBean selfBean = new ContactBean(laid); // 当前用户自己
            selfBean.setUserName(UserAccountManager2.getInstance().getUserName());
            selfBean.setContactId(CurrentUser.getUserId());
            selfBean.setNick(UserAccountManager2.getInstance().getNick2());
            contacts.add(selfBean);
            if(TextUtils.isEmpty(keyword)){
                return contacts;
            }

            List<ContactBean> result = new ArrayList<>();
            for (ContactBean contactBean : contacts){
                if(!contactBean.isUserDeleted() && matchContact(contactBean, keyword)){
                    result.add(contactBean);
                }
            }

            sortByWeight(result);
            return result;
        }
        return null;
    }

    /**
     * Same matching as matchContact, but the pair is computed once for the whole list and nulls
     * are checked. Sorting happens only when needSort is true. An empty list, an empty key or a
     * failed conversion gives null.
     */
    public static List<ContactBean> searchContacts(@Nullable List<ContactBean> contactBeans, @NonNull String searchKey, boolean needSort) {
        if (contactBeans == null || contactBeans.isEmpty()) {
            return null;
        }

        if(TextUtils.isEmpty(searchKey)){
            return null;
        }

        searchKey = searchKey.toLowerCase();
        Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);
        if(searchKeySimpleFullSpells == null || searchKeySimpleFullSpells.first == null || searchKeySimpleFullSpells.second == null){
            return null;
        }

        List<ContactBean> result = new ArrayList<>();
        for (ContactBean bean : contactBeans){
            List<SearchTerm> searchTerms = new ArrayList<>();
            if(!TextUtils.isEmpty(bean.getRemark())){
                searchTerms.add(new SearchTerm(SEARCH_ORDER_REMARK, bean.getRemark()));
            }
            if(!TextUtils.isEmpty(bean.getNick())){
                searchTerms.add(new SearchTerm(SEARCH_ORDER_NICKNAME, bean.getNick()));
            }
            Pair<Integer, Integer> rankPair = rankMatch(bean.getUserName(), searchKey, searchKeySimpleFullSpells.second, searchTerms);
            if (rankPair != null) {
                bean.setSearchMatchType(rankPair.first);
                bean.setSearchOrderWeight(rankPair.second);
                result.add(bean);
            }
        }
        if (!result.isEmpty() && needSort) {
            sortByWeight(result);
        }
        return result;
    }

    /**
     * 按名称、区号或简称搜索国家/地区，命中项加入 result
     */
    public static List<CountryItem> searchCountries(@NonNull List<CountryItem> countryItems, @NonNull List<CountryItem> result, @NonNull String searchKey){
        // Adds matches into the caller's result list and returns that same list sorted. Entries
        // already in it are sorted as well. Items without a country, and items whose type is 3,
        // are skipped. Empty input, an empty key or a failed conversion gives null and leaves
        // result untouched.
        if(countryItems.isEmpty() || TextUtils.isEmpty(searchKey)){
            return null;
        }

        searchKey = searchKey.toLowerCase();
        Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);
        if(searchKeySimpleFullSpells == null || searchKeySimpleFullSpells.first == null || searchKeySimpleFullSpells.second == null){
            return null;
        }

        for (CountryItem item : countryItems){
            if(item.country == null || item.getItemType() == 3){
                continue;
            }
            List<SearchTerm> searchTerms = new ArrayList<>();
            if(!TextUtils.isEmpty(item.country.name)){
                searchTerms.add(new SearchTerm(1, item.country.name));
            }
            // The phone code and ISO code are checked separately with plain substring tests. An
            // item found only this way gets MAX_VALUE as both match type and weight. Example: key
            // "86" includes any country whose phone code digits contain 86, placed after all name
            // matches.
            boolean codeMatched = String.valueOf(item.country.phoneCode).contains(searchKey);
            boolean shortNameMatched = item.country.isoCode.toLowerCase().contains(searchKey);
            Pair<Integer, Integer> rankPair = rankMatch(item.country.name, searchKey, searchKeySimpleFullSpells.second, searchTerms);
            if(rankPair == null && !codeMatched && !shortNameMatched){
                continue;
            }
            item.setMatchType(rankPair == null ? Integer.MAX_VALUE : rankPair.first);
            item.setWeight(rankPair == null ? Integer.MAX_VALUE : rankPair.second);
            result.add(item);
        }
        if(!result.isEmpty()){
            sortByWeight(result);
        }
        return result;
    }

    /**
     * Ranks team items by name (weight 0) and group name (weight 3). rankMatch ignores an empty
     * group name. Items with an empty name are dropped. An empty input is returned as is, and a
     * failed conversion returns the input unfiltered.
     */
    public static List<IMTeamItem> searchTeamItems(@NonNull List<IMTeamItem> imTeamItems, @NonNull String searchKey){
        if (imTeamItems.isEmpty()) {
            LogUtils.error(TAG, "searchGroup: error imTeamItems.isEmpty()");
            return imTeamItems;
        } else {
            searchKey = searchKey.toLowerCase();
            Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);
            if (searchKeySimpleFullSpells != null && searchKeySimpleFullSpells.first != null && searchKeySimpleFullSpells.second != null) {
                List<IMTeamItem> resultList = new ArrayList<>();
                List<SearchTerm> searchTerms = new ArrayList<>(1);
                for (IMTeamItem imTeamItem : imTeamItems) {
                    searchTerms.clear();
                    if(!TextUtils.isEmpty(imTeamItem.getName())) {
                        searchTerms.add(new SearchTerm(SEARCH_ORDER_DEFAULT, imTeamItem.getName()));
                        searchTerms.add(new SearchTerm(SEARCH_ORDER_GROUP_NAME, imTeamItem.getGroupName()));
                        Pair<Integer, Integer> rankPair = rankMatch("", searchKey, searchKeySimpleFullSpells.second, searchTerms);
                        if(rankPair != null){
                            imTeamItem.setSearchMatchType(rankPair.first);
                            imTeamItem.setSearchOrderWeight(rankPair.second);
                            resultList.add(imTeamItem);
                        }
                    }
                }
                if(!resultList.isEmpty()){
                    sortByWeight(resultList);
                }
                return resultList;
            } else {
                LogUtils.error(TAG, "searchGroup: error searchKeySimpleFullSpells == null || searchKeySimpleFullSpells.first == null || searchKeySimpleFullSpells.second == null");
                return imTeamItems;
            }
        }
    }

    /**
     * Looks up the team of each non-deleted group conversation with the option false. A null team
     * gives -1 from matchTeam and is skipped. The rank is stored on the IMTeam itself, and the
     * pairs stay in the router's order, unsorted.
     */
    public static List<Pair<IMTeam, Conversation>> searchTeamConversations(long laid, String keyword){
        List<Pair<IMTeam, Conversation>> result = new ArrayList<>();
        if(TextUtils.isEmpty(keyword)){
            return result;
        }

        Collection<Conversation> conversations = ConversationRouter.getInstance(laid).getAllConversations();
        for(Conversation conv : conversations){
            if(conv.isDeleted() || (!conv.isGroup())){
                continue;
            }
            IMTeam team = GroupManager.getInstance().getGroupWithOption(laid, conv.getTargetId(), false);
            Pair<Integer, Integer> matchPair = matchTeam(keyword, team);
            if(matchPair.first != -1){
                team.setMatchType(matchPair.first);
                team.setOrderWeight(matchPair.second);
                result.add(new Pair<>(team, conv));
            }
        }
        return result;
    }

    /**
     * Ranks mention candidates by team nick (0), remark (1) and nick (2), with the member's app
     * logic id as id fallback. The "all" entry is kept only if its display name contains the
     * lowercased key, a case-sensitive check, and no match type or weight is set on it before the
     * sort. An empty input or a failed conversion returns the input.
     */
    public static List<AitHelper2.AitMember> searchAitMemberItems(@NonNull List<AitHelper2.AitMember> aitMemberItems, @NonNull String searchKey) {
        if (aitMemberItems.isEmpty()) {
            LogUtils.error(TAG, "searchGroupMember: error itemModels.isEmpty()");
            return aitMemberItems;
        } else {
            searchKey = searchKey.toLowerCase();
            Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);
            if (searchKeySimpleFullSpells != null && searchKeySimpleFullSpells.first != null && searchKeySimpleFullSpells.second != null) {
                List<AitHelper2.AitMember> resultList = new ArrayList<>();
                List<SearchTerm> searchTerms = new ArrayList<>(3);
                for (AitHelper2.AitMember member : aitMemberItems) {
                    if(member.isAll()){ // app 自己处理 all
                        if(member.getDisplayName().contains(searchKey)){
                            resultList.add(member);
                        }
                    } else {
                        searchTerms.clear();
                        if(!TextUtils.isEmpty(member.getTeamNick())){
                            searchTerms.add(new SearchTerm(0, member.getTeamNick()));
                        }
                        if(!TextUtils.isEmpty(member.getRemark())){
                            searchTerms.add(new SearchTerm(1, member.getRemark()));
                        }
                        if(!TextUtils.isEmpty(member.getNick())){
                            searchTerms.add(new SearchTerm(2, member.getNick()));
                        }
                        Pair<Integer, Integer> rankPair = rankMatch(member.getMember() != null ? member.getMember().getAppLogicId() : "", searchKey, searchKeySimpleFullSpells.second, searchTerms);
                        if(rankPair != null){
                            member.setMatchType(rankPair.first);
                            member.setWeight(rankPair.second);
                            resultList.add(member);
                        }
                    }
                }
                if (!resultList.isEmpty()) {
                    sortByWeight(resultList);
                }
                return resultList;
            } else {
                LogUtils.error(TAG, "searchAitMember: error searchKeySimpleFullSpells == null || searchKeySimpleFullSpells.first || searchKeySimpleFullSpells.second");
                return aitMemberItems;
            }
        }
    }

    /**
     * 在会话及其话题中按名称搜索
     *
     * @param keyword 搜索的关键字
     * @param dialogList 要进行搜索的会话列表
     * @return 匹配的搜索结果
     */
    public static List<SearchResult> searchAllConversations(String keyword, List<Conversation> dialogList) {
        // Searches only the topics of each conversation, the values of its topics map, not the
        // conversation itself. Deleted topics are skipped, and each hit becomes a SearchResult
        // carrying its match type and weight. The result is unsorted.
        List<SearchResult> searchResults = new ArrayList<>();
        if (dialogList.isEmpty()) {
            return searchResults;
        }

        for (Conversation conversation : dialogList) {
            for (Conversation topicConversation : RecentConversationKt.getTopicsMap(conversation).values()) {
                if (topicConversation.isDeleted()) {
                    continue;
                }
                Pair<Integer, Integer> matchPair = matchConversationName(keyword, topicConversation);
                if (matchPair.first != -1) {
                    SearchResult searchResult = new SearchResult(topicConversation, keyword);
                    searchResult.setMatchType(matchPair.first);
                    searchResult.setWeight(matchPair.second);
                    searchResults.add(searchResult);
                }
            }
        }
        return searchResults;
    }

    /**
     * 对搜索结果排序
     */
    public static void sortByWeight(List<? extends RankedSearchItem> list){
        Collections.sort(list);
    }

    /**
     * Returns labels whose name matches the constraint, with the name also used as id fallback.
     * Ranks are not stored and the order of the input collection is kept. Empty input or a failed
     * conversion returns the immutable Collections.emptyList().
     */
    @NonNull
    public static List<Label> searchLabels(@Nullable CharSequence constraint, @Nullable Collection<Label> labels) {
        if (labels == null || labels.isEmpty() || TextUtils.isEmpty(constraint)) return Collections.emptyList();
        String searchKey = constraint.toString().toLowerCase();

        Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);
        if(searchKeySimpleFullSpells == null || searchKeySimpleFullSpells.first == null || searchKeySimpleFullSpells.second == null){
            return Collections.emptyList();
        }

        List<Label> result = new ArrayList<>();
        for (Label label : labels) {
            if(TextUtils.isEmpty(label.getName())){
                continue;
            }
            SearchTerm searchTerm = new SearchTerm(1, label.getName());
            Pair<Integer, Integer> rankPair = rankMatch(
                    label.getName(), searchKey, searchKeySimpleFullSpells.second, Collections.singletonList(searchTerm));
            if(rankPair != null){
                result.add(label);
            }
        }

        return result;
    }

    /**
     * Direct chats are ranked by the remark and nickname of the contact for tid, with its user
     * name as id fallback. If no contact is known, the display name is used as the nickname. Group
     * chats are ranked by the team name (weight 3), or by the display name if the team is unknown,
     * with no id fallback. Matches are sorted. A null or empty list, an empty key or a failed
     * conversion gives null.
     */
    public static List<NotificationsSetting> searchNotificationSettings(long laid, @NonNull List<NotificationsSetting> notificationSettings, @NonNull String searchKey){
        if(notificationSettings == null || notificationSettings.isEmpty()){
            return null;
        }

        if(TextUtils.isEmpty(searchKey)){
            return null;
        }

        searchKey = searchKey.toLowerCase();
        Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);
        if(searchKeySimpleFullSpells == null || searchKeySimpleFullSpells.first == null || searchKeySimpleFullSpells.second == null){
            return null;
        }

        List<NotificationsSetting> result = new ArrayList<>();
        List<SearchTerm> searchTerms = new ArrayList<>();
        for (NotificationsSetting notificationsSetting : notificationSettings) {
            searchTerms.clear();
            String displayName = NotificationsSetting.getDisplayName(notificationsSetting);
            if(!notificationsSetting.getBelongsToGroup()){
                ContactBean contactBean = ContactManager.getInstance(laid).getContactByUserId(notificationsSetting.getTid());
                if(contactBean != null){
                    if(!TextUtils.isEmpty(contactBean.getRemark())){
                        searchTerms.add(new SearchTerm(SEARCH_ORDER_REMARK, contactBean.getRemark()));
                    }
                    if(!TextUtils.isEmpty(contactBean.getNick())){
                        searchTerms.add(new SearchTerm(SEARCH_ORDER_NICKNAME, contactBean.getNick()));
                    }
                } else {
                    searchTerms.add(new SearchTerm(SEARCH_ORDER_NICKNAME, displayName));
                }
                Pair<Integer, Integer> rankPair = rankMatch(contactBean != null ? contactBean.getUserName() : null, searchKey, searchKeySimpleFullSpells.second, searchTerms);
                if(rankPair != null){
                    notificationsSetting.setMatchType(rankPair.first);
                    notificationsSetting.setWeight(rankPair.second);
                    result.add(notificationsSetting);
                }
            } else {
                IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(laid, notificationsSetting.getTid(), true);
                if(imTeam != null){
                    if(!TextUtils.isEmpty(imTeam.getName())){
                        searchTerms.add(new SearchTerm(SEARCH_ORDER_GROUP_NAME, imTeam.getName()));
                    }
                } else {
                    searchTerms.add(new SearchTerm(SEARCH_ORDER_NICKNAME, displayName));
                }
                Pair<Integer, Integer> rankPair = rankMatch(null, searchKey, searchKeySimpleFullSpells.second, searchTerms);
                if(rankPair != null){
                    notificationsSetting.setMatchType(rankPair.first);
                    notificationsSetting.setWeight(rankPair.second);
                    result.add(notificationsSetting);
                }
            }
        }
        if (!result.isEmpty()) {
            sortByWeight(result);
        }
        return result;
    }

    /**
     * Same scheme as searchNotificationSettings, keyed by each item's target id. The item's own
     * name stands in when no contact or team is found. Matches carry their match type and weight
     * and are sorted. A null or empty list, an empty key or a failed conversion gives null.
     */
    public static List<SelectedResultBean> searchSelectedResults(long laid, @NonNull List<SelectedResultBean> uiBeanList, @NonNull String searchKey){
        if(uiBeanList == null || uiBeanList.isEmpty()){
            return null;
        }

        if(TextUtils.isEmpty(searchKey)){
            return null;
        }

        searchKey = searchKey.toLowerCase();
        Pair<String, String> searchKeySimpleFullSpells = PinyinConverter.getInstance().getPinyinPair(searchKey);
        if(searchKeySimpleFullSpells == null || searchKeySimpleFullSpells.first == null || searchKeySimpleFullSpells.second == null){
            return null;
        }

        List<SelectedResultBean> result = new ArrayList<>();
        List<SearchTerm> searchTerms = new ArrayList<>();
        for(SelectedResultBean item : uiBeanList){
            searchTerms.clear();
            if(!item.isGroup()){
                ContactBean contactBean = ContactManager.getInstance(laid).getContactByUserId(item.getTargetId());
                if(contactBean != null){
                    if(!TextUtils.isEmpty(contactBean.getRemark())){
                        searchTerms.add(new SearchTerm(SEARCH_ORDER_REMARK, contactBean.getRemark()));
                    }
                    if(!TextUtils.isEmpty(contactBean.getNick())){
                        searchTerms.add(new SearchTerm(SEARCH_ORDER_NICKNAME, contactBean.getNick()));
                    }
                } else {
                    searchTerms.add(new SearchTerm(SEARCH_ORDER_NICKNAME, item.getName()));
                }
                Pair<Integer, Integer> rankPair = rankMatch(contactBean != null ? contactBean.getUserName() : null, searchKey, searchKeySimpleFullSpells.second, searchTerms);
                if(rankPair != null){
                    item.setSearchMatchType(rankPair.first);
                    item.setSearchOrderWeight(rankPair.second);
                    result.add(item);
                }
            } else {
                IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(laid, item.getTargetId(), true);
                if(imTeam != null){
                    if(!TextUtils.isEmpty(imTeam.getName())){
                        searchTerms.add(new SearchTerm(SEARCH_ORDER_GROUP_NAME, imTeam.getName()));
                    }
                } else {
                    searchTerms.add(new SearchTerm(SEARCH_ORDER_NICKNAME, item.getName()));
                }
                Pair<Integer, Integer> rankPair = rankMatch(null, searchKey, searchKeySimpleFullSpells.second, searchTerms);
                if(rankPair != null){
                    item.setSearchMatchType(rankPair.first);
                    item.setSearchOrderWeight(rankPair.second);
                    result.add(item);
                }
            }
        }
        if (!result.isEmpty()) {
            sortByWeight(result);
        }
        return result;
    }
}
