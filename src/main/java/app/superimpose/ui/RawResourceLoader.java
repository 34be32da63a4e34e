/*
 * Reads an Android raw resource fully into memory as a byte array. Loading the class also loads
 * the native library named ailia.
 */
package app.superimpose.ui;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RawResourceLoader {
    public Context context;

    static {
        // Runs once, when the class is initialised and before any constructor; a missing library
        // fails here with UnsatisfiedLinkError.
        System.loadLibrary("ailia");
    }

    public RawResourceLoader(Context context) {
        this.context = context;
    }

    public byte[] loadRawResource(int resourceId) throws IOException {
        try (
                InputStream inputStream = context.getResources().openRawResource(
                        resourceId);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                        byteArrayOutputStream)
        ) {
            int inByte;
            byte[] buf = new byte[128];
            while ((inByte = inputStream.read(buf)) > 0)
                bufferedOutputStream.write(buf, 0, inByte);

            // Flushes the bytes still held in the buffer into the byte-array stream; without this,
            // the returned array could lack the end of the resource.
            bufferedOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        }
    }
}
