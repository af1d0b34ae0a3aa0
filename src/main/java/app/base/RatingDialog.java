/*
 * Decides whether to show a star-rating prompt and prepares the Play in-app review that a high
 * rating later launches. Its state lives in a static SharedPreferences file opened by the
 * constructor, so an instance must be built before show is called. The prompt's views are wired to
 * RatingChangeListener, DismissListener and RateClickListener, which share this object's rating
 * and reviewManager fields. The review request runs on every call to show, whether or not the
 * prompt is displayed.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.to.sdcard.pro.R;

import listeners.IndexedListener;

public final class RatingDialog {

    /**
     * Star value for RateClickListener; 0 means no star has been chosen.
     */
    public float rating = 0.0F;

    public ReviewHolder reviewManager;

    /**
     * Shows the rating prompt on every second call until a low rating was sent,
     * then prepares the in-app review.
     */
    public final void show(Activity activity) {
        // SaveValue starts at 1 and is incremented on every call, so the first call sees 1 and
        // skips, the second sees 2 and shows, and so on for every even call. SaveState becomes 1
        // once a low rating is sent.
        if ((prefs.getInt("SaveState", 0) == 0) && (prefs.getInt("SaveValue", 1) % 2 == 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_rat, null);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            ((RatingBar) view.findViewById(R.id.rate_star))
                    .setOnRatingBarChangeListener(new RatingChangeListener(this));
            view.findViewById(R.id.never).setOnClickListener(new DismissListener(dialog));
            view.findViewById(R.id.maybe)
                     .setOnClickListener(new RateClickListener(this, activity, dialog));
        }
        // Counted after the check, so the value tested above is the one from before this call.
        prefs.edit().putInt("SaveValue", 1 + prefs.getInt("SaveValue", 1)).commit();
        this.reviewManager = new ReviewHolder();
        new RatingDialog(activity);
        Context applicationContext = activity.getApplicationContext();
        Context context;
        // The application context is preferred for the review manager; the activity is used when
        // none is available.
        if (applicationContext != null) {
            context = applicationContext;
        } else {
            context = activity;
        }
        ReviewManager client = ReviewManagerFactory.create(context);
        ReviewHolder holder = reviewManager;
        holder.manager = client;
        // The request completes asynchronously; RateClickListener reads the result through the
        // same holder stored in reviewManager.
        Task<ReviewInfo> task = client.requestReviewFlow();
        IndexedListener listener = new IndexedListener(holder, 10);
        task.addOnCompleteListener(listener);
    }

    /**
     * Shared by all instances and assigned by each constructor call; null until the first
     * RatingDialog is created.
     */
    public static SharedPreferences prefs;

    public RatingDialog(Context context) {
        prefs = context.getSharedPreferences("RatDialog", Context.MODE_PRIVATE);
    }
}
