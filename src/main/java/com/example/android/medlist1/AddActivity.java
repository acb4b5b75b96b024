/*
 * Inflates the add screen's layout, then installs the layout's Toolbar as the support action bar;
 * the Toolbar can only be found after setContentView has inflated it.
 */
package com.example.android.medlist1;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Hosts AddActivityFragment, whose menu items show in this screen's Toolbar.
 */
public class AddActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
