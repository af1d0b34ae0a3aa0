package com.rensario.apptosd.services.auto_transport;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.rensario.apptosd.services.MoveFilesService;

import app.transport.TransportRule;
import app.transport.TransportRulesDatabase;

import java.io.File;
import java.util.Calendar;

/**
 * Target of the rule alarms: when a rule's alarm fires, the files of its source folder are moved
 * into its destination folder. A repeat-daily rule is set again for the next day; a one-time rule
 * is switched off once it has run. After BOOT_COMPLETED (alarms do not survive a restart) every
 * enabled rule is set again.
 */
public class AutoTransportInitBroadcast extends BroadcastReceiver {
    public static final String EXTRA_RULE_ID = "rule_id";

    /** Sets the rule's alarm at the next hour:minute to come; a later call replaces it. */
    public static void scheduleAlarm(Context context, TransportRule rule, AlarmManager alarmManager) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, rule.hour);
        time.set(Calendar.MINUTE, rule.minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent operation = alarmIntent(context, rule, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), operation);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), operation);
        }
    }

    public static void cancelAlarm(Context context, TransportRule rule) {
        PendingIntent operation = alarmIntent(context, rule, PendingIntent.FLAG_NO_CREATE);
        if (operation != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            operation.cancel();
        }
    }

    /** The same request code (the rule id) for set and cancel, so they match. */
    static PendingIntent alarmIntent(Context context, TransportRule rule, int flags) {
        Intent intent = new Intent(context, AutoTransportInitBroadcast.class).putExtra(EXTRA_RULE_ID, rule.id);
        return PendingIntent.getBroadcast(context, rule.id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final boolean boot = Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
        final int ruleId = intent.getIntExtra(EXTRA_RULE_ID, -1);
        final PendingResult result = goAsync();
        // Moving files may take longer than a receiver may block the main thread.
        new Thread(() -> {
            try {
                if (boot) {
                    rescheduleEnabledRules(appContext);
                } else {
                    runRule(appContext, ruleId);
                }
            } finally {
                result.finish();
            }
        }).start();
    }

    static void rescheduleEnabledRules(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Cursor cursor = TransportRulesDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "select * from TransportRulesTable where t_enabled = ?", new String[]{"1"});
        for (int i = 0; i < cursor.getCount(); i++) {
            scheduleAlarm(context, TransportRule.fromCursor(cursor, i), alarmManager);
        }
        cursor.close();
    }

    static void runRule(Context context, int ruleId) {
        TransportRulesDatabase database = TransportRulesDatabase.getInstance(context);
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "select * from TransportRulesTable where id = ?", new String[]{String.valueOf(ruleId)});
        TransportRule rule = cursor.getCount() > 0 ? TransportRule.fromCursor(cursor, 0) : null;
        cursor.close();
        // A deleted or switched-off rule does nothing.
        if (rule == null || !rule.enabled) {
            return;
        }
        if (rule.repeatDaily) {
            scheduleAlarm(context, rule, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        } else {
            database.setEnabled(rule.id, false);
        }
        moveFiles(new File(rule.source), new File(rule.destination));
    }

    /** Moves the files (not the sub-folders) of source into destination; a name already taken there is left in place. */
    static void moveFiles(File source, File destination) {
        File[] files = source.listFiles();
        if (files == null) {
            return;
        }
        destination.mkdirs();
        for (File file : files) {
            File target = new File(destination, file.getName());
            if (file.isFile() && !target.exists() && !file.renameTo(target)) {
                // Another file system (the SD card): copy, then delete the original.
                MoveFilesService.copyAndDelete(file, target);
            }
        }
    }
}
