/*
 * Control panel for the cutting tool: it inflates its own layout, keeps references to the
 * parameter and touch-offset sliders, the undo and redo buttons, a label and a background-style
 * button, and wires the buttons to listeners that receive this panel. The label text follows the
 * current ToolMode. updateButtonLabels shows undo and redo counts read from the history of the
 * targetLayerImageView's cuttingView, so that view must be assigned before the counts are
 * refreshed.
 */
package com.dalnotix.superimpose;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.superimpose.ui.CuttingImageView;
import app.superimpose.ui.RedoClickListener;
import app.superimpose.ui.UndoClickListener;
import app.superimpose.ui.StyleButtonLayoutListener;
import app.superimpose.ui.ToolMode;

import com.google.android.material.slider.Slider;

public final class CuttingParamsLayout extends ConstraintLayout {

    public Slider paramSeekBar ;

    public Slider getParamSeekBar(){
        return paramSeekBar;
    }

    public void setParamSeekBar(Slider seekbar){
        paramSeekBar=seekbar;
    }


    public Slider offsetSeekBar ;

    public Slider getOffsetSeekBar(){
        return offsetSeekBar;
    }

    public void setOffsetSeekBar(Slider seekbar){
        offsetSeekBar=seekbar;
    }


    public Button undoButton;

    public Button getUndoButton(){
        return undoButton;
    }

    public void setUndoButton(Button btn){
        undoButton=btn;
    }

    public Button redoButton;

    public Button getRedoButton(){
        return redoButton;
    }

    public void setRedoButton(Button btn){
        redoButton=btn;
    }



    public TextView cutParamsLabel;

    public TextView getCutParamsLabel(){
        return cutParamsLabel;
    }

    public void setCutParamsLabel(TextView textView){
        cutParamsLabel=textView;
    }

    /**
     * Starts as MODE_SMARTERASER, but the label text is not set from it until setCuttingMode is
     * called.
     */
    public ToolMode cuttingMode= ToolMode.MODE_SMARTERASER;

    public ToolMode getCuttingMode(){

        return cuttingMode;
    }

    /**
     * cutParamsLabel must be set first. Modes other than the three listed clear the label text.
     */
    public void setCuttingMode(ToolMode value){
        cuttingMode =value;

        // Smart eraser and repair share the strength label, while the plain eraser uses the radius
        // label.
        switch (value){
            case MODE_SMARTERASER:
            case MODE_REPAIR:{
                cutParamsLabel.setText(this.getContext().getText(R.string.strength));
                break;
            }
            case MODE_ERASER:{
                cutParamsLabel.setText(this.getContext().getText(R.string.radius));
                break;
            }
            default:{
                cutParamsLabel.setText(null);
            }
        }


    }

    public ImageButton bgStyleButton ;


    public  CuttingParamsLayout(Context context, AttributeSet attrs){
        super(context,attrs,0);
        // An alpha of 128 out of 255 gives a roughly half-transparent black backdrop behind the
        // controls.
        this.setBackgroundColor(Color.argb(128,0,0,0));

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this layout as root attaches the inflated views to it and returns this layout,
        // so the lookups below through cutterLayout and through findViewById search the same tree.
        View cutterLayout = inflater.inflate(R.layout.cutting_params_layout, this);


        cutParamsLabel=findViewById(R.id.cut_param_title);

        paramSeekBar = (Slider) cutterLayout.findViewById(R.id.cut_param_seekbar);

        offsetSeekBar = (Slider) cutterLayout.findViewById(R.id.touch_offset_seekbar);


        undoButton  =(Button)  cutterLayout.findViewById(R.id.undo_button);
        redoButton=(Button)  cutterLayout.findViewById(R.id.redo_button);


        bgStyleButton=((ImageButton) findViewById(R.id.bg_style_button));

        // The listener is added to the button's view tree observer, so it runs on global layout
        // passes after the button is laid out, not at construction time.
        bgStyleButton
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new StyleButtonLayoutListener(bgStyleButton,this));

        // The click listeners are bound to the buttons found here; the setters below only replace
        // the fields and do not move these listeners to a new button.
        undoButton.setOnClickListener(new UndoClickListener(this));

        redoButton.setOnClickListener(new RedoClickListener(this));


    }



    public ImageButton getBgStyleButton(){
        return  bgStyleButton;
    }

    public void setBgStyleButton(ImageButton button){
        bgStyleButton=button;
    }

    public CuttingImageView targetLayerImageView;

    public CuttingImageView getTargetLayerImageView() {

        return targetLayerImageView;
    }

    public void setTargetLayerImageView(CuttingImageView target) {
        targetLayerImageView=target;
    }


    /**
     * targetLayerImageView must be set. Example: 5 snapshots with historyIndex 2 give undo 2 and
     * redo 4 - 2 = 2.
     */
    public void updateButtonLabels(){

        // Steps before the current history position can be undone, the ones after it redone.
        int undoSize = targetLayerImageView.cuttingView.historyIndex;
        // lastIndex is the last valid history position, one less than the snapshot count.
        int lastIndex = targetLayerImageView.cuttingView.history.size() - 1;

        undoButton.setText(String.valueOf(undoSize));
        redoButton.setText(String.valueOf(lastIndex - undoSize));

    }

    @Override
    public boolean performClick(){

        return super.performClick();

    }

}
