/*
 * Holds the drag state that GestureLayout reads and writes: the last stored position of each known
 * pointer keyed by pointer index, which pointer drives the drag, and the last delta measured for
 * it.
 */
package app.superimpose.ui;

import java.util.HashMap;

public class PointerTracker {

    public Boolean multiTouchOnly = Boolean.FALSE;

    public PointerListener listener;

    public float deltaX = 0;
    public float deltaY = 0;

    public class PointerInfo {
        public float x;
        public float y;

        public PointerInfo(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Declares no methods. GestureLayout casts the listener to its own listener class.
     */
    public interface PointerListener {
    }

    public HashMap<Integer, PointerInfo> pointers;

    public int activePointer;

    public PointerTracker(PointerListener listener) {
        this.pointers = new HashMap<Integer, PointerInfo>();

        this.listener = listener;

        // Add the first pointer and mark it active
        pointers.put(0, new PointerInfo(0, 0));
        activePointer = 0;
    }
}
