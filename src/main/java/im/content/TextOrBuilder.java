/*
 * Read-only view shared by the Text message and its builder: a string plus repeated TextEntity
 * values.
 */
package im.content;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface TextOrBuilder extends
    MessageOrBuilder {

  String getText();
  ByteString
      getTextBytes();

  int getEffect();

  /**
   * Valid indexes run from zero to getTextEntityCount minus one.
   */
  List<TextEntity>
      getTextEntityList();
  TextEntity getTextEntity(int index);
  int getTextEntityCount();
  List<? extends TextEntityOrBuilder>
      getTextEntityOrBuilderList();
  TextEntityOrBuilder getTextEntityOrBuilder(
      int index);
}
