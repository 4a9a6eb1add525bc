package com.lorrera.jianzhi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.ds.IChatMessageDs;
import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.entry.IPopWindowLongClickDelete;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.entry.MessageInfo;
import com.lorrera.jianzhi.entry.PopWindowLongClickListener;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.ImageDownUtils;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息列表
 *
 */
public class ChatMessageFragment extends Fragment implements View.OnClickListener, IPopWindowLongClickDelete {
    private final String TAG = ChatMessageFragment.class.getName();

    private View view;
    private LinearLayout data_div, empty_div;// 主视图div
    private TextView emptyText;
    private XListView listView;
    private ChatMessageAdapter adapter;
    private List<MessageInfo> listData = new ArrayList<MessageInfo>();
    private int pageNum = 1;// 当前页数
    private int pageSize = 15;// 每页显示的条数
    private IChatMessageDs chatMessageDs;
    private IBaseInfoDs baseInfoDs;
    private ImageView push_set_image;
    private RelativeLayout push_set_image_div;

    public ChatMessageFragment() {
        // Both data sources are fetched once per fragment instance and reused for every load.
        chatMessageDs = DSFactory.getInstance().getChatMessageDs();
        baseInfoDs = DSFactory.getInstance().getBaseInfoDs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView();
        initListView();
        autoRefreshData();
        return view;
    }

    /**
     * 加载UI
     */
    private void initView() {
        // Inflated without a parent, so the layout root's own layout params are not applied.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.chat_message_fragment, null);
        data_div = (LinearLayout) view.findViewById(R.id.data_div);
        empty_div = (LinearLayout) view.findViewById(R.id.empty_div);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        push_set_image = (ImageView) view.findViewById(R.id.push_set_image);
        push_set_image_div = (RelativeLayout) view.findViewById(R.id.push_set_image_div);
        push_set_image_div.setOnClickListener(this);
        push_set_image.setOnClickListener(this);

    }

    public void initListView() {
        listView = (XListView) view.findViewById(R.id.listView);
        adapter = new ChatMessageAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh always restarts from the first page.
                pageNum = 1;
                loadListData();
                listView.onRefreshComplete();
            }
        });

        listView.setOnLoadListener(new XListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Load-more only advances the page counter; loadListData then reruns the same
                // request.
                pageNum++;
                loadListData();
                listView.onLoadMoreComplete();
            }
        });
    }

    private void autoRefreshData() {
        // Turns on the list's automatic refresh, which loads page 1 through the listener below.
        listView.setmIsAutoRefresh(true);
        listView.setAutoRefreshListener(new XListView.OnAutoRefreshListener() {

            @Override
            public void onAutoRefresh() {
                pageNum = 1;
                loadListData();
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 加载列表数据
     */
    private void loadListData() {
        // Values below 1 are clamped to the first page.
        if (pageNum <= 1) {
            pageNum = 1;
        }

        // 首先读取基本信息表 查询上次查看消息的时间
        String last_watch_time = "";
        // 当前登录的用户id值
        BaseInfo baseInfo = baseInfoDs.queryBaseInfo(AndroidUtil.getPersionIdByToken());
        if (baseInfo != null) {
            last_watch_time = baseInfo.getLastTime();
        }
        if (last_watch_time == null) {
            last_watch_time = "";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("watch_time", last_watch_time);
        showMessageInfo();
        // Cached rows are shown before the request, so the list is filled even if the reply never
        // comes or fails; the reply later replaces them.
        NetWorkRequest.request("message_get", map, new IRequest() {
            @Override
            public void respone(String result) {
                try {
                    JSONObject jobject = new JSONObject(result);
                    int code = jobject.getInt("code");
                    // accountFail sees every response code, before success is checked.
                    AndroidUtil.accountFail(code, getActivity(), "chatMessageFrament", false);
                    boolean flag = jobject.getBoolean("success");
                    if (flag) {
                        String time = jobject.getString("time");

                        if (jobject.getJSONArray("data").length() > 0) {
                            JSONArray dataArray = jobject.getJSONArray("data");
                            JSONObject jObject;
                            List<MessageInfo> lists = new ArrayList<MessageInfo>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                jObject = dataArray.getJSONObject(i);
                                String type = jObject.getString("outer_type");
                                JSONArray jarray = jObject.getJSONArray("data");

                                // Types 1 and 2 each become one entry under a fixed name and id;
                                // type 3 gives one entry per company; any other outer_type is
                                // skipped.
                                if (type.equals("1")) {
                                    lists.add(buildMessageInfo("兼职小秘书", "part_time_sce", "1", jarray, ""));
                                } else if (type.equals("2")) {
                                    lists.add(buildMessageInfo("汇博客服", "lorrera_service", "2", jarray, ""));
                                } else if (type.equals("3")) {
                                    JSONObject object;
                                    for (int j = 0; j < jarray.length(); j++) {
                                        object = jarray.getJSONObject(j);
                                        String company_name = object.getString("company_name");
                                        String company_id = object.getString("company_id");
                                        String logo_path = object.getString("logo_path");
                                        JSONArray array = object.getJSONArray("contents");
                                        lists.add(buildMessageInfo(company_name, company_id, "3", array, logo_path));
                                    }
                                }
                            }
                            if (lists != null && lists.size() > 0) {
                                chatMessageDs.saveMessageInfos(lists);
                            }
                            // The server time is stored only once the messages are saved, so
                            // messages that fail to parse or save are asked for again next time.
                            baseInfoDs.updateTime(time);
                            if (listData != null) {
                                listData.clear();
                            }
                            // The list is rebuilt from the local store after saving, so it shows
                            // every stored conversation for this user, not only the ones in this
                            // reply.
                            listData.addAll(chatMessageDs.queryMessageInfos(AndroidUtil.getPersionIdByToken()));
                            CheckNewMessage();
                            // pageNum and pageSize reach only listResOver; the request itself
                            // sends nothing but watch_time.
                            listView.listResOver(pageNum, pageSize, dataArray.length());
                            if (ChatMessageFragment.this.listData != null && ChatMessageFragment.this.listData.size() > 0) {
                                data_div.setVisibility(View.VISIBLE);
                                empty_div.setVisibility(View.GONE);
                            } else {
                                data_div.setVisibility(View.GONE);
                                emptyText.setText("您还没有新消息");
                                empty_div.setVisibility(View.VISIBLE);
                            }
                        } else {
                            baseInfoDs.updateTime(time);
                            showMessageInfo();
                        }
                    } else {
                        showMessageInfo();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public MessageInfo buildMessageInfo(String companyName, String companyID, String type, JSONArray data,
                                        String companyPhotoPath) {
        // Returns null if any required JSON field is missing; callers receive no partial object.
        MessageInfo messageInfo = null;
        try {
            messageInfo = new MessageInfo();
            SharedPreferencesUtils.getAccountToken();
            messageInfo.setUser_id(AndroidUtil.getPersionIdByToken());
            messageInfo.setCompany_name(companyName);
            messageInfo.setCompany_id(companyID);
            messageInfo.setType(type);
            // 2 marks the entry unread; getView shows the red dot for 2 and hides it for 1.
            messageInfo.setIsread(2);
            // Element 0 of the array supplies the shown time; an empty array throws here and the
            // method returns null.
            messageInfo.setMessage_time(data.getJSONObject(0).getString("create_time"));
            messageInfo.setCompany_photo(companyPhotoPath);

            // 构建消息详情字符串
            messageInfo.setMessage_detail(data.toString());
        } catch (JSONException e) {
            e.getLocalizedMessage();
            messageInfo = null;
        }
        return messageInfo;
    }

    /**
     * Shows what the local store already holds and marks the list as having no new server rows.
     */
    public void showMessageInfo() {
        CheckNewMessage();
        if (listData != null) {
            listData.clear();
        }
        // The adapter reads this field on every call, so reassigning it here switches the adapter
        // to the new list.
        listData = chatMessageDs.queryMessageInfos(AndroidUtil.getPersionIdByToken());
        listView.listResOver(pageNum, pageSize, 0);

        if (listData != null && listData.size() > 0) {
            empty_div.setVisibility(View.GONE);
            data_div.setVisibility(View.VISIBLE);
        } else {
            data_div.setVisibility(View.GONE);
            emptyText.setText("您还没有新消息");
            empty_div.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // The fragment instance can outlive its view, so paging and the list are reset before
        // onCreateView builds them again.
        pageNum = 1;// 当前页数
        pageSize = 15;// 每页显示的条数
        if (listData != null) {
            listData.clear();
        }
        super.onDestroyView();
    }

    /**
     * 适配类
     */
    class ChatMessageAdapter extends BaseAdapter {
        private Context mContext;

        public ChatMessageAdapter(Context context) {
            mContext = context;
        }

        private void setData(List<MessageInfo> listData) {
            // Clears the list the adapter reads from and copies the given rows in, so the adapter
            // keeps the same list object.
            if (ChatMessageFragment.this.listData != null) {
                ChatMessageFragment.this.listData.clear();
            }
            ChatMessageFragment.this.listData.addAll(listData);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable across changes to the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Any parse or data error is printed and the row view is returned as it stands.
            try {
                final MessageInfo info = (MessageInfo) getItem(position);
                ViewHolders holder;
                if (convertView == null) {
                    convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.chat_message_itme,
                            null);
                    holder = new ViewHolders();
                    // 查找控件
                    holder.company_photo = (ImageView) convertView.findViewById(R.id.company_photo);
                    holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                    holder.message_desc = (TextView) convertView.findViewById(R.id.message_desc);
                    holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
                    holder.new_flag = (TextView) convertView.findViewById(R.id.new_flag);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolders) convertView.getTag();
                }

                // 根据消息的类型动态显示
                final String type = info.getType();
                // Only element 0 of the stored array decides the summary text shown in the row.
                JSONArray jArray = new JSONArray(info.getMessage_detail().toString());
                JSONObject jObject = jArray.getJSONObject(0);
                holder.message_desc.setText("");
                // Which inner field is shown depends on the pair of outer and inner type: group 1
                // shows title for 3 and content for 4, group 2 shows content for 5 to 8 and reply
                // for 1, group 3 shows content for 2 and 9.
                if (type.equals("1")) {
                    holder.company_photo.setImageResource(R.drawable.xiaomishuyoudix1);
                    if (jObject.getString("type").equals("3")) {
                        holder.message_desc.setText(jObject.getString("title"));
                    } else if (jObject.getString("type").equals("4")) {
                        holder.message_desc.setText(jObject.getString("content"));
                    }
                } else if (type.equals("2")) {
                    holder.company_photo.setImageResource(R.drawable.huibokefuyoudix1);
                    if (jObject.getString("type").equals("5") || jObject.getString("type").equals("6")
                            || jObject.getString("type").equals("7") || jObject.getString("type").equals("8")) {
                        holder.message_desc.setText(jObject.getString("content"));
                    } else if (jObject.getString("type").equals("1")) {
                        // 处理掉的反馈消息
                        holder.message_desc.setText(jObject.getString("reply"));
                    }
                } else if (type.equals("3")) {
                    String path = info.getCompany_photo();
                    // An empty or null logo path falls back to the default company logo instead of
                    // starting a download.
                    if (TextUtils.isEmpty(path)) {
                        holder.company_photo.setImageResource(R.drawable.qiyemorenlogox1);
                    } else {
                        ImageDownUtils.getImageDownInstance().getBitmapWithCache(path, holder.company_photo,
                                R.drawable.qiyemorenlogox1, false);
                    }
                    if (jObject.getString("type").equals("2") || jObject.getString("type").equals("9")) {
                        holder.message_desc.setText(jObject.getString("content"));
                    }
                }

                holder.company_name.setText(info.getCompany_name());
                holder.message_time.setText(info.getMessage_time());
                // 消息读取状态
                if (info.getIsread() == 1) {
                    holder.new_flag.setVisibility(View.GONE);
                } else if (info.getIsread() == 2) {
                    holder.new_flag.setVisibility(View.VISIBLE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // 把消息的详情传递出去
                        if (info.getType().equals("1")) {
                            Intent intent = new Intent(getActivity(), GoBaoMingActivity.class);
                            intent.putExtra("message_detail", info.getMessage_detail());
                            startActivity(intent);
                        }
                        if (info.getType().equals("2")) {
                            Intent intent = new Intent(getActivity(), FeedBackMessageActivity.class);
                            intent.putExtra("message_detail", info.getMessage_detail());
                            startActivity(intent);
                        }
                        if (info.getType().equals("3")) {
                            Intent intent = new Intent(getActivity(), RefuseBaoMingActivity.class);
                            intent.putExtra("message_detail", info.getMessage_detail());
                            startActivity(intent);
                        }
                        // 不管是不是点击跳转到哪一个需要，把当前的这一条消息设置已读，同事把小红点隐藏掉
                        arg0.findViewById(R.id.new_flag).setVisibility(View.GONE);
                        // 把即将跳转的消息设置为已读
                        chatMessageDs.updateMessageInfoReadFlag(info);
                        CheckNewMessage();
                    }
                });
                // ----长按listview然后删除该项item
                PopWindowLongClickListener longClick = new PopWindowLongClickListener(getActivity(), position, info);
                // This fragment receives the delete callback, which lands in popwindowDelete.
                longClick.setClickDelete(ChatMessageFragment.this);
                convertView.setOnLongClickListener(longClick);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * 列表项控件缓存
     */
    class ViewHolders {
        ImageView company_photo;
        TextView company_name;
        TextView message_desc;
        TextView message_time;
        TextView new_flag;
    }

    @Override
    public void onClick(View arg0) {
        // Both the icon and its surrounding area open the same push settings screen.
        switch (arg0.getId()) {
            case R.id.push_set_image_div:
                AndroidUtil.startActivity(getActivity(), PushMessageSwitchActivity.class);
                break;
            case R.id.push_set_image:
                AndroidUtil.startActivity(getActivity(), PushMessageSwitchActivity.class);
                break;

            default:
                break;
        }
    }

    // 判断所有的消息中是否含有未读，有未读家显示红点
    private void CheckNewMessage() {
        List<MessageInfo> listcheck = chatMessageDs.queryUnreadInfo(AndroidUtil.getPersionIdByToken());
        if (listcheck != null && listcheck.size() > 0) {
            // The flag is kept in a shared field so onResume can restore the tab badge without
            // querying the store again.
            ConstantCode.chatIsNewMsg = "1";
            newMessage(true);
        } else {
            ConstantCode.chatIsNewMsg = "0";
            newMessage(false);
        }
    }

    private void newMessage(boolean isShow) {
        // MainActivity.mainActivity is a static reference; it is skipped when null or finishing,
        // and the badge view is checked too since it may be absent.
        if (MainActivity.mainActivity != null && !MainActivity.mainActivity.isFinishing()) {
            TextView newMsgTv = (TextView) MainActivity.mainActivity.findViewById(R.id.tab3_new_msg);
            if (newMsgTv != null) {
                newMsgTv.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the tab badge from the last CheckNewMessage result each time the fragment
        // becomes visible.
        if (ConstantCode.chatIsNewMsg.equals("1")) {
            newMessage(true);
        } else {
            newMessage(false);
        }

    }

    @Override
    public void popwindowDelete(Object obj) {
        final MessageInfo info = (MessageInfo) obj;
        boolean deleted = chatMessageDs.deleteMessageInfo(info);
        // Nothing in the UI changes when the store reports that the delete failed.
        if (deleted) {
            AndroidUtil.toast(getActivity(), "删除成功");
            CheckNewMessage();

            // 再一次查询
            List<MessageInfo> listMessage = chatMessageDs.queryMessageInfos(AndroidUtil.getPersionIdByToken());
            if (listMessage != null && listMessage.size() > 0) {
                data_div.setVisibility(View.VISIBLE);
                empty_div.setVisibility(View.GONE);
                adapter.setData(listMessage);
                adapter.notifyDataSetChanged();
            } else {
                data_div.setVisibility(View.GONE);
                empty_div.setVisibility(View.VISIBLE);
                emptyText.setText("您还没有新消息");
            }
        }
    }

}
