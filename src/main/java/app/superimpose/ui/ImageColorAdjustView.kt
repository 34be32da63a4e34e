/*
 * Builds a semi-transparent overlay panel of sliders and reset buttons that adjusts one layer
 * image's brightness, contrast, saturation, hue, blur, edge fade and opacity. The init block
 * inflates the layout and attaches every listener once. Each listener reaches the layer through
 * the shared layerRef rather than holding the layer itself, so assigning targetLayer retargets all
 * of them without registering them again. On each draw, five of the sliders are refreshed from the
 * current layer. The hide and show methods toggle the controls while the panel stays in place.
 */
package app.superimpose.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.slider.Slider
import com.dalnotix.superimpose.LayerImageView
import com.dalnotix.superimpose.R
import com.dalnotix.superimpose.EditActivity
import kotlin.jvm.internal.Ref
import unnamed.EditResetClickListener
import unnamed.LayerSliderListener

class ImageColorAdjustView(context: Context) : ConstraintLayout(context, null, 0), MarkerInterface {
    // The panel's listeners read the layer through layerRef, which follows targetLayer.
    val layerRef = Ref.ObjectRef<LayerImageView>()
    /**
     * The setter keeps layerRef in step. Assigning null leaves the listeners with no layer, and
     * the next onDraw would then throw.
     */
    var targetLayer: LayerImageView? = null
        set(value) {
            field = value
            layerRef.element = value
        }
    var brightnessSlider: Slider? = null
    var contrastSlider: Slider? = null
    var saturationSlider: Slider? = null
    var hueSlider: Slider? = null
    var blurSlider: Slider? = null
    var edgeFadeSlider: Slider? = null
    lateinit var opacitySlider: Slider

    lateinit var brightnessResetButton: ImageButton
    lateinit var contrastResetButton: ImageButton
    lateinit var saturationResetButton: ImageButton
    lateinit var hueResetButton: ImageButton
    lateinit var blurResetButton: ImageButton
    lateinit var edgeFadeResetButton: ImageButton
    lateinit var opacityResetButton: ImageButton

    var seekbarHandler: MarkerInterface? = null

    init {
        // ViewGroups skip onDraw by default. Without this call, the slider values below would
        // never be refreshed from the layer.
        setWillNotDraw(false)
        // The sliders stretch between their labels and reset buttons, so the panel spans the screen.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Passing this as the root attaches the inflated layout as a child of the panel.
        // hideControls and showControls rely on that layout being child 0 and a ConstraintLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.image_color_adjust_layout, this)
        // Alpha 128 out of 255 gives a roughly half-transparent black. showControls restores the
        // same value.
        this.setBackgroundColor(Color.argb(128, 0,0,0))

        brightnessSlider = view.findViewById(R.id.BrightnessSeekBar)
        contrastSlider = view.findViewById(R.id.ContrastSeekBar)
        saturationSlider = view.findViewById(R.id.SaturationSeekBar)
        hueSlider = view.findViewById(R.id.HueSeekBar)
        blurSlider = view.findViewById(R.id.BlurSeekBar)
        edgeFadeSlider = view.findViewById(R.id.EdgeFadeSeekBar)
        opacitySlider = findViewById(R.id.OpacitySeekBar)

        brightnessResetButton = findViewById(R.id.brightnessResetButton)
        contrastResetButton = findViewById(R.id.contrastResetButton)
        saturationResetButton = findViewById(R.id.saturationResetButton)
        hueResetButton = findViewById(R.id.hueResetButton)
        blurResetButton = findViewById(R.id.blurResetButton)
        edgeFadeResetButton = findViewById(R.id.edgeFadeResetButton)
        opacityResetButton = findViewById(R.id.opacityResetButton)

        // The cast throws if the panel is created with any context other than an EditActivity.
        val activity = context as EditActivity
        // These change-listener indices follow a different order from the reset-listener indices
        // below. For example, edge fade is 0 here but 5 there, and opacity is 1 here but 6 there.
        edgeFadeSlider!!.addOnChangeListener(LayerSliderListener(0, layerRef))
        opacitySlider.addOnChangeListener(LayerSliderListener(1, layerRef))
        brightnessSlider!!.addOnChangeListener(LayerSliderListener(2, layerRef))
        contrastSlider!!.addOnChangeListener(LayerSliderListener(3, layerRef))
        saturationSlider!!.addOnChangeListener(LayerSliderListener(4, layerRef))
        hueSlider!!.addOnChangeListener(LayerSliderListener(5, layerRef))
        blurSlider!!.addOnChangeListener(LayerSliderListener(6, layerRef))

        brightnessSlider!!.addOnSliderTouchListener(EditSliderListener(activity, layerRef))
        contrastSlider!!.addOnSliderTouchListener(ContrastSliderTouchListener(activity, layerRef))
        saturationSlider!!.addOnSliderTouchListener(SaturationSliderTouchListener(activity, layerRef))
        hueSlider!!.addOnSliderTouchListener(HueSliderTouchListener(activity, layerRef))
        blurSlider!!.addOnSliderTouchListener(BlurSliderTouchListener(activity, layerRef))
        edgeFadeSlider!!.addOnSliderTouchListener(EdgeFadeSliderTouchListener(activity, layerRef))
        opacitySlider.addOnSliderTouchListener(LayerOpacitySliderTouchListener(activity, layerRef))

        // Each reset button gets its own index, from 0 for brightness to 6 for opacity, and all of
        // them share the same layerRef.
        brightnessResetButton.setOnClickListener(EditResetClickListener(0, activity, layerRef))
        contrastResetButton.setOnClickListener(EditResetClickListener(1, activity, layerRef))
        saturationResetButton.setOnClickListener(EditResetClickListener(2, activity, layerRef))
        hueResetButton.setOnClickListener(EditResetClickListener(3, activity, layerRef))
        blurResetButton.setOnClickListener(EditResetClickListener(4, activity, layerRef))
        edgeFadeResetButton.setOnClickListener(EditResetClickListener(5, activity, layerRef))
        opacityResetButton.setOnClickListener(EditResetClickListener(6, activity, layerRef))
    }

    /**
     * targetLayer must be set before the first draw, or the !! operators throw. Edge fade and
     * opacity are not refreshed here.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Brightness, contrast and saturation are stored as fractions and shown as percentages.
        // For example, a contrast of 0.5 sets the slider to 50.
        brightnessSlider!!.value = targetLayer!!.brightness * 100f
        contrastSlider!!.value = targetLayer!!.contrast * 100f
        saturationSlider!!.value = targetLayer!!.saturation * 100f
        hueSlider!!.value = targetLayer!!.hue
        // The blur radius is shown four times larger, so a radius of 5 puts the slider at 20.
        blurSlider!!.value = (targetLayer!!.blurRadius * 4).toFloat()
    }

    fun hideControls() {
        // Colour 0 is fully transparent, which removes the dark backdrop while the controls are
        // hidden.
        this.setBackgroundColor(0)
        val baseLayout = this.getChildAt(0) as ConstraintLayout
        for (i in 0 until baseLayout.childCount) {
            val view = baseLayout.getChildAt(i)
            // INVISIBLE keeps each child's layout space, so the panel's size does not change while
            // it is hidden.
            view.visibility = INVISIBLE
        }
    }
    fun showControls() {
        this.setBackgroundColor(Color.argb(128, 0,0,0))
        val baseLayout = this.getChildAt(0) as ConstraintLayout
        for (i in 0 until baseLayout.childCount) {
            val view = baseLayout.getChildAt(i)
            view.visibility = VISIBLE
        }
    }
}
