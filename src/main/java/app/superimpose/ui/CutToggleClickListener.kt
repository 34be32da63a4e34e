/*
 * Each click flips the cut activity's isProcessing flag. While the flag is on, it darkens both the
 * base layout area's background and the clicked button's background with a dark-gray multiply
 * filter. Turning the flag off clears both filters.
 */
package app.superimpose.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageButton
import com.dalnotix.superimpose.CutActivity

class CutToggleClickListener(val cutActivity: CutActivity) : View.OnClickListener  {
    override fun onClick(v: View?) {
        // The cast throws if this listener is attached to anything other than an ImageButton.
        v as ImageButton
        with (cutActivity ) {

            baseLayoutArea
            isProcessing = !isProcessing

            if (isProcessing) {
                baseLayoutArea.background.colorFilter =
                    PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY)
                v.background.colorFilter = PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY)
            } else {
                baseLayoutArea.background.colorFilter =
                    null
                v.background.colorFilter = null
            }

        }
    }
}
