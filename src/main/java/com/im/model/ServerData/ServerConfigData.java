/*
 * Server response adding one string payload to the shared common response fields.
 */
package com.im.model.ServerData;

public class ServerConfigData extends ServerData_common {

    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
