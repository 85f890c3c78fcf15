/*
 * Declares a message search store over RowImMessage rows. It can insert messages, run a search,
 * manage a keyword list, set size limits and filter batches of wrapped messages.
 */
package com.zenlenix.database;

import com.zenlenix.database.message.MessageWrapper;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.search.data.SearchData;

import java.util.List;

public  interface MessageSearchStore<T extends RowImMessage> {
    // 定义常量值
    int MODE_DEFAULT =0;// 默认模式
    /**
     * Interface fields are implicitly public static final, so every implementation shares these
     * mode values.
     */
    int MODE_STRICT = 1;
    int MODE_FUZZY = 2;
    // 添加消息记录
    void insert(T message);
    // 查询
    SearchData search(Object lengthFilter);
    // 话题词添加
    void addKeyword(String keyword);

    List<String> getKeywords();

    boolean removeKeyword(String keyword);

    boolean containsKeyword(String keyword);

    void setLimit(int i);

    void setMaxSize(int i);


    List<MessageWrapper> filterMessages(List<MessageWrapper> batch);

    String getSearchKey();
}
