/*
 * Read-only accessors for a vote notification: poll id as text or bytes, repeated option indexes
 * with count and indexed access, voter, retract flag, creation time and voter total.
 */
package im.notif;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface NewVoteNotifOrBuilder extends
    MessageOrBuilder {

  java.lang.String getPollId();

  ByteString
      getPollIdBytes();

  List<Integer> getOptionIndexList();

  int getOptionIndexCount();

  int getOptionIndex(int index);

  int getVoter();

  boolean getRetract();

  long getCreateTime();

  int getVotersTotal();
}
