/*
 * Lets the user reorder the layer list by dragging, and reports each finished drag to the edit
 * activity. The row for layer number 0 cannot move. No row may be dropped onto the last position.
 * Each accepted move reorders the adapter's layers list to match the displayed rows.
 */
package app.superimpose.ui

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.superimpose.EditActivity

class LayerDragCallback(val activity: EditActivity, dragDirs: Int, swipeDirs: Int) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // clearView runs once the dragged row is released, so the activity sees the list in its
        // final order.
        activity.onLayerItemMoved(viewHolder as LayerListAdapter.LayerViewHolder)
    }
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val backgroundItem = (viewHolder as LayerListAdapter.LayerViewHolder).thumbView
        // Returning 0 gives the row with layer number 0 no drag or swipe movement at all.
        if (backgroundItem.layerNumber == 0) {
            return 0
        }

        val dragFlag = getDragDirs(recyclerView, viewHolder)
        val swipeFlag = getSwipeDirs(recyclerView, viewHolder)
        // drag flags in the top byte, swipe flags in the middle byte, both in the idle byte
        return (dragFlag shl 16) or (((swipeFlag or dragFlag) shl 0) or (swipeFlag shl 8))
    }
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition

        val adapter = activity.getLayerListView().adapter as LayerListAdapter
        // The last position is never a valid target. For example, with 4 layers, a drop onto
        // position 3 is refused.
        if (toPosition == adapter.layers.size - 1) {
            return false
        }

        // The moved row's layer number is recorded only when no layer is already selected.
        if (activity.selectedLayerNumber == null) {
            activity.selectedLayerNumber = (activity.getLayerListView().adapter!! as LayerListAdapter).layers[fromPosition].layerNumber
        }
        activity.getLayerListView().adapter!!.notifyItemMoved(fromPosition, toPosition)
        val data = adapter.layers.get(fromPosition)
        // The entry is removed and then reinserted at the target, so the rows in between shift by
        // one.
        adapter.layers.removeAt(fromPosition)
        adapter.layers.add(toPosition, data)
        return true
    }
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
