/*
 * Lets the user stretch the selected layer vertically by dragging a scale handle. On touch-down it
 * records the layer's transformed points, its scaled height and a start rectangle, and centres the
 * handle on point 6. Each move sets the layer's height from the finger's distance to point 4,
 * within the layer's scale limits. It then adjusts y to keep the layer centred, repositions the
 * controllers and resizes the matching thumbnail in the layer list. Release shows the controllers
 * again.
 */
package app.superimpose.ui

import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.dalnotix.superimpose.EditActivity

class VerticalScaleTouchListener(val editActivity: EditActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        with(editActivity) {
            when (v) {
                verticalScaleView -> {
                    // A null event is consumed without changing anything.
                    if (event == null) {
                        return true
                    }
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // A layer must be selected here; the !! throws otherwise.
                            val l = selectedLayer!!

                            // With the handle unrotated, its left plus event.x in ACTION_MOVE
                            // gives a position in the parent's coordinates.
                            verticalScaleView!!.rotation = 0F
                            val tmpP = l.getTransformedPoints()
                            // These points are kept for the whole drag, so every move measures
                            // against the touch-down geometry.
                            l.touchStartPoints = tmpP

                            l.offsetValue = l.layoutParams.height * l.scaleY
                            // With a rectOnParent height of 400 and offsetValue 100, offY is 100,
                            // so startRect trims 100 from top and bottom.
                            val offY = (l.rectOnParent.height()) / 2 - l.offsetValue
                            l.startRect = RectF(
                                l.rectOnParent.left,
                                l.rectOnParent.top + offY,
                                l.rectOnParent.right,
                                l.rectOnParent.bottom - offY
                            )
                            // Only one 360 is subtracted, so 370 becomes 10.
                            l.startRotation = if (l.rotation >= 360) {
                                (l.rotation - 360)
                            } else {
                                l.rotation
                            }
                            l.startScale = l.scaleX

                            val params = FrameLayout.LayoutParams(90, 90)
                            val centerX = tmpP[6].x.toInt()
                            val centerY = tmpP[6].y.toInt()

                            // The 90-pixel handle is centred on point 6 by shifting its margins
                            // back by half its size.
                            params.leftMargin = centerX - 45
                            params.topMargin = centerY - 45

                            verticalScaleView!!.layoutParams = params

                        }
                        MotionEvent.ACTION_MOVE -> {
                            // The event coordinates are relative to the handle, so the handle
                            // position is added to them.
                            val x =
                                verticalScaleView!!.left + event.x
                            val y =
                                verticalScaleView!!.top + event.y
                            val l = selectedLayer!!

                            val startDistance =
                                Math.hypot(
                                    (l.touchStartPoints[6].x - l.touchStartPoints[4].x).toDouble(),
                                    (l.touchStartPoints[6].y - l.touchStartPoints[4].y).toDouble()
                                )
                            val fingerDistance =
                                Math.hypot(
                                    (x - l.touchStartPoints[4].x).toDouble(),
                                    (y - l.touchStartPoints[4].y).toDouble()
                                )
                            // The ratio compares the finger's distance from point 4 with point 6's
                            // distance from point 4 at touch-down; 150 over 100 gives 1.5.
                            val ratio = fingerDistance / startDistance
                            // Outside the limits the layer keeps its size, but the controllers and
                            // thumbnail below are still updated.
                            if (selectedLayer!!.limitScaleMin <= ratio && ratio <= selectedLayer!!.limitScaleMax) {
                                val layer = selectedLayer!!

                                // With offsetValue 100, fingerDistance 150 and scaleY 1, height is
                                // 300 and shift is 50, so y moves up by 50 from bounds.top.
                                val height = fingerDistance.toFloat() * 2 / layer.scaleY
                                val shift = (height - 2 * layer.offsetValue) / 2
                                val params = layer.layoutParams
                                params.height = height.toInt()
                                layer.layoutParams = params
                                // 회전 시에 축 유지를 위한 y튜닝
                                layer.y = layer.startRect.top - shift.toFloat()
                            }
                            // On every move the controllers are hidden, then repositioned for the
                            // layer's current size.
                            hideScaleRotateControllers(null)
                            updateControllerPositions(selectedLayer!!, mControllersArea, null)
                            val listView = this.layerListView
                            val selectedLayer = this.selectedLayer!!
                            val selectedLayerPosition = selectedLayer.orderNumber
                            // Thumbnails are counted from the end of the list, so a layer with
                            // orderNumber n maps to child actualChildCount minus n.
                            val thumViewPosition =
                                listView.actualChildCount -selectedLayerPosition
                            val hwr = selectedLayer.height.toFloat() / selectedLayer.width

                            val thumbView =
                                listView.getChildAt(thumViewPosition) as LayerListThumbView
                            val imageP = thumbView.imageView.layoutParams

                            // With an image width of 40 and hwr 2, the height would be 80, but it
                            // is capped at ThumbUtils.dpToPx(60).
                            val tempWidth = imageP.width * hwr
                            imageP.height = (if (tempWidth > ThumbUtils.dpToPx(60)) {
                                ThumbUtils.dpToPx(60)
                            } else {
                                tempWidth
                            }
                                    .toInt())
                            thumbView.imageView.layoutParams = imageP
                        }

                        MotionEvent.ACTION_UP -> {
                            // Release brings back the controllers hidden during the moves.
                            showControllers()

                        }
                    }
                }
            }
            // Every touch is consumed, including touches on views other than verticalScaleView.
            return true
        }
    }
}
