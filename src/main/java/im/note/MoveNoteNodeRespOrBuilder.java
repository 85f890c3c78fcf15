/*
 * Read accessors for a list of updated NoteNode entries, by index, as a whole list, or as
 * NoteNodeOrBuilder views.
 */
package im.note;

import com.google.protobuf.MessageOrBuilder;

import im.NoteNode;
import im.NoteNodeOrBuilder;

import java.util.List;

public interface MoveNoteNodeRespOrBuilder extends MessageOrBuilder {
    NoteNode getUpdatedNodes(int index);

    int getUpdatedNodesCount();

    List<NoteNode> getUpdatedNodesList();

    NoteNodeOrBuilder getUpdatedNodesOrBuilder(int index);

    List<? extends NoteNodeOrBuilder> getUpdatedNodesOrBuilderList();
}
