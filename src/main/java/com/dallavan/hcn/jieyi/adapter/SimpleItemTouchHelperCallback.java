/*
 * Drives drag reordering of RecyclerView items. ItemTouchHelper asks this callback which gestures
 * are allowed, and each drag step, pick-up and release is forwarded to the held
 * ItemTouchHelperAdapter through onItemMove, onItemSelected and onItemClear. Only long-press
 * dragging is enabled: swiping is off both in the flags and in isItemViewSwipeEnabled, so onSwiped
 * has nothing to handle.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every move, selection and clear event; it is set once in the constructor and is
     * public, so callers can replace it.
     */
    public ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * card的操作方向
     * makeMovementFlags 可以一次绑定两个flag
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        /**
         * 拖拽或者滑动的操作方向（上下左右）
         */
        return makeMovementFlags(
                //dragFlags
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                //swipeFlags
                0);
    }

    /**
     * item是否支持长按拖拽
     */
    @Override
    public boolean isLongPressDragEnabled() {
        // Returning true lets a long press start a drag without the host calling startDrag itself.
        return true;
    }

    /**
     * item是否支持滑动
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        // With swiping off here and zero swipe flags, onSwiped is never reached by a gesture.
        return false;
    }

    /**
     * ItemTouchHelper的回调接口，手指拖拽引起item位置状态改变
     * 提醒我们，当拖拽了item，并且成功的交换了2个item位置后，我们
     * 需要刷新界面，并且把数据同步到我们的数据集合中去
     * 如果onMove()选择返回true，表示我们已经处理了交换
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // 移动的回调接口，在数据交换好后，进行页面更新
        //不同的ViewHolder间拖动
        adapter.onItemMove(viewHolder, target);
        // True tells ItemTouchHelper the move was applied, so it keeps tracking from the target's
        // position; the return does not depend on what onItemMove did.
        return true;
    }

    /**
     * 手指滑动完被删除的时候的回调
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }


    /**
     * 选中状态的改变的回调（拖动选中或者滑动选中）
     *
     * @param viewHolder     当前操作的viewHodler
     * @param actionState    活动状态类型
     *                       ItemTouchHelper.ACTION_STATE_IDLE  默认（静止）状态
     *                       ItemTouchHelper.ACTION_STATE_SWIPE 滑动中状态
     *                       ItemTouchHelper.ACTION_STATE_DRAG  拖动中状态
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The superclass runs first, and the adapter hears only about drag or swipe starts; the
        // idle state at release is handled through clearView instead.
        super.onSelectedChanged(viewHolder, actionState);
        //actionState == ItemTouchHelper.ACTION_STATE_DRAG 和 ItemTouchHelper.ACTION_STATE_SWIPE
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            this.adapter.onItemSelected(viewHolder);
        }
    }

    /**
     * 动画执行结束后的回调
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The default reset of the released view's state runs before the adapter is told about the
        // clear.
        super.clearView(recyclerView, viewHolder);
        // onItemClear runs only when recyclerView.isComputingLayout() returns false. Otherwise the clear is
        // dropped for this item.
        if (!recyclerView.isComputingLayout()) {
            this.adapter.onItemClear(viewHolder);
        }
    }

}
