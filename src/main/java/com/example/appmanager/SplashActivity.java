/*
 * Shows the splash layout, runs setup and an app scan on the main thread, then, after a 2500 ms
 * pause on a background thread, opens either the help screen or the app manager and finishes
 * itself. Every launch resets the default-preference key "AppChanged" to an empty string. The
 * boolean "firstOpen" in the private "settings" preferences picks the destination and is cleared
 * after the first redirect to help.
 */
package com.example.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.to.sdcard.pro.R;

import com.example.appmanager.setup.AppSetup;
import com.example.appmanager.utils.AppScanner;

public class SplashActivity extends AppCompatActivity {
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        new AppSetup(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("AppChanged", "");
        // commit writes synchronously, so the reset value is stored before the scan and the
        // delayed navigation run.
        editor.commit();

        Thread splash = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2500);
                    final SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
                    // A missing key reads as true, so a fresh install goes to help first.
                    if (prefs.getBoolean("firstOpen", true)) {
                        Intent i = new Intent(getApplicationContext(), HelpActivity.class);
                        startActivity(i);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("firstOpen", false);
                        editor.apply();

                    } else {
                        Intent i = new Intent(getApplicationContext(), AppManagerActivity.class);
                        startActivity(i);
                    }
                    // finish takes the splash off the back stack, so Back from the next screen
                    // does not return here.
                    finish();

                } catch (InterruptedException e) {
                    // If the sleep is interrupted, no screen is opened and the activity is not
                    // finished.
                    e.printStackTrace();
                }
            }
        };
        AppScanner appScanner = new AppScanner();
        // The scan runs synchronously inside onCreate, so the 2500 ms delay starts only after it
        // returns.
        appScanner.scan(this);
        splash.start();
    }
}
