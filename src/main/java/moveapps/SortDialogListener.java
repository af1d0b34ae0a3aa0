package moveapps;

import android.content.DialogInterface;

import com.rensario.apptosd.activities.MoveApps.MoveAppsActivity;

import app.base.MoveSelectionManager;

/** A choice in the sort dialog: stores the order, closes the dialog and re-sorts every tab. */
public final class SortDialogListener implements DialogInterface.OnClickListener {
    public final MoveAppsActivity activity;
    public final int kind;

    public SortDialogListener(MoveAppsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MoveSelectionManager.getInstance().setSortOrder(activity, which);
        dialog.dismiss();
    }
}
