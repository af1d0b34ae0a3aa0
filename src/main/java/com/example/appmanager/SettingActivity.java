/*
 * Shows two settings and saves each one the moment it changes. The spinner writes its position to
 * the default preferences under "SortType", and the switch writes the move notice flag through
 * MoveNoticeManager. Both controls are first set from the stored values, so the screen opens
 * showing the current choices. The toolbar's home arrow acts as Back.
 */
package com.example.appmanager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import app.to.sdcard.pro.R;

import com.example.appmanager.utils.MoveNoticeManager;

/** The settings the other screens read: the sort order of the app lists and the move notice. */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Spinner sortSpinner = findViewById(R.id.spinnerSort);
        sortSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.app_sort_data)));
        // The stored number is a position in R.array.app_sort_data, and AppScanner.sort switches
        // on the same number, so the array order and those cases must match.
        sortSpinner.setSelection(prefs.getInt("SortType", 0));
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // apply() writes in the background; lists already on screen keep their order until
                // they are sorted again.
                prefs.edit().putInt("SortType", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final MoveNoticeManager noticeManager = new MoveNoticeManager(this);
        SwitchCompat noticeSwitch = findViewById(R.id.switchNotice);
        noticeSwitch.setChecked(noticeManager.isNoticeNeeded());
        // Checked means the notice will be shown again, and unchecking marks it as acknowledged.
        noticeSwitch.setOnCheckedChangeListener((button, checked) -> noticeManager.setNoticeShown(checked));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
