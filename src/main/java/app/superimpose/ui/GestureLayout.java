/*
 * Makes a RelativeLayout that can be dragged, turned and pinch-scaled by its own touch events.
 * onTouch passes each event to up to three trackers, in the order rotation, drag, scale. Each
 * tracker keeps pointer history between events and calls one of the inner listeners, which applies
 * the change to the view. The listeners share the rotation and scale fields: the drag listener
 * turns and scales each finger delta by them before adding it to the position, so a drag follows
 * the finger after the layout has been turned or zoomed. initTrackers must run before touches
 * arrive, and every constructor calls it.
 */
package app.superimpose.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class GestureLayout extends RelativeLayout implements View.OnTouchListener {

    /**
     * Inclusive bounds for scale in ScaleListener. A pinch step that would leave them is dropped
     * whole, not clamped.
     */
    public float limitScaleMax = 20f;
    public float limitScaleMin = 0.01f;

    /**
     * Each tracker stays null unless its bit was set in initTrackers, and onTouch skips null ones.
     */
    public RotationTracker rotationTracker;
    public PointerTracker pointerTracker;
    public ScaleTracker scaleTracker;

    /**
     * Sum in degrees of every angle RotateListener has applied. The drag listener turns finger
     * deltas by it.
     */
    public float rotation;
    /**
     * Current zoom, kept equal to scaleX and scaleY. The drag listener multiplies deltas by it.
     */
    public float scale = 1f;
    /**
     * When true, onTouch returns false at once, so no tracker sees the event and the event is not
     * consumed.
     */
    public boolean touchLocked = false;

    /**
     * Applies a pinch: it multiplies scale by the ratio of the two pointer distances the scale
     * tracker recorded, then sets the result on both axes so they stay equal.
     */
    public class ScaleListener implements ScaleTracker.Callback {

        /**
         * Example: scale 1.5 and distance 100 to 120 gives ratio 1.2 and scale 1.8. When
         * previousDistance is 0 the ratio is infinite or NaN, and the range check rejects it.
         */
        public void onScale(ScaleTracker tracker) {
            // Calculating ratio for scale verification
            float ratio = tracker.distance / tracker.previousDistance;
            float calc = scale * ratio;

            // Checking if requested scale stays within the limits
            if (!(limitScaleMin <= calc && calc <= limitScaleMax)) {
                return;
            }

            // Scale
            scale = calc;

            setScaleX(scale);
            setScaleY(scale);
        }

    }

    /**
     * Turns the layout by the tracker's angle, which holds the twist accumulated since the second
     * pointer went down, and adds the same amount to the rotation field so drags stay in step.
     */
    public class RotateListener implements RotationTracker.RotationListener {

        public void onRotate(RotationTracker tracker) {
            rotation += tracker.angle;
            setRotation(getRotation() + tracker.angle);
        }

    }

    /**
     * Moves the layout by the drag tracker's delta. The delta is measured in the layout's own
     * turned and scaled coordinates, so it is rotated by the rotation field and multiplied by
     * scale to give a move in the parent. Example: rotation 90 and delta (10, 0) give (0, 10), and
     * with scale 2 the layout moves 20 down.
     */
    public class TranslateListener implements PointerTracker.PointerListener {
        synchronized public void onPointerMove(PointerTracker tracker) {

            float deltaX = tracker.deltaX;
            float deltaY = tracker.deltaY;

            // corr is the centre of the rotation. At (0, 0) the subtractions and additions cancel,
            // leaving a plain rotation of the delta.
            PointF corr = new PointF(0, 0);

            double radians = Math.toRadians(rotation);
            double x = ((deltaX - corr.x) * Math.cos(radians) - (deltaY - corr.y) * Math.sin(radians)) + corr.x;
            double y = ((deltaX - corr.x) * Math.sin(radians) + (deltaY - corr.y) * Math.cos(radians)) + corr.y;
            PointF target = new PointF((float) x, (float) y);

            //Set X and Y with scale
            setX(getX() + (target.x * scale));
            setY(getY() + (target.y * scale));
        }
    }

    public GestureLayout(Context context) {
        super(context);
        // Drag, rotation and scale
        initTrackers(7);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drag, rotation and scale
        initTrackers(7);
    }

    public GestureLayout(Context context, int trackerMode) {
        super(context);

        initTrackers(trackerMode);
    }

    /**
     * Registers this layout as its own touch listener and creates one tracker for each set bit: 1
     * is drag, 2 is rotation, 4 is scale, so 7 enables all three. Example: 5 gives drag and scale
     * and leaves rotationTracker null. A later call replaces the trackers whose bits are set and
     * keeps the others.
     */
    public final void initTrackers(int trackerFlags) {
        setOnTouchListener(this);

        //Drag support
        if (((trackerFlags & 1) == 1)) {
            this.pointerTracker = new PointerTracker(new TranslateListener());
        }

        //Rotation support
        if (((trackerFlags & 2) == 2)) {
            this.rotationTracker = new RotationTracker(new RotateListener());
        }

        //Scale support
        if (((trackerFlags & 4) == 4)) {
            this.scaleTracker = new ScaleTracker(new ScaleListener());
        }
    }

    /**
     * Returns the layout's bounds in parent coordinates after translation and scale. It takes
     * scaling to happen about the centre, the default pivot, and ignores rotation. Example: left
     * 100, top 50, size 200 by 100, scale 1.5 and translationX 10 give left 60, right 360, top 25,
     * bottom 175.
     */
    public RectF getRectOnParent() {
        RectF out = new RectF();

        float x = getLeft();
        float y = getTop();
        float right = getRight();
        float bottom = getBottom();
        float offx = getTranslationX();
        float offy = getTranslationY();
        float wi = getWidth();
        float wf = wi * getScaleX();
        float hi = getHeight();
        float hf = hi * getScaleY();
        float dw = (wf - (right - x)) / 2;
        float dh = (hf - (bottom - y)) / 2;

        x = x + offx;
        y = y + offy;
        x -= dw;
        y -= dh;
        out.left = x;
        out.right = x + wf;
        out.top = y;
        out.bottom = y + hf;

        return out;
    }

    /**
     * Feeds the event to the rotation, drag and scale trackers in that order. Every unlocked event
     * returns true, so the layout keeps receiving the rest of a gesture after ACTION_DOWN.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Checking if touch is locked with current object
        if (touchLocked) {
            return false;
        }

        if (rotationTracker != null) {
            synchronized (rotationTracker) {
                float x = event.getX();
                float y = event.getY();
                int pointerCount = event.getPointerCount();
                // Masking drops the pointer index, so each case matches no matter which pointer
                // caused the event.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the primary pointer is usually down here, so there is no second
                        // point yet to form a line with.
                        rotationTracker.lastX = x;
                        rotationTracker.lastY = y;
                        if (pointerCount >= 2) {
                            rotationTracker.lastSecondX = event.getX(1);
                            rotationTracker.lastSecondY = event.getY(1);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The turn is measured between the line from the primary pointer to the
                        // second pointer at the last event and the same line now.
                        if (pointerCount >= 2) {
                            float secondX = event.getX(1);
                            float secondY = event.getY(1);
                            float previousDx = rotationTracker.lastSecondX - rotationTracker.lastX;
                            float previousDy = rotationTracker.lastSecondY - rotationTracker.lastY;
                            float currentDx = secondX - x;
                            float currentDy = secondY - y;
                            // Angle between the previous and the current line through both pointers, 10000 when it can't be computed
                            float delta = 10000f;
                            if (previousDx != 0f && previousDy != 0f && currentDx != 0f && currentDy != 0f) {
                                float previousRatio = previousDx / previousDy;
                                float currentRatio = currentDx / currentDy;
                                float product = previousRatio * currentRatio;
                                // Perpendicular lines make the tan-difference denominator zero:
                                // a right angle, in radians like atan below.
                                if (product == -1f) {
                                    delta = (float) (Math.PI / 2);
                                } else {
                                    // Tangent-difference formula on the dx/dy ratios. Example:
                                    // previous (2, 1) and current (1, 1) give (1 - 2) / (2 + 1) =
                                    // -1/3, and atan of that is about -0.32 radians, so the angle
                                    // below grows by about 18.4 degrees.
                                    delta = (float) Math.atan((currentRatio - previousRatio) / (product + 1f));
                                }
                            }
                            // A skipped step, where some component was zero, leaves the angle as
                            // it was but still stores the second pointer below.
                            if (delta != 10000f) {
                                rotationTracker.angle = (float) (rotationTracker.angle - delta * 180.0 / Math.PI);
                            }
                            rotationTracker.lastSecondX = event.getX(1);
                            rotationTracker.lastSecondY = event.getY(1);
                            if (rotationTracker.listener != null) {
                                ((RotateListener) rotationTracker.listener).onRotate(rotationTracker);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A new twist starts: the angle turned by earlier ones is not applied again.
                        rotationTracker.angle = 0f;
                        rotationTracker.lastSecondX = event.getX(1);
                        rotationTracker.lastSecondY = event.getY(1);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The first pointer went up, the second one takes its place
                        if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                            rotationTracker.primaryPointerUp = true;
                        }
                        break;
                }
                // The primary position is refreshed after every event. It is taken from the second
                // pointer when the primary lifted, so the next move compares against the pointer
                // now at index 0.
                if (rotationTracker.primaryPointerUp) {
                    rotationTracker.lastX = rotationTracker.lastSecondX;
                    rotationTracker.lastY = rotationTracker.lastSecondY;
                    rotationTracker.primaryPointerUp = false;
                } else {
                    rotationTracker.lastX = x;
                    rotationTracker.lastY = y;
                }
            }
        }

        if (pointerTracker != null) {
            synchronized (pointerTracker) {
                // Gestures with three or more pointers don't move the layout
                if (event.getPointerCount() < 3) {
                    float x = event.getX(pointerTracker.activePointer);
                    float y = event.getY(pointerTracker.activePointer);
                    // Index of the pointer that went down or up, read from the action's index
                    // bits.
                    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN: {
                            // A new gesture restarts at key 0. Its entry is reused or created with
                            // the touch point, and later moves measure from that point.
                            PointerTracker.PointerInfo info = pointerTracker.pointers.get(0);
                            if (info != null) {
                                info.x = x;
                                info.y = y;
                            } else {
                                pointerTracker.pointers.put(0, pointerTracker.new PointerInfo(x, y));
                            }
                            pointerTracker.activePointer = 0;
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            PointerTracker.PointerInfo info = pointerTracker.pointers.get(pointerTracker.activePointer);
                            if (info != null) {
                                // The stored point is not advanced on moves. The layout itself
                                // moves, so the finger's position in layout coordinates drifts
                                // from the down point only by how far the layout trails it, and
                                // that drift is what gets applied.
                                pointerTracker.deltaX = x - info.x;
                                pointerTracker.deltaY = y - info.y;
                                // With multiTouchOnly set, only moves with at least two pointers
                                // drag the layout.
                                if (pointerTracker.listener != null && (!pointerTracker.multiTouchOnly || event.getPointerCount() >= 2)) {
                                    ((TranslateListener) pointerTracker.listener).onPointerMove(pointerTracker);
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_POINTER_DOWN: {
                            float pointerX = event.getX(pointerIndex);
                            float pointerY = event.getY(pointerIndex);
                            // A new pointer is stored under its index but does not become active.
                            // It matters only if the active pointer lifts.
                            PointerTracker.PointerInfo info = pointerTracker.pointers.get(pointerIndex);
                            if (info != null) {
                                info.x = pointerX;
                                info.y = pointerY;
                            } else {
                                pointerTracker.pointers.put(pointerIndex, pointerTracker.new PointerInfo(pointerX, pointerY));
                            }
                            break;
                        }
                        case MotionEvent.ACTION_POINTER_UP:
                            // The active pointer went up, hand over to another known pointer
                            if (pointerTracker.activePointer == pointerIndex) {
                                pointerTracker.pointers.remove(pointerIndex);
                                // Loop indices are used both as map keys and as this event's
                                // pointer indices. The pointer found goes on moving the layout;
                                // from the next event on it is index 0, the one pointer left.
                                for (int i = 0; i < event.getPointerCount(); i++) {
                                    if (pointerTracker.activePointer != i) {
                                        PointerTracker.PointerInfo info = pointerTracker.pointers.get(i);
                                        if (info != null) {
                                            info.x = event.getX(i);
                                            info.y = event.getY(i);
                                            pointerTracker.pointers.put(0, pointerTracker.pointers.remove(i));
                                            pointerTracker.activePointer = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }

        if (scaleTracker != null) {
            synchronized (scaleTracker) {
                // Coordinates are multiplied by the tracker's running scale, which goes back to 1
                // whenever a pointer lifts.
                float x = event.getX() * scaleTracker.scale;
                float y = event.getY() * scaleTracker.scale;
                int pointerCount = event.getPointerCount();
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        // Only exactly two pointers scale. With three or more down, the distance
                        // is not updated.
                        if (pointerCount == 2) {
                            float secondX = event.getX(1) * scaleTracker.scale;
                            float secondY = event.getY(1) * scaleTracker.scale;
                            float dx = x - secondX;
                            float dy = y - secondY;
                            // Current distance between both pointers
                            scaleTracker.distance = (float) Math.sqrt(dy * dy + dx * dx);
                            ((ScaleListener) scaleTracker.callback).onScale(scaleTracker);
                            // scale accumulates the distance ratios, and later coordinates
                            // are multiplied by it. After a lift leaves two pointers down there is
                            // no previous distance yet, so this move only records one.
                            if (scaleTracker.previousDistance != 0f) {
                                scaleTracker.scale = scaleTracker.distance / scaleTracker.previousDistance * scaleTracker.scale;
                            }
                            scaleTracker.previousDistance = scaleTracker.distance;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (pointerCount == 2) {
                            float secondX = event.getX(pointerIndex) * scaleTracker.scale;
                            float secondY = event.getY(pointerIndex) * scaleTracker.scale;
                            float dx = x - secondX;
                            float dy = y - secondY;
                            // Records the starting distance. onScale here usually sees previousDistance
                            // 0 and rejects the step.
                            scaleTracker.distance = (float) Math.sqrt(dy * dy + dx * dx);
                            ((ScaleListener) scaleTracker.callback).onScale(scaleTracker);
                            scaleTracker.previousDistance = scaleTracker.distance;
                        }
                        break;
                    // Any pointer lifting ends the pinch, and all three values go back to their
                    // starting state.
                    case MotionEvent.ACTION_POINTER_UP:
                        scaleTracker.distance = 0f;
                        scaleTracker.previousDistance = 0f;
                        scaleTracker.scale = 1f;
                        break;
                }
            }
        }
        return true;
    }

    /**
     * A new bound applies from the next pinch step on. The current scale is left as it is, even if
     * it now lies outside the bounds.
     */
    public void setLimitScaleMax(float limitScaleMax) {
        this.limitScaleMax = limitScaleMax;
    }

    public void setLimitScaleMin(float limitScaleMin) {
        this.limitScaleMin = limitScaleMin;
    }

}
