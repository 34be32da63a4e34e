package app.superimpose.ui;

import android.widget.Button;

import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.EditActivity.UiThreadTask;
import com.dalnotix.superimpose.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lays out the activity for host.bitmap and opens the background editor. It then marks the remove
 * button selected with the change label and disables the move button.
 */
public final class ChangeButtonRunnable implements Runnable {
    public final UiThreadTask host;

    @Override
    public final void run() {
        this.host.activity.layoutForBitmap(this.host.bitmap);
        EditActivity activity = this.host.activity;
        activity.selectLayer(activity.getBackgroundImageView(), true);
        Button removeButton = this.host.activity.removeLayerButton;
        Intrinsics.checkNotNull(removeButton);
        removeButton.setSelected(true);
        removeButton = this.host.activity.removeLayerButton;
        Intrinsics.checkNotNull(removeButton);
        removeButton.setText(this.host.activity.getString(R.string.change));
        Button shadowButton = this.host.activity.moveButton;
        Intrinsics.checkNotNull(shadowButton);
        shadowButton.setEnabled(false);
    }

    public ChangeButtonRunnable(UiThreadTask host) {
        this.host = host;
    }
}
