/*
 * Plain mutable record of a time span, type, content, title and count, with no logic.
 */
package search;

public class SearchRecord {

	public long startTime;

	public long endTime;
	/**
	 * 类型
	 */
	public int type;

	/**
	 * 内容
	 */
	public String content;
	/**
	 * 标题
	 */
	public String title;

	public long count;

}
