/*
 * Static helpers for bitmaps and document URIs. The bitmap methods never draw into their input.
 * They fade, correct EXIF orientation while scaling, mirror, mask, capture a view, or resize. The
 * two orientation methods and resize print an OutOfMemoryError and return null. getFilePathFromUri
 * maps a document URI to a file path by provider authority, and uses getDataColumn to read the
 * _data column from a content provider. dpToPx converts with the system display density.
 */
package app.superimpose.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ThumbUtils {
    /**
     * Used as the crop origin in resize, so the whole source is used.
     */
    public static final int ZERO = 0;

    /**
     * Draws the bitmap into a new ARGB_8888 bitmap through a paint of alpha 0xff * alpha,
     * truncated, so alpha 0.5 gives 127. The source bitmap is left unchanged.
     */
    public static final Bitmap withAlpha(Bitmap bitmap, float alpha) {
        Intrinsics.checkNotNullParameter(bitmap, "$this$alpha");
        // The new bitmap starts fully transparent, so faded pixels blend over nothing.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setAlpha((int) (0xff * alpha));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Intrinsics.checkNotNullExpressionValue(newBitmap, "newBitmap");
        return newBitmap;
    }

    /**
     * Turns an EXIF orientation code into a rotation, a mirror and a uniform scale, then resamples
     * with filtering. Codes other than the eight handled return the input itself, unscaled. For
     * example, a 4000x3000 bitmap at scale 0.5 with ORIENTATION_ROTATE_90 becomes 1500x2000.
     */
    public static final Bitmap fixOrientation(Bitmap bitmap, int orientation, float scale) {
        Matrix matrix;
        Intrinsics.checkNotNullParameter(bitmap, "$this$fixOrientation");
        matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                matrix.postScale(scale, scale);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // A negative x scale mirrors left to right. createBitmap shifts the transformed
                // bounds back to the origin, so the output is not off-canvas.
                matrix.setScale(-scale, scale);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                matrix.postScale(scale, scale);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Rotating 180 and then mirroring horizontally leaves only a top-to-bottom flip.
                matrix.setRotate(180);
                matrix.postScale(-scale, scale);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Rotating 90 and then mirroring flips over the main diagonal, swapping width and
                // height.
                matrix.setRotate(90);
                matrix.postScale(-scale, scale);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                matrix.postScale(scale, scale);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // A -90 rotation followed by a mirror flips over the other diagonal.
                matrix.setRotate(-90);
                matrix.postScale(-scale, scale);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                matrix.postScale(scale, scale);
                break;
            default:
                return bitmap;
        }

        try {
            Bitmap rotatedBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Intrinsics.checkNotNullExpressionValue(rotatedBitmap, "Bitmap.createBitmap(\n   \u2026           true\n        )");
            return rotatedBitmap;

        } catch (OutOfMemoryError memoryError) {
            memoryError.printStackTrace();
        }
        return null;
    }

    /**
     * Like fixOrientation, but the scale makes the longer side equal preferredSize. A 4000x3000
     * bitmap with preferredSize 1000 gives 0.25, so 1000x750 before any rotation.
     */
    public static final Bitmap fixOrientationWithSize(Bitmap bitmap, int orientation, int preferredSize) {
        Matrix matrix;
        float scale;
        Intrinsics.checkNotNullParameter(bitmap, "$this$fixOrientationWithSize");
        scale = ((float) preferredSize) /
                (bitmap.getWidth() >= bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight());
        matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                matrix.postScale(scale, scale);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-scale, scale);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                matrix.postScale(scale, scale);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-scale, scale);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-scale, scale);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                matrix.postScale(scale, scale);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-scale, scale);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                matrix.postScale(scale, scale);
                break;
            default:
                // Unlike fixOrientation, unknown codes are still scaled to the preferred size.
                matrix.postScale(scale, scale);
        }

        try {
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Intrinsics.checkNotNullExpressionValue(rotatedBitmap, "Bitmap.createBitmap(\n   \u2026           true\n        )");
            return rotatedBitmap;
        } catch (OutOfMemoryError memoryError) {
            memoryError.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors left to right at the same size. An OutOfMemoryError here reaches the caller.
     */
    public static final Bitmap flipHorizontal(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "$this$flip");
        float centerX = ((float) bitmap.getWidth()) / 2.0f;
        float centerY = ((float) bitmap.getHeight()) / 2.0f;
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0f, 1.0f, centerX, centerY);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Intrinsics.checkNotNullExpressionValue(newBitmap, "newBitmap");
        return newBitmap;
    }

    /**
     * Returns the _data column of the first row that the provider returns for the URI and optional
     * selection. The cursor is closed on every path.
     */
    public static final String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path;
        Intrinsics.checkNotNullParameter(context, "context");
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Intrinsics.checkNotNull(uri);
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            // A null cursor or an empty result gives null.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            // getColumnIndexOrThrow throws when the provider has no _data column. The catch below
            // closes the cursor first.
            path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            cursor.close();
            return path;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
    }

    /**
     * Keeps the original's pixels only where the mask is opaque. The mask region rect is stretched
     * over the whole original.
     */
    public static final Bitmap applyMask(Bitmap bitmap, Bitmap mask, Rect rect) {
        Canvas canvas;
        Paint paint;
        Rect destRect;
        Intrinsics.checkNotNullParameter(bitmap, "original");
        Intrinsics.checkNotNullParameter(mask, "mask");
        Intrinsics.checkNotNullParameter(rect, "rect");
        Bitmap newBitmap = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(newBitmap);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);

        // DST_IN keeps the destination, the original, scaled by the source alpha. A mask pixel of
        // alpha 128 halves that pixel's alpha, and alpha 0 clears it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        destRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A 100x100 rect drawn onto a 400x400 original is stretched four times in each direction.
        canvas.drawBitmap(mask, new Rect(rect.left, rect.top,
                rect.right, rect.bottom), destRect, paint);
        // Clears the mode so the paint would draw normally again.
        paint.setXfermode(null);

        Intrinsics.checkNotNullExpressionValue(newBitmap, "maskedBitmap");
        return newBitmap;
    }

    /**
     * Handles only document URIs. External-storage, downloads and media documents are resolved by
     * authority, and other providers by scheme. Every other URI gives null.
     */
    public static final String getFilePathFromUri(Context context, Uri uri) {
        String documentId;
        Uri contentUri;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (Intrinsics.areEqual("com.android.externalstorage.documents", uri.getAuthority())) {
                documentId = DocumentsContract.getDocumentId(uri);
                Intrinsics.checkNotNullExpressionValue(documentId, "docId");
                List split = StringsKt.split(documentId, new String[]{":"}, false, 0);
                // "primary:DCIM/a.jpg" gives the external storage directory plus "/DCIM/a.jpg".
                // Other volumes fall through to the final null.
                if (StringsKt.equals("primary", (String) split.get(0), true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + ((String) split.get(1));
                }
            } else if (Intrinsics.areEqual("com.android.providers.downloads.documents", uri.getAuthority())) {
                documentId = DocumentsContract.getDocumentId(uri);
                Uri downloadsUri = Uri.parse("content://downloads/public_downloads");
                Intrinsics.checkNotNullExpressionValue(documentId, "id");
                // Only a numeric downloads document id names a row of public_downloads. Others,
                // such as "msf:12", give null.
                Long downloadId = StringsKt.toLongOrNull(documentId);
                if (downloadId == null) {
                    return null;
                }
                downloadsUri = ContentUris.withAppendedId(downloadsUri, downloadId);
                Intrinsics.checkNotNullExpressionValue(downloadsUri, "ContentUris.withAppended\u2026id.toLong()\n            )");
                return getDataColumn(context, downloadsUri, null, null);
            } else if (Intrinsics.areEqual("com.android.providers.media.documents", uri.getAuthority())) {
                documentId = DocumentsContract.getDocumentId(uri);
                Intrinsics.checkNotNullExpressionValue(documentId, "docId");
                // "image:42" selects the images table and looks up _id 42.
                List mediaParts = StringsKt.split(documentId, new String[]{":"}, false, 0);
                String type = (String) mediaParts.get(0);
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                }
                // Other types, such as "document", have no media table to look the id up in.
                if (contentUri == null) {
                    return null;
                }
                // The part after the colon is passed as the _id selection argument.
                return getDataColumn(context, contentUri, "_id=?", new String[]{(String) mediaParts.get(1)});
            } else {
                // Other document providers: fall back to the URI scheme
                String scheme = uri.getScheme();
                if (StringsKt.equals("content", scheme, true)) {
                    return getDataColumn(context, uri, null, null);
                }
                if (StringsKt.equals("file", scheme, true)) {
                    return uri.getPath();
                }
            }
        }
        // Reached for non-document URIs, non-primary volumes, and other providers whose scheme is
        // neither content nor file.
        return null;
    }

    /**
     * Uses the system resources, not an activity's, and truncates. 60 dp at density 2.625 gives
     * 157.
     */
    public static final int dpToPx(int dp) {
        Resources resources = Resources.getSystem();
        Intrinsics.checkNotNullExpressionValue(resources, "Resources.getSystem()");
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return (int) (displayMetrics.density * ((float) dp));

    }

    /**
     * Draws the view at its measured size into a new bitmap, so the view must be measured first.
     * createBitmap throws for a width or height of 0.
     */
    public static final Bitmap captureView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static final Bitmap resize(Bitmap bitmap, int size) {
        float scale;
        Bitmap newBitmap;
        Intrinsics.checkNotNullParameter(bitmap, "$this$resize");
        // The scale makes the longer side equal size, which can enlarge as well as shrink. An
        // 800x400 bitmap at size 200 gives 0.25, so 200x100.
        scale = size / (float) (bitmap.getWidth() >= bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        try {
            newBitmap = Bitmap.createBitmap(
                    bitmap, ZERO, ZERO, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Intrinsics.checkNotNullExpressionValue(newBitmap, "Bitmap.createBitmap(\n   \u2026           true\n        )");
            return newBitmap;
        } catch (OutOfMemoryError memoryError) {
            memoryError.printStackTrace();
            return null;
        }
    }

}
