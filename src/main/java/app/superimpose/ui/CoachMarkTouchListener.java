/*
 * Touching the coach-mark overlay closes the Spotlight tour and stores true under
 * "CoachMarkAddLayer" in the private "DataSave" preferences. The touch is always consumed.
 */
package app.superimpose.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dalnotix.superimpose.EditActivity;
import com.takusemba.spotlight.Spotlight;

public final class CoachMarkTouchListener implements View.OnTouchListener {
    public final EditActivity activity;
    public final Spotlight coachMark;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.coachMark.finish();
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        this.activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE).edit().putBoolean("CoachMarkAddLayer", true).apply();
        return true;
    }

    public CoachMarkTouchListener(EditActivity activity, Spotlight coachMark) {
        this.activity = activity;
        this.coachMark = coachMark;
    }
}
