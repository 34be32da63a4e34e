package app.superimpose.ui

import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import com.dalnotix.superimpose.EditActivity

class BackgroundTileCallback(val activity: EditActivity) : i.e.b.c.a.c() {
    override fun C() {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                // Runs on the UI thread. The background must be a BitmapDrawable or the cast
                // throws.
                val background = activity.baseLayout.background
                (background as BitmapDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }
        })
    }
}
