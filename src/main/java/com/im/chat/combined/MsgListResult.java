/*
 * Fluent holder for one load outcome: success flag, inner messages, error code and hasMore flag,
 * with each setter returning this for chaining.
 */
package com.im.chat.combined;

import com.zenlenix.utils.LogUtils;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.List;

public class MsgListResult {
    /**
     * Defaults to false, so a new instance reads as a failure until setSuccess(true) is called.
     */
    private boolean success;
    private boolean hasMore;
    private List<DefaultImplMessage> messages;
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public List<DefaultImplMessage> getMessages() {
        return messages;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isSuccess() {
        return success;
    }

    public MsgListResult setErrorCode(int errorCode) {
        // Logs at error level on every call, whatever the code.
        LogUtils.error("MsgListResult", "loadMsg error:" + errorCode);
        this.errorCode = errorCode;
        return this;
    }

    public MsgListResult setMessages(List<DefaultImplMessage> messages) {
        this.messages = messages;
        return this;
    }

    public MsgListResult setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        return this;
    }

    public MsgListResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
