/*
 * Turns a tool button click into a mode change: the clicked view is marked selected, the activity
 * clears the other buttons, then applyCuttingMode switches the tool. Indexes 0 to 4 stand for
 * MODE_NONE, MODE_FLOODFILL, MODE_ERASER, MODE_SMARTERASER and MODE_REPAIR, in the order
 * CutActivity registers its buttons. Any other index throws, and the view must be a Button.
 */
package com.dalnotix.superimpose

import android.view.View
import android.widget.Button
import app.superimpose.ui.ToolMode

class ModeButtonListener(private val index: Int, private val activity: CutActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        when(index) {
            0 -> {
                v!!.isSelected = true
                activity.deselectOtherButtons(v as Button)
                activity.applyCuttingMode(ToolMode.MODE_NONE)
            }
            1 -> {
                v!!.isSelected = true
                activity.deselectOtherButtons(v as Button)
                activity.applyCuttingMode(ToolMode.MODE_FLOODFILL)
            }
            2 -> {
                v!!.isSelected = true
                activity.deselectOtherButtons(v as Button)
                activity.applyCuttingMode(ToolMode.MODE_ERASER)
            }
            3 -> {
                v!!.isSelected = true
                activity.deselectOtherButtons(v as Button)
                activity.applyCuttingMode(ToolMode.MODE_SMARTERASER)
            }
            4 -> {
                v!!.isSelected = true
                activity.deselectOtherButtons(v as Button)
                activity.applyCuttingMode(ToolMode.MODE_REPAIR)
            }

            else -> throw NullPointerException()
        }
    }

}
