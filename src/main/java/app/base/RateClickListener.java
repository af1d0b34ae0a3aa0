/*
 * Handles the confirm button of the rating dialog by reading the star count held in RatingDialog
 * and taking one of three paths. With no stars it only shows a hint and leaves the dialog open.
 * Below four stars it stores a flag that stops RatingDialog from prompting again and opens an
 * e-mail chooser. At four or more it starts the Play in-app review flow, using the ReviewHolder
 * that RatingDialog.show prepared.
 */
package app.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import java.util.Objects;

import listeners.IndexedListener;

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
        // A rating of exactly 0 means no star was chosen yet, so the dialog is not dismissed and
        // the user can still pick one.
        if (d == 0.0D) {
            Toast.makeText(activity, "Fill All-Stars", Toast.LENGTH_SHORT).show();
        } else {
            // The threshold splits at 4.0: for example 3.5 takes the e-mail path and 4.0 takes the
            // review path.
            if (d < 4.0D) {
                Toast.makeText(activity, "Thank You", Toast.LENGTH_SHORT).show();
                // Setting SaveState to 1 makes the first check in RatingDialog.show fail, so the
                // prompt never appears again; commit writes synchronously before the chooser
                // opens.
                SharedPreferences.Editor editor = RatingDialog.prefs.edit();
                editor.putInt("SaveState", 1);
                editor.commit();
                String[] emails = {"contact@mail.example"};
                // SENDTO with a bare mailto: URI matches only mail apps, and the address list goes
                // in the EMAIL extra.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra("android.intent.extra.EMAIL", emails);
                try {
                    activity.startActivity(Intent.createChooser(intent, "Choose"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No Email Client Found!", Toast.LENGTH_SHORT).show();
                }
            } else {
                ReviewHolder holder = ratingDialog.reviewManager;
                Activity activity = this.activity;
                ReviewInfo reviewInfo = holder.reviewInfo;
                // The review info comes from an asynchronous request started in RatingDialog.show;
                // until it is set this branch does nothing, yet the dialog is still dismissed.
                if (reviewInfo != null) {
                    ReviewManager client = holder.manager;
                    Objects.requireNonNull(client);
                    client.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(new IndexedListener(holder, 6));
                }
            }

            // Reached on both non-zero paths, so any chosen rating closes the dialog.
            this.dialog.dismiss();
        }
    }

    public RateClickListener(RatingDialog ratingDialog, Activity activity, AlertDialog alertDialog) {
        this.owner = ratingDialog;
        this.activity = activity;
        this.dialog = alertDialog;
    }
}
