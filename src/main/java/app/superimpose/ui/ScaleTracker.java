package app.superimpose.ui;

/**
 * Starts at scale 1 with zero offsets; the callback is only stored.
 */
public class ScaleTracker  {
    public float scale = 1.0F;
    public float offsetY;
    public float offsetX;
    public Callback callback;
    public ScaleTracker(Callback callback) {
        this.callback = callback;
    }
    public interface Callback {

    }

}
