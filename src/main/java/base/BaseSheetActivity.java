package base;

import app.base.BaseActivity;

/**
 * Superclass of the bottom-sheet screens (MoveProgressActivity); nothing beyond BaseActivity.
 */
public class BaseSheetActivity extends BaseActivity {
}
