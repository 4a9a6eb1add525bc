/*
 * Declares the message-table operations that ChatMessageDao implements: per-user and unread lists,
 * single lookups by company and type or by info type, insert, delete, marking as read and full
 * update.
 */
package com.lorrera.jianzhi.db;

import android.database.SQLException;

import com.lorrera.jianzhi.entry.MessageInfo;

import java.util.List;

/**
 * 
 * <默认消息数据库操作接口>
 * 
 */
public interface IChatMessageDao {

    List<MessageInfo> queryAllInfo(String persionid);
    
    List<MessageInfo> queryUnreadInfo(String persionId);
    
    MessageInfo queryInfo(String company_id, String type);
    
    /**
     * Returns the new row id, or -1 in ChatMessageDao when the insert fails.
     */
    long insert(MessageInfo info) throws SQLException;

    boolean delete(MessageInfo info) throws SQLException;
    
    boolean updateIsread(MessageInfo info);
    
    boolean updateMessageInfo(MessageInfo info);
    
    List<String> findTypeByCompanyId(String companyid, String persionid);
    
    MessageInfo queryDataByType(String persionId, String infotype);
}
