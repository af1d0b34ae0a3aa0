package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensario.apptosd.activities.CleanStorage.CleanStorageActivity.SourceType;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.function.Consumer;

import app.to.sdcard.pro.R;
import app.types.FileCategory;

/**
 * The file cache filled by the storage scans. FilesTable columns: 0 id, 1 f_name, 2 f_path (full
 * path), 3 f_parent (folder), 4 f_size, 5 f_category (FileCategory ordinal), 6 f_folder (1 for an
 * empty folder, 0 for a file).
 */
public class FileDbHelper extends SQLiteOpenHelper {

    public static FileDbHelper instance;

    public final Context context;

    public FileDbHelper(Context context) {
        super(context, "files.db", null, 1);
        this.context = context;
    }

    /** One helper per application. */
    public static synchronized FileDbHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FileDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static FileDbHelper getFileCache(Context context) {
        return getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE FilesTable (id INTEGER PRIMARY KEY AUTOINCREMENT, f_name TEXT, f_path TEXT, "
                + "f_parent TEXT, f_size INTEGER, f_category INTEGER, f_folder INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS FilesTable");
        onCreate(db);
    }

    //#############################################################################//
    //#                                  SCANNING                                 #//
    //#############################################################################//

    public void clearFiles() {
        getWritableDatabase().delete("FilesTable", null, null);
    }

    /**
     * Walks root recursively, in name order, and stores every file and every empty folder. onFile
     * gets each stored path. Stops early, keeping what was stored, once the current thread is interrupted.
     */
    public void addTree(File root, Consumer<String> onFile) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            walk(db, root, onFile);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void walk(SQLiteDatabase db, File file, Consumer<String> onFile) {
        if (Thread.currentThread().isInterrupted()) return;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) return;
            Arrays.sort(children);
            if (children.length == 0) {
                insert(db, file, true, onFile);
            }
            for (File child : children) {
                walk(db, child, onFile);
                if (Thread.currentThread().isInterrupted()) return;
            }
        } else if (file.isFile()) {
            insert(db, file, false, onFile);
        }
    }

    private void insert(SQLiteDatabase db, File file, boolean folder, Consumer<String> onFile) {
        ContentValues values = new ContentValues();
        values.put("f_name", file.getName());
        values.put("f_path", file.getAbsolutePath());
        values.put("f_parent", file.getParent());
        values.put("f_size", folder ? 0 : file.length());
        values.put("f_category", (folder ? FileCategory.UNKNOWN : categoryOf(file.getName())).ordinal());
        values.put("f_folder", folder ? 1 : 0);
        db.insert("FilesTable", null, values);
        if (onFile != null) onFile.accept(file.getAbsolutePath());
    }

    /**
     * apk by extension; image, audio and video by MIME type; documents and archives by the
     * documentExtensions and zipExtensions patterns; anything else is unknown.
     */
    public FileCategory categoryOf(String name) {
        if (name.toLowerCase().endsWith(".apk")) return FileCategory.APK;
        String mimeType = URLConnection.guessContentTypeFromName(name);
        if (mimeType != null) {
            if (mimeType.startsWith("image/")) return FileCategory.IMAGE;
            if (mimeType.startsWith("audio/")) return FileCategory.AUDIO;
            if (mimeType.startsWith("video/")) return FileCategory.VIDEO;
        }
        if (name.matches(context.getString(R.string.documentExtensions))) return FileCategory.DOCUMENT;
        if (name.matches(context.getString(R.string.zipExtensions))) return FileCategory.COMPRESSED;
        return FileCategory.UNKNOWN;
    }

    public void deleteByPath(String path) {
        getWritableDatabase().delete("FilesTable", "f_path = ?", new String[]{path});
    }

    /** After a move: the row of id now stands for newFile. */
    public void updatePath(int id, File newFile) {
        ContentValues values = new ContentValues();
        values.put("f_name", newFile.getName());
        values.put("f_path", newFile.getAbsolutePath());
        values.put("f_parent", newFile.getParent());
        getWritableDatabase().update("FilesTable", values, "id = ?", new String[]{String.valueOf(id)});
    }

    //#############################################################################//
    //#                                  QUERIES                                  #//
    //#############################################################################//

    /**
     * Rows of one source. A name that occurs more than once is listed once in SOURCE_DUPLICATE,
     * by its first stored copy; the other copies are offered from that row.
     */
    private String where(SourceType type) {
        switch (type) {
            case SOURCE_DUPLICATE:
                return "id IN (SELECT MIN(id) FROM FilesTable WHERE f_folder = 0 GROUP BY f_name HAVING COUNT(*) > 1)";
            case SOURCE_EMPTY_FOLDERS:
                return "f_folder = 1";
            case SOURCE_EMPTY_FILES:
                return "f_folder = 0 AND f_size = 0";
            default:
                return "f_folder = 0 AND f_category = ?";
        }
    }

    /** The category of a per-type source, as the argument of its "f_category = ?". */
    private String[] args(SourceType type) {
        if (type == SourceType.SOURCE_DUPLICATE || type == SourceType.SOURCE_EMPTY_FOLDERS
                || type == SourceType.SOURCE_EMPTY_FILES) return null;
        return new String[]{String.valueOf(FileCategory.valueOf(type.name().substring("SOURCE_".length())).ordinal())};
    }

    public Cursor queryFiles(SourceType type) {
        return getReadableDatabase().rawQuery("SELECT id, f_name, f_path, f_parent, f_size, f_category FROM FilesTable WHERE "
                + where(type) + " ORDER BY f_name COLLATE NOCASE, id", args(type));
    }

    public long sizeOf(SourceType type) {
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT IFNULL(SUM(f_size), 0) FROM FilesTable WHERE " + where(type), args(type));
    }

    public int countFiles(SourceType type) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT(*) FROM FilesTable WHERE " + where(type), args(type));
    }
}
