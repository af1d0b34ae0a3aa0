package app.picker;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog whose back press is passed to the folder picker's back button.
 */

public final class FolderPickerDialog extends Dialog {
  public final FolderPickerFragment fragment;

  public FolderPickerDialog(FolderPickerFragment fragment, Context context, int theme) {
    super(context, theme);
    this.fragment = fragment;
  }

  @Override
  public void onBackPressed() {
    FolderPickerFragment fragment = this.fragment;

    // Alpha .5 on the back button marks the top level. It is read before the click, which may
    // change it, and the dialog closes only in that case.
    boolean isTopRoot = fragment.backButton.getAlpha() == .5f;
    fragment.backButton.performClick();
    if (isTopRoot) dismiss();
  }
}
