/*
 * Shows function entrances in a RecyclerView as an icon plus a name. Clicking a row reports the
 * entrance's image resource id and the clicked view to the onListener given through setListener.
 * setEntrances swaps in the caller's list itself and redraws every row.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.ModelHomeEntrance;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 功能入口类型适配器
 */
public class FunctionEntranceAdapter extends RecyclerView.Adapter<FunctionEntranceAdapter.MyViewHolder> {
    public List<ModelHomeEntrance> entrances = new ArrayList<>();
    /**
     * Must be set before any row is clicked, because the click handler calls it without a null
     * check.
     */
    public onListener listener;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function_entrance, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.nameView.setText(entrances.get(position).getName());
        holder.imageView.setImageResource(entrances.get(position).getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is the image resource id, not the row position, so listeners
                // tell entrances apart by their icon.
                listener.onItemClick(entrances.get(position).getImage(),v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return entrances.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.entrance_name);
            imageView = (ImageView) itemView.findViewById(R.id.entrance_image);

        }
    }

    /**
     * The list is stored by reference rather than copied, and a null argument makes getItemCount
     * fail.
     */
    public void setEntrances(List<ModelHomeEntrance> entrances) {
        this.entrances = entrances;
        notifyDataSetChanged();
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }


    public interface onListener {
        void onItemClick(int pos,View v);
    }
}
