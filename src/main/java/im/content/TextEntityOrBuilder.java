/*
 * Read-only view of a text entity, implemented by both the TextEntity message and its builder.
 */
package im.content;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface TextEntityOrBuilder extends
    MessageOrBuilder {

  int getTypeValue();
  TextEntity.Type getType();

  int getOffset();

  int getLength();

  /**
   * getHyperlinkBytes returns the same string encoded as UTF-8.
   */
  String getHyperlink();
  ByteString
      getHyperlinkBytes();

  int getMentionUserId();

  int getCustomEmojiPackId();

  int getCustomEmojiId();

  int getGroupId();

  boolean getIsAnonymous();

  int getVideoPosition();

  boolean getDisablePreview();
}
