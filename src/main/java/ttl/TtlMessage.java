/*
 * Holds one message's table, ids, ttl timing and state; the numeric fields start at 0 and
 * signalState at -1 until filled.
 */
package ttl;

public class TtlMessage {
    /**
     * 消息所在表
     */
    public String tableName;

    /**
     * 消息id
     */
    public long messageId = 0;

    /**
     * 客户端唯一id
     */
    public String clientMessageId;

    /**
     * 触发销毁时间
     */
    public long triggerTtlTime = 0;

    /**
     * 销毁时间
     */
    public long ttl = 0;

    /**
     * 消息状态
     */
    public int signalState = -1;

}
