package dialogs;

import android.content.DialogInterface;

import com.rensario.apptosd.activities.TestSdCardActivity;

/**
 * The "Stop" button of the speed test's "stop testing?" dialog (kind 1, the only kind under this
 * name): asks the test thread to stop and leaves the screen, whose onDestroy deletes the test files.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final TestSdCardActivity activity;

    public final int kind;

    public DialogActionListener(TestSdCardActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.testThread.interrupt();
        activity.finish();
    }
}
