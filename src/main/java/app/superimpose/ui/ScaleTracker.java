package app.superimpose.ui;

/**
 * Pinch state: the current and previous pointer distances and the scale built from them. Starts
 * at scale 1 with zero distances; the callback is only stored.
 */
public class ScaleTracker  {
    public float scale = 1.0F;
    public float previousDistance;
    public float distance;
    public Callback callback;
    public ScaleTracker(Callback callback) {
        this.callback = callback;
    }
    public interface Callback {

    }

}
