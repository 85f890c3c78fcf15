/*
 * Generic callback with one method, onResult, which receives a value of type T.
 */
package com.im.notebook.Logic;

public interface ResultCallback<T>
{
    void onResult(T data);
}
