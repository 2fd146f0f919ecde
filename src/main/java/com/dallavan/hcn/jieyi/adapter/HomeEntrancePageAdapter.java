/*
 * Shows the home page's app entrances as square icons in a paged RecyclerView and lets the user
 * reorder them by dragging. The ItemTouchHelperAdapter callbacks enlarge the held item, move it in
 * the list, store the new order through LocalDataUtil and shrink it again. Each item view carries
 * its image resource id as a tag, and the click listener hands that id to the PageRecyclerView
 * callback.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.ModelHomeEntrance;
import com.dallavan.hcn.jieyi.util.DisplayUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.view.PageRecyclerView;

import java.util.List;

/**
 * 描述：首页支持拖拽的应用入口适配器
 */
public class HomeEntrancePageAdapter extends RecyclerView.Adapter<HomeEntrancePageAdapter.EntranceViewHolder> implements ItemTouchHelperAdapter {

    public List<ModelHomeEntrance> entrances = null;//应用入口列表
    public PageRecyclerView.CallBack callBack = null;//分页视图回调
    public int itemWidth = 0;//应用图标的宽度
    /**
     * Taken from entrances.size() once in the constructor. Drag moves keep the size the same, but
     * items added to the list later are not counted.
     */
    public int itemCount = 0;//应用入口的数量
    public Context context;

    /**
     * entrances must be non-null, since its size is read immediately.
     */
    public HomeEntrancePageAdapter(Context context, List<ModelHomeEntrance> entrances, PageRecyclerView.CallBack callBack) {
        this.context = context;
        this.entrances = entrances;
        this.callBack = callBack;
        itemCount = this.entrances.size();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(EntranceViewHolder holder, int position) {
        ModelHomeEntrance entrance = entrances.get(position);
        holder.nameView.setText(entrance.getName());
        holder.imageView.setImageResource(entrance.getImage());

        // A null color restores the holder's original text colors; without this, a recycled holder
        // would keep the color of the entrance it last showed.
        if (entrance.getColor() != null)
            holder.nameView.setTextColor(entrance.getColor().intValue());
        else
            holder.nameView.setTextColor(holder.defaultNameColors);
        holder.itemView.setTag(entrance.getImage());

        setItemClickListener(holder);
    }

    /**
     * The icon width is computed once, on the first holder, and then reused: if getScreenWidth
     * returns 1080 and dip2px returns 60, the width is (1080-60)/4 = 255.
     */
    @Override
    public EntranceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //处理入口图标的宽度
        if (itemWidth <= 0)
            itemWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 20.0f)) / 4;

        //创建ViewHolder
        EntranceViewHolder viewHolder = new EntranceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_entrance, parent, false));
        viewHolder.itemView.measure(0, 0);
        // Width and height are both set to itemWidth, so every entrance cell is square.
        viewHolder.itemView.getLayoutParams().width = itemWidth;
        viewHolder.itemView.getLayoutParams().height = itemWidth;

        return viewHolder;
    }

    /**
     * 完成拖拽后的回调接口
     */
    @Override
    public void onItemClear(RecyclerView.ViewHolder myViewHolder) {
        myViewHolder.itemView.setScaleX(1.0f);
        myViewHolder.itemView.setScaleY(1.0f);
    }

    /**
     * 开始拖拽后的回调接口
     */
    @Override
    public void onItemSelected(RecyclerView.ViewHolder myViewHolder) {
        myViewHolder.itemView.setScaleX(1.2f);
        myViewHolder.itemView.setScaleY(1.2f);
    }

    /**
     * 拖拽回调接口
     */
    @Override
    public void onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder desHolder) {
        // Positions are read from the holders at the moment of the move. For example, moving 0 to
        // 2 in [A,B,C] removes A and inserts it at index 2, giving [B,C,A].
        int srcPosition = srcHolder.getAdapterPosition();
        int desPosition = desHolder.getAdapterPosition();

        // Moves, then saves the new order under "entrances", then notifies. This keeps the stored
        // order equal to what is displayed after each step.
        if (srcPosition < entrances.size() && desPosition < entrances.size()) {
            LogUtil.log("morgan->", srcPosition + "-->" + desPosition);
            entrances.add(desPosition, entrances.remove(srcPosition));
            LocalDataUtil.getInstance().saveList("entrances", entrances);
            notifyItemMoved(srcPosition, desPosition);
        }
        // Resets the dragged item to scale 1.0 after every move call, whether or not the positions
        // were in range.
        onItemClear(srcHolder);
    }

    /**
     * 设置入口的点击事件监听者
     */
    public final void setItemClickListener(final EntranceViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in onBindViewHolder is unboxed as an Integer, and callBack must be
                // non-null.
                callBack.onItemClick(v, (Integer) v.getTag());
            }
        });
    }

    /**
     * 描述：分页中的RecyclerView的ViewHolder
     */
    class EntranceViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        /**
         * Captured from the freshly inflated layout, before any entrance color is applied.
         */
        public ColorStateList defaultNameColors;

        public EntranceViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.entrance_image);
            nameView = (TextView) itemView.findViewById(R.id.entrance_name);
            defaultNameColors = nameView.getTextColors();
        }
    }
}
