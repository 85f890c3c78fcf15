/*
 * Write task keyed by a text/id pair: the constructor's action code goes into type and its type
 * string becomes the key's text.
 */
package com.zenlenix.database.search.tasks;

public class KeyedTask extends WriteTask {
    public SearchKey key;

    public KeyedTask(int action, String type, Long dialogId) {
        this.type = action;
        this.key = new SearchKey(type, dialogId);
    }

    public static class SearchKey {
        public String text;
        public Long id;

        public SearchKey(String text, Long id) {
            this.text = text;
            this.id = id;
        }
    }
}
