/*
 * Click handler for two buttons of FolderPickerFragment, which makes one instance per button with
 * a fixed action code that onClick switches on. The create-folder path inflates a small form,
 * shows it as a dialog, then passes the shown AlertDialog and the name field to separate listeners
 * for its cancel and create buttons.
 */
package app.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.to.sdcard.pro.R;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogBuilder;

import app.listeners.PickerOrFolderClickListener;
import app.listeners.ToggleAndActionClickListener;

import com.google.android.material.button.MaterialButton;

/**
 * Action 0 dismisses the picker. Any other action opens the create-folder dialog.
 */
public final class DialogButtonListener implements View.OnClickListener {
  public final int action;
  public final FolderPickerFragment dialog;

  public DialogButtonListener(FolderPickerFragment dialog, int action) {
    this.action = action;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0:
        dialog.dismiss();
        return;

      default:
        // currentDir stays null until something assigns it, and until then a click here does
        // nothing.
        if (dialog.currentDir != null) {
          DialogBuilder bd = new DialogBuilder(dialog.requireContext());
          View dialogView = LayoutInflater.from(dialog.requireContext()).inflate(R.layout.dialog_create_folder, null);
          bd.setView(dialogView);

          EditText etFolderName = dialogView.findViewById(R.id.etFolderName);
          MaterialButton btnCancel = dialogView.findViewById(R.id.btnCancel);
          MaterialButton btnCreate = dialogView.findViewById(R.id.btnCreate);

          // show() comes before wiring the buttons because both listeners take the AlertDialog
          // instance it returns.
          AlertDialog alertDialog = bd.show();
          btnCancel.setOnClickListener(new ToggleAndActionClickListener(alertDialog, 6));
          btnCreate.setOnClickListener(new PickerOrFolderClickListener(dialog, etFolderName, alertDialog, 1));
        }
    }
  }
}
