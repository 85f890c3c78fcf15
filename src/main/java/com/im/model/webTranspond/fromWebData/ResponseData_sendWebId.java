/*
 * Response envelope with an integer flag, an error string, a success boolean and a nested DataBean
 * whose single field is a web id. It has no derived logic, and every field is null, zero or false
 * until set.
 */
package com.im.model.webTranspond.fromWebData;

public class ResponseData_sendWebId
{
    private int flag;
    private String err;
    private boolean succ;
    private DataBean data;

    public DataBean getData()
    {
        return data;
    }

    public String getErr()
    {
        return err;
    }

    public int getFlag()
    {
        return flag;
    }

    public boolean isSucc()
    {
        return succ;
    }

    public void setData(DataBean data)
    {
        this.data = data;
    }

    public void setErr(String err)
    {
        this.err = err;
    }

    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    public void setSucc(boolean succ)
    {
        this.succ = succ;
    }

    /**
     * Wrapper for the one returned value, webId. Because data is null if never set, check
     * getData() for null before calling getWebId().
     */
    public static class DataBean
    {
        private String webId;

        public String getWebId()
        {
            return webId;
        }

        public void setWebId(String webId)
        {
            this.webId = webId;
        }
    }
}
