/*
 * Turns touch events from the cutting frame layout into either view transforms or bitmap edits on
 * the cut screen. A first finger (onDown) records its pointer id and caches the working bitmap. It
 * also decides whether the gesture is live by testing whether the touch landed outside the params
 * panel. A second finger (onPointerDown) starts a pinch by saving start position, finger midpoint,
 * image center and finger distance on the activity. onMove then either scales and moves the image
 * from those saved values, or applies the eraser, smart eraser or repair tool with one finger.
 * onUp runs flood fill, pushes history for the finished stroke and resets the two private flags
 * and the activity's pointer set.
 */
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
 * Holds no image state of its own; everything shared between the callbacks lives on the activity,
 * so the callbacks depend on arriving in the order down, pointer down, moves, up.
 */
class CutTouchHandler(private val activity: CutActivity) : CuttingFrameLayout.TouchActionListener {
    /**
     * False when the first finger landed on the params panel; it blocks pinching and every tool
     * until onUp sets it back to true.
     */
    private var enabled = true
    /**
     * Set once a second finger arrives while enabled. It stays set for the rest of the gesture, so
     * the one-finger tools and onUp's edits are skipped even after one finger lifts.
     */
    private var scaling = false


    /**
     * Only a second pointer starts a pinch, and firstPointerId must already have been set by
     * onDown, or the non-null assertion below throws.
     */
    override fun onPointerDown(view: View, event: MotionEvent) {
        val pointerIndex = event.actionIndex
        val pid = event.getPointerId(pointerIndex)
        activity.activePointers.add(pid)
        when {
            event.pointerCount == 2 && enabled -> {
                val target = activity.mainImageView!!
                // Shows the bitmap cached in onDown again, replacing any one-finger eraser or
                // repair preview that onMove had set before the second finger arrived.
                target.cuttingView.setCurrentBitmap(activity.cachedBitmap)
                // firstPointerId is the pointer id of the first finger. findPointerIndex turns it
                // into this event's index, and the other finger is whichever of index 0 or 1 is
                // left.
                val firstIndex = event.findPointerIndex(activity.firstPointerId!!)
                // This relies on exactly two pointers being down, so the indices can only be 0 and
                // 1.
                val otherIndex = if (firstIndex == 0) 1 else 0
                scaling = true
                activity.firstPointerStart = PointF(
                    event.getX(firstIndex),
                    event.getY(firstIndex)
                )

                // Stores the scale at pinch start; onMove multiplies it by the distance ratio, so
                // each move sets an absolute scale instead of compounding on the last one.
                target.scaleFactor = target.getScaleX()
                val otherX = event.getX(otherIndex)
                val otherY = event.getY(otherIndex)
                // the image's position at pinch start
                activity.pinchStartX = target.getX()
                activity.pinchStartY = target.getY()
                // The minimum plus half the gap is the average of the two coordinates; for fingers
                // at x 100 and 300 this gives 100 + 100 = 200.
                activity.pinchMidpoint = PointF(
                    min(activity.firstPointerStart.x, otherX) + ((abs(activity.firstPointerStart.x - otherX)) / 2),
                    min(activity.firstPointerStart.y, otherY) + ((abs(activity.firstPointerStart.y - otherY)) / 2)
                )
                // onMove compares this center with the midpoint to work out how far to shift the
                // image while it grows or shrinks.
                activity.pinchStartCenter = target.getCenterPositionOnParent()

                // distance between the fingers at pinch start
                activity.pinchStartDistance = sqrt(
                    (event.getX(firstIndex) - otherX).pow(2) +
                            (event.getY(firstIndex) - otherY).pow(2)
                )

                // Stops the draw view from recording the pinch as a stroke; onMove then skips
                // masking because getMDrawDisable is true, and only the next onDown turns drawing
                // back on.
                if (activity.cuttingMode == ToolMode.MODE_ERASER || activity.cuttingMode == ToolMode.MODE_REPAIR) {
                    activity.drawView?.setMDrawDisable(true)
                }
            }
        }

    }

    override fun onMove(view: View, event: MotionEvent) {
        // Only ACTION_MOVE events do anything below.
        val action = event.getAction() and event.getActionMasked()

        if (action == MotionEvent.ACTION_MOVE) {
            val target = activity.mainImageView!!
            // Nothing moves or edits while there is no bitmap or while the gesture began on the
            // params panel.
            if (target.bitmap != null && enabled) {
                val rectOnParent = target.getRectOnParent()

                // keep the offset pointer and its center marker under the finger
                val halfSize = activity.offsetPointer!!.width / 2
                val centerHalfSize = activity.centerPointer!!.width / 2
                // The ring is drawn pointerOffset above the finger. With width 80, finger at (200,
                // 500) and offset 100: left 160, top 500 - 40 - 100 = 360, right 240, bottom 440.
                activity.offsetPointer!!.left = event.x.toInt() - halfSize
                activity.offsetPointer!!.top =
                    event.y.toInt() - halfSize - activity.pointerOffset
                activity.offsetPointer!!.right =
                    activity.offsetPointer!!.left + halfSize * 2
                activity.offsetPointer!!.bottom = activity.offsetPointer!!.top + halfSize * 2
                // Centers the marker horizontally in the ring and drops it by pointerOffset. With
                // a marker width of 20 in the example above: left 40 - 10 + 160 = 190, top 460,
                // right 210, bottom 480.
                activity.centerPointer!!.left =
                    halfSize - centerHalfSize + activity.offsetPointer!!.left
                activity.centerPointer!!.top =
                    activity.offsetPointer!!.top + activity.pointerOffset
                activity.centerPointer!!.right =
                    activity.centerPointer!!.left + centerHalfSize * 2
                activity.centerPointer!!.bottom =
                    activity.centerPointer!!.top + centerHalfSize * 2
                // Touch position relative to the image's top-left corner in parent coordinates, so
                // it is still in screen pixels, not bitmap pixels.
                val touchPoint =
                    Point(
                        round(event.x - rectOnParent.left).toInt(),
                        round(event.y - rectOnParent.top).toInt()
                    )

                // if two fingers are touching, then we assume performing a scaling
                if (event.pointerCount == 2 && scaling) {
                    val firstIndex = event.findPointerIndex(activity.firstPointerId!!)
                    // -1 means the first finger is not in this event, and the move is ignored.
                    if (firstIndex == -1) {
                        return
                    }
                    val otherIndex = if (firstIndex != 0) 0 else 1
                    target.cuttingView.setCurrentBitmap(activity.cachedBitmap)
                    val otherX = event.getX(otherIndex)
                    val otherY = event.getY(otherIndex)
                    val firstX = event.getX(firstIndex)
                    val firstY = event.getY(firstIndex)

                    // pinchDistance holds the current distance between the fingers.
                    activity.pinchDistance = sqrt(
                        (firstX - otherX).pow(2) +
                                (firstY - otherY).pow(2)
                    )

                    // scale factor
                    val scaleFactor: Float =
                        (activity.pinchDistance) / (activity.pinchStartDistance)
                    // Start distance 100 and current distance 150 give a ratio of 1.5; with a
                    // start scale of 2 the image is set to 3.
                    val newScale = scaleFactor * target.scaleFactor
                    val centerToMidpointX: Float = abs(activity.pinchStartCenter.x - activity.pinchMidpoint.x)
                    val centerToMidpointY: Float = abs(activity.pinchStartCenter.y - activity.pinchMidpoint.y)

                    // The distance from the center to the midpoint grows by the ratio, so the
                    // shift is d * s - d. With d = 50 and s = 1.5, the shift is 25.
                    val shiftX = abs(activity.pinchStartCenter.x - activity.pinchMidpoint.x) * scaleFactor - centerToMidpointX
                    val shiftY = abs(activity.pinchStartCenter.y - activity.pinchMidpoint.y) * scaleFactor - centerToMidpointY

                    // The sign follows which side of the midpoint the center started on, so the
                    // image is pushed away from the midpoint by the amount that gap grew.
                    val offsetX = if (activity.pinchStartCenter.x - activity.pinchMidpoint.x > 0) {
                        shiftX
                    } else {
                        -shiftX
                    }

                    val offsetY = if (activity.pinchStartCenter.y - activity.pinchMidpoint.y > 0) {
                        shiftY
                    } else {
                        -shiftY
                    }

                    // The new scale is written both to the target's own scale field and to the
                    // view's X and Y scale.
                    target.scale = newScale
                    target.setScaleX(newScale)
                    target.setScaleY(newScale)

                    // Translation is the first finger's drag since pinch start plus the shift,
                    // added to the saved start position, so repeated moves do not accumulate
                    // drift.
                    val xCurrent =
                        (event.getX(firstIndex) - activity.firstPointerStart.x + offsetX)
                    val yCurrent =
                        (event.getY(firstIndex) - activity.firstPointerStart.y + offsetY)

                    target.setX((activity.pinchStartX + xCurrent))
                    target.setY((activity.pinchStartY + yCurrent))
                    return
                }
                // One-finger tools run only if no pinch has happened in this gesture.
                if (event.pointerCount == 1 && !scaling) {
                    // handle cutting and superimpose mode
                    val cuttingMode = target.cuttingView.mode
                    when (cuttingMode) {
                        ToolMode.MODE_ERASER -> {
                            val drawingView = activity.drawView!!
                            // The draw view records the stroke; unless drawing is disabled, the
                            // preview below is rebuilt.
                            drawingView.handleTouch(event)
                            if (!drawingView.getMDrawDisable()) {
                                val rectOnParent = target.getRectOnParent()
                                // Image bounds on the parent, used as the source rect into the
                                // mask bitmap, so the mask is taken to share the parent's
                                // coordinates.
                                val imageRect = Rect(
                                    rectOnParent.left.toInt(),
                                    rectOnParent.top.toInt(),
                                    rectOnParent.right.toInt(),
                                    rectOnParent.bottom.toInt()
                                )
                                // Each move starts again from the unmodified working bitmap and
                                // reapplies the whole stroke mask. The working bitmap itself is
                                // not changed here; the result is only shown.
                                val currentBitmap = target.cuttingView.workingBitmap
                                val maskBitmap = drawingView.getBitmap()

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
                                // DST_OUT keeps the image only where the mask is transparent. The
                                // mask's part under the image is stretched to the bitmap's full
                                // size, so drawn screen areas map onto bitmap pixels.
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
                        // The ratio converts screen pixels to bitmap pixels. A 1000 px wide bitmap
                        // in a 500 px view scaled by 0.5 shows 250 px wide, so the ratio is 4 and
                        // a touch at x 30 maps to 120. The y value drops pointerOffset to use the
                        // point under the offset ring.
                        ToolMode.MODE_SMARTERASER -> {
                            // map the touch point onto mask bitmap coordinates
                            val maskRatio = target.cuttingView.workingBitmap.width.toFloat() /
                                    (target.getScaleX() * target.getWidth().toFloat())
                            target.cuttingView.runAsyncEdit(
                                round(touchPoint.x * maskRatio).toInt(),
                                round((touchPoint.y - activity.pointerOffset) * maskRatio).toInt(),
                                0,
                                activity.paramsLayout!!.paramSeekBar.value.toInt(),
                                false,
                                target.getScaleX()
                            )
                        }
                        // Repair brings back original pixels inside the drawn area while keeping
                        // what the current image already shows.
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
                                // The whole base layout in its own coordinates; it bounds which
                                // part of the original can be restored.
                                val baseLayoutRect = Rect(
                                    0,
                                    0,
                                    activity.baseLayoutArea.width,
                                    activity.baseLayoutArea.height
                                )
                                // A mutable copy of the current result, drawn last so it sits over
                                // the restored pixels.
                                val currentBitmap = target.cuttingView.workingBitmap.copy(
                                    Bitmap.Config.ARGB_8888,
                                    true
                                )
                                val originalBitmap = target.cuttingView.originalBitmap
                                val maskBitmap = drawingView.getBitmap()

                                // Create new bitmap based on parts of image that have been
                                // masked in previous draw operation
                                val maskedBitmap = Bitmap.createBitmap(
                                    originalBitmap.width,
                                    originalBitmap.height,
                                    Bitmap.Config.ARGB_8888
                                )
                                val canvas = Canvas()
                                // Original pixels per on-screen pixel of the displayed image; an
                                // original 2000 px wide shown 500 px wide gives 4.
                                val originalAreaScaleFactor: Float =
                                    originalBitmap.width.toFloat() / imageRect.width()

                                canvas.setBitmap(maskedBitmap)
                                val paint = Paint()
                                paint.isFilterBitmap = true

                                val bmpSrc =
                                    Rect(0, 0, originalBitmap.width, originalBitmap.height)

                                // visible base layout area in original bitmap coordinates
                                val visibleArea = RectF(
                                    ((baseLayoutRect.left - imageRect.left) * originalAreaScaleFactor),
                                    ((baseLayoutRect.top - imageRect.top) * originalAreaScaleFactor),
                                    ((baseLayoutRect.right - imageRect.left) * originalAreaScaleFactor),
                                    ((baseLayoutRect.bottom - imageRect.top) * originalAreaScaleFactor)
                                )
                                // Restricts restoring to the part of the image inside the base
                                // layout. If imageRect.left is -100 with a factor of 4,
                                // visibleArea.left is (0 + 100) * 4 = 400, so original columns
                                // left of 400 stay transparent.
                                canvas.save()
                                canvas.clipRect(visibleArea)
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
                                // DST_IN keeps the restored original only where the mask has been
                                // drawn; everything else is cleared.
                                canvas.drawBitmap(
                                    maskBitmap,
                                    imageRect,
                                    bmpSrc,
                                    paint
                                )
                                // restore does not reset the paint's xfermode, because that is a
                                // paint setting and not canvas state; the next step sets it
                                // explicitly.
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
                                // As with the eraser, only the shown bitmap is replaced during the
                                // move; history is pushed in onUp.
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

    /**
     * Runs once per gesture, before onPointerDown, and seeds firstPointerId, activePointers and
     * cachedBitmap for the other callbacks.
     */
    override fun onDown(view: View, event: MotionEvent) {
        val actionCode = event.action and event.actionMasked
        if (actionCode == MotionEvent.ACTION_DOWN) {
            activity.firstPointerId = event.getPointerId(event.actionIndex)
            activity.activePointers.add(activity.firstPointerId!!)
            val target = activity.mainImageView!!
            // The snapshot that onPointerDown and the pinch branch of onMove show again; onUp
            // clears it.
            activity.cachedBitmap = target.cuttingView.workingBitmap

            // ignore touches that land on the params panel
            val paramsView: View = activity.paramsLayout!!
            val baseView: View = activity.baseLayoutArea
            val x = event.x
            val y = event.y
            val paramsLocation = IntArray(2)
            val baseLocation = IntArray(2)
            paramsView.getLocationOnScreen(paramsLocation)
            baseView.getLocationOnScreen(baseLocation)
            // The panel's position relative to the base layout comes from the gap between their
            // screen locations. A panel at screen y 1500 and a base at y 200 give top 1300.
            val left = paramsLocation[0] - baseLocation[0]
            val top = paramsLocation[1] - baseLocation[1]
            val paramsRect = Rect(left, top, paramsView.width + left, paramsView.height + top)
            if (!paramsRect.contains(x.toInt(), y.toInt())) {
                val cuttingMode = target.cuttingView.mode
                // Eraser, repair and flood fill start a draw-view stroke at the touch point.
                if (cuttingMode == ToolMode.MODE_ERASER || cuttingMode == ToolMode.MODE_REPAIR
                    || cuttingMode == ToolMode.MODE_FLOODFILL
                ) {
                    val drawingView = activity.drawView!!
                    // Turns drawing back on after a pinch in an earlier gesture had disabled it.
                    drawingView.setMDrawDisable(false)
                    drawingView.handleTouch(event)
                }
                // A touch outside the panel always makes the gesture live again.
                enabled = true

                // keep the offset pointer and its center marker under the finger
                val halfSize = activity.offsetPointer!!.width / 2
                val centerHalfSize = activity.centerPointer!!.width / 2
                activity.offsetPointer!!.left = event.x.toInt() - halfSize
                activity.offsetPointer!!.top =
                    event.y.toInt() - halfSize - activity.pointerOffset
                activity.offsetPointer!!.right = activity.offsetPointer!!.left + halfSize * 2
                activity.offsetPointer!!.bottom = activity.offsetPointer!!.top + halfSize * 2
                activity.centerPointer!!.left =
                    halfSize - centerHalfSize + activity.offsetPointer!!.left
                activity.centerPointer!!.top =
                    activity.offsetPointer!!.top + activity.pointerOffset
                activity.centerPointer!!.right =
                    activity.centerPointer!!.left + centerHalfSize * 2
                activity.centerPointer!!.bottom =
                    activity.centerPointer!!.top + centerHalfSize * 2
            } else {
                // A touch on the panel disables pinching and every tool until onUp.
                enabled = false
            }
        }
    }

    /**
     * Runs when the last finger lifts; the flags and pointer set are cleared at the end so the
     * next gesture starts fresh.
     */
    override fun onUp(view: View, event: MotionEvent) {
        // Drops the snapshot taken in onDown.
        if (activity.cachedBitmap != null) {
            activity.cachedBitmap = null
        }

        // Edits are committed only for a live gesture that never became a pinch.
        if (enabled && !scaling && event.pointerCount < 2) {
            val target = activity.mainImageView!!
            if (target.cuttingView.mode == ToolMode.MODE_FLOODFILL) {
                val rectOnParent = target.getRectOnParent()

                val touchPoint =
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
                // Uses the same screen-to-bitmap mapping and pointerOffset shift as the smart
                // eraser in onMove.
                var startX: Int = round(touchPoint.x * maskRatio).toInt()
                var startY: Int = round((touchPoint.y - activity.pointerOffset) * maskRatio).toInt()

                // A start point outside the bitmap leaves the method at once, so the reset of
                // enabled, scaling and activePointers at the end does not run for this touch.
                if (startX < 0) return else if (startX > target.cuttingView.workingBitmap.width - 1) return
                if (startY < 0) return else if (startY > target.cuttingView.workingBitmap.height - 1) return

                val cuttingView = target.cuttingView
                // The seekbar value is used as the same tolerance for all three entries below.
                val tolerance: Int = activity.paramsLayout!!.paramSeekBar.value.toInt()

                val startColor = cuttingView.workingBitmap.getPixel(startX, startY)
                // Built over the working bitmap with the start pixel's colour as the colour to
                // match and fully transparent black as the fill.
                val flood = FloodFillTool(cuttingView.workingBitmap, startColor, Color.argb(0, 0, 0, 0))
                flood.tolerance = intArrayOf(tolerance, tolerance, tolerance)
                flood.floodFill(startX, startY)
                flood.floodFill(startX, startY)
                // The filled bitmap becomes the working bitmap, which is then combined with the
                // original through ThumbUtils.applyMask over the full bitmap rect.
                cuttingView.workingBitmap = flood.bitmap
                val rect = Rect(0, 0, cuttingView.workingBitmap.width, cuttingView.workingBitmap.height)
                cuttingView.workingBitmap =
                    ThumbUtils.applyMask(cuttingView.originalBitmap, cuttingView.workingBitmap, rect)
                // History is pushed before the result is shown.
                cuttingView.pushHistory()
                cuttingView.setCurrentBitmap(cuttingView.workingBitmap)
                cuttingView.invalidate()
            }

            when (target.cuttingView.mode) {
                // Eraser and repair hand the lift event to the draw view and record the stroke in
                // history.
                ToolMode.MODE_ERASER, ToolMode.MODE_REPAIR -> {
                    activity.drawView!!.handleTouch(event)
                    target.cuttingView.pushHistory()
                }
                else -> {
                }
            }

            when (target.cuttingView.mode) {
                // The smart eraser records its stroke in history and moves the ring and marker to
                // the lift point, using the same layout as onMove.
                ToolMode.MODE_SMARTERASER -> {
                    target.cuttingView.pushHistory()
                    val halfSize = activity.offsetPointer!!.width / 2
                    val centerHalfSize = activity.centerPointer!!.width / 2
                    activity.offsetPointer!!.left = event.x.toInt() - halfSize
                    activity.offsetPointer!!.top =
                        event.y.toInt() - halfSize - activity.pointerOffset
                    activity.offsetPointer!!.right =
                        activity.offsetPointer!!.left + halfSize * 2
                    activity.offsetPointer!!.bottom =
                        activity.offsetPointer!!.top + halfSize * 2
                    activity.centerPointer!!.left =
                        halfSize - centerHalfSize + activity.offsetPointer!!.left
                    activity.centerPointer!!.top =
                        activity.offsetPointer!!.top + activity.pointerOffset
                    activity.centerPointer!!.right =
                        activity.centerPointer!!.left + centerHalfSize * 2
                    activity.centerPointer!!.bottom =
                        activity.centerPointer!!.top + centerHalfSize * 2
                }
                else -> {
                }
            }

        }

        // Ends every gesture that reaches this line: the next onDown decides enabled again, and
        // scaling and the pointer set start empty.
        enabled = true
        scaling = false
        activity.activePointers.clear()
    }

    /**
     * Lifting one of two fingers changes nothing, so scaling stays set and the lifted id stays in
     * activePointers until onUp clears them.
     */
    override fun onPointerUp(view: View, event: MotionEvent) {
    }
}
