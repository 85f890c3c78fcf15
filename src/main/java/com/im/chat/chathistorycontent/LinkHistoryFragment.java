/*
 * Builds the link tab of a dialog's chat history. queryMediaList resets the paging cursor, fetches
 * the dialog's link messages through the media search, and passes them to the inherited
 * buildItems. convertToShows keeps only messages that carry URL link info and copies the link, its
 * title, intro and cover URL, plus time and direction, into a LinkShow.
 */
package com.im.chat.chathistorycontent;

import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.chathistorycontent.bean.LinkShow;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.message.imMsgCenter.MediaLoadManager;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.ArrayList;
import java.util.List;

public class LinkHistoryFragment extends HistoryFileFragment {

    private String tag = LinkHistoryFragment.class.getSimpleName();

    public LinkHistoryFragment() {

    }

    public LinkHistoryFragment(HistoryHost historyHost) {
        super(historyHost);
    }

    @Override
    protected List<BaseShow> convertToShows(List<DefaultImplMessage> defaultImplMessages) {
        List<BaseShow> baseShowList = new ArrayList<>();
        for (int i = 0; i < defaultImplMessages.size(); i++) {
            DefaultImplMessage defaultImplMessage = defaultImplMessages.get(i);
            // Messages without link info are dropped, so the result can be shorter than the input.
            if (defaultImplMessage.isHasUrlLinkInfo()) {
                LinkShow linkShow = new LinkShow();
                linkShow.setUrlLink(defaultImplMessage.getUrlLink());
                linkShow.setUrlLinkCoverUrl(defaultImplMessage.getUrlLinkCoverUrl());
                linkShow.setUrlLinkIntro(defaultImplMessage.getUrlLinkIntro());
                linkShow.setUrlLinkTitle(defaultImplMessage.getUrlLinkTitle());
                linkShow.setCreateTime(defaultImplMessage.getTime());
                linkShow.setDefaultImplMessage(defaultImplMessage);
                linkShow.setDirection(defaultImplMessage.getDirectEnum());
                linkShow.setDirection(defaultImplMessage.getDirectEnum());
                baseShowList.add(linkShow);
            }
        }

        return baseShowList;
    }

    @Override
    public SearchApi.FtsMsgType getFtsMsgType() {
        return SearchApi.FtsMsgType.allLinker;
    }

    @Override
    protected void createAdapter(int type) {
        // Ignores the requested type and always asks the parent for adapter type 3.
        super.createAdapter(3);
    }

    @Override
    protected List<MultiItemBean<BaseShow>> queryMediaList(long userId, String dialogId) {
        long nowTime = System.currentTimeMillis();
        // Each full query restarts paging from the start of the result.
        loadCursor = 0;
        List<DefaultImplMessage> defaultImplMessages = MediaLoadManager.searchMediaMessages(tag, userId, dialogId, SearchApi.FtsMsgType.allLinker);
        LogUtils.debug(tag, "query db link use time:" + (System.currentTimeMillis() - nowTime) + " ms");
        nowTime = System.currentTimeMillis();
        ArrayList<MultiItemBean<BaseShow>> result = buildItems(defaultImplMessages);
        LogUtils.debug(tag, "link init data use time:" + (System.currentTimeMillis() - nowTime) + " ms");
        return result;
    }
}
