package com.dallavan.hcn.jieyi.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * 描述：处理拖拽事件的RecyclerView适配器
 */

public interface ItemTouchHelperAdapter {
    //交换item
    void onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder desHolder);
    //完成拖拽
    void onItemClear(RecyclerView.ViewHolder myViewHolder);
    //开始拖拽
    void onItemSelected(RecyclerView.ViewHolder myViewHolder);
}
