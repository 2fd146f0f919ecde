/*
 * Lists second-level departments in a searchable picker. The row at selectedPosition gets the
 * theme color only when style is 1. Rows are reused through a ViewHolder kept in the view's tag,
 * and each bind sets the title and color. setDepartments refills the list the adapter owns and
 * resets the selection, while the query and divider padding are only stored.
 */
package com.dallavan.hcn.jieyi.adapter.appoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;

import java.util.ArrayList;
import java.util.List;

public class AppointSubDeptAdapter extends SearchAdapter {
    /**
     * Reset to 0 whenever a non-null list is set; it affects the text color only when style is 1.
     */
    public int selectedPosition;
    public List<JieyiDepartment> departments;
    public Context context;
    /**
     * A pixel offset read once from the padding10 dimension in the constructor.
     */
    public int dividerPadding;// 二级科室的divider padding
    /**
     * Only stored and returned through setQuery and getQuery; nothing else in this class reads it.
     */
    public String query;
    public int style;

    public AppointSubDeptAdapter(Context context, List<JieyiDepartment> departments, int style) {
        this.context = context;
        if (this.departments == null) {
            this.departments = new ArrayList<>();
        }
        if (departments != null && departments.size() > 0) {
            // The elements are copied into the adapter's own list, so the caller's list stays
            // independent of the rows.
            this.departments.addAll(departments);
        }
        this.style = style;
        dividerPadding = context.getResources().getDimensionPixelOffset(R.dimen.padding10);
    }

    public void setDepartments(List<JieyiDepartment> departments) {
        if (this.departments == null) {
            this.departments = new ArrayList<>();
        }
        // Clears even for a null argument; the selection is reset only when a list is given.
        this.departments.clear();
        if (departments != null) {
            this.departments.addAll(departments);
            this.selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public void filter(String str) {
    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public JieyiDepartment getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_sub_dept_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.menuText);
            holder.divider = convertView.findViewById(R.id.v_divider);
            holder.leftIndicator = (ImageView) convertView.findViewById(R.id.v_left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JieyiDepartment dept = getItem(position);
        // Every bind stores false as the title view's tag.
        holder.titleText.setTag(false);
        holder.titleText.setText(dept.title);
        // For example, with style 1 and selection 2, row 2 is theme-colored and the rest are
        // black; any other style leaves every row black. The color is set in both branches so that
        // a recycled row drops an earlier highlight.
        if (selectedPosition == position && style == 1) {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.theme_color));
        } else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        // The early return skips a redundant redraw when the selection does not change.
        if (this.selectedPosition == selectedPosition) {
            return;
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public class ViewHolder {
        public TextView titleText;
        public View divider;
        public ImageView leftIndicator;
    }

}
