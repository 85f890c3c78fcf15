/*
 * Recognizes and acts on links opened inside the app. It handles custom-scheme links built from
 * the literal scheme list "em,eg", http(s) links whose host equals the account's link base host,
 * and plain web links. A VisitRequest enters through visit or visitWithCell, and parseLink turns
 * it into a LinkInfo that records whether the link matched and holds its parsed Uri. handleLink
 * then routes it to user cards, group lookups by token, sticker or emoji packs, settings pages,
 * message jumps, meetings, network-config dialogs or a browser. parseTarget reuses parseLink to
 * report a user or token without navigating, and most navigation uses the static
 * BaseActivity.instance as its context.
 */
package com.im.common.string;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LinkPatterns;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.event.EventActionManager;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.MessageForwardHelper;
import com.im.chat.call.CallManager;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.emot.sticker.StickerMappingKt;
import com.im.chat.emot.ui.StickerSetActivity;
import com.im.chat.group.ui.GroupJoinByLinkDialog;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.chat.topic.ui.TopicListAct;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.contact.ui.UsercardNavigator;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.main.MyApplication;
import com.im.model.message.ImContentData;
import com.im.setting.SettingDevicesActivity;
import com.im.setting.SettingFolderListActivity;
import com.im.setting.manager.SettingManager;
import com.im.setting.privacy.ui.SettingPrivacyActivity;
import com.im.user.uinfo.UserAccountManager2;

import im.ServerConfig;
import im.content.TextEntity;
import im.group.GetGroupByTokenResp;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkHandler {
    private final static String logTag = "c";
    /**
     * Compiled once when the class loads, from buildSchemePattern, giving "(em|eg)://" followed by
     * any run of non-whitespace characters.
     */
    public final static Pattern linkPattern = Pattern.compile(buildSchemePattern());

    /**
     * Path names and query keys used by the parsers below; except for the one-letter "g" and "c"
     * segments, comparisons against these constants ignore case.
     */
    public static final String friendPath = "friend";
    public static final String joinPath = "join";
    public static final String joinChatPath = "joinchat";
    public static final String meetingPath = "meeting";
    public static final String addStickersPath = "addstickers";
    public static final String addEmojiPath = "addemoji";
    /**
     * Besides detecting http(s) links in parseLink, httpScheme is prepended to web links that
     * carry no scheme before they are opened.
     */
    public static final String httpScheme = "http://";
    public static final String httpsScheme = "https://";
    public static final String userKey = "user";
    public static final String typeKey = "type";
    public static final String tokenKey = "token";


    /**
     * Carries one tap on a link into visitWithCell; the link string is parsed afresh on every
     * visit, so a request can be reused.
     */
    public static class VisitRequest {
        String link;
        /**
         * When true, a scheme link that is not in "type?params" form is treated as a joinchat
         * token or a contact name to search for, instead of a network-config link.
         */
        boolean searchContact = false;

        /**
         * Only read for unmatched web links: if true, a dialog asks the user before the URL is
         * opened.
         */
        boolean showConfirm = false;
        /**
         * Passed to handleLink as openInDefaultBrowser; if false, even a matched in-app link is
         * handed to the system as an ACTION_VIEW intent instead of being handled here.
         */
        boolean autoOpen = true;
        /**
         * If false, a link that parseLink did not match is dropped without opening anything.
         */
        boolean openWeb;

        public VisitRequest(String link, boolean searchContact, boolean openWeb) {
            this.link = link;
            this.searchContact = searchContact;
            this.openWeb = openWeb;
        }

        public String getLink() {
            return link;
        }

        public boolean isSearchContact() {
            return searchContact;
        }

        public boolean isShowConfirm() {
            return showConfirm;
        }

        public boolean isAutoOpen() {
            return autoOpen;
        }

        public boolean isOpenWeb() {
            return openWeb;
        }

        public void setShowConfirm(boolean is) {
            showConfirm = is;
        }

        public void setAutoOpen(boolean is) {
            autoOpen = is;
        }
    }

    /**
     * Same as visitWithCell with no message cell, so sticker and emoji dialogs fall back to
     * BaseActivity.instance as their context.
     */
    public static void visit(VisitRequest request) {
        visitWithCell(request, null);
    }

    /**
     * parseLink never returns null, so handleLink always runs; an empty link yields a LinkInfo
     * with no uri, which handleLink ignores.
     */
    public static void visitWithCell(VisitRequest request, ChatMessageCell cell) {
        LinkInfo linkInfo = parseLink(request.getLink(), request.isSearchContact(), request.isOpenWeb());
        if (linkInfo != null) {
            handleLink(linkInfo, request.isShowConfirm(), request.isAutoOpen(), cell);
        }
    }

    /**
     * 打开邮件客户端，进行用户邮箱通信
     *
     * @param receiver 邮件接收者地址
     */
    public static void composeEmail(String receiver) {
        // An empty receiver is ignored silently, with no toast.
        if (TextUtils.isEmpty(receiver)) return;
        Uri uri = Uri.parse("mailto:" + receiver);
        // The intent is started from the application's base context rather than an activity, which
        // is why FLAG_ACTIVITY_NEW_TASK is set below.
        Context context = MyApplication.getAppInstance().getBaseContext();
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first avoids an ActivityNotFoundException on devices with no
        // mail app and shows a toast instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.no_mailbox));
        }
    }

    /**
     * @return match == null means not link
     */
    public static Matcher matchLink(String text) {
        // Only empty text, or an exception while creating the matcher, gives null; any other text
        // returns a matcher that has not been run yet, so callers must still call find or matches
        // to learn whether a link is present.
        if (TextUtils.isEmpty(text)) return null;
        Matcher schemeMatcher = null;
        try {
            schemeMatcher = linkPattern.matcher(text);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return schemeMatcher;
    }

    /**
     * Looks up a group by invite token over the TCP request manager and, on success, either shows
     * the join dialog, opens the topic list, or opens the group chat, depending on membership and
     * topic support.
     */
    private static void showGroupByToken(String token) {
        // An empty token never reaches the server; the user sees a generic data-error toast.
        if (TextUtils.isEmpty(token)) {
            LogUtils.error(logTag, "getGroupInfoByToken: error TextUtils.isEmpty(token)");
            PopTipUtils.showToastRes(R.string.common_data_error, true);
            return;
        }

        ReqManager.getInstance(CurrentUser.getUserId())
                .getGroupByToken(token, new TcpReqObserver(true) {
                    @Override
                    public void onSuccess(Object obj) {
                        // parseFromPB below returns null when the packet cannot be parsed, so a
                        // null response here is handled the same way as a response without a
                        // group.
                        GetGroupByTokenResp tokenResp = (GetGroupByTokenResp) obj;
                        if (tokenResp != null && tokenResp.hasGroup()) {
                            // The dialog and activities need a live BaseUI; if the front activity
                            // is missing or not a BaseUI, only an error toast is shown.
                            Activity act = ActivityStack.getInstance().getCurrentOrPreviousActivity();
                            if (act == null) {
                                LogUtils.error(logTag, "getGroupInfoByToken no act valid, base current: " + BaseActivity.instance);
                                PopTipUtils.showShortToastRes(R.string.common_data_error);
                                return;
                            }
                            if (!(act instanceof BaseUI)) {
                                LogUtils.error(logTag, "getGroupInfoByToken !(act instanceof BaseUI), act: " + act);
                                PopTipUtils.showShortToastRes(R.string.common_data_error);
                                return;
                            }
                            BaseUI ui = (BaseUI) act;
                            // Not yet a member: the join dialog receives both the token and the
                            // response so it can show the group and join with that token.
                            if (!tokenResp.getJoined()) {
                                GroupJoinByLinkDialog joinByLinkDialog = new GroupJoinByLinkDialog(act, token, tokenResp);
                                joinByLinkDialog.show();
                            } else if (tokenResp.getGroup().getSupportTopic()){
                                ui.startActivity(TopicListAct.createIntent(ui, tokenResp.getGroup().getGroupId(), false));
                            } else {
                                MessageTarget target = new MessageTarget(tokenResp.getGroup().getGroupId(), true);
                                ui.openChatActivity(userId, MainActivity.class, target, true);
                            }

                        } else {
                            // Reached for a null or groupless response, including a packet that
                            // failed to parse.
                            PopTipUtils.showShortToastRes(R.string.network_is_not_available);
                        }

                    }

                    @Override
                    public void onError(int error, Packet raw) {
                        // The error text is chosen by converting the packet's command value to an
                        // im.Error and asking TeamUtils for its message.
                        String errorText = TeamUtils.getErrorText(im.Error.valueOf(raw.getCmd()));
                        LogUtils.error(logTag, "groupViewInvitedToken error " + error + " " + errorText);
                        PopTipUtils.showShortToast(errorText);
                    }

                    @Override
                    public void onException(Throwable t, boolean networkIssue) {
                        String exText = t.getLocalizedMessage();
                        LogUtils.error(logTag, "groupViewInvitedToken onException error " + exText);
                        PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(null, t));
                    }

                    @Override
                    public Object parseFromPB(Packet rawResp) throws InvalidProtocolBufferException {
                        GetGroupByTokenResp resp = null;
                        try {
                            resp = GetGroupByTokenResp.parseFrom(rawResp.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(logTag, "getGroupInfoByToken parseFromPB: error " + e.getMessage());
                            return null;
                        }
                        return resp;
                    }
                }.setNeedCancelLogic(true));
    }

    /**
     * Returns the TextEntity type number of the link entity (URL, EMAIL or HYPERLINK) with the
     * smallest offset in the message's first content item, or 0 when there is none. Example:
     * entities URL at offset 10 and EMAIL at offset 4 give EMAIL's number.
     */
    public static int getLinkEntityType(DefaultImplMessage curMessageModel) {
        if (curMessageModel == null) {
            return 0;
        }
        List<ImContentData.InnerTextEntity> firstInnerEntities = null;
        if (curMessageModel.getImContentData() != null && curMessageModel.getImContentData().getData() != null
                && curMessageModel.getImContentData().getData().getContent() != null
                && !curMessageModel.getImContentData().getData().getContent().isEmpty()) {
            List<ImContentData.DataBean.MessagesBean> messagesBeanList = curMessageModel.getImContentData().getData().getContent();
            ImContentData.DataBean.MessagesBean messagesBean = messagesBeanList.get(0);
            firstInnerEntities = messagesBean.getInnerTextEntityList();
        }
        // When the first content item has no entities, the caption of the local message content is
        // searched instead.
        if ((firstInnerEntities == null || firstInnerEntities.size() == 0)
                && curMessageModel.getLocalMsgContentBean() != null && curMessageModel.getLocalMsgContentBean().getCaptionBean() != null) {
            firstInnerEntities = curMessageModel.getLocalMsgContentBean().getCaptionBean().getInnerTextEntityList();
        }
        if (firstInnerEntities != null) {
            int linkType = 0;
            int offset = -1;
            for (int i = 0; i < firstInnerEntities.size(); i++) {
                ImContentData.InnerTextEntity innerTextEntityBean = firstInnerEntities.get(i);
                if (innerTextEntityBean != null) {
                    try {
                        // Entities whose type is null or whose number lies outside 1 to 13 are
                        // skipped, as is any entity whose fields throw while being read.
                        if (innerTextEntityBean.type == null || (innerTextEntityBean.type.getNumber() < 1 || innerTextEntityBean.type.getNumber() > 13)) {
                            continue;
                        }
                        TextEntity.Type type = innerTextEntityBean.type;
                        if (type != TextEntity.Type.URL && type != TextEntity.Type.EMAIL && type != TextEntity.Type.HYPERLINK) {
                            continue;
                        }
                        int finalOffset = innerTextEntityBean.offset;
                        // offset starts at -1 so the first link entity is always taken; because
                        // the test is >=, a later entity with the same offset replaces an earlier
                        // one.
                        if (offset >= finalOffset || (offset == -1)) {
                            linkType = type.getNumber();
                            offset = finalOffset;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
            return linkType;
        }
        return 0;
    }

    /**
     * Returns the first entry of the literal scheme list, "em"; the empty-string fallback cannot
     * be reached with this constant list.
     */
    public static String getFirstScheme() {
        String schemePattern = "em,eg";
        String[] schemes = schemePattern.split(",");
        if (schemes.length > 0) {
            return schemes[0];
        }
        return "";
    }

    /**
     * Joins the scheme list with "|" inside a group, so the result is "(em|eg)://[^\\s]*": one
     * scheme, "://", then everything up to the next whitespace.
     */
    public static String buildSchemePattern() {
        String schemePattern = "em,eg";
        String joined = schemePattern.replace(",", "|");
        StringBuilder sbWebSchemes = new StringBuilder();
        sbWebSchemes.append("(");
        sbWebSchemes.append(joined);
        sbWebSchemes.append(")://[^\\s]*");
        return sbWebSchemes.toString();
    }

    /**
     * Scheme links whose host is exactly "settings" (case-sensitive) are routed to
     * processInnerLink instead of the "type?params" parser.
     */
    private static boolean isSettingsHost(String host) {
        if (TextUtils.isEmpty(host)) return false;
        return host.equals("settings");
    }

    public static boolean isLinkUrl(String link) {
        if (TextUtils.isEmpty(link)) return false;
        try {
            Matcher matcher = linkPattern.matcher(link.toLowerCase());
            return matcher.matches();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    public static boolean isSchemeLink(String link) {
        return startsWithScheme(link, null);
    }

    public static boolean startsWithScheme(String link, String specificPart) {
        if (TextUtils.isEmpty(link)) return false;
        String[] subSchemes = "em,eg".split(",");
        for (String scheme : subSchemes) {
            String prefix;
            if (TextUtils.isEmpty(specificPart)) {
                StringBuilder build = new StringBuilder();
                build.append(scheme);
                build.append("://");
                prefix = build.toString();
            } else {
                StringBuilder build = new StringBuilder();
                build.append(scheme);
                build.append("://");
                build.append(specificPart);
                prefix = build.toString();
            }
            if (link.startsWith(prefix.toLowerCase())) return true;
        }
        return false;
    }

    private static void visitUrl(String url, boolean openInDefaultBrowser, Context context) {
        // With the default-browser setting, opening is delegated to the current browser setting;
        // otherwise a generic ACTION_VIEW intent is sent.
        if (openInDefaultBrowser) {
            SettingManager.getCurrentBrowserSetting().openInBrowser(url);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // EXTRA_APPLICATION_ID tags the intent with this app's package so a browser can reuse
            // one window for links from this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                LogUtils.errorWithThrowable(logTag, "visitUrl start browser exception, url: " + url, anfe);
                PopTipUtils.showShortToastRes(R.string.no_browser);
            }
        }
    }

    /**
     * Applies a decoded server configuration through TcpClient and reports the result as a toast;
     * any exception is treated like a rejected configuration.
     */
    private static void applyServerConfig(ServerConfig serverConfig, Resources resource) {
        try {
            if (!TcpClient.updateNetConfig(serverConfig)) {
                LogUtils.error(logTag, "visitURL: network configuration !checkServerConfig");
                PopTipUtils.showShortToastRes(R.string.invalid_network_configuration);
            } else {
                String updated = resource.getString(R.string.network_configuration_updated);
                String appName = resource.getString(R.string.app_name);
                // The success message is a format string whose placeholder is filled with the app
                // name.
                PopTipUtils.showShortToast(String.format(updated, appName));
            }
        } catch (Exception ex) {
            PopTipUtils.showShortToastRes(R.string.invalid_network_configuration);
            LogUtils.logTaggedException(logTag, ex);
        }
    }

    /**
     * Result of parseLink. matched means the link is one this class acts on in-app, and schemeLink
     * means it used a custom scheme. uri is the parsed link, set whenever the link is non-empty,
     * even when unmatched. searchContact and webLink are copied from the request.
     */
    private static class LinkInfo {
        boolean matched;
        boolean schemeLink;
        Uri uri;
        boolean searchContact;
        boolean webLink;
    }

    /**
     * Never returns null. Scheme links always match. http(s) links match only when their host
     * equals the account's link base host (ignoring case) and the path has one of the accepted
     * shapes; every other link stays unmatched but keeps its uri for the web-link path.
     */
    private static LinkInfo parseLink(String link, boolean searchContact, boolean webLink) {
        LinkInfo linkInfo = new LinkInfo();
        linkInfo.searchContact = searchContact;
        linkInfo.webLink = webLink;
        if (TextUtils.isEmpty(link)) {
            return linkInfo;
        }

        // The lowercase copy is used only for the prefix tests; the Uri is parsed from the
        // original link, so path values such as tokens keep their case.
        String linkLowerCase = link.toLowerCase();
        Uri uri = Uri.parse(link);
        if (uri == null) {
            return linkInfo;
        }
        boolean schemeLink = isSchemeLink(linkLowerCase);
        if (schemeLink) {
            linkInfo.matched = true;
            linkInfo.schemeLink = true;
        } else if (linkLowerCase.startsWith(httpsScheme) || linkLowerCase.startsWith(httpScheme)) {
            String host = uri.getHost();
            String baseHost = UserAccountManager2.getInstance().getLinkBaseHost();
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(baseHost) && host.equalsIgnoreCase(baseHost)) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments != null) {
                    if ((pathSegments.size() == 2) && pathSegments.get(0).equalsIgnoreCase(joinChatPath)) {
                        linkInfo.matched = true;
                    } else if (pathSegments.size() == 3 && (pathSegments.get(0).equals("g") || pathSegments.get(0).equals("c"))) {
                        linkInfo.matched = true;
                    } else if (pathSegments.size() == 3 && meetingPath.equalsIgnoreCase(pathSegments.get(0))) {
                        linkInfo.matched = true;
                    } else if (pathSegments.size() == 1 && !TextUtils.isEmpty(pathSegments.get(0))) {
                        linkInfo.matched = true;
                    } else if (pathSegments.size() == 2 && addStickersPath.equalsIgnoreCase(pathSegments.get(0))) {
                        linkInfo.matched = true;
                    } else if (pathSegments.size() == 2 && addEmojiPath.equalsIgnoreCase(pathSegments.get(0))) {
                        linkInfo.matched = true;
                    }
                }
            }
        }
        // The uri is stored even when matched stays false, because handleLink needs it to open
        // unmatched links as web pages.
        linkInfo.uri = uri;
        return linkInfo;
    }

    /**
     * Result of parseTarget: at most one of isUser and isToken is set, and value holds the user
     * value or token as a string; all fields stay at their defaults when nothing is recognized.
     */
    public static class ParsedLink {
        public boolean isUser;
        public boolean isToken;
        public String value;
    }

    /**
     * Extracts a user or invite token from a link without acting on it, following the same parsing
     * rules as handleLink but covering only the friend, join, joinchat and "+token" forms.
     */
    public static ParsedLink parseTarget(String link) {
        ParsedLink target = new ParsedLink();
        if (TextUtils.isEmpty(link)) {
            return target;
        }

        LinkInfo linkInfo = parseLink(link, false, false);
        if (linkInfo.matched) {
            Uri uri = linkInfo.uri;
            if (linkInfo.schemeLink) {
                String specificPart = uri.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(specificPart)) {
                    specificPart = specificPart.replace("//", "");
                }
                if (!TextUtils.isEmpty(specificPart)) {
                    // Requires exactly one "?" with text after it: "friend?" splits to a single
                    // element because trailing empty strings are dropped, so it yields nothing.
                    String[] dividers = specificPart.split("[?]");
                    if (dividers != null && dividers.length == 2) {
                        String linkType = dividers[0];
                        if (linkType.equalsIgnoreCase(friendPath)) {
                            String linkValue = dividers[1];
                            String[] params = linkValue.split("[&]");
                            // Two parameters must be "user=VALUE&type=ANY" in that order; only the
                            // first value is kept. Example: "friend?user=123&type=1" gives isUser
                            // with value "123".
                            if (params != null && params.length == 2) {
                                String firstParam = params[0];
                                String secondParam = params[1];
                                String[] firstKV = firstParam.split("[=]");
                                String[] secondKV = secondParam.split("[=]");
                                if (firstKV != null && firstKV.length == 2 && secondKV != null && secondKV.length == 2) {
                                    String key = firstKV[0];
                                    String value = firstKV[1];
                                    String type = secondKV[0];
                                    if (key.equalsIgnoreCase(userKey) && type.equalsIgnoreCase(typeKey)) {
                                        target.isUser = true;
                                        target.value = value;
                                    }
                                }
                            } else {
                                // With any other number of "&"-separated parts, the whole query is
                                // tried as a single "user=VALUE" pair, so "friend?user=5" gives
                                // value "5" but three parameters give nothing.
                                linkValue = dividers[1];
                                String[] userKV = linkValue.split("[=]");
                                if (userKV != null && userKV.length == 2) {
                                    String key = userKV[0];
                                    String value = userKV[1];
                                    if (key.equalsIgnoreCase(userKey)) {
                                        target.isUser = true;
                                        target.value = value;
                                    }
                                }
                            }
                        } else if (linkType.equalsIgnoreCase(joinPath)) {
                            String linkValue = dividers[1];
                            String[] tokenKV = linkValue.split("[=]");
                            if (tokenKV != null && tokenKV.length == 2) {
                                String key = tokenKV[0];
                                String value = tokenKV[1];
                                if (key.equalsIgnoreCase(tokenKey)) {
                                    target.isToken = true;
                                    target.value = value;
                                }
                            }
                        }
                    }
                }
            } else {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments != null) {
                    if ((pathSegments.size() == 2) && pathSegments.get(0).equalsIgnoreCase(joinChatPath)) {
                        String token = pathSegments.get(1);
                        if (!TextUtils.isEmpty(token)) {
                            target.isToken = true;
                            target.value = token;
                        }
                    } else if (pathSegments.size() == 1 && !TextUtils.isEmpty(pathSegments.get(0))) {
                        // A single "+" with nothing after it yields an empty token and no target.
                        if (pathSegments.get(0).startsWith("+")) {
                            String token = pathSegments.get(0).substring(1);
                            if (!TextUtils.isEmpty(token)) {
                                target.isToken = true;
                                target.value = token;
                            }
                        }
                    }
                }
            }
        }
        return target;
    }

    /**
     * Opens a settings page for a scheme link with host "settings", using the path segment after
     * the host to pick the page.
     */
    private static void processInnerLink(Uri uri) {
        //settings/folders                  -> Chat Folders
        //settings/privacy                  -> Privacy Settings
        //settings/devices                  -> Active Sessions/Devices
        //settings                          -> main screen page switch

        List<String> pathSegments = uri.getPathSegments();
        // Only zero or one path segment is supported; deeper paths such as "settings/privacy/x"
        // are logged and ignored.
        if (pathSegments != null && pathSegments.size() > 1) {
            LogUtils.error(logTag, "processInnerLink: error pathSegments.size() > 1");
            return;
        }

        // The live-activity check runs before the empty-path branch, so even the main-screen
        // switch is skipped when no valid activity is in front.
        Activity cAct = BaseActivity.instance;
        if (cAct == null || OverlayPermissionHelper.isActivityFinishedOrDestroyed(cAct)) {
            LogUtils.error(logTag, "processInnerLink: error currentAct is invalid: " + cAct);
            return;
        }

        if (pathSegments == null || pathSegments.isEmpty()) {
            // With no page named, chat screens and every activity except MainActivity are closed,
            // then a page-switch event is sent so the main screen changes tab.
            BaseUI.finishChatActivities();
            ActivityStack.getInstance().finishAllExcept(MainActivity.class);

            EventActionManager.Event event = new EventActionManager.Event(CurrentUser.getUserId(), "EVENT-UI-MAIN-SWITCH-PAGE");
            event.setData(2);
            EventActionManager.sendEvent(event);
            return;
        }

        String page = pathSegments.get(0);
        switch (page) {
            case "folders":
                // Each page closes the current chat screen first and starts the settings activity
                // only if it is not already on top, so repeated taps do not stack copies.
                BaseUI.finishCurrentChatActivity();
                if (!ActivityStack.getInstance().isTopOfClass(SettingFolderListActivity.class)) {
                    SettingFolderListActivity.start(cAct);
                }
                return;
            case "privacy":
                BaseUI.finishCurrentChatActivity();
                if (!ActivityStack.getInstance().isTopOfClass(SettingPrivacyActivity.class)) {
                    Intent intent = new Intent(cAct, SettingPrivacyActivity.class);
                    cAct.startActivity(intent);
                }
                return;
            case "devices":
                BaseUI.finishCurrentChatActivity();
                if (!ActivityStack.getInstance().isTopOfClass(SettingDevicesActivity.class)) {
                    SettingDevicesActivity.startDevices(cAct);
                }
                return;
        }

        // Any other page name, including names that differ only in case, ends here with just a log
        // line.
        LogUtils.error(logTag, "processInnerLink: error non support page: " + page);

    }

    /**
     * Acts on a parsed link. Matched scheme links go to settings or the "type?params" handlers;
     * matched http(s) links go to join, sticker, message, meeting or profile flows; unmatched
     * links are opened in a browser only when webLink is set.
     */
    private static void handleLink(LinkInfo linkInfo, boolean showConfirm, boolean openInDefaultBrowser, ChatMessageCell cell) {
        // A null uri means parseLink saw an empty link, so there is nothing to do.
        if (linkInfo == null || linkInfo.uri == null) {
            return;
        }
        Resources resource = MyApplication.getAppInstance().getResources();
        if (linkInfo.matched) {
            Uri uri = linkInfo.uri;
            // When auto-open is off, a matched link is not handled in-app at all; its full URI is
            // sent as an ACTION_VIEW intent, scheme links included.
            if (!openInDefaultBrowser) {
                visitUrl(uri.toString(), false, BaseActivity.instance);
                return;
            }
            if (linkInfo.schemeLink) {
                String host = uri.getHost();
                if (isSettingsHost(host)) {
                    processInnerLink(uri);
                } else {
                    // any "type?params" link counts as handled, even when its type is not known
                    boolean handled = false;
                    String specificPart = uri.getSchemeSpecificPart();
                    if (!TextUtils.isEmpty(specificPart)) {
                        specificPart = specificPart.replace("//", "");
                    }
                    if (!TextUtils.isEmpty(specificPart)) {
                        String[] dividers = specificPart.split("[?]");
                        if (dividers != null && dividers.length == 2) {
                            String linkType = dividers[0];
                            if (linkType.equalsIgnoreCase(friendPath)) {
                                String linkValue = dividers[1];
                                String[] params = linkValue.split("[&]");
                                if (params != null && params.length == 2) {
                                    String firstParam = params[0];
                                    String secondParam = params[1];
                                    String[] firstKV = firstParam.split("[=]");
                                    String[] secondKV = secondParam.split("[=]");
                                    if (firstKV != null && firstKV.length == 2 && secondKV != null && secondKV.length == 2) {
                                        String key = firstKV[0];
                                        String value = firstKV[1];
                                        String type = secondKV[0];
                                        if (key.equalsIgnoreCase(userKey) && type.equalsIgnoreCase(typeKey)) {
                                            // The user value must parse as a long; a non-numeric
                                            // value such as "user=abc" only writes a log line.
                                            try {
                                                UsercardNavigator.start(BaseActivity.instance, Long.parseLong(value), null, "qr_code");
                                            } catch (NumberFormatException e) {
                                                LogUtils.error(logTag, "visitURL friend link invalid user value: " + value);
                                            }
                                        }
                                    }
                                } else {
                                    linkValue = dividers[1];
                                    String[] firstKV = linkValue.split("[=]");
                                    if (firstKV != null && firstKV.length == 2) {
                                        String key = firstKV[0];
                                        String value = firstKV[1];
                                        if (key.equalsIgnoreCase(userKey)) {
                                            try {
                                                UsercardNavigator.start(BaseActivity.instance, Long.parseLong(value), null, "qr_code");
                                            } catch (NumberFormatException e) {
                                                LogUtils.error(logTag, "visitURL friend link invalid user value: " + value);
                                            }
                                        }
                                    }
                                }
                            } else if (linkType.equalsIgnoreCase(joinPath)) {
                                String linkValue = dividers[1];
                                String[] tokenKV = linkValue.split("[=]");
                                if (tokenKV != null && tokenKV.length == 2) {
                                    String key = tokenKV[0];
                                    String value = tokenKV[1];
                                    if (key.equalsIgnoreCase(tokenKey)) {
                                        showGroupByToken(value);
                                    }
                                }
                            } else if (addStickersPath.equalsIgnoreCase(linkType)) {
                                // Sticker and emoji scheme links clear the chat screens and all
                                // activities except MainActivity before opening the sticker set.
                                // Example: "addstickers?set=pack1" splits on "=" into ["set",
                                // "pack1"], so "pack1" is passed as extra_link and the key itself
                                // is never checked.
                                BaseUI.finishChatActivities();
                                ActivityStack.getInstance().finishAllExcept(MainActivity.class);
                                String linkLeft = dividers[1];
                                String[] linkSub = linkLeft.split("=");
                                if (linkSub.length > 1) {
                                    Intent intent = new Intent(BaseActivity.instance, StickerSetActivity.class)
                                            .putExtra("extra_link", linkSub[1]);
                                    BaseActivity.instance.startActivity(intent);
                                }
                            } else if (addEmojiPath.equalsIgnoreCase(linkType)) {
                                BaseUI.finishChatActivities();
                                ActivityStack.getInstance().finishAllExcept(MainActivity.class);
                                String linkLeft = dividers[1];
                                String[] linkSub = linkLeft.split("=");
                                if (linkSub.length > 1) {
                                    Intent intent = new Intent(BaseActivity.instance, StickerSetActivity.class)
                                            .putExtra("extra_link", linkSub[1]);
                                    BaseActivity.instance.startActivity(intent);
                                }
                            }
                            handled = true;
                        }
                    }
                    // Reached for scheme links without exactly one "?" and with a non-settings
                    // host; a recognized "type?params" link never reaches this point, whatever its
                    // type.
                    if (!handled) {
                        if (linkInfo.searchContact) {
                            if (!TextUtils.isEmpty(specificPart)) {
                                // With contact search on, "joinchat/TOKEN" looks up the group by
                                // token, while text without exactly one "/" is searched as a
                                // contact name. Example: "alice" is searched, but "a/b" with a
                                // first part other than joinchat does nothing.
                                String[] dividers = specificPart.split("[/]");
                                if (dividers != null && dividers.length == 2) {
                                    String type = dividers[0];
                                    if (type.equalsIgnoreCase(joinChatPath)) {
                                        String token = dividers[1];
                                        showGroupByToken(token);
                                    }
                                } else {
                                    ContactManager.getInstance(CurrentUser.getUserId()).searchContactByName(specificPart, true, new ContactManager.UserSearchCallback() {
                                        @Override
                                        public void onSearchFail(boolean isDagger, int error) {
                                            LogUtils.logMessage(error + "--" + isDagger);
                                        }

                                        @Override
                                        public void onSearchSuccess(ContactBean contactBean, String v, String uinfoType) {
                                            // The found contact's id is parsed as a long to open
                                            // its user card, passing along the values the search
                                            // callback returned.
                                            UsercardNavigator.start(BaseActivity.instance, Long.parseLong(contactBean.getContactId()), v, uinfoType);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(specificPart)) {
                                // "sc/" links carry a network configuration
                                String configType = "sc/";
                                // Only the text after the last "/" is decrypted. A null
                                // configuration shows nothing, while an empty remainder or any
                                // exception shows the invalid-configuration toast.
                                if (specificPart.startsWith(configType)) {
                                    try {
                                        String lastPart = specificPart.substring(specificPart.lastIndexOf("/") + 1);

                                        if (!TextUtils.isEmpty(lastPart)) {
                                            ServerConfig serverConfig = TcpClient.decryptServerConfig(lastPart);
                                            if (serverConfig != null) {
                                                Context context = BaseActivity.instance;
                                                // The configuration is applied only after the user
                                                // confirms in a dialog that shows the full link;
                                                // closing the dialog any other way changes nothing.
                                                new CommonDialog.Builder(context)
                                                        .setTitleRes(R.string.open_link_tip_title)
                                                        .setMessageText(uri.toString())
                                                        .setRightButtonAction(R.string.general_open, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                applyServerConfig(serverConfig, resource);
                                                            }
                                                        })
                                                        .show();
                                            }
                                        } else {
                                            PopTipUtils.showShortToastRes(R.string.invalid_network_configuration);
                                            LogUtils.error(logTag, "visitURL: network config sc/ TextUtils.isEmpty(specificPart)");
                                        }
                                    } catch (Exception ex) {
                                        PopTipUtils.showShortToastRes(R.string.invalid_network_configuration);
                                        LogUtils.logTaggedException(logTag, ex);
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                // Matched http(s) links are routed by segment count and first segment, mirroring
                // the shapes accepted in parseLink.
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments != null && pathSegments.size() == 2) {
                    if (pathSegments.get(0).equalsIgnoreCase(joinChatPath)) {
                        String token = pathSegments.get(1);
                        if (!TextUtils.isEmpty(token)) {
                            showGroupByToken(token);
                        }
                    } else if (addStickersPath.equalsIgnoreCase(pathSegments.get(0))) {
                        // Sticker and emoji pack dialogs use the message cell's context when a
                        // cell was given, otherwise the current BaseActivity.
                        StickerMappingKt.showStickerPackDialog(cell != null ? cell.getContext() : BaseActivity.instance, cell, pathSegments.get(1));
                    } else if (addEmojiPath.equalsIgnoreCase(pathSegments.get(0))) {
                        StickerMappingKt.showCustomEmojiPackDialog(cell != null ? cell.getContext() : BaseActivity.instance, cell, pathSegments.get(1));
                    }
                } else if (pathSegments != null && pathSegments.size() == 3 && (pathSegments.get(0).equals("c") || pathSegments.get(0).equals("g"))) {
                    long msgId = 0;
                    String dialogId = "";
                    long loginUIN = CurrentUser.getUserId();
                    try {
                        if (pathSegments.get(0).equals("g")) {
                            String gid = pathSegments.get(1);
                            dialogId = TeamUtils.toGroupDialogId(gid);
                        } else {
                            String cid = pathSegments.get(1);
                            String[] splitStr = cid.split("-");
                            // The "c" form needs exactly two numbers joined by "-", and the
                            // current user must be one of them; otherwise the link is rejected
                            // with a participants-only toast. A malformed pair leaves dialogId
                            // empty.
                            if (splitStr != null && splitStr.length == 2) {
                                int uin1 = Integer.valueOf(splitStr[0]);
                                int uin2 = Integer.valueOf(splitStr[1]);
                                if (uin1 == loginUIN || uin2 == loginUIN) {
                                    int otherUin = uin1 == loginUIN ? uin2 : uin1;
                                    Conversation conversation = ConversationRouter.getInstance(loginUIN).getConversationById(otherUin, false);
                                    // The dialog id is taken only when the conversation exists and
                                    // isMessageAvailable() returns false; in every other case
                                    // dialogId stays empty and the link fails below.
                                    if (conversation != null && !conversation.isMessageAvailable()) {
                                        dialogId = conversation.getNormalizedDialogId();
                                    }
                                } else {
                                    PopTipUtils.showShortToastRes(R.string.msg_link_valid_only_participant);
                                    return;
                                }
                            }
                        }
                        // Any number-format error in the ids or the message id is caught and
                        // logged, leaving the defaults that trigger the not-accessible toast
                        // below.
                        msgId = Long.parseLong(pathSegments.get(2));
                    } catch (Exception e) {
                        LogUtils.error(logTag, "visitURL msg link exception: " + e.getMessage());
                    }
                    // Both a dialog id and a non-zero message id are required before the chat is
                    // opened at that message.
                    if (TextUtils.isEmpty(dialogId) || msgId == 0) {
                        PopTipUtils.showShortToastRes(R.string.chat_non_accessible);
                        LogUtils.error(logTag, "visitURL TextUtils.isEmpty(dialogId) || msgId == 0, dialogId: " + dialogId + ", msgId: " + msgId);
                        return;
                    }
                    MessageForwardHelper.startChatByMsg(CurrentUser.getUserId(), (BaseUI) BaseActivity.instance, dialogId, msgId);
                } else if (pathSegments != null && pathSegments.size() == 3 && meetingPath.equalsIgnoreCase(pathSegments.get(0))) {
                    CallManager.getInstance().loadMeetingLinks(CurrentUser.getUserId(), pathSegments.get(1), pathSegments.get(2));
                } else if (pathSegments != null && pathSegments.size() == 1 && !TextUtils.isEmpty(pathSegments.get(0))) {
                    // A single segment starting with "+" is an invite token; any other single
                    // segment is treated as a username or phone number to look up and open.
                    if (pathSegments.get(0).startsWith("+")) {
                        String token = pathSegments.get(0).substring(1);
                        if (!TextUtils.isEmpty(token)) {
                            showGroupByToken(token);
                        } else {
                            LogUtils.error(logTag, "visitURL: +, group token is empty, pathSegments: " + pathSegments.get(0));
                            PopTipUtils.showShortToastRes(R.string.link_not_found);
                        }
                    } else {
                        String usernameOrPhone = pathSegments.get(0);
                        UsercardActivity.searchAndOpen(usernameOrPhone, null);
                    }
                }
            }
        } else if (linkInfo.webLink) {
            String content = linkInfo.uri.toString();
            if (TextUtils.isEmpty(content)) {
                LogUtils.error(logTag, "visitUrl error TextUtils.isEmpty(content)");
                return;
            }

            if (!LinkPatterns.isValidWebLink(content)) {
                LogUtils.error(logTag, "visitUrl error !(RegexUtils.isValidWebLink(content)), uri: " + content);
                return;
            }

            String url = content;
            if (!LinkPatterns.schemePattern.matcher(content.toLowerCase()).find()) {
                url = httpScheme + content;
            }

            int partIndex = url.indexOf("://");
            if (partIndex > 0) {
                String subString = url.substring(0, partIndex).toLowerCase();
                url = subString + url.substring(partIndex);
            }

            Context context = BaseActivity.instance;
            if (showConfirm) {
                // url is reassigned above, so it is copied into a local that never changes before
                // the anonymous listener uses it; the dialog shows the original text while the
                // normalized URL is opened.
                String link = url;
                new CommonDialog.Builder(context)
                        .setTitleRes(R.string.open_link_tip_title)
                        .setMessageText(content)
                        .setRightButtonAction(R.string.general_open, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                visitUrl(link, openInDefaultBrowser, context);
                            }
                        })
                        .show();
            } else {
                visitUrl(url, openInDefaultBrowser, context);
            }
        }
    }
}
