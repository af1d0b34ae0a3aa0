package app.base;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * The in-app review manager of one rating prompt and the ReviewInfo it delivered (null until then).
 */
public final class ReviewHolder {
    public ReviewManager manager;
    public ReviewInfo reviewInfo;
}
