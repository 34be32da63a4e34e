/*
 * Exposes bitmap, URI and view helpers as top-level and extension functions, each passing its
 * arguments unchanged to a static method and returning that result; only containsRawPoint computes
 * anything itself.
 */
package app.superimpose.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.view.View

/**
 * Kotlin forms (BitmapUtilsKt) of the helpers in ThumbUtils and ImageUtils.
 */

/**
 * True when the raw screen point lies inside the view's on-screen bounds.
 */
fun View.containsRawPoint(x: Float, y: Float): Boolean {
    val location = IntArray(2)
    // Fills location with the view's screen left and top, the same raw coordinate space as the x
    // and y arguments.
    getLocationOnScreen(location)
    // Left and top edges are inclusive, right and bottom exclusive: a view at left 100 with width
    // 50 accepts x from 100 up to, but not including, 150.
    return x >= location[0] && x < location[0] + width && y >= location[1] && y < location[1] + height
}

fun Int.dpToPx(): Int = ThumbUtils.dpToPx(this)

fun Bitmap.fixOrientation(orientation: Int, scale: Float): Bitmap? = ThumbUtils.fixOrientation(this, orientation, scale)

fun fixOrientationWithSize(bitmap: Bitmap, orientation: Int, preferredSize: Int): Bitmap? =
    ThumbUtils.fixOrientationWithSize(bitmap, orientation, preferredSize)

fun flipHorizontal(bitmap: Bitmap): Bitmap = ThumbUtils.flipHorizontal(bitmap)

fun getFilePathFromUri(context: Context, uri: Uri): String? = ThumbUtils.getFilePathFromUri(context, uri)

fun Bitmap.resize(size: Int): Bitmap? = ThumbUtils.resize(this, size)

fun Bitmap.withAlpha(alpha: Float): Bitmap = ThumbUtils.withAlpha(this, alpha)

fun Bitmap.applyMask(mask: Bitmap, rect: Rect): Bitmap = ThumbUtils.applyMask(this, mask, rect)

fun getBitmapFromView(view: View): Bitmap = ThumbUtils.captureView(view)

fun Bitmap.saveBitmap(context: Context): Uri? = ImageUtils.saveBitmap(this, context)
