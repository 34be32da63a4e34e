/*
 * Robolectric tests that start the app's screens through real intents and check what each one
 * shows, plus the app-open ad cycle, the first-run coach mark and the drawing swatches. They share
 * the Robolectric application, cast to UtilityApplication, so bitmaps and preferences set in a
 * test are what the screens read; each step that posts work is followed by idling the main looper.
 */
package com.dalnotix.superimpose;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.divyanshu.draw.activity.DrawingActivity;
import com.divyanshu.draw.widget.DrawView;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final UtilityApplication app = (UtilityApplication) RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        // Resolving the intent through the package manager checks the manifest entry as well as
        // the class; the activity is then brought through setup, visible and window focus before
        // idling.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().visible().windowFocusChanged(true).get();
        idle();
        return activity;
    }

    // The launcher opens the edit screen under UtilityApplication.
    @Test
    public void startsEditScreen() throws Exception {
        Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(activity instanceof EditActivity);
        assertFalse(activity.isFinishing());
    }

    // The cut screen opens on the application's bitmap.
    @Test
    public void startsCutScreen() throws Exception {
        // Set before the screen is built, so it has a bitmap to open on.
        app.cuttingBitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        CutActivity activity = open(new Intent(app, CutActivity.class).putExtra("layerNumber", 1));
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.getLayerNumber());
        assertNotNull(activity.getMainImageView());
    }

    // The save screen shows the edited bitmap.
    @Test
    public void startsSaveScreen() throws Exception {
        app.setEditedBitmap(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        SaveActivity activity = open(new Intent(app, SaveActivity.class));
        // The save screen sets its ImageView as the content view, so it is the content frame's
        // first child.
        ImageView image = (ImageView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(app.editedBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    // The web screen loads its url, titles its toolbar, and home closes it.
    @Test
    public void webScreenShowsPage() throws Exception {
        GenericWebActivity activity = open(new Intent(app, GenericWebActivity.class)
                .putExtra("url", "https://example.com/terms").putExtra("title", "Terms"));
        assertEquals("https://example.com/terms", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("Terms", ((Toolbar) activity.findViewById(R.id.toolbarOnOSSTop)).getTitle().toString());
        // Home arrives as the android.R.id.home menu item and must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Stops the screen and lets a second of posted callbacks run so the process lifecycle sees the
     * app go to the background, then restarts it, which counts as a return to the foreground.
     */
    private static void backToForeground(ActivityController<?> screen) {
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.restart().resume();
    }

    // Foregrounds load an ad, show a held one under four hours old, a dismissal loads the next.
    @Test
    @SuppressWarnings("unchecked")
    public void appOpenAd() throws Exception {
        ProviderInfo info = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".lifecycle-process", 0);
        // Creating the lifecycle-process content provider by hand starts the process lifecycle
        // tracking that the ad manager listens to.
        Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        AppOpenManager ads = app.appOpenManager;
        ActivityController<SaveActivity> screen = Robolectric.buildActivity(SaveActivity.class).setup();
        idle();
        // Setting up the first screen has already loaded one ad.
        AppOpenAd stale = ads.appOpenAd;
        assertNotNull(stale);
        // Moves the load time back four hours (14400000 ms) so the held ad counts as too old to
        // show.
        ads.loadTime -= 14400000L;
        backToForeground(screen);
        // A stale ad is not shown; a new one is loaded instead and is held once the looper idles.
        assertFalse(ads.isShowingAd);
        idle();
        AppOpenAd fresh = ads.appOpenAd;
        assertNotSame(stale, fresh);
        backToForeground(screen);
        // The second foreground finds the fresh ad and shows it; idling then ends the show and a
        // different ad is held for next time.
        assertTrue(ads.isShowingAd);
        idle();
        assertFalse(ads.isShowingAd);
        assertNotNull(ads.appOpenAd);
        assertNotSame(fresh, ads.appOpenAd);
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // The first-run coach mark shows over the add button, a tap closes it for good.
    @Test
    public void coachMarkShowsOnce() {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().visible().get();
        idle();
        View decor = activity.getWindow().getDecorView();
        // On a first run, with CoachMarkAddLayer not yet set in DataSave, the coach mark text is
        // on screen.
        assertTrue(decor.findViewById(R.id.coachmark_text).isShown());
        // A tap on the decor at (50, 50) dismisses it and writes the flag, so the second
        // EditActivity never shows it.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        idle();
        assertNull(decor.findViewById(R.id.coachmark_text));
        assertTrue(app.getSharedPreferences("DataSave", Context.MODE_PRIVATE).getBoolean("CoachMarkAddLayer", false));
        EditActivity next = Robolectric.buildActivity(EditActivity.class).setup().visible().get();
        idle();
        assertNull(next.getWindow().getDecorView().findViewById(R.id.coachmark_text));
    }

    // A swatch tap sets the brush to that swatch's colour and marks it alone.
    @Test
    public void swatchSetsBrushColour() {
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class).setup().get();
        int[] ids = {R.id.image_color_black, R.id.image_color_red, R.id.image_color_yellow, R.id.image_color_green,
                R.id.image_color_blue, R.id.image_color_pink, R.id.image_color_brown};
        int[] colors = {R.color.color_black, R.color.color_red, R.color.color_yellow, R.color.color_green,
                R.color.color_blue, R.color.color_pink, R.color.color_brown};
        // Clicks run from brown back to black; after each one the brush colour matches that
        // swatch, and only the clicked view is scaled to 1.5 while all others are 1, compared
        // exactly.
        for (int i = ids.length - 1; i >= 0; i--) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(app.getColor(colors[i]), ((DrawView) activity.findViewById(R.id.draw_view)).getColor());
            for (int id : ids) assertEquals(id == ids[i] ? 1.5f : 1f, activity.findViewById(id).getScaleX(), 0f);
        }
    }
}
