/*
 * Collects optional lower and upper bounds on message_id and sub_id through chainable setters and
 * turns them into a SQL WHERE fragment. buildWhereString writes the numbers inline.
 * buildSqlCondition and buildParameterizedCondition emit ? placeholders with a matching argument
 * list inside a RangeSqlCondition. The two parameterized builders differ in how sub_id combines
 * with a message_id range: one ANDs the bounds independently, the other treats (message_id,
 * sub_id) as one ordered key. Setters only overwrite fields, so a later call replaces an earlier
 * bound on the same side.
 */
package com.zenlenix.database.message;

import java.util.ArrayList;
import java.util.List;

public class MessageRangeQuery {
    /**
     * 消息id
     */
    private long messageIdLower = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE and Long.MAX_VALUE mean unbounded. Every builder skips a side whose value
     * still equals its sentinel, so a real bound at exactly those extremes cannot be expressed.
     */
    private long messageIdUpper = Long.MAX_VALUE;
    /**
     * 消息id是否包含下（上）界
     */
    private boolean messageIdLowerInclusive = false;
    private boolean messageIdUpperInclusive = false;

    /**
     * 子id
     */
    private long subIdLower = Long.MIN_VALUE;
    private long subIdUpper = Long.MAX_VALUE;
    /**
     * 子id是否包含下（上）界
     */
    private boolean subIdLowerInclusive = false;
    private boolean subIdUpperInclusive = false;

    /**
     * Arguments are taken in the order upper, lowerInclusive, lower, upperInclusive, so the first
     * long becomes the upper bound and the third the lower. For example, setMessageIdRange(100,
     * true, 10, false) yields message_id>=10 and message_id<100.
     */
    public MessageRangeQuery setMessageIdRange(long upper,
                                               boolean lowerInclusive,
                                               long lower,
                                               boolean upperInclusive) {
        messageIdLower = lower;
        messageIdUpper = upper;
        messageIdLowerInclusive = lowerInclusive;
        messageIdUpperInclusive = upperInclusive;
        return this;
    }

    public MessageRangeQuery setMessageIdExact(long messageId) {
        messageIdLower = messageIdUpper = messageId;
        messageIdLowerInclusive = messageIdUpperInclusive = true;
        return this;
    }

    /**
     * Pins both ids to one row key. For (7, 2), buildSqlCondition returns (message_id=? and
     * sub_id=?) with args [7, 2].
     */
    public MessageRangeQuery setExactIds(long messageId, long subId) {
        messageIdLower = messageIdUpper = messageId;
        messageIdLowerInclusive = messageIdUpperInclusive = true;
        subIdLower = subIdUpper = subId;
        subIdLowerInclusive = subIdUpperInclusive = true;
        return this;
    }

    public MessageRangeQuery setSubIdExact(long subId) {
        subIdLower = subIdUpper = subId;
        subIdUpperInclusive = subIdLowerInclusive = true;
        return this;
    }

    public MessageRangeQuery setMessageIdLowerInclusive(long messageId) {
        messageIdLower = messageId;
        messageIdLowerInclusive = true;
        return this;
    }

    public MessageRangeQuery setSubIdLowerInclusive(long subId) {
        subIdLower = subId;
        subIdLowerInclusive = true;
        return this;
    }

    public long getMessageIdUpper() {
        return messageIdUpper;
    }

    public long getSubIdUpper() {
        return subIdUpper;
    }

    public long getMessageIdLower() {
        return messageIdLower;
    }

    public long getSubIdLower() {
        return subIdLower;
    }

    /**
     * The sub_id lower bound is applied only when subIdLower is positive. Zero or a negative value
     * leaves any earlier sub_id bound and flag untouched, while the message_id bound and flag are
     * always replaced.
     */
    public MessageRangeQuery setLowerBounds(long messageIdLower, boolean messageIdLowerInclusive,
                                            long subIdLower, boolean subIdLowerInclusive) {
        this.messageIdLower = messageIdLower;
        this.messageIdLowerInclusive = messageIdLowerInclusive;
        if(subIdLower > 0) {
            this.subIdLower = subIdLower;
            this.subIdLowerInclusive = subIdLowerInclusive;
        }
        
        return this;
    }

    /**
     * Changes only the value; the inclusive flag keeps whatever an earlier setter left, which is
     * false by default.
     */
    public MessageRangeQuery setMessageIdLower(long messageIdLower) {
        this.messageIdLower = messageIdLower;
        return this;
    }
    
    public MessageRangeQuery setSubIdLowerExclusive(long subIdLower) {
        this.subIdLower = subIdLower;
        this.subIdLowerInclusive = false;
        return this;
    }

    public boolean isMessageIdUpperInclusive() {
        return messageIdUpperInclusive;
    }

    public boolean isSubIdUpperInclusive() {
        return subIdUpperInclusive;
    }

    public boolean isMessageIdLowerInclusive() {
        return messageIdLowerInclusive;
    }

    public boolean isSubIdLowerInclusive() {
        return subIdLowerInclusive;
    }

    /**
     * True once any of the four bounds differs from its sentinel; inclusive flags on their own do
     * not count.
     */
    public boolean hasBounds() {
        return messageIdUpper != Long.MAX_VALUE || messageIdLower != Long.MIN_VALUE
                || subIdUpper != Long.MAX_VALUE || subIdLower != Long.MIN_VALUE;
    }

    public MessageRangeQuery setMessageIdUpperInclusive(long messageIdUpper) {
        this.messageIdUpper = messageIdUpper;
        messageIdUpperInclusive = true;
        return this;
    }

    public MessageRangeQuery setSubIdUpperInclusive(long subIdUpper) {
        this.subIdUpper = subIdUpper;
        this.subIdUpperInclusive = true;
        return this;
    }

    /**
     * Mirror of setLowerBounds: a subIdUpper of zero or less keeps the previous sub_id upper bound
     * and flag.
     */
    public MessageRangeQuery setUpperBounds(long messageIdUpper, boolean messageIdUpperInclusive,
                                            long subIdUpper, boolean subIdUpperInclusive) {
        this.messageIdUpper = messageIdUpper;
        this.messageIdUpperInclusive = messageIdUpperInclusive;
        if(subIdUpper > 0) {
            this.subIdUpper = subIdUpper;
            this.subIdUpperInclusive = subIdUpperInclusive;
        }
        
        return this;
    }

    public MessageRangeQuery setMessageIdUpperExclusive(long messageIdUpper) {
        this.messageIdUpper = messageIdUpper;
        messageIdUpperInclusive = false;
        return this;
    }
    
    public MessageRangeQuery setSubIdUpperExclusive(long subIdUpper) {
        this.subIdUpper = subIdUpper;
        subIdUpperInclusive = false;
        return this;
    }

    /**
     * Writes the numbers straight into the text and ANDs the message_id part with the sub_id part
     * independently. Returns an empty string, not null, when no bound applies; otherwise the whole
     * fragment is wrapped in parentheses. For message_id in (10, 20] and sub_id exactly 3 it
     * returns (message_id>10 and message_id<=20 and sub_id=3).
     */
    public String buildWhereString() {
        StringBuilder sql = new StringBuilder();

        // Equal bounds produce an equality test only when both sides are inclusive. If either side
        // is exclusive, nothing is written for message_id, so the query is not narrowed by
        // message_id at all.
        if (messageIdUpper == messageIdLower) {
            if (messageIdLowerInclusive && messageIdUpperInclusive) {
                sql.append("message_id");
                sql.append("=");
                sql.append(messageIdUpper);
            }
        } else {
            // A side is emitted only when it holds a real bound, so a query with just an upper
            // bound yields message_id<N with no leading and.
            if (messageIdLower != Long.MIN_VALUE) {
                sql.append("message_id");
                if(messageIdLowerInclusive) {
                    sql.append(">=" + messageIdLower);
                } else {
                    sql.append(">" + messageIdLower);
                }
            }
            
            if (messageIdUpper != Long.MAX_VALUE) {
                if(sql.length() > 0) {
                    sql.append(" and ");
                }
                sql.append("message_id");
                if(messageIdUpperInclusive) {
                    sql.append("<=" + messageIdUpper);
                } else {
                    sql.append("<" + messageIdUpper);
                }
            }
        }

        // sub_id follows the same equality and sentinel rules as message_id, and and is inserted
        // whenever text is already present.
        if(subIdUpper == subIdLower) {
            if (subIdLowerInclusive && subIdUpperInclusive) {
                if(sql.length() > 0) {
                    sql.append(" and ");
                }
                sql.append("sub_id");
                sql.append("=");
                sql.append(subIdUpper);
            }
        } else {
            if (subIdLower != Long.MIN_VALUE) {
                if(sql.length() > 0) {
                    sql.append(" and ");
                }
                sql.append("sub_id");
                if(subIdLowerInclusive) {
                    sql.append(">=" + subIdLower);
                } else {
                    sql.append(">" + subIdLower);
                }
            }
            if (subIdUpper != Long.MAX_VALUE) {
                if(sql.length() > 0) {
                    sql.append(" and ");
                }
                sql.append("sub_id");
                if(subIdUpperInclusive) {
                    sql.append("<=" + subIdUpper);
                } else {
                    sql.append("<" + subIdUpper);
                }
            }
        }
        if (sql.length() > 0) {
            return "(" + sql.toString() + ")";
        } else {
            return sql.toString();
        }
    }

    /**
     * Parameterized variant that compares the composite key (message_id, sub_id). With equal
     * message_id bounds it tests message_id equality plus independent sub_id bounds. Otherwise a
     * sub_id bound is used only together with an inclusive message_id bound on the same side, and
     * is ignored when that message_id bound is exclusive or absent. Returns null when nothing
     * applies.
     */
    public RangeSqlCondition buildSqlCondition() {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();

        if (messageIdUpper == messageIdLower) {
            if (messageIdLowerInclusive && messageIdUpperInclusive) {
                sql.append("message_id");
                sql.append("=?");
                args.add("" + messageIdUpper);
            }
            // sub_id bounds nested here reach the SQL only when the message_id bounds are equal;
            // the unequal branch below handles sub_id in its own way.
            if(subIdUpper == subIdLower) {
                if (subIdLowerInclusive && subIdUpperInclusive) {
                    if (sql.length() > 0) {
                        sql.append(" and ");
                    }
                    sql.append("sub_id");
                    sql.append("=?");
                    args.add("" + subIdUpper);
                }
            } else {
                if (subIdLower != Long.MIN_VALUE) {
                    if (sql.length() > 0) {
                        sql.append(" and ");
                    }
                    sql.append("sub_id");
                    if(subIdLowerInclusive) {
                        sql.append(">=?");
                        args.add("" + subIdLower);
                    } else {
                        sql.append(">?");
                        args.add("" + subIdLower);
                    }
                }

                if (subIdUpper != Long.MAX_VALUE) {
                    if (sql.length() > 0) {
                        sql.append(" and ");
                    }
                    sql.append("sub_id");
                    if(subIdUpperInclusive) {
                        sql.append("<=?");
                        args.add("" + subIdUpper);
                    } else {
                        sql.append("<?");
                        args.add("" + subIdUpper);
                    }
                }
            }
        } else {
            if (messageIdLower != Long.MIN_VALUE) {
                if(messageIdLowerInclusive) {
                    // Example: message 50 inclusive with sub 3 exclusive gives ((message_id=? AND
                    // sub_id>?) OR message_id>?) with args 50, 3, 50. Row (50,4) and any row with
                    // message_id 51 match, but (50,3) does not.
                    if(subIdLower != Long.MIN_VALUE) {
                        // 同一消息id按子id比较，或消息id更大
                        sql.append("((");
                        sql.append("message_id");
                        sql.append("=? AND ");
                        sql.append("sub_id");
                        sql.append(subIdLowerInclusive ? ">=?) OR " : ">?) OR ");
                        sql.append("message_id");
                        sql.append(">?) ");
                        args.add("" + messageIdLower);
                        args.add("" + subIdLower);
                        args.add("" + messageIdLower);
                    } else {
                        sql.append("message_id");
                        sql.append(">=?");
                        args.add("" + messageIdLower);
                    }
                } else {
                    // An exclusive message_id lower bound never consults sub_id, since every row
                    // with a larger message_id passes whatever its sub_id.
                    sql.append("message_id");
                    sql.append(">?");
                    args.add("" + messageIdLower);
                }
            }
            
            if (messageIdUpper != Long.MAX_VALUE) {
                // With both sides set, the two composite clauses are ANDed, giving a window
                // between two (message_id, sub_id) keys.
                if(sql.length() > 0) {
                    sql.append(" and ");
                }
                if(messageIdUpperInclusive) {
                    // Upper-side counterpart: message 80 inclusive with sub 5 inclusive gives
                    // ((message_id=? AND sub_id<=?) OR message_id<?) with args 80, 5, 80. This
                    // admits (80,5) and anything below message 80.
                    if(subIdUpper != Long.MAX_VALUE) {
                        // 同一消息id按子id比较，或消息id更小
                        sql.append("((");
                        sql.append("message_id");
                        sql.append("=? AND ");
                        sql.append("sub_id");
                        sql.append(subIdUpperInclusive ? "<=?) OR " : "<?) OR ");
                        sql.append("message_id");
                        sql.append("<?) ");
                        args.add("" + messageIdUpper);
                        args.add("" + subIdUpper);
                        args.add("" + messageIdUpper);
                    } else {
                        sql.append("message_id");
                        sql.append("<=?");
                        args.add("" + messageIdUpper);
                    }
                } else {
                    sql.append("message_id");
                    sql.append("<?");
                    args.add("" + messageIdUpper);
                }
            }
        }

        // Unlike buildWhereString, an empty condition comes back as null, so callers must check
        // before reading sql or args.
        if (sql.length() > 0) {
            String sqlCondition = "(" + sql.toString() + ")";
            return new RangeSqlCondition(sqlCondition, args.toArray(new String[args.size()]));
        } else {
            return null;
        }
    }

    /**
     * Same clause shape as buildWhereString, but with ? placeholders and args in placeholder
     * order. message_id and sub_id are bounded independently, so message_id 10..20 inclusive with
     * sub_id>3 excludes row (15,2), which buildSqlCondition would accept.
     */
    public RangeSqlCondition buildParameterizedCondition() {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();

        if (messageIdUpper == messageIdLower) {
            if (messageIdLowerInclusive && messageIdUpperInclusive) {
                sql.append("message_id");
                sql.append("=?");
                args.add("" + messageIdUpper);
            }
        } else {
            if (messageIdLower != Long.MIN_VALUE) {
                sql.append("message_id");
                if(messageIdLowerInclusive) {
                    sql.append(">=?");
                } else {
                    sql.append(">?");
                }
                args.add("" + messageIdLower);
            }

            if (messageIdUpper != Long.MAX_VALUE) {
                if(sql.length() > 0) {
                    sql.append(" and ");
                }
                sql.append("message_id");
                if(messageIdUpperInclusive) {
                    sql.append("<=?");
                } else {
                    sql.append("<?");
                }
                args.add("" + messageIdUpper);
            }
        }

       // sub_id equality or range is appended after the message_id part, and args are kept in the
       // same order as the placeholders.
       if(subIdUpper == subIdLower) {
            if (subIdLowerInclusive && subIdUpperInclusive) {
                if(sql.length() > 0) {
                    sql.append(" and ");
                }
                sql.append("sub_id");
                sql.append("=?");
                args.add("" + subIdUpper);
            }
        } else {
            if (subIdLower != Long.MIN_VALUE) {
                if(sql.length() > 0) {
                    sql.append(" and ");
                }
                sql.append("sub_id");
                if(subIdLowerInclusive) {
                    sql.append(">=?");
                    args.add("" + subIdLower);
                } else {
                    sql.append(">?");
                    args.add("" + subIdLower);
                }
            }
            if (subIdUpper != Long.MAX_VALUE) {
                if(sql.length() > 0) {
                    sql.append(" and ");
                }
                sql.append("sub_id");
                if(subIdUpperInclusive) {
                    sql.append("<=?");
                    args.add("" + subIdUpper);
                } else {
                    sql.append("<?");
                    args.add("" + subIdUpper);
                }
            }
        }
        if (sql.length() > 0) {
            String sqlCondition = "(" + sql.toString() + ")";
            return new RangeSqlCondition(sqlCondition, args.toArray(new String[args.size()]));
        } else {
            return null;
        }
    }

    /**
     * Carries a built fragment and its bind arguments. args[i] fills the i-th ? in sql, and each
     * value is the decimal string of a long bound.
     */
    public static class RangeSqlCondition {
        public String sql;
        public String[] args;

        public RangeSqlCondition(String sql, String[] args) {
            this.sql = sql;
            this.args = args;
        }
    }
}
