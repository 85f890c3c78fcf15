/*
 * Persists one user's scheduled messages in two places: schedule rows in a greenDAO table, and the
 * message bodies in ScheduleMessageDb. A row points to its messages through its location plus a
 * JSON array of message client ids held in its tag. Deleting a row first turns that tag into
 * ScheduleKeys, removes the message bodies, and only then deletes the row. Loading a dialog joins
 * its undeleted rows with the stored messages and stamps each message with the row's remind time,
 * title and repeat type. Messages missing from storage are rebuilt from the request payload saved
 * in the row and written back. Every operation is scoped to the uid given at construction.
 */
package com.im.chat.message.schedule;

import android.text.TextUtils;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowScheduleMsg;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.schedule.ScheduleKey;
import com.zenlenix.database.message.schedule.ScheduleMessageDb;
import com.zenlenix.greendaogen.RowScheduleMsgDao;
import com.zenlenix.utils.LogUtils;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;

import im.chat.SendMessageMultiReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ScheduledMsgStore {
    /**
     * User whose database session and ScheduleMessageDb instance every method works on.
     */
    private long uid;
    public ScheduledMsgStore(long uid){
        this.uid=uid;
    }
    private RowScheduleMsgDao getScheduleDao(){
        // The DAO is fetched from the user's discussion-category session on each call rather than
        // being cached.
        return  DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.discussion.name()).getRowScheduleMsgDao();
    }
  private  List<DefaultImplMessage> loadMessagesByDialog(String dialogId){
    return ScheduleMessageDb.getInstance(uid).getMessagesByDialog(dialogId);
}
    public List<DefaultImplMessage> loadMessagesByDialogAndTime(String dialogId,long schedule_time) {
        return ScheduleMessageDb.getInstance(uid).getReplies(dialogId, schedule_time);
    }
    public DefaultImplMessage findMessage(String dialogId, String msgClientId){
        return (DefaultImplMessage) ScheduleMessageDb.getInstance(uid).getMessageByClientId(dialogId, msgClientId);
    }
    public DefaultImplMessage findMessageByMsgId(String dialogId, String msgClientId){
        return (DefaultImplMessage) ScheduleMessageDb.getInstance(uid).getMessageByClientMessageId(dialogId, msgClientId);
    }
    RowScheduleMsg findByClientId(String clientId){
        if(TextUtils.isEmpty(clientId))return null;
        // greenDAO's unique() returns null when there is no match and throws when more than one
        // row matches, so it relies on client ids being unique.
        RowScheduleMsg row = getScheduleDao().queryBuilder().where(RowScheduleMsgDao.Properties.Client_id.eq(clientId)).unique();
        return row;
    }
    List<RowScheduleMsg> findByClientIds(List<String> clientId){
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if(clientId!=null&&clientId.size()>0){
            List<RowScheduleMsg> rows = getScheduleDao().queryBuilder().where(RowScheduleMsgDao.Properties.Client_id.in(clientId)).list();
            return rows;
        }
        return null;
    }
    public void updateSchedule(RowScheduleMsg scheduledMsg, DefaultImplMessage message){
        // A row with an empty title is ignored, and so is its message; otherwise the message, if
        // any, is saved before the row is updated.
        if(scheduledMsg!=null&& !TextUtils.isEmpty(scheduledMsg.title)) {
           if(message!=null)saveMessage(message);
            getScheduleDao().update( scheduledMsg);
        }
    }
    /**
     * Reads the stored row and changes only its repeatType. A negative state or empty id is
     * ignored.
     */
    public void updateState(String clientId,int state){
        if(!TextUtils.isEmpty(clientId)&&state>-1){
            RowScheduleMsg row=findByClientId(clientId);
            if(row==null)return;
            row.repeatType=state;
            getScheduleDao().update(row);
        }
    }
    public void updateStates(List<String> clientId,int state){
        // Applies the same rules as updateState to a batch; findByClientIds cannot return null
        // here because the list is non-empty, and all changed rows are written in one transaction.
        if(clientId!=null&&clientId.size()>0&&state>-1){
            List<RowScheduleMsg> rows=findByClientIds(clientId);
            for(RowScheduleMsg row:rows){
                row.repeatType=state;
            }
            getScheduleDao().updateInTx(rows);
        }
    }
    public void init(){

    }
    void deleteByClientId(String clientId){
        if(TextUtils.isEmpty(clientId))return;
        RowScheduleMsg row = getScheduleDao().queryBuilder().where(RowScheduleMsgDao.Properties.Client_id.eq(clientId)).unique();
        if(row!=null){
           List<ScheduleKey> keys=new ArrayList<>();
            // Each client id in the row's tag is paired with the row's location, so the message
            // bodies are deleted before the row itself.
            List<String> cids = ScheduleHelper.parseJsonArray(row.tag);
            for (String cid:cids){
                keys.add(new ScheduleKey(row.getLocation(), cid));
            }
            ScheduleMessageDb.getInstance(uid).deleteMessages(keys);
            getScheduleDao().delete(row);
        }

    }
    void deleteByRows(List<RowScheduleMsg> rows){
        if(rows==null||rows.size()<=0)return;
        List<ScheduleKey> keys=new ArrayList<>();
        // Collects the keys for every row's messages so the bodies are removed in one call, then
        // deletes all the rows in one transaction.
        for (RowScheduleMsg row:rows) {
            List<String> cids = ScheduleHelper.parseJsonArray(row.tag);
            for (String cid:cids){
                keys.add(new ScheduleKey(row.getLocation(), cid));
            }
        }
        ScheduleMessageDb.getInstance(uid).deleteMessages(keys);
        getScheduleDao().deleteInTx(rows);

    }
    public List<RowScheduleMsg> listDeleted(){

        // Returns the rows flagged deleted whose Client_state is anything other than 1.
        List<RowScheduleMsg> rows = getScheduleDao().queryBuilder().where(RowScheduleMsgDao.Properties.Client_state.notEq(1),RowScheduleMsgDao.Properties.Deleted.eq(true)).build().list();
        return rows;
    }
   /**
    * Count the count of schedule-messages for one dialog
    */
   long countByDialog(String location){
       if(TextUtils.isEmpty(location))return 0L;
      // Counts only rows not flagged deleted; an empty location counts as 0.
      return getScheduleDao().queryBuilder().where(RowScheduleMsgDao.Properties.Dialog_id.eq(location),RowScheduleMsgDao.Properties.Deleted.eq(false)).count();
   }
    public List<DefaultImplMessage> loadMessagesForward(String dialogId,long schedule_time,long version,int limit){
        // Forward and backward paging differ only in the final boolean passed to getMessagesPage.
        return   ScheduleMessageDb.getInstance(uid).getMessagesPage(dialogId,schedule_time,version,limit,false);
    }
    public List<DefaultImplMessage> loadMessagesBackward(String dialogId,long schedule_time,long version,int limit){
        return  ScheduleMessageDb.getInstance(uid).getMessagesPage(dialogId,schedule_time,version,limit,true);
    }
    public void saveSchedules(List<RowScheduleMsg> row){
        if(row!=null&&row.size()>0){
            for (RowScheduleMsg s :row){
                // Looks up an existing row using the incoming row's title as the client id and
                // copies that row's schedule id onto the incoming row before the batch
                // insert-or-replace.
                RowScheduleMsg old=findByClientId(s.title);
                if(old != null && !TextUtils.isEmpty(old.title))s.setScheduleId(old.getScheduleId());
            }
            getScheduleDao().insertOrReplaceInTx(row);
        }
    }
    public boolean saveSchedule(RowScheduleMsg row){
        // Returns false for a null row or any exception from saveSchedules; otherwise returns
        // true.
        try{
            if(row!=null){
                List<RowScheduleMsg> li=new ArrayList<>();
                li.add(row);
                saveSchedules(li);
            }else return false;
        }catch (Exception e){
            LogUtils.logException(e);
            return false;
        }
      return true;
    }
    public void replaceSchedules(List<RowScheduleMsg> row){
        if(row==null||row.size()<=0)return;
       // Unlike saveSchedules, the rows are written as given, with no schedule-id lookup.
       getScheduleDao().insertOrReplaceInTx(row);
    }
   public boolean saveScheduleWithMessages(RowScheduleMsg schedule, List<DefaultImplMessage> messages){
        if(schedule==null)return false;
           try{
               // Messages are written before the row, so they stay saved even if the row write
               // then fails.
               if(messages!=null&&messages.size()>0){
                   ScheduleMessageDb.getInstance(uid).updateOrInsertMessages(messages);
               }
               Long row = getScheduleDao().insertOrReplace(schedule);
               // insertOrReplace returns the row id; a negative id counts as a failure.
               if(row>=0)return true;else return false;
           }catch (Exception e){
           LogUtils.logException(e);
           return false;
           }
   }
    public List<RowScheduleMsg> listAll(){
       return  getScheduleDao().queryBuilder().list();
    }
    /**
     * Save message object.
     *
     */
    public void saveMessage(DefaultImplMessage message) {
        if (message == null)return;
        List<DefaultImplMessage>messages=new ArrayList<>();
        messages.add(message);
        ScheduleMessageDb.getInstance(uid).updateOrInsertMessages(messages);
    }
    public void deleteByDialogAndClientIds(String dialogId, List<String>ids){

        // Nothing is deleted unless both the dialog id and the id list are non-empty.
        if(!TextUtils.isEmpty(dialogId)&&ids!=null&&ids.size()>0){
            List<ScheduleKey> keys=new ArrayList<>();
            for (String id:ids){
                keys.add(new ScheduleKey(dialogId, id));
            }
            ScheduleMessageDb.getInstance(uid).deleteMessages(keys);
        }
    }
    void deleteMessages(String dialogId,List<DefaultImplMessage> messages){
        if(messages==null||messages.size()<=0)return;
        List<ScheduleKey> keys=new ArrayList<>();
        for (RowImMessage message:messages){
            // Keys are built from the dialogId argument, not from each message's own dialog id.
            keys.add(new ScheduleKey(dialogId, message.getMsgClientId()));
        }
        ScheduleMessageDb.getInstance(uid).deleteMessages(keys);

    }
    public void cancelMessages(String dialogId, List<DefaultImplMessage> messages){
        if(!TextUtils.isEmpty(dialogId)&&messages!=null&&messages.size()>0){
        List<String> clients=new ArrayList<>();
        for (DefaultImplMessage message:messages){
            // For each message, MsgManager updates the dialog's message version and attached files
            // are deleted; the stored bodies are then removed in one call, and the schedule rows
            // are left untouched.
            MsgManager.getInstance(uid).updateDialogMsgVersion(message.getDialogId(), message.getMsgServerId(), message.getSubId());
            ImMessageCache.getInstance(uid).deleteAttachFiles(message,-1);
            clients.add(message.getMsgClientId());
        }
            deleteByDialogAndClientIds(dialogId,clients);
        }
    }
    public List<Integer> saveMessages(List<DefaultImplMessage> messages){
       return ScheduleMessageDb.getInstance(uid).updateOrInsertMessages(messages);
    }
    public void saveScheduleAndMessage(RowScheduleMsg row, DefaultImplMessage message){
        if(row!=null&&message!=null){
            saveMessage(message);
            getScheduleDao().insertOrReplace(row);
        }
    }
    public List<DefaultImplMessage> loadScheduledMessages(String misc) {
        if(!(TextUtils.isEmpty(misc))){
            // misc is used as the schedule row's client id; each id in the row's tag is looked up
            // under the row's location, and missing messages are skipped. The result is null when
            // misc is empty, no row matches, or the tag holds no ids.
            RowScheduleMsg row = findByClientId(misc);
            if(row!=null){
                List<String> list = ScheduleHelper.parseJsonArray(row.getTag());
                List<DefaultImplMessage> reMessages = null;
                if(list!=null &&list.size()>0) {
                    reMessages=new ArrayList<>();
                    for (String s : list) {
                        DefaultImplMessage m = (DefaultImplMessage) findMessage(row.getLocation(), s);
                        if(m!=null){
                            m.setScheduleState(row.getRepeatType());
                            m.setScheduleTime(row.getRemindTime());
                            m.setScheduleClientId(row.getTitle());
                            reMessages.add(m);
                        }
                    }
                    return reMessages;
                }

            }

        }
        return null;
    }

    /**
     * Loads the scheduled messages of one dialog; messages missing from the db are rebuilt from the stored request.
     */
    List<DefaultImplMessage> loadMessagesForDialog(String dialogId){
        // Returns null for an empty dialog id or when the dialog has no undeleted rows; otherwise
        // returns a list that can be empty.
        if(TextUtils.isEmpty(dialogId)) return null;

        List<RowScheduleMsg> list=getScheduleDao().queryBuilder().where(RowScheduleMsgDao.Properties.Dialog_id.eq(dialogId),RowScheduleMsgDao.Properties.Deleted.eq(false)).list();
         if(list!=null&&list.size()>0){
           List<DefaultImplMessage> messages=loadMessagesByDialog(dialogId);
           // The lookups below use keys of the form location + "@" + clientId, so they find
           // messages only if the map uses that same form.
           Map<String,DefaultImplMessage>maps=ScheduleHelper.mapByDialogAndClientId(messages);
           List<DefaultImplMessage> reList=new ArrayList<>();
           for(RowScheduleMsg row:list){
               List<String> mids = ScheduleHelper.parseJsonArray(row.tag);
               if(mids!=null&&mids.size()>0){//may be multi message exist
                   for(String s:mids){
                       String key = row.location + "@"+ s;
                       if(maps.containsKey(key)){
                           DefaultImplMessage m = maps.get(key);
                           // A found message is stamped with the row's remind time, its title as
                           // the schedule client id, and its repeat type as the schedule state.
                           m.setScheduleTime(row.remindTime);
                           m.setScheduleClientId(row.title);
                           m.setScheduleState(row.getRepeatType());
                           reList.add(m);

                        }else {
                           try{
                             // A tagged id with no stored message causes the row's whole payload
                             // to be rebuilt; all rebuilt messages are stored and indexed, but
                             // only the one whose key matches is added to the result.
                             List<DefaultImplMessage> parse = ScheduleMsgConverter.convert(uid,SendMessageMultiReq.parseFrom(row.payload), row);
                             if(parse!=null){
                                   List<DefaultImplMessage> needSave=new ArrayList<>();
                               for(DefaultImplMessage m:parse){
                                       ScheduleMessageDb.getInstance(uid).insertMessage(m);
                                       m.setScheduleTime(row.remindTime);
                                       m.setScheduleClientId(row.title);
                                       m.setScheduleState(row.getRepeatType());
                                       needSave.add(m);
                               }
                                ScheduleMessageDb.getInstance(uid).updateOrInsertMessages(needSave);
                                   for(RowImMessage m:needSave){
                                       // Keys for rebuilt messages use each message's dialog id
                                       // and uuid; a key already in the map keeps its earlier
                                       // entry.
                                       String k = m.getDialogId() + "@" + m.getUuid();
                                   if(!maps.containsKey(k)){ maps.put(k,(DefaultImplMessage) m);}
                                   }
                                     if(maps.containsKey(key)){
                                        reList.add(maps.get(key));
                                     }
                             }
                           } catch (Exception e) {
                                LogUtils.logException(e);
                           }

                       }
                   }
                }else{ // no message ids stored yet: rebuild the messages from the request
                    try {
                        // A row with no tagged ids is rebuilt from its payload, and all the
                        // rebuilt messages are returned.
                        List<DefaultImplMessage> ms = ScheduleMsgConverter.convert(uid,SendMessageMultiReq.parseFrom(row.payload), row);
                        if (ms != null) {
                            List<DefaultImplMessage> needSave = new ArrayList<>();
                            for (DefaultImplMessage m : ms) {
                                ScheduleMessageDb.getInstance(uid).insertMessage(m);
                                m.setScheduleTime(row.remindTime);
                                m.setScheduleClientId(row.title);
                                m.setScheduleState(row.getRepeatType());
                                needSave.add(m);
                            }
                            ScheduleMessageDb.getInstance(uid).updateOrInsertMessages(needSave);
                            // Writing the new client ids into the tag and saving the row lets the
                            // next load find the messages through the first branch instead of
                            // rebuilding them again.
                            row.tag = ScheduleHelper.toJsonClientIds(needSave);
                            row.items=Collections.singletonList(needSave);
                            saveSchedule(row);
                            for(RowImMessage m:needSave){
                                String k = m.getDialogId() + "@" + m.getUuid();
                                if(!maps.containsKey(k)){ maps.put(k,(DefaultImplMessage) m);}
                            }
                            reList.addAll(needSave);

                        }
                    }  catch (Exception e) {
                        // A payload that fails to parse or convert is logged, and that row adds no
                        // messages; the other rows still load.
                        LogUtils.logException(e);
                    }
                }
           }
            return reList;
        }
        return null;
    }
    List<RowScheduleMsg> listByDialog(String location){
        if(TextUtils.isEmpty(location))return null;
        // Unlike countByDialog and loadMessagesForDialog, this includes rows flagged deleted.
        return getScheduleDao().queryBuilder().where(RowScheduleMsgDao.Properties.Dialog_id.eq(location)).list();
    }
    List<RowScheduleMsg> listActiveByDialog(String location){
        if(!TextUtils.isEmpty(location)){
            // Keeps the rows whose State is not 1 and whose Err_code is 0, without checking the
            // deleted flag.
            return getScheduleDao().queryBuilder().where(RowScheduleMsgDao.Properties.Dialog_id.eq(location)).where(RowScheduleMsgDao.Properties.State.notEq(1)).where(RowScheduleMsgDao.Properties.Err_code.eq(0)).list();
        }
        return null;
    }

    public int countMessagesBefore(String location,long version){
        // The result is the maximum origin sub id that ScheduleMessageDb reports for this location
        // and version.
        return ScheduleMessageDb.getInstance(uid) .getMaxOriginSubId(location,version);
    }
    public int countMessagesAfter(String location,long version){
   // Same as countMessagesBefore, but returns the maximum sub id instead of the origin sub id.
   return ScheduleMessageDb.getInstance(uid).getMaxSubId(location,version);
    }
}
