/*
 * Computes a foreground mask on the worker thread that AutoCutClickListener starts. The view's
 * original bitmap goes through resize(400), is unpacked to RGBA bytes, then normalised and
 * bilinearly resampled into the model's input planes, and is run through an AiliaModel. The output
 * is min-max scaled to 0..1, resampled back and multiplied into each pixel's bytes. The resulting
 * bitmap becomes the view's new mask before AutoCutResultRunnable runs.
 */
package com.dalnotix.superimpose

import android.graphics.Bitmap
import android.graphics.Rect
import axip.ailia.Ailia
import axip.ailia.AiliaModel
import app.superimpose.ui.AutoCutResultRunnable
import app.superimpose.ui.ImageBuffer
import app.superimpose.ui.RawResourceLoader
import app.superimpose.ui.applyMask
import app.superimpose.ui.resize
import java.nio.ByteBuffer
import kotlin.math.min

class BackgroundRemovalTask(@JvmField val owner: AutoCutClickListener) : () -> Unit {

    override fun invoke() {
        val editableCuttingView = owner.activity.mainImageView!!.cuttingView
        val runnable = AutoCutResultRunnable(this)

        // The larger side of the current mask, for example 1200 for 1200 by 800; it is read before
        // workingBitmap is replaced.
        val maskSize = maxOf(
            editableCuttingView.workingBitmap.width,
            editableCuttingView.workingBitmap.height
        )

        var resultBitmap: Bitmap? = null
        var subImage = editableCuttingView.originalBitmap
        val loader = RawResourceLoader(editableCuttingView.context)

        // The per-pixel work below runs on this copy; the result is scaled back to maskSize at the
        // end.
        subImage = subImage.resize(400)

        try {
            Ailia.SetTemporaryCachePath(loader.context.getCacheDir().absolutePath)

            val w = subImage.width
            val h = subImage.height

            val pixels = IntArray(w * h)
            subImage.getPixels(pixels, 0, w, 0, 0, w, h)

            val tmpByteBitmap = java.io.ByteArrayOutputStream()
            val byteWriter = java.io.DataOutputStream(tmpByteBitmap)

            // Each ARGB int is written as four bytes in R, G, B, A order, so byte k of pixel (i,
            // j) sits at (i * w + j) * 4 + k; with w = 400, the green byte of pixel (1, 2) is at
            // 1609.
            for (pix in pixels) {
                val r = pix shr 16 and 0xff
                val g = pix shr 8 and 0xff
                val b = pix shr 0 and 0xff
                val a = pix shr 24 and 0xff

                byteWriter.writeByte(r)
                byteWriter.writeByte(g)
                byteWriter.writeByte(b)
                byteWriter.writeByte(a)
            }

            val bmp = tmpByteBitmap.toByteArray()

            resultBitmap = Bitmap.createBitmap(subImage.width, subImage.height, Bitmap.Config.ARGB_8888)
            // The weights come from a raw resource; the model is closed once its output has been
            // read.
            val model: AiliaModel = AiliaModel(-1, 0, null, loader.loadRawResource(R.raw.u2netp_opset11_weight))

            val imageWidth = subImage.width
            val imageHeight = subImage.height

            val inputShape = model.inputShape
            val inputWidth = inputShape.x
            val inputHeight = inputShape.y
            val inputBuffer = FloatArray(inputWidth * inputHeight * inputShape.z * inputShape.w)
            // maxVal becomes the largest R, G or B byte in the image, never below 1, and divides
            // each sample before standardising; if the brightest byte is 200, a sample of 100
            // scales to 0.5.
            var maxVal = 1
            for (i in 0 until imageHeight)
                for (j in 0 until imageWidth)
                    for (k in 0 until 3) {
                        var pix = bmp[j * 4 + i * imageWidth * 4 + k].toInt() and 0xff
                        if (maxVal < pix) {
                            maxVal = pix
                        }
                    }

            // Indexed by k, where 0, 1, 2 are R, G, B; a red value scaled to 0.5 becomes (0.5 -
            // 0.485) / 0.229, about 0.066.
            val mean = floatArrayOf(0.485f, 0.456f, 0.406f)
            val std = floatArrayOf(0.229f, 0.224f, 0.225f)
            //Resize
            for (i in 0 until inputHeight)
                // Bilinear resample from the working image to the model input size. Example: an
                // image width of 400 and an input width of 320 map column 1 to x 1.25. The high
                // neighbour is clamped at the last row and column.
                for (j in 0 until inputWidth) {
                    val xFloat = j * imageWidth.toFloat() / inputWidth
                    val yFloat = i * imageHeight.toFloat() / inputHeight
                    val xLow = xFloat.toInt()
                    val yLow = yFloat.toInt()
                    val xHigh = min(xLow + 1, imageWidth - 1)
                    val yHigh = min(yLow + 1, imageHeight - 1)
                    val xf = xFloat - xLow
                    val yf = yFloat - yLow

                    //Bilinear
                    for (k in 0 until 3) {
                        val p00 = bmp[yLow * imageWidth * 4 + xLow * 4 + k].toInt() and 0xff
                        val p10 = bmp[yLow * imageWidth * 4 + xHigh * 4 + k].toInt() and 0xff
                        val p01 = bmp[yHigh * imageWidth * 4 + xLow * 4 + k].toInt() and 0xff
                        val p11 = bmp[yHigh * imageWidth * 4 + xHigh * 4 + k].toInt() and 0xff
                        val pixf = p00 * (1 - xf) * (1 - yf) + p10 * xf * (1 - yf) + p01 * (1 - xf) * yf + p11 * xf * yf
                        val pix: Float = (pixf * 1f / maxVal - mean[k]) / std[k]

                        // Channel k is stored in plane 2 - k, so red lands in the third plane and
                        // blue in the first, each plane laid out row by row.
                        inputBuffer[(2 - k) * inputWidth * inputHeight + i * inputWidth + j] = pix
                    }
                }

            val outputShape = model.outputShape
            val outputWidth = outputShape.x
            val outputHeight = outputShape.y
            var outputBuffer = FloatArray(outputShape.z * outputShape.w * outputWidth * outputHeight)
            // Sizes are given in bytes, four per float.
            model.Predict(outputBuffer, outputBuffer.size * 4,
                inputBuffer, inputBuffer.size * 4)


            // Only the first outputWidth*outputHeight output values are scanned and read.
            var minVal = Float.MAX_VALUE

            var maxOutVal = -Float.MAX_VALUE
            for (i in 0 until outputHeight)
                for (j in 0 until outputWidth) {
                    val pix = outputBuffer[i * outputWidth + j]
                    if (minVal > pix) {
                        minVal = pix
                    }
                    if (maxOutVal < pix) {
                        maxOutVal = pix
                    }
                }

            // Each image pixel maps back onto the output grid with the same clamped bilinear
            // scheme: at image width 400 and output width 320, column 1 maps to x 0.8, weighting
            // columns 0 and 1 by 0.2 and 0.8.
            for (i in 0 until imageHeight)
                for (j in 0 until imageWidth) {
                    //Resize
                    val xFloat = j * outputWidth.toFloat() / imageWidth
                    val yFloat = i * outputHeight.toFloat() / imageHeight
                    val xLow = xFloat.toInt()
                    val yLow = yFloat.toInt()
                    val xHigh = min(xLow + 1, outputWidth - 1)
                    val yHigh = min(yLow + 1, outputHeight - 1)
                    val xf = xFloat - xLow
                    val yf = yFloat - yLow

                    val p00 = outputBuffer[yLow * outputWidth + xLow]
                    val p10 = outputBuffer[yLow * outputWidth + xHigh]
                    val p01 = outputBuffer[yHigh * outputWidth + xLow]
                    val p11 = outputBuffer[yHigh * outputWidth + xHigh]
                    // Scales the interpolated value to 0..1 using the output's extremes; with a
                    // minimum of -2 and a maximum of 6, a value of 2 gives 0.5.
                    val pix =
                            (p00 * (1 - xf) * (1 - yf) + p10 * xf * (1 - yf) +
                                    p01 * (1 - xf) * yf + p11 * xf * yf - minVal) / (maxOutVal - minVal)

                    // Every byte of the pixel, alpha included, is multiplied by the mask value;
                    // the colour bytes are visited as 2, 1, 0 and alpha as 3, so a mask of 0.5
                    // turns alpha 255 into 127.
                    for (k in 0 until 4) {

                        val pixelIndex:Int
                        if (k != 3) {
                            pixelIndex = i * imageWidth * 4 + j * 4 + (2 - k)
                        } else {
                            pixelIndex = i * imageWidth * 4 + j * 4 + (3)
                        }

                        var a = bmp.get(pixelIndex).toInt() and 0xff
                        a = (a * pix).toInt()
                        bmp.set(pixelIndex,a.toByte() )
                    }
                }

            resultBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bmp))
            model.close()
        } catch (e: Exception) {
            resultBitmap = null
        }
        // The mask is rebuilt at its original size, and pixelMap and displayedBitmap are
        // regenerated from it so the three stay consistent.
        editableCuttingView.workingBitmap = resultBitmap!!.resize(maskSize)
        editableCuttingView.pixelMap = ImageBuffer(editableCuttingView.workingBitmap)
        val rect = Rect(0, 0, editableCuttingView.workingBitmap.width, editableCuttingView.workingBitmap.height)
        editableCuttingView.displayedBitmap = editableCuttingView.originalBitmap.applyMask (editableCuttingView.workingBitmap, rect)
        editableCuttingView.updateFromBitmap(editableCuttingView.displayedBitmap)

        // Run directly, so it executes on this worker thread after the view's fields are updated.
        runnable.run()

    }

}
