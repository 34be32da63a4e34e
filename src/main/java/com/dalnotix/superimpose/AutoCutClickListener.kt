/*
 * Starts automatic background removal: if the image view exists, blocks window touches, shows the
 * progress bar and runs BackgroundRemovalTask on a new thread.
 */
package com.dalnotix.superimpose

import android.view.View
import android.view.WindowManager
import kotlin.concurrent.thread

class AutoCutClickListener(@JvmField val activity: CutActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.mainImageView != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            activity.progressBar.setVisibility(View.VISIBLE)
            val task = BackgroundRemovalTask(this)
            thread(block = task)
        }
    }

}
