/*
 * Adapts the list in items to RecyclerView rows. onCreateViewHolder inflates the subclass's
 * getLayoutId layout into a plain Holder, and onBindViewHolder hands the row view, its position
 * and its item to the subclass's bindView. Clicks reach onItemClickListener only from rows whose
 * bindView called bindItemClick. clear, addAll and remove change items and then call
 * notifyDataSetChanged, so the whole list redraws.
 */
package com.ralvomex.ylibs.core.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevan.hlmodule.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. A subclass names the row layout and binds each row;
 * rows that call bindItemClick pass their clicks to the listener set with setOnItemClickListener.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.Holder> {
    public Context context;
    /**
     * Public and mutable. Direct edits to it do not refresh the list until notifyDataSetChanged
     * runs, as it does in the mutators below.
     */
    public List<T> items = new ArrayList<T>();
    /**
     * May stay null. bindItemClick reads it at click time, so a listener set after rows were bound
     * still receives their clicks.
     */
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Object item, int position);
    }

    /**
     * Keeps no view references, so binding always works on itemView directly.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutId();

    public abstract void bindView(View convertView, int position, T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the row unattached and uses parent only for its layout params,
        // because RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // RecyclerView asks only for positions from 0 to getItemCount() - 1, so items.get stays in
        // range while items matches the last notify.
        bindView(holder.itemView, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Context getContext() {
        return context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Sets text on the TextView id inside convertView.
     */
    public void setText(View convertView, int id, String text) {
        TextView textView = ViewHolder.get(convertView, id);
        textView.setText(text);
    }

    /**
     * A click on view reports item and position to the item click listener.
     */
    public void bindItemClick(View view, final T item, final int position) {
        // Replaces any earlier click listener on the view. item and position are fixed at bind
        // time, so each rebind installs fresh ones.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, item, position);
                }
            }
        });
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes the first equal item only. When no item is equal the list is unchanged, but it
        // still notifies.
        items.remove(item);
        notifyDataSetChanged();
    }
}
