/*
 * Lets the user drag a handle to stretch the selected layer sideways in the editing activity. On
 * touch-down it records the layer's geometry. Each move then compares the finger's distance from a
 * reference point with the distance recorded at the start. If the ratio is within the layer's
 * scale limits, it resizes the layout width and moves x so the layer stays centred on the recorded
 * rectangle. It also repositions the controllers and resizes the layer's thumbnail in the layer
 * list.
 */
package app.superimpose.ui

import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.dalnotix.superimpose.EditActivity
import app.superimpose.ui.ThumbUtils.dpToPx
import kotlin.math.hypot

class HorizontalScaleTouchListener(val activity: EditActivity) : View.OnTouchListener {

    /**
     * Returns true in every branch, which consumes ACTION_DOWN so the handle keeps receiving MOVE
     * and UP for the gesture.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return when (v) {
            activity.horizontalScaleView -> {
                if (event != null) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            activity.horizontalScaleView!!.rotation = 0f
                            // Snapshot of the transformed points; every MOVE measures against this
                            // fixed copy rather than the live points.
                            activity.selectedLayer!!.touchStartPoints = activity.selectedLayer!!.transformedPoints
                            // On-screen width: with layout width 200 and scaleX 1.5, startWidth is
                            // 300.
                            activity.selectedLayer!!.startWidth = activity.selectedLayer!!.layoutParams.width.toFloat() * activity.selectedLayer!!.scaleX
                            // Inset applied to each side of rectOnParent: for a rect spanning
                            // 0..400 with startWidth 300, the inset is 200 - 300 = -100, so
                            // startRect spans -100..500.
                            val width = (activity.selectedLayer!!.rectOnParent.right - activity.selectedLayer!!.rectOnParent.left) / 2 - activity.selectedLayer!!.startWidth
                            activity.selectedLayer!!.startRect = RectF(
                                activity.selectedLayer!!.rectOnParent.left + width,
                                activity.selectedLayer!!.rectOnParent.top,
                                activity.selectedLayer!!.rectOnParent.right - width,
                                activity.selectedLayer!!.rectOnParent.bottom
                            )
                            // Only one turn is removed, so 370 becomes 10.
                            activity.selectedLayer!!.startRotation = if (activity.selectedLayer!!.rotation >= 360f) {
                                activity.selectedLayer!!.rotation - 360f
                            } else {
                                activity.selectedLayer!!.rotation
                            }
                            activity.selectedLayer!!.startScale = activity.selectedLayer!!.scaleX
                        }

                        MotionEvent.ACTION_UP -> {
                            activity.showControllers()
                        }

                        MotionEvent.ACTION_MOVE -> {
                            // タッチの動きに応じたスケーリングの処理
                            val x: Float = activity.horizontalScaleView!!.left + event.x
                            val y: Float = activity.horizontalScaleView!!.top + event.y
                            // 中心点からタッチ位置までの距離
                            val distance = hypot(
                                (x - activity.selectedLayer!!.touchStartPoints[4].x).toDouble(),
                                (y - activity.selectedLayer!!.touchStartPoints[4].y).toDouble()
                            )
                            // タッチ開始時の中心点と基準点の距離
                            val originalDistance = hypot(
                                (activity.selectedLayer!!.touchStartPoints[5].x - activity.selectedLayer!!.touchStartPoints[4].x).toDouble(),
                                (activity.selectedLayer!!.touchStartPoints[5].y - activity.selectedLayer!!.touchStartPoints[4].y).toDouble()
                            )
                            // Outside the allowed ratio the width is left unchanged, but the
                            // controller and thumbnail updates below still run.
                            if (activity.selectedLayer!!.limitScaleMin <= distance / originalDistance && distance / originalDistance <= activity.selectedLayer!!.limitScaleMax) {
                                // Layout width in unscaled units, chosen so half the on-screen
                                // width equals the finger distance: distance 150 at scaleX 1.5
                                // gives 200.
                                val newWidth: Float = distance.toFloat() * 2f / activity.selectedLayer!!.scaleX
                                // With newWidth 200 and startWidth 100, xOffset is 0 and x equals
                                // startRect.left.
                                val xOffset: Float = (newWidth - 2 * activity.selectedLayer!!.startWidth) / 2
                                val params: ViewGroup.LayoutParams? = activity.selectedLayer!!.layoutParams
                                params!!.width = newWidth.toInt()
                                // Assigning the params back requests a new layout so the width
                                // change takes effect.
                                activity.selectedLayer!!.layoutParams = params
                                activity.selectedLayer!!.x = activity.selectedLayer!!.startRect.left - xOffset
                            }
                            // UIの更新
                            activity.hideScaleRotateControllers(null)
                            activity.updateControllerPositions(
                                activity.selectedLayer!!,
                                activity.mControllersArea!!,
                                null
                            )
                            // Thumbnails are stored in reverse layer order: with 5 children,
                            // orderNumber 1 maps to index 4.
                            val viewIndex: Int = activity.layerListView!!.actualChildCount - activity.selectedLayer!!.orderNumber
                            // width and height are the last laid-out size, which can lag the
                            // params just set until the next layout pass.
                            val aspect = activity.selectedLayer!!.width.toFloat() / activity.selectedLayer!!.height.toFloat()
                            val box = activity.layerListView!!.getChildAt(viewIndex) as LayerListThumbView
                            val imageViewParams: ViewGroup.LayoutParams? = box.imageView.layoutParams
                            var newImageWidth: Float = imageViewParams!!.height * aspect
                            // The thumbnail keeps its height and follows the layer's aspect ratio,
                            // but its width is capped at 60dp.
                            if (newImageWidth > dpToPx(60)) {
                                newImageWidth = dpToPx(60).toFloat()
                            }
                            imageViewParams.width = newImageWidth.toInt()
                            box.imageView.layoutParams = imageViewParams
                        }

                        else -> {}
                    }
                }
                true
            }

            else -> {
                true
            }
        }
    }
}
