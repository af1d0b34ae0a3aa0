package com.rensario.apptosd.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import db.FileDbHelper;

/**
 * Moves the files picked on the move-files screen into one folder. Action "amf" starts a move of
 * the FilesTable ids in extra "ef" (comma-joined) into the folder in extra "ed"; action "asmf"
 * stops it. Progress goes to the listener set by the progress sheet.
 */
public class MoveFilesService extends Service {

    public interface ProgressListener {
        void onProgress(int percent, String currentFile);
        void onMoveFinished();
    }

    public static volatile ProgressListener listener;

    public Thread moveThread;

    public static void setListener(ProgressListener l) {
        listener = l;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "amf".equals(intent.getAction())) {
            final String ids = intent.getStringExtra("ef");
            final File destination = new File(intent.getStringExtra("ed"));
            moveThread = new Thread(() -> {
                moveFiles(ids.split(","), destination);
                stopSelf(startId);
            });
            moveThread.start();
        } else if (intent != null && "asmf".equals(intent.getAction()) && moveThread != null) {
            moveThread.interrupt();
        }
        return START_NOT_STICKY;
    }

    public void moveFiles(String[] ids, File destination) {
        FileDbHelper dbHelper = FileDbHelper.getInstance(this);
        for (int i = 0; i < ids.length && !Thread.currentThread().isInterrupted(); i++) {
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from FilesTable where id = ?", new String[]{ids[i]});
            String path = cursor.moveToFirst() ? cursor.getString(2) : null;
            cursor.close();
            if (path == null) continue;
            File source = new File(path);
            report(i * 100 / ids.length, source.getName());
            File target = new File(destination, source.getName());
            // A file of the same name in the destination is left alone, and so is the source.
            if (!target.exists() && (source.renameTo(target) || copyAndDelete(source, target))) {
                dbHelper.updatePath(Integer.parseInt(ids[i]), target);
            }
        }
        report(100, "");
        ProgressListener l = listener;
        if (l != null) l.onMoveFinished();
    }

    private static void report(int percent, String name) {
        ProgressListener l = listener;
        if (l != null) l.onProgress(percent, name);
    }

    /** Across storages a rename fails: copy, then delete the source. A stop mid-copy drops the copy. */
    public static boolean copyAndDelete(File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) throw new IOException("stopped");
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            target.delete();
            return false;
        }
        return source.delete();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
