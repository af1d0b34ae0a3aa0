package app.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the move-apps lists show it. Despite the name it describes a package, not
 * a file.
 */
public class FileEntry {
    public String name;
    public String packageName;
    public Drawable icon;
    /** Bytes shown under the name and used by the size sort orders. */
    public long size;
    /** PackageInfo.lastUpdateTime, used by the update date sort orders. */
    public long updateTime;
}
