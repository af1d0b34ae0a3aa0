/*
 * Opens the rules database file at version 1, creates its one table on first use, and writes
 * changes back to existing rows by id. getInstance keeps a single shared helper built on the
 * application context, and replaces it when a different application context object arrives.
 * setEnabled changes one flag, while updateRule rewrites every column.
 */
package app.transport;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the auto transport rules in TransportRulesTable:
 * id, t_source, t_destination, t_hour, t_minute, t_repeatDaily (0/1), t_enabled (0/1).
 */
public class TransportRulesDatabase extends SQLiteOpenHelper {
    public static TransportRulesDatabase instance;
    public final Context context;

    public TransportRulesDatabase(Context context) {
        super(context, "transport_rules.db", null, 1);
        this.context = context;
    }

    /** One helper per application context. */
    public static synchronized TransportRulesDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by reference with the stored application context, so a different context object
        // builds a new helper.
        if (instance == null || instance.context != app) {
            instance = new TransportRulesDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table TransportRulesTable (id INTEGER PRIMARY KEY AUTOINCREMENT, t_source TEXT,"
                + " t_destination TEXT, t_hour INTEGER, t_minute INTEGER, t_repeatDaily INTEGER, t_enabled INTEGER)");
    }

    /**
     * With the version fixed at 1, SQLiteOpenHelper does not call this; raising the version would
     * run it and leave the schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setEnabled(int id, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("t_enabled", enabled ? 1 : 0);
        // An id with no matching row updates nothing and raises no error.
        getWritableDatabase().update("TransportRulesTable", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Writes every column of the rule into the row with its id. */
    public void updateRule(TransportRule rule) {
        ContentValues values = new ContentValues();
        values.put("t_source", rule.source);
        values.put("t_destination", rule.destination);
        values.put("t_hour", rule.hour);
        values.put("t_minute", rule.minute);
        values.put("t_repeatDaily", rule.repeatDaily ? 1 : 0);
        values.put("t_enabled", rule.enabled ? 1 : 0);
        getWritableDatabase().update("TransportRulesTable", values, "id = ?", new String[]{String.valueOf(rule.id)});
    }
}
