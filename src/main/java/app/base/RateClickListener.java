package app.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import java.util.Objects;

import callbacks.IndexedCallback;

import playreview.ReviewClient;
import playreview.ReviewResultReceiver;

import tasks.PlayTask;
import tasks.TaskSource;

/**
 * Handles the rating dialog's button; a nonzero rating always closes the dialog after its action.
 */
public final class RateClickListener implements View.OnClickListener {
    public final RatingDialog owner;

    public final Activity activity;

    public final AlertDialog dialog;

    /**
     * Low ratings lead to an e-mail to the developers, high ratings to the in-app review flow.
     */
    @Override
    public final void onClick(View view) {
        RatingDialog ratingDialog = owner;
        double d = ratingDialog.rating;
        // Zero means no star was chosen, so the dialog stays open for the user to pick one.
        if (d == 0.0D) {
            Toast.makeText(activity, "Fill All-Stars", 0).show();
        } else {
            // A rating below four sets SaveState to 1, which makes show() stop prompting, then
            // offers an e-mail chooser.
            if (d < 4.0D) {
                Toast.makeText(activity, "Thank You", 0).show();
                SharedPreferences.Editor editor = RatingDialog.prefs.edit();
                editor.putInt("SaveState", 1);
                // commit() writes synchronously, so the flag is stored before the chooser starts.
                editor.commit();
                String[] emails = {"contact@mail.example"};
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra("android.intent.extra.EMAIL", emails);
                try {
                    activity.startActivity(Intent.createChooser(intent, "Choose"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No Email Client Found!", 0).show();
                }
            } else {
                ReviewHolder holder = ratingDialog.reviewManager;
                Activity activity = this.activity;
                ReviewInfo reviewInfo = holder.reviewInfo;
                // With a null reviewInfo no review flow starts, but the dialog still closes.
                if (reviewInfo != null) {
                    ReviewClient client = holder.manager;
                    Objects.requireNonNull(client);
                    PlayTask task;
                    // When b() is true no review screen is launched and the task completes at once
                    // with null.
                    if (reviewInfo.b()) {
                        task = new PlayTask<>();
                        task.setResult(null);
                    } else {
                        Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                        intent.putExtra("confirmation_intent", reviewInfo.a());
                        intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                        TaskSource source = new TaskSource();
                        intent.putExtra("result_receiver", new ReviewResultReceiver(client.receiverHandler, source));
                        activity.startActivity(intent);
                        // This is the task tied to the receiver passed in the intent.
                        task = source.task;
                    }

                    task.addOnCompleteListener(new IndexedCallback(holder, 6));
                }
            }

            // Reached for every nonzero rating, whether or not e-mail or review started.
            this.dialog.dismiss();
        }
    }

    public RateClickListener(RatingDialog ratingDialog, Activity activity, AlertDialog alertDialog) {
        this.owner = ratingDialog;
        this.activity = activity;
        this.dialog = alertDialog;
    }
}
