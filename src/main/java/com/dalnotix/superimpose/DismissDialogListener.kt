/*
 * Shared stateless click listener, reached through INSTANCE, that does nothing; the stop dialog
 * uses it for Cancel.
 */
package com.dalnotix.superimpose

import android.content.DialogInterface

class DismissDialogListener private constructor() : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {}

    companion object {
        val INSTANCE = DismissDialogListener();
    }
}
