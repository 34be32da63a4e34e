/*
 * Runs the layer editor: a background image and stacked overlay layers inside baseLayout, a
 * thumbnail list in layerListView whose order is the reverse of baseLayout's children, and handle
 * views in mControllersArea for the selected layer. Images go from the picker (request 1) through
 * the crop activity (69) into either the background, fitted by layoutForBitmap, or a new layer
 * from addLayer, while CutActivity results (4 and 3) replace an existing image. selectedLayer is
 * the shared selection: selectLayer rebuilds handles and the list highlight, and opening the
 * colour, shadow or move panel locks layer touches until a hide method unlocks them. saveImage
 * redraws every layer at export scale over the background and passes the result to SaveActivity.
 */
package com.dalnotix.superimpose

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.ItemTouchHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity

import app.superimpose.ui.SaveImageCallback
import app.superimpose.ui.BackgroundTileCallback
import app.superimpose.ui.CoachMarkTouchListener
import app.superimpose.ui.VerticalScaleTouchListener
import app.superimpose.ui.ScaleRotateTouchListener
import app.superimpose.ui.ImageColorAdjustView
import app.superimpose.ui.ImageUtils
import app.superimpose.ui.LayerDragCallback
import app.superimpose.ui.LayerListAdapter
import app.superimpose.ui.LayerListThumbView
import app.superimpose.ui.MoveAdjustLayout
import app.superimpose.ui.CoachMarkTargetListener
import app.superimpose.ui.CoachMarkSpotlightListener
import app.superimpose.ui.RotateTouchListener
import app.superimpose.ui.HorizontalScaleTouchListener
import app.superimpose.ui.ScaleTouchListener
import app.superimpose.ui.ShadowAdjustLayout
import app.superimpose.ui.SpacingItemDecoration
import app.superimpose.ui.ToolMode
import app.superimpose.ui.containsRawPoint
import app.superimpose.ui.dpToPx
import app.superimpose.ui.fixOrientationWithSize
import app.superimpose.ui.flipHorizontal
import app.superimpose.ui.getFilePathFromUri
import app.superimpose.ui.resize
import app.superimpose.ui.withAlpha

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.max
import kotlin.math.sqrt
import android.content.Context
import android.content.DialogInterface
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.shape.Circle

/**
 * Registered as the adapter's listener in onCreate, so a thumbnail tap arrives in onItemClick;
 * onTouch only returns true and run has an empty body.
 */
class EditActivity : AppCompatActivity() , View.OnTouchListener ,LayerListAdapter.OnLayerClickListener, Runnable {

    /**
     * Checked in pickImageWithPermission: when this package is installed, its activity that
     * resolves the image GET_CONTENT intent is set as the intent's component.
     */
    private val googlePhotosPackage = "com.google.android.apps.photos"

    /**
     * Parent of the 90-pixel handle views; restoreLayoutAfterCrop and layoutForBitmap give it the
     * same constraints and margins as baseLayout, so handle margins taken from a layer's
     * transformedPoints share baseLayout's origin.
     */
    lateinit var mControllersArea : FrameLayout

    //エディットエリアの座標を表す
    internal lateinit var baseLayout : FrameLayout
    /**
     * List positions run opposite to baseLayout child indices: with N children, position p shows
     * child N-1-p, so position 0 is the top layer and the last position is the background at child
     * 0. Both the remove path and onLayerItemMoved rely on this when renumbering.
     */
    internal lateinit var layerListView : LayerListRecyclerView


    /**
     * Doubles as the change-background button: isSelected true (background chosen) makes a click
     * pick a new background image, false makes it delete selectedLayer after confirmation.
     * selectLayer, the background touch and the layer callbacks keep isSelected and the button
     * text in step.
     */
    lateinit var removeLayerButton: Button
    private lateinit var fitButton: Button
    /**
     * Used as child 0 of baseLayout: the layer loops start at index 1, it gets no handles in
     * selectLayer, and it supplies the export size and colour matrix in saveImage.
     */
    private lateinit var backgroundImageView : LayerImageView
    private lateinit var mAdViewContainer : FrameLayout
    private lateinit var adView: AdView

    /**
     * One of the three panel fields (shadow, colour, move); a non-null value means that panel is
     * on screen and layer touches are locked. Each panel button first hides all three, so at most
     * one is open, and touches outside an open panel close it.
     */
    private var shadowController : ShadowAdjustLayout? = null

    /**
     * Set by layer taps, addLayer and the request-3 result, and cleared by a background tap, the
     * remove path and onTouchEvent. Because the background tap clears it, code that needs the
     * background checks removeLayerButton.isSelected instead, as cut_item does.
     */
    @JvmField var selectedLayer : LayerImageView? = null
    /**
     * Compared with each list item's layerNumber in onLayerItemMoved to find the dragged row, and
     * reset to null once the move has been applied.
     */
    var selectedLayerNumber : Int? = null
    private lateinit var bottomToolBar : LinearLayout
    /**
     * Set by the add button when a background image exists and cleared by the remove button in
     * change mode; the crop result (69) uses it to choose between adding a layer and replacing the
     * background, then resets it to false.
     */
    private  var keepBackgroundImage = false

    private lateinit var colorButton : Button
    private lateinit var shadowButton : Button
    lateinit var moveButton : Button

    /**
     * Attached to layerListView in onCreate with a LayerDragCallback allowing up and down drags
     * and left swipes.
     */
    lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * The five handle fields are non-null only while a non-background layer is selected:
     * selectLayer creates them, selectLayer and removeControllers remove and null them, and
     * hideScaleRotateControllers and showControllers only change their visibility and rotation.
     */
    @JvmField var scaleRotateView : ImageView? = null
    @JvmField var scaleView : ImageView? = null
    @JvmField var rotateView : ImageView? = null
    @JvmField var horizontalScaleView : ImageView? = null
    @JvmField var verticalScaleView : ImageView? = null
    private lateinit var addButton : AppCompatButton
    private var moveController : MoveAdjustLayout? = null
    @JvmField var colorController : ImageColorAdjustView? = null
    /**
     * Shown together with FLAG_NOT_TOUCHABLE while saving; both are undone when saveImage finishes
     * or write permission is denied.
     */
    private  lateinit var progressBar: ProgressBar

    /**
     * Converts the container width to dp for an anchored adaptive banner: the measured container
     * width, or the full screen width while the container still measures 0, divided by density.
     * E.g. 1080 px at density 2.75 gives 392 dp after truncation.
     */
    fun getAdSize() : AdSize {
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

    fun getBackgroundImageView() : LayerImageView {
        return backgroundImageView
    }

    fun getBaseLayout() : FrameLayout {
        return baseLayout
    }

    fun getLayerListView() :LayerListRecyclerView {
        return layerListView
    }


    /**
     * Re-centres each existing handle on its anchor from view.transformedPoints (indices 1, 2, 3,
     * 5 and 6 for scale-rotate, scale, rotate, horizontal and vertical scale) and skips exceptView
     * so a caller can leave one handle where it is. Handles are 90×90 px, so margins are the
     * anchor minus 45: an anchor at (300, 200) gives margins (255, 155).
     */
    fun updateControllerPositions(
        view: LayerImageView,
        parent: FrameLayout, exceptView:View?){
        val transformedPoints = view.transformedPoints

        val scaleRotateControllerPoint = transformedPoints[1]
        val scaleControllerPoint = transformedPoints[2]
        val rotateControllerPoint = transformedPoints[3]
        val horizontalScaleControllerPoint = transformedPoints[5]
        val verticalScaleControllerPoint = transformedPoints[6]


        if (scaleRotateView != null){
            if (exceptView != scaleRotateView!!) {
                val scaleRotateParams = FrameLayout.LayoutParams(90, 90)

                scaleRotateParams.leftMargin = scaleRotateControllerPoint.x.toInt() - 45
                scaleRotateParams.topMargin = scaleRotateControllerPoint.y.toInt() - 45


                scaleRotateView!!.layoutParams = scaleRotateParams
            }
        }


        if (scaleView != null){

            if (exceptView != scaleView!!) {
                val scaleParams = FrameLayout.LayoutParams(90, 90)

                scaleParams.leftMargin = scaleControllerPoint.x.toInt() - 45
                scaleParams.topMargin = scaleControllerPoint.y.toInt() - 45


                scaleView!!.layoutParams = scaleParams
            }

        }



        if (rotateView != null){
            if (exceptView != rotateView!!) {
                val rotateParams = FrameLayout.LayoutParams(90, 90)

                rotateParams.leftMargin = rotateControllerPoint.x.toInt() - 45
                rotateParams.topMargin = rotateControllerPoint.y.toInt() - 45


                rotateView!!.layoutParams = rotateParams
            }
        }


        if (horizontalScaleView != null){
            if (exceptView != horizontalScaleView!!) {
                val horiScaleParams = FrameLayout.LayoutParams(90, 90)

                horiScaleParams.leftMargin = horizontalScaleControllerPoint.x.toInt() - 45
                horiScaleParams.topMargin = horizontalScaleControllerPoint.y.toInt() - 45


                horizontalScaleView!!.layoutParams = horiScaleParams
            }
        }

        if (verticalScaleView != null){

            if (exceptView != verticalScaleView!!) {
                val verticalScaleParams = FrameLayout.LayoutParams(90, 90)

                verticalScaleParams.leftMargin = verticalScaleControllerPoint.x.toInt() - 45
                verticalScaleParams.topMargin = verticalScaleControllerPoint.y.toInt() - 45


                verticalScaleView!!.layoutParams = verticalScaleParams
            }
        }



    }




    /**
     * Removes and nulls every handle so the next selectLayer call builds fresh ones, clears the
     * background's border, and dims and disables the bottom toolbar; selectedLayer itself is left
     * as it is, so callers clear it separately.
     */
    fun removeControllers() {
        if (scaleRotateView != null) {

            mControllersArea.removeView(scaleRotateView)
            scaleRotateView = null

        }

        if (scaleView != null) {

            mControllersArea.removeView(scaleView)
            scaleView = null

        }


        if (rotateView != null) {

            mControllersArea.removeView(rotateView)
            rotateView = null

        }


        if (horizontalScaleView != null) {

            mControllersArea.removeView(horizontalScaleView)
            horizontalScaleView = null

        }

        if (verticalScaleView != null) {

            mControllersArea.removeView(verticalScaleView)
            verticalScaleView = null

        }
        backgroundImageView.borderView.setBackgroundColor(Color.TRANSPARENT)
        bottomToolBar.isEnabled = false
        bottomToolBar.alpha = 0.2f
    }
    companion object {
        const val DEFAULT_INDEX = 0
    }
    /**
     * onStop runs only from the positive button; the negative button just dismisses, so both back
     * and the toolbar home item need a confirmation before leaving.
     */
    private fun showStopEditingDialog(onStop: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.stopEditingTitle))
            .setMessage(getString(R.string.stopEditingMessage))
            .setPositiveButton(getString(R.string.stopEditing)) { _, _ -> onStop() }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * super.onBackPressed is deferred into the dialog's confirm action, so a plain back press
     * never leaves the editor directly.
     */
    override fun onBackPressed() {
        showStopEditingDialog {
            super.onBackPressed()
        }
    }

    /**
     * Listeners set up here read backgroundImageView and layerListView only when they fire, after
     * onCreate has assigned both further down.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_edit)

        baseLayout = findViewById(R.id.baseLayout)
        baseLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                baseLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        mControllersArea = findViewById(R.id.controllersArea)


        // The banner is sized and added only after the container's first layout, since getAdSize
        // prefers the container's measured width; removing the listener first keeps this to one
        // run.
        adView = AdView(this)
        adView.setAdListener(BackgroundTileCallback(this))
        mAdViewContainer = findViewById(R.id.adContainerView)
        mAdViewContainer.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    mAdViewContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    adView.setAdSize(getAdSize())


                    mAdViewContainer.addView(adView)
                }
            })
        progressBar = findViewById(R.id.progressBarOnEdit)
        val toolBar : Toolbar = findViewById(R.id.toolbarOnEdit)
        val bottomToolBar : LinearLayout = findViewById(R.id.bottomToolBar)


        toolBar.inflateMenu(R.menu.menu_edit_top)
        setSupportActionBar(toolBar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        this.bottomToolBar = bottomToolBar
        // The toolbar starts disabled at 20% alpha and is brought to full alpha when a layer or
        // the background is selected.
        this.bottomToolBar.isEnabled = false
        this.bottomToolBar.alpha = 0.2f

        colorButton = findViewById(R.id.cut_layer)
        shadowButton = findViewById(R.id.adjust_layer)
        moveButton = findViewById(R.id.layer_shadow)
        removeLayerButton = findViewById(R.id.remove_layer)
        fitButton = findViewById(R.id.fit_button)
        addButton = findViewById(R.id.addButton)

        // Opens the colour panel for selectedLayer. Any open panel is closed first, which unlocks
        // all layers, then every layer is locked again, the handles are hidden and the bottom
        // toolbar turned invisible until a hide method restores them. Without a selected layer
        // only a debug log is written.
        colorButton.setOnClickListener {


            val layer = selectedLayer

            if (layer == null) {
                Log.d("crop", "レイヤーを選択してください")

            } else {


                if (shadowController  != null) {
                    hideShadowController()
                }

                if (moveController  != null) {
                    hideMoveController()
                }

                if (colorController  != null) {
                    hideColorController()
                }

                //タッチをロックする

                disabledLayersGesture(null)

                //コントローラを隠す
                hideScaleRotateControllers(null)

                //bottomツールバーを隠す
                bottomToolBar.visibility = View.INVISIBLE


                    // Added to the root ConstraintLayout and removed from it again by
                    // hideColorController.
                    val colorAdjustView = ImageColorAdjustView(this)


                // The panel's sliders act on the selected layer.
                colorAdjustView.targetLayer = layer

                if (colorController != null) {
                    colorController = null
                }

                colorController = colorAdjustView



                findViewById<ConstraintLayout>(R.id.EditActivity).addView(colorAdjustView)

            }

        }


        // Same sequence as the colour button, with a ShadowAdjustLayout bound to the layer through
        // targetLayer.
        shadowButton.setOnClickListener {


            val layer = selectedLayer

            if (layer == null) {
                Log.d("crop", "レイヤーを選択してください")

            } else {

                if(colorController  != null) {
                    hideColorController()
                }

                if (moveController  != null) {
                    hideMoveController()
                }

                if (shadowController  != null) {
                    hideShadowController()
                }



                //タッチをロックする

                disabledLayersGesture(null)

                //コントローラを隠す
                hideScaleRotateControllers(null)


                bottomToolBar.visibility = View.INVISIBLE

                    val shadowAdjustLayout = ShadowAdjustLayout(this)

                shadowAdjustLayout.targetLayer = layer


                if (shadowController != null) {
                    shadowController = null
                }


                shadowController = shadowAdjustLayout

                findViewById<ConstraintLayout>(R.id.EditActivity).addView(shadowAdjustLayout)
            }


        }


        // Same sequence again with a MoveAdjustLayout; the selected layer is not handed to it
        // here.
        moveButton.setOnClickListener {

            val layer = selectedLayer

            if (layer == null) {
                Log.d("crop", "レイヤーを選択してください")

            } else {


                if (moveController  != null) {
                    hideMoveController()
                }

                if (shadowController  != null) {
                    hideShadowController()
                }

                if(colorController  != null) {
                    hideColorController()
                }




                //タッチをロックする

                disabledLayersGesture(null)

                //コントローラを隠す
                hideScaleRotateControllers(null)


                bottomToolBar.visibility = View.INVISIBLE

                    val moveAdjustLayout = MoveAdjustLayout(this)


                if (moveController != null) {
                    moveController = null
                }

                moveController = moveAdjustLayout

                findViewById<ConstraintLayout>(R.id.EditActivity).addView(moveAdjustLayout)
            }

        }

        // In change mode the click re-picks the background: keepBackgroundImage false sends the
        // next crop result to the replace-background branch.
        removeLayerButton.setOnClickListener {

            // 背景が指定されていない場合
            if (removeLayerButton.isSelected) {
                keepBackgroundImage = false
                pickImageWithPermission()
            } else {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.remove))
                    .setMessage(getString(R.string.removeConfirm))
                    .setPositiveButton(R.string.remove) { dialogInterface, i ->


                        //選択中のレイヤーを削除する
                        val layer = this.selectedLayer
                        // With no layer selected the confirmation removes nothing.
                        if (layer != null) {


                            // orderNumber is the layer's current child index in baseLayout.
                            val layerOrderNumber = layer.orderNumber


                            val baseLayout: FrameLayout = findViewById(R.id.baseLayout)
                            val layerListView = this.layerListView
                            val layerListAdapter = layerListView.adapter as LayerListAdapter

                            //removeLayer
                            val removePosition = (baseLayout.childCount - 1) - layerOrderNumber
                            // E.g. with 4 children (background plus 3 layers), removing child 1
                            // removes list position (4 - 1) - 1 = 2.
                            layerListAdapter.layers.removeAt(removePosition)
                            layerListAdapter.notifyItemRemoved(removePosition)


                            //ベースレイアウトを更新する
                            // The view is removed after the list position has been computed from
                            // the old childCount.
                            baseLayout.removeViewAt(layerOrderNumber)


                            // Clearing the selection and then calling removeControllers drops the
                            // handles and dims the toolbar, since no layer is selected after
                            // removal.
                            this.setSelectedLayer(null)


                            removeControllers()

                            // After removal the numbers are rebuilt from the remaining children:
                            // list position 0 gets childCount - 1 here, and the loop below handles
                            // positions 1 onward.
                            layerListAdapter.layers[0].layerNumber =
                                baseLayout.childCount - 1  //バッググランドは番号を変えない

                            // Thumb views are looked up by list position; the removed row's view is
                            // still a child until the next layout, and rows not attached have none.
                            val topThunumView =
                                (layerListView.findViewHolderForAdapterPosition(0) as LayerListAdapter.LayerViewHolder?)?.thumbView

                            topThunumView?.layerNumber = baseLayout.childCount - 1  //一番上のレイヤーから0になっているので
                            // The loop index serves both as a child index (orderNumber) and as a
                            // list position (layerNumber = childCount - 1 - index); since position
                            // i shows child N-1-i, every entry ends up numbered by the child it
                            // displays. E.g. with 3 children left, positions 0, 1, 2 get 2, 1, 0.
                            for (thumbNumber in 1..(baseLayout.childCount - 1)) {

                                val layerImageView = baseLayout.getChildAt(thumbNumber) as LayerImageView
                                layerImageView.orderNumber = thumbNumber
                                layerListAdapter.layers[thumbNumber].layerNumber =
                                    baseLayout.childCount - 1 - thumbNumber  //バッググランドは番号を変えない
                                val thunumView =
                                    (layerListView.findViewHolderForAdapterPosition(thumbNumber) as LayerListAdapter.LayerViewHolder?)?.thumbView
                                thunumView?.layerNumber = baseLayout.childCount - 1 - thumbNumber

                            }

                        }


                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
            }


        }

        // Resets baseLayout and mControllersArea to their full region and then refits them to the
        // stored croppedImage; that image must already be set, which layoutForBitmap and the
        // request-4 result do.
        fitButton.setOnClickListener {
            restoreLayoutAfterCrop(backgroundImageView.editState.croppedImage!!) {
                layoutForBitmap(backgroundImageView.editState.croppedImage!!)
            }


        }


        addButton.setOnClickListener {
            // With a background present, the picked image becomes a new layer.
            keepBackgroundImage = backgroundImageView.findViewById<EditableImageView>(R.id.imageView).drawable != null
            pickImageWithPermission()
        }


        // Shows the add-layer coach mark once the button has a measured size.
        addButton.viewTreeObserver.addOnGlobalLayoutListener(CoachMarkLayoutListener(addButton, this))

        backgroundImageView =
            findViewById<LayerImageView>(R.id.backgroundImageView)
        // The background consumes every touch by returning true. A tap on it deselects a layer
        // only when no colour or shadow panel is open.
        backgroundImageView.setOnTouchListener(View.OnTouchListener { view, event ->

            if (event.actionMasked == MotionEvent.ACTION_DOWN) {

                //背景レイヤーをタップしたときにレイヤーを扱っていたら選択を解除

                val selectedLayerView = selectedLayer


                // 別のレイヤーが選択されているときにそのレイヤーを選択解除
                if (selectedLayerView != null && colorController == null && shadowController == null) {

                    // Clears the deselected layer's image background colour before the background
                    // takes over the selection.
                    selectedLayerView.findViewById<EditableImageView>(R.id.imageView)
                        .setBackgroundColor(
                            Color.TRANSPARENT
                        )

                    this.setSelectedLayer(null)
                    selectLayer(backgroundImageView)

                } else if (selectedLayerView == null) {
                    selectLayer(backgroundImageView)
                }

                // Each open panel closes when the touch falls outside it and stays open when the
                // touch is inside; the same check appears in onTouchEvent and the layer callbacks.
                if (this.colorController != null) {
                    if (!this.colorController!!.containsRawPoint(event.rawX, event.rawY)) {
                        hideColorController()
                    }

                }


                if (this.shadowController != null) {
                    if (!this.shadowController!!.containsRawPoint(event.rawX, event.rawY)) {
                        hideShadowController()
                    }

                }

                if (this.moveController != null) {
                    if (!this.moveController!!.containsRawPoint(event.rawX, event.rawY)) {
                        hideMoveController()
                    }

                }

                //削除ボタンを変更に変える
                removeLayerButton.isSelected = true
                // Once the background is selected, the remove button switches to "change" and
                // move is disabled.
                removeLayerButton.text = getString(R.string.change)
                moveButton.isEnabled = false




            }



            true
        })


        val layerListView = findViewById<LayerListRecyclerView>(R.id.LayerListView)
        this.layerListView = layerListView


        // 2 dp gap between thumbnail rows.
        val spacingInPixels = 2.dpToPx()
        layerListView.addItemDecoration(SpacingItemDecoration(spacingInPixels))

        // Starts empty; the background's thumbnail is inserted by layoutForBitmap and layer
        // thumbnails by addLayer.
        layerListView.adapter = LayerListAdapter(arrayListOf(), this)
        val layerListAdapter = layerListView.adapter as LayerListAdapter

        layerListAdapter.listener = this

        //ItemTouch処理に使うinterfaseを実装する
        val itemTouchCallback = LayerDragCallback(this, ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT)

        itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        //itemTouchHelperをrecyclerviewに適用する。
        itemTouchHelper.attachToRecyclerView(layerListView)

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_edit_top, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onDestroy() {
        super.onDestroy()


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {

                showStopEditingDialog() {
                    finish()
                }

            }

            // The bitmap to cut is passed through the application object rather than the intent.
            // Request code 4 marks the background and 3 a layer, and layerNumber carries the child
            // index; the request-3 result reads a layerNumber extra to find the layer to replace.
            R.id.cut_item -> {
                // The selected layer, or the background while the remove button reads "change".
                val layer = selectedLayer ?: if (removeLayerButton.isSelected) backgroundImageView else null
                if (layer != null) {
                    (application as UtilityApplication).cuttingBitmap = layer.findViewById<EditableImageView>(R.id.imageView).originalBitmap
                    startActivityForResult(Intent(this, CutActivity::class.java).putExtra("layerNumber", layer.orderNumber), if (layer == backgroundImageView) 4 else 3)
                }
            }

            // Saving needs at least one list item, which is the background's row. The window
            // ignores touches and the spinner shows until saveImage ends or permission is denied.
            // Write permission is requested with code 124 unless a rationale should be shown, in
            // which case ImageUtils.showPermissionDialog gets a SaveImageCallback; a request for
            // an already granted permission still comes back granted, so saveImage runs in that
            // case too.
            R.id.done_editing -> {
                if (layerListView.adapter!!.itemCount >= 1) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    progressBar.visibility = View.VISIBLE

                    val permissionExternalMemory = Manifest.permission.WRITE_EXTERNAL_STORAGE
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this@EditActivity,
                            permissionExternalMemory
                        )
                    ) {
                        // 許可が無くて、ユーザーがダイアログを拒否した場合
                        ImageUtils.showPermissionDialog("External storage", this,Manifest.permission.WRITE_EXTERNAL_STORAGE, SaveImageCallback(this))
                    } else {
                        ActivityCompat.requestPermissions(
                            this@EditActivity, arrayOf(permissionExternalMemory), 124
                        )
                    }
                } else {
                    // With no background there is nothing to compose, so the user only sees a
                    // notice.
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.cantSaveNoImage))
                        .setMessage(getString(R.string.cantSaveNoImageMsg))
                        .setPositiveButton("OK") { _, _ -> }
                        .show()
                }


            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Builds an image GET_CONTENT intent and, when the package in googlePhotosPackage is
     * installed, points it at that package's matching activity. With read permission held it
     * starts the picker with request code 1; otherwise it shows the rationale dialog, whose
     * callback starts the picker, or requests permission with code 123.
     */
    private fun pickImageWithPermission() {
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoPickerIntent.type = "image/*"

        var isGooglePhotosAvailable = false
        val packageManager = this.packageManager

        try {
            val info = packageManager.getPackageInfo(
                googlePhotosPackage,
                PackageManager.GET_ACTIVITIES
            ) //Checks if Google Photos is installed.
            // A NameNotFoundException from getPackageInfo skips this line, leaving the flag false.
            if (info != null) isGooglePhotosAvailable = true
        } catch (e: PackageManager.NameNotFoundException) {

        }

        if (isGooglePhotosAvailable) {

            val list = packageManager.queryIntentActivities(photoPickerIntent, 0)
            // When several activities of the package match, the last one in the list is kept as
            // the component.
            for (resInfo in list) {
                val packageName = resInfo.activityInfo.packageName
                if (googlePhotosPackage.equals(packageName)) {
                    photoPickerIntent.setComponent(
                        ComponentName(
                            packageName,
                            resInfo.activityInfo.name
                        )
                    )
                }
            }
        }

        val permissionExternalMemory = Manifest.permission.READ_EXTERNAL_STORAGE

        if (ContextCompat.checkSelfPermission(
                this@EditActivity,
                permissionExternalMemory
            ) == PackageManager.PERMISSION_GRANTED
        ) {


            startActivityForResult(photoPickerIntent, 1)

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this@EditActivity,
                    permissionExternalMemory
                )
            ) {
                // 許可が無くて、ユーザーがダイアログを拒否した場合
                ImageUtils.showPermissionDialog("External storage", this,Manifest.permission.READ_EXTERNAL_STORAGE) { _: Boolean ->

                    startActivityForResult(photoPickerIntent, 1)

                }
            } else {
                ActivityCompat.requestPermissions(
                    this@EditActivity, arrayOf(permissionExternalMemory), 123
                )
            }
        }
    }



    /**
     * Code 123 (read) opens an ACTION_OPEN_DOCUMENT picker rather than the GET_CONTENT intent
     * built earlier, under the same request code 1; code 124 (write) runs saveImage, and its
     * denial undoes the untouchable flag and spinner set by done_editing. Other codes go to super.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 123) {
            // 許可をもらえた場合
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // ファイル選択ダイアログ呼び出し
                val intent =
                    Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                startActivityForResult(intent, 1)
            } else {
                // 許可ダイアログで拒否された場合
                Toast.makeText(
                    this@EditActivity, "GET_ACCOUNTS Denied",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (requestCode == 124) {
            // 許可をもらえた場合
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage()
            } else {
                // 許可ダイアログで拒否された場合
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                progressBar.visibility = View.GONE
                Toast.makeText(
                    this@EditActivity, "GET_ACCOUNTS Denied",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * 高解像度の画像を圧縮せずに保存したい
     */
    fun saveImage() {
        // Composites at export size: the background's resultBitmap is passed to resize with the
        // larger of its longer side and 1680, e.g. 1200×900 uses 1680 and 3000×2000 uses 3000.
        // Layer children 1 onward are then rebuilt one by one as offscreen LayerImageViews at the
        // matching scale and drawn in child order, so later children land on top. The PNG is
        // written through MediaStore or to a file, and the bitmap is handed over through the
        // application object before SaveActivity starts.
        val backImageOpacity = backgroundImageView.alpha
        val maxUpSizeBAckgroundBitmapSize =
            max(backgroundImageView.findViewById<EditableImageView>(R.id.imageView).resultBitmap.width, backgroundImageView.findViewById<EditableImageView>(R.id.imageView).resultBitmap.height)
        val sixteen_9 = 1680

        val maxUpSizeBackgroundBitmapByMultiOfTwo = if (maxUpSizeBAckgroundBitmapSize < sixteen_9) {
            sixteen_9
        } else {

            maxUpSizeBAckgroundBitmapSize
        }



        // A null from resize ends saveImage before anything is drawn or written.
        var maxUpSizeBackgroundBitmap: Bitmap = backgroundImageView.findViewById<EditableImageView>(R.id.imageView).resultBitmap.resize(
            maxUpSizeBackgroundBitmapByMultiOfTwo
        ) ?: return

        //最大サイズにした背景画像をキャンバスにする
        maxUpSizeBackgroundBitmap =
            maxUpSizeBackgroundBitmap.withAlpha(backImageOpacity).copy(
                Bitmap.Config.ARGB_8888,
                true
            )


        // The background bitmap was given the view's alpha by withAlpha and copied as mutable
        // ARGB_8888, which a Canvas needs; this canvas collects every layer before compression.
        val maxSizeLayerOverlayCanvas = Canvas(maxUpSizeBackgroundBitmap)


        val backgroundPaint = Paint()
        // Screen-to-export scale taken from widths only; e.g. a 1680-wide canvas over a
        // 560-px-wide background view gives 3.0. It scales the layer rects, the shadow offsets and
        // the shadow blur ratio.
        val widthRatioBackgroundFromThumbnailToOriginal =
            maxSizeLayerOverlayCanvas.width.toFloat() / backgroundImageView.width

        //背景画像の色を変更
        if (backgroundImageView.findViewById<EditableImageView>(R.id.imageView).colorMatrix != null) backgroundPaint.colorFilter =
            ColorMatrixColorFilter(backgroundImageView.findViewById<EditableImageView>(R.id.imageView).colorMatrix)
        // The background is drawn onto its own canvas through backgroundPaint, which carries the
        // colour matrix filter when one is set.
        maxSizeLayerOverlayCanvas.drawBitmap(
            maxUpSizeBackgroundBitmap,
            0f,
            0f,
            backgroundPaint
        )

        val layerOverlydBase = findViewById<FrameLayout>(R.id.baseLayout)
        val layerCount = layerOverlydBase.childCount



        // Child 0 is the background already on the canvas; children 1 onward are drawn from bottom
        // to top.
        for (layerNub in 1 until layerCount) {

            val layerImageView = layerOverlydBase.getChildAt(layerNub) as LayerImageView

            // A fresh view in ToolMode.MODE_SAVE is built per layer instead of drawing the
            // on-screen one, so it can carry the full originalBitmap at export size.
            val maxUpSizeLayerOverlayImageView = LayerImageView(this)
            maxUpSizeLayerOverlayImageView.findViewById<EditableImageView>(R.id.imageView).mode = ToolMode.MODE_SAVE



            // Each edge of rectOnParent is scaled and rounded up; e.g. left 100.2 at ratio 3.0
            // gives ceil(300.6) = 301.
            var ceilLeft = Math.ceil((layerImageView.rectOnParent.left * widthRatioBackgroundFromThumbnailToOriginal).toDouble()).toFloat()
            val ceilTop = Math.ceil((layerImageView.rectOnParent.top * widthRatioBackgroundFromThumbnailToOriginal).toDouble()).toFloat()
            val ceilRight = Math.ceil((layerImageView.rectOnParent.right * widthRatioBackgroundFromThumbnailToOriginal).toDouble()).toFloat()
            val ceilBottom = Math.ceil((layerImageView.rectOnParent.bottom * widthRatioBackgroundFromThumbnailToOriginal).toDouble()).toFloat()
            val adaptedParentPosition = RectF(ceilLeft, ceilTop, ceilRight, ceilBottom)


            //これがLayerImageViewの中央になる
            val ceilCutLayerRectX = adaptedParentPosition.left + Math.ceil(((adaptedParentPosition.right - adaptedParentPosition.left) / 2).toDouble()).toFloat()
            val ceilCutLayerRectY = adaptedParentPosition.top + Math.ceil(((adaptedParentPosition.bottom - adaptedParentPosition.top) / 2).toDouble()).toFloat()




            // Rotation pivot in export pixels; the half extent is rounded up as well, so left 301
            // and right 604 give x = 301 + ceil(151.5) = 453.
            val centerPoint = PointF(ceilCutLayerRectX, ceilCutLayerRectY

            )

            val maxWidthLayerImageView = adaptedParentPosition.right - adaptedParentPosition.left
            val maxHeightLayerImageView = adaptedParentPosition.bottom - adaptedParentPosition.top





            // The offscreen view is never attached to a window, so it is measured with EXACTLY
            // specs and laid out at the scaled rect size by hand before draw is called.
            val measureSpecH = View.MeasureSpec.makeMeasureSpec(maxWidthLayerImageView.toInt(), View.MeasureSpec.EXACTLY)
            val measureSpecV = View.MeasureSpec.makeMeasureSpec(maxHeightLayerImageView.toInt(), View.MeasureSpec.EXACTLY)

            // 反転処理をする
             val cropLayerBitmap = if (layerImageView.mFlip) {
                 // Works on a mutable copy of originalBitmap, flipped horizontally when mFlip is
                 // set, so the on-screen layer's bitmap object is not the one changed here.
                 flipHorizontal(layerImageView.findViewById<EditableImageView>(R.id.imageView).originalBitmap.copy(
                     Bitmap.Config.ARGB_8888,
                     true
                 ))

             } else {
                 layerImageView.findViewById<EditableImageView>(R.id.imageView).originalBitmap.copy(
                     Bitmap.Config.ARGB_8888,
                     true
                 )
             }

            //レイヤーサイズを決める
            maxUpSizeLayerOverlayImageView.measure(measureSpecH,measureSpecV)

            //レイヤーの場所を決める
            maxUpSizeLayerOverlayImageView.layout(0,0,(adaptedParentPosition.right - adaptedParentPosition.left).toInt(),(adaptedParentPosition.bottom - adaptedParentPosition.top).toInt())

            //サムネイルのビットマップ情報を与える。
            maxUpSizeLayerOverlayImageView.setImageBitmap(layerImageView.thumbnailBitmap.copy(
                Bitmap.Config.ARGB_8888,
                true
            ))

            maxUpSizeLayerOverlayImageView.findViewById<EditableImageView>(R.id.imageView).originalBitmap = cropLayerBitmap

            val maxUpSizeLayerOverlayCanvasImageView =  maxUpSizeLayerOverlayImageView.findViewById<EditableImageView>(R.id.imageView)!!
            maxUpSizeLayerOverlayCanvasImageView.paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                isAntiAlias = true
            }
            maxUpSizeLayerOverlayCanvasImageView.paint!!.isFilterBitmap = true

            // The layer's on-screen scale is the length of the matrix's first column, sqrt(scaleX²
            // + skewY²), which holds under rotation: scale 2 rotated 90° gives scaleX 0 and skewY
            // 2, so 2.
            val mMatrix = layerImageView.matrix
            val values = FloatArray(9)

            mMatrix!!.getValues(values)
            val scaleX = values[Matrix.MSCALE_X]
            val sheerY = values[Matrix.MSKEW_Y]
            val initialScaleX = sqrt(sheerY.toDouble() * sheerY + scaleX * scaleX)



             // Every edit setting of the on-screen layer is copied. Shadow offsets are multiplied
             // by both the export ratio and the layer's scale, e.g. offset 10 at ratio 3 and scale
             // 1.5 becomes 45, while the blur radius is passed as is with the ratio set separately
             // by setmShadowBlurSizeRatio.
             maxUpSizeLayerOverlayImageView.changeBrightness(layerImageView.brightness)
             maxUpSizeLayerOverlayImageView.changeContrast(layerImageView.contrast)
             maxUpSizeLayerOverlayImageView.changeSaturation(layerImageView.saturation)
             maxUpSizeLayerOverlayImageView.changeHue(layerImageView.hue)
             maxUpSizeLayerOverlayImageView.setWarmth(layerImageView.warmth)
             maxUpSizeLayerOverlayImageView.changeBlur(layerImageView.blurRadius)
             maxUpSizeLayerOverlayImageView.setmShadowBlurSizeRatio(widthRatioBackgroundFromThumbnailToOriginal)
             maxUpSizeLayerOverlayImageView.setmShadowBlurRadius(layerImageView.mShadowBlurRadius)
             maxUpSizeLayerOverlayImageView.setmShadowAlpha(layerImageView.mShadowAlpha)
             maxUpSizeLayerOverlayImageView.setShadowOffsetX((layerImageView.shadowOffsetX * widthRatioBackgroundFromThumbnailToOriginal) * Math.abs(
                 initialScaleX.toFloat()))
             maxUpSizeLayerOverlayImageView.setShadowOffsetY((layerImageView.shadowOffsetY * widthRatioBackgroundFromThumbnailToOriginal) * Math.abs(
                 initialScaleX.toFloat()))
             maxUpSizeLayerOverlayImageView.setShadowRed(layerImageView.shadowRed)
             maxUpSizeLayerOverlayImageView.setShadowGreen(layerImageView.shadowGreen)
             maxUpSizeLayerOverlayImageView.setShadowBlue(layerImageView.shadowBlue)
             maxUpSizeLayerOverlayImageView.setmEdgeFade(layerImageView.mEdgeFade)
             maxUpSizeLayerOverlayImageView.alpha = layerImageView.alpha
             maxUpSizeLayerOverlayImageView.setmFlip(layerImageView.mFlip)

            // Renders resultBitmap from the settings above; the next step reads it.
            maxUpSizeLayerOverlayCanvasImageView.applyEffects()



            //反転処理済みのレイヤーの透過処理を行う。
            val finalBitmap = maxUpSizeLayerOverlayImageView.findViewById<EditableImageView>(R.id.imageView).resultBitmap.copy(
                Bitmap.Config.ARGB_8888,
                true
            )
            // resultBitmap is copied and given the layer's alpha before being set on the view that
            // is drawn.
            maxUpSizeLayerOverlayImageView.setImageBitmap(finalBitmap.withAlpha(layerImageView.alpha))


            // The canvas is rotated about the layer centre and then translated to the rect's
            // top-left, so the view drawing at its own (0, 0) lands rotated in place; restore
            // undoes both before the next layer.
            val save = maxSizeLayerOverlayCanvas.save()



            maxSizeLayerOverlayCanvas.rotate(layerImageView.rotation, centerPoint.x, centerPoint.y)
            maxSizeLayerOverlayCanvas.translate(adaptedParentPosition.left, adaptedParentPosition.top)




            maxUpSizeLayerOverlayImageView.draw(maxSizeLayerOverlayCanvas)

            maxSizeLayerOverlayCanvas.restore()

        }

        // The output name is the local time as yyyyMMdd_HHmmss plus .png, inside a folder named
        // after the app.
        val FILE_DIR_NAME = "${getString(R.string.app_name)}/"
        val directory = File(Environment.getExternalStorageDirectory().path.toString() + "/" + FILE_DIR_NAME)
        val date = Date()
        val fileName = SimpleDateFormat("yyyyMMdd_HHmmss").format(date).toString() + ".png"

        val file =
            directory.absolutePath.toString() + "/" + fileName
        val contentValues = ContentValues()
        val resolver = contentResolver
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        contentValues.put(MediaStore.Images.Media.TITLE, fileName)

        val outputStream: OutputStream

        val url: Uri

        // From Android Q the row is inserted with RELATIVE_PATH under DCIM/ and the stream comes
        // from the new row's URI; earlier versions insert a row whose DATA is the file path under
        // external storage, create the folder and write the file directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //For devices on OS - Q and abouve
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/"+ FILE_DIR_NAME )
            url = resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )!!
            outputStream = resolver.openOutputStream(url)!!
        } else {
            //For devices running on OS - upto P
            contentValues.put(MediaStore.Images.Media.DATA, file)
            resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )

            try {
                // mkdir creates only the last folder level; a SecurityException is logged and
                // rethrown.
                if (!directory.exists()) directory.mkdir()
            } catch (e: SecurityException) {
                e.printStackTrace()
                throw e
            }
            outputStream = FileOutputStream(file)
        }
        try {
            // PNG is lossless, so the quality value 100 is ignored; an IOException is logged and
            // rethrown, and the rest of this method does not run.
            maxUpSizeBackgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
        // Touches and the spinner are restored only after the write succeeded; the full-size
        // bitmap is then stored on the application object and SaveActivity is started.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        progressBar.visibility = View.GONE


        val utilityApplication = (application) as UtilityApplication
       utilityApplication.setEditedBitmap(maxUpSizeBackgroundBitmap)

        val intent_save = Intent(this, SaveActivity::class.java)
        startActivity(intent_save)
    }


    //各レイヤーにタッチイベントをつけるメソッド
    fun addLayer(image: Bitmap, orientation:Int?) {
        // The bitmap goes through fixOrientationWithSize with 1024 (a null orientation counts as
        // normal) and is loaded through Glide asynchronously, while the view is sized and added to
        // baseLayout right away. By the time onResourceReady runs, orderNumber already holds the
        // new child index, so insertThumbnail puts the right number at list position 0.
        val newLayer = LayerImageView(this)
        newLayer.setmEdgeFade(5)

        // OOMを回避するためにリサイズする
        val scaledLayerBitmap = if (orientation != null) {
                fixOrientationWithSize(image, orientation, 1024)
        } else {
            fixOrientationWithSize(image, ExifInterface.ORIENTATION_NORMAL, 1024)
        }!!




        Glide.with(this)
            .asBitmap()
            .load(scaledLayerBitmap) //イメージ元
            .into(object : CustomTarget<Bitmap>() { //CustomTarget -> シンプルに画像をロードするためのカスタムターゲットビューを作成

                override fun onResourceReady(
                    resource: Bitmap, //読み込むリソース
                    transition: Transition<in Bitmap>? //アニメーション方法
                ) {
                    // Selects the new layer the way a tap would: panels closed, toolbar enabled,
                    // remove button back to remove mode, then selectLayer builds its handles and
                    // moves the list highlight.
                    newLayer.setImageBitmap(resource)
                    layerListView.insertThumbnail(newLayer)
                    layerListView.smoothScrollToPosition(0)

                    // 追加したレイヤーを選択状態にする
                    if (colorController != null) {
                        hideColorController()
                    }
                    if (shadowController != null) {
                        hideShadowController()
                    }
                    if (moveController != null) {
                        hideMoveController()
                    }
                    setSelectedLayer(newLayer)
                    bottomToolBar.isEnabled = true
                    bottomToolBar.alpha = 1.0f
                    removeLayerButton.isSelected = false
                    removeLayerButton.text = getString(R.string.remove)
                    moveButton.isEnabled = true
                    selectLayer(selectedLayer, true)


                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // We don't show anything so nothing to do with this method. But you have to override it to do smth.
                }
            })



        val layerEdgeCorrespondBitmapWidth = scaledLayerBitmap.width

        val layerEdgeCorrespondBitmapHeight = scaledLayerBitmap.height



        // The view is half the bitmap size and centred on the background: a 1024×768 bitmap gives
        // 512×384, and in a 1000×800 background the margins are (1000 - 512) / 2 = 244 and (800 -
        // 384) / 2 = 208.
        val halfLayerImageViewWidth = layerEdgeCorrespondBitmapWidth / 2
        val halfLayerImageViewHeight = layerEdgeCorrespondBitmapHeight / 2

        val halfDisplayBackViewWidth = (backgroundImageView.width - halfLayerImageViewWidth) / 2
        val halfDisplayBackViewHeight = (backgroundImageView.height - halfLayerImageViewHeight) / 2

        val layerParams = RelativeLayout.LayoutParams(halfLayerImageViewWidth,halfLayerImageViewHeight)


        layerParams.leftMargin = halfDisplayBackViewWidth
        layerParams.topMargin = halfDisplayBackViewHeight

        newLayer.layoutParams = layerParams
        // Set before addView, so it equals the index at which addView appends the view.
        newLayer.orderNumber = baseLayout.childCount

        baseLayout.addView(newLayer)

        //アニメーションのパフォーマンスをよくするためにこの属性を設定
        newLayer.clipChildren = false
        newLayer.clipToPadding = false


        //imageviewのtouchListenerを設定する
        newLayer.setEventListener(object : LayerImageView.EventListener() {
            // Ignored with no selection. A touch inside an open panel is swallowed, one outside
            // closes that panel, and the handles are then moved to follow selectedLayer.
            override fun onLayerMoved(layerImageView:View, event: MotionEvent) {


                // レイヤーが選択されていないときは何もしない
                if (selectedLayer == null) return


                // colorControllerが選択されているときイベントを無効にする
                if (colorController != null) {
                    if (colorController!!.containsRawPoint(
                            event.rawX,
                            event.rawY
                        )
                    ) return else hideColorController()
                }


                if (shadowController != null) {
                    if (shadowController!!.containsRawPoint(
                            event.rawX,
                            event.rawY
                        )
                    ) return else hideShadowController()
                }


                if (moveController != null) {
                    if (moveController!!.containsRawPoint(
                            event.rawX,
                            event.rawY
                        )
                    ) return else hideMoveController()
                }





                updateControllerPositions(selectedLayer!!, getBaseLayout(), null)


            }

            // Same panel check as onLayerMoved; then the touched layer becomes selectedLayer, the
            // remove button returns to remove mode and selectLayer rebuilds its handles and list
            // highlight.
            override fun onLayerTouched(layerImageView:View?, event: MotionEvent?) {
                // colorControllerが選択されているときイベントを無効にする
                if (colorController != null) {
                    if (colorController!!.containsRawPoint(
                            event!!.rawX,
                            event.rawY
                        )
                    ) return else hideColorController()
                }


                if (shadowController != null) {
                    if (shadowController!!.containsRawPoint(
                            event!!.rawX,
                            event.rawY
                        )
                    ) return else hideShadowController()
                }

                if (moveController != null) {
                    if (moveController!!.containsRawPoint(
                            event!!.rawX,
                            event.rawY
                        )
                    ) return else hideMoveController()
                }




                //コントローラを出す
                if (layerImageView != null) {
                    setSelectedLayer(layerImageView as LayerImageView)

                    bottomToolBar.isEnabled = true
                    bottomToolBar.alpha = 1.0f
                }

                // removeを有効にする
                removeLayerButton.isSelected = false
                removeLayerButton.text = getString(R.string.remove)
                moveButton.isEnabled = true

                selectLayer(selectedLayer)



            }

            override fun onLayerReleased(layerImageView:View?, event: MotionEvent?) {}

        })
    }


    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true

    }

    override fun run() {}

    /**
     * Only stores the reference; borders, handles and the list highlight change through
     * selectLayer.
     */
    fun setSelectedLayer(layerImageView: LayerImageView?) {
        if (layerImageView == null) {
            selectedLayer = null
        } else {

            selectedLayer = layerImageView
        }
    }

    /**
     * Applies a finished drag: finds the list position whose layerNumber equals
     * selectedLayerNumber, moves that child in baseLayout to index (size - 1) - position and
     * highlights the matching row, then renumbers every entry as the remove path does. E.g. with 4
     * items, a row dropped at position 1 moves its view to child index 2.
     */
    fun onLayerItemMoved(viewHolder: LayerListAdapter.LayerViewHolder) {
        viewHolder.thumbView.isPressed = false
        val layerListView = this.layerListView
        val layerListAdapter = layerListView.adapter as LayerListAdapter
        val layerItems = layerListAdapter.layers

        val baseLayout = findViewById<FrameLayout>(R.id.baseLayout)


        // Index of the last list position; the loop covers every row including the background's.
        val listHiddenUnselectedzOrder = layerListView.actualChildCount - 1


        for (position in 0..listHiddenUnselectedzOrder) {

            val originalLayerNumber = selectedLayerNumber
            val movingLayerNumber = layerItems[position].layerNumber

            if (originalLayerNumber != null && originalLayerNumber == movingLayerNumber) {
                val selectedLayerNumber = originalLayerNumber
                val selectedLayerView = baseLayout.getChildAt(selectedLayerNumber)
                val targetLayerView = selectedLayerView as LayerImageView


                val targetMovedzOrder = (layerItems.size - 1) - position


                // Removing and re-adding at targetMovedzOrder shifts every child between the old
                // and new index by one.
                baseLayout.removeView(targetLayerView)
                baseLayout.addView(targetLayerView, targetMovedzOrder)
                targetLayerView.orderNumber = targetMovedzOrder


                //list上のviewは逆順にならぶ
                val targetmovedListzOrder = layerListAdapter.layers.size - targetMovedzOrder - 1
                // The new child index converted back to a list position, which equals position
                // again.
                layerListAdapter.setSelectedPosition(targetmovedListzOrder)
                layerListAdapter.notifyDataSetChanged()
                break
            }

        }

        // Viewのオブジェクトを取得する際にbgも指定しているので背景の情報を更新する。
        val bottomBgLayerItem = layerListAdapter.layers[0]
        // The rebuild covers every entry, not only the moved one, because the children in between
        // changed index.
        bottomBgLayerItem.layerNumber = baseLayout.childCount - 1
        for (i in 1..(baseLayout.childCount - 1)) {
            val layerImageView = baseLayout.getChildAt(i) as LayerImageView
            layerImageView.orderNumber = i

            layerListAdapter.layers[i].layerNumber = baseLayout.childCount - 1 - i
        }

        selectedLayerNumber = null
        // A second notify is posted, so it runs after this method and the current event handling
        // have returned.
        layerListView.post(Runnable {
            layerListAdapter.notifyDataSetChanged()
        })

    }

    //選択フラグを切り替えるメソッド
    fun selectLayer(layerImageView: LayerImageView?, isScrollToSelectedLayerButton : Boolean = true) {
        // Clears every child's border, the background included, and removes all handles. For a
        // non-background layer it then builds the five handles at its anchors, leaving the
        // horizontal and vertical scale handles invisible, and switches the buttons to remove
        // mode; for the background it switches to change mode and disables fit and move. With
        // isScrollToSelectedLayerButton the highlight moves to actualChildCount - orderNumber,
        // e.g. child 1 of 4 items gives position 2. A null layer only clears the highlight, and
        // only when the flag is true.
        val baseLayout = findViewById<FrameLayout>(R.id.baseLayout)

        //他の枠のborderを消す
        val layerCount = baseLayout.childCount

        for (i in 0..layerCount - 1) {
            val layerImageViewR = baseLayout.getChildAt(i) as LayerImageView
            layerImageViewR.borderView.setBackgroundColor(Color.TRANSPARENT)
        }

        if (scaleRotateView != null) {

            mControllersArea.removeView(scaleRotateView)
            scaleRotateView = null

        }

        if (scaleView != null) {

            mControllersArea.removeView(scaleView)
            scaleView = null

        }


        if (rotateView != null) {

            mControllersArea.removeView(rotateView)
            rotateView = null

        }


        if (horizontalScaleView != null) {

            mControllersArea.removeView(horizontalScaleView)
            horizontalScaleView = null

        }

        if (verticalScaleView != null) {

            mControllersArea.removeView(verticalScaleView)
            verticalScaleView = null

        }


        if (layerImageView != null) {


            //LayerImageViewを処理する

            if (layerImageView != backgroundImageView) {
                //anchorの位置を取得する--------------------
                val transformedPoints = layerImageView.transformedPoints

                val scaleRotateControllerPoint = transformedPoints[1]
                val scaleControllerPoint = transformedPoints[2]
                val rotateControllerPoint = transformedPoints[3]
                val horizontalScaleControllerPoint = transformedPoints[5]
                val verticalScaleControllerPoint = transformedPoints[6]


                var scaleRotateX = scaleRotateControllerPoint.x.toInt()
                var scaleRotateY = scaleRotateControllerPoint.y.toInt()
                //--------------------------------------

                if (scaleRotateView == null) {


                    // Each handle is 90 px square and centred on its anchor by subtracting 45 from
                    // both coordinates.
                    scaleRotateView = ImageView(this)
                    scaleRotateView!!.setImageResource(R.drawable.ic_scale_rotate)


                    val scaleRotateParams = FrameLayout.LayoutParams(90, 90)

                    scaleRotateParams.leftMargin = scaleRotateX - (90 / 2)
                    scaleRotateParams.topMargin = scaleRotateY - (90 / 2)

                    mControllersArea.addView(scaleRotateView, scaleRotateParams)
                    scaleRotateView!!.setOnTouchListener(ScaleRotateTouchListener(this))
                }

                //--------------------------------------
                var scaleX = scaleControllerPoint.x.toInt()
                var scaleY = scaleControllerPoint.y.toInt()


                if (scaleView == null) {


                    scaleView = ImageView(this)
                    scaleView!!.setImageResource(R.drawable.ic_scale)


                    val scaleParams = FrameLayout.LayoutParams(90, 90)

                    scaleParams.leftMargin = scaleX - (90 / 2)
                    scaleParams.topMargin = scaleY - (90 / 2)

                    mControllersArea.addView(scaleView, scaleParams)
                    scaleView!!.setOnTouchListener(ScaleTouchListener(this))
                }

                //--------------------------------------

                var rotateX = rotateControllerPoint.x.toInt()
                var rotateY = rotateControllerPoint.y.toInt()


                if (rotateView == null) {


                    rotateView = ImageView(this)
                    rotateView!!.setImageResource(R.drawable.ic_circular_clockwise_arrow)


                    val rotateParams = FrameLayout.LayoutParams(90, 90)

                    rotateParams.leftMargin = rotateX - (90 / 2)
                    rotateParams.topMargin = rotateY - (90 / 2)

                    mControllersArea.addView(rotateView, rotateParams)
                    rotateView!!.setOnTouchListener(RotateTouchListener(this))

                }

                //--------------------------------------

                var horizontalScaleX = horizontalScaleControllerPoint.x.toInt()
                var horizontalScaleY = horizontalScaleControllerPoint.y.toInt()

                if (horizontalScaleView == null) {


                    horizontalScaleView = ImageView(this)
                    horizontalScaleView!!.setImageResource(R.drawable.ic_horizontal_scale)


                    val horizontalScaleParams = FrameLayout.LayoutParams(90, 90)

                    horizontalScaleParams.leftMargin = horizontalScaleX - (90 / 2)
                    horizontalScaleParams.topMargin = horizontalScaleY - (90 / 2)

                    mControllersArea.addView(horizontalScaleView, horizontalScaleParams)
                    horizontalScaleView!!.setOnTouchListener(HorizontalScaleTouchListener(this))
                    horizontalScaleView!!.visibility = View.INVISIBLE
                }


                var verticalScaleX = verticalScaleControllerPoint.x.toInt()
                var verticalScaleY = verticalScaleControllerPoint.y.toInt()


                if (verticalScaleView == null) {


                    verticalScaleView = ImageView(this)
                    verticalScaleView!!.setImageResource(R.drawable.ic_scale_vertical)


                    val verticalScaleParams = FrameLayout.LayoutParams(90, 90)

                    verticalScaleParams.leftMargin = verticalScaleX - (90 / 2)
                    verticalScaleParams.topMargin = verticalScaleY - (90 / 2)

                    mControllersArea.addView(verticalScaleView, verticalScaleParams)
                    verticalScaleView!!.setOnTouchListener(VerticalScaleTouchListener(this))
                    verticalScaleView!!.visibility = View.INVISIBLE
                }

                removeLayerButton.isSelected = false
                removeLayerButton.text = getString(R.string.remove)
                fitButton.isEnabled = true
                moveButton.isEnabled = true


            } else {
                removeLayerButton.isSelected = true
                removeLayerButton.text = getString(R.string.change)
                fitButton.isEnabled = false
                moveButton.isEnabled = false
            }

            //選択されたレイヤーのborder色を変える
            layerImageView.borderView.setBackgroundResource(R.drawable.view_border)

            if (isScrollToSelectedLayerButton) {

                //選択されたレイヤー上のサムネイルを選択状態にする。
                val checkedEditLayerNumber = layerImageView.orderNumber

                val actualChildCount = layerListView.actualChildCount
                if (actualChildCount >= 0) {
                    val selectedPosition = actualChildCount - checkedEditLayerNumber
                    for (i in 0..actualChildCount) {
                        layerListView.clearLayers()
                    }
                    val layerListAdapter = layerListView.adapter as LayerListAdapter
                    layerListAdapter.setSelectedPosition(selectedPosition)
                    layerListAdapter.notifyDataSetChanged()
                }
            }



            // Reached for layers and the background alike, so selecting either re-enables the
            // toolbar.
            bottomToolBar.isEnabled = true
            bottomToolBar.alpha = 1.0f

        } else {
            if (isScrollToSelectedLayerButton) {
                this.layerListView.clearLayers()
            }
        }

    }

    /**
     * Sets touchLocked on every layer child from index 1, leaving the background responsive; a
     * non-null exceptView is only set enabled, not left out of the loop.
     */
    fun disabledLayersGesture(exceptView : View?) {

        val baseLayout = findViewById<FrameLayout>(R.id.baseLayout)
        val layerCount = baseLayout.childCount


        for (i in 1..layerCount - 1) {
            val layerImageViewR = baseLayout.getChildAt(i) as LayerImageView
            layerImageViewR.touchLocked = true
        }

        if (exceptView != null) {
            exceptView.isEnabled = true
        }

    }

    /**
     * Counterpart of disabledLayersGesture: unlocks every layer child from index 1. Each hide
     * method calls it first.
     */
    private fun clearLayerSelection() {
        val baseLayout = findViewById<FrameLayout>(R.id.baseLayout)
        val layerCount = baseLayout.childCount


        for (i in 1..layerCount - 1) {
            val layerImageViewR = baseLayout.getChildAt(i) as LayerImageView
            layerImageViewR.touchLocked = false
        }
    }


    // コントローラを隠す
    fun hideScaleRotateControllers(exceptView : View?) {
        // Returns with no selected layer; otherwise each existing handle except exceptView turns
        // invisible, keeping the views so showControllers can reveal them again.
        if (selectedLayer == null) return
        if (scaleRotateView != null) {
            if (exceptView != scaleRotateView!!) {


                scaleRotateView!!.visibility = View.INVISIBLE

            }
        }

        if (scaleView != null) {
            if (exceptView != scaleView!!) {

                scaleView!!.visibility = View.INVISIBLE

            }
        }

        if (rotateView != null) {
            if (exceptView!= rotateView!!) {

                rotateView!!.visibility = View.INVISIBLE

            }
        }

        if (horizontalScaleView != null) {
            if (exceptView != horizontalScaleView!!) {
                horizontalScaleView!!.visibility = View.INVISIBLE

            }
        }

        if (verticalScaleView != null) {
            if (exceptView != verticalScaleView!!){
                verticalScaleView!!.visibility = View.INVISIBLE

            }
        }



    }

    //コントローラを見せる
    fun showControllers(){

        // Returns with no selected layer. The scale-rotate, scale and rotate handles become
        // visible; the scale, rotate and both axis handles are turned to the layer's rotation,
        // while scaleRotateView's rotation is left as it is.
        if (selectedLayer == null) return
        if (scaleRotateView != null) {



            scaleRotateView!!.visibility = View.VISIBLE

        }

        if (scaleView != null) {



            scaleView!!.visibility = View.VISIBLE


            scaleView!!.rotation = selectedLayer!!.rotation

        }
        if (rotateView != null) {



            rotateView!!.visibility = View.VISIBLE

            rotateView!!.rotation = selectedLayer!!.rotation

        }

        // 拡大縮小(横・縦)のコントローラは非表示のまま向きだけ合わせる
        if (horizontalScaleView != null) {



            horizontalScaleView!!.visibility = View.INVISIBLE

            horizontalScaleView!!.rotation = selectedLayer!!.rotation

        }
        if (verticalScaleView != null) {



            verticalScaleView!!.visibility = View.INVISIBLE


            verticalScaleView!!.rotation = selectedLayer!!.rotation

        }







    }

    /**
     * Closing order: unlock every layer, remove the panel, unlock and re-show the selected layer's
     * handles, show the bottom toolbar. It also runs with no panel open, doing only the unlocking
     * and showing.
     */
    fun hideShadowController() {
        clearLayerSelection()
        if (shadowController != null) {

            findViewById<ConstraintLayout>(R.id.EditActivity).removeView(shadowController)
            shadowController = null
        }

        if (selectedLayer != null) {

            selectedLayer!!.touchLocked = false
            showControllers()

        }
        bottomToolBar.visibility = View.VISIBLE


    }

    // コントローラを隠す
    fun hideColorController(){
        // Same closing sequence as hideShadowController, for the colour panel.
        clearLayerSelection()
        if (colorController != null) {
            findViewById<ConstraintLayout>(R.id.EditActivity).removeView(colorController)
            colorController = null
        }

        if (selectedLayer != null) {

            selectedLayer!!.touchLocked = false
            showControllers()

        }
        bottomToolBar.visibility = View.VISIBLE

    }

    // コントローラを隠す
    fun hideMoveController(){
        // Same closing sequence as hideShadowController, for the move panel.
        clearLayerSelection()
        if (moveController != null) {
            findViewById<ConstraintLayout>(R.id.EditActivity).removeView(moveController)
            moveController = null
        }

        if (selectedLayer != null) {

            selectedLayer!!.touchLocked = false
            showControllers()

        }
        bottomToolBar.visibility = View.VISIBLE

    }

    /**
     * position is used directly as baseLayout's child index. selectLayer is told not to move the
     * list highlight, and any open panel is closed after selecting.
     */
    override fun onItemClick(adapter: LayerListAdapter, position: Int) {
        val baseLayout = findViewById<FrameLayout>(R.id.baseLayout)
        val layertouchedNumber =position
        val layerImageView = baseLayout.getChildAt(layertouchedNumber)
        this.setSelectedLayer(layerImageView as LayerImageView)
        selectLayer(selectedLayer,false)
        if (colorController  != null) {
            hideColorController()
        }

        if (shadowController  != null) {
            hideShadowController()
        }

        if (moveController  != null) {
            hideMoveController()
        }
    }


    /**
     * Puts baseLayout and mControllersArea back to the full region between layerListView, the
     * root's end, the toolbar and the bottom toolbar with zero margins, then posts f to
     * baseLayout; callers pass layoutForBitmap, which measures against that region. f must be
     * non-null.
     */
    fun restoreLayoutAfterCrop(bitmap : Bitmap ,f : (() -> Unit)?) {
        var EditActivity = findViewById<ConstraintLayout>(R.id.EditActivity)
        var toolbarOnEdit: Toolbar = findViewById<Toolbar>(R.id.toolbarOnEdit)
        var bottomToolBar = findViewById<LinearLayout>(R.id.bottomToolBar)

        // Obtain the ConstraintLayout, then do stuff
        val cloneConstraintLayout = ConstraintSet()
        cloneConstraintLayout.clone(EditActivity)

        // All four sides are cleared so earlier fit margins do not remain.
        cloneConstraintLayout.clear(baseLayout.id, ConstraintSet.TOP)
        cloneConstraintLayout.clear(baseLayout.id, ConstraintSet.BOTTOM)
        cloneConstraintLayout.clear(baseLayout.id, ConstraintSet.START)
        cloneConstraintLayout.clear(baseLayout.id, ConstraintSet.END)

        // Removes every constraint of mControllersArea, unlike the four side-by-side clears for
        // baseLayout.
        cloneConstraintLayout.clear(mControllersArea.id)

        cloneConstraintLayout.connect(baseLayout.id, ConstraintSet.START, layerListView.id, ConstraintSet.END, 0)
        cloneConstraintLayout.connect(baseLayout.id, ConstraintSet.END, EditActivity.id, ConstraintSet.END, 0)
        cloneConstraintLayout.connect(baseLayout.id, ConstraintSet.TOP, toolbarOnEdit.id, ConstraintSet.BOTTOM, 0)
        cloneConstraintLayout.connect(baseLayout.id, ConstraintSet.BOTTOM, bottomToolBar.id, ConstraintSet.TOP, 0)


        cloneConstraintLayout.connect(mControllersArea.id, ConstraintSet.START, layerListView.id, ConstraintSet.END, 0)
        cloneConstraintLayout.connect(mControllersArea.id, ConstraintSet.END, EditActivity.id, ConstraintSet.END, 0)
        cloneConstraintLayout.connect(mControllersArea.id, ConstraintSet.TOP, toolbarOnEdit.id, ConstraintSet.BOTTOM, 0)
        cloneConstraintLayout.connect(mControllersArea.id, ConstraintSet.BOTTOM, bottomToolBar.id, ConstraintSet.TOP, 0)



        cloneConstraintLayout.applyTo(EditActivity)

        baseLayout.post { ->


            f!!.invoke()

        }



    }


    //切り取りたい範囲を出して、切り取り処理をするので透過処理が完了していない背景画像を使う。
    fun layoutForBitmap(bitmap: Bitmap): Unit {
        // Shrinks baseLayout and mControllersArea to the bitmap's aspect ratio by equal margins on
        // opposite sides of their current box. A 1000×800 box and a 4000×3000 bitmap (1.33 ≥ 1.25)
        // keep width 1000 and get height 1000 × 0.75 = 750, so top and bottom margins are (800 -
        // 750) / 2 = 25; a 3000×4000 bitmap keeps height 800 and gets width 800 × 0.75 = 600, so
        // left and right margins are 200. It reads baseLayout's current size, so margins are
        // relative to whatever box the last layout left.
        val editActivity = findViewById<ConstraintLayout>(R.id.EditActivity)
        // Kept for the fit button, which fits the layout to it again.
        backgroundImageView.editState.croppedImage = bitmap




        val layoutAspectRatio = baseLayout.width.toFloat() / baseLayout.height
        val imageAspectRatio = bitmap.width.toFloat() / bitmap.height
        var layout: Size? = null

        // ImageViewをBitmapのアスペクト比にフィットさせる
        var resizeWeightRatio = 0f
        if (layoutAspectRatio <= imageAspectRatio) {
            resizeWeightRatio = bitmap.height.toFloat() / bitmap.width
        } else {
            resizeWeightRatio = bitmap.width.toFloat() / bitmap.height
        }

        var thumnailHeight = 0
        var resizeThumbnailWidth = 0
        if (layoutAspectRatio <= imageAspectRatio) {
            resizeThumbnailWidth = baseLayout.width

            thumnailHeight = (baseLayout.width * resizeWeightRatio).toInt()

            layout = Size(resizeThumbnailWidth, thumnailHeight)

        } else {
            thumnailHeight =
                (baseLayout.height * resizeWeightRatio).toInt()

            resizeThumbnailWidth = baseLayout.height

            // In this branch thumnailHeight holds the width and resizeThumbnailWidth the height,
            // so Size gets them in that order.
            layout = Size(thumnailHeight, resizeThumbnailWidth)
        }

        val displayedAfterResizeWidth = layout?.width
        val displayedAfterResizeHeight = layout?.height



        val backPotionX = Math.abs(displayedAfterResizeWidth!! - baseLayout.width) / 2
        val backPotionY = Math.abs(displayedAfterResizeHeight!! - baseLayout.height) / 2


        // ConstraintLayout obtained, now for making a new constraint as we need
        val cloneConstraintLayout = ConstraintSet()
        cloneConstraintLayout.clone(editActivity)



        val toolbarOnEdit = findViewById<Toolbar>(R.id.toolbarOnEdit)
        val bottomToolBar = findViewById<LinearLayout>(R.id.bottomToolBar)


        // Margins go on both opposite sides, so the box stays centred in its region.
        cloneConstraintLayout.connect(baseLayout.id, ConstraintSet.START, layerListView.id, ConstraintSet.END, backPotionX)
        cloneConstraintLayout.connect(baseLayout.id, ConstraintSet.END, editActivity.id, ConstraintSet.END, backPotionX)
        cloneConstraintLayout.connect(baseLayout.id, ConstraintSet.TOP, toolbarOnEdit.id, ConstraintSet.BOTTOM, backPotionY)
        cloneConstraintLayout.connect(baseLayout.id, ConstraintSet.BOTTOM, bottomToolBar.id, ConstraintSet.TOP, backPotionY)


        cloneConstraintLayout.connect(mControllersArea.id , ConstraintSet.START, layerListView.id, ConstraintSet.END, backPotionX)
        cloneConstraintLayout.connect(mControllersArea.id, ConstraintSet.END, editActivity.id, ConstraintSet.END, backPotionX)
        cloneConstraintLayout.connect(mControllersArea.id, ConstraintSet.TOP, toolbarOnEdit.id, ConstraintSet.BOTTOM, backPotionY)
        cloneConstraintLayout.connect(mControllersArea.id, ConstraintSet.BOTTOM, bottomToolBar.id, ConstraintSet.TOP, backPotionY)


        // Apply ConstraintLayout
        cloneConstraintLayout.applyTo(editActivity)


        // The first call inserts the background's row, then the list's only one; later calls
        // replace that row's thumbnail.
        if (layerListView.adapter!!.itemCount == 0) {
            layerListView.insertThumbnail(backgroundImageView)
        } else {

            layerListView.changeThumbnail(backgroundImageView)
        }


    }



    /**
     * Dispatch by request code: 1 sends a picked image to cropping, 69 turns the crop result into
     * the background or a layer, and 4 and 3 are CutActivity results replacing the background or a
     * layer. A cancelled crop reopens the picker, and any other result that is not OK is dropped.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode:Int, intent:Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 69){
            pickImageWithPermission()
        }

        if (resultCode != Activity.RESULT_OK) {

            return
        }

        when (requestCode){

            // uCropで切り取った画像を背景またはレイヤーとして使う
            69 -> {
                if (intent != null) {
                    try {


                    val resultUri = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)



                        if (resultUri != null) {


                            // The output is decoded and copied mutable, and its EXIF orientation
                            // is read through the output URI's path, which works because case 1
                            // sets a file URI in cacheDir as the destination.
                            val cutLayerBitmap = BitmapFactory.decodeStream(
                                contentResolver.openInputStream(resultUri)
                            ).copy(Bitmap.Config.ARGB_8888, true)
                            val largeFile = File(resultUri.path)

                            val largeFileExif = ExifInterface(largeFile)
                            val cutBitmapRotate = largeFileExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)




                            val checkEditExistBackgound = backgroundImageView.findViewById<EditableImageView>(R.id.imageView).drawable


                            // Three outcomes: a background exists and the add button asked for a
                            // layer, so addLayer gets it; no background yet, so it goes through
                            // fixOrientationWithSize with 2048, becomes the background and is
                            // fitted straight away; otherwise the background is replaced and
                            // refitted after a constraint reset, but only in change mode with
                            // keepBackgroundImage false.
                            if (checkEditExistBackgound != null && keepBackgroundImage ) {



                                addLayer(cutLayerBitmap,cutBitmapRotate)

                            }else if (checkEditExistBackgound == null) {


                                val scaledLayerBitmap = fixOrientationWithSize(cutLayerBitmap, cutBitmapRotate,2048)
                                backgroundImageView.setImageBitmap(scaledLayerBitmap)
                                backgroundImageView.setmEdgeFade(1)
                                //backgroundImageViewに画像に応じて大きさにLayoutを変える
                                layoutForBitmap(scaledLayerBitmap!!)
                                selectLayer(backgroundImageView,true)
                                removeLayerButton.isSelected = true
                                removeLayerButton.text = getString(R.string.change)
                                moveButton.isEnabled = false


                            } else {


                                //背景を変更したい場合
                                if (removeLayerButton.isSelected && !keepBackgroundImage) {

                                    val scaledLayerBitmap = fixOrientationWithSize(cutLayerBitmap, cutBitmapRotate,2048)


                                    backgroundImageView.editState.isReplaced = true
                                    backgroundImageView.setImageBitmap(scaledLayerBitmap)
                                    backgroundImageView.setmEdgeFade(1)
                                    restoreLayoutAfterCrop(scaledLayerBitmap!!) {
                                        layoutForBitmap(scaledLayerBitmap)
                                    }


                                }



                            }
                            // Reset whichever branch ran, so a later crop becomes a layer only
                            // after the add button sets it again.
                            keepBackgroundImage = false

                        }
                }catch (e: Exception) {
                    // Any failure in decoding, EXIF reading or the branches above ends in this
                    // long toast.
                    Toast.makeText(this, "エラーが発生しました", Toast.LENGTH_LONG).show()
                }
                }
            }


            // 背景画像の差し替え
            4 -> {
                // The CutActivity result's imageUri replaces the background bitmap, the edit state
                // is reset and croppedImage set so the fit button refits to the new image; only
                // the list thumbnail is refreshed here, not the layout.
                if (intent != null) {
                    try {
                        val imageUri = intent.getExtras()!!.get("imageUri") as Uri?
                        val layerNumber = intent.getExtras()!!.get("layerNumber") as Int?
                        if (imageUri != null) {
                            var uri = imageUri


                            var image: Bitmap? = null

                            image = BitmapFactory.decodeStream(contentResolver.openInputStream(
                                uri
                            ))



                            val changeLayerImageView = backgroundImageView
                            changeLayerImageView.setImageBitmap(image)
                            changeLayerImageView.editState.reset()
                            changeLayerImageView.editState.croppedImage = image
                            layerListView.changeThumbnail(changeLayerImageView)





                        }
                    }catch (e:Exception) {
                        Toast.makeText(this, "エラーが発生しました", Toast.LENGTH_LONG).show()
                    }

                }
            }


            // レイヤー画像の差し替え
            3 -> {
                if (intent != null) {
                    try {
                        val imageUri = intent.getExtras()!!.get("imageUri") as Uri?
                        val layerNumber = intent.getExtras()!!.get("layerNumber") as Int?
                        if (imageUri != null) {
                            var uri = imageUri

                            val baseLayout = findViewById<FrameLayout>(R.id.baseLayout)

                            // layerNumber is the child index sent to CutActivity; that child
                            // becomes selectedLayer, gets the decoded image and has its list
                            // thumbnail rebuilt.
                            val layertouchedNumber = layerNumber!!
                            val layerImageView = baseLayout.getChildAt(layertouchedNumber)
                            this.setSelectedLayer(layerImageView as LayerImageView)

                            if (selectedLayer == null) {

                                return
                            }


                            var image = BitmapFactory.decodeStream(contentResolver.openInputStream(uri))


                            val changeLayerImageView = selectedLayer!!
                            changeLayerImageView.setImageBitmap(image)
                            layerListView.changeThumbnail(changeLayerImageView)



                        }
                    }catch (e:Exception) {
                        Toast.makeText(this, "エラーが発生しました", Toast.LENGTH_LONG).show()
                    }

                }
            }


            // 選択した画像をuCropで切り取る
            1 -> {
                // The picked URI goes to UCropActivity with free-style cropping, writing to
                // cacheDir/cropImage, and the result returns under request code 69.
                if (intent != null) {
                    try {
                        val layerUri = intent.getData()

                        if (layerUri != null) {

                            val filePath = getFilePathFromUri(this,layerUri)

                            val options = UCrop.Options()



                            val bundle_ucrop = options.getOptionBundle()

                            // 自由サイズの切り取りが可能
                            bundle_ucrop.putBoolean(UCrop.Options.EXTRA_FREE_STYLE_CROP, true)


                            // The same destination is used each time, so each crop overwrites the
                            // previous file.
                            val destinationUri = Uri.fromFile(File(cacheDir, "cropImage"))

                            val uCrop = Intent()
                            val intentBundle = Bundle()
                            intentBundle.putParcelable(UCrop.EXTRA_INPUT_URI, layerUri)
                            intentBundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, destinationUri)
                            intentBundle.putAll(bundle_ucrop)

                            uCrop.setClass(this, UCropActivity::class.java)
                            uCrop.putExtras(intentBundle)

                            startActivityForResult(uCrop, 69)


                        }
                    }catch (e:Exception) {
                        Toast.makeText(this, "エラーが発生しました", Toast.LENGTH_LONG).show()
                    }

                }
            }
        }


    }


    /**
     * Receives only touches no view consumed. On a down outside the background's visible rect the
     * handles are removed, and the selection dropped, when no panel is open or nothing is
     * selected, and the list highlight is cleared; open panels are then closed if the touch lies
     * outside them.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event!!.actionMasked == MotionEvent.ACTION_DOWN) {

            // 背景レイヤーの外をタップした場合は選択を解除する
            val rawX = event.rawX
            val rawY = event.rawY
            val backgroundRect = Rect()
            backgroundImageView.getGlobalVisibleRect(backgroundRect)
            val isInsideBackground = backgroundRect.left <= rawX && backgroundRect.right >= rawX &&
                    backgroundRect.top <= rawY && backgroundRect.bottom >= rawY

            if (!isInsideBackground) {
                val selectedLayerView = selectedLayer
                if (selectedLayerView != null && colorController == null && shadowController == null && moveController == null) {
                    selectedLayerView.borderView.setBackgroundColor(Color.TRANSPARENT)
                    setSelectedLayer(null)
                    removeControllers()
                } else if (selectedLayerView == null) {
                    removeControllers()
                }
                layerListView.clearLayers()
            }

            if (colorController != null) {
                if (!colorController!!.containsRawPoint(event.rawX, event.rawY)) {
                    hideColorController()
                }
            }

            if (shadowController != null) {
                if (!shadowController!!.containsRawPoint(event.rawX, event.rawY)) {
                    hideShadowController()
                }
            }

            if (moveController != null) {
                if (!moveController!!.containsRawPoint(event.rawX, event.rawY)) {
                    hideMoveController()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * The bitmap ChangeButtonRunnable lays the screen out for, with the activity it acts on.
     */
    class UiThreadTask(@JvmField val activity: EditActivity, @JvmField val bitmap: Bitmap)

    /**
     * A dialog click listener that does nothing.
     */
    class EmptyDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {}
    }

    /**
     * Once the add button has been measured, shows the add-layer coach mark
     * unless it has already been shown.
     */
    class CoachMarkLayoutListener(private val view: View, private val activity: EditActivity) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Waits for a non-zero measured size, then removes itself so the check runs once. The
         * spotlight is a circle of radius 100 px centred on the button's window position, e.g. a
         * 120×60 button at (900, 1700) gives (960, 1730). The coach mark is shown only while the
         * "CoachMarkAddLayer" flag in the "DataSave" preferences is false, and the overlay's touch
         * listener receives the Spotlight instance.
         */
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val addBtn = view as AppCompatButton
                val sp = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE)

                if (!sp.getBoolean("CoachMarkAddLayer",false)) {
                    val layout = ConstraintLayout(activity)
                    val inflater = activity.layoutInflater.inflate(R.layout.coachmark_add_layer,layout)
                    inflater.findViewById<TextView>(R.id.coachmark_text).text = activity.getString(R.string.coachMark_addLayer)
                    val btn = activity.findViewById<View>(R.id.addButton)
                    val location = IntArray(2)
                    btn.getLocationInWindow(location)
                    val centerX = location[0] + btn.width / 2.0f
                    val centerY = location[1] + btn.height / 2.0f
                    val target = Target.Builder()
                        .setAnchor(PointF(centerX, centerY))
                        .setShape(Circle(100.0f))
                        .setOverlay(inflater)
                        .setOnTargetListener(CoachMarkTargetListener())
                        .build()
                    val coach = Spotlight.Builder(activity)
                        .setTargets(target)
                        .setBackgroundColorRes(R.color.spotlightBackground)
                        .setDuration(500L)
                        .setAnimation(DecelerateInterpolator(2f))
                        .setOnSpotlightListener(CoachMarkSpotlightListener())
                        .build()

                    inflater.setOnTouchListener(CoachMarkTouchListener(activity,coach))
                    coach.start()
                }
            }
        }
    }
}
