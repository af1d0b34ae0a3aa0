package app.listeners;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.rensario.apptosd.activities.MoveProgressActivity;
import com.rensario.apptosd.services.MoveFilesService;

/**
 * Shows the move service's progress and current file on the progress sheet, and hides the sheet
 * when the move ends. The service calls it from its own thread.
 */
public final class MoveProgressListener implements MoveFilesService.ProgressListener {

    public final MoveProgressActivity activity;

    public MoveProgressListener(MoveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int percent, String currentFile) {
        activity.runOnUiThread(() -> {
            activity.circularProgress.setProgress(percent);
            activity.currentFileView.setText(currentFile);
        });
    }

    @Override
    public void onMoveFinished() {
        activity.runOnUiThread(() -> activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));
    }
}
