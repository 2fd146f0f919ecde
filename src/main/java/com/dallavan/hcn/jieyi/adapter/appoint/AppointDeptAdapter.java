/*
 * Lists departments for a searchable picker, with behavior chosen by an integer mode fixed at
 * construction. The mode's parity decides the look: even modes highlight the row at
 * selectedPosition, and odd modes hide the left indicator on every row. The list is owned by the
 * adapter and refilled by setDepartments, while setSelectedPosition triggers a redraw only on a
 * real change.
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

public class AppointDeptAdapter extends SearchAdapter {
    /**
     * Index of the highlighted row. It is read only in even modes and is reset to 0 whenever a
     * non-null list is set.
     */
    public int selectedPosition;
    public List<JieyiDepartment> departments;
    public Context context;
    /**
     * getView handles the values 0 to 3, 5 and 7 for the title; for the highlight, only whether
     * the mode is even matters.
     */
    public int mode;
    /**
     * Read in odd modes to decide the divider and in mode 1 to decide whether a row click handler
     * is attached; nothing in this class sets it.
     */
    public boolean clickEnabled;

    public AppointDeptAdapter(Context context, List<JieyiDepartment> departments, int mode) {
        this.context = context;
        this.mode = mode;
        if (this.departments == null) {
            this.departments = new ArrayList<>();
        }
        if (departments != null && departments.size() > 0) {
            // The elements are copied into the adapter's own list, so later changes to the
            // caller's list do not affect the rows.
            this.departments.addAll(departments);
        }
    }

    public void setDepartments(List<JieyiDepartment> departments) {
        // Clears even when the argument is null, so a null leaves an empty list but keeps the old
        // selectedPosition.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_dept_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.menuText);
            holder.divider = convertView.findViewById(R.id.v_divider);
            holder.leftIndicator = (ImageView) convertView.findViewById(R.id.v_left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JieyiDepartment dept = getItem(position);
        // For example, in mode 2 with selectedPosition 3, row 3 gets a white background, a visible
        // indicator, theme-colored text and no divider, and every other row gets the selector
        // background, black text and a divider. In odd modes the divider is made visible only when
        // clicks are disabled.
        if (mode % 2 == 0) {
            if (selectedPosition == position) {
                convertView.setBackgroundResource(R.color.white);
                holder.leftIndicator.setVisibility(View.VISIBLE);
                holder.titleText.setTextColor(context.getResources().getColor(R.color.theme_color));
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.leftIndicator.setVisibility(View.INVISIBLE);
                convertView.setBackgroundResource(R.drawable.bg_select);
                holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
                holder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            if (!clickEnabled) {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.leftIndicator.setVisibility(View.INVISIBLE);
        }
        // Only modes below 4 and modes 5 and 7 set the title text here.
        if (mode < 2) {
            holder.titleText.setText(dept.title);
            if (mode == 1 && clickEnabled) {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } else if (mode == 2) {
            holder.titleText.setText(dept.title);
        } else if (mode == 3) {
            // Mode 3 also stores false as the title view's tag before setting its text.
            holder.titleText.setTag(false);
            holder.titleText.setText(dept.title);
        } else if (mode == 5) {
            holder.titleText.setText(dept.title);
        } else if (mode == 7) {
            holder.titleText.setText(dept.title);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        // The early return skips a redundant redraw when the same row is picked again.
        if (this.selectedPosition == selectedPosition) {
            return;
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView titleText;
        public View divider;
        public ImageView leftIndicator;
    }

}
