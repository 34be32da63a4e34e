package com.dalnotix.superimpose;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image of a layer list row; it keeps the number of the layer it shows.
 */
public class LayerThumbImageView extends AppCompatImageView {
    public int layerNumber;

    public LayerThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayerNumber(int layerNumber) {
        this.layerNumber = layerNumber;
    }
}
