/*
 * Shows a fixed explanation layout under its own toolbar; the up arrow set up by
 * showBackOnActionBar goes back through BaseActivity's menu handling.
 */
package com.eltelio.alkoholmetr.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.eltelio.alkoholmetr.R;

/**
 * Explains how the estimate is made.
 */
public class AboutCalculationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_calculation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        showBackOnActionBar();
    }
}
