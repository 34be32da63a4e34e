package app.superimpose.ui

import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.superimpose.EditActivity
import com.dalnotix.superimpose.LayerListAdapter

class LayerDragCallback(val activity: EditActivity, dragDirs: Int, swipeDirs: Int) : l.t.b.n_2.g(dragDirs, swipeDirs) {
    override fun a(recyclerView: RecyclerView, viewHolder: RecyclerView.b0) {
        super.a(recyclerView, viewHolder)
        activity.onLayerItemMoved(viewHolder as LayerListAdapter.LayerViewHolder)
    }
    override fun e(recyclerView: RecyclerView, viewHolder: RecyclerView.b0): Int {
        val backgroundItem = (viewHolder as LayerListAdapter.LayerViewHolder).thumbView
        // Layer 0 gets no flags, so it can never be dragged or swiped.
        if (backgroundItem.layerNumber == 0) {
            return 0
        }

        val dragFlag = e
        val swipeFlag = d_4
        // drag flags in the top byte, swipe flags in the middle byte, both in the idle byte
        return (dragFlag shl 16) or (((swipeFlag or dragFlag) shl 0) or (swipeFlag shl 8))
    }
    override fun h(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.b0,
        target: RecyclerView.b0
    ): Boolean {
        val fromPosition = viewHolder.f()
        val toPosition = target.f()

        val adapter = activity.layerListView.adapter as LayerListAdapter
        // A move onto the last position is refused, so no item can take the last slot.
        if (toPosition == adapter.layers.size - 1) {
            return false
        }

        // An existing selection is kept. The moved layer is only recorded when nothing is selected
        // yet.
        if (activity.selectedLayerNumber == null) {
            activity.selectedLayerNumber = (activity.layerListView.adapter!! as LayerListAdapter).layers[fromPosition].layerNumber
        }
        // Positions are passed on before the list is reordered, and the list is then changed to
        // match.
        activity.layerListView.adapter!!.e_2.c(fromPosition, toPosition)
        val data = adapter.layers.get(fromPosition)
        adapter.layers.removeAt(fromPosition)
        adapter.layers.add(toPosition, data)
        return true
    }
    override fun i(viewHolder: RecyclerView.b0, direction: Int) {
    }
}
