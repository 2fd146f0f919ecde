/*
 * Binds a list of ChoiceItem entries to checkbox rows and flips each item's isChoice flag on tap,
 * then redraws the list from those flags. Taps follow two extra rules. Items whose index is listed
 * in fx are switched on or off together. Checking an item also unchecks every item that its hc
 * relation entry names. setValue later copies the checked items into the owning activity's result.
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
import com.app.tanklib.model.sf.SFRelationVo;

import java.util.ArrayList;
import java.util.List;

public class MulChoiceAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the click handlers change the same ChoiceItem objects the
	 * caller passed in.
	 */
	public List<ChoiceItem> dataList;
	public LayoutInflater mLayoutInflater;//视图容器
	public int index;
	/**
	 * Ids of items that switch as one group: tapping any of them gives all of them the same new
	 * state.
	 */
	public ArrayList<String> fx;//互斥选项
	/**
	 * Relation entries found by item index; when an item is checked, each id in its entry's
	 * relationIds is unchecked.
	 */
	public ArrayList<SFRelationVo> hc;
	public AbsMulChoiceActivity baseActivity;
	public MulChoiceAdapter(AbsMulChoiceActivity baseActivity,ArrayList<ChoiceItem> choiceItem,ArrayList<SFRelationVo> hc,ArrayList<String> fx){
		this.baseActivity = baseActivity;
		this.dataList = choiceItem;
		this.hc = hc;
		this.fx = fx;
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
		MulChoiceAdapter.ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MulChoiceAdapter.ViewHolder();
            // 获取components布局声明
            convertView=mLayoutInflater.inflate(R.layout.item_multiplechoice, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ibCheck = (ImageView) convertView.findViewById(R.id.ib_check);
           
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (MulChoiceAdapter.ViewHolder) convertView.getTag();
        }
		final ChoiceItem item = dataList.get(position);
		viewHolder.tvName.setText(item.itemName);
		viewHolder.ibCheck.setImageResource(item.isChoice?R.drawable.btn_more_checked_n:R.drawable.btn_more_unchecked_n);
		
		 final MulChoiceAdapter.ViewHolder finalViewHolder = viewHolder;
		// 点击
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(item.isChoice){
            		// Example: with fx = [a, b] and both checked, tapping a sets a and b to false.
            		// Each id in fx must match an item in dataList: a miss makes indexOf return
            		// -1, and get(-1) throws.
            		if(fx!=null&&fx.contains(item.index)){
            			//互斥选项
            			for(String str:fx){
            				dataList.get(dataList.indexOf(new ChoiceItem(str))).isChoice = false;
            			}
            		}else{
            			finalViewHolder.ibCheck.setImageResource(R.drawable.btn_more_unchecked_n);
        				item.isChoice = false;
            		}
    				
            		
            		
    			}else{
    				if(fx!=null&&fx.contains(item.index)){
    					//互斥选项
    					for(String str:fx){
    						dataList.get(dataList.indexOf(new ChoiceItem(str))).isChoice = true;
            			}
    				}else{
    					finalViewHolder.ibCheck.setImageResource(R.drawable.btn_more_unchecked_n);
        				item.isChoice = true;
    				}
    				
    				
    				//关联选项的处理
    				SFRelationVo vo = new SFRelationVo(item.index);
    				if(hc != null && hc.contains(vo)){
    					//关联选项存在
    					ArrayList<String> itemIds = hc.get(hc.indexOf(vo)).relationIds;
    					if(itemIds != null && itemIds.size() > 0){
    						for(int i=0; i<itemIds.size(); i++){
    							//有关联选项重置
    							dataList.get(dataList.indexOf(new ChoiceItem(itemIds.get(i)))).isChoice = false;
    						}
    					}
    					
    				}else{
    					finalViewHolder.ibCheck.setImageResource(R.drawable.btn_more_checked_n);
        				item.isChoice = true;
    				}
    				
    			}
            	// Redraws all rows so that every item changed above shows its new icon, not only
            	// the tapped one.
            	notifyDataSetChanged();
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
