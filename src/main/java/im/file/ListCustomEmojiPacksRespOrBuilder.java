/*
 * Declares read access to a repeated list of custom emoji packs: the whole list, one entry by
 * index, the count, and message-or-builder views of the entries.
 */
package im.file;

import com.google.protobuf.MessageOrBuilder;

import im.CustomEmojiPack;
import im.CustomEmojiPackOrBuilder;

import java.util.List;

public interface ListCustomEmojiPacksRespOrBuilder extends MessageOrBuilder {
   List<CustomEmojiPack> getPacksList();

   CustomEmojiPack getPacks(int index);

   int getPacksCount();

   List<? extends CustomEmojiPackOrBuilder> getPacksOrBuilderList();

   CustomEmojiPackOrBuilder getPacksOrBuilder(int index);
}
