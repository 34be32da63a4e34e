package app.superimpose.ui;

/**
 * Rotation state for GestureLayout: the last positions of the first and the second pointer and
 * the angle in degrees that onTouch builds from them.
 */
public class RotationTracker {

    public float lastX;
    public float lastY;
    public float lastSecondX;
    public float lastSecondY;
    public float angle;
    /**
     * Set when the first pointer goes up, so the second one takes its place.
     */
    public boolean primaryPointerUp;

    public RotationListener listener;

    /**
     * Only GestureLayout.RotateListener works here, since onTouch casts the listener to it.
     */
    public interface RotationListener {
    }

    public RotationTracker(RotationListener listener) {
        this.listener = listener;
    }
}
