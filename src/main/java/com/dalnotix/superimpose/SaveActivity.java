/*
 * Shows the application's editedBitmap in an ImageView built in code as the whole content view;
 * the bitmap is read once in onCreate, so it must be set on UtilityApplication before this screen
 * starts.
 */
package com.dalnotix.superimpose;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the composition EditActivity saved, held by UtilityApplication.
 */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(((UtilityApplication) getApplication()).editedBitmap);
        setContentView(imageView);
    }
}
