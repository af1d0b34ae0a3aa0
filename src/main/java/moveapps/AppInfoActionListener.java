/*
 * One click listener serves two buttons of the app info screen, chosen by the kind fixed at
 * construction. Both build an Intent from the activity's packageName and start it from that
 * activity.
 */
package moveapps;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rensario.apptosd.activities.MoveApps.MoveAppInfoActivity;

/** Kind 0: asks the system to uninstall the app. Kind 1: shares the app's store link. */
public final class AppInfoActionListener implements View.OnClickListener {
    public final MoveAppInfoActivity activity;
    public final int kind;

    public AppInfoActionListener(MoveAppInfoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.packageName)));
                break;
            // Any kind other than 0 lands here, so sharing is the fallback.
            default:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.nameView.getText().toString());
                // The text is the shown app name, a line break, then the web store URL with
                // packageName as its id.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.nameView.getText() + "\nhttps://play.google.com/store/apps/details?id=" + activity.packageName);
                activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
        }
    }
}
