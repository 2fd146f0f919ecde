/*
 * Binds a list of ChoiceItem entries to checkbox rows, and a tap flips an item's isChoice flag.
 * The ids in hc form a single-choice group: checking one of them unchecks the rest of the group.
 * Items outside hc toggle freely. Unchecking updates only the tapped row's icon, while checking
 * redraws the whole list. setValue copies the checked items into the owning activity's result.
 */
package com.app.tanklib.activity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.R;
import com.app.tanklib.model.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class MultipleOneChoiceAdapter extends BaseAdapter {
	/**
	 * Held by reference, so taps change the caller's ChoiceItem objects directly.
	 */
	public List<ChoiceItem> dataList;
	public LayoutInflater mLayoutInflater;//视图容器
	public int index;
	public ArrayList<String> hc;//互斥选项，选中其一时其余取消
	
	public AbsMultipleOneChoiceActivity baseActivity;
	/**
	 * With this constructor hc stays null, so every item toggles freely.
	 */
	public MultipleOneChoiceAdapter(AbsMultipleOneChoiceActivity baseActivity,ArrayList<ChoiceItem> choiceItem,int index){
		this.baseActivity = baseActivity;
		this.dataList = choiceItem;
		this.index = index;
		mLayoutInflater=(LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The ids in hc make up the one single-choice group.
	 */
	public MultipleOneChoiceAdapter(AbsMultipleOneChoiceActivity baseActivity,ArrayList<ChoiceItem> choiceItem,ArrayList<String> hc){
		this.baseActivity = baseActivity;
		this.dataList = choiceItem;
		this.hc = hc;
		mLayoutInflater=(LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public ChoiceItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
            // 获取components布局声明
            convertView=mLayoutInflater.inflate(R.layout.item_multiplechoice, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ibCheck = (ImageView) convertView.findViewById(R.id.ib_check);
           
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		final ChoiceItem item = dataList.get(position);
		viewHolder.tvName.setText(item.itemName);
		viewHolder.ibCheck.setImageResource(item.isChoice?R.drawable.btn_more_checked_n:R.drawable.btn_more_unchecked_n);
		
		 final MultipleOneChoiceAdapter.ViewHolder finalViewHolder = viewHolder;
		// 点击
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(item.isChoice){
            		finalViewHolder.ibCheck.setImageResource(R.drawable.btn_more_unchecked_n);
            		item.isChoice = false;
            		
    			}else{
    				// Example: with hc = [a, b, c] and b checked, tapping c walks the group and
    				// sets a and b to false and c to true. Each id in hc must match an item in
    				// dataList, since a miss makes indexOf return -1 and get throws.
    				if(hc!=null&&hc.contains(item.index)){
    					for(int i=0;i<hc.size();i++){
    						if(hc.get(i).equals(item.index)){
    							finalViewHolder.ibCheck.setImageResource(R.drawable.btn_more_checked_n);
    	            			item.isChoice = true;
    						}else{
    							dataList.get(dataList.indexOf(new ChoiceItem(hc.get(i)))).isChoice = false;
    						}
    					}
    				}else{
    					finalViewHolder.ibCheck.setImageResource(R.drawable.btn_more_checked_n);
            			item.isChoice = true;
    				}
    				// Needed because other rows in the group may have been unchecked; only the
    				// tapped row's icon was set directly.
    				notifyDataSetChanged();
    			}
            }
        });
        return convertView;
	}
	
	public static class ViewHolder {
		public TextView tvName;
        public ImageView ibCheck;
    }
	
	/**
	 * Adds each checked item, in list order, to the activity's result object.
	 */
	public void setValue(){
    	for(ChoiceItem item: dataList){
			if(item.isChoice){
				baseActivity.getResult().addResult(item);
			}
		}
    }

}
