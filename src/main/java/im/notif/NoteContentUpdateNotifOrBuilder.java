/*
 * Read-only accessors for a repeated NoteNode field, offered as a whole list, as a count, by
 * index, or as NoteNodeOrBuilder views shared by messages and builders.
 */
package im.notif;

import com.google.protobuf.MessageOrBuilder;

import im.NoteNode;
import im.NoteNodeOrBuilder;

import java.util.List;

public interface NoteContentUpdateNotifOrBuilder extends
    MessageOrBuilder {

  List<NoteNode> 
      getNoteNodeList();

  NoteNode getNoteNode(int index);

  int getNoteNodeCount();

  List<? extends NoteNodeOrBuilder> 
      getNoteNodeOrBuilderList();

  NoteNodeOrBuilder getNoteNodeOrBuilder(
      int index);
}
