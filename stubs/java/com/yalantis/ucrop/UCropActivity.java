// Stand-in for the uCrop library (com.yalantis.ucrop): the crop screen. It crops to the whole
// frame: decodes EXTRA_INPUT_URI, writes it as a PNG to EXTRA_OUTPUT_URI and returns that uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(input);
             OutputStream out = "file".equals(output.getScheme())
                     ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
            Bitmap frame = BitmapFactory.decodeStream(in);
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException e) {
            // The result stays RESULT_CANCELED.
        }
        finish();
    }
}
