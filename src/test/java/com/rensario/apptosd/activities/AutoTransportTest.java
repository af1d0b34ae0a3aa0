/*
 * Robolectric tests cover automatic folder-to-folder transport rules: creating them in
 * AutoTransportActivity's dialog, storing them in TransportRulesDatabase, scheduling them on the
 * shadow AlarmManager, and what a fired alarm or BOOT_COMPLETED does. The helpers open the add
 * dialog and pass the chosen folders straight to the folder picker's listener. They set the time
 * either through the real time picker or by writing the activity's selectedHour and
 * selectedMinute. State is read back from a raw query on the rules table, the rule RecyclerView
 * and the scheduled-alarm list. Work that finishes on other threads is awaited by polling while
 * the main looper runs.
 */
package com.rensario.apptosd.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.timepicker.MaterialTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import app.base.UiUtils;
import app.picker.FolderPickerFragment;
import app.to.sdcard.pro.R;
import app.transport.TransportRule;
import app.transport.TransportRulesDatabase;

@RunWith(RobolectricTestRunner.class)
public class AutoTransportTest {

    /**
     * Both folders sit under the emulated external storage; only the first test writes a file into
     * source.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File source = new File(Environment.getExternalStorageDirectory(), "Download");
    private final File destination = new File(Environment.getExternalStorageDirectory(), "Moved");

    /**
     * Advances the paused main looper's clock by ms and runs the tasks due by then; with 0 it runs
     * only those already due.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 s of real time, running due looper tasks each turn;
     * the final assert makes a timeout fail the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Opens a new cursor over every stored rule; fromCursor(c, 0) reads the first row.
     */
    private Cursor rules() {
        return TransportRulesDatabase.getInstance(app).getReadableDatabase().rawQuery("select * from TransportRulesTable", null);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicking a folder card shows the picker fragment; the test calls its listener directly with
     * the folder instead of browsing.
     */
    private static void pick(AutoTransportActivity a, AlertDialog d, int card, File folder) {
        d.findViewById(card).performClick();
        idle(0);
        ((FolderPickerFragment) a.getSupportFragmentManager().findFragmentByTag("SelectFilesDialogFragment"))
                .folderSelectedListener.onFolderSelected(folder);
        idle(0);
    }

    /** Add button, folder pickers; the time picker (slow here) or, as its OK sets it, the minute now. */
    private static AlertDialog fill(AutoTransportActivity a, File from, File to, boolean daily, boolean clock) {
        // Opens the add dialog from the floating button; the dialog is then the latest one shown.
        a.findViewById(R.id.addRuleFAB).performClick();
        AlertDialog d = latest();
        pick(a, d, R.id.mcvSourceFolder, from);
        if (to != null) pick(a, d, R.id.mcvDestinationFolder, to);
        // OK on the picker with its default time gives 12:00 AM, midnight.
        if (clock) {
            d.findViewById(R.id.mcvTime).performClick();
            idle(0);
            ((MaterialTimePicker) a.getSupportFragmentManager().findFragmentByTag("SelectTimeDialogFragment")).requireView()
                    .findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        } else {
            // The current hour and minute make a time that has already begun today.
            Calendar now = Calendar.getInstance();
            a.selectedHour = now.get(Calendar.HOUR_OF_DAY);
            a.selectedMinute = now.get(Calendar.MINUTE);
            ((TextView) d.findViewById(R.id.tvTime)).setText(UiUtils.formatTime(a.selectedHour, a.selectedMinute));
        }
        // Ticks repeat-daily; otherwise the rule is one-time.
        if (daily) d.findViewById(R.id.mcvRepeatDaily).performClick();
        return d;
    }

    /**
     * Clicks create, then advances the looper 200 ms so work posted by the click runs before the
     * checks.
     */
    private static void create(AlertDialog d) {
        d.findViewById(R.id.btnCreate).performClick();
        idle(200);
    }

    private AutoTransportActivity open() {
        return Robolectric.buildActivity(AutoTransportActivity.class).setup().get();
    }

    @Test
    public void fromHomeAddARuleAndItsAlarmMovesTheFiles() throws Exception {
        // Sets up a file to move, registers storage as an external dir and grants all-files access
        // through AppOps.
        source.mkdirs();
        Files.write(new File(source, "a.txt").toPath(), "hello".getBytes());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops whatever home started on its own, so the next read is the card's intent.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.mcvAutoTransport).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoTransportActivity.class.getName(), next.getComponent().getClassName());
        AutoTransportActivity a = Robolectric.buildActivity(AutoTransportActivity.class, next).setup().get();
        // Opening the rule screen asks for the app's own package to be exempt from battery
        // optimization.
        Intent battery = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:app.to.sdcard.pro", battery.getDataString());

        // A midnight rule from the real time picker, moving source to destination once.
        AlertDialog d = fill(a, source, destination, false, true);
        View form = d.getWindow().getDecorView();
        assertEquals(source.getAbsolutePath(), text(form, R.id.tvSourceFolder));
        assertEquals(destination.getAbsolutePath(), text(form, R.id.tvDestinationFolder));
        assertEquals("12:00 AM", text(form, R.id.tvTime));
        create(d);
        assertFalse(d.isShowing());
        View row = ((RecyclerView) a.findViewById(R.id.rvTransportRules)).getChildAt(0);
        assertEquals(source.getAbsolutePath(), text(row, R.id.tvSourceFolder));
        assertEquals("12:00 AM", text(row, R.id.tvTime));
        // The alarm is the next midnight still ahead: hour plus minute sum to 0 and the trigger is
        // later than now.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE));

        // The move completes on another thread, so the test waits for the file to arrive.
        alarms().fireAlarm(alarm);
        await(() -> new File(destination, "a.txt").exists());
        assertFalse(new File(source, "a.txt").exists());
        // A one-time rule is switched off once it ran, and not set again.
        await(() -> !TransportRule.fromCursor(rules(), 0).enabled);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Later openings show no prompt; the help card opens the article.
        open().findViewById(R.id.mcvOpenStore1).performClick();
        // The store card starts a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void dialogRefusesEmptyFieldsAndTheSameFolder() {
        AutoTransportActivity a = open();
        // Destination left empty, so create only shows the fill-all-fields toast.
        AlertDialog d = fill(a, source, null, false, false);
        create(d);
        assertEquals(a.getString(R.string.please_fill_all_fields), ShadowToast.getTextOfLatestToast());
        // Destination set equal to source is refused with its own toast; the dialog stays open,
        // and no row or alarm is stored.
        pick(a, d, R.id.mcvDestinationFolder, source);
        create(d);
        assertEquals(a.getString(R.string.source_and_destination_cannot_be_same), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(0, rules().getCount());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        d.findViewById(R.id.btnCancel).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void theSameRuleAgainUpdatesTheStoredOne() {
        AutoTransportActivity a = open();
        // The same folders and time again, now daily, update the stored row instead of adding one;
        // one row, one list item and one alarm remain.
        create(fill(a, source, destination, false, false));
        create(fill(a, source, destination, true, false));
        Cursor c = rules();
        assertEquals(1, c.getCount());
        assertTrue(TransportRule.fromCursor(c, 0).repeatDaily);
        assertEquals(1, a.ruleAdapter.getItemCount());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void switchOffSurvivesAnEditThenOnAgainThenDelete() {
        AutoTransportActivity a = open();
        create(fill(a, source, destination, false, false));
        RecyclerView list = a.findViewById(R.id.rvTransportRules);
        // The id is kept to show that the edit below updates this row.
        int id = TransportRule.fromCursor(rules(), 0).id;
        // Switching off stores the rule as disabled and leaves no alarm.
        list.getChildAt(0).findViewById(R.id.switchRuleState).performClick();
        idle(0);
        assertFalse(TransportRule.fromCursor(rules(), 0).enabled);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Tapping the row reopens the dialog in edit mode, with a delete icon and an Update
        // button.
        list.getChildAt(0).findViewById(R.id.mainView).performClick();
        AlertDialog d = latest();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ivDelete).getVisibility());
        assertEquals(a.getString(R.string.update), ((Button) d.findViewById(R.id.btnCreate)).getText().toString());
        d.findViewById(R.id.mcvRepeatDaily).performClick();
        // Saving the edit keeps the id and the off state: the switch stays unchecked and no alarm
        // is set.
        create(d);
        TransportRule rule = TransportRule.fromCursor(rules(), 0);
        assertEquals(id, rule.id);
        assertTrue(rule.repeatDaily);
        assertFalse(rule.enabled);
        assertFalse(((SwitchMaterial) list.getChildAt(0).findViewById(R.id.switchRuleState)).isChecked());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Switching on again enables the row and schedules one alarm.
        list.getChildAt(0).findViewById(R.id.switchRuleState).performClick();
        idle(0);
        assertTrue(TransportRule.fromCursor(rules(), 0).enabled);
        assertEquals(1, alarms().getScheduledAlarms().size());

        list.getChildAt(0).findViewById(R.id.mainView).performClick();
        d = latest();
        // Delete asks in a second dialog; its positive button closes the editor and removes the
        // row, the list item and the alarm.
        d.findViewById(R.id.ivDelete).performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(d.isShowing());
        assertEquals(0, rules().getCount());
        assertEquals(0, a.ruleAdapter.getItemCount());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyRuleIsSetAgainForTomorrowAndBootSetsTheEnabledRules() throws Exception {
        AutoTransportActivity a = open();
        create(fill(a, source, destination, true, false));
        ShadowAlarmManager.ScheduledAlarm first = alarms().peekNextScheduledAlarm();
        // Its time today has begun, as when the alarm fires: the next one is tomorrow.
        long delay = first.triggerAtTime - System.currentTimeMillis();
        // The rule's minute has already begun, so the trigger is more than 23 h and at most 24 h
        // ahead; for example, a rule made during 10:30 fires at 10:30 the next day.
        assertTrue(delay > 23 * 3600_000L && delay <= 24 * 3600_000L);
        // Firing the daily rule sets it again; with the clock unchanged the new trigger matches
        // the old one, and the rule stays enabled.
        alarms().fireAlarm(first);
        await(() -> alarms().getScheduledAlarms().size() == 1);
        assertEquals(first.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);
        assertTrue(TransportRule.fromCursor(rules(), 0).enabled);

        // A restart drops the alarms; BOOT_COMPLETED sets the enabled rules again, not a switched-off one.
        app.getSystemService(AlarmManager.class).cancel(alarms().peekNextScheduledAlarm().operation);
        // Adds a second row by raw SQL; the test's comment treats it as switched off.
        TransportRulesDatabase.getInstance(app).getWritableDatabase()
                .execSQL("insert into TransportRulesTable values (null, '/a', '/b', 1, 2, 0, 0)");
        // After the boot broadcast there is again exactly one alarm, at the first rule's time, so
        // the added row gets none.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> alarms().getScheduledAlarms().size() == 1);
        assertEquals(first.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);
    }
}
