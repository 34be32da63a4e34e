/*
 * Vertical list of layer thumbnails backed by LayerListAdapter.layers, position 0 being the top
 * layer and the last position the background. insertThumbnail and changeThumbnail build 60 dp
 * thumbnails from a layer's displayed bitmap, and a layer's position is derived from its
 * orderNumber as actualChildCount - orderNumber. The highlighted row is the adapter's selected
 * position, which clearLayers resets to null.
 */
package com.dalnotix.superimpose

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.superimpose.ui.LayerItem
import app.superimpose.ui.LayerListAdapter
import app.superimpose.ui.LayerListThumbView
import app.superimpose.ui.ThumbUtils

import kotlinx.coroutines.runBlocking

class LayerListRecyclerView(context: Context, attr: AttributeSet?) : RecyclerView(context, attr) {
    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * Returns the count of the layerThumbViews contained in the LayerListRecyclerView
     */
    val actualChildCount: Int get() {
        val layerListAdapter = adapter as LayerListAdapter
        // Index of the last position, -1 when empty: 4 items give 3.
        return layerListAdapter.itemCount - 1
    }

    /**
     * Returns the layer number of the selected layerThumbView, or null if none is selected.
     */
    fun getSelectedNumber(): Int? {
        val itemCount = actualChildCount
        var i = 0
        if (itemCount >= 0) { //If there are any
            do {
                val childView = getChildAt(i) as LayerListThumbView
                if (childView.select) {
                    return childView.layerNumber
                }
                if (i == itemCount) return null
                i++
            } while (true)
        } else {
            return null
        }
    }

    /**
     * Insert the thumbnail of new layer location 0
     */
    fun insertThumbnail(layerImageView: LayerImageView) {
        val layerListAdapter = adapter as LayerListAdapter
        val layerNumber = layerImageView.orderNumber
        val displayedBitmap = layerImageView.findViewById<EditableImageView>(R.id.imageView).displayedBitmap
        val thumbnail = ThumbUtils.resize(displayedBitmap.copy(Bitmap.Config.ARGB_8888, false), ThumbUtils.dpToPx(60))
        // New rows always go to position 0, the top of the stack.
        layerListAdapter.layers.add(0, LayerItem(layerNumber, thumbnail))
        layerListAdapter.notifyItemRangeInserted(0, 1)
    }

    fun changeThumbnail(layerImageView: LayerImageView) {
        val layerNumber = layerImageView.orderNumber
        // E.g. 4 items and orderNumber 0 (the background) give position 3.
        val position = actualChildCount - layerNumber
        // runBlocking runs the block on the calling thread and returns its thumbnail.
        val thumbnail = runBlocking {
            val displayedBitmap =
                layerImageView.findViewById<EditableImageView>(R.id.imageView).displayedBitmap
            ThumbUtils.resize(displayedBitmap.copy(Bitmap.Config.ARGB_8888, false), ThumbUtils.dpToPx(60))
        }
        val layerListAdapter = adapter as LayerListAdapter
        layerListAdapter.layers[position] = LayerItem(layerNumber, thumbnail)
        layerListAdapter.notifyItemRangeChanged(position, 1)
    }

    fun clearLayers() {
        val layerListAdapter = adapter as LayerListAdapter
        layerListAdapter.setSelectedPosition(null)
    }


}
