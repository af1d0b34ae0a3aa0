package app.base;

import android.widget.RatingBar;

/**
 * Keeps the chosen star count in the rating prompt.
 */
public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final RatingDialog owner;

    public RatingChangeListener(RatingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        owner.rating = rating;
    }
}
