/*
 * A layer view that shows a cut-out bitmap through an inflated layout holding a cutting view, a
 * shadow view, a border view and a center view, and keeps those children in step with its own
 * transforms. Scale is copied onto the center view, and rotation is applied to it in reverse. The
 * image and the shadow settings are passed on to the cutting and shadow views. Touches go to a
 * TouchListener first and then to the gesture base class. Two geometry helpers return the rotated
 * corner points and the scaled, translated bounds in parent coordinates, and clipping is turned
 * off so children may draw outside the bounds.
 */
package app.superimpose.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnotix.superimpose.EditableCuttingView;
import com.dalnotix.superimpose.R;
import com.dalnotix.superimpose.ShadowView;

public class CuttingImageView extends GestureLayout {
    /**
     * Receives down, move and up events from onTouch. It has no default, so it must be set through
     * setEventListener before the view is touched.
     */
    public TouchListener listener;
    public EditableCuttingView cuttingView;
    public ShadowView shadowView;
    public Bitmap bitmap;
    public float scaleFactor;
    public Boolean shadowEnabled = true;
    public int edgeFade = 10;
    public int shadowBlurRadius = 25;
    public float shadowAlpha = 1.0f;
    public View centerView;
    public View borderView;
    public interface TouchListener {
        void onTouchDown(View view, MotionEvent motionEvent);
        void onTouchMove(View view, MotionEvent motionEvent);
        void onTouchUp(View view, MotionEvent motionEvent);
    }

    public CuttingImageView(Context context, int trackerMode) {
        super(context, trackerMode);
        // With this view passed as root, the layout's children are attached here and inflate
        // returns this view itself, so the lookups below search its new children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.cutting_imageview, this);
        setClipChildren(false);
        this.cuttingView = inflate.findViewById(R.id.editableCuttingView);
        this.shadowView = inflate.findViewById(R.id.shadowView);
        this.borderView = inflate.findViewById(R.id.borderView);
        setClipChildren(false);
        setClipToPadding(false);
        setClipToOutline(false);
        // Field initializers have already run at this point, so the flag still holds its default
        // true and the shadow starts visible; setShadowEnable changes that later.
        if (!this.shadowEnabled.booleanValue()) {
            this.shadowView.setVisibility(View.GONE);
        }
        this.centerView = inflate.findViewById(R.id.centerView);
    }

    public PointF getCenterPositionOnParent() {
        RectF curRect = getRectOnParent();
        // Midpoint of the rect in parent coordinates. For example, left 10 and right 110 give x =
        // 50 + 10 = 60.
        return new PointF(((curRect.right - curRect.left) / 2.0f) + curRect.left, ((curRect.bottom - curRect.top) / 2.0f) + curRect.top);
    }

    // Corners, center and two edge midpoints of the rect on the parent, rotated around its center.
    public PointF[] getTransformedPoints() {
        RectF curRect = getRectOnParent();
        PointF[] points = new PointF[7];
        Matrix matrix = new Matrix();
        // The pivot is the rect's center, so rotating by this.rotation turns the corners and edge
        // midpoints about the middle of the view.
        matrix.setRotate(this.rotation, (curRect.width() / 2.0f) + curRect.left, (curRect.height() / 2.0f) + curRect.top);
        float[] mPs0 = new float[]{curRect.left, curRect.top};
        float[] mPs1 = new float[]{curRect.right, curRect.top};
        float[] mPs2 = new float[]{curRect.right, curRect.bottom};
        float[] mPs3 = new float[]{curRect.left, curRect.bottom};
        float[] mPs4 = new float[]{curRect.right, (curRect.height() / 2.0f) + curRect.top};
        float[] mPs5 = new float[]{(curRect.width() / 2.0f) + curRect.left, curRect.bottom};
        matrix.mapPoints(mPs0);
        matrix.mapPoints(mPs1);
        matrix.mapPoints(mPs2);
        matrix.mapPoints(mPs3);
        matrix.mapPoints(mPs4);
        matrix.mapPoints(mPs5);
        // Order of the result: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, 4 center, 5
        // right-edge midpoint, 6 bottom-edge midpoint.
        points[0] = new PointF(mPs0[0], mPs0[1]);
        points[1] = new PointF(mPs1[0], mPs1[1]);
        points[2] = new PointF(mPs2[0], mPs2[1]);
        points[3] = new PointF(mPs3[0], mPs3[1]);
        // The center is the rotation pivot, so it is stored unmapped.
        points[4] = new PointF((curRect.width() / 2.0f) + curRect.left, (curRect.height() / 2.0f) + curRect.top);
        points[5] = new PointF(mPs4[0], mPs4[1]);
        points[6] = new PointF(mPs5[0], mPs5[1]);
        return points;
    }

    public Rect getTransformedRect() {
        Matrix matrix = new Matrix();
        // Translation is applied before scaling, and the scale is taken about the origin, not
        // about the view's pivot.
        matrix.setTranslate(getTranslationX(), getTranslationY());
        matrix.postScale(getScaleX(), getScaleY());
        RectF rectF = new RectF((float) getLeft(), (float) getTop(), (float) getRight(), (float) getBottom());
        matrix.mapRect(rectF);
        // The mapped rect is then shifted by left and top. For example, bounds 10,20,110,120 with
        // translation 5,0 and scale 2 become 15,20,115,120, then 30,40,230,240, then
        // 40,60,240,260, and are then rounded to whole pixels.
        rectF.offset((float) getLeft(), (float) getTop());
        Rect rect = new Rect();
        rectF.round(rect);
        return rect;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public int getOrderNumber() {
        // Returns the stacking position among the parent's children, where later indexes draw
        // above earlier ones. The view must be attached to a FrameLayout parent, or the cast or
        // the call fails.
        return ((FrameLayout) getParent()).indexOfChild(this);
    }

    public void setEventListener(TouchListener outsideTapListener) {
        this.listener = outsideTapListener;
    }

    public void setShadowOffsetX(float offset) {
        // setX sets left plus translation, so each offset replaces the previous one instead of
        // adding to it: two calls with 5 leave the shadow 5 px from its layout position.
        this.shadowView.setX(((float) this.shadowView.getLeft()) + offset);
    }

    public void setShadowOffsetY(float offset) {
        this.shadowView.setY(((float) this.shadowView.getTop()) + offset);
    }

    @Override
    public void setScaleX(float scale) {
        super.setScaleX(scale);
        // The center view is given the same factor as this view.
        this.centerView.setScaleX(scale);
    }

    @Override
    public void setScaleY(float scale) {
        super.setScaleY(scale);
        this.centerView.setScaleY(scale);
    }

    @Override
    public void setRotation(float rotation) {
        // The center view is turned the opposite way, so 30 degrees here gives it -30 and it keeps
        // its on-screen orientation.
        this.centerView.setRotation(rotation * -1.0f);
        super.setRotation(rotation);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int action = motionEvent.getAction();
        // Only down, up and move reach the listener. Other actions, such as cancel, go straight to
        // the base class, whose result is returned for every action.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    this.listener.onTouchMove(view, motionEvent);
                }
            } else {
                this.listener.onTouchUp(view, motionEvent);
            }
        } else {
            this.listener.onTouchDown(view, motionEvent);
        }
        return super.onTouch(view, motionEvent);
    }

    public void setTouchingBorder(int width) {
        // Only a white stroke is set, so the inside of the drawable stays transparent. The result
        // replaces any background the view already had.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(width, Color.WHITE);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawable});
        // A negative inset enlarges the layer by width on every side, so the stroke lies outside the
        // content.
        int inset = -width;
        layerDrawable.setLayerInset(0, inset, inset, inset, inset);
        setBackground(layerDrawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.cuttingView.setImageBitmap(bitmap);
        // FIT_XY stretches the bitmap to the cutting view's bounds without keeping its aspect
        // ratio.
        this.cuttingView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.bitmap = bitmap;
    }

    public void setShadowEnable(Boolean bool) {
        this.shadowEnabled = bool;
        if (this.shadowView != null) {
            if (bool.booleanValue()) {
                // The flag is stored even when shadowView is absent.
                this.shadowView.setVisibility(View.VISIBLE);
            } else {
                this.shadowView.setVisibility(View.GONE);
            }
        }
    }

    public void setmEdgeFade(int edgeFade) {
        this.cuttingView.setmEdgeFade(edgeFade);
    }

    public void setmShadowAlpha(float alpha) {
        // Alpha and blur radius are cached in fields as well as sent to the shadow view, while the
        // colour setters below only pass their values on.
        this.shadowAlpha = alpha;
        this.shadowView.setAlpha(alpha);
    }

    public void setmShadowBlurRadius(int radius) {
        this.shadowBlurRadius = radius;
        this.shadowView.setMBlurRadius(radius);
    }

    public void setShadowBlue(float blue) {
        this.shadowView.setBlue(blue);
    }

    public void setShadowGreen(float green) {
        this.shadowView.setGreen(green);
    }

    public void setShadowRed(float red) {
        this.shadowView.setRed(red);
    }
}
