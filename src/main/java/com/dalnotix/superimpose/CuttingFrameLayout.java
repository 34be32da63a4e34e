/*
 * Frame layout that keeps every touch for itself: it intercepts all events before its children see
 * them and, as its own touch listener, forwards down, move, pointer down, pointer up and up events
 * to one registered TouchActionListener. It also stores a ToolMode and a child-touch flag for
 * callers, without reading either in its touch handling.
 */
package com.dalnotix.superimpose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.superimpose.ui.ToolMode;

public final class CuttingFrameLayout  extends FrameLayout implements  android.view.View.OnTouchListener{

    public boolean disableChildViewTouch=true;

    public boolean getDisableChildViewTouch(){
        return disableChildViewTouch;
    }

    public void setDisableChildViewTouch(boolean param){
        disableChildViewTouch=param;
    }



    public CuttingFrameLayout.TouchActionListener eventListener ;



    public CuttingFrameLayout(Context context, AttributeSet attrs) {
        super(context,attrs);


        this.setOnTouchListener(this);
    }



    /**
     * Returning true for every event means no child view ever receives a touch, so the whole
     * gesture goes to this layout's own listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }



    public  interface TouchActionListener{
        void onDown(View view,MotionEvent motionEvent);

        void onMove(View view,MotionEvent motionEvent);

        void onPointerDown(View view,MotionEvent motionEvent);

        void onPointerUp(View view,MotionEvent motionEvent);

        void onUp(View view,MotionEvent motionEvent);
    }

    @Override
    public boolean performClick(){

        return super.performClick();



    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * With no listener set, false is returned, so the event falls through to the default
     * onTouchEvent handling.
     */
    public boolean onTouch(View view, MotionEvent event) {

        if (eventListener==null){
            return false;
        }

        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: // 滑动
                this.eventListener.onMove(view, event);

                return false;
            case MotionEvent.ACTION_POINTER_UP: // 多点松开
                this.eventListener.onPointerUp(view, event);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN: // 多点碰触
                this.eventListener.onPointerDown(view, event);
                return false;
            case MotionEvent.ACTION_UP: // 单点松开
                this.eventListener.onUp(view, event);
                return false;
            // Only the down returns true, which claims the gesture so that later moves and ups are
            // delivered here; the other cases notify the listener and then return false.
            case MotionEvent.ACTION_DOWN: // 初次碰触
                this.eventListener.onDown(view, event);

                return true;
        }
        return false;
    }



    public ToolMode cuttingMode= ToolMode.MODE_NONE;

    public ToolMode getCuttingMode(){
        return  cuttingMode;
    }
    public void setCuttingMode(ToolMode value) { this.cuttingMode=value;};





    public void setEventListener(CuttingFrameLayout.TouchActionListener listener) {
        this.eventListener=listener;

    }

}
