/*
 * Inflates the edit screen's layout, then installs the layout's Toolbar as the support action bar;
 * the Toolbar can only be found after setContentView has inflated it.
 */
package com.example.android.medlist1;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Hosts EditActivityFragment, whose menu items show in this screen's Toolbar.
 */
public class EditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
