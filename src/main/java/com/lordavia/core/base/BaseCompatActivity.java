package com.lordavia.core.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Support-library activity base: onSetup runs once the activity is created.
 */
public abstract class BaseCompatActivity extends AppCompatActivity {

    protected abstract void onSetup();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetup();
    }
}
