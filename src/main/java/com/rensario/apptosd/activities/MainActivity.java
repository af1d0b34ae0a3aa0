/*
 * Home screen that shows internal and external storage usage as circular progress plus text, with
 * cards leading to the app's features through listener classes. Storage figures are shown only
 * when the app has storage access: all-files access on Android 11 and later,
 * write-external-storage below. Without it, two permission banners with a grant button appear
 * instead. updateStorageInfo runs on create, on every resume and after the runtime request with
 * code 11 is granted. The screen also handles double-press exit, an exit/share/rate menu, and
 * keeps a MoveCountUpdater registered with MoveSelectionManager only while resumed.
 */
package com.rensario.apptosd.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import app.to.sdcard.pro.R;

import app.base.BaseActivity;
import app.base.MoveSelectionManager;
import app.base.SizeFormatter;
import app.listeners.AppActionClickListener;
import app.listeners.DialogDismissListener;
import app.listeners.DismissDialogListener;
import app.listeners.FinishActivityDialogListener;
import app.listeners.MainNavigationClickListener;
import app.listeners.MainPermissionClickListener;
import app.listeners.MoveCountUpdater;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.rensario.apptosd.customs.RHSCircularProgressView;

import storage.StorageUtil;

import java.util.Locale;

import app.dialog.DialogBuilder;

public class MainActivity extends BaseActivity {

	/**
	 * Integer argument to listener constructors; literals 1 and 2 select other cases of the same
	 * listener classes.
	 */
	public static final int INITIAL_VALUE = 0;
	/**
	 * Created in the constructor with Handler(), which binds to the constructing thread's looper.
	 */
	public final Handler exitHandler;
	public TextView infoText;
	public RHSCircularProgressView externalProgress;
	public TextView externalSizeText;
	public TextView externalPercentText, internalPercentText, internalSizeText;
	public RHSCircularProgressView internalProgress;
	public LinearLayout permissionLayout1,permissionLayout2;
	/**
	 * Stays true until a reset posted by onBackPressed runs 2000 ms after the press.
	 */
	public boolean backPressedOnce;
	public boolean hasStoragePermission = false;
	public MaterialButton permissionButton1,permissionButton2;
	public TextView permissionText1,permissionText2;
	/**
	 * Built with this activity and added to the selection manager in onResume, removed in onPause.
	 */
	public final MoveCountUpdater moveCountUpdater = new MoveCountUpdater(this);

	public MainActivity() {
		exitHandler = new Handler();
	}

	@Override
	public final void onBackPressed() {
		// The first press only arms the flag and shows a toast; a second press before the reset
		// fires exits.
		if (backPressedOnce)
			super.onBackPressed();
		else {
			backPressedOnce = true;
			var toast = Toast.makeText(this, getString(R.string.press_again_to_exit),
					Toast.LENGTH_SHORT);
			toast.show();
		}

		// Every press schedules a reset, so exiting needs the second press within 2 s of the
		// first; pressing at 0 s and 1.5 s exits.
		exitHandler.postDelayed(() -> backPressedOnce = false, 2000);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@SuppressLint("NonConstantResourceId")
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionExit: {
				var builder = new DialogBuilder(this);
				var message = getString(R.string.are_you_sure);
				builder.setTitle(message);
				// Positive button finishes through FinishActivityDialogListener; negative uses the
				// shared DISMISS_MAIN listener.
				builder.setPositiveButton(getString(R.string.exit), new FinishActivityDialogListener(this));
				builder.setNegativeButton(getString(R.string.cancel), DismissDialogListener.DISMISS_MAIN);
				builder.show();
			}
			break;
			case R.id.actionShare: {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// NEW_TASK lets the chooser start the share target in its own task.
				sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sharingIntent.putExtra(
						Intent.EXTRA_TEXT,
						new StringBuilder("Hey, try this amazing app:\nhttps://play.google.com/store/apps/details?id=")
								.append(getPackageName()).toString());
				sharingIntent.putExtra(
						Intent.EXTRA_SUBJECT,
						new StringBuilder("Share ").append(
								getString(R.string.app_name)).toString());
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
			break;
			case R.id.actionRate: {
				try {
					// The market: scheme opens the Play Store app; when nothing handles it,
					// ActivityNotFoundException sends the same details page to the browser.
					var uri = Uri.parse(new StringBuilder("market://details?id=").append(getPackageName()).toString());
					var goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					var uri = Uri.parse(new StringBuilder("https://play.google.com/store/apps/details?id=").append(getPackageName()).toString());
					var goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
				}
				// Falls back to the activity itself if there is no application context.
				var context = getApplicationContext();
				if (context == null) {
					context = this;
				}
				// In-app review through the Play Store service; without the store the task fails.
				ReviewManagerFactory.create(context).requestReviewFlow();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 11 matches the request code used by checkStoragePermission.
		if (requestCode == 11) {
			// An empty result array, as when the request is interrupted, is treated like a denial
			// and shows the explanation.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				updateStorageInfo();
			} else {
				DialogBuilder builder = new DialogBuilder(this);
				builder.setMessage(R.string.storage_permission_explanation);
				builder.setPositiveButton(getString(R.string.ok), DialogDismissListener.ignore);
				builder.show();
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		infoText = findViewById(R.id.infoMoveApps);
		internalProgress = findViewById(R.id.rcpInternalStorage);
		externalProgress = findViewById(R.id.rcpExternalStorage);
		MaterialCardView mcvInternalStorage = findViewById(R.id.mcvInternalStorage);
		MaterialCardView mcvExternalStorage = findViewById(R.id.mcvExternalStorage);
		internalPercentText = findViewById(R.id.tvInternalStoragePercentage);
		externalPercentText = findViewById(R.id.tvExternalStoragePercentage);
		internalSizeText = findViewById(R.id.tvInternalStorageSize);
		externalSizeText = findViewById(R.id.tvExternalStorageSize);
		permissionLayout1 = findViewById(R.id.permissionLL1);
		permissionLayout2 = findViewById(R.id.permissionLL2);
		permissionText1 = findViewById(R.id.permissionTV1);
		permissionText2 = findViewById(R.id.permissionTV2);
		permissionButton1 = findViewById(R.id.permissionMB1);
		permissionButton2 = findViewById(R.id.permissionMB2);
		View mcvMoveApps = findViewById(R.id.mcvMoveApps);
		View mcvCleanStorage = findViewById(R.id.mcvCleanStorage);
		View mcvTestSdCard = findViewById(R.id.mcvTestSdCard);
		View mcvMoveFiles = findViewById(R.id.mcvMoveFiles);
		View mcvAutoTransport = findViewById(R.id.mcvAutoTransport);
		mcvMoveApps.setOnClickListener(new MainNavigationClickListener(this, INITIAL_VALUE));
		mcvCleanStorage.setOnClickListener(new AppActionClickListener(this, INITIAL_VALUE));
		mcvTestSdCard.setOnClickListener(new MainPermissionClickListener(this, INITIAL_VALUE));
		mcvMoveFiles.setOnClickListener(new MainNavigationClickListener(this, 1));
		mcvAutoTransport.setOnClickListener(new AppActionClickListener(this, 1));
		// First fill of the usage views or the permission banners.
		updateStorageInfo();
	}

	@Override
	public final void onResume() {
		super.onResume();
		updateStorageInfo();
		MoveSelectionManager.getInstance().addListener(moveCountUpdater);
	}

	@Override
	public final void onPause() {
		// Taken off the singleton here and added again on resume, so it never holds a gone screen.
		MoveSelectionManager.getInstance().listeners.remove(moveCountUpdater);
		super.onPause();
	}

	/**
	 * Returns the current state at once. When access is missing it also starts the grant flow and
	 * returns false. The outcome arrives later via onRequestPermissionsResult or, for the settings
	 * screen, the next onResume.
	 */
	public final boolean checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			hasStoragePermission = Environment.isExternalStorageManager();
		} else {
			hasStoragePermission = checkCallingOrSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}
		if (!hasStoragePermission) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				Toast.makeText(
						this,
						getString(R.string.grant_manage_storage_permission),
						Toast.LENGTH_SHORT).show();
				try {
					// Per-app all-files-access screen with the package written out literally; if
					// that launch throws, the general all-files list opens instead.
					Intent intent = new Intent(
							Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
							Uri.parse("package:app.to.sdcard.pro"));
					startActivity(intent);
				} catch (Exception e) {
					startActivity(new Intent(
							Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
				}
			} else {
				Toast.makeText(
						this,
						getString(R.string.grant_storage_permission),
						Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(
						this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
			}
		}
		return hasStoragePermission;
	}

	public final void updateStorageInfo() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			hasStoragePermission = Environment.isExternalStorageManager();
		} else {
			hasStoragePermission = checkCallingOrSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}
		// Banners are filled and shown and the method returns before any size is read; the grant
		// listener differs by Android version.
		if (!hasStoragePermission) {
			View.OnClickListener clickListener;
			int permissionMessageId;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				permissionMessageId = R.string.grant_manage_storage_permission;
				clickListener = new MainPermissionClickListener(this, 1);
			} else {
				permissionMessageId = R.string.grant_storage_permission;
				clickListener = new MainNavigationClickListener(this, 2);
			}
			permissionText1.setText(permissionMessageId);
			permissionText2.setText(permissionMessageId);
			permissionButton1.setOnClickListener(clickListener);
			permissionButton2.setOnClickListener(clickListener);
			permissionLayout1.setVisibility(View.VISIBLE);
			permissionLayout2.setVisibility(View.VISIBLE);
			return;
		}
		var internalTotal = StorageUtil.getInternalTotalSize();
		var internalFree = StorageUtil.getInternalFreeSize();
		internalSizeText.setText(String.format(
				Locale.getDefault(),
				"%s/%s",
				SizeFormatter.format(internalTotal - internalFree),
				SizeFormatter.format(internalTotal)));
		// The cast makes the arithmetic float before ×100, so fractions survive until the int
		// cast: total 64, free 16 gives 48×100/64 = 75; 2 used of 3 gives 66.67, shown as 66.
		var percentageInternal = (float) (internalTotal - internalFree) * 100 / internalTotal;
		internalProgress.setProgress((int) percentageInternal);
		// The percent text is read back from the progress view; Long.valueOf supplies the integral
		// value %d needs.
		internalPercentText.setText(String.format(
				Locale.getDefault(),
				"%d%%",
				Long.valueOf(internalProgress.getProgress())));
		// Without external storage the banners are hidden and the external views keep whatever
		// they showed before.
		if (!StorageUtil.hasExternalStorage(this)) {
			permissionLayout1.setVisibility(View.GONE);
			permissionLayout2.setVisibility(View.GONE);
			return;
		}
		var externalTotal = StorageUtil.getExternalTotalSize(this);
		var externalFree = StorageUtil.getExternalFreeSize(this);
		externalSizeText.setText(String.format(
				Locale.getDefault(),
				"%s/%s",
				SizeFormatter.format(externalTotal - externalFree),
				SizeFormatter.format(externalTotal)));
		// Same float-percentage steps as for internal storage, applied to the external volume.
		var percentageExternal = (float) (externalTotal - externalFree) * 100 / externalTotal;
		externalProgress.setProgress((int) percentageExternal);
		externalPercentText.setText(String.format(
				Locale.getDefault(),
				"%d%%",
				Long.valueOf(externalProgress.getProgress())));
		// Banners are hidden only after both volumes have been filled in.
		permissionLayout1.setVisibility(View.GONE);
		permissionLayout2.setVisibility(View.GONE);
	}
}
