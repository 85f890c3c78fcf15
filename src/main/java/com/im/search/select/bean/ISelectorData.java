/*
 * Base contract for selector items: each exposes a typed payload, a string key and one of the type
 * codes declared here.
 */
package com.im.search.select.bean;

import java.io.Serializable;

public interface ISelectorData<T> extends Serializable {
    int TYPE_FOLDER_TYPE = 1;
    int TYPE_SELECT_SEARCH = 2;
    int TYPE_LABEL = 3;

    T getData();

    String getKey();

    int getType();
}
