/*
 * Read-only accessors for a repeated noteNodes field of NoteNode entries: the full list, its
 * count, an element by index, and NoteNodeOrBuilder views of the list or of one element.
 */
package im.notif;

import com.google.protobuf.MessageOrBuilder;

import im.NoteNode;
import im.NoteNodeOrBuilder;

import java.util.List;

public interface NoteNodeUpdateNotifOrBuilder extends
    MessageOrBuilder {

  List<NoteNode> 
      getNoteNodesList();

  NoteNode getNoteNodes(int index);

  int getNoteNodesCount();

  List<? extends NoteNodeOrBuilder> 
      getNoteNodesOrBuilderList();

  NoteNodeOrBuilder getNoteNodesOrBuilder(
      int index);
}
