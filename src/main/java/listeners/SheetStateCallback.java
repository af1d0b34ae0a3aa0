package listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.rensario.apptosd.activities.MoveProgressActivity;

/**
 * Closes the progress screen once its sheet is hidden (Hide, Back, a tap outside, or the end of
 * the move).
 */
public final class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {

    public final MoveProgressActivity activity;

    public SheetStateCallback(MoveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            activity.finish();
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
