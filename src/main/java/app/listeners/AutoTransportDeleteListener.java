/*
 * Runs once the user confirms deleting an auto-transport rule. It removes the rule's row by id,
 * closes both the confirmation dialog and the rule dialog it was opened from, and cancels the
 * rule's scheduled alarm. It then reloads the rule list so the screen matches the table.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.transport.TransportRule;
import app.transport.TransportRulesDatabase;

import com.rensario.apptosd.activities.AutoTransportActivity;
import com.rensario.apptosd.services.auto_transport.AutoTransportInitBroadcast;

public final class AutoTransportDeleteListener implements DialogInterface.OnClickListener {

    public final AutoTransportActivity activity;
    public final TransportRule rule;
    public final AlertDialog dialog;

    public AutoTransportDeleteListener(AutoTransportActivity activity, TransportRule rule, AlertDialog dialog) {
        this.activity = activity;
        this.rule = rule;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int item) {

        // The id goes in as a bound argument string, so the delete only touches the row whose id
        // column equals rule.id.
        TransportRulesDatabase.getInstance(activity).getWritableDatabase().delete("TransportRulesTable", "id = ?", new String[]{String.valueOf(rule.id)});
        d.dismiss();
        dialog.dismiss();
        AutoTransportInitBroadcast.cancelAlarm(activity, rule);
        activity.ruleAdapter.reloadRules(true);
    }
}
