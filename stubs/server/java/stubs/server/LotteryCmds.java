// Stand-in (stubs/server): the IM server replacement's lottery commands: a lottery or red envelope sent
// with a message (SendMessageReq.lottery) is kept under an id; the chat's members draw from it
// (DRAW_LOTTERY: a red envelope's amount is shared out, a prize lottery's prizes go to the first
// drawers), and its detail lists the draws (GET_LOTTERY_DETAIL). A red envelope lasts a day; a prize
// lottery its own ttl. Amounts are in fen, times in ms.
package stubs.server;

import java.util.Random;

import im.Lottery;
import im.Message;
import im.chat.DrawLotteryReq;
import im.chat.DrawLotteryResp;
import im.chat.GetLotteryDetailReq;
import im.chat.GetLotteryDetailResp;

final class LotteryCmds {
    static final long RED_PACKET_TTL = 24L * 3600 * 1000;
    private final Store store;
    private final ChatCmds chats;
    private final Random random = new Random();

    LotteryCmds(ImServer server, ChatCmds chats) {
        this.store = server.store;
        this.chats = chats;
        server.on(259, (c, b) -> {
            Lottery lottery = lottery(c.uid, DrawLotteryReq.parseFrom(b).getLotteryId());
            // An expired one is answered as it is, without the user's draw (the app shows it as expired).
            boolean expired = lottery.getTtl() > 0 && lottery.getCreateTime() + lottery.getTtl() < store.tick();
            if (share(lottery, c.uid) < 0 && lottery.getFinishTime() == 0 && !expired) {
                lottery = draw(lottery, c.uid);
                store.lotteries.put(lottery.getId(), lottery);
            }
            return DrawLotteryResp.newBuilder().setLottery(view(lottery, c.uid, 0)).build();
        });
        server.on(260, (c, b) -> {
            GetLotteryDetailReq req = GetLotteryDetailReq.parseFrom(b);
            return GetLotteryDetailResp.newBuilder().setLottery(view(lottery(c.uid, req.getLotteryId()), c.uid, (int) req.getOffset())).build();
        });
    }

    /** Keeps the lottery that a message is sent with; returns its id. */
    static String create(Store store, Store.Chat chat, Message m, Lottery sent) {
        String id = "L" + chat.id + "/" + m.getMessageId();
        Lottery.Builder l = sent.toBuilder().setId(id).setDialogId(chat.id).setMessageId(m.getMessageId()).setOwner(m.getSender())
                .setCreateTime(m.getTimestamp()).setFinishTime(0);
        if (sent.hasRedPacket()) l.setTtl(RED_PACKET_TTL).setRedPacket(sent.getRedPacket().toBuilder().clearResults().clearMyShare());
        else l.setPrize(sent.getPrize().toBuilder().clearResults().clearMyShare());
        store.lotteries.put(id, l.build());
        return id;
    }

    private Lottery lottery(int uid, String id) {
        Lottery lottery = store.lotteries.get(id);
        if (lottery == null) throw new ImServer.Fail(404);
        if (!chats.chat(uid, lottery.getDialogId()).members.contains(uid)) throw new ImServer.Fail(403);
        return lottery;
    }

    /** The index of the user's draw among the results, or -1. */
    private static int share(Lottery lottery, int uid) {
        if (lottery.hasRedPacket()) {
            for (int i = 0; i < lottery.getRedPacket().getResultsCount(); i++) if (lottery.getRedPacket().getResults(i).getUserId() == uid) return i;
        } else {
            for (int i = 0; i < lottery.getPrize().getResultsCount(); i++) if (lottery.getPrize().getResults(i).getUserId() == uid) return i;
        }
        return -1;
    }

    /** One more draw: the user's part of the envelope, or the next prize still left; the last draw finishes it. */
    private Lottery draw(Lottery lottery, int uid) {
        long now = store.tick();
        Lottery.Builder l = lottery.toBuilder();
        int drawn;
        if (lottery.hasRedPacket()) {
            Lottery.RedPacket packet = lottery.getRedPacket();
            long left = packet.getAmount();
            for (Lottery.RedPacket.Share s : packet.getResultsList()) left -= s.getAmount();
            int sharesLeft = lottery.getTotal() - packet.getResultsCount();
            long amount = !packet.getRandom() ? packet.getAmount() / lottery.getTotal()
                    // At random up to twice the average of what is left, leaving a fen for each share after it.
                    : sharesLeft == 1 ? left : Math.min(left - (sharesLeft - 1), 1 + (long) (random.nextDouble() * (2 * left / sharesLeft - 1)));
            l.setRedPacket(packet.toBuilder().addResults(Lottery.RedPacket.Share.newBuilder().setUserId(uid).setAmount(amount).setCreateTime(now)));
            drawn = packet.getResultsCount() + 1;
        } else {
            Lottery.Prize prize = lottery.getPrize();
            int index = -1;
            int given = 0;
            for (int i = 0; i < prize.getQuantityCount() && index < 0; i++) {
                given += prize.getQuantity(i);
                if (prize.getResultsCount() < given) index = i;
            }
            l.setPrize(prize.toBuilder().addResults(Lottery.Prize.Share.newBuilder().setUserId(uid).setPrizeIndex(index).setCreateTime(now)));
            drawn = prize.getResultsCount() + 1;
        }
        if (drawn >= lottery.getTotal()) l.setFinishTime(now);
        return l.build();
    }

    /** The lottery as this user sees it: their own draw, and the draws after the offset. */
    private static Lottery view(Lottery lottery, int uid, int offset) {
        Lottery.Builder l = lottery.toBuilder();
        int mine = share(lottery, uid);
        if (lottery.hasRedPacket()) {
            Lottery.RedPacket packet = lottery.getRedPacket();
            Lottery.RedPacket.Builder p = packet.toBuilder().clearResults()
                    .addAllResults(packet.getResultsList().subList(Math.min(offset, packet.getResultsCount()), packet.getResultsCount()));
            if (mine >= 0) p.setMyShare(packet.getResults(mine));
            l.setRedPacket(p);
        } else {
            Lottery.Prize prize = lottery.getPrize();
            Lottery.Prize.Builder p = prize.toBuilder().clearResults()
                    .addAllResults(prize.getResultsList().subList(Math.min(offset, prize.getResultsCount()), prize.getResultsCount()));
            if (mine >= 0) p.setMyShare(prize.getResults(mine));
            l.setPrize(p);
        }
        return l.build();
    }
}
