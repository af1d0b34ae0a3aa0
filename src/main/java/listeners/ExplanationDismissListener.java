package listeners;

import android.content.DialogInterface;

import com.rensario.apptosd.activities.SplashActivity;

/**
 * Closing the "notifications denied" explanation goes on to the home screen.
 */
public final class ExplanationDismissListener implements DialogInterface.OnDismissListener {
    public final SplashActivity activity;

    public ExplanationDismissListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.openHome();
    }
}
