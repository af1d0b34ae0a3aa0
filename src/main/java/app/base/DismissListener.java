/*
 * Click listener whose only effect is dismissing the AlertDialog given at construction;
 * RatingDialog attaches it to its never view.
 */
package app.base;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    public DismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
