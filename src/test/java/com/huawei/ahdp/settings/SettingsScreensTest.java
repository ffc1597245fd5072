/*
 * Opens the settings, help, about and extend-key screens the way the user reaches them, and checks
 * that values shown match what is stored, that changes persist once a screen closes, and what each
 * action does. Most screens are opened from the launcher by openFromLauncher, which also checks
 * that the right activity is started. Clicks go straight to preference listeners and the main
 * looper is idled after them. Sending the log runs off the screen's thread, so sendLog polls in
 * real time until the progress dialog closes and a toast or a started activity shows the outcome.
 * setUp sets the static configLoaded flag before each test, so state is not carried over from
 * another test.
 */
package com.huawei.ahdp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.ahdp.AboutActivity;
import com.huawei.ahdp.MainActivity;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.SeekBarPreference;
import com.huawei.ctworkspace.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest
{
    private MainActivity launcher;

    @Before
    public void setUp()
    {
        // Set to 1 so the screens show stored settings; configFileSetsValuesOnFirstOpenOnly puts 0
        // back to see the first-open values from the config file.
        ReflectionHelpers.setStaticField(UserIntSettings.class, "configLoaded", 1);
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the screen that the launcher's menu item starts. */
    private <T extends Activity> ActivityController<T> openFromLauncher(int menuItem, Class<T> cls)
    {
        // Clicking the menu item only records an intent; building the activity from that intent
        // opens it as the launcher would.
        shadowOf(launcher).clickMenuItem(menuItem);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void click(Preference preference)
    {
        // Calls the listener directly, then idles so work it posted to the main looper runs.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        ShadowLooper.idleMainLooper();
    }

    /** Send log: the progress shows while the log is zipped off the screen's thread, then a toast or the mail. */
    private static void sendLog(HelperActivity helper) throws InterruptedException
    {
        // The count taken before the click tells whether a new toast appeared.
        int toasts = ShadowToast.shownToastCount();
        Preference preference = helper.findPreference("send_log");
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("the progress shows while the log is zipped", progress.isShowing());
        long end = System.currentTimeMillis() + 5000;
        // The loop waits for the dialog to close and for either a new toast or a started activity,
        // up to 5 s, idling so the results posted back get run.
        while ((progress.isShowing() || (ShadowToast.shownToastCount() == toasts
                && shadowOf(helper).peekNextStartedActivity() == null)) && System.currentTimeMillis() < end)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isShowing());
    }

    private static void touch(View view, int action)
    {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    private static boolean checked(UserIntSettings settings, int key)
    {
        // Keys are string resources, so the preference is found by the resolved text.
        return ((CheckBoxPreference) settings.findPreference(settings.getString(key))).isChecked();
    }

    @Test
    public void settingsShowStoredValuesAndKeepChanges()
    {
        // Stored value 3 shows as 1920x1080; after choosing 1280x720 the same key holds 2.
        HDPSettings.getInstance().setUserIntSetting(6, 3);
        HDPSettings.getInstance().saveSettings(launcher);
        ActivityController<UserIntSettings> controller = openFromLauncher(2, UserIntSettings.class);
        UserIntSettings settings = controller.get();
        ListPreference resolution = (ListPreference) settings.findPreference(settings.getString(R.string.session_resolution));
        assertEquals("1920x1080", resolution.getValue());
        assertTrue(checked(settings, R.string.audio_enable));
        assertFalse(checked(settings, R.string.unicode_keyboard));

        // onPreferenceChange only approves the value, and setValue stores it in the preference.
        assertTrue(settings.onPreferenceChange(resolution, "1280x720"));
        resolution.setValue("1280x720");
        assertEquals("1280x720", resolution.getSummary().toString());
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.audio_enable))).setChecked(false);
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.unicode_keyboard))).setChecked(true);
        SeekBarPreference cursor = (SeekBarPreference) settings.findPreference(settings.getString(R.string.cursor_a));
        ((SeekBar) cursor.getView(null, settings.getListView()).findViewById(android.R.id.progress)).setProgress(70);
        // Closing the screen is what writes its values to HDPSettings.
        controller.pause().stop().destroy();

        HDPSettings hdp = HDPSettings.getInstance();
        assertEquals(2, hdp.getUserIntSetting(6));
        assertEquals(0, hdp.getUserIntSetting(0));
        assertEquals(1, hdp.getUserIntSetting(10));
        assertEquals(70, hdp.getUserIntSetting(11));

        // Only the in-memory value changes. The reopened screen still shows the box checked,
        // because it reads what was stored when the first screen closed.
        hdp.setUserIntSetting(10, 0);
        UserIntSettings reopened = openFromLauncher(2, UserIntSettings.class).get();
        assertEquals("1280x720", ((ListPreference) reopened.findPreference(reopened.getString(R.string.session_resolution))).getValue());
        assertFalse(checked(reopened, R.string.audio_enable));
        assertTrue(checked(reopened, R.string.unicode_keyboard));
        assertEquals(70, ((SeekBarPreference) reopened.findPreference(reopened.getString(R.string.cursor_a))).getProgress());
    }

    @Test
    public void configFileSetsValuesOnFirstOpenOnly()
    {
        // With 0 the first open applies the config file: background running on and 1280x720.
        ReflectionHelpers.setStaticField(UserIntSettings.class, "configLoaded", 0);
        ActivityController<UserIntSettings> first = openFromLauncher(2, UserIntSettings.class);
        assertTrue(checked(first.get(), R.string.bg_run_enable));
        assertEquals("1280x720", ((ListPreference) first.get().findPreference(first.get().getString(R.string.session_resolution))).getValue());
        ((CheckBoxPreference) first.get().findPreference(first.get().getString(R.string.bg_run_enable))).setChecked(false);
        first.pause().stop().destroy();

        UserIntSettings second = openFromLauncher(2, UserIntSettings.class).get();
        // Once the config has been applied, a second open keeps the user's unchecked box, and key
        // 1 stays 0.
        assertFalse(checked(second, R.string.bg_run_enable));
        assertEquals(0, HDPSettings.getInstance().getUserIntSetting(1));
    }

    @Test
    public void settingsClearWebCacheShowAboutHelpAndExit() throws IOException
    {
        UserIntSettings settings = openFromLauncher(2, UserIntSettings.class).get();
        // Files under cache/webviewCache and files/webcache; clearing removes both folders, not
        // just their files.
        File webviewCache = new File(settings.getCacheDir(), "webviewCache/page");
        File appCache = new File(settings.getFilesDir(), "webcache/data");
        webviewCache.getParentFile().mkdirs();
        appCache.getParentFile().mkdirs();
        webviewCache.createNewFile();
        appCache.createNewFile();
        click(settings.findPreference("clear_web_cache"));
        assertFalse(webviewCache.getParentFile().exists());
        assertFalse(appCache.getParentFile().exists());

        click(settings.findPreference("About"));
        Intent about = shadowOf(settings).getNextStartedActivity();
        android.view.ViewGroup content = (android.view.ViewGroup) Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(android.R.id.content);
        // The About screen's first content child shows the app version.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("1.9.9"));

        click(settings.findPreference("Help"));
        assertEquals(HelperActivity.class.getName(), shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Passing null builds the screen's own exit view; touching down then up on it finishes the
        // screen.
        settings.onCreateOptionsMenu(null);
        View exit = settings.findViewById(R.id.user_menu_exit);
        touch(exit, MotionEvent.ACTION_DOWN);
        touch(exit, MotionEvent.ACTION_UP);
        assertTrue(settings.isFinishing());
    }

    /**
     * Registers an app for sending octet-stream data, so the mail chooser finds this package or
     * finds no mail app.
     */
    private void installApp(String packageName)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Compose";
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/octet-stream"), info);
    }

    @Test
    public void helpPageSendsLogAndFeedbackByMail() throws Exception
    {
        installApp("com.android.email");
        // A log file in the Hdplog folder is what gets zipped.
        File log = new File(Environment.getExternalStorageDirectory(), "Hdplog/session.log");
        log.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(log))
        {
            out.write("connected".getBytes());
        }
        HelperActivity helper = openFromLauncher(3, HelperActivity.class).get();
        sendLog(helper);

        // The zip lands in the FusionAccess folder, and its first entry keeps the log's name.
        File zip = new File(Environment.getExternalStorageDirectory(), "FusionAccess/log.zip");
        try (ZipFile zipFile = new ZipFile(zip))
        {
            assertEquals("session.log", zipFile.entries().nextElement().getName());
        }
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(helper).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.email", mail.getPackage());
        assertEquals(Arrays.asList("support@mail.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(helper.getString(R.string.email_log_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(helper.getString(R.string.email_log_content)));
        assertEquals(zip.getAbsolutePath(), ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        click(helper.findPreference("email_feedback"));
        Intent feedback = shadowOf(helper).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(helper.getString(R.string.email_feedback_title), feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        // Feedback mail carries no attachment, and its body lists the device type and ends with
        // the app version line.
        assertNull(feedback.getParcelableExtra(Intent.EXTRA_STREAM));
        String body = feedback.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("\nDevice type: Android\n") && body.endsWith("\nApp version: 1.9.9"));

        LibHDP.setClientType(LibHDP.CLIENT_TYPE_TELECOM);
        click(helper.findPreference("email_feedback"));
        // Put back right after the click and before the asserts, so the static client type does
        // not leak into other tests if one fails.
        ReflectionHelpers.setStaticField(LibHDP.class, "clientType", LibHDP.CLIENT_TYPE_DEFAULT);
        feedback = shadowOf(helper).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback on China Telecom client", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please describe your feedback on China Telecom here:\n"));
    }

    @Test
    public void helpPageReportsNoMailAppFailedZipAndClearsCache() throws Exception
    {
        // Only a non-mail app is installed, so sending gives the no-mail-app toast.
        installApp("com.example.notes");
        new File(Environment.getExternalStorageDirectory(), "Hdplog").mkdirs();
        HelperActivity helper = openFromLauncher(3, HelperActivity.class).get();
        sendLog(helper);
        assertEquals(helper.getString(R.string.help_no_mail_app), ShadowToast.getTextOfLatestToast());

        // The folder is empty, so delete succeeds; with no log folder the zip fails and no zip
        // file is left behind.
        new File(Environment.getExternalStorageDirectory(), "Hdplog").delete();
        sendLog(helper);
        assertEquals(helper.getString(R.string.help_zip_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "FusionAccess/log.zip").exists());

        File cached = new File(helper.getCacheDir(), "images/a.png");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        click(helper.findPreference("clear_cache"));
        // Clearing the cache empties the cache folder completely, including subfolders.
        assertEquals(0, helper.getCacheDir().listFiles().length);

        helper.onCreateOptionsMenu(null);
        View close = helper.findViewById(R.id.user_menu_exit);
        touch(close, MotionEvent.ACTION_DOWN);
        touch(close, MotionEvent.ACTION_UP);
        assertTrue(helper.isFinishing());
    }

    @Test
    public void extendKeyChoiceIsKept()
    {
        ActivityController<ExtendKeySettings> controller = Robolectric.buildActivity(ExtendKeySettings.class).setup();
        ExtendKeySettings keys = controller.get();
        // The list has 31 keys, and row 20 is F5.
        assertEquals(31, keys.listView.getAdapter().getCount());
        View f5 = keys.listView.getAdapter().getView(20, null, keys.listView);
        assertEquals("F5", ((TextView) f5.findViewById(R.id.settings_extendkey_cell_title)).getText().toString());
        ((CellViewHolder) f5.getTag()).checkBox.setChecked(true);
        View alt = keys.listView.getAdapter().getView(2, null, keys.listView);
        ((CellViewHolder) alt.getTag()).checkBox.setChecked(false);
        controller.pause().stop().destroy();

        // The in-memory list is emptied, so the reopened screen must load the choices that were
        // stored when the first screen closed.
        HDPSettings.getInstance().extendKeyList.clear();
        ExtendKeySettings reopened = Robolectric.buildActivity(ExtendKeySettings.class).setup().get();
        assertTrue(HDPSettings.getInstance().extendKeyList.contains(20));
        assertFalse(HDPSettings.getInstance().extendKeyList.contains(2));
        assertTrue(((CellViewHolder) reopened.listView.getAdapter().getView(20, null, reopened.listView).getTag())
                .checkBox.isChecked());
    }
}
