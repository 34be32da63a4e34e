package com.dalnotix.superimpose

import android.content.Context
import android.content.DialogInterface
import android.graphics.PointF
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.shape.Circle

class EditActivity : AppCompatActivity() {
    /**
     * A dialog click listener that does nothing.
     */
    class EmptyDialogClickListener : DialogInterface.OnClickListener {
        /**
         * Clicking an AlertDialog button dismisses it anyway, so an empty body is enough where a
         * button needs no action.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {}
    }

    /**
     * Once the add button has been measured, shows the add-layer coach mark
     * unless it has already been shown.
     */
    class CoachMarkLayoutListener(private val view: View, private val activity: EditActivity) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Global layout fires before the button is measured, when both sizes are still 0. Its
            // position is only meaningful once it has a size.
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                // The listener is removed first so that later layout passes, including those
                // caused by the overlay, never show the coach mark twice.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // This assumes the listener was registered on an AppCompatButton. Any other view
                // throws ClassCastException.
                val addBtn = view as AppCompatButton
                val sp = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE)

                // A missing flag reads as false, so the coach mark shows on first run.
                if (!sp.getBoolean("CoachMarkAddLayer",false)) {
                    val layout = ConstraintLayout(activity)
                    val inflater = activity.layoutInflater.inflate(R.layout.coachmark_add_layer,layout)
                    inflater.findViewById<TextView>(R.id.coachmark_text).text = activity.getString(R.string.coachMark_addLayer)
                    val metrics = DisplayMetrics()
                    val  defaultDisplay = activity.windowManager.defaultDisplay
                    defaultDisplay.getMetrics(metrics)
                    val screenHeight = layout.measuredHeight
                    val btn = activity.findViewById<View>(R.id.addButton)
                    val location = IntArray(2)
                    btn.getLocationInWindow(location)
                    // These are window coordinates. With location (40, 1200) and a 120×80 button,
                    // the anchor is (100, 1240).
                    val centerX = location[0] + btn.width / 2.0f
                    val centerY = location[1] + btn.height / 2.0f
                    val target = Target.Builder()
                        .setAnchor(PointF(centerX, centerY))
                        .setShape(Circle(100.0f))
                        .setOverlay(inflater)
                        .setOnTargetListener(CoachMarkTargetListener())
                        .build()
                    val coach = Spotlight.Builder(activity)
                        .setTargets(target)
                        .setBackgroundColorRes(R.color.spotlightBackground)
                        .setDuration(500L)
                        .setAnimation(DecelerateInterpolator(2f))
                        .setOnSpotlightListener(CoachMarkSpotlightListener())
                        .build()

                    // The Spotlight is passed in with the overlay so the touch listener can act on
                    // it.
                    inflater.setOnTouchListener(CoachMarkTouchListener(activity,coach))
                    coach.start()
                }
            }
        }
    }
}
