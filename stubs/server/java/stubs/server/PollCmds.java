// Stand-in (stubs/server): the IM server replacement's poll commands: votes on the poll that a message
// carries (its poll_info, whose id Store.pollId gives when it is sent), the result that each voter gets
// back, the result pushed to the chat's members, and the results changed since an offset.
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import im.Message;
import im.PollInfo;
import im.PollResult;
import im.chat.ListPollResultsReq;
import im.chat.ListPollResultsResp;
import im.chat.VoteReq;
import im.chat.VoteResp;
import im.notif.PollResultUpdatedNotif;

final class PollCmds {
    private final ImServer server;
    private final Store store;
    private final ChatCmds chats;

    PollCmds(ImServer server, ChatCmds chats) {
        this.server = server;
        this.store = server.store;
        this.chats = chats;
        server.on(254, (c, b) -> {
            VoteReq req = VoteReq.parseFrom(b);
            Store.Chat chat = chatOf(c.uid, req.getPollId());
            Message m = poll(chat, req.getPollId());
            PollInfo info = m.getPollInfo();
            Map<Integer, List<Integer>> votes = store.votes.computeIfAbsent(req.getPollId(), k -> new LinkedHashMap<>());
            votes.remove(c.uid);
            if (!req.getRetract()) {
                List<Integer> options = req.getOptionIndexList();
                if (options.isEmpty() || (options.size() > 1 && !info.getMultiple())) throw new ImServer.Fail(400);
                for (int option : options) if (option >= info.getOptionsCount()) throw new ImServer.Fail(400);
                votes.put(c.uid, new ArrayList<>(options));
            }
            store.pollUpdated.put(req.getPollId(), store.tick());
            // A listed message carries its poll's current result.
            chat.messages.put(m.getMessageId(), m.toBuilder().setPollInfo(info.toBuilder().setResult(result(req.getPollId(), info, 0))).build());
            PollResultUpdatedNotif notif = PollResultUpdatedNotif.newBuilder().setPollResult(result(req.getPollId(), info, 0)).build();
            for (int member : chat.members) server.push(member, member == c.uid ? c.did : -1, 78, notif);
            return VoteResp.newBuilder().setResult(result(req.getPollId(), info, c.uid)).build();
        });
        server.on(253, (c, b) -> {
            long offset = ListPollResultsReq.parseFrom(b).getOffset();
            ListPollResultsResp.Builder resp = ListPollResultsResp.newBuilder().setOffset(offset);
            for (Map.Entry<String, Long> e : store.pollUpdated.entrySet()) {
                Store.Chat chat = store.chats.get(e.getKey().substring(0, e.getKey().lastIndexOf('/')));
                if (e.getValue() <= offset || chat == null || !chat.members.contains(c.uid)) continue;
                resp.addPollResults(result(e.getKey(), poll(chat, e.getKey()).getPollInfo(), c.uid));
                resp.setOffset(Math.max(resp.getOffset(), e.getValue()));
            }
            return resp.build();
        });
    }

    /** The chat of a poll id (dialog id / message id), which the user must be in. */
    private Store.Chat chatOf(int uid, String pollId) {
        int slash = pollId.lastIndexOf('/');
        if (slash < 0) throw new ImServer.Fail(404);
        Store.Chat chat = chats.chat(uid, pollId.substring(0, slash));
        if (!chat.members.contains(uid)) throw new ImServer.Fail(403);
        return chat;
    }

    private static Message poll(Store.Chat chat, String pollId) {
        Message m = chat.messages.get(Integer.parseInt(pollId.substring(pollId.lastIndexOf('/') + 1)));
        if (m == null || !m.hasPollInfo() || !m.getPollInfo().getPollId().equals(pollId)) throw new ImServer.Fail(404);
        return m;
    }

    /** The poll's counts per option and, unless anonymous, who chose each (newest first); with the viewer's own options when a viewer is given. */
    private PollResult result(String pollId, PollInfo info, int viewer) {
        Map<Integer, List<Integer>> votes = store.votes.getOrDefault(pollId, Collections.emptyMap());
        List<Integer> counts = new ArrayList<>();
        List<PollResult.Voters.Builder> voters = new ArrayList<>();
        for (int i = 0; i < info.getOptionsCount(); i++) {
            counts.add(0);
            voters.add(PollResult.Voters.newBuilder());
        }
        List<Integer> latest = new ArrayList<>();
        for (Map.Entry<Integer, List<Integer>> vote : votes.entrySet()) {
            latest.add(0, vote.getKey());
            for (int option : vote.getValue()) {
                counts.set(option, counts.get(option) + 1);
                voters.get(option).addUsers(vote.getKey());
            }
        }
        PollResult.Builder r = PollResult.newBuilder().setPollId(pollId).setLastUpdated(store.pollUpdated.getOrDefault(pollId, 0L))
                .addAllCount(counts).setVotersTotal(votes.size());
        if (!info.getAnonymous()) {
            for (PollResult.Voters.Builder v : voters) {
                List<Integer> users = new ArrayList<>(v.getUsersList());
                Collections.reverse(users);
                r.addVoters(PollResult.Voters.newBuilder().addAllUsers(users));
            }
            r.addAllLatestVoters(latest);
        }
        if (info.getQuizMode()) r.addAllExpectedAnswers(info.getExpectedAnswersList()).setComment(info.getComment());
        if (viewer != 0) r.setWithVotedOptions(true).addAllVotedOptions(votes.getOrDefault(viewer, Collections.emptyList()));
        return r.build();
    }
}
