/*
 * Adapter that binds job rows into part_time_job_item, using a sort code to decide each row's
 * style. setData copies in a caller's list and sort code. getView then runs isMergeStyle to show
 * or hide the company header, the bottom strip and the dividers, and showView to fill the texts
 * and badges. In sort "1" rows are grouped by company through each row's row and jobCount values,
 * while the other sorts show plain rows. Clicks on a row and on its bottom strip both go to the
 * one listener given to the constructor, which tells them apart by keyed tags.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.entry.PartTimeJobInfo;
import com.lorrera.jianzhi.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class PartTimeJobAdpater extends BaseAdapter {

    /**
     * The adapter's own copy of the rows; setData replaces its contents rather than keeping the
     * caller's list.
     */
    private List<PartTimeJobInfo> mList = new ArrayList<PartTimeJobInfo>();
    private LayoutInflater inflater = null;
    /**
     * Stays "1", the grouped style, until setData supplies another code.
     */
    private String sort = "1"; //1 查询数据 2 最新兼职 3 附近的兼职
    private Activity mActivity;
    /**
     * Shared by each row and its bottom strip; the tags set in getView tell the two apart.
     */
    private View.OnClickListener mEvent;

    //构造器
    public PartTimeJobAdpater(Activity activity, View.OnClickListener event) {
        super();
        mList.clear();
        mActivity = activity;
        inflater = LayoutInflater.from(activity);
        mEvent = event;
    }

    //业务数据
    public void setData(List<PartTimeJobInfo> mList, String sort) {
        // Clearing and then adding keeps the adapter's own list, so later changes to the caller's
        // list do not appear until setData is called again.
        this.mList.clear();
        this.mList.addAll(mList);
        this.notifyDataSetChanged();
        // The new sort code applies to every row bound after this call.
        this.sort = sort;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartTimeJobInfo info = mList.get(position);
        ViewHolder holder;
        // Children are inflated and looked up only for a new row. Recycled rows reuse the holder
        // kept as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.part_time_job_item, null);
            holder = new ViewHolder();
            holder.top_line2 = convertView.findViewById(R.id.top_line2);
            holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.list_row_01_header);
            holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.list_row_01_bottom);
            holder.headerCompany_name = (TextView) convertView.findViewById(R.id.company_name);
            holder.headerTime = (TextView) convertView.findViewById(R.id.issue_time_textview);
            holder.headerFangXinTextView = (TextView) convertView.findViewById(R.id.headfangxinText);
            holder.station_name = (TextView) convertView.findViewById(R.id.station_name_textView);
            holder.juliTextView = (TextView) convertView.findViewById(R.id.juliText);
            holder.salary = (TextView) convertView.findViewById(R.id.salary_range_textview);
            holder.area = (TextView) convertView.findViewById(R.id.area_name_textview);
            holder.fangxinTextView = (TextView) convertView.findViewById(R.id.fangxinText);
            holder.fengeline1 = convertView.findViewById(R.id.fengeline1);
            holder.fengeline2 = convertView.findViewById(R.id.fengeline2);
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.head_is_agency = (TextView) convertView.findViewById(R.id.head_is_agency);
            holder.is_agency = (TextView) convertView.findViewById(R.id.is_agency);
            holder.charge = (TextView) convertView.findViewById(R.id.charge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A charge of "2" shows the fee badge in every sort.
        if (info.getCharge().equals("2")) {
            holder.charge.setVisibility(View.VISIBLE);
        } else {
            holder.charge.setVisibility(View.GONE);
        }
        // isMergeStyle sets the visibility of the header, strip and dividers. showView then fills
        // the texts and places the badges.
        isMergeStyle(holder, info.getRow(), info.getJobCount(), position);
        showView(holder, info);
        // 职位详情跳转，标记与 job_id
        convertView.setTag(R.id.part_time_job_adpater_view_id1, "adpaterConvertView");
        convertView.setTag(R.id.part_time_job_adpater_view_id2, info.getJob_id());
        // 更多跳转，标记与 company_id
        holder.bottomLayout.setTag(R.id.part_time_job_adpater_more_id1, "adpaterMore");
        holder.bottomLayout.setTag(R.id.part_time_job_adpater_more_id2, info.getCompany_id());
        // 设置点击事件
        holder.bottomLayout.setOnClickListener(mEvent);
        convertView.setOnClickListener(mEvent);
        return convertView;
    }

    // 颜色状态改变 TextColor
    private void itemColorChange(ViewHolder holder, PartTimeJobInfo info) {
        // Both branches set colors because a recycled row may still carry the grey of a viewed
        // job.
        if (AndroidUtil.isLookState(info.getJob_id())) {
            holder.station_name.setTextColor(mActivity.getResources().getColor(R.color.color_b2b2ab));
            holder.salary.setTextColor(mActivity.getResources().getColor(R.color.color_b2b2ab));
        } else {
            holder.station_name.setTextColor(mActivity.getResources().getColor(R.color.color_423e3e));
            holder.salary.setTextColor(mActivity.getResources().getColor(R.color.color_ff8a00));
        }
    }

    /**
     * Badges start in their row positions with the header copies hidden. Sort "1" then moves the
     * status and agency badges into the header, hides the distance text and shows the address.
     */
    private void showView(ViewHolder holder, PartTimeJobInfo info) {
        holder.headerCompany_name.setText(info.getCompany_name());
        holder.headerTime.setText(info.getTime());
        holder.station_name.setText(info.getStation());
        holder.salary.setText(info.getSalary());
        holder.day.setText(info.getDay());

        holder.head_is_agency.setVisibility(View.GONE);
        holder.is_agency.setVisibility(info.getIsAgency().equals("1") ? View.VISIBLE : View.GONE);
        holder.fangxinTextView.setVisibility(info.getStatus().equals("1") ? View.VISIBLE : View.GONE);
        holder.headerFangXinTextView.setVisibility(View.GONE);
        if (sort.equals("1")) {
            holder.headerFangXinTextView.setVisibility(info.getStatus().equals("1") ? View.VISIBLE : View.GONE);
            holder.head_is_agency.setVisibility(info.getIsAgency().equals("1") ? View.VISIBLE : View.GONE);
            holder.fangxinTextView.setVisibility(View.GONE);
            holder.is_agency.setVisibility(View.GONE);
            holder.juliTextView.setVisibility(View.GONE);
            holder.area.setText(info.getAddress());
        } else if (sort.equals("2")) {
            holder.juliTextView.setVisibility(View.VISIBLE);
            holder.juliTextView.setCompoundDrawables(null, null, null, null);
            holder.juliTextView.setText(info.getTime());
            holder.area.setText(info.getCompany_name());
        } else if (sort.equals("3")) {
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.julix1);
            holder.juliTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            holder.juliTextView.setVisibility(View.VISIBLE);
            holder.juliTextView.setText(info.getJulli());
            holder.area.setText(info.getCompany_name());
        }
        // 颜色状态改变 TextColor
        itemColorChange(holder, info);
    }

    // 每个公司的职位分布
    public void isMergeStyle(ViewHolder holder, int row, int jobCount, int position) {
        if (sort.equals("1")) {
            // Row 1 opens a company block with its header and top line. A row value outside 1 to 4
            // also shows the header, but without the top line.
            if (row == 1) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.top_line2.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);
            } else {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.top_line2.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
            }
            // Rows 2 and 3 hide the header, strip and top line. Row 4 shows only the bottom strip,
            // whose tag carries the company_id.
            if (row == 2) {
                holder.top_line2.setVisibility(View.GONE);
                holder.headerLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
            }
            if (row == 3) {
                holder.top_line2.setVisibility(View.GONE);
                holder.headerLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
            }
            if (row == 4) {
                holder.headerLayout.setVisibility(View.GONE);
                holder.top_line2.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
            }
            // 底部分割线
            if (jobCount == 1) {
                holder.fengeline2.setVisibility(View.VISIBLE);
                holder.fengeline1.setVisibility(View.GONE);
            }
            if (jobCount == 2) {
                if (row == 1) {
                    holder.fengeline2.setVisibility(View.GONE);
                    holder.fengeline1.setVisibility(View.VISIBLE);
                } else {
                    holder.fengeline2.setVisibility(View.VISIBLE);
                    holder.fengeline1.setVisibility(View.GONE);
                }
            }
            if (jobCount == 3) {
                if (row == 1) {
                    holder.fengeline2.setVisibility(View.GONE);
                    holder.fengeline1.setVisibility(View.VISIBLE);
                } else if (row == 2) {
                    holder.fengeline2.setVisibility(View.GONE);
                    holder.fengeline1.setVisibility(View.VISIBLE);
                } else if (row == 3) {
                    holder.fengeline2.setVisibility(View.VISIBLE);
                    holder.fengeline1.setVisibility(View.GONE);
                } else {
                    holder.fengeline2.setVisibility(View.VISIBLE);
                    holder.fengeline1.setVisibility(View.GONE);
                }
            }
        } else {
            // Ungrouped sorts show each row on its own: no header, strip or top line, fengeline1
            // as the divider, and no drawables on the area text.
            holder.area.setCompoundDrawables(null, null, null, null);
            holder.top_line2.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            holder.fengeline1.setVisibility(View.VISIBLE);
            holder.fengeline2.setVisibility(View.GONE);
        }
    }

    /**
     * Child views of one row, looked up once per inflation and reused while the view is recycled.
     */
    public class ViewHolder {
        TextView charge;
        TextView headerCompany_name;
        TextView headerTime;
        TextView headerFangXinTextView;
        TextView station_name;
        TextView juliTextView;
        TextView salary;
        TextView area;
        TextView fangxinTextView;
        TextView head_is_agency;
        TextView is_agency;
        RelativeLayout headerLayout;
        RelativeLayout bottomLayout;
        View fengeline1;
        View fengeline2;
        View top_line2;
        TextView day;
    }
}
