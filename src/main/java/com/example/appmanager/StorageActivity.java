/*
 * Displays free and total space for internal and external storage, read through StorageInfo, under
 * a toolbar with an up arrow and an options menu reduced to the settings entry. Internal byte
 * counts are made readable by formatSize. External values are read after StorageInfo.refresh and
 * shown as StorageInfo returns them.
 */
package com.example.appmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.to.sdcard.pro.R;

import com.example.appmanager.utils.StorageInfo;

import java.text.DecimalFormat;

public class StorageActivity extends AppCompatActivity {

    // View
    TextView availableInternalView, totalInternalView, availableExternalView, totalExternalView;
    /**
     * Picks the largest power of 1024 not above the value using a base-1024 logarithm, divides by
     * it and prints up to two decimals with grouping separators. Example: 1536 gives
     * log10(1536)/log10(1024) ≈ 1.06, so group 1, and 1536/1024 = 1.5 becomes "1.5 kB". A value of
     * 500 gives group 0 and "500 B". Zero and negative values return "0" because the logarithm is
     * undefined there.
     */
    public static String formatSize(long units) {
        String[] units2 = {"B", "kB", "MB", "GB", "TB"};

        if (units <= 0) return "0";
        // The int cast truncates toward zero, which for positive values is the floor, so the group
        // index never rounds up.
        int digitGroup = (int) (Math.log10(units) / Math.log10(1024));

        return new DecimalFormat("#,##0.##").format(units / Math.pow(1024, digitGroup)) + " " + units2[digitGroup];
    }
    /**
     * Only the four free and total text views are kept in fields. The title labels and icons are
     * looked up into locals and not used afterwards.
     */
    private void initViews() {

        // Internal Storage
        TextView txtInternal = findViewById(R.id.txtInternal);
        availableInternalView = findViewById(R.id.txtAvailableInternal);
        totalInternalView = findViewById(R.id.txtTotalInternal);
        ImageView imgInternal = findViewById(R.id.imgInternal);

        // External Storage
        TextView txtExternal = findViewById(R.id.txtExternal);
        availableExternalView = findViewById(R.id.txtAvailableExternal);
        totalExternalView = findViewById(R.id.txtTotalExternal);
        ImageView imgExternal = findViewById(R.id.imgExternal);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);
        initViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, which installs the toolbar as the action bar that these
        // calls configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.activity_storage);

        // Internal Storage
        long totalInternalStorage = StorageInfo.getTotalInternal();

        availableInternalView.setText("Free: " + formatSize(StorageInfo.getAvailableInternal()));
        totalInternalView.setText("Total: " + formatSize(totalInternalStorage));

        // External Storage
        StorageInfo.refresh();
        availableExternalView.setText("Free: " + StorageInfo.getAvailableExternal());
        totalExternalView.setText("Total: " + StorageInfo.getTotalExternal());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate options menu
        getMenuInflater().inflate(R.menu.action_menu, menu);

        // The menu layout is shared with other screens; here only the settings item stays visible.
        menu.findItem(R.id.action_setting).setVisible(true);
        menu.findItem(R.id.action_storage).setVisible(false);
        menu.findItem(R.id.action_more).setVisible(false);
        menu.findItem(R.id.action_sorting).setVisible(false);
        menu.findItem(R.id.action_select_all).setVisible(false);
        menu.findItem(R.id.action_unselect_all).setVisible(false);
        menu.findItem(R.id.action_move_all).setVisible(false);
        menu.findItem(R.id.action_move_selected).setVisible(false);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int itemId = item.getItemId();

        switch (itemId) {
            // The up arrow enabled in onCreate behaves exactly like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_setting:
                Intent i = new Intent(StorageActivity.this, SettingActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
