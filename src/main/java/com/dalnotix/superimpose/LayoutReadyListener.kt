/*
 * Waits for the first global layout that gives the view a non-zero size and removes itself so it
 * fires once. It then sets the activity's base area background to the bitmap that
 * getBitmapFromView makes from that area.
 */
package com.dalnotix.superimpose

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewTreeObserver
import app.superimpose.ui.getBitmapFromView

class LayoutReadyListener(private val view: View, private val activity: CutActivity) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val baseLayoutView = view as CuttingFrameLayout
            activity.baseLayoutArea.background = BitmapDrawable(baseLayoutView.resources, getBitmapFromView(activity.baseLayoutArea))

        }

    }
}
