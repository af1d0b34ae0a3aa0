/*
 * Finishes the given MainActivity when a dialog button it is attached to is clicked; the dialog
 * and button id are ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.rensario.apptosd.activities.MainActivity;

public final class FinishActivityDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public FinishActivityDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }

}
