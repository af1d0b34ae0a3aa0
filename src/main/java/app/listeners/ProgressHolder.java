/*
 * Relays each percentage string the linear progress view reports straight into the activity's
 * scanProgressView.
 */
package app.listeners;

import com.rensario.apptosd.activities.MoveFilesActivity;
import com.rensario.apptosd.customs.RHSLinearProgressView;

/**
 * Writes the scan bar's percentage into the text beside it.
 */
public final class ProgressHolder implements RHSLinearProgressView.OnProgressChangedListener {

    public final MoveFilesActivity activity;

    public ProgressHolder(MoveFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(String percentage) {
        // The string is shown as given, with no parsing or formatting here.
        activity.scanProgressView.setText(percentage);
    }
}
