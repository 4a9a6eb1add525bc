/*
 * Declares the chat message store: batch and single saves, lookups by person id, company or type,
 * read-flag updates and deletion.
 */
package com.lorrera.jianzhi.ds;

import com.lorrera.jianzhi.entry.MessageInfo;

import java.util.List;

public interface IChatMessageDs {

    void saveMessageInfos(List<MessageInfo> data);

    List<MessageInfo> queryMessageInfos(String persionid);

    boolean updateMessageInfoReadFlag(MessageInfo info);

    MessageInfo queryMessageInfo(MessageInfo info);

    boolean deleteMessageInfo(MessageInfo info);

    List<MessageInfo> queryUnreadInfo(String persionId);

    MessageInfo queryDataByType(String persionId, String type);

    void saveMessageInfo(MessageInfo info);
}
