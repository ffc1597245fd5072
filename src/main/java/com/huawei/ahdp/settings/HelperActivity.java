/*
 * onCreate wires the help page's five preferences to click listeners, and the options menu puts
 * the page title and an exit icon in a custom action bar. Sending the log runs in steps:
 * zipRequested must be set before zipLog, which builds log.zip on the calling thread. setZipResult
 * then clears the request and drops logFile on failure. Clearing the cache deletes the whole tree
 * under the app's cache directory, then dismisses the progress dialog and shows a toast.
 */
package com.huawei.ahdp.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ahdp.AboutActivity;
import com.huawei.ctworkspace.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The help page: send the log, email feedback, clear the cache, about and help. Its handler takes
 * 2001 (no mail app), 2002 (log zipped: mail it) and 2003 (zipping failed).
 */
public class HelperActivity extends PreferenceActivity
{
    /** Set when Send log asks for the zip; the zip step runs only on request. */
    static boolean zipRequested = false;

    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread.
     */
    Handler handler;
    Context context;
    /**
     * zipLog sets this file, and setZipResult resets it to null after a failed zip.
     */
    File logFile;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        handler = new HelperHandler(this);
        addPreferencesFromResource(R.layout.helper);
        findPreference("send_log").setOnPreferenceClickListener(new SendLogClickListener(this));
        findPreference("email_feedback").setOnPreferenceClickListener(new EmailClickListener(this));
        findPreference("clear_cache").setOnPreferenceClickListener(new ClearCacheClickListener(this));
        findPreference("about").setOnPreferenceClickListener(new HelperAboutClickListener(this));
        findPreference("help").setOnPreferenceClickListener(new HelperHelpClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        ActionBar actionBar = getActionBar();
        View customNav = getLayoutInflater().inflate(R.layout.userlist_menu_ahdp, null);
        actionBar.setCustomView(customNav);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ImageView exit = (ImageView) customNav.findViewById(R.id.user_menu_exit);
        exit.setOnTouchListener(new CloseTouchListener(this, exit));
        ((TextView) customNav.findViewById(R.id.user_menu_text)).setText(R.string.main_help);
        return true;
    }

    final void showProgress()
    {
        // The dialog is indeterminate and has no title. dismissProgress closes it.
        progress = ProgressDialog.show(this, null, getString(R.string.help_working), true);
    }

    final void dismissProgress()
    {
        // The field is null before the first showProgress, so calling this with no dialog shown
        // does nothing.
        if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
    }

    /**
     * Zips the Hdplog folder into FusionAccess/log.zip (ZipLogRunnable); true when the new zip is
     * there. An old zip is removed first, so a failed run leaves none.
     */
    final boolean zipLog()
    {
        if (!zipRequested)
        {
            return false;
        }
        logFile = new File(Environment.getExternalStorageDirectory() + "/FusionAccess/log.zip");
        logFile.delete();
        // run() is called directly rather than on a new thread, so the zip is finished before
        // exists() is checked.
        new ZipLogRunnable(this).run();
        return logFile.exists();
    }

    static void setZipResult(HelperActivity activity, boolean result)
    {
        // The request is used up either way, so zipLog returns false until Send log sets the flag
        // again.
        zipRequested = false;
        if (!result)
        {
            activity.logFile = null;
        }
    }

    static void clearCache(HelperActivity activity)
    {
        // listFiles gives null when the directory can't be read. Then nothing is deleted, but the
        // dialog is still dismissed and the toast still shown.
        File[] files = activity.getCacheDir().listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                deleteRecursively(file);
            }
        }
        activity.dismissProgress();
        Toast.makeText(activity, R.string.help_cache_cleared, Toast.LENGTH_SHORT).show();
    }

    private static void deleteRecursively(File file)
    {
        // Children go first because File.delete fails on a non-empty directory. For a plain file,
        // listFiles is null and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    static void sendEmail(HelperActivity activity, String keyword)
    {
        // The runnable runs on the caller's thread, not on a new one.
        new EmailFeedbackRunnable(activity, keyword).run();
    }

    static void showAbout(HelperActivity activity)
    {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    static void showHelp(HelperActivity activity)
    {
        new AlertDialog.Builder(activity).setTitle(R.string.main_help).setMessage(R.string.help_text)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private static final class HelperHandler extends Handler
    {
        private final WeakReference<HelperActivity> ref;

        HelperHandler(HelperActivity activity)
        {
            super(Looper.getMainLooper());
            // The weak reference lets a finished activity be collected; any message that arrives
            // after that is dropped at the null check below.
            ref = new WeakReference<HelperActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            HelperActivity activity = ref.get();
            if (activity == null)
            {
                return;
            }
            switch (msg.what)
            {
                case 2001:
                    Toast.makeText(activity, R.string.help_no_mail_app, Toast.LENGTH_SHORT).show();
                    break;
                case 2002:
                    // On 2002, the zipped log is mailed at once, on the main thread, with the
                    // keyword "email".
                    new EmailLogRunnable(activity, "email").run();
                    break;
                case 2003:
                    Toast.makeText(activity, R.string.help_zip_failed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
