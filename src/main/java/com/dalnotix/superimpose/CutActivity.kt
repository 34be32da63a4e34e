/*
 * Runs the cutting screen, where a layer's bitmap taken from UtilityApplication.cuttingBitmap is
 * masked with tools and returned. onCreate wires the toolbar, the five tool buttons, the pointer
 * offset seek bar, the banner ad and a local receiver for undo and redo counts.
 * onWindowFocusChanged then builds the two pointer views, the CuttingImageView, the draw view and
 * the parameter panel, once each. applyCuttingMode fans one ToolMode out to the image view, base
 * layout, panel, pointers and slider, and it dereferences the pointers, so it must follow their
 * creation. Done returns what saveBitmap gives back under imageUri, with layerNumber.
 */
package com.dalnotix.superimpose

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import app.superimpose.ui.AdErrorLogger
import app.superimpose.ui.CutDrawViewListener
import app.superimpose.ui.CutSliderListener
import app.superimpose.ui.CutSliderTouchListener
import app.superimpose.ui.CutToggleClickListener
import app.superimpose.ui.CutTouchHandler
import app.superimpose.ui.CuttingImageView
import app.superimpose.ui.NoOpTouchListener
import app.superimpose.ui.ToolMode
import app.superimpose.ui.applyMask
import app.superimpose.ui.dpToPx
import app.superimpose.ui.saveBitmap

class CutActivity : AppCompatActivity() {

    var isProcessing = false

    var moveButton: Button? = null
    var autoButton: Button? = null
    var eraserButton: Button? = null
    var smartEraserButton : Button? = null
    var repairButton : Button? = null
    lateinit var offsetSeekBar: SeekBar
    var analyzeButton: Button? = null

    lateinit var progressBar: ProgressBar

    var paramsLayout: CuttingParamsLayout? = null

    var pinchStartDistance: Float = 0.0f
    var pinchDistance: Float = 0.0f
    var firstPointerId: Int? = null
    var cachedBitmap: Bitmap? = null

    var pinchStartX = 0f
    var pinchStartY = 0f

    lateinit var mAdView: AdView
    lateinit var mAdViewContainer: RelativeLayout
    var sourceBitmap: Bitmap? = null
    /**
     * Null until onWindowFocusChanged builds it once the shared cutting bitmap exists; click
     * handlers and the done actions check it first.
     */
    var mainImageView: CuttingImageView? = null
    /**
     * Read from the launching intent's layerNumber extra on each focus change and sent back under
     * the same key with the result.
     */
    var layerNumber: Int = 0
    /**
     * drawView and both pointer views are created lazily in onWindowFocusChanged; applyCuttingMode
     * and the seek bar listener dereference them with !!, so they need that step to have run.
     */
    var drawView: CustomDrawView? = null
    var offsetPointer: PointerView? = null
    var centerPointer: PointerView? = null
    /**
     * Vertical gap in pixels between the centre pointer and the offset pointer; 170 by default,
     * then loaded from the DataSave preferences in onCreate and changed by the seek bar.
     */
    var pointerOffset: Int = 170
    lateinit var baseLayoutArea: CuttingFrameLayout
    var pointerViewArea: FrameLayout? = null

    /**
     * Starts as the smart eraser, which is why onCreate preselects that button.
     */
    var cuttingMode = ToolMode.MODE_SMARTERASER

    var pinchStartCenter: PointF = PointF(0f, 0f)

    var firstPointerStart: PointF = PointF(0f, 0f)

    var pinchMidpoint: PointF = PointF(0f, 0f)

    /**
     * Makes offsetPointer a size-by-size square centred on centerPointer, then raised by
     * pointerOffset. Example: a 50-pixel centre pointer at left 100, top 400 with size 60 gives
     * widthDiff 10, so left 95, right 155, top 400 - 5 - 170 = 225 and bottom 285.
     */
    fun positionPointer(size: Int) {
        var widthDiff = size - centerPointer!!.width
        var heightDiff = size - centerPointer!!.height
        offsetPointer!!.apply {
            left = centerPointer!!.left - widthDiff / 2
            top = centerPointer!!.top - heightDiff / 2 - pointerOffset
            right = left + size
            bottom = top + size
        }
    }

    var activePointers = mutableSetOf<Int>()

    /**
     * Updates the undo and redo counters from a MASK_COUNT_NOTIFY broadcast: undo shows maskNumber
     * and redo the rest, so maskNumber 3 of maskCount 5 shows 3 and 2. Missing extras read as 0,
     * and paramsLayout must already exist.
     */
    val maskCountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val maskNumber = intent.getIntExtra("maskNumber", 0)
            val maskCount = intent.getIntExtra("maskCount", 0)
            paramsLayout!!.apply {
                undoButton.text = maskNumber.toString()
                redoButton.text = (maskCount - maskNumber).toString()
            }
        }
    }


    /**
     * Adaptive banner size for the ad container's width in dp; when the container reports 0
     * because it has not been laid out, the screen width is used. Example: 1080 pixels at density
     * 2.75 gives 392.
     */
    fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = mAdViewContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Back does not finish directly; it asks first, and only the dialog's positive button runs
     * StopCuttingAction.
     */
    override fun onBackPressed() {
        showStopDialog(StopCuttingAction())
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cutting)

        val sharedPref = getSharedPreferences(
            "DataSave", Context.MODE_PRIVATE)
        // This local shadows the field of the same name; it is copied to the seek bar and then to
        // the field.
        val pointerOffset = sharedPref.getInt("PointerOffset", 170)

        // LayoutReadyListener acts once, after layout has given this area a size.
        baseLayoutArea = findViewById<CuttingFrameLayout>(R.id.baseLayoutOnCut).also {area ->
            area.viewTreeObserver.addOnGlobalLayoutListener(LayoutReadyListener(area, this))
        }

        pointerViewArea = findViewById(R.id.PointerViewArea)

        offsetSeekBar = findViewById(R.id.offsetSeekbar)
        offsetSeekBar.progress = pointerOffset
        this.pointerOffset = pointerOffset
        progressBar = findViewById(R.id.progressBarOnCut)
        baseLayoutArea.setEventListener(CutTouchHandler(this))

        analyzeButton = findViewById(R.id.analyze_button)


        val toolbar = findViewById<Toolbar>(R.id.toolbarOnCut)
        toolbar.inflateMenu(R.menu.menu_cutting_top)
        toolbar.setOnMenuItemClickListener(object: Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // This toolbar listener rebuilds the result from the app-wide cuttingBitmap and
                // the view's current workingBitmap, with a rect covering the whole mask, rather
                // than using displayedBitmap as onOptionsItemSelected does.
                if (item.itemId == R.id.done_cutting) {
                    if (mainImageView != null) {
                        if (mainImageView!!.bitmap != null) {
                            val cuttingBitmap = (application as UtilityApplication).cuttingBitmap
                            if (cuttingBitmap != null) {
                                val intent = Intent()
                                val rect = Rect(0, 0, mainImageView!!.cuttingView.workingBitmap.width, mainImageView!!.cuttingView.workingBitmap.height)
                                val bitmapToSave = cuttingBitmap.applyMask(mainImageView!!.cuttingView.workingBitmap,rect)

                                intent.putExtra("imageUri", bitmapToSave.saveBitmap(this@CutActivity))
                                intent.putExtra("layerNumber", layerNumber)
                                setResult(RESULT_OK, intent)
                                finish()

                            }
                        }
                    }
                    // Done counts as handled even when there is nothing to save, and the activity
                    // then stays open.
                    return true
                }
                return false
            }

        } )

        setSupportActionBar(toolbar)

        // Get a support ActionBar corresponding to this toolbar
        val ab = supportActionBar

        // Enable the Up button
        ab!!.setDisplayHomeAsUpEnabled(true)

        moveButton = findViewById(R.id.move_btn)
        autoButton = findViewById(R.id.auto_btn)
        eraserButton = findViewById(R.id.eraser_btn)
        smartEraserButton = findViewById(R.id.smartEraser_btn)
        repairButton = findViewById(R.id.repair_btn)

        // Marks the button that matches the starting mode; the else branch covers any mode with no
        // button.
        when (cuttingMode) {
            ToolMode.MODE_REPAIR -> repairButton!!.isSelected = true
            ToolMode.MODE_ERASER -> eraserButton!!.isSelected = true
            ToolMode.MODE_FLOODFILL -> autoButton!!.isSelected = true
            ToolMode.MODE_NONE -> moveButton!!.isSelected = true
            ToolMode.MODE_SMARTERASER -> smartEraserButton!!.isSelected = true
            else -> {
            }
        }

        // Each index picks one tool in ModeButtonListener, in the order these buttons are listed.
        moveButton!!.setOnClickListener(ModeButtonListener(0, this));
        autoButton!!.setOnClickListener(ModeButtonListener(1, this));
        eraserButton!!.setOnClickListener(ModeButtonListener(2, this));
        smartEraserButton!!.setOnClickListener(ModeButtonListener(3, this));
        repairButton!!.setOnClickListener(ModeButtonListener(4, this))

        analyzeButton!!.setOnClickListener( AutoCutClickListener(this) );

        offsetSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                this@CutActivity.pointerOffset = progress

                if (offsetPointer != null) {
                    // Example: an offset pointer 60 wide and a centre pointer 50 wide, at top 400
                    // with offset 170, give top 400 - 30 + 25 - 170 = 225 and bottom 285.
                    val halfSize: Int = offsetPointer!!.width / 2
                    val centerHalfSize: Int = centerPointer!!.width / 2

                    // Same place as positionPointer: centred on centerPointer, then lifted.
                    offsetPointer!!.top = centerPointer!!.top - halfSize + centerHalfSize -
                            this@CutActivity.pointerOffset
                    offsetPointer!!.bottom = offsetPointer!!.top + halfSize * 2
                    drawView!!.setMOffsetY(this@CutActivity.pointerOffset)
                }
            }
            override fun onStartTrackingTouch(seek: SeekBar) {
            }
            // The offset is written to preferences only when a drag ends, not on every progress
            // change.
            override fun onStopTrackingTouch(seek: SeekBar) {
                val sharedPref = getSharedPreferences("DataSave", Context.MODE_PRIVATE)
                with(sharedPref.edit()) {
                    putInt("PointerOffset", this@CutActivity.pointerOffset)
                    apply()
                }
            }
        })

        mAdViewContainer = findViewById<RelativeLayout>(R.id.adViewOnCut)
        mAdView = AdView(this)
        // The size is computed before the view is added; in onCreate the container has not been
        // measured yet, so getAdSize falls back to the screen width.
        mAdView.setAdSize(getAdSize())
        mAdViewContainer.addView(mAdView)
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")

        mAdView.setAdListener(AdErrorLogger())

        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // Registered here and unregistered in onDestroy, so the counts reach the panel while the
        // activity lives.
        LocalBroadcastManager.getInstance(this).apply {
            registerReceiver(maskCountReceiver, IntentFilter("MASK_COUNT_NOTIFY"))
        }

    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_cutting_top, menu)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Besides unregistering the receiver, clears the app-wide cuttingBitmap, so the application no
     * longer holds the source bitmap.
     */
    public override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this).apply {
            unregisterReceiver(maskCountReceiver)
        }

        (application as UtilityApplication).cuttingBitmap = null

    }

    /**
     * Up asks for confirmation and then finishes. Done saves the view's already masked
     * displayedBitmap while touches are blocked.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
            if (id == android.R.id.home) {
                showStopDialog(ExitCuttingAction())
            }
            else if (id == R.id.done_cutting) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                if (mainImageView != null) {
                    if (mainImageView!!.bitmap != null) {
                        val intent = Intent()

                        intent.putExtra("imageUri", mainImageView!!.cuttingView.displayedBitmap!!.saveBitmap(this@CutActivity))
                        intent.putExtra("layerNumber", layerNumber)
                        setResult(RESULT_OK, intent)
                        finish()
                    }

                }
                // Cleared whether or not an image was there to save.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }

        // Every item, Up and Done included, is still passed on to the superclass.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on every focus change; the null checks below make each view get built once, and nothing
     * is built until the shared cuttingBitmap is set.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The layerNumber extra must be present as an Int, or this cast throws.
        this.layerNumber = intent.extras!!["layerNumber"] as Int
        val cuttingBitmap = (application as UtilityApplication).cuttingBitmap
        if (cuttingBitmap != null) {
            // Both pointers start near the centre of the pointer area, with the centre pointer
            // lowered by pointerOffset; positionPointer(60) then places the 60-pixel offset
            // pointer relative to it.
            if (offsetPointer == null) {
                offsetPointer = PointerView(this);
                val layoutParams = FrameLayout.LayoutParams(60, 60);

                layoutParams.leftMargin = (pointerViewArea!!.width - 5) / 2
                layoutParams.topMargin = (pointerViewArea!!.height - 5) / 2

                pointerViewArea!!.addView(offsetPointer, layoutParams)

                centerPointer = PointerView(this);
                val centerParams = FrameLayout.LayoutParams(50, 50);

                centerParams.leftMargin = (pointerViewArea!!.width - 5) / 2
                centerParams.topMargin = (pointerViewArea!!.height - 5) / 2 +
                        pointerOffset

                pointerViewArea!!.addView(centerPointer, centerParams)

                positionPointer(60)

            }
            if (mainImageView == null) {
                sourceBitmap = cuttingBitmap
                val baseLayoutView = findViewById<FrameLayout>(R.id.baseLayoutOnCut)
                val baseWidth = baseLayoutView.width
                val baseHeight = baseLayoutView.height
                // Smart eraser is set here and again by applyCuttingMode once the panel exists.
                mainImageView = CuttingImageView(this, 5)
                mainImageView?.apply {
                    pointerTracker.multiTouchOnly = false
                    setLimitScaleMax(20F)
                    setImageBitmap(sourceBitmap)

                    cuttingView.mode = ToolMode.MODE_SMARTERASER

                    setShadowEnable(false)
                }

                var drawableWidth = sourceBitmap!!.width
                var drawableHeight = sourceBitmap!!.height
                // The view is margin pixels narrower than the base area, keeps the bitmap's aspect
                // ratio and is centred by margins. Example: with a base 1080 wide and a margin of
                // 275, the width is 805; a 1000 by 1500 bitmap (ratio 1.5) then gets height 1207
                // and left margin 137.
                var ratio = drawableHeight.toFloat() / drawableWidth;

                var margin = 100.dpToPx();
                val targetWidth = baseWidth - margin
                val targetHeight =(targetWidth * ratio).toInt()

                val layoutParams = FrameLayout.LayoutParams(targetWidth, targetHeight)
                layoutParams.leftMargin = (baseWidth - targetWidth) / 2
                layoutParams.topMargin = (baseHeight - targetHeight) / 2
                mainImageView!!.setLayoutParams(layoutParams)
                mainImageView!!.setPadding(0,0,0,0)
                baseLayoutView.addView(mainImageView)
                mainImageView!!.clipChildren = false
                mainImageView!!.clipToPadding = false
                mainImageView!!.setEventListener(NoOpTouchListener())

                if (drawView == null) {
                    drawView = findViewById<CustomDrawView>(R.id.DrawViewOnCut)
                    // A stroke width of 40 shows as slider value 10 in eraser and repair modes.
                    drawView!!.strokeWidth = 40F
                    drawView!!.setMOffsetY(pointerOffset)

                    drawView!!.setDrawingEventListener(CutDrawViewListener(this))
                }
                // applyCuttingMode runs before the slider listeners are attached, so setting the
                // slider's starting value does not reach them.
                if (paramsLayout == null) {
                    paramsLayout = findViewById<CuttingParamsLayout>(R.id.cutting_params_view)
                    paramsLayout!!.setTargetLayerImageView(mainImageView)
                    applyCuttingMode(ToolMode.MODE_SMARTERASER)


                    paramsLayout!!.paramSeekBar.addOnChangeListener(CutSliderListener(this))

                    paramsLayout!!.paramSeekBar.addOnSliderTouchListener(CutSliderTouchListener(this))

                    paramsLayout!!.bgStyleButton.setOnClickListener(CutToggleClickListener(this))
                }

            }
        }
    }

    /**
     * Confirming runs action, if there is one; cancelling only closes the dialog.
     */
    fun showStopDialog(action: (() -> Unit)?) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.stopCuttingTitle))
            .setMessage(getString(R.string.stopCuttingMessage))
            .setPositiveButton(getString(R.string.stopCutting), StopDialogListener(action))
            .setNegativeButton(getString(R.string.cancel), DismissDialogListener.INSTANCE)
            .show()
    }

    /**
     * Used by the back dialog after confirmation; it goes through onBackPressedDispatcher rather
     * than this class's onBackPressed override.
     */
    inner class StopCuttingAction: ()->Unit {
        override fun invoke() {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Used by the Up dialog; confirming finishes the activity.
     */
    inner class ExitCuttingAction: ()->Unit {
        override fun invoke() {
            finish()
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0

    }

    /**
     * Stores the mode and pushes it to the image view and base area; the rest, which needs the
     * panel, pointers and draw view, runs only once paramsLayout is set.
     */
    fun applyCuttingMode(value: ToolMode) {
        cuttingMode = value
        mainImageView?.cuttingView?.mode = value

        baseLayoutArea.setCuttingMode(value)

        paramsLayout?.apply{
            // The panel has a cuttingMode of its own, so the activity's is named explicitly.
            setCuttingMode(this@CutActivity.cuttingMode)
            // Clears any repair backdrop; only the repair branch puts one back.
            mainImageView!!.background = null
            mainImageView!!.cuttingView.mode = this@CutActivity.cuttingMode
            offsetPointer!!.setCuttingMode(this@CutActivity.cuttingMode)
            centerPointer!!.setCuttingMode(this@CutActivity.cuttingMode)

            when (this@CutActivity.cuttingMode) {
                ToolMode.MODE_REPAIR -> {
                    // The backdrop is the original bitmap at half opacity (alpha 128 of 255), set
                    // behind the image view.
                    runOnUiThread {
                        val background =
                            BitmapDrawable(this@CutActivity.resources, mainImageView!!.cuttingView.originalBitmap)
                        background.alpha = 128
                        mainImageView!!.background = background

                    }

                    // Eraser and repair show a quarter of the draw stroke width on the slider and
                    // size the pointer to the full width: a width of 40 gives 10 on the slider and
                    // a 40-pixel pointer.
                    paramSeekBar.apply {
                        isEnabled = true
                        this.value = drawView!!.strokeWidth / 4
                    }

                    positionPointer(drawView!!.strokeWidth.toInt())
                }

                // Move mode disables the slider and leaves the pointer as it is.
                ToolMode.MODE_NONE -> {
                    paramSeekBar.apply {
                        isEnabled = false
                    }
                }
                // Flood fill and smart eraser take the slider value from the cutting view and size
                // the pointer at three times it, so 20 gives 60 pixels.
                ToolMode.MODE_FLOODFILL -> {
                    paramSeekBar.apply {
                        isEnabled = true
                        this.value = mainImageView!!.cuttingView.floodFillTolerance
                    }
                    positionPointer(paramSeekBar.value.toInt() * 3)
                }
                ToolMode.MODE_ERASER -> {
                    paramSeekBar.apply {
                        isEnabled = true
                        this.value = drawView!!.strokeWidth / 4
                    }
                    positionPointer(drawView!!.strokeWidth.toInt())
                }
                ToolMode.MODE_SMARTERASER -> {
                    paramSeekBar.apply {
                        isEnabled = true
                        this.value = mainImageView!!.cuttingView.strokeWidth
                    }
                    positionPointer(paramSeekBar.value.toInt() * 3)
                }
                else -> {
                    // Any other mode gets a 100-pixel pointer.
                    positionPointer(100)
                }
            }


        }
    }

        /**
         * Clears the selected state of every tool button except the given one, so with
         * ModeButtonListener only the clicked button stays selected.
         */
        fun deselectOtherButtons(except: Button) {
        if (moveButton != null && except != moveButton) {
                moveButton?.setSelected(false)
        }
        if (autoButton != null && except != autoButton) {
                autoButton?.setSelected(false)
        }
        if (eraserButton != null && except != eraserButton) {
                eraserButton?.setSelected(false)
        }
        if (smartEraserButton != null && except != smartEraserButton) {
                smartEraserButton?.setSelected(false)
        }
        if (repairButton != null && except != repairButton) {
                repairButton?.setSelected(false)
        }
    }

}
