package app.transport;

import android.database.Cursor;

/**
 * One auto transport rule: at hour:minute the files of the source folder are moved into the
 * destination folder, once or every day. A row of TransportRulesTable.
 */
public class TransportRule {
    public int id;
    public String source;
    public String destination;
    public int hour;
    public int minute;
    public boolean repeatDaily;
    public boolean enabled;

    /** Moves the cursor to position and reads the columns in table order. */
    public static TransportRule fromCursor(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        TransportRule rule = new TransportRule();
        rule.id = cursor.getInt(0);
        rule.source = cursor.getString(1);
        rule.destination = cursor.getString(2);
        rule.hour = cursor.getInt(3);
        rule.minute = cursor.getInt(4);
        rule.repeatDaily = cursor.getInt(5) == 1;
        rule.enabled = cursor.getInt(6) == 1;
        return rule;
    }
}
