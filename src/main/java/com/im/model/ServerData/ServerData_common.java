/*
 * Base server response bean holding an error string, a numeric flag and a success boolean; err and
 * flag are package-private, so same-package subclasses can reach them directly.
 */
package com.im.model.ServerData;

import java.io.Serializable;

public  class ServerData_common implements Serializable {
    String err;
    long flag;
    private boolean succ;

    public String getErr() {
        return err;
    }

    public long getFlag() {
        return flag;
    }

    public boolean isSucc() {
        return succ;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public void setSucc(boolean succ) {
        this.succ = succ;
    }
}
