/*
 * Chat-history entry for a shared link, holding a type code, URL, cover URL, intro and title on
 * top of BaseShow.
 */
package com.im.chat.chathistorycontent.bean;

public class LinkShow extends BaseShow {
    private int linkType;
    private String urlLink;
    private String urlLinkCoverUrl;
    private String urlLinkIntro;
    private String urlLinkTitle;

    /**
     * Shadows BaseShow's createTime. The overridden getter and setter below use only this field,
     * so BaseShow's own copy is never set for links.
     */
    private long createTime;

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public String getUrlLinkCoverUrl() {
        return urlLinkCoverUrl;
    }

    public String getUrlLinkIntro() {
        return urlLinkIntro;
    }

    public String getUrlLinkTitle() {
        return urlLinkTitle;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public void setUrlLinkCoverUrl(String urlLinkCoverUrl) {
        this.urlLinkCoverUrl = urlLinkCoverUrl;
    }

    public void setUrlLinkIntro(String urlLinkIntro) {
        this.urlLinkIntro = urlLinkIntro;
    }

    public void setUrlLinkTitle(String urlLinkTitle) {
        this.urlLinkTitle = urlLinkTitle;
    }
}
