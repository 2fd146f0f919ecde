/*
 * Lists sub-departments, where each row is one list of arrangements labelled with the first
 * arrangement's `departmentName`. When `highlightMode` is 1, the row at `selectedPosition` is
 * drawn in the theme colour and all other rows in black. `setData` replaces the rows, resets the
 * selection to 0 and refreshes the list. `setSelectedPosition` refreshes only when the index
 * changes.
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
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;

import java.util.ArrayList;
import java.util.List;

public class RegisterSubDeptAdapter extends SearchAdapter{
	public Context context;
	public int selectedPosition;
	public List<ArrayList<JieyiArrangement>> data;
	public int padding;
	public int highlightMode;

	public RegisterSubDeptAdapter(Context context,
								  List<ArrayList<JieyiArrangement>> members, int mode) {
		this.context = context;
		// `data` has no initializer, so the constructor always builds a new list and copies the
		// caller's rows into it.
		if (data == null) {
			data = new ArrayList<>();
		}
		if (members != null && members.size() > 0) {
			data.addAll(members);
		}
		this.highlightMode = mode;
		// `getDimensionPixelOffset` converts the `padding10` dimension to pixels, truncating any
		// fraction.
		padding = context.getResources().getDimensionPixelOffset(R.dimen.padding10);
	}

	public void setData(List<ArrayList<JieyiArrangement>> members) {
		// This guard matters only if the public `data` field has been set to null from outside.
		if (data == null) {
			data = new ArrayList<>();
		}
		data.clear();
		if (members != null) {
			data.addAll(members);
			// The selection returns to the first row only for non-null input. Passing null empties
			// the list but keeps the old index.
			selectedPosition = 0;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ArrayList<JieyiArrangement> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_appoint_sub_dept_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.menuText);
			holder.divider = convertView.findViewById(R.id.v_divider);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.v_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ArrayList<JieyiArrangement> department = getItem(position);
		holder.text.setTag(false);
		// Every row list must contain at least one arrangement, or this throws
		// `IndexOutOfBoundsException`.
		holder.text.setText(department.get(0).departmentName);
		// Both branches set a colour, so a recycled row never keeps the highlight of the position
		// it showed before.
		if (selectedPosition == position && highlightMode == 1) {
			holder.text.setTextColor(context.getResources().getColor(
					R.color.theme_color));
		} else {
			holder.text.setTextColor(context.getResources().getColor(
					R.color.black));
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
	 * Skipping an unchanged index saves a full list refresh.
	 */
	public void setSelectedPosition(int position) {
		if (selectedPosition == position) {
			return;
		}
		selectedPosition = position;
		notifyDataSetChanged();
	}

}
