/*
 * Runs the FileDialog activity under Robolectric on a temporary folder, reading its entries and
 * currentPath fields, tapping items of the latest AlertDialog and sending BACK to its dialog, then
 * checking the result it finishes with.
 */
package com.huawei.ahdp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Display names of the current entries, in list order, so a test can compare the whole listing
     * at once.
     */
    private static List<String> names(FileDialog dialog)
    {
        List<String> names = new ArrayList<String>();
        for (FileDialogEntry entry : dialog.entries)
        {
            names.add(entry.name);
        }
        return names;
    }

    /**
     * Sends a key-down BACK alone; the tests expect it to go up one folder, or to finish the
     * activity at the root.
     */
    private static void back(FileDialog dialog)
    {
        dialog.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void listsOpensGoesBackAndChoosesAFile() throws Exception
    {
        File sub = folder.newFolder("docs");
        new File(sub, "inner.txt").createNewFile();
        folder.newFile("b.txt");
        folder.newFile("A.txt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDialog.class)
                .putExtra(FileDialog.START_PATH, folder.getRoot().getPath());
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, intent).setup().get();
        // Files come first, A.txt before b.txt, then the folder with a trailing slash, so item 2
        // below is docs/.
        assertEquals(Arrays.asList("A.txt", "b.txt", "docs/"), names(dialog));

        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(sub.getPath(), dialog.currentPath);
        assertEquals(Arrays.asList("inner.txt"), names(dialog));

        back(dialog);
        assertEquals(folder.getRoot().getPath(), dialog.currentPath);

        // The root listing is the same again, so item 1 is b.txt; choosing it finishes with
        // RESULT_OK and the file's full path under RESULT_PATH.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(new File(folder.getRoot(), "b.txt").getPath(),
                shadowOf(dialog).getResultIntent().getStringExtra(FileDialog.RESULT_PATH));
    }

    @Test
    public void backAtTheRootEnds()
    {
        // The filesystem root has no parent, so BACK there has nowhere to go and ends the activity
        // instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDialog.class).putExtra(FileDialog.START_PATH, "/");
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, intent).setup().get();
        back(dialog);
        assertTrue(dialog.isFinishing());
    }
}
