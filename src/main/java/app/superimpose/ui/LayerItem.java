/*
 * A mutable pair of a layer number and the thumbnail the layer list draws for it.
 */
package app.superimpose.ui;

import android.graphics.Bitmap;

public final class LayerItem {
    public int layerNumber;
    public Bitmap thumbnail;

    public LayerItem(int layerNumber, Bitmap thumbnail) {
        this.layerNumber = layerNumber;
        this.thumbnail = thumbnail;
    }
}
