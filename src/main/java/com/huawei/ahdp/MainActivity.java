/*
 * Lists the saved remote-desktop connections from the userlist table and opens a session for a
 * tapped row, decrypting the server address and password into the SessionActivity intent. The
 * options menu opens a dialog form whose fields map index for index onto COLUMNS; saving encrypts
 * fields 1 and 3 and then inserts a row or updates one by _id. Row buttons in UserListAdapter post
 * messages to RowHandler, which edits, copies or deletes by list position. The pattern screen
 * works on one row, whose _id is kept in patternRowId across recreation, and its result is written
 * back to that row. Each write to the table is followed by refreshList, which reopens the cursor
 * and rebuilds the adapter.
 */
package com.huawei.ahdp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.huawei.ahdp.patternlock.LockPatternActivity;
import com.huawei.ahdp.session.SessionActivity;
import com.huawei.ahdp.settings.HelperActivity;
import com.huawei.ahdp.settings.UserIntSettings;
import com.huawei.ahdp.utils.ClientFlags;
import com.huawei.ahdp.utils.CryptoUtil;
import com.huawei.ahdp.utils.PasswordConverter;
import com.huawei.ahdp.utils.UserListAdapter;
import com.huawei.ahdp.wi.PasswordUtil;
import com.huawei.ctworkspace.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Launcher: the saved connections, kept in the SQLite table userlist. The server address and the
 * password are stored encrypted through CryptoUtil.
 */
public class MainActivity extends Activity
{
    /**
     * Table name, also used in the CREATE TABLE statement of UserDatabase.
     */
    static final String TABLE = "userlist";
    /** Form fields, in the order of FORM_LABELS; the server address and the password are encrypted. */
    static final String[] COLUMNS = {"name", "serverurl", "username", "password", "domain"};
    /**
     * Hints of the form fields, matched to COLUMNS by index; showForm indexes both arrays with one
     * loop counter, so they must have the same length.
     */
    private static final int[] FORM_LABELS = {R.string.main_name, R.string.main_server, R.string.main_user,
            R.string.main_password, R.string.main_domain};
    /**
     * Item ids of the options menu, dispatched in onOptionsItemSelected.
     */
    private static final int MENU_ADD = 1;
    private static final int MENU_SETTINGS = 2;
    private static final int MENU_HELP = 3;
    /**
     * Request code that onActivityResult checks before it reads a pattern result.
     */
    private static final int REQUEST_PATTERN = 1;

    /**
     * Opened in onCreate and closed in onDestroy; every query and write goes through it.
     */
    SQLiteOpenHelper database;
    ListView listView;
    UserListAdapter adapter;
    /**
     * The cursor behind the current adapter. readRow maps list positions through it, so it must be
     * the cursor the list is showing.
     */
    Cursor cursor;
    /**
     * The fields of the form built last; showForm replaces the array each time and saveForm reads
     * it.
     */
    EditText[] formFields;
    /** The connection whose unlock pattern the pattern screen is setting. */
    long patternRowId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // The pattern screen may still be up for this connection.
            patternRowId = savedInstanceState.getLong("patternRowId");
        }
        // Runs on every create but writes only when no key is stored yet.
        storeKey();
        try
        {
            // True only when the root of the APK's assets lists UserConfigs.ini; a failed listing
            // logs and leaves the flag unchanged.
            ClientFlags.hasUserConfig = Arrays.asList(getAssets().list("")).contains("UserConfigs.ini");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        database = new UserDatabase(this);
        listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The list position, not the row id, selects the row; readRow moves the cursor to
                // that position.
                openSession(readRow(position));
            }
        });
        setContentView(listView);
        // The handler is passed through a static setter. RowHandler holds this activity only
        // weakly, so a message that arrives after the activity is gone is dropped.
        UserListAdapter.setHandler(new RowHandler(this));
        // Builds the first cursor, so it must run after the database and listView exist.
        refreshList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that a pattern result arriving after recreation still updates the same row.
        outState.putLong("patternRowId", patternRowId);
    }

    @Override
    protected void onDestroy()
    {
        // Set by the refreshList call in onCreate, so it is not null here.
        cursor.close();
        database.close();
        super.onDestroy();
    }

    /**
     * The first start stores the 16-character key that the pattern screen and LibHDP.decryptOld
     * read.
     */
    private void storeKey()
    {
        SharedPreferences prefs = getSharedPreferences("MainActivityShared", MODE_PRIVATE);
        // Only a missing value is written, so the stored key stays the same across starts; if the
        // write fails, the error is logged and the next start tries again.
        if (prefs.getString("ID_KIMI_STRING", null) == null)
        {
            try
            {
                // The salt bytes are stored as a hex string.
                prefs.edit().putString("ID_KIMI_STRING", PasswordUtil.bytesToHexString(PasswordUtil.getSalt())).apply();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new adapter each time, since UserListAdapter sizes its row states from the cursor it is
     * built with.
     */
    final void refreshList()
    {
        if (cursor != null)
        {
            // The old cursor is closed before the new query replaces it; on the first call it is
            // still null.
            cursor.close();
        }
        // Reads all columns ordered by _id, so list positions follow the order in which rows were
        // inserted.
        cursor = database.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        adapter = new UserListAdapter(this, R.layout.userlist_list, cursor, new String[] {"name", "serverurl"},
                new int[] {R.id.user_list_text1, R.id.user_list_text2});
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Gives the adapter the screen size in pixels.
        adapter.setScale(metrics.widthPixels, metrics.heightPixels);
        listView.setAdapter(adapter);
    }

    /** The stored row at a list position, as it is in the table. */
    final ContentValues readRow(int position)
    {
        ContentValues values = new ContentValues();
        // The return value of moveToPosition is not checked, so the position must lie within the
        // cursor's count.
        cursor.moveToPosition(position);
        // Copies every column, including _id, rememberpattern and pattern; serverurl and password
        // stay encrypted.
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return values;
    }

    /** Opens the remote desktop of a saved connection. */
    final void openSession(ContentValues row)
    {
        Intent intent = new Intent(this, SessionActivity.class);
        // The server address and the password are decrypted here; username and domain are stored
        // as plain text.
        intent.putExtra(SessionActivity.EXTRA_SERVER, CryptoUtil.decrypt(row.getAsString("serverurl")));
        intent.putExtra(SessionActivity.EXTRA_USER, row.getAsString("username"));
        intent.putExtra(SessionActivity.EXTRA_PASSWORD, CryptoUtil.decrypt(row.getAsString("password")));
        intent.putExtra(SessionActivity.EXTRA_DOMAIN, row.getAsString("domain"));
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Add is always in the action bar; settings and help appear there only when there is room.
        menu.add(0, MENU_ADD, 0, R.string.main_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_SETTINGS, 0, R.string.Main_action_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_HELP, 0, R.string.main_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case MENU_ADD:
                // A null row makes the form an empty add form.
                showForm(null);
                return true;
            case MENU_SETTINGS:
                startActivity(new Intent(this, UserIntSettings.class));
                return true;
            case MENU_HELP:
                startActivity(new Intent(this, HelperActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The add and edit form; row is null to add a connection.
     */
    final void showForm(final ContentValues row)
    {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        formFields = new EditText[COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++)
        {
            formFields[i] = new EditText(this);
            formFields[i].setHint(FORM_LABELS[i]);
            formFields[i].setSingleLine();
            if (row != null)
            {
                String value = row.getAsString(COLUMNS[i]);
                // Indices 1 and 3 are serverurl and password, the two encrypted columns; the other
                // fields show the stored text.
                formFields[i].setText(i == 1 || i == 3 ? CryptoUtil.decrypt(value) : value);
            }
            layout.addView(formFields[i]);
        }
        // Masks the password field.
        formFields[3].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The pattern button appears only for an existing row, because the pattern is stored on
        // that row's _id.
        if (row != null)
        {
            builder.setNeutralButton(R.string.main_pattern, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startPattern(row);
                }
            });
        }
        builder
                .setView(layout)
                .setPositiveButton(R.string.main_save, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // -1 tells saveForm to insert; an edited row passes its _id so saveForm
                        // updates it.
                        saveForm(row == null ? -1 : row.getAsLong("_id"));
                    }
                })
                .setNegativeButton(R.string.main_cancel, null)
                .show();
    }

    /**
     * An empty server address is refused with a toast and nothing is written. Otherwise each field
     * is trimmed, indices 1 and 3 are encrypted, and the row is inserted when id is negative or
     * updated by _id. The values hold only the form columns, so an update keeps the row's pattern
     * and rememberpattern.
     */
    private void saveForm(long id)
    {
        if (formFields[1].getText().toString().trim().isEmpty())
        {
            Toast.makeText(this, R.string.main_server_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++)
        {
            String text = formFields[i].getText().toString().trim();
            values.put(COLUMNS[i], i == 1 || i == 3 ? CryptoUtil.encrypt(text) : text);
        }
        SQLiteDatabase db = database.getWritableDatabase();
        if (id < 0)
        {
            db.insert(TABLE, null, values);
        }
        else
        {
            db.update(TABLE, values, "_id = ?", new String[] {String.valueOf(id)});
        }
        refreshList();
    }

    /**
     * Opens the pattern screen: create when the connection has no pattern, else modify or clear
     * as the user picks.
     */
    final void startPattern(final ContentValues row)
    {
        // A null pattern column means no pattern is set yet, so mode 0, create, opens directly.
        if (row.getAsString("pattern") == null)
        {
            openPattern(row, 0);
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.main_pattern)
                .setItems(new CharSequence[] {getString(R.string.main_pattern_modify), getString(R.string.main_pattern_clear)},
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Item 0, modify, becomes mode 1 and item 1, clear, becomes mode
                                // 2, in the order of PatternMode.
                                openPattern(row, which + 1);
                            }
                        })
                .show();
    }

    private void openPattern(ContentValues row, int mode)
    {
        // Recorded before the screen opens, because onActivityResult uses it to pick the row to
        // update.
        patternRowId = row.getAsLong("_id");
        Intent intent = new Intent(this, LockPatternActivity.class);
        intent.putExtra("PatternMode", mode);
        // The stored password is decrypted and then passed through PasswordConverter before it
        // goes to the pattern screen.
        intent.putExtra("OUTPUT_ID_USER_PASSWORD", PasswordConverter.convert(CryptoUtil.decrypt(row.getAsString("password"))));
        // The column defaults to 0, so a row inserted without it still yields a number here.
        intent.putExtra("OUTPUT_ID_USER_REMEBER_PATTERN", row.getAsInteger("rememberpattern").intValue());
        intent.putExtra("OUTPUT_ID_USER_PATTERN", row.getAsString("pattern"));
        startActivityForResult(intent, REQUEST_PATTERN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other requests, and results other than RESULT_OK, change nothing.
        if (requestCode != REQUEST_PATTERN || resultCode != RESULT_OK)
        {
            return;
        }
        // The create bundle is tried first and then the clear bundle; both are read for the same
        // two keys.
        Bundle result = data.getBundleExtra("PATTERN_BACK_BUNDLE_CREATE");
        if (result == null)
        {
            result = data.getBundleExtra("PATTERN_BACK_BUNDLE_CLEAR");
        }
        ContentValues values = new ContentValues();
        values.put("rememberpattern", result.getInt("OUTPUT_ID_USER_REMEBER_PATTERN"));
        values.put("pattern", result.getString("OUTPUT_ID_USER_PATTERN"));
        // The row is chosen by the _id recorded in openPattern, not by a list position.
        database.getWritableDatabase().update(TABLE, values, "_id = ?", new String[] {String.valueOf(patternRowId)});
        refreshList();
    }

    /**
     * The row buttons of UserListAdapter: 1 edit, 2 copy, 3 delete the row at arg1.
     */
    private static final class RowHandler extends Handler
    {
        /**
         * A weak reference, so a queued message does not keep a finished activity alive.
         */
        private final WeakReference<MainActivity> ref;

        RowHandler(MainActivity activity)
        {
            // Bound to the main looper, so handleMessage runs on the UI thread, where the cursor
            // and the dialogs are used.
            super(Looper.getMainLooper());
            ref = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MainActivity activity = ref.get();
            if (activity == null)
            {
                return;
            }
            // arg1 is the list position; the row is read before the switch, so this happens for
            // every message, unknown ones included.
            ContentValues row = activity.readRow(msg.arg1);
            SQLiteDatabase db = activity.database.getWritableDatabase();
            switch (msg.what)
            {
                case 1:
                    // Editing returns without a refresh; saveForm refreshes once the form is
                    // saved.
                    activity.showForm(row);
                    return;
                case 2:
                    // Without _id the insert gets a new id; every other column is copied as
                    // stored, including the encrypted ones and the pattern.
                    row.remove("_id");
                    db.insert(TABLE, null, row);
                    break;
                case 3:
                    // Deletes by the row's own _id, read from the cursor at that position.
                    db.delete(TABLE, "_id = ?", new String[] {row.getAsString("_id")});
                    break;
                default:
                    // Unknown message codes change nothing and skip the refresh.
                    return;
            }
            activity.refreshList();
        }
    }

    /**
     * Opens userlist.db at version 1; onUpgrade does nothing.
     */
    private static final class UserDatabase extends SQLiteOpenHelper
    {
        UserDatabase(Activity activity)
        {
            super(activity, "userlist.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // AUTOINCREMENT keeps SQLite from reusing a deleted row's id, so an _id held in
            // patternRowId cannot come to name a newer row.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, serverurl TEXT,"
                    + " username TEXT, password TEXT, domain TEXT, rememberpattern INTEGER DEFAULT 0, pattern TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
}
