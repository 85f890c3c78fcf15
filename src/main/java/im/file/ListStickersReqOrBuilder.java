/*
 * Read access to the sticker ID list shared by ListStickersReq and its Builder, so callers can
 * read either one the same way.
 */
package im.file;

import com.google.protobuf.MessageOrBuilder;

import im.StickerID;
import im.StickerIDOrBuilder;

import java.util.List;

public interface ListStickersReqOrBuilder extends MessageOrBuilder {
    List<StickerID> getStickerIdsList();

    StickerID getStickerIds(int index);

    int getStickerIdsCount();

    List<? extends StickerIDOrBuilder> getStickerIdsOrBuilderList();

    StickerIDOrBuilder getStickerIdsOrBuilder(int index);
}
