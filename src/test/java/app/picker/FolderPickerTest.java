/*
 * Robolectric tests that reach the folder picker the way a user does: setUp makes Music/Rock and
 * Download under shared storage, starts AutoTransportActivity, opens the add-rule dialog and taps
 * its source folder card. rows() lays out the picker's list and reads the row names, open() taps a
 * row by name, and path() reads the shown path. The tests check navigation and selection, the
 * system Back key, and folder creation with its name checks.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.to.sdcard.pro.R;

import com.rensario.apptosd.activities.AutoTransportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The folder picker as the auto transport rule dialog opens it: navigation, select, create folder. */
@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {

    /**
     * Shared storage root where setUp makes the folders; expected paths are built from it.
     */
    private File root;
    private AutoTransportActivity activity;
    /**
     * Taken from the rule dialog before the picker opens, so the chosen folder can be read after
     * the picker closes.
     */
    private TextView sourceText;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The flag is written with commit(), which is synchronous, so it is stored before the
        // activity is built.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("auto_startup_shown", true).commit();
        root = Environment.getExternalStorageDirectory();
        // mkdirs returns false if the folder already exists or cannot be made, and either case
        // fails setUp.
        assertTrue(new File(root, "Music/Rock").mkdirs());
        assertTrue(new File(root, "Download").mkdirs());
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(AutoTransportActivity.class).setup().get();
        activity.findViewById(R.id.addRuleFAB).performClick();
        idle();
        View ruleDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sourceText = ruleDialog.findViewById(R.id.tvSourceFolder);
        ruleDialog.findViewById(R.id.mcvSourceFolder).performClick();
        idle();
    }

    /**
     * Robolectric's paused main looper runs posted work only when idled, so each step that opens
     * or closes a dialog is followed by this.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private FolderPickerFragment picker() {
        // Returns null once the picker is dismissed, which the tests assert.
        return (FolderPickerFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectFilesDialogFragment");
    }

    private List<String> rows() {
        // Rows are only created during layout, which Robolectric does not run by itself, so the
        // list is measured and laid out at 1000 by 3000 pixels.
        RecyclerView list = picker().folderList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvFileName)).getText().toString());
        }
        return names;
    }

    private void open(String name) {
        int i = rows().indexOf(name);
        assertTrue(name + " not listed", i >= 0);
        // The index from rows() matches the child here because the list was just laid out.
        picker().folderList.getChildAt(i).performClick();
        idle();
    }

    private String path() {
        return picker().pathText.getText().toString();
    }

    @Test
    public void navigatesUpAndDownAndHandsTheChosenFolderToTheRuleDialog() {
        // At the top level only the storage root is listed, and Select with no folder chosen only
        // shows a toast.
        assertEquals(List.of("Internal Storage"), rows());
        picker().selectButton.performClick();
        assertEquals("Select a folder", ShadowToast.getTextOfLatestToast());

        open("Internal Storage");
        // The path uses the root's display name, not the file system path.
        assertEquals("/Internal Storage/", path());
        // Rows are sorted by name: Download comes before Music although Music was made first.
        assertEquals(List.of("Download", "Music"), rows());
        open("Music");
        assertEquals("/Internal Storage/Music/", path());
        assertEquals(List.of("Rock"), rows());

        picker().backButton.performClick();
        assertEquals("/Internal Storage/", path());
        assertEquals(List.of("Download", "Music"), rows());
        picker().backButton.performClick();
        assertEquals("/", path());
        assertEquals(List.of("Internal Storage"), rows());
        // At the roots the back button is dimmed to half alpha.
        assertEquals(0.5f, picker().backButton.getAlpha(), 0f);

        open("Internal Storage");
        open("Download");
        picker().selectButton.performClick();
        idle();
        // The rule dialog gets the absolute path of the chosen folder, not the display path.
        assertEquals(new File(root, "Download").getAbsolutePath(), sourceText.getText().toString());
        assertNull(picker());
    }

    @Test
    public void systemBackGoesUpThenClosesThePickerAtTheRoots() {
        open("Internal Storage");
        Dialog dialog = picker().requireDialog();
        // The first Back press goes up one level and keeps the dialog open; the second, at the
        // roots, dismisses it and removes the fragment.
        dialog.onBackPressed();
        idle();
        assertEquals("/", path());
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(picker());
    }

    @Test
    public void createFolderRefusesBadNamesAndListsTheNewFolder() {
        picker().createFolderButton.performClick();
        idle();
        // At the roots the create button opens nothing, so the latest dialog is still the picker's
        // own.
        assertTrue("no create dialog at the roots", ShadowDialog.getLatestDialog() instanceof FolderPickerDialog);

        open("Internal Storage");
        picker().createFolderButton.performClick();
        idle();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = create.findViewById(R.id.etFolderName);
        View createButton = create.findViewById(R.id.btnCreate);

        name.setText("");
        createButton.performClick();
        assertEquals("Folder name can't be empty", ShadowToast.getTextOfLatestToast());
        // Each of these nine characters is rejected with a toast, and the create dialog stays
        // open.
        for (String bad : new String[]{"a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b"}) {
            name.setText(bad);
            createButton.performClick();
            assertEquals(bad, "Folder name is invalid", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(create.isShowing());

        // An existing name opens a separate error alert on top of the still-open create dialog.
        name.setText("Music");
        createButton.performClick();
        idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error != create && error.isShowing());
        // AlertDialog shows its message text in the android.R.id.message view.
        TextView message = error.findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals("A folder with this name already exists.", message.getText().toString());
        assertTrue(create.isShowing());
        error.dismiss();

        // A valid name creates the folder, shows a toast, closes the dialog and refreshes the list
        // in sorted order.
        name.setText("New");
        createButton.performClick();
        idle();
        assertTrue(new File(root, "New").isDirectory());
        assertEquals("Folder created successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isShowing());
        assertEquals(List.of("Download", "Music", "New"), rows());
    }
}
