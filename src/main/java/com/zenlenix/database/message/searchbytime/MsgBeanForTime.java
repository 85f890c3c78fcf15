/*
 * Holds a count, a start time and the ids of a first message and a first media message; getKey
 * returns the start time only when it is positive, and null otherwise.
 */
package com.zenlenix.database.message.searchbytime;

import java.io.Serializable;

public class MsgBeanForTime implements Serializable {
    public int count = -1;
    public long startTimeMs = -1;

    public long firstMsgId = -1;
    public long firstMsgSubId = -1;
    public String firstMsgUuid = null;

    public long firstMediaMsgId = -1;
    public long firstMediaSubId = -1;
    public String firstMediaUuid = null;

    public Long getKey() {
        return (startTimeMs > 0 ? startTimeMs : null);
    }
}
