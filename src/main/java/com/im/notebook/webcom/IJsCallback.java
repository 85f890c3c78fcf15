/*
 * Receives the JSON string a JavaScript handler returns after a call.
 */
package com.im.notebook.webcom;

public interface IJsCallback {

    void onCallback(String resultJsonStr);
}
