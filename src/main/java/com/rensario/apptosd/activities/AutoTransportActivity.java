/*
 * Lists scheduled folder-to-folder transport rules and opens a dialog to create or edit one. On a
 * fresh start, while the shared-preferences flag auto_startup_shown is unset, it tries to open a
 * vendor auto-start settings screen. It then opens the system request to ignore battery
 * optimizations and sets the flag, so this sequence runs once. The rule list comes from
 * TransportRulesAdapter. The add button, store card and every dialog control hand off to listener
 * classes that receive this activity or its views. showRuleDialog copies an edited rule's time
 * into the public fields selectedHour and selectedMinute.
 */
package com.rensario.apptosd.activities;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TransportRulesAdapter;
import app.base.BaseActivity;
import app.base.UiUtils;
import app.listeners.AutoTransportClickListener;
import app.listeners.DispatchClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.OpenDestinationFilesClickListener;
import app.listeners.OpenSourceFilesClickListener;
import app.listeners.SaveTransportRuleClickListener;
import app.listeners.ToggleAndActionClickListener;

import app.to.sdcard.pro.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.timepicker.MaterialTimePicker;

import app.listener.ItemListener;

import java.util.List;

import app.transport.TransportRule;

public class AutoTransportActivity extends BaseActivity {
	/**
	 * Integer argument passed to several listener constructors, alongside literal 1 where a second
	 * case is wanted.
	 */
	public static final int INITIAL_VALUE = 0;
	/**
	 * Bound to the main looper, so anything posted to it runs on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public TransportRulesAdapter ruleAdapter;
	public AlarmManager alarmManager;
	/**
	 * Both start at 0; showRuleDialog overwrites them only when it is given an existing rule.
	 */
	public int selectedHour = 0;
	public int selectedMinute = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_transport);
		Toolbar toolbarLayout = findViewById(R.id.toolbar);
		setSupportActionBar(toolbarLayout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Skipped when the activity is recreated from saved state, such as after rotation, so the
		// prompts are not repeated then.
		if (savedInstanceState == null) {
			if (!getSharedPreferences(getPackageName(),
					MODE_PRIVATE).getBoolean("auto_startup_shown", false)) {
				if (!getSharedPreferences(getPackageName(),
						MODE_PRIVATE).getBoolean("auto_startup_shown", false)) {
					Toast.makeText(
							this,
							"Let the app Auto Start.",
							Toast.LENGTH_SHORT).show();
					// Any failure while resolving or launching a vendor screen is only logged, so
					// the battery-optimization prompt below still runs.
					try {
						// Vendor-specific auto-start settings screens
						Intent intent = new Intent();
						// Compared case-insensitively; for any manufacturer not listed, the intent
						// gets no component.
						String manufacturer = Build.MANUFACTURER;
						if ("xiaomi".equalsIgnoreCase(manufacturer)) {
							intent.setComponent(new ComponentName(
									"com.miui.securitycenter",
									"com.miui.permcenter.autostart.AutoStartManagementActivity"));
						} else if ("oppo".equalsIgnoreCase(manufacturer)) {
							intent.setComponent(new ComponentName(
									"com.coloros.safecenter",
									"com.coloros.safecenter.permission.startup.StartupAppListActivity"));
						} else if ("vivo".equalsIgnoreCase(manufacturer)) {
							intent.setComponent(new ComponentName(
									"com.vivo.permissionmanager",
									"com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
						} else if ("Letv".equalsIgnoreCase(manufacturer)) {
							intent.setComponent(new ComponentName(
									"com.letv.android.letvsafe",
									"com.letv.android.letvsafe.AutobootManageActivity"));
						} else if ("Honor".equalsIgnoreCase(manufacturer)) {
							intent.setComponent(new ComponentName(
									"com.huawei.systemmanager",
									"com.huawei.systemmanager.optimize.process.ProtectActivity"));
						}
						// Launches only if some activity resolves the explicit component; without
						// that vendor app the list is empty and nothing starts.
						List<ResolveInfo> list = getPackageManager().queryIntentActivities(
								intent,
								PackageManager.MATCH_DEFAULT_ONLY);
						if (list.size() > 0) {
							startActivity(intent);
							markAutoStartShown();
						}
					} catch (Exception e) {
						Log.e("exc", e.toString());
					}
				}
				// Set whether or not a vendor screen opened, so the whole prompt sequence happens
				// once until the preferences are cleared.
				markAutoStartShown();
				// The package: URI names this app as the one to exempt from battery optimizations.
				Intent intent = new Intent(
						Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
						Uri.parse(new StringBuilder("package:").append(getPackageName()).toString()));
				startActivity(intent);
			}
		}
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		RecyclerView rvTransportRules = findViewById(R.id.rvTransportRules);
		rvTransportRules.setAdapter((ruleAdapter = new TransportRulesAdapter(this)));
		// The adapter is filled before its ItemListener (argument 6) is attached.
		ruleAdapter.reloadRules(true);
		ruleAdapter.listener = new ItemListener(this, 6);
		FloatingActionButton addRuleFAB = findViewById(R.id.addRuleFAB);
		addRuleFAB.setOnClickListener(new DispatchClickListener(this, INITIAL_VALUE));
		findViewById(R.id.mcvOpenStore1).setOnClickListener(new MultiActionClickListener(this, INITIAL_VALUE));
	}

	/**
	 * A null existingRule means create. Otherwise the source, destination, time and repeat box are
	 * prefilled, the delete icon is shown and the button reads Update. Each control then gets a
	 * listener that receives the views it needs, and the save listener also receives the rule and
	 * the dialog.
	 */
	public final void showRuleDialog(final TransportRule existingRule) {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_create_auto_transport, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		// The window layout is changed after show(), once the dialog's window has been set up.
		dialog.show();
		// 90% of the screen width, capped at 1800px
		double dialogWidth = getResources().getDisplayMetrics().widthPixels * 0.9;
		// For a 1080px-wide screen the width is 972px; on a 2400px screen 2160px is capped to
		// 1800px.
		dialog.getWindow().setLayout(
				Math.min((int) dialogWidth, 1800),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView ivDelete = dialogView.findViewById(R.id.ivDelete);
		MaterialCardView mcvSourceFolder = dialogView.findViewById(R.id.mcvSourceFolder);
		MaterialCardView mcvDestinationFolder = dialogView.findViewById(R.id.mcvDestinationFolder);
		MaterialCardView mcvTime = dialogView.findViewById(R.id.mcvTime);
		MaterialCardView mcvRepeatDaily = dialogView.findViewById(R.id.mcvRepeatDaily);
		TextView tvSourceFolder = dialogView.findViewById(R.id.tvSourceFolder);
		TextView tvDestinationFolder = dialogView.findViewById(R.id.tvDestinationFolder);
		TextView tvTime = dialogView.findViewById(R.id.tvTime);
		MaterialCheckBox cbRepeatDaily = dialogView.findViewById(R.id.mcbRepeatDaily);
		MaterialButton btnCancel = dialogView.findViewById(R.id.btnCancel);
		MaterialButton btnCreate = dialogView.findViewById(R.id.btnCreate);
		// One picker with default settings, handed to the time card's listener together with
		// tvTime.
		final MaterialTimePicker timePicker = new MaterialTimePicker.Builder().build();
		if (existingRule != null) {
			ivDelete.setVisibility(View.VISIBLE);
			tvSourceFolder.setText(existingRule.source);
			tvDestinationFolder.setText(existingRule.destination);
			tvTime.setText(UiUtils.formatTime(existingRule.hour, existingRule.minute));
			selectedHour = existingRule.hour;
			selectedMinute = existingRule.minute;
			cbRepeatDaily.setChecked(existingRule.repeatDaily);
			btnCreate.setText(R.string.update);
		}
		// The listener receives existingRule, which is null when creating, and the dialog it
		// belongs to.
		ivDelete.setOnClickListener(new AutoTransportClickListener(this, existingRule, dialog, INITIAL_VALUE));
		mcvSourceFolder.setOnClickListener(new OpenSourceFilesClickListener(this, tvSourceFolder));
		mcvDestinationFolder.setOnClickListener(new OpenDestinationFilesClickListener(this, tvDestinationFolder));
		mcvTime.setOnClickListener(new AutoTransportClickListener(this, timePicker, tvTime, 1));
		mcvRepeatDaily.setOnClickListener(new ToggleAndActionClickListener(cbRepeatDaily, INITIAL_VALUE));
		btnCancel.setOnClickListener(new DispatchClickListener(dialog, 1));
		btnCreate.setOnClickListener(new SaveTransportRuleClickListener(this, tvSourceFolder, tvDestinationFolder, tvTime, cbRepeatDaily, existingRule, dialog));
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow acts like Back; the call still falls through to the superclass result.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses the same package-named preference file and key that onCreate reads; apply() writes
	 * asynchronously.
	 */
	public final void markAutoStartShown() {
		SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
		editor.putBoolean("auto_startup_shown", true);
		editor.apply();
	}
}
