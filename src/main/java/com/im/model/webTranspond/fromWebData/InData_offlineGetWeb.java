/*
 * Data classes for a list of offline items. The outer object holds a list of MsgItem, each
 * wrapping one InData_webMessage.PayloadBean. DataBean separately pairs an event type string with
 * such a payload.
 */
package com.im.model.webTranspond.fromWebData;

import java.util.List;

public class InData_offlineGetWeb
{
    /**
     * Stays null until setOffLine is called, because the getter does not create an empty list.
     */
    List<MsgItem> offLine;

    public List<MsgItem> getOffLine()
    {
        return offLine;
    }

    public void setOffLine(List<MsgItem> offLine)
    {
        this.offLine = offLine;
    }

    /**
     * Carries only the payload, with no event type, unlike DataBean below.
     */
    public static class MsgItem
    {

        InData_webMessage.PayloadBean data;

        public InData_webMessage.PayloadBean getData()
        {
            return data;
        }

        public void setData(InData_webMessage.PayloadBean data)
        {
            this.data = data;
        }
    }

    public static class DataBean
    {
        String eventType;
        InData_webMessage.PayloadBean payload;

        public String getEventType()
        {
            return eventType;
        }

        public InData_webMessage.PayloadBean getPayload()
        {
            return payload;
        }

        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }

        public void setPayload(InData_webMessage.PayloadBean payload)
        {
            this.payload = payload;
        }
    }



}
