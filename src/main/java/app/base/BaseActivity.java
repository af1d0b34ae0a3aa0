package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common superclass of the app's screens; they use only AppCompatActivity API.
 */
public class BaseActivity extends AppCompatActivity {
}
