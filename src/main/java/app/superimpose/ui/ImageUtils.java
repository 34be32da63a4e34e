/*
 * Helpers for saving a Bitmap and prompting for a permission. saveBitmap writes the bitmap as a
 * PNG into the app's private files directory and returns a file URI, or null on failure.
 * showPermissionDialog asks the user before requesting one runtime permission.
 */
package app.superimpose.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ImageUtils {

    /**
     * The name is the current local time to the second plus .png, so two saves within the same
     * second write the same file, and the later save replaces the earlier one.
     */
    public static final Uri saveBitmap(Bitmap bitmap, Context context) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String formattedDate = df.format(c.getTime());
        formattedDate = formattedDate + ".png";
        File ssFile = new File(context.getFilesDir(), formattedDate);

        // The stream is closed when the write ends. A file that can't be opened or written gives
        // null, not a URI to a missing or partial file.
        try (FileOutputStream fos = new FileOutputStream(ssFile)) {
            // PNG is lossless, so the quality argument 0 is ignored. A false result from compress
            // means no usable image was written.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Uri uri = Uri.fromFile(ssFile);

        return uri;

    }

    /**
     * context must be an Activity, because the positive button casts it to request the permission.
     * callback gets true as soon as the request is sent, before the user answers the system
     * prompt. Cancelling the dialog calls neither.
     */
    public static final void showPermissionDialog(String msg, Context context, String permission, Function1<? super Boolean, Unit> callback) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes, (new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                Activity activity = (Activity) context;
                Objects.requireNonNull(activity);
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 123);
                Function1<? super Boolean, Unit> onResult = callback;
                Objects.requireNonNull(onResult);
                onResult.invoke(true);
            }
        }));
        AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }
}
