/*
 * Runs the optional action when its dialog button is clicked; with a null action the click does
 * nothing.
 */
package com.dalnotix.superimpose

import android.content.DialogInterface

class StopDialogListener(private val action: (() -> Unit)?) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        if (action != null) {
            action.invoke();
        }
    }



}
