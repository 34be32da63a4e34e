package app.superimpose.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.dalnotix.superimpose.CutActivity
import com.dalnotix.superimpose.CuttingFrameLayout
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sqrt

/**
 * Receives touch callbacks for the cut screen. One finger runs the current tool. A second finger
 * turns the gesture into a pinch that scales and moves targetLayerView. enabled is false for a
 * gesture that began on the params panel, and scaling stays true until onUp resets it.
 */
class CutTouchHandler(private val activity: CutActivity) : CuttingFrameLayout.TouchActionListener {
    private var enabled = true
    private var scaling = false


    override fun onPointerDown(view: View, event: MotionEvent) {
        val pointerIndex = event.actionIndex
        val pid = event.getPointerId(pointerIndex)
        activity.selectedIndices.add(pid)
        when {
            event.pointerCount == 2 && enabled -> {
                val target = activity.mainImageView!!
                // Puts back the bitmap saved when the first finger went down, so any edits the
                // first finger made before the pinch began are discarded.
                target.cuttingView.setCurrentBitmap(activity.cachedBitmap)
                // cachedValue is the pointer id of the first finger. findPointerIndex turns it
                // into this event's index, and the other finger is whichever of index 0 or 1 is
                // left.
                val firstCaptureId = event.findPointerIndex(activity.cachedValue!!)
                val otherId = if (firstCaptureId == 0) 1 else 0
                scaling = true
                activity.endPoint = PointF(
                    event.getX(firstCaptureId),
                    event.getY(firstCaptureId)
                )

                // Scale at pinch start. onMove multiplies it by the ratio of finger distances.
                target.scaleFactor = target.getScaleX()
                val secondX = event.getX(otherId)
                val secondY = event.getY(otherId)
                // save touch x and y at down
                activity.downTouchX = target.getX()
                activity.downTouchY = target.getY()
                // Midpoint of the two fingers. For example, fingers at (100,200) and (300,240)
                // give (200,220).
                activity.lastPoint = PointF(
                    min(activity.endPoint.x, secondX) + ((abs(activity.endPoint.x - secondX)) / 2),
                    min(activity.endPoint.y, secondY) + ((abs(activity.endPoint.y - secondY)) / 2)
                )
                activity.startPoint = target.getCenterPositionOnParent()

                // last distance between 2 points
                activity.lastTouchX = sqrt(
                    (event.getX(firstCaptureId) - secondX).pow(2) +
                            (event.getY(firstCaptureId) - secondY).pow(2)
                )

                // Stops the drawing view from painting the pinch into the mask. onDown enables it
                // again.
                if (activity.cuttingMode == ToolMode.MODE_ERASER || activity.cuttingMode == ToolMode.MODE_REPAIR) {
                    activity.drawView?.setMDrawDisable(true)
                }

                val xCurrent = target.getX()
                val xGetLeft = target.getLeft()
            }
        }

    }

    override fun onMove(view: View, event: MotionEvent) {
        // Equal to getActionMasked(), because the masked value is already the low bits of
        // getAction().
        val action = event.getAction() and event.getActionMasked()

        if (action == MotionEvent.ACTION_MOVE) {
            val actionIndex = event.getAction()
            val target = activity.mainImageView!!
            if (target.bitmap != null && enabled) {
                // Get identifier of pointer performing action
                val pointerIndex = event.actionIndex
                val pid = event.getPointerId(pointerIndex)
                val rectOnParent = target.getRectOnParent()

                // keep the offset pointer and its center marker under the finger
                val secondCapture = activity.offsetPointer!!.width / 2
                val firstCapture = activity.centerPointer!!.width / 2
                activity.offsetPointer!!.left = event.x.toInt() - secondCapture
                activity.offsetPointer!!.top =
                    event.y.toInt() - secondCapture - activity.pointerOffset
                activity.offsetPointer!!.right =
                    activity.offsetPointer!!.left + secondCapture * 2
                activity.offsetPointer!!.bottom = activity.offsetPointer!!.top + secondCapture * 2
                activity.centerPointer!!.left =
                    secondCapture - firstCapture + activity.offsetPointer!!.left
                activity.centerPointer!!.top =
                    activity.offsetPointer!!.top + activity.pointerOffset
                activity.centerPointer!!.right =
                    activity.centerPointer!!.left + firstCapture * 2
                activity.centerPointer!!.bottom =
                    activity.centerPointer!!.top + firstCapture * 2
                // Touch position relative to the target's rect on the parent, in screen pixels.
                val point2 =
                    Point(
                        round(event.x - rectOnParent.left).toInt(),
                        round(event.y - rectOnParent.top).toInt()
                    )

                // if two fingers are touching, then we assume performing a scaling
                if (event.pointerCount == 2 && scaling) {
                    val firstCaptureId = event.findPointerIndex(activity.cachedValue!!)
                    // The first finger is not in this event, so this frame is skipped.
                    if (firstCaptureId == -1) {
                        return
                    }
                    val otherId = if (firstCaptureId != 0) 0 else 1
                    target.cuttingView.setCurrentBitmap(activity.cachedBitmap)
                    val xTouch = event.getX(otherId)
                    val yTouch = event.getY(otherId)
                    val secondX = event.getX(firstCaptureId)
                    val secondY = event.getY(firstCaptureId)

                    // lastTouchY holds the current distance between the fingers.
                    activity.lastTouchY = sqrt(
                        (secondX - xTouch).pow(2) +
                                (secondY - yTouch).pow(2)
                    )

                    // scale factor
                    val scaleFactor: Float =
                        (activity.lastTouchY) / (activity.lastTouchX)
                    // If the distance grows from 203.96 to 305.94, the ratio is 1.5, and a
                    // starting scale of 2 becomes 3.
                    val scaleX = scaleFactor * target.scaleFactor
                    val ratio: Float = abs(activity.startPoint.x - activity.lastPoint.x)
                    val ratio2: Float = abs(activity.startPoint.y - activity.lastPoint.y)

                    // Distance from the view centre to the pinch midpoint, times (ratio - 1). This
                    // is how far scaling about the centre would push the midpoint. Example: centre
                    // x 400, midpoint x 200, ratio 1.5 gives 100.
                    val a = abs(activity.startPoint.x - activity.lastPoint.x) * scaleFactor - ratio
                    val b = abs(activity.startPoint.y - activity.lastPoint.y) * scaleFactor - ratio2

                    // The midpoint lies on the side facing the centre, so the view is shifted back
                    // toward it. With the numbers above it moves +100 and the content under the
                    // pinch stays in place.
                    val scaleX2 = if (activity.startPoint.x - activity.lastPoint.x > 0) {
                        a
                    } else {
                        -a
                    }

                    val scaleY2 = if (activity.startPoint.y - activity.lastPoint.y > 0) {
                        b
                    } else {
                        -b
                    }

                    target.scale = scaleX
                    target.setScaleX(scaleX)
                    target.setScaleY(scaleX)

                    // First-finger drag since pinch start, plus the scale compensation.
                    val xCurrent =
                        (event.getX(firstCaptureId) - activity.endPoint.x + scaleX2)
                    val yCurrent =
                        (event.getY(firstCaptureId) - activity.endPoint.y + scaleY2)

                    // Position is computed from where the view was at pinch start, not added to
                    // each frame, so errors do not build up over move events.
                    target.setX((activity.downTouchX + xCurrent))
                    target.setY((activity.downTouchY + yCurrent))
                    // Pinch frames never reach the tool branches.
                    return
                }
                // After a pinch the remaining finger does nothing until onUp clears scaling.
                if (event.pointerCount == 1 && !scaling) {
                    // handle cutting and superimpose mode
                    val cuttingMode = target.cuttingView.mode
                    when (cuttingMode) {
                        ToolMode.MODE_ERASER -> {
                            val drawingView = activity.drawView!!
                            drawingView.handleTouch(event)
                            // Drawing is disabled while pinching and enabled only by the next
                            // onDown.
                            if (!drawingView.getMDrawDisable()) {
                                val rectOnParent = target.getRectOnParent()
                                // The target's area on the parent, truncated to whole pixels. It
                                // is used as the source region of the screen-sized mask.
                                val imageRect = Rect(
                                    rectOnParent.left.toInt(),
                                    rectOnParent.top.toInt(),
                                    rectOnParent.right.toInt(),
                                    rectOnParent.bottom.toInt()
                                )
                                val currentBitmap = target.cuttingView.workingBitmap
                                val maskBitmap = drawingView.getBitmap()
                                val scale = target.getScaleX()

                                // A new bitmap is built on every move event from the current
                                // image.
                                val maskedBitmap = Bitmap.createBitmap(
                                    currentBitmap.width,
                                    currentBitmap.height,
                                    Bitmap.Config.ARGB_8888
                                )
                                val canvas = Canvas()
                                canvas.setBitmap(maskedBitmap)
                                val paint = Paint()
                                paint.isFilterBitmap = true
                                canvas.drawBitmap(currentBitmap, 0f, 0f, paint)

                                // cut out the drawn area of the mask
                                paint.xfermode =
                                    PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                                // The imageRect part of the mask is stretched over the whole
                                // bitmap, so screen strokes land on the matching image pixels at
                                // any view scale.
                                canvas.drawBitmap(
                                    maskBitmap,
                                    imageRect,
                                    Rect(0, 0, currentBitmap.width, currentBitmap.height),
                                    paint
                                )
                                paint.xfermode = null
                                target.cuttingView.setCurrentBitmap(maskedBitmap)
                            }
                        }
                        ToolMode.MODE_SMARTERASER -> {
                            // map the touch point onto mask bitmap coordinates
                            val maskRatio = target.cuttingView.workingBitmap.width.toFloat() /
                                    (target.getScaleX() * target.getWidth().toFloat())
                            // y is moved up by pointerOffset so the stroke lands at the centre
                            // marker rather than under the finger.
                            target.cuttingView.runAsyncEdit(
                                round(point2.x * maskRatio).toInt(),
                                round((point2.y - activity.pointerOffset) * maskRatio).toInt(),
                                0,
                                activity.paramsLayout!!.paramSeekBar.value.toInt(),
                                false,
                                target.getScaleX()
                            )
                        }
                        ToolMode.MODE_REPAIR -> {
                            val drawingView = activity.drawView!!
                            drawingView.handleTouch(event)
                            if (!drawingView.getMDrawDisable()) {
                                val rectOnParent = target.getRectOnParent()
                                val imageRect = Rect(
                                    rectOnParent.left.toInt(),
                                    rectOnParent.top.toInt(),
                                    rectOnParent.right.toInt(),
                                    rectOnParent.bottom.toInt()
                                )
                                val baseLayoutRect = Rect(
                                    0,
                                    0,
                                    activity.baseLayoutArea.width,
                                    activity.baseLayoutArea.height
                                )
                                val currentBitmap = target.cuttingView.workingBitmap.copy(
                                    Bitmap.Config.ARGB_8888,
                                    true
                                )
                                val originalBitmap = target.cuttingView.originalBitmap
                                val maskBitmap = drawingView.getBitmap()
                                val scale = target.getScaleX()

                                // Create new bitmap based on parts of image that have been
                                // masked in previous draw operation
                                val maskedBitmap = Bitmap.createBitmap(
                                    originalBitmap.width,
                                    originalBitmap.height,
                                    Bitmap.Config.ARGB_8888
                                )
                                val canvas = Canvas()
                                // Original pixels per screen pixel. Example: original 2000 wide
                                // shown 500 wide gives 4.0.
                                val originalAreaScaleFactor: Float =
                                    originalBitmap.width.toFloat() / imageRect.width()
                                val editorAreaScaleFactor: Int =
                                    maskBitmap.width / baseLayoutRect.width()

                                canvas.setBitmap(maskedBitmap)
                                val paint = Paint()
                                paint.isFilterBitmap = true

                                val bmpSrc =
                                    Rect(0, 0, originalBitmap.width, originalBitmap.height)

                                val bmpDest = RectF(
                                    (imageRect.left * originalAreaScaleFactor),
                                    (imageRect.top * originalAreaScaleFactor),
                                    (imageRect.right * originalAreaScaleFactor),
                                    (imageRect.bottom * originalAreaScaleFactor)
                                )

                                // visible base layout area in original bitmap coordinates
                                val bmpDest3 = RectF(
                                    ((baseLayoutRect.left - imageRect.left) * originalAreaScaleFactor),
                                    ((baseLayoutRect.top - imageRect.top) * originalAreaScaleFactor),
                                    ((baseLayoutRect.right - imageRect.left) * originalAreaScaleFactor),
                                    ((baseLayoutRect.bottom - imageRect.top) * originalAreaScaleFactor)
                                )
                                // Only original pixels inside the visible base layout are drawn.
                                // Example: imageRect.left -100 at factor 4 clips from x 400.
                                canvas.save()
                                canvas.clipRect(bmpDest3)
                                // Source and destination are the same, so this is a 1:1 copy.
                                canvas.drawBitmap(
                                    originalBitmap,
                                    bmpSrc,
                                    bmpSrc,
                                    paint
                                )
                                canvas.restore()

                                // keep only the drawn area of the original
                                canvas.save()
                                paint.xfermode =
                                    PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                                // DST_IN keeps the original only where the mask stroke has alpha.
                                canvas.drawBitmap(
                                    maskBitmap,
                                    imageRect,
                                    bmpSrc,
                                    paint
                                )
                                canvas.restore()

                                // put the current state on top
                                paint.xfermode =
                                    PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                                // The existing image goes on top, so restored pixels show only
                                // where it is transparent. It is stretched over originalBitmap's
                                // area, since the mask may be smaller than the original.
                                canvas.drawBitmap(
                                    currentBitmap,
                                    null,
                                    bmpSrc,
                                    paint
                                )
                                paint.xfermode = null
                                target.cuttingView.setCurrentBitmap(maskedBitmap)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun onDown(view: View, event: MotionEvent) {
        val actionCode = event.action and event.actionMasked
        if (actionCode == MotionEvent.ACTION_DOWN) {
            // The first finger's id, kept so a later pinch knows which pointer anchors the drag.
            activity.cachedValue = event.getPointerId(event.actionIndex)
            activity.selectedIndices.add(activity.cachedValue!!)
            val target = activity.mainImageView!!
            // Snapshot put back if a second finger starts a pinch.
            activity.cachedBitmap = target.cuttingView.workingBitmap

            // ignore touches that land on the params panel
            val paramsView = activity.paramsLayout as View
            val baseView = activity.baseLayoutArea as View
            val x = event.x
            val y = event.y
            val paramsLocation = IntArray(2)
            val baseLocation = IntArray(2)
            paramsView.getLocationOnScreen(paramsLocation)
            baseView.getLocationOnScreen(baseLocation)
            // The panel's screen position converted into base layout coordinates so it can be
            // compared with the touch.
            val left = paramsLocation[0] - baseLocation[0]
            val top = paramsLocation[1] - baseLocation[1]
            val paramsRect = Rect(left, top, paramsView.width + left, paramsView.height + top)
            if (!paramsRect.contains(x.toInt(), y.toInt())) {
                val cuttingMode = target.cuttingView.mode
                if (cuttingMode == ToolMode.MODE_ERASER || cuttingMode == ToolMode.MODE_REPAIR
                    || cuttingMode == ToolMode.MODE_FLOODFILL
                ) {
                    val drawingView = activity.drawView!!
                    // Drawing is enabled again at the start of every gesture, since a pinch turns
                    // it off.
                    drawingView.setMDrawDisable(false)
                    drawingView.handleTouch(event)
                }
                enabled = true
                val rectOnParent = target.getRectOnParent()

                // keep the offset pointer and its center marker under the finger
                val secondCapture = activity.offsetPointer!!.width / 2
                val firstCapture = activity.centerPointer!!.width / 2
                activity.offsetPointer!!.left = event.x.toInt() - secondCapture
                activity.offsetPointer!!.top =
                    event.y.toInt() - secondCapture - activity.pointerOffset
                activity.offsetPointer!!.right = activity.offsetPointer!!.left + secondCapture * 2
                activity.offsetPointer!!.bottom = activity.offsetPointer!!.top + secondCapture * 2
                activity.centerPointer!!.left =
                    secondCapture - firstCapture + activity.offsetPointer!!.left
                activity.centerPointer!!.top =
                    activity.offsetPointer!!.top + activity.pointerOffset
                activity.centerPointer!!.right =
                    activity.centerPointer!!.left + firstCapture * 2
                activity.centerPointer!!.bottom =
                    activity.centerPointer!!.top + firstCapture * 2
                val point2 =
                    Point(
                        round(event.x - rectOnParent.left).toInt(),
                        round(event.y - rectOnParent.top).toInt()
                    )

                if (event.pointerCount == 1) {
                    // handle cutting and superimpose mode
                    val cuttingMode = target.cuttingView.mode
                    when (cuttingMode) {
                        ToolMode.MODE_FLOODFILL -> {
                        }
                        else -> {
                        }
                    }
                }
            } else {
                // Blocks tool actions and pinching for the rest of a gesture that began on the
                // panel.
                enabled = false
            }
        }
    }

    override fun onUp(view: View, event: MotionEvent) {
        // The snapshot is released at the end of every gesture.
        if (activity.cachedBitmap != null) {
            activity.cachedBitmap = null
        }

        // No tool action runs after a pinch or after a gesture that started on the panel.
        if (enabled && !scaling && event.pointerCount < 2) {
            val target = activity.mainImageView!!
            if (target.cuttingView.mode == ToolMode.MODE_FLOODFILL) {
                val rectOnParent = target.getRectOnParent()

                val point2 =
                    Point(
                        round(event.x - rectOnParent.left).toInt(),
                        round(event.y - rectOnParent.top).toInt()
                    )
                /**
                 * flood fill
                 */
                // map the touch point onto mask bitmap coordinates
                val maskRatio = target.cuttingView.workingBitmap.width.toFloat() /
                        (target.getScaleX() * target.getWidth().toFloat())
                // Same mapping as the smart eraser. The point is raised by pointerOffset to sit at
                // the centre marker.
                var startX: Int = round(point2.x * maskRatio).toInt()
                var startY: Int = round((point2.y - activity.pointerOffset) * maskRatio).toInt()

                // Touches outside the mask bitmap do nothing.
                if (startX < 0) return else if (startX > target.cuttingView.workingBitmap.width - 1) return
                if (startY < 0) return else if (startY > target.cuttingView.workingBitmap.height - 1) return

                target.cuttingView.workingBitmap.width
                target.cuttingView.workingBitmap.height
                val cuttingView = target.cuttingView
                val a: Int = activity.paramsLayout!!.paramSeekBar.value.toInt()

                // Fills from the colour of the touched pixel to fully transparent. The tolerance
                // for each channel comes from the seek bar.
                val startColor = cuttingView.workingBitmap.getPixel(startX, startY)
                val flood = FloodFillTool(cuttingView.workingBitmap, startColor, Color.argb(0, 0, 0, 0))
                flood.tolerance = intArrayOf(a, a, a)
                flood.floodFill(startX, startY)
                flood.floodFill(startX, startY)
                cuttingView.workingBitmap = flood.bitmap
                val rect = Rect(0, 0, cuttingView.workingBitmap.width, cuttingView.workingBitmap.height)
                // Rebuilds the shown image from the original and the new mask over the whole
                // bitmap, before saving history.
                cuttingView.workingBitmap =
                    ThumbUtils.applyMask(cuttingView.originalBitmap, cuttingView.workingBitmap, rect)
                cuttingView.pushHistory()
                cuttingView.setCurrentBitmap(cuttingView.workingBitmap)
                cuttingView.invalidate()
            }

            when (target.cuttingView.mode) {
                ToolMode.MODE_ERASER, ToolMode.MODE_REPAIR -> {
                    activity.drawView!!.handleTouch(event)
                    // History is saved once per stroke, when the finger lifts, not on every move.
                    target.cuttingView.pushHistory()
                }
                else -> {
                }
            }

            when (target.cuttingView.mode) {
                ToolMode.MODE_SMARTERASER -> {
                    // Saves the smart eraser stroke and puts the markers under the lift point.
                    target.cuttingView.pushHistory()
                    val rectOnParent = target.getRectOnParent()
                    val secondCapture = activity.offsetPointer!!.width / 2
                    val firstCapture = activity.centerPointer!!.width / 2
                    activity.offsetPointer!!.left = event.x.toInt() - secondCapture
                    activity.offsetPointer!!.top =
                        event.y.toInt() - secondCapture - activity.pointerOffset
                    activity.offsetPointer!!.right =
                        activity.offsetPointer!!.left + secondCapture * 2
                    activity.offsetPointer!!.bottom =
                        activity.offsetPointer!!.top + secondCapture * 2
                    activity.centerPointer!!.left =
                        secondCapture - firstCapture + activity.offsetPointer!!.left
                    activity.centerPointer!!.top =
                        activity.offsetPointer!!.top + activity.pointerOffset
                    activity.centerPointer!!.right =
                        activity.centerPointer!!.left + firstCapture * 2
                    activity.centerPointer!!.bottom =
                        activity.centerPointer!!.top + firstCapture * 2
                }
                else -> {
                }
            }

        }

        if (scaling) {
            activity.mainImageView!!.getX()
            activity.mainImageView!!.getLeft()
        }

        // Resets the gesture state so the next onDown starts fresh.
        enabled = true
        scaling = false
        activity.selectedIndices.clear()
    }

    override fun onPointerUp(view: View, event: MotionEvent) {
    }
}
