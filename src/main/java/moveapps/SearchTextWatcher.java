package moveapps;

import android.text.Editable;
import android.text.TextWatcher;

import app.base.MoveSelectionManager;

/** Filters every move-apps tab by the search text, ignoring case. */
public final class SearchTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The adapter lower-cases only the names, so the filter is handed over in lower case.
        MoveSelectionManager.getInstance().setFilter(s.toString().toLowerCase());
    }
}
