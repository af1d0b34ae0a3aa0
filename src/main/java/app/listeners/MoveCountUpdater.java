/*
 * Keeps MainActivity's info text in step with the shared MoveSelectionManager: each change shows
 * how many movable apps have not been moved yet.
 */
package app.listeners;

import android.widget.TextView;

import app.base.MoveSelectionManager;
import app.to.sdcard.pro.R;

import com.rensario.apptosd.activities.MainActivity;

import java.util.Locale;

public final class MoveCountUpdater implements MoveSelectionManager.MoveCountChangeListener {

    public final MainActivity activity;

    public MoveCountUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMoveCountChanged() {
        int size = MoveSelectionManager.getInstance().movableApps.size();
        // Example: 10 movable and 4 moved gives "Move 6 apps to SD card". A difference of zero or
        // below shows the no-apps string. Locale.ENGLISH keeps the digits in Western form.
        int count = size - MoveSelectionManager.getInstance().movedApps.size();
        TextView view = activity.infoText;
        if (count > 0) {
            view.setText(String.format(Locale.ENGLISH, "Move %d apps to SD card", count));
        } else {
            view.setText(R.string.no_apps_to_move);
        }
    }
}
