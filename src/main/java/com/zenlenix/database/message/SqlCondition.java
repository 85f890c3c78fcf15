/*
 * Pairs a SQL condition string with its positional bind argument values.
 */
package com.zenlenix.database.message;

public class SqlCondition {
    public String sql;
    public String[] args;
    
    public SqlCondition(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }
}
