package app.superimpose.ui;

import android.view.View;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;
import com.dalnotix.superimpose.LayerListRecyclerView;

/**
 * Hides the cut controls while this slider is in use and restores them afterwards.
 */
public final class EditSliderListenerDelta implements i.e.b.d.x.b {
  public final EditActivity activity;
  public final o.o.b.f layerRef;

  public EditSliderListenerDelta(final EditActivity activity, final o.o.b.f layerRef) {
    this.activity = activity;
    this.layerRef = layerRef;
  }

  @Override
  public void a(final Object slider2) {
    // Any argument that is not a Slider fails this cast with a ClassCastException.
    o.o.b.d.e((Slider) slider2, "slider");
    final ImageColorAdjustView cutController = activity.cutController;
    o.o.b.d.c(cutController);
    // Hiding the controls may also hide this slider, so it is made visible again afterwards.
    cutController.hideControls();
    ((Slider) slider2).setVisibility(View.VISIBLE);
  }

  @Override
  public void b(final Object slider2) {
    o.o.b.d.e((Slider) slider2, "slider");
    final LayerImageView layer = (LayerImageView) layerRef.e;
    final LayerListRecyclerView layerListView = activity.getLayerListView();
    final LayerImageView layerView = (LayerImageView) layerRef.e;
    o.o.b.d.c(layerView);
    // Refreshes the layer held in layerRef.e before bringing back the controls that a() hid.
    layerListView.refreshLayer(layerView);
    final ImageColorAdjustView cutController = activity.cutController;
    o.o.b.d.c(cutController);
    cutController.showControls();
  }
}
