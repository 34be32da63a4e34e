package com.dalnotix.superimpose;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;

/** Drives the edit screen the way a user does: opens it, picks a photo and crops it. */
final class EditFlow {
    /** Glide's work waits here until a pick delivers it, after layout, as on a device. */
    private static PausedExecutorService glide;

    private EditFlow() {}

    /** Opens the edit screen with the coach mark already seen. */
    static EditActivity open() {
        GlideExecutor paused;
        try {
            Constructor<GlideExecutor> executor = GlideExecutor.class.getDeclaredConstructor(ExecutorService.class);
            executor.setAccessible(true);
            glide = new PausedExecutorService();
            paused = executor.newInstance(glide);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Glide.init(RuntimeEnvironment.getApplication(),
                new GlideBuilder().setSourceExecutor(paused).setDiskCacheExecutor(paused).setAnimationExecutor(paused));
        RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", Context.MODE_PRIVATE)
                .edit().putBoolean("CoachMarkAddLayer", true).commit();
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().visible().get();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        idle();
        return activity;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PNG file of one colour, as the picker would hand it over. */
    static File photo(int width, int height, int color) throws IOException {
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the add button and picks the photo. */
    static void add(EditActivity activity, File photo) {
        activity.findViewById(R.id.addButton).performClick();
        pick(activity, photo);
    }

    /** Answers the picker (request 1) with the photo, then runs the crop screen (request 69). */
    static void pick(EditActivity activity, File photo) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        ShadowActivity cropShadow = Shadows.shadowOf(cropScreen);
        shadow.receiveResult(crop.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());
        idle();
        glide.runAll();
        idle();
    }
}
