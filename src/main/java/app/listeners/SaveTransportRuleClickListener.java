/*
 * Saves a transport rule from the dialog fields. Source, destination and interval must be
 * non-blank, and source must differ from destination. A TransportRule is built with the time
 * picked earlier on the activity and written to TransportRulesDatabase. It is then scheduled if
 * enabled, the rule list is refreshed and the dialog is closed. An existing rule keeps its id and
 * enabled flag. A new rule is first matched against stored rows by source, destination, hour and
 * minute, so a match is updated instead of duplicated.
 */
package app.listeners;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.to.sdcard.pro.R;
import app.transport.TransportRule;
import app.transport.TransportRulesDatabase;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.rensario.apptosd.activities.AutoTransportActivity;
import com.rensario.apptosd.services.auto_transport.AutoTransportInitBroadcast;

public final class SaveTransportRuleClickListener implements View.OnClickListener {

    public final AutoTransportActivity activity;
    public final TextView sourceField;
    public final TextView destinationField;
    /**
     * Only checked for being non-blank on save; the stored hour and minute come from the activity.
     */
    public final TextView minuteField;
    public final MaterialCheckBox repeatCheckBox;
    /**
     * Null when creating a rule; non-null means the dialog edits this rule.
     */
    public final TransportRule existingRule;
    public final AlertDialog dialog;

    public SaveTransportRuleClickListener(AutoTransportActivity activity, TextView sourceField,
                                          TextView destinationField, TextView minuteField,
                                          MaterialCheckBox repeatCheckBox, TransportRule existingRule,
                                          AlertDialog dialog) {
        this.activity = activity;
        this.sourceField = sourceField;
        this.destinationField = destinationField;
        this.minuteField = minuteField;
        this.repeatCheckBox = repeatCheckBox;
        this.existingRule = existingRule;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String source = sourceField.getText().toString().trim();
        String destination = destinationField.getText().toString().trim();
        String minutes = minuteField.getText().toString().trim();

        if (!source.isEmpty() && !destination.isEmpty() && !minutes.isEmpty()) {
            // The comparison ignores case, so "Music" and "music" count as the same folder.
            if (source.equalsIgnoreCase(destination)) {
                Toast.makeText(activity, activity.getString(R.string.source_and_destination_cannot_be_same), Toast.LENGTH_SHORT).show();
            } else {
                TransportRule rule = new TransportRule();
                rule.source = source;
                rule.destination = destination;
                rule.repeatDaily = repeatCheckBox.isChecked();
                // selectedHour and selectedMinute are set by PickerOrFolderClickListener action 0;
                // if no time was picked they keep the activity's current values.
                rule.hour = activity.selectedHour;
                rule.minute = activity.selectedMinute;

                if (existingRule != null) {
                    // Keeps the stored enabled state, so editing never re-enables a disabled rule,
                    // and passes the original id to updateRule.
                    rule.enabled = existingRule.enabled;
                    rule.id = existingRule.id;
                    TransportRulesDatabase.getInstance(activity).updateRule(rule);
                } else {
                    // New rules start enabled, so they are always scheduled below.
                    rule.enabled = true;
                    TransportRulesDatabase db = TransportRulesDatabase.getInstance(activity);
                    SQLiteDatabase writableDb = db.getWritableDatabase();

                    // i need to check if the rule already exists or not before inserting
                    Cursor cursor = writableDb.rawQuery(
                            "select * from TransportRulesTable where t_source = ? and t_destination = ? and t_hour = ? and t_minute = ?",
                            new String[]{rule.source, rule.destination, String.valueOf(rule.hour), String.valueOf(rule.minute)});

                    // A match reuses the id in column 0 of the first matching row and updates that
                    // row, so saving the same source, destination and time twice keeps one row.
                    // repeatDaily still comes from the dialog.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        rule.id = cursor.getInt(0);
                        db.updateRule(rule);
                        cursor.close();
                    } else {
                        // The cursor is closed before the insert here, and after the update on the
                        // other branch.
                        cursor.close();
                        ContentValues values = new ContentValues();
                        values.put("t_source", rule.source);
                        values.put("t_destination", rule.destination);
                        values.put("t_hour", rule.hour);
                        values.put("t_minute", rule.minute);
                        // Booleans are stored as 1 or 0.
                        values.put("t_repeatDaily", rule.repeatDaily ? 1 : 0);
                        values.put("t_enabled", rule.enabled ? 1 : 0);
                        // SQLiteDatabase.insert returns the new row id as a long, or -1 on
                        // failure; the value is narrowed to int for the rule.
                        int id = (int) writableDb.insert("TransportRulesTable", null, values);
                        rule.id = id;
                    }
                }

                // Only enabled rules get an alarm, so an edited rule that was disabled stays
                // unscheduled.
                if (rule.enabled) AutoTransportInitBroadcast.scheduleAlarm(activity, rule,
                        activity.alarmManager);
                // The list reload is posted 100 ms later on the activity handler, so it runs after
                // the dismiss below.
                activity.handler.postDelayed(() -> activity.ruleAdapter.reloadRules(false), 100);
                dialog.dismiss();
            }
        } else {
            // Any field that is blank after trimming, including whitespace-only input, stops the
            // save with this toast and leaves the dialog open.
            Toast.makeText(activity, activity.getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
        }
    }

}
