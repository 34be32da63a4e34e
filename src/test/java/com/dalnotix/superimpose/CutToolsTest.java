package com.dalnotix.superimpose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.superimpose.ui.CuttingImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutToolsTest {
    private static CutActivity open(Bitmap bitmap) {
        ((UtilityApplication) RuntimeEnvironment.getApplication()).cuttingBitmap = bitmap;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class).putExtra("layerNumber", 1);
        ActivityController<CutActivity> c = Robolectric.buildActivity(CutActivity.class, intent).setup().visible();
        idle();
        c.windowFocusChanged(true);
        View root = c.get().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        return c.get();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void explore() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        CutActivity a = open(b);
        View base = a.baseLayoutArea;
        CuttingImageView v = a.getMainImageView();
        System.out.println("base " + base.getWidth() + "x" + base.getHeight() + " img " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " rect " + v.getRectOnParent());
        System.out.println("cv " + v.cuttingView.getWidth() + "x" + v.cuttingView.getHeight() + " wb " + v.cuttingView.workingBitmap.getWidth() + " orig " + v.cuttingView.originalBitmap.getWidth() + " off " + a.getPointerOffset() + " draw " + a.getDrawView().getWidth() + "x" + a.getDrawView().getHeight() + " slider " + a.getParamsLayout().paramSeekBar.getValue());
    }
}
