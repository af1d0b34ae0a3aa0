package app.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.rensario.apptosd.activities.MoveFilesActivity;

import java.io.File;

/**
 * Opens a listed file in another app, as the clean-storage list does.
 */
public final class FileHelper {

    /**
     * When no app can open the file and toggleOnFailure is set, the row at position of the
     * current list is toggled instead.
     */
    public void openFile(Activity activity, File file, int position, boolean toggleOnFailure) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, activity.getContentResolver().getType(uri));
            activity.startActivity(intent);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            if (toggleOnFailure) {
                RecyclerView.ViewHolder holder = ((MoveFilesActivity) activity).currentList.filesList.findViewHolderForAdapterPosition(position);
                if (holder != null) holder.itemView.performClick();
            }
        }
    }
}
