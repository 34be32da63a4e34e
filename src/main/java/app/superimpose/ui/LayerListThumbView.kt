/*
 * Shows one row of the layer list: a thumbnail sized to fit a 60dp box, plus two buttons. Its
 * layer number is passed on to the inner thumbnail view. The row's position counts from the end of
 * the parent list. A thumbnail can come straight from a bitmap, or from a layer's displayed image,
 * which is copied and downscaled first.
 */
package app.superimpose.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import com.dalnotix.superimpose.EditableImageView
import com.dalnotix.superimpose.LayerImageView
import com.dalnotix.superimpose.LayerListRecyclerView
import com.dalnotix.superimpose.LayerThumbImageView
import com.dalnotix.superimpose.R
import app.superimpose.ui.ThumbUtils.dpToPx
import app.superimpose.ui.ThumbUtils.resize
import kotlinx.coroutines.runBlocking

class LayerListThumbView(context: Context) : LinearLayoutCompat(context, null), View.OnTouchListener {
        /**
         * The setter forwards the number to imageView, so imageView must already be inflated,
         * which init guarantees.
         */
        var layerNumber: Int = 0
                set(value) {
                        field = value
                        imageView.setLayerNumber(value)
                }
        lateinit var imageView: LayerThumbImageView
        lateinit var imageViewContainer: FrameLayout
        lateinit var dragButton: ImageButton
        lateinit var tmpButton: ImageButton
        @JvmField var select = false
        /**
         * This works out to actualChildCount minus the row's index. For example, with 5 children,
         * index 0 gives 5 and index 4 gives 1. The parent must be a LayerListRecyclerView, or the
         * cast throws.
         */
        val orderNumber: Int get() {
                val baseView = parent as LayerListRecyclerView
                return baseView.actualChildCount + 1 - 1 - baseView.indexOfChild(this)
        }
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                        }
                        MotionEvent.ACTION_UP -> {
                        }
                }
                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false
        }
        init {
                isLongClickable = false
                setWillNotDraw(false)
                val view = LayoutInflater.from(this.context).inflate(R.layout.layer_list_thumnail, this)
                imageView = view.findViewById(R.id.LayerListThumbImage)
                imageViewContainer = view.findViewById(R.id.LayerListThumbImageContainer)
                dragButton =  findViewById(R.id.LayerListThumbDragButton)
                tmpButton =  findViewById(R.id.LayerListThumbTmpButton)
        }

        fun setThumbImage(originLayerImageView: LayerImageView) {
                var bitmap: Bitmap? = null
                // runBlocking waits on the calling thread until the copy and resize finish.
                runBlocking {
                        val view = originLayerImageView.findViewById<EditableImageView>(R.id.imageView)
                        // The displayed bitmap is copied as immutable ARGB_8888, so the resize
                        // does not touch the layer's own bitmap.
                        val originImage = view.displayedBitmap.copy(Bitmap.Config.ARGB_8888, false)
                        bitmap = resize(originImage, dpToPx(60))
                }
                setThumbImage(bitmap!!)
        }
        /**
         * The longer side is set to 60dp and the shorter side is scaled to keep the aspect ratio.
         * For example, if 60dp is 150px, a 200x100 bitmap gets 150x75 and a 100x200 bitmap gets
         * 75x150. The fractional part is dropped.
         */
        fun setThumbImage(bitmap: Bitmap) {
                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height
                val layoutParams = imageView.layoutParams
                if (bitmapWidth >= bitmapHeight) {
                        val heightRate = bitmapHeight.toFloat() / bitmapWidth.toFloat()
                        val height = heightRate * dpToPx(60).toFloat()
                        layoutParams.width = dpToPx(60)
                        layoutParams.height = height.toInt()
                } else {
                        val widthRate = bitmapWidth.toFloat() / bitmapHeight.toFloat()
                        val width = widthRate * dpToPx(60).toFloat()
                        layoutParams.height = dpToPx(60)
                        layoutParams.width = width.toInt()
                }
                imageView.layoutParams = layoutParams
                imageView.setImageBitmap(bitmap)
        }
}
