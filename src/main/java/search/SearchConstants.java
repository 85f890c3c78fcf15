/*
 * Groups fixed search values: a retry cap of 3, one day as 86400000 ms (24 × 60 × 60 × 1000), a
 * limit of 300, the full-text table name and schema version 1.
 */
package search;

public class SearchConstants {

    /**
     * 最大重试次数
     */
    public static final int MAX_RETRIES = 3;
    /**
     * 一天的毫秒数
     */
    public static final long ONE_DAY_MILLIS = 86400000L;
    /**
     * 最大搜索窗口
     */
    public static final int SEARCH_LIMIT = 300;
    /**
     * 全文搜索串表
     */
    public final static String FTS_SEARCH_TABLE = "fts_search";

    /**
     * 版本号
     */
    public static final int SCHEMA_VERSION = 1;

}
