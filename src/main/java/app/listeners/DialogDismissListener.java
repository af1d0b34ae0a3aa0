/*
 * Builds five preset listeners once in the static initializer, covering kinds 0 to 4. Kinds 0 and
 * 3 leave the dialog open, and every other kind dismisses it.
 */
package app.listeners;

import android.content.DialogInterface;

/** Dialog button listener that either does nothing or dismisses the dialog, depending on its kind. */
public final class DialogDismissListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public static final DialogDismissListener ignore;
    public static final DialogDismissListener dismissAppInfo;
    public static final DialogDismissListener dismissMoveApps;
    public static final DialogDismissListener acknowledgeSplash;
    public static final DialogDismissListener dismissTestSdCard;
    /**
     * Alias of dismissTestSdCard, not a separate object, so the two are the same reference.
     */
    public static final DialogDismissListener INSTANCE;

    /**
     * Picks the branch in onClick; the which argument is never read.
     */
    public final int kind;

    static {
        ignore = new DialogDismissListener(0);
        dismissAppInfo = new DialogDismissListener(1);
        dismissMoveApps = new DialogDismissListener(2);
        acknowledgeSplash = new DialogDismissListener(3);
        dismissTestSdCard = new DialogDismissListener(4);
        INSTANCE = dismissTestSdCard;
    }

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                break;
            // Kind 4 and any value outside 0 to 3 dismiss the dialog.
            default:
                dialog.dismiss();
        }
    }

    /** As a dismiss listener every kind does nothing. */
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
