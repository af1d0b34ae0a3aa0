/*
 * Shows a help screen whose start handler opens the main app manager and finishes this one, so
 * pressing Back from the manager does not return here.
 */
package com.example.appmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.to.sdcard.pro.R;

public class HelpActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    public void onStartClick(View v) {
        startActivity(new Intent(this, AppManagerActivity.class));
        finish();
    }
}
