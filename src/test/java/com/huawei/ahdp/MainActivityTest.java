/*
 * Robolectric tests of the launcher's connection list: adding and refusing entries, the row
 * buttons, encrypted storage in the userlist table, and what survives a restart. The static
 * helpers drive the add form and the row buttons, and LauncherSteps and UnlockPatternTest reuse
 * them.
 */
package com.huawei.ahdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.ahdp.utils.CryptoUtil;
import com.huawei.ctworkspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    static MainActivity launch()
    {
        // setup runs the activity through create, start and resume, so its list and menu are
        // ready.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle()
    {
        // Runs the tasks queued on the paused main looper, so the dialogs, toasts and list updates
        // a click posts have happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the form that is open and saves it; null leaves a field as it is. */
    static void saveForm(MainActivity activity, String... values)
    {
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] != null)
            {
                // As the tests use it, the field order is name, server address, user, password,
                // domain.
                activity.formFields[i].setText(values[i]);
            }
        }
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void add(MainActivity activity, String... values)
    {
        // Menu item 1 opens the form for a new connection, which saveForm then fills and saves.
        shadowOf(activity).clickMenuItem(1);
        saveForm(activity, values);
    }

    static View row(MainActivity activity, int position)
    {
        // A null convertView builds a fresh row each time, so the view shows the adapter's state
        // at the moment of the call.
        return activity.adapter.getView(position, null, activity.listView);
    }

    static void clickRowButton(MainActivity activity, int position, int buttonId)
    {
        ((View) row(activity, position).findViewById(R.id.list_right_arraw).getParent()).performClick();
        // The row is fetched again because the expanded state from the arrow tap only shows in a
        // newly built view.
        View expanded = row(activity, position);
        assertEquals(View.VISIBLE, expanded.findViewById(buttonId).getVisibility());
        expanded.findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void addedConnectionsShowTheirAddressAndAreStoredEncrypted()
    {
        MainActivity activity = launch();
        assertEquals(0, activity.adapter.getCount());
        add(activity, "office", "10.0.0.5", "alice", "secret", "corp");
        add(activity, "lab", "desk.example", "bob", "pw", "");

        assertEquals(2, activity.adapter.getCount());
        assertEquals("10.0.0.5", ((TextView) row(activity, 0).findViewById(R.id.user_list_text2)).getText().toString());
        assertEquals("lab", ((TextView) row(activity, 1).findViewById(R.id.user_list_text1)).getText().toString());

        // The table is read directly to see what is stored, not what the adapter shows.
        Cursor c = activity.database.getReadableDatabase().rawQuery("SELECT serverurl, password FROM userlist", null);
        c.moveToFirst();
        assertNotEquals("10.0.0.5", c.getString(0));
        assertNotEquals("secret", c.getString(1));
        // Decrypting gives the typed values back, so the stored fields use CryptoUtil's format and
        // key.
        assertEquals("10.0.0.5", CryptoUtil.decrypt(c.getString(0)));
        assertEquals("secret", CryptoUtil.decrypt(c.getString(1)));
        c.close();
    }

    @Test
    public void emptyServerAddressIsRefused()
    {
        MainActivity activity = launch();
        // An address of blanks counts as empty, so the input is trimmed before the check.
        add(activity, "office", "  ", "alice", "secret", "");
        assertEquals(0, activity.adapter.getCount());
        assertEquals(activity.getString(R.string.main_server_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowButtonsEditCopyAndDelete()
    {
        MainActivity activity = launch();
        add(activity, "office", "10.0.0.5", "alice", "secret", "corp");

        clickRowButton(activity, 0, R.id.btnEdit);
        assertEquals("10.0.0.5", activity.formFields[1].getText().toString());
        // Only the name and server are passed, so user, password and domain keep the values the
        // edit form loaded. The edit changes the row in place.
        saveForm(activity, "home", "192.0.2.7");
        assertEquals(1, activity.adapter.getCount());
        assertEquals("192.0.2.7", ((TextView) row(activity, 0).findViewById(R.id.user_list_text2)).getText().toString());

        clickRowButton(activity, 0, R.id.btnCopy);
        assertEquals(2, activity.adapter.getCount());
        assertEquals("home", ((TextView) row(activity, 1).findViewById(R.id.user_list_text1)).getText().toString());
        // The copy lands at position 1 and keeps the original's password, read back through the
        // database.
        assertEquals("secret", CryptoUtil.decrypt(activity.readRow(1).getAsString("password")));

        clickRowButton(activity, 0, R.id.btnDelete);
        assertEquals(1, activity.adapter.getCount());
    }

    @Test
    public void listAndKeySurviveReopening()
    {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        add(first.get(), "office", "10.0.0.5", "alice", "secret", "");
        String key = first.get().getSharedPreferences("MainActivityShared", 0).getString("ID_KIMI_STRING", null);
        assertNotNull(key);
        assertEquals(16, key.length());
        // The first activity is fully destroyed, so the second one reads the list and the key back
        // from storage.
        first.pause().stop().destroy();

        MainActivity second = launch();
        assertEquals(1, second.adapter.getCount());
        assertEquals(key, second.getSharedPreferences("MainActivityShared", 0).getString("ID_KIMI_STRING", null));
    }
}
