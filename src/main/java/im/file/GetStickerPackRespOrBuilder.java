/*
 * Read-only view of the pack field, shared by the response message and its builder.
 */
package im.file;

import com.google.protobuf.MessageOrBuilder;

import im.StickerPack;
import im.StickerPackOrBuilder;

public interface GetStickerPackRespOrBuilder extends MessageOrBuilder {
   boolean hasPack();

   StickerPack getPack();

   StickerPackOrBuilder getPackOrBuilder();
}
