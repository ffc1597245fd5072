/*
 * Settings screen built from a preference resource. On creation it loads the shared HDPSettings
 * and, when ClientFlags.hasUserConfig is set, overrides some values once per process from an asset
 * config file. It then fills the resolution list, the audio box, the general check boxes and the
 * cursor seek bar. Each pause and each destroy reads the widgets back into numbered HDPSettings
 * slots and saves them, so at save time the widgets are the only source. The slots are 0 audio, 1
 * background run, 6 resolution, 9 auto lock, 10 Unicode input, 11 cursor size, and 12 and 13 the
 * server cursor and gesture switches.
 */
package com.huawei.ahdp.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ahdp.AboutActivity;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.ClientFlags;
import com.huawei.ahdp.utils.DeviceTypeUtils;
import com.huawei.ahdp.utils.MyCheckBoxPreference;
import com.huawei.ahdp.utils.SeekBarPreference;
import com.huawei.ctworkspace.R;

import java.io.File;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class UserIntSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
    private String tag = "PreferenceActivity";
    private PreferenceScreen aboutScreen = null;
    private PreferenceScreen helpScreen = null;
    /**
     * Holders for the widgets and their int values. They are created in onCreate, so the save
     * methods depend on onCreate having run.
     */
    private ResolutionPrefHolder resolutionPref = null;
    private AudioPrefHolder audioPref = null;
    private GeneralPrefHolder generalPref = null;
    /**
     * Static, so it lasts as long as the process: once the asset config has been applied, later
     * instances use only the saved HDPSettings values.
     */
    private static int configLoaded = 0;
    
    /**
     * Visible window size in pixels, filled in onCreateOptionsMenu.
     */
    private float screenWidth;
    private float screenHeight;
    
    /**
     * The menu and exit paddings are fractions of the action bar height; the exit side padding is
     * a fraction of the shorter screen side.
     */
    private float menuPaddingRatio = 0.183f;
    private float exitPaddingRatio = 0.05f;
    private float exitSidePaddingRatio = 0.0167f;

    /***
     * read string from asset file
     */
    private String readAssetText(String file)
    {
        // Returns an empty string when the asset cannot be opened or read; the exception is only
        // printed.
        String text = "";
        try (InputStream in = getResources().getAssets().open(file))
        {
            // The buffer is sized from available(), filled with one read, then decoded as UTF-8.
            int length = in.available();
            byte[] buffer = new byte[length];
            
            in.read(buffer);
            text = EncodingUtils.getString(buffer, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return text;
    }

    /**
     * open the about page.
     */
    static void showAbout(UserIntSettings settings)
    {
        // Starts AboutActivity without expecting a result.
        settings.startActivity(new Intent(settings, AboutActivity.class));
    }

    /**
     * open the help page, the helper layout id is used as request code.
     */
    static void showHelp(UserIntSettings settings)
    {
        // The request code is the helper layout id, which onActivityResult matches in order to
        // swallow that result.
        settings.startActivityForResult(new Intent(settings, HelperActivity.class), R.layout.helper);
    }

    /***
     * delete file or directory recursively
     */
    private void deleteRecursively(File dir)
    {
        
        // Files are deleted directly, while directories are emptied depth-first and then removed.
        // If the first delete of a file fails, control falls through to the second delete below,
        // which logs when it fails too.
        Log.i(tag, "delete file path=" + dir.getAbsolutePath());
        if (dir.exists())
        {
            if (dir.isFile())
            {
                if (dir.delete())
                {
                    return;
                }
            }
            else if (dir.isDirectory())
            {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    deleteRecursively(files[i]);
                }
            }
            if (!dir.delete())
            {
                Log.e(tag, "delete file failed");
            }
        }
        else
        {
            // A missing path is only logged.
            Log.e(tag, "delete file no exists " + dir.getAbsolutePath());
        }
    }

    /****
     * clear web cache
     */
    public final void clearWebCache()
    {
        try
        {
            // Removes the WebView databases by name. An exception is printed and the directory
            // cleanup below still runs.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Two cache folders, one under the app files dir and one under the cache dir, are each
        // removed only if present.
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");
        Log.e(tag, "appCacheDir path=" + appCacheDir.getAbsolutePath());
        
        File webviewCacheDir = 
                new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.e(tag, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
        
        if (webviewCacheDir.exists())
        {
            deleteRecursively(webviewCacheDir);
        }
        
        if (appCacheDir.exists())
        {
            deleteRecursively(appCacheDir);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Results from the help screen are ignored; all other request codes go to the
            // superclass.
            case R.layout.helper:
                break;
            
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The preferences must be inflated before the findPreference lookups below.
        addPreferencesFromResource(R.layout.session_settings);

        //for about screen
        aboutScreen = (PreferenceScreen)findPreference("About");
        aboutScreen.setOnPreferenceClickListener(new AboutClickListener(this));
        
        //for help screen
        helpScreen = (PreferenceScreen)findPreference("Help");
        helpScreen.setOnPreferenceClickListener(new HelpClickListener(this));
        
        int resolutionIndex = 0;
        
        // Loading first makes the saved values the defaults that the config file may then
        // override.
        HDPSettings.getInstance().loadSettings(this);
        resolutionIndex = HDPSettings.getInstance().getUserIntSetting(6);
        
        //initialize resolution preference
        resolutionPref = new ResolutionPrefHolder();
        resolutionPref.resolutionList = (ListPreference)findPreference(
                getString(R.string.session_resolution));

        //if config file specify, we need load resolution from config
        if (ClientFlags.hasUserConfig && configLoaded == 0)
        {
            String temp = readAssetText("UserConfigs.ini");
            String[] lines = temp.split("\r\n");
            String[] strResolution = lines[8].split("=");
            if (strResolution[1].equals("0"))
            {
                resolutionIndex = 0;
            }
            else if (strResolution[1].equals("1"))
            {
                resolutionIndex = 1;
            }
            else if (strResolution[1].equals("2"))
            {
                resolutionIndex = 2;
            }
            else
            {
                resolutionIndex = 3;
            }
        }
        
        resolutionPref.resolutionIndex = resolutionIndex;
        
        // Index 0 to 3 selects one of four resolution strings as the list value; any other index
        // falls to the last one.
        if (0 == resolutionIndex)
        {
            resolutionPref.resolutionList.setValue(getString(R.string.default_resolution));
        }
        else if (1 == resolutionIndex)
        {
            resolutionPref.resolutionList.setValue(getString(R.string.default_summary));
        }
        else if (2 == resolutionIndex)
        {
            resolutionPref.resolutionList.setValue(getString(R.string.default_resolution_bak1));
        }
        else
        {
            resolutionPref.resolutionList.setValue(getString(R.string.default_resolution_bak2));
        }
        
        resolutionPref.resolutionList.setOnPreferenceChangeListener(this);
        // The summary shows the entry that matches the value just set.
        resolutionPref.resolutionList.setSummary(resolutionPref.resolutionList.getEntry());
        
        int audioEnable = HDPSettings.getInstance().getUserIntSetting(0);
        if (ClientFlags.hasUserConfig && configLoaded == 0)
        {
            String temp = readAssetText("UserConfigs.ini");
            String[] lines = temp.split("\r\n");
            String[] strEnable = lines[0].split("=");
            if (strEnable[1].equals("Yes"))
            {
                audioEnable = 1;
            }
            else
            {
                audioEnable = 0;
            }
        }
        
        audioPref = new AudioPrefHolder();
        audioPref.audioEnable = audioEnable;
        audioPref.audioBox = (CheckBoxPreference)findPreference(getString(R.string.audio_enable));
        audioPref.audioBox.setOnPreferenceChangeListener(this);
        audioPref.audioBox.setChecked(audioEnable == 1);
        
        // The locals start at 0 and are then overwritten from saved slots 1 and 9 to 13.
        int background_run = 0;
        int bAutoLockScreen = 0;
        int bUnicodeInput = 0;
        int cursorSize = 0;
        int mouseToTouch = 0;
        int gestureToMouse = 0;
        
        HDPSettings hdpSettings = HDPSettings.getInstance();
        background_run = hdpSettings
                .getUserIntSetting(1);
        bAutoLockScreen = hdpSettings
                .getUserIntSetting(9);
        bUnicodeInput = hdpSettings
                .getUserIntSetting(10);
        cursorSize = hdpSettings
                .getUserIntSetting(11);
        mouseToTouch = hdpSettings
                .getUserIntSetting(12);
        gestureToMouse = hdpSettings
                .getUserIntSetting(13);
        
        //need load from config when specify
        if (ClientFlags.hasUserConfig && configLoaded == 0)
        {
            String temp = readAssetText("UserConfigs.ini");
            String[] lines = temp.split("\r\n");
            String[] strbackground_run = lines[1].split("=");
            String[] strCB_AutoScreenLock = lines[2].split("=");
            String[] strUnicodeInput = lines[3].split("=");
            String[] strMouseToTouch = lines[4].split("=");
            String[] strGestureToMouse = lines[5].split("=");
            
            String tempBackground_run = strbackground_run[1];
            String tempCB_AutoScreenLock = strCB_AutoScreenLock[1];
            String tempUnicodeInput = strUnicodeInput[1];
            String tempMouseToTouch = strMouseToTouch[1];
            String tempGestureToMouse = strGestureToMouse[1];
            
            if (tempBackground_run.equals("Yes"))
            {
                background_run = 1;
            }
            else
            {
                background_run = 0;
            }
            
            if (tempCB_AutoScreenLock.equals("Yes"))
            {
                bAutoLockScreen = 1;
            }
            else
            {
                bAutoLockScreen = 0;
            }
            
            if (tempUnicodeInput.equals("Yes"))
            {
                bUnicodeInput = 1;
            }
            else
            {
                bUnicodeInput = 0;
            }
            
            if (tempMouseToTouch.equals("Yes"))
            {
                mouseToTouch = 1;
            }
            else
            {
                mouseToTouch = 0;
            }
            
            if (tempGestureToMouse.equals("Yes"))
            {
                gestureToMouse = 1;
            }
            else
            {
                gestureToMouse = 0;
            }
            // Setting the flag here also skips the resolution and audio blocks above on later
            // creations, since they test the same flag.
            configLoaded = 1;
        }
        
        generalPref = new GeneralPrefHolder();
        
        // for background mode.
        generalPref.bgRun = background_run;
        // Each box gets this activity as its change listener and is checked when its value is 1.
        // The int copies in generalPref are rewritten from the boxes at save time.
        generalPref.bgRunBox = (CheckBoxPreference)findPreference(getString(R.string.bg_run_enable));
        generalPref.bgRunBox.setOnPreferenceChangeListener(this);
        generalPref.bgRunBox.setChecked(background_run == 1);
        // for auto screen lock.
        generalPref.autoLock = bAutoLockScreen;
        generalPref.autoLockBox = (MyCheckBoxPreference)findPreference(getString(R.string.auto_screen_lock));
        generalPref.autoLockBox.setOnPreferenceChangeListener(this);
        generalPref.autoLockBox.setChecked(bAutoLockScreen == 1);
        
        // for Unicode input
        generalPref.unicodeInput = bUnicodeInput;
        generalPref.unicodeBox = (CheckBoxPreference)findPreference(getString(R.string.unicode_keyboard));
        generalPref.unicodeBox.setOnPreferenceChangeListener(this);
        generalPref.unicodeBox.setChecked(bUnicodeInput == 1);
        
        generalPref.serverCursorBox = (CheckBoxPreference)findPreference(getString(R.string.server_cursor));
        generalPref.serverCursorBox.setOnPreferenceChangeListener(this);
        // The server cursor box shows slot 12 and the gesture box shows slot 13, matching
        // saveGeneralSettings.
        generalPref.serverCursorBox.setChecked(mouseToTouch == 1);
        
        generalPref.serverGestureBox = (CheckBoxPreference)findPreference(getString(R.string.server_gesture));
        generalPref.serverGestureBox.setOnPreferenceChangeListener(this);
        generalPref.serverGestureBox.setChecked(gestureToMouse == 1);
        
        generalPref.cursorSeekBar = (SeekBarPreference)findPreference(getString(R.string.cursor_a));
        // The seek bar gets no change listener here; its progress is read back in
        // saveGeneralSettings.
        generalPref.cursorSeekBar.setProgress(cursorSize);
        
        PreferenceScreen cleanWebCache =
            (PreferenceScreen)findPreference("clear_web_cache");
        cleanWebCache.setOnPreferenceClickListener(new ClearWebCacheListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Both client types inflate a custom view into the action bar and differ only in layout.
        // Showing only the custom view drops the default title.
        ActionBar actionBar = getActionBar();
        LayoutInflater mInflater = null;
        View customNav = null;
        if (LibHDP.isDefaultClient())
        {
            mInflater = getLayoutInflater();
            customNav = mInflater.inflate(R.layout.userlist_menu_ahdp, null);
            actionBar.setCustomView(customNav);
        }
        else
        {
            mInflater = getLayoutInflater();
            customNav = mInflater.inflate(R.layout.userlist_menu, null);
            actionBar.setCustomView(customNav);
        }
        
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        
        screenWidth = outRect.width();
        screenHeight = outRect.height();
        // temp ends as the shorter side of the visible frame, so sizes match in portrait and
        // landscape. For example, a 1080 by 1920 frame gives temp 1080.
        float temp = screenWidth;
        if (screenWidth > screenHeight)
        {
            temp = screenHeight;
        }
        
        RelativeLayout menuLayout = (RelativeLayout)findViewById(R.id.userlist_menu);
        // Vertical padding is 0.183 of the action bar height; for example, a 112 px bar gives 20
        // px at top and bottom.
        menuLayout.setPadding(0, (int)(actionBar.getHeight() * menuPaddingRatio), 0,
                (int)(actionBar.getHeight() * menuPaddingRatio));
        
        ImageView userMenuExit = (ImageView)findViewById(R.id.user_menu_exit);
        RelativeLayout.LayoutParams nav_param = (RelativeLayout.LayoutParams)userMenuExit.getLayoutParams();
        // The exit icon is 10 percent of temp wide on tablets and 15 percent on phones, so temp
        // 1080 gives 108 or 162 px.
        if (DeviceTypeUtils.isTablet())
        {
            nav_param.width = (int)(temp * 0.100f);
        }
        else
        {
            nav_param.width = (int)(temp * 0.150f);
        }
        userMenuExit.setLayoutParams(nav_param);
        // Side padding is 0.0167 of temp, which is 18 px for 1080. Top and bottom padding is 0.05
        // of the bar height, which is 5 px for 112.
        userMenuExit.setPadding((int)(temp * exitSidePaddingRatio),
                (int)(actionBar.getHeight() * exitPaddingRatio),
                (int)(temp * exitSidePaddingRatio),
                (int)(actionBar.getHeight() * exitPaddingRatio));
        userMenuExit.setOnTouchListener(new MenuExitTouchListener(this, userMenuExit));

        TextView userMenuText = (TextView)findViewById(R.id.user_menu_text);
        // Text size in pixels is 3 percent of temp on tablets and 3.5 percent on phones, so 1080
        // gives 32.4 or 37.8 px.
        if (DeviceTypeUtils.isTablet())
        {
            userMenuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp * 0.030f);
        }
        else
        {
            userMenuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp * 0.035f);
        }
        userMenuText.setText(R.string.Main_action_settings);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // onPause saves the same way, so a normal close writes the settings twice with the same
        // widget values.
        saveResolution();
        saveAudioSetting();
        saveGeneralSettings();
        HDPSettings.getInstance().saveSettings(this);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        saveResolution();
        saveAudioSetting();
        saveGeneralSettings();
        HDPSettings.getInstance().saveSettings(this);
        super.onPause();
    }

    /**
     * save desk resolution.
     */
    private void saveResolution()
    {
        // Maps the list value to its position in resolution_values_str; if no entry matches, the
        // index set in onCreate is kept. For example, a value equal to the array's third entry
        // stores 2.
        String tmpStr = resolutionPref.resolutionList.getValue();
        
        String[] tmpValuesStr = this.getResources().
                getStringArray(R.array.resolution_values_str);
        
        for (int i = 0; i < tmpValuesStr.length; i++)
        {
            if (tmpStr.equals(tmpValuesStr[i]))
            {
                resolutionPref.resolutionIndex = i;
                break;
            }
        }
        
        HDPSettings.getInstance().setUserIntSetting(6,
                resolutionPref.resolutionIndex);
    }

    /**
     * save audio setting.
     */
    private void saveAudioSetting()
    {
        // Checked is stored as 1 and unchecked as 0.
        audioPref.audioEnable = audioPref.audioBox.isChecked() ? 1 : 0;
        HDPSettings.getInstance().setUserIntSetting(0, audioPref.audioEnable);
    }

    /**
     * save other settings-include:background mode,auto screen lock switch, 
     * unicode input, cursor size, server cursor and gesture switches.
     */
    private void saveGeneralSettings()
    {
        HDPSettings hdpSettings = HDPSettings.getInstance();
        
        // save background mode.
        generalPref.bgRun = generalPref.bgRunBox.isChecked() ? 1 : 0;
        hdpSettings.setUserIntSetting(1, generalPref.bgRun);
        
        // save auto screen lock.
        generalPref.autoLock = generalPref.autoLockBox.isChecked() ? 1 : 0;
        hdpSettings.setUserIntSetting(9, generalPref.autoLock);
        
        // save unicode input
        generalPref.unicodeInput = generalPref.unicodeBox.isChecked() ? 1 : 0;
        hdpSettings.setUserIntSetting(10, generalPref.unicodeInput);
        
        // save cursor A size
        generalPref.cursorSize = generalPref.cursorSeekBar.getProgress();
        hdpSettings.setUserIntSetting(11, generalPref.cursorSize);
        
        // save mouse to server touch switch
        generalPref.serverCursor = generalPref.serverCursorBox.isChecked() ? 1 : 0;
        hdpSettings.setUserIntSetting(12, generalPref.serverCursor);
        
        // save mouse to server gesture switch
        generalPref.serverGesture = generalPref.serverGestureBox.isChecked() ? 1 : 0;
        hdpSettings.setUserIntSetting(13, generalPref.serverGesture);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Only list preferences need a summary update here, found by the index of the new value;
        // check boxes are read at save time. Returning true lets every change be stored.
        if (preference instanceof ListPreference)
        {
            ListPreference listPreferenceTmp = (ListPreference)preference;
            int index = listPreferenceTmp.findIndexOfValue((String)newValue);
            listPreferenceTmp.setSummary(listPreferenceTmp.getEntries()[index]);
        }
        
        return true;
    }
}
