/*
 * When an ad finishes loading, the edit screen's background bitmap is set to tile by repeating in
 * both directions.
 */
package app.superimpose.ui

import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import com.dalnotix.superimpose.EditActivity
import com.google.android.gms.ads.AdListener

class BackgroundTileCallback(val activity: EditActivity) : AdListener() {
    override fun onAdLoaded() {
        // The drawable change is posted to the UI thread, which owns the layout's background.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                // The cast throws ClassCastException if the layout's background is not a
                // BitmapDrawable.
                val background = activity.baseLayout.background
                (background as BitmapDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }
        })
    }
}
