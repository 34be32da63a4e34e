package com.dalnotix.superimpose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.superimpose.ui.PaintOptions;

/**
 * Overlay that draws the stroke in progress, with its PaintOptions, into a bitmap of the view's
 * size; the cut screen uses that bitmap as the eraser or repair mask. It takes no touches itself:
 * the cut screen passes them in through handleTouch. Points are raised by mOffsetY to follow the
 * offset pointer, and the stroke is cleared when the finger lifts.
 */
public class CustomDrawView extends View {

    public interface OnDrawListener {
        void onDrawStart();

        void onDrawEnd();

        void onDrawCancel();
    }

    private final Path mPath = new Path();
    private final PaintOptions mPaintOptions = new PaintOptions();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private int mOffsetY;
    private boolean mDrawDisable;
    private OnDrawListener mListener;

    public CustomDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getStrokeWidth() {
        return mPaintOptions.strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintOptions.strokeWidth = strokeWidth;
    }

    public void setMOffsetY(int offsetY) {
        mOffsetY = offsetY;
    }

    public boolean getMDrawDisable() {
        return mDrawDisable;
    }

    /**
     * While disabled, moves do not extend the stroke.
     */
    public void setMDrawDisable(boolean drawDisable) {
        mDrawDisable = drawDisable;
    }

    public void setDrawingEventListener(OnDrawListener listener) {
        mListener = listener;
    }

    /**
     * The stroke drawn so far, opaque where drawn and transparent elsewhere.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        }
        return mBitmap;
    }

    public void handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY() - mOffsetY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                if (mListener != null) {
                    mListener.onDrawStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDrawDisable) {
                    mPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                mPath.reset();
                if (mListener != null) {
                    mListener.onDrawEnd();
                }
                break;
        }
        Bitmap bitmap = getBitmap();
        bitmap.eraseColor(Color.TRANSPARENT);
        mPaint.setColor(mPaintOptions.color);
        mPaint.setAlpha(mPaintOptions.alpha);
        mPaint.setStrokeWidth(mPaintOptions.strokeWidth);
        new Canvas(bitmap).drawPath(mPath, mPaint);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }
}
