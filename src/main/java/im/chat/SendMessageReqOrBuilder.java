/*
 * Read view of a single send request. It holds repeated file id strings, readable as String or as
 * bytes, repeated integer mentions, several boolean flags, and optional Message, Sticker and
 * Lottery submessages whose presence the has methods report.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import im.Lottery;
import im.LotteryOrBuilder;
import im.Message;
import im.Sticker;
import im.StickerOrBuilder;

import java.util.List;

public interface SendMessageReqOrBuilder extends MessageOrBuilder {

    String getFileIds(int index);

    ByteString getFileIdsBytes(int index);

    int getFileIdsCount();

    List<String> getFileIdsList();

    boolean getKeepDraft();

    boolean getKeepUnreadPos();

    Lottery getLottery();

    LotteryOrBuilder getLotteryOrBuilder();

    boolean getMediaMessage();

    boolean getMentionAll();

    int getMentions(int index);

    int getMentionsCount();

    List<Integer> getMentionsList();

    /**
     * Message here is im.Message, not the protobuf Message type, which is why the OrBuilder
     * accessor below is written with its full package name.
     */
    Message getMessage();

    im.MessageOrBuilder getMessageOrBuilder();

    Sticker getSticker();

    StickerOrBuilder getStickerOrBuilder();

    boolean hasLottery();

    boolean hasMessage();

    boolean hasSticker();
}
