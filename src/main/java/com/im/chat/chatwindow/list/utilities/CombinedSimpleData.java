/*
 * Turns chat messages into compact serializable summaries and JSON, and builds preview text from
 * those summaries. obtain reads the first content item of each message, copies the sender and the
 * type-specific fields into a summary, and returns the list as JSON. updatePrivacy parses such
 * JSON, blanks every sender and re-serializes it. The list constructor makes a holder that mirrors
 * the first summary, and toContent renders a preview from the held list.
 */
package com.im.chat.chatwindow.list.utilities;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.message.constant.MsgTypeTexts;
import com.im.model.message.ImContentData;
import com.util.GsonHelper;
import com.lorrotor.utilities.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CombinedSimpleData implements Serializable {

    /**
     * Set only by the list constructor or setList; toContent needs it non-null.
     */
    private List<CombinedSimpleData> list;

    private int userId;
    private String userNick;
    private String text;
    private String type;

    private String pollDesc;
    private boolean isPrize;

    private String fileName;

    private String caption;
    private String lotteryTitle;
    private List<ImContentData.InnerTextEntity> textEntities;

    public static String obtain(List<ImContentData> datas) {
        // A null or empty input list is rejected here.
        Utilities.checkArgument(datas != null && !datas.isEmpty(), "invalid imcontentdata.");
        List<CombinedSimpleData> simpleDatas = new ArrayList<>();
        for (int index = 0; index < datas.size(); index++) {
            CombinedSimpleData d = new CombinedSimpleData();
            ImContentData imData = datas.get(index);
            // Null messages are skipped, so the JSON may contain fewer entries than the input.
            if (imData != null) {
                ImContentData.DataBean.MessagesBean m =
                        (ImContentData.DataBean.MessagesBean) imData.getData().getContent().get(0);
                final ImContentData.SourceDataBeanBase source =
                        imData.getSourceData();
                // For a message forwarded through an intermediary, the intermediary's id and nick
                // are recorded instead of the original sender's.
                if (source.isHasMediateForwarder()) {
                    d.setUserId(source.getCombinedMediaterUserId());
                    d.setUserNick(source.getCombinedMediaterNick());
                } else {
                    d.setUserId(source.getUserId());
                    d.setUserNick(source.getUserNick());
                }
                d.setType(m.getType());
                // A null type throws NullPointerException, because switch on a null String does;
                // types not listed keep only their type and caption.
                switch (m.getType()) {
                    case "text":
                        d.setText(m.getContent());
                        d.setTextEntities(m.getInnerTextEntityList());
                        break;
                    case "file":
                    case "music":
                        d.setFileName(m.getFileName());
                        break;
                    case "poll":
                        d.setPollDesc(m.getDesc());
                        break;
                    case "lottery":
                        // A lottery counts as a prize only when it has at least one prize option.
                        d.setPrize(m.getPrizeOptions() != null && !m.getPrizeOptions().isEmpty());
                        d.setLotteryTitle(m.getLotteryTitle());
                        break;
                }
                if (!TextUtils.isEmpty(m.getCaption())) {
                    d.setCaption(m.getCaption());
                }
                // A non-empty caption-bean content overrides the plain caption and replaces any
                // text entities, including those copied for a "text" message.
                if (m.getCaptionBean() != null) {
                    if (!TextUtils.isEmpty(m.getCaptionBean().getContent())) {
                        d.setCaption(m.getCaptionBean().getContent());
                        d.setTextEntities(m.getCaptionBean().getInnerTextEntityList());
                    }
                }
                simpleDatas.add(d);
            }
        }
        return GsonUtils.toJson(simpleDatas);
    }

    /**
     * Sets every entry's userId to 0 and its nick to noSource; a parse failure is logged, and both
     * that case and a null parse result return null.
     */
    public static String updatePrivacy(String simpleData, String noSource) {
        try {
            List<CombinedSimpleData> reused = (List<CombinedSimpleData>) GsonHelper.getInstance().fromJsonType(simpleData,
                    new TypeToken<List<CombinedSimpleData>>() {
                    }.getType());

            if (reused != null) {
                for (int index = 0; index < reused.size(); index++) {
                    CombinedSimpleData d = reused.get(index);
                    d.setUserId(0);
                    d.setUserNick(noSource);
                }
                return GsonUtils.toJson(reused);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public CombinedSimpleData() {

    }

    /**
     * Keeps the given list by reference and copies the first entry's fields; an empty list makes
     * get(0) throw.
     */
    public CombinedSimpleData(List<CombinedSimpleData> datas) {
        list = datas;
        final CombinedSimpleData origin = datas.get(0);
        setUserId(origin.getUserId());
        setUserNick(origin.getUserNick());
        setText(origin.getText());
        setType(origin.getType());
        setPollDesc(origin.getPollDesc());
        setPrize(origin.isPrize());
        setFileName(origin.getFileName());
        setCaption(origin.getCaption());
        setLotteryTitle(origin.getLotteryTitle());
        setTextEntities(origin.getTextEntities());
    }

    public CharSequence toContent() {
        // Five entries give the type texts of entries 0-2, then "...", a space and the count
        // string for 5; an empty list also takes this branch and yields just the count for 0.
        if (1 != list.size()) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (int index = 0; index < 3 && index < list.size(); index++) {
                final String temp = MsgTypeTexts.getTypeTextByKey(list.get(index).getType());
                builder.append(temp);
            }
            if (list.size() > 3) {
                builder.append("...");
            }
            builder.append(" ").append(ChatThemeUtils.getFormattedString(R.string.count_item, list.size()));
            return builder;
        } else {
            return ChatMessageUtils.getCombinedPreviewText(list.get(0));
        }
    }

    public CharSequence createContent() {
        return "";
    }

    public String getPollDesc() {
        return pollDesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getText() {
        // Null or empty text reads as "", and newlines become spaces so the preview stays on one
        // line.
        return TextUtils.isEmpty(text) ? "" : text.replace("\n", " ");
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPollDesc(String pollDesc) {
        this.pollDesc = pollDesc;
    }

    public boolean isPrize() {
        return isPrize;
    }

    public void setPrize(boolean prize) {
        isPrize = prize;
    }

    public String getFileName() {
        // A null file name reads as "".
        return TextUtils.isEmpty(fileName) ? "" : fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public List<CombinedSimpleData> getList() {
        return list;
    }

    public void setList(List<CombinedSimpleData> list) {
        this.list = list;
    }

    public String getLotteryTitle() {
        return lotteryTitle;
    }

    public void setLotteryTitle(String lotteryTitle) {
        this.lotteryTitle = lotteryTitle;
    }

    public List<ImContentData.InnerTextEntity> getTextEntities() {
        return textEntities;
    }

    public void setTextEntities(List<ImContentData.InnerTextEntity> textEntities) {
        this.textEntities = textEntities;
    }
}
