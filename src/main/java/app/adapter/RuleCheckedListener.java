/*
 * Reacts to a rule's on/off switch. It rebuilds the rule at the holder's current position and
 * stores the new enabled state in the rules database. It then schedules or cancels that rule's
 * alarm to match, and finally re-queries the adapter's cursor.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.CompoundButton;

import com.rensario.apptosd.services.auto_transport.AutoTransportInitBroadcast;

import app.transport.TransportRule;
import app.transport.TransportRulesDatabase;

public final class RuleCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final TransportRulesAdapter adapter;

    public final TransportRulesAdapter.RuleViewHolder holder;

    public RuleCheckedListener(TransportRulesAdapter transportRulesAdapter, TransportRulesAdapter.RuleViewHolder ruleViewHolder) {
        this.adapter = transportRulesAdapter;
        this.holder = ruleViewHolder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int position = holder.getAdapterPosition();

        // The rule is read before the database write, so this object still carries the previous
        // enabled value. Only its other fields feed the alarm calls.
        TransportRule rule = TransportRule.fromCursor(adapter.cursor, position);
        TransportRulesDatabase.getInstance(adapter.activity).setEnabled(rule.id, checked);

        Activity activity = adapter.activity;
        if (checked) {
            AutoTransportInitBroadcast.scheduleAlarm(activity, rule,
                    (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        } else {
            AutoTransportInitBroadcast.cancelAlarm(activity, rule);
        }
        // Reloaded, so a later edit of this rule reads the state just stored.
        adapter.reloadRules(false);
    }
}
