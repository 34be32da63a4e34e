/*
 * A single shared dialog click listener that only checks the dialog is non-null and ignores which
 * button was pressed.
 */
package app.superimpose.ui;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    public static final EmptyDialogClickListener INSTANCE = new EmptyDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
    }
}
