/*
 * Stores chat messages through an injected DAO and merges incoming messages with stored ones by
 * company and message type. A batch is split into single messages, and each one reloads the stored
 * rows. When a stored row has the same company and type, the new and stored detail arrays are
 * joined, new items first, and cut to 200 items before the row is updated. The other methods pass
 * straight through to the DAO, and the unread and by-type lookups return null for an empty person
 * id.
 */
package com.lorrera.jianzhi.ds;

import com.lorrera.jianzhi.db.IChatMessageDao;
import com.lorrera.jianzhi.entry.MessageInfo;
import com.lorrera.jianzhi.util.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageDs implements IChatMessageDs {

    private IChatMessageDao chatMessageDao;

    public IChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

    public void setChatMessageDao(IChatMessageDao chatMessageDao) {
        this.chatMessageDao = chatMessageDao;
    }

    /**
     * 保存消息数据
     */
    @Override
    public void saveMessageInfos(List<MessageInfo> list) {
        // The messages of a batch are saved one at a time, so each merges with what the ones
        // before it stored.
        if (list != null && list.size() > 1) {
            for (MessageInfo info : list) {
                saveMessageInfos(Collections.singletonList(info));
            }
            return;
        }
        // Stored rows are fetched for the person id from AndroidUtil.getPersionIdByToken, not for
        // the user id the message carries.
        List<MessageInfo> olddata = chatMessageDao.queryAllInfo(AndroidUtil.getPersionIdByToken());
        // With no stored rows, each incoming message is inserted as is, with no merging.
        if (olddata == null || olddata.size() == 0) {
            for (MessageInfo info : list) {
                chatMessageDao.insert(info);
            }
        } else {
            if (list != null && list.size() > 0) {
                List<String> oldCompanyIdList = new ArrayList<String>(); //旧数据信息的公司id的集合
                for (int k = 0; k < olddata.size(); k++) {
                    oldCompanyIdList.add(olddata.get(k).getCompany_id());
                }
                for (int i = 0; i < list.size(); i++) {
                    MessageInfo newinfo = list.get(i); //新数据
                    if (!oldCompanyIdList.contains(newinfo.getCompany_id())) { //如果旧数据集合中不包含新信息的公司id则该条信息为该公司的第一条，执行插入数据
                        chatMessageDao.insert(newinfo);
                    } else { //否则，旧数据集合中存在对应该新数据的公司的信息,需要根据消息的类别来判断
                        // Known types come from the DAO for this company and the message's user
                        // id; if that lookup returns null or an empty list, the message is neither
                        // inserted nor merged.
                        List<String> typeList = chatMessageDao.findTypeByCompanyId(newinfo.getCompany_id(), newinfo.getUser_id());
                        if (typeList != null && typeList.size() > 0) {
                            if (typeList.contains(newinfo.getType())) { //消息类型相同,用新消息数据的detail信息更新旧数据
                                // Each stored row that matches both the company id and the type
                                // produces its own update call.
                                for (int j = 0; j < olddata.size(); j++) {
                                    MessageInfo oldinfo = olddata.get(j);
                                    if (!newinfo.getCompany_id().equals(oldinfo.getCompany_id())) {
                                        continue;
                                    }
                                    if (!newinfo.getType().equals(oldinfo.getType())) {
                                        continue;
                                    }
                                    MessageInfo info = null;
                                    String oldContent = oldinfo.getMessage_detail();
                                    String newContent = newinfo.getMessage_detail();
                                    // Both details must parse as JSON arrays and join. If either
                                    // fails, that row is left unchanged and the loop continues.
                                    try {
                                        JSONArray oldarray = new JSONArray(
                                                oldContent);
                                        JSONArray newarray = new JSONArray(
                                                newContent);
                                        // The merged record takes every field except the detail
                                        // from the new message, so the stored row's read flag,
                                        // time and photo are replaced.
                                        info = new MessageInfo();
                                        info.setUser_id(newinfo.getUser_id());
                                        info.setCompany_id(newinfo
                                                .getCompany_id());
                                        info.setCompany_name(newinfo
                                                .getCompany_name());
                                        info.setInfo_type(newinfo
                                                .getInfo_type());
                                        info.setType(newinfo.getType());
                                        info.setIsread(newinfo.getIsread());
                                        info.setCompany_photo(newinfo
                                                .getCompany_photo());
                                        info.setMessage_time(newinfo
                                                .getMessage_time());
                                        // New items come before stored ones; for example, new [c]
                                        // and stored [a, b] give [c, a, b].
                                        JSONArray content = joinJSONArray(newarray,
                                                oldarray);
                                        // A null join result skips this row and leaves it
                                        // unchanged.
                                        if (content == null) {
                                            continue;
                                        }
                                        info.setMessage_detail(content
                                                .toString());
                                        chatMessageDao.updateMessageInfo(info);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else { //消息类别不同插入数据
                                chatMessageDao.insert(newinfo);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 查询数据
     */
    @Override
    public List<MessageInfo> queryMessageInfos(String persionid) {
        return chatMessageDao.queryAllInfo(persionid);

    }

    /**
     * 修改已读标记
     */
    @Override
    public boolean updateMessageInfoReadFlag(MessageInfo info) {
        boolean flag = false;
        if (info != null) {
            flag = chatMessageDao.updateIsread(info);
        }
        return flag;
    }

    /**
     * 根据公司id和信息类型查询消息
     */
    @Override
    public MessageInfo queryMessageInfo(MessageInfo info) {
        // info must not be null; its company id and info type form the lookup key.
        return chatMessageDao.queryInfo(info.getCompany_id(), info.getInfo_type());
    }

    /**
     * 删除消息信息
     */
    @Override
    public boolean deleteMessageInfo(MessageInfo info) {
        return chatMessageDao.delete(info);
    }

    @Override
    public List<MessageInfo> queryUnreadInfo(String persionId) {
        // Only the exact empty string is screened, so any other value, null included, reaches the
        // DAO.
        if ("".equals(persionId)) {
            return null;
        }
        return chatMessageDao.queryUnreadInfo(persionId);
    }

    @Override
    public MessageInfo queryDataByType(String persionId, String type) {
        if ("".equals(persionId)) {
            return null;
        }
        return chatMessageDao.queryDataByType(persionId, type);
    }

    /**
     * 存储单条消息
     */
    @Override
    public void saveMessageInfo(MessageInfo info) {
        // Inserts directly, with none of the merging that saveMessageInfos does.
        chatMessageDao.insert(info);
    }

    /**
     * Builds the joined array as text: the JSON of each object in r1, then each in r2,
     * comma-separated inside brackets, and then parses it again. Every item must be a JSONObject,
     * or the cast fails and null is returned. A result longer than 200 keeps only the first 200
     * items, with r1 first; for example, 150 new plus 100 stored gives all 150 new and the first
     * 50 stored.
     */
    public JSONArray joinJSONArray(JSONArray r1, JSONArray r2) {
        StringBuffer buffer = new StringBuffer();
        try {
            int len = r1.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = (JSONObject) r1.get(i);
                if (i == len - 1) {
                    buffer.append(obj.toString());
                } else {
                    buffer.append(obj.toString()).append(",");
                }
            }
            len = r2.length();
            // The comma between the two halves is added only when both have items.
            if (len > 0 && buffer.length() > 0) {
                buffer.append(",");
            }
            for (int i = 0; i < len; i++) {
                JSONObject obj = (JSONObject) r2.get(i);
                if (i == len - 1) {
                    buffer.append(obj.toString());
                } else {
                    buffer.append(obj.toString()).append(",");
                }
            }
            // The brackets also make two empty inputs parse as an empty array instead of failing.
            buffer.insert(0, "[").append("]");
            JSONArray arrays = new JSONArray(buffer.toString());
            int k = arrays.length();
            JSONArray newArray = new JSONArray();
            if (k > 200) {
                for (int i = 0; i < 200; i++) {
                    newArray.put(arrays.getJSONObject(i));
                }
            } else {
                newArray = arrays;
            }
            return newArray;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

}
