/*
 * Lists department groups for appointment booking, labelling each row from the first arrangement
 * of its first inner list: the catalog, or the department name when the catalog is empty. For even
 * `mode` values the row at `selectedPosition` is highlighted with a white background,
 * theme-coloured text and a visible left icon. Other rows get the selectable background and black
 * text. `setData` replaces the groups and resets the selection to 0. `setSelectedPosition`
 * refreshes the list only when the index actually changes.
 */
package com.dallavan.hcn.jieyi.adapter.appoint;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;

import java.util.ArrayList;
import java.util.List;

public class RegisterDeptAdapter extends SearchAdapter{
	public Context context;
	public int mode;// 界面显示模式
	public int selectedPosition;
	public List<List<ArrayList<JieyiArrangement>>> departments;
	public boolean clickable;

	public RegisterDeptAdapter(Context context,
                               List<List<ArrayList<JieyiArrangement>>> members, int mode) {
		this.context = context;
		this.mode = mode;
		// The field has no initializer, so this always creates a new list. The caller's groups are
		// copied into it, so a later `clear` leaves the caller's list untouched.
		if (departments == null) {
			departments = new ArrayList<>();
		}
		if (members != null && members.size() > 0) {

			departments.addAll(members);
		}
	}

	public void setData(List<List<ArrayList<JieyiArrangement>>> members) {
		departments.clear();
		if (members != null) {
			departments.addAll(members);
			// The selection is reset only for non-null input. A null argument empties the list but
			// keeps the old `selectedPosition`.
			selectedPosition = 0;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return departments.size();
	}

	@Override
	public List<ArrayList<JieyiArrangement>> getItem(int position) {
		return departments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Standard holder reuse: views are looked up once per inflated row and then read back from
		// the tag on recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_appoint_dept_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.menuText);
			holder.divider = convertView.findViewById(R.id.v_divider);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.v_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final List<ArrayList<JieyiArrangement>> department = getItem(position);
		// Parity picks the styling. For example, modes 0 and 2 get the selection highlight, while
		// 1, 3, 5 and 7 hide the icon and show the divider only when `clickable` is false.
		if (mode % 2 == 0) {
			if (selectedPosition == position) {
				convertView.setBackgroundResource(R.color.white);
				holder.leftIcon.setVisibility(View.VISIBLE);
				holder.text.setTextColor(context.getResources().getColor(
						R.color.theme_color));
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.leftIcon.setVisibility(View.INVISIBLE);
				convertView.setBackgroundResource(R.drawable.bg_select);
				holder.text.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.divider.setVisibility(View.VISIBLE);
			}
		} else {
			if (!clickable) {
				holder.divider.setVisibility(View.VISIBLE);
			}
			holder.leftIcon.setVisibility(View.INVISIBLE);
		}
		String tag;
		// Each group must hold at least one inner list with at least one arrangement, or this
		// lookup throws `IndexOutOfBoundsException`.
		if(TextUtils.isEmpty(department.get(0).get(0).catalog)){
			tag= department.get(0).get(0).departmentName;
		}else {
			tag= department.get(0).get(0).catalog;
		}

		// Only modes 0, 1, 2, 3, 5 and 7 write the label; modes 4 and 6 set no text here.
		if (mode < 2) {
			holder.text.setText(tag);
			if (mode == 1) {
				if (clickable) {
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			}
		} else if (mode == 2) {
			holder.text.setText(tag);
		} else if (mode == 3) {
			holder.text.setTag(false);
			holder.text.setText(tag);
		} else if (mode == 5) {
			holder.text.setText(tag);
		} else if (mode == 7) {
			holder.text.setText(tag);
			convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}
		return convertView;
	}

	@Override
	public void filter(String query) {

	}

	public class ViewHolder {
		public TextView text;
		public View divider;
		public ImageView leftIcon;

	}

	/**
	 * Returning early avoids a redundant `notifyDataSetChanged` when the same row is selected
	 * again.
	 */
	public void setSelectedPosition(int position) {
		if (selectedPosition == position) {
			return;
		}
		selectedPosition = position;
		notifyDataSetChanged();
	}

}
