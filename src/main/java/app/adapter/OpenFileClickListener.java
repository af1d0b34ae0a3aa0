/*
 * Icon tap handler for clean-files rows. In empty-folder lists it only toggles the row. Otherwise
 * it builds a content URI for the row's displayed path through the app's FileProvider, using the
 * package name plus ".provider" as the authority, and asks the system to view it with read
 * permission granted. If the path lies outside the provider's roots or no app can view it, the tap
 * toggles the row's selection instead.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.rensario.apptosd.activities.CleanStorage.CleanStorageActivity;

import java.io.File;

public final class OpenFileClickListener implements View.OnClickListener {

    public final CleanFilesAdapter adapter;

    public final CleanFilesAdapter.FileViewHolder holder;

    public final int position;

    public OpenFileClickListener(CleanFilesAdapter cleanFilesAdapter, CleanFilesAdapter.FileViewHolder fileViewHolder, int i) {
        this.adapter = cleanFilesAdapter;
        this.holder = fileViewHolder;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.source == CleanStorageActivity.SourceType.SOURCE_EMPTY_FOLDERS) {

            adapter.toggleSelection(holder, position);
        } else {
            try {
                adapter.cursor.moveToPosition(position);

                Context applicationContext = adapter.context.getApplicationContext();
                StringBuilder sb = new StringBuilder();
                sb.append(adapter.context.getPackageName());
                sb.append(".provider");
                Uri uri = FileProvider.getUriForFile(applicationContext, sb.toString(),
                        new File(adapter.getFilePath(holder)));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Allows startActivity to work when adapter.context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The MIME type is taken from the provider's answer for this URI.
                intent.setDataAndType(uri, adapter.context.getContentResolver().getType(uri));
                adapter.context.startActivity(intent);
            } catch (IllegalArgumentException | ActivityNotFoundException e) {
                adapter.toggleSelection(holder, position);
                e.printStackTrace();
            }
        }
    }
}
