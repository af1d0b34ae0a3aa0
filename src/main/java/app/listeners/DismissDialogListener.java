/*
 * Dismisses whichever dialog was clicked. The three shared instances are reused by screens such as
 * auto-transport and storage cleanup.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener DISMISS_MAIN = new DismissDialogListener(2),
            DISMISS_CLEAN_STORAGE = new DismissDialogListener(1),
            DISMISS_AUTO_TRANSPORT = new DismissDialogListener(0);

    public final int kind;

    public DismissDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
