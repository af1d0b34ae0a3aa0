package listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import app.base.ReviewHolder;

/**
 * Completion of the in-app review tasks. Kind 10: the requestReviewFlow() task, whose ReviewInfo
 * is kept when it succeeded. Kind 6: the launchReviewFlow() task; nothing follows from it.
 */
@SuppressWarnings("rawtypes")
public final class IndexedListener implements OnCompleteListener {
    public final ReviewHolder holder;
    public final int kind;

    public IndexedListener(ReviewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        if (kind == 10 && task.isSuccessful()) {
            holder.reviewInfo = (ReviewInfo) task.getResult();
        }
    }
}
