/*
 * Adds typed shortcuts to MaterialAlertDialogBuilder for resource titles and buttons.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.to.sdcard.pro.R;

/**
 * The app's dialog builder: a MaterialAlertDialogBuilder with a few resource shortcuts.
 */
public class DialogBuilder extends MaterialAlertDialogBuilder {

    public DialogBuilder(Context context) {
        super(context);
    }

    /**
     * Returns DialogBuilder rather than the parent type, so a chain can keep using these
     * shortcuts.
     */
    public DialogBuilder setTitleRes(int titleId) {
        setTitle(titleId);
        return this;
    }

    public DialogBuilder setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    /** A "Cancel" negative button. */
    public DialogBuilder setCancelButton(DialogInterface.OnClickListener listener) {
        // Same as setNegativeButton with the app's cancel string, but typed for chaining.
        setNegativeButton(R.string.cancel, listener);
        return this;
    }
}
