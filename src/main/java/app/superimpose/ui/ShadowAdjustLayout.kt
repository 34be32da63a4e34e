/*
 * Builds a semi-transparent panel of seven shadow sliders (blur, opacity, X and Y offset, red,
 * green, blue), each with a reset button, by inflating a layout into itself. Every slider gets a
 * ShadowSliderListener and a touch listener, and every button gets a ShadowResetClickListener;
 * each receives an integer index and this panel. The index for a slider differs from the index for
 * its reset button. For example, blur is 2 on the slider and 0 on the button. The visibility
 * helpers swap between showing the full dimmed panel and showing a single slider on a transparent
 * background.
 */
package app.superimpose.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.slider.Slider
import com.dalnotix.superimpose.LayerImageView
import com.dalnotix.superimpose.R
import unnamed.ShadowResetClickListener
import unnamed.ShadowSliderListener

class ShadowAdjustLayout(context: Context) : ConstraintLayout(context, null, 0) {

    /**
     * Layer whose shadow the panel edits; it is not assigned within this class.
     */
    var targetLayer: LayerImageView? = null

    /**
     * Nullable, but all seven are assigned in init; findViewById yields null if an id is missing
     * from the layout, and the !! calls below would then throw.
     */
    var redSlider: Slider? = null
    var greenSlider: Slider? = null
    var blueSlider: Slider? = null
    var opacitySlider: Slider? = null
    var offsetXSlider: Slider? = null
    var offsetYSlider: Slider? = null
    var blurSlider: Slider? = null

    /**
     * Assigned in init, so they are initialised once construction finishes.
     */
    lateinit var shadowRedResetButton: ImageButton
    lateinit var shadowGreenResetButton: ImageButton
    lateinit var shadowBlueResetButton: ImageButton
    lateinit var shadowOpacityResetButton: ImageButton
    lateinit var shadowOffsetXResetButton: ImageButton
    lateinit var shadowOffsetYResetButton: ImageButton
    lateinit var shadowBlurResetButton: ImageButton

    init {
        // ViewGroups skip onDraw by default; clearing this flag lets the panel's own onDraw run.
        setWillNotDraw(false)

        // The sliders stretch between their labels and reset buttons, so the panel spans the screen.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val inflater = LayoutInflater.from(context)
        // With a non-null root and default attachment, inflate adds the layout to this view and
        // returns this view itself, so lookups on it and on this are equivalent.
        val shadowAdjustLayout = inflater.inflate(
            R.layout.image_shadow_adjust_layout,
            this
        )

        // Half-transparent black, the same colour showDimmedOverlay restores.
        setBackgroundColor(Color.argb(128, 0, 0, 0))

        blurSlider = shadowAdjustLayout.findViewById(R.id.shadowBlurSeekBar)
        opacitySlider = shadowAdjustLayout.findViewById(R.id.ShadowOpacitySeekBar)
        offsetXSlider = shadowAdjustLayout.findViewById(R.id.shadowOffsetXSeekBar)
        offsetYSlider = shadowAdjustLayout.findViewById(R.id.shadowOffsetYSeekBar)
        redSlider = shadowAdjustLayout.findViewById(R.id.shadowRedSeekBar)
        greenSlider = shadowAdjustLayout.findViewById(R.id.shadowGreenSeekBar)
        blueSlider = shadowAdjustLayout.findViewById(R.id.shadowBlueSeekBar)

        shadowBlurResetButton = findViewById(R.id.shadowBlurResetButton)
        shadowOpacityResetButton = findViewById(R.id.ShadowOpacityResetButton)
        shadowOffsetXResetButton = findViewById(R.id.shadowOffsetXResetButton)
        shadowOffsetYResetButton = findViewById(R.id.shadowOffsetYResetButton)
        shadowRedResetButton = findViewById(R.id.shadowRedResetButton)
        shadowGreenResetButton = findViewById(R.id.shadowGreenResetButton)
        shadowBlueResetButton = findViewById(R.id.shadowBlueResetButton)

        // Slider change indices: green 0, blue 1, blur 2, opacity 3, X 4, Y 5, red 6.
        blurSlider!!.addOnChangeListener(ShadowSliderListener(2, this))
        blurSlider!!.addOnSliderTouchListener(DimBackgroundSliderListener(this))

        opacitySlider!!.addOnChangeListener(ShadowSliderListener(3, this))
        opacitySlider!!.addOnSliderTouchListener(OpacitySliderTouchListener(this))

        offsetXSlider!!.addOnChangeListener(ShadowSliderListener(4, this))
        offsetXSlider!!.addOnSliderTouchListener(OffsetXSliderTouchListener(this))

        offsetYSlider!!.addOnChangeListener(ShadowSliderListener(5, this))
        offsetYSlider!!.addOnSliderTouchListener(OffsetYSliderTouchListener(this))

        redSlider!!.addOnChangeListener(ShadowSliderListener(6, this))
        redSlider!!.addOnSliderTouchListener(RedSliderTouchListener(this))

        greenSlider!!.addOnChangeListener(ShadowSliderListener(0, this))
        greenSlider!!.addOnSliderTouchListener(GreenSliderTouchListener(this))

        blueSlider!!.addOnChangeListener(ShadowSliderListener(1, this))
        blueSlider!!.addOnSliderTouchListener(BlueSliderTouchListener(this))

        // Reset indices follow the order blur, opacity, X, Y, red, green, blue as 0 to 6.
        shadowBlurResetButton.setOnClickListener(ShadowResetClickListener(0, this))
        shadowOpacityResetButton.setOnClickListener(ShadowResetClickListener(1, this))
        shadowOffsetXResetButton.setOnClickListener(ShadowResetClickListener(2, this))
        shadowOffsetYResetButton.setOnClickListener(ShadowResetClickListener(3, this))
        shadowRedResetButton.setOnClickListener(ShadowResetClickListener(4, this))
        shadowGreenResetButton.setOnClickListener(ShadowResetClickListener(5, this))
        shadowBlueResetButton.setOnClickListener(ShadowResetClickListener(6, this))
    }

    /**
     * Each read creates a new, fully transparent rectangle with square corners.
     */
    val invisibleDrawable: Drawable
        get() {
            val shape = GradientDrawable()
            shape.setColor(0)
            shape.mutate()
            shape.shape = GradientDrawable.RECTANGLE
            shape.cornerRadius = 0f
            return shape
        }

    /**
     * Expects child 0 to be the ConstraintLayout root of the inflated layout; any other type
     * throws ClassCastException.
     */
    fun hideAllControls() {
        val mainContainer = getChildAt(0) as ConstraintLayout
        for (i in 0..<mainContainer.childCount) {
            val child = mainContainer.getChildAt(i)
            child.visibility = View.INVISIBLE
        }
    }

    /**
     * Only effective if the slider is a direct child of that container. A slider nested inside a
     * hidden child stays invisible because its parent is hidden.
     */
    fun showSliderOnly(slider: Slider) {
        setBackgroundColor(Color.TRANSPARENT)
        hideAllControls()
        slider.visibility = View.VISIBLE
    }

    /**
     * Undoes showSliderOnly by restoring the dim background and making every control visible
     * again.
     */
    fun showDimmedOverlay() {
        setBackgroundColor(Color.argb(128, 0, 0, 0))
        showAllControls()
    }

    /**
     * Only the container's direct children are made visible; any deeper views keep their own
     * visibility.
     */
    fun showAllControls() {
        val mainContainer = getChildAt(0) as ConstraintLayout
        for (i in 0..<mainContainer.childCount) {
            mainContainer.getChildAt(i).visibility = VISIBLE
        }
    }
}
