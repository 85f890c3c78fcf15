/*
 * Stores one lottery tied to a chat message as a greenDAO entity, holding either a prize draw
 * (Prize) or a red packet (RedPacket). Which kind it is depends only on whether prize is null.
 * Each payload is persisted as a JSON text column through its PropertyConverter. The status
 * helpers combine the timing fields: a positive finish_time means finished, create_time plus ttl
 * gives expiry, and showParticipated checks expiry against the current clock. copy rebuilds the
 * payload's lists and shares, and the active-entity methods need __setDaoSession first.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowLotteryDao;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.converter.PropertyConverter;

public class RowLottery implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String lotteryId;
    private String title;
    /**
     * isExpired adds create_time and ttl, so both must use the same unit as the time passed to it.
     * A ttl of 0 or less means the lottery never expires.
     */
    private long create_time;
    private long ttl;
    private int total;
    /**
     * A value above zero marks the lottery finished, as isFinish reads it. 0 means still open.
     */
    private long finish_time;
    private long owner;
    /**
     * Together, dialog_id, message_id and message_uuid form the identity used by equals and
     * hashCode.
     */
    private String dialog_id;
    private long message_id;
    private String message_uuid;
    private long shareOffset;

    /**
     * A non-null prize makes this a prize draw. A null prize makes it a red packet, and the
     * red-packet paths then read redEnv.
     */
    private Prize prize;
    private RedPacket redEnv;

    private boolean participated;
    private boolean clicked;
    private boolean forward;
    private boolean deleted;

    /**
     * Returns a new row with the scalar fields copied and a payload rebuilt with fresh lists and
     * Share objects, so editing the copy's shares leaves this row unchanged. clicked, forward and
     * deleted are not copied and stay false. No DAO session is attached to the copy. The prize
     * branch expects prize.optionList to be non-null.
     */
    public RowLottery copy() {
        RowLottery row = new RowLottery();
        row.setId(this.id);
        row.setTitle(this.title);
        row.setLotteryId(this.lotteryId);
        row.setCreate_time(this.create_time);
        row.setFinish_time(this.finish_time);
        row.setDialog_id(this.dialog_id);
        row.setMessage_id(this.message_id);
        row.setMessage_uuid(this.message_uuid);
        row.setOwner(this.owner);
        row.setTtl(this.ttl);
        row.setTotal(this.total);
        row.setShareOffset(this.shareOffset);
        row.setParticipated(this.participated);
        if (isRedPacket()) {
            RedPacket env = new RedPacket();
            env.amount = this.redEnv.amount;
            env.random = this.redEnv.random;
            env.my_share = this.redEnv.my_share == null ? null : new RedPacket.Share(this.redEnv.my_share.user_id, this.redEnv.my_share.amount, this.redEnv.my_share.create_time);
            // results in the copy is always a new list, left empty when the source list is null or
            // empty.
            env.results = new ArrayList<>();
            if (this.redEnv.results != null && this.redEnv.results.size() > 0) {
                for (RedPacket.Share share : this.redEnv.results) {
                    env.results.add(new RedPacket.Share(share.user_id, share.amount, share.create_time));
                }
            }
            row.setRedEnv(env);
        } else {
            Prize prize = new Prize();
            prize.optionList = new ArrayList<>(this.prize.optionList);
            // quantity starts as an empty list, so the copy gets an empty list rather than null
            // when the source has none. Copying the list alone is enough because Integer and
            // String values cannot change.
            prize.quantity = new ArrayList<>();
            if (this.prize.quantity != null) {
                prize.quantity = new ArrayList<>(this.prize.quantity);
            }
            prize.my_share = this.prize == null || this.prize.my_share == null ? null : new Prize.Share(this.prize.my_share.user_id, this.prize.my_share.prize_index, this.prize.my_share.create_time);
            prize.results = new ArrayList<>();
            if (this.prize.results != null) {
                for (Prize.Share share : this.prize.results) {
                    prize.results.add(new Prize.Share(share.user_id, share.prize_index, share.create_time));
                }
            }
            row.setPrize(prize);
        }
        return row;
    }

    /**
     * Red-packet payload with an amount, a random flag, this user's own share and every share
     * handed out. RedPacketConverter stores it whole as JSON.
     */
    public static class RedPacket implements Serializable {
        private static final long serialVersionUID = 1L;

        public boolean random;
        public long amount;
        public Share my_share;
        public List<Share> results = new ArrayList<>();

        /**
         * Compared by value on all three fields, so two separate objects with the same user,
         * amount and time are equal.
         */
        public static class Share implements Serializable {
            private static final long serialVersionUID = 1L;

            public long user_id;
            public long amount;
            public long create_time;

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                Share share = (Share) o;
                return user_id == share.user_id &&
                        amount == share.amount &&
                        create_time == share.create_time;
            }

            @Override
            public int hashCode() {
                return Objects.hash(user_id, amount, create_time);
            }

            public Share() {
            }

            public Share(long user_id, long amount, long create_time) {
                this.user_id = user_id;
                this.amount = amount;
                this.create_time = create_time;
            }
        }
    }

    /**
     * Lets greenDAO store redEnv as a JSON string. convertToDatabaseValue serializes it with
     * GsonUtils, and convertToEntityProperty parses it back using a TypeToken for RedPacket.
     */
    public static class RedPacketConverter implements PropertyConverter<RedPacket, String> {
        @Override
        public String convertToDatabaseValue(RedPacket value) {
            return GsonUtils.toJson(value);
        }

        @Override
        public RedPacket convertToEntityProperty(String dbData) {
            return (RedPacket) GsonUtils.fromJsonType(dbData, new TypeToken<RedPacket>() {
            }.getType());
        }
    }

    /**
     * Prize-draw payload holding option names, per-option counts in quantity that getLeftPrize
     * sums, this user's share and the recorded shares.
     */
    public static class Prize implements Serializable {
        private static final long serialVersionUID = 1L;

        public List<String> optionList = new ArrayList<>();
        public List<Integer> quantity;
        public Share my_share;
        public List<Share> results = new ArrayList<>();

        public static class Share implements Serializable {
            private static final long serialVersionUID = 1L;

            public long user_id;
            /**
             * A value of 0 or more counts as a won prize in isWin and getLeftPrize. A negative
             * value counts as nothing won.
             */
            public int prize_index;
            public long create_time;

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                Share share = (Share) o;
                return user_id == share.user_id &&
                        prize_index == share.prize_index &&
                        create_time == share.create_time;
            }

            @Override
            public int hashCode() {
                return Objects.hash(user_id, prize_index, create_time);
            }

            public Share() {
            }

            public Share(long user_id, int prizeIndex, long create_time) {
                this.user_id = user_id;
                this.prize_index = prizeIndex;
                this.create_time = create_time;
            }
        }
    }

    /**
     * Same JSON round trip as RedPacketConverter, but for the prize column with a TypeToken for
     * Prize.
     */
    public static class PrizeConverter implements PropertyConverter<Prize, String> {
        @Override
        public String convertToDatabaseValue(Prize value) {
            return GsonUtils.toJson(value);
        }

        @Override
        public Prize convertToEntityProperty(String dbData) {
            return (Prize) GsonUtils.fromJsonType(dbData, new TypeToken<Prize>() {
            }.getType());
        }
    }

    /**
     * Expired only when ttl is positive and the deadline is strictly past. For example,
     * create_time 1000 and ttl 500 give a deadline of 1500: now 1600 is expired, and now 1500 is
     * not.
     */
    public boolean isExpired(long nowTimeInMs) {
        return ttl > 0 && create_time + ttl < nowTimeInMs;
    }

    public boolean getClicked() {
        return this.clicked;
    }

    public long getCreate_time() {
        return this.create_time;
    }

    public boolean getDeleted() {
        return this.deleted;
    }

    public String getDialog_id() {
        return this.dialog_id;
    }

    /**
     * Reads finish_time alone, with no regard to expiry. isExpired covers the ttl case.
     */
    public boolean isFinish() {
        return finish_time > 0;
    }

    public long getFinish_time() {
        return this.finish_time;
    }

    public boolean getForward() {
        return this.forward;
    }

    public Long getId() {
        return this.id;
    }

    public String getLotteryId() {
        return this.lotteryId;
    }

    public long getMessage_id() {
        return this.message_id;
    }

    public String getMessage_uuid() {
        return this.message_uuid;
    }

    public long getOwner() {
        return this.owner;
    }

    public boolean getParticipated() {
        return this.participated;
    }

    public Prize getPrize() {
        return this.prize;
    }

    public RedPacket getRedEnv() {
        return this.redEnv;
    }

    public long getShareOffset() {
        return this.shareOffset;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTotal() {
        return this.total;
    }

    public long getTtl() {
        return this.ttl;
    }

    /**
     * Never a win without participation. A red packet wins when my_share has a positive amount. A
     * prize draw wins when my_share has prize_index 0 or above.
     */
    public boolean isWin() {
        if (!participated) {
            return false;
        }
        if (isRedPacket()) {
            RedPacket.Share share = redEnv.my_share;
            return share != null && share.amount > 0;
        }
        Prize.Share share = prize.my_share;
        return share != null && share.prize_index >= 0;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDialog_id(String dialog_id) {
        this.dialog_id = dialog_id;
    }

    public void setFinish_time(long finish_time) {
        this.finish_time = finish_time;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLotteryId(String lotteryId) {
        this.lotteryId = lotteryId;
    }

    public void setMessage_id(long message_id) {
        this.message_id = message_id;
    }

    public void setMessage_uuid(String message_uuid) {
        this.message_uuid = message_uuid;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public void setParticipated(boolean participated) {
        this.participated = participated;
    }

    public void setPrize(Prize prize) {
        this.prize = prize;
    }

    public void setRedEnv(RedPacket redEnv) {
        this.redEnv = redEnv;
    }

    public void setShareOffset(long shareOffset) {
        this.shareOffset = shareOffset;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    /**
     * Decided only by prize being null, so a row with neither payload set also counts as a red
     * packet.
     */
    public boolean isRedPacket() {
        return prize == null;
    }

    /**
     * id and lotteryId do not take part in equality. Two rows for the same dialog, message id and
     * message uuid are equal even if their database ids differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RowLottery lottery = (RowLottery) o;
        return message_id == lottery.message_id &&
                Objects.equals(dialog_id, lottery.dialog_id) &&
                Objects.equals(message_uuid, lottery.message_uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dialog_id, message_id, message_uuid);
    }

    /**
     * True when the user took part. Otherwise true only if the lottery is finished or expired by
     * the wall clock and the row was clicked. For example, participated false, clicked true,
     * finish_time 0 and ttl 0 give false, since a ttl of 0 never expires.
     */
    public boolean showParticipated() {
        if (participated) {
            return true;
        }
        return (isFinish() || isExpired(System.currentTimeMillis())) && clicked;
    }

    /**
     * Sums every quantity and subtracts one for each result with prize_index 0 or above. For
     * example, quantity [2, 3] with result indices 0, -1 and 1 gives 5 - 2 = 3. Red packets and
     * finished draws return 0.
     */
    public int getLeftPrize() {
        int ret = 0;
        if (!isRedPacket() && !isFinish()) {
            // If either list is null, the result stays 0 rather than being computed from partial
            // data.
            if (prize != null && prize.quantity != null && prize.results != null) {
                for (Integer integer : prize.quantity) {
                    ret += integer;
                }
                if (prize.results != null && !prize.results.isEmpty()) {
                    for (Prize.Share share : prize.results) {
                        if (share.prize_index >= 0) {
                            ret--;
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "RowLottery{" +
                "id=" + id +
                ", lotteryId='" + lotteryId + '\'' +
                ", title='" + title + '\'' +
                '}';
    }


    /**
     * Transient, as is myDao, so a Java-deserialized row must be attached again through
     * __setDaoSession.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowLotteryDao myDao;

    /**
     * Parameter order differs from the field order: redEnv comes before prize. The converters
     * above supply both values as parsed JSON.
     */
    public RowLottery(Long id, String lotteryId, String title, long create_time, long ttl, int total,
                      long finish_time, long owner, String dialog_id, long message_id, String message_uuid, long shareOffset,
                      boolean participated, boolean clicked, boolean forward, boolean deleted, RedPacket redEnv, Prize prize) {
        this.id = id;
        this.lotteryId = lotteryId;
        this.title = title;
        this.create_time = create_time;
        this.ttl = ttl;
        this.total = total;
        this.finish_time = finish_time;
        this.owner = owner;
        this.dialog_id = dialog_id;
        this.message_id = message_id;
        this.message_uuid = message_uuid;
        this.shareOffset = shareOffset;
        this.participated = participated;
        this.clicked = clicked;
        this.forward = forward;
        this.deleted = deleted;
        this.redEnv = redEnv;
        this.prize = prize;
    }

    public RowLottery() {
    }

    /**
     * Caches the lottery DAO from the session. Passing null detaches the row, so delete, refresh
     * and update throw DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRowLotteryDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }


}
