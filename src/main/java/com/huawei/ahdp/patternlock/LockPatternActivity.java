/*
 * Lets the user create, change or remove an unlock pattern; the integer extra "PatternMode" picks
 * the flow (0 create, 1 modify, 2 clear). Drawn patterns come from the view to a listener built
 * with this activity and are handled by static helpers that take the activity as an argument.
 * Patterns are compared as serialized strings encrypted with a key kept in shared preferences,
 * against the encrypted pattern passed in "OUTPUT_ID_USER_PATTERN". Creating needs two matching
 * drawings; modifying and clearing first check the old pattern, with three tries before a password
 * dialog opens. Results return to the caller as a bundle inside the result intent.
 */
package com.huawei.ahdp.patternlock;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pattern.lock.util.PatternSerializer;
import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.utils.PasswordConverter;
import com.huawei.ahdp.wi.PasswordUtil;
import com.huawei.ctworkspace.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

 public class LockPatternActivity extends BaseActivity
 {
     String  inputPassword = null;
     /**
      * 1 after a pattern is saved and 0 after it is cleared; sent back under
      * "OUTPUT_ID_USER_REMEBER_PATTERN".
      */
     int rememberPattern = 0;
     /**
      * Encrypted form of the stored pattern; the verify helpers compare new drawings against it,
      * and it is replaced on a successful creation.
      */
     String savedPatternString = null;
     String lastPattern = null;
     /**
      * Old-pattern tries left; set to 3 by setupLayout and again after the third failure.
      */
     int remainingAttempts;
     /**
      * These three ratios scale the custom action bar's padding, two by the bar's height and the
      * horizontal one by the screen width.
      */
     private float  menuVerticalPaddingRatio = 0.183f;
     private float  menuIconPaddingRatio = 0.05f;
     private float  menuHorizontalPaddingRatio = 0.0167f;
     /**
      * True between the first and second drawing while creating a pattern.
      */
     boolean isConfirming = false;
     /**
      * The PatternMode class name serves as the key of the serializable extra read in onCreate.
      */
     private static String patternTypeExtraKey = null;
     static
     {
         patternTypeExtraKey = PatternMode.class.getName();
     }
    
     LockPatternView lockPatternView;
     List<PatternCell> savedPattern;
     TextView infoText;
     /**
      * Raw flow number from the extras; it also decides whether the enter-password link is shown.
      */
     private int mode = 0;
     private float screenWidth;
     TextView enterPasswordView;
     PatternMode patternMode;
     AlertDialog passwordDialog;
    
     private final PatternListener lockPatternListener =
         new ActivityPatternListener(this);

     /**
      * Returns null when no key is stored and salt generation fails. Callers encrypt both patterns
      * and compare the strings, so both must use the same stored key.
      */
     private String encryptPattern(List<PatternCell> pattern)
     {
         String plainData = PatternSerializer.patternToString(pattern);
         SharedPreferences sharedpreferencedata = getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE);
         String key = sharedpreferencedata.getString("ID_KIMI_STRING", null);
         // Fall back to a generated salt when no valid stored key exists
         if( (null == key) || (16 != key.length() ) )
         {
             byte[] aeskey = null;
             try
             {
                 aeskey = PasswordUtil.getSalt();
             } catch (Exception e) 
                {
                 e.printStackTrace();
                }
            if( null == aeskey)
            {
                return null;
            }
            key = PasswordUtil.bytesToHexString(aeskey);
            // apply writes to disk later, but the in-memory preferences change at once, so the
            // next encryptPattern call reads this same key.
            sharedpreferencedata.edit().putString("ID_KIMI_STRING", key).apply();
         }
    
         return PasswordUtil.encryptAes(plainData,key);
     }
    
     /**
      * Rebuilds the content view, both on creation and on every configuration change. The drawn
      * pattern and display mode are read from the old view first and put on the new one, and the
      * try counter is reset to 3 each time.
      */
     private void setupLayout()
     {
         DisplayMode  displayMode = null;
         List<PatternCell> currentUserPattern = null;
         remainingAttempts = 3;
    
         // Read before setContentView replaces the view, which would lose this state.
         if (lockPatternView != null)
         {
             displayMode = lockPatternView.getDisplayMode();
         }
    
         if (lockPatternView != null)
         {
             currentUserPattern = lockPatternView.getPattern();
         }
    
         setContentView(R.layout.alp_lock_pattern_activity);

         Rect rect = new Rect ();
         if (null != rect)
         {
             Window mywindow = getWindow();
             View myview = mywindow.getDecorView();
    
             myview.getWindowVisibleDisplayFrame(rect);
             // Sizes follow the visible frame width: at 1080 px the hint gets a 216 px top margin
             // and 43.2 px text, and the pattern view a 54 px top margin.
             screenWidth = rect.width();
             infoText = (TextView) findViewById(R.id.alp_lpa_text_info);
    
             if (infoText != null)
             {
                 LinearLayout.LayoutParams infolayoutParams =
                     new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                             LinearLayout.LayoutParams.WRAP_CONTENT);
    
                 infolayoutParams.topMargin = (int) (0.2f * screenWidth);
                 infolayoutParams.gravity = Gravity.CENTER;
                 infoText.setLayoutParams(infolayoutParams);
                 infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.04f * screenWidth);
             }
    
             lockPatternView = (LockPatternView) findViewById(R.id.alp_lpa_lockPattern);
    
             if (lockPatternView != null)
             {
                 LinearLayout.LayoutParams patternlayoutParams =
                     new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                             LinearLayout.LayoutParams.WRAP_CONTENT);
    
                 patternlayoutParams.topMargin = (int) (0.05f * screenWidth);
                 lockPatternView.setLayoutParams(patternlayoutParams);
             }
    
             boolean enableHaptic = false;
    
             // Uses the system haptic setting; any error reading it leaves feedback off.
             try
             {
                 enableHaptic = (Settings.System.getInt(getContentResolver(),
                             Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0);
             } catch (Throwable t)
             {
    
             }
    
             lockPatternView.setTactileFeedbackEnabled(enableHaptic);
             lockPatternView.setOnPatternListener(lockPatternListener);
    
             if ((null != currentUserPattern) && (null != displayMode))
             {
                 lockPatternView.setPattern(displayMode,currentUserPattern);
             }
    
             updateHint(patternMode);
             // Cancelled stays the result unless a flow later finishes with RESULT_OK.
             setResult(RESULT_CANCELED);
         }
     }

     /**
      * Drawings with fewer than four cells are rejected and isConfirming is left as it was. A
      * valid first drawing is copied and the user is asked to draw again. The second is checked
      * against the copy by encrypting both.
      */
     static void onNewPatternDrawn(LockPatternActivity activity, List<PatternCell> pattern)
     {
         if (pattern.size() < 4)
         {
             activity.lockPatternView.setDisplayMode(DisplayMode.Wrong);
             activity.infoText.setText(R.string.alp_msg_connect_4dots);
         }
         else if (!activity.isConfirming)
         {
             // First drawing: remember it and ask the user to draw it again
             activity.isConfirming = true;
             activity.savedPattern = new ArrayList<>();
             activity.savedPattern.addAll(pattern);
             activity.infoText.setText(R.string.alp_msg_redraw_pattern_to_confirm);
             activity.lockPatternView.clearPattern();
         }
         else
         {
             // Cleared before comparing, so after a mismatch the next drawing counts as a new
             // first drawing.
             activity.isConfirming = false;
             if (activity.encryptPattern(activity.savedPattern).equals(activity.encryptPattern(pattern)))
             {
                 Toast.makeText(activity, R.string.alp_pattern_success, Toast.LENGTH_LONG).show();
                 activity.rememberPattern = 1;
                 // The encrypted form returned to the caller is the one stored and later compared
                 // by the verify helpers.
                 activity.savedPatternString = activity.encryptPattern(activity.savedPattern);

                 Bundle outputBundle = new Bundle();
                 Intent resultIntent = new Intent();
                 outputBundle.putInt("OUTPUT_ID_USER_REMEBER_PATTERN", activity.rememberPattern);
                 outputBundle.putString("OUTPUT_ID_USER_PATTERN", activity.savedPatternString);
                 resultIntent.putExtra("PATTERN_BACK_BUNDLE_CREATE", outputBundle);
                 activity.setResult(RESULT_OK, resultIntent);
                 activity.finish();
             }
             else
             {
                 activity.lockPatternView.setDisplayMode(DisplayMode.Wrong);
                 activity.infoText.setText(R.string.alp_msg_redraw_pattern_error);
                 activity.lockPatternView.clearPattern();
             }
         }
     }

     /**
      * Always opens the dialog with the plain enter-password title.
      */
     static void openPasswordDialog(LockPatternActivity activity, boolean showThreeTimesRetry)
     {
         activity.showPasswordDialog(false);
     }
    
     /**
      * Modify and clear both start by asking for the old pattern; any other mode leaves the hint
      * text unchanged.
      */
     private void updateHint(PatternMode patternMode)
     {
         switch (patternMode)
         {
           case CreatePattern:
               infoText.setText(R.string.alp_msg_draw_an_unlock_pattern);
               break;
    
           case ClearPattern:
               infoText.setText(R.string.alp_msg_draw_old_pattern);
               break;
    
           case ModifyPattern:
               infoText.setText(R.string.alp_msg_draw_old_pattern);
               break;
    
           default:
               break;
         }
    
     }

     /**
      * The dialog cannot be closed by touching outside it; its buttons use custom touch listeners
      * that are given this activity.
      */
     private void showPasswordDialog(boolean showThreeTimesRetry)
     {
         View view = LayoutInflater.from(this).inflate(R.layout.pattern_enter_password,null);
         final EditText pwdEdt = (EditText) view.findViewById(R.id.password);
         final Button confirmButton = (Button)view.findViewById(R.id.confirm);
         final Button cancelButton = (Button)view.findViewById(R.id.cancel);
         int titleId = showThreeTimesRetry ? R.string.alp_msg_enter_password_three_times : R.string.alp_msg_enter_password;
    
         AlertDialog.Builder  builder = new AlertDialog.Builder(this);
         builder.setTitle(titleId);
         builder.setView(view);
         passwordDialog = builder.show();
         passwordDialog.setCanceledOnTouchOutside(false);
    
         confirmButton.setOnTouchListener(new ConfirmTouchListener(this,confirmButton,pwdEdt));
         cancelButton.setOnTouchListener(new CancelTouchListener(this,cancelButton));
    
         // The title view is found by the platform's "alertTitle" id and coloured black.
         int alertTitleId = this.getResources().getIdentifier("alertTitle", "id", "android");
         TextView dialogTitle = (TextView)passwordDialog.findViewById(  alertTitleId );
         dialogTitle.setTextColor(Color.parseColor("#000000"));
     }

     static String convertPassword(LockPatternActivity activity, String password)
     {
         return PasswordConverter.convert(password);
     }

     /**
      * Sends back a cleared state: flag 0 and a null pattern string under the
      * "PATTERN_BACK_BUNDLE_CLEAR" key, then closes.
      */
     final void clearPattern()
     {
    
         rememberPattern = 0;
         savedPatternString = null;
         Toast.makeText(this,R.string.alp_msg_pattern_clear,Toast.LENGTH_LONG).show();
    
         Bundle outputBundle = new Bundle();
         Intent resultIntent = new Intent();
         outputBundle.putInt("OUTPUT_ID_USER_REMEBER_PATTERN", rememberPattern);
         outputBundle.putString("OUTPUT_ID_USER_PATTERN", savedPatternString);
         resultIntent.putExtra("PATTERN_BACK_BUNDLE_CLEAR", outputBundle );
         setResult(RESULT_OK,resultIntent);
         finish();
     }

     static void refreshHint(LockPatternActivity activity, PatternMode patternMode)
     {
         activity.updateHint(patternMode);
     }

     /**
      * A match with the stored pattern moves to create mode and hides the password link; a
      * mismatch uses up one try.
      */
     static void verifyPatternToModify(LockPatternActivity activity, List<PatternCell> pattern)
     {
         if (pattern != null)
         {
             activity.savedPattern = new ArrayList<>();
             activity.savedPattern.addAll(pattern);
             if (activity.encryptPattern(pattern).equals(activity.savedPatternString))
             {
                 // Old pattern confirmed, switch to drawing a new one
                 activity.lockPatternView.clearPattern();
                 activity.patternMode = PatternMode.CreatePattern;
                 activity.updateHint(activity.patternMode);
                 activity.enterPasswordView.setVisibility(View.INVISIBLE);
             }
             else
             {
                 activity.handleWrongPattern();
             }
         }
     }

     /**
      * A match with the stored pattern clears it and closes the screen at once; a mismatch uses up
      * one try.
      */
     static void verifyPatternToClear(LockPatternActivity activity, List<PatternCell> pattern)
     {
         if (pattern != null)
         {
             activity.savedPattern = new ArrayList<>();
             activity.savedPattern.addAll(pattern);
             if (activity.encryptPattern(pattern).equals(activity.savedPatternString))
             {
                 activity.clearPattern();
             }
             else
             {
                 activity.handleWrongPattern();
             }
         }
     }

     /**
      * Starting from 3, the first miss leaves 2 and the "twice" hint and the second leaves 1 and
      * "once". The third reaches 0, which opens the dialog with the three-tries title and resets
      * the count to 3.
      */
     private void handleWrongPattern()
     {
         lockPatternView.setDisplayMode(DisplayMode.Wrong);
         remainingAttempts--;
         switch (remainingAttempts)
         {
           case 0:
               // Too many failures: ask for the password and reset the counter
               showPasswordDialog(true);
               remainingAttempts = 3;
               infoText.setText(R.string.alp_msg_draw_old_pattern);
               lockPatternView.clearPattern();
               break;

           case 1:
               infoText.setText(R.string.alp_pattern_allow_once);
               lockPatternView.clearPattern();
               break;

           case 2:
               infoText.setText(R.string.alp_pattern_allow_twice);
               lockPatternView.clearPattern();
               break;

           default:
               break;
         }
     }
    
     /**
      * Rebuilds the layout for the new size; the pattern being drawn is kept, but the try counter
      * restarts.
      */
     @Override
     public void onConfigurationChanged(Configuration config)
     {
         super.onConfigurationChanged(config);
         setupLayout();
    
     }

     /**
      * patternMode first comes from the serializable extra, then is overwritten from the int
      * "PatternMode" whenever any extras exist. A missing key reads as 0, so it becomes
      * CreatePattern, while values outside 0 to 2 keep the serializable value.
      */
     @Override
     public void onCreate(Bundle paramBundle)
     {
         super.onCreate(paramBundle);
         
         Intent intent = getIntent();

         if (intent != null )
         {
             Serializable serializableExtra = intent.getSerializableExtra(patternTypeExtraKey);

             patternMode = (PatternMode) serializableExtra;

             // Same intent as above; the password, saved flag and encrypted pattern come from its
             // extras.
             Intent intentinputPassword = getIntent();

             if (intentinputPassword != null )
             {
                 inputPassword = intentinputPassword.getStringExtra("OUTPUT_ID_USER_PASSWORD");
                 rememberPattern = intentinputPassword.getIntExtra("OUTPUT_ID_USER_REMEBER_PATTERN",0);
                 savedPatternString = intentinputPassword.getStringExtra("OUTPUT_ID_USER_PATTERN" );
                 Bundle intentBundleObject =  intentinputPassword.getExtras();

                 if (null != intentBundleObject)
                 {
                     mode = intentBundleObject.getInt("PatternMode", 0);

                     switch (mode)
                     {
                       case 0:
                           patternMode =PatternMode.CreatePattern;
                           break;

                       case 1:
                           patternMode =PatternMode.ModifyPattern;
                           break;

                       case 2:
                           patternMode =PatternMode.ClearPattern;
                           break;

                       default:
                           break;
                     }
                 }
             }
             setupLayout();
         }
     }

     /**
      * Builds a custom action bar sized from its height and the screen width. With a 168 px bar,
      * vertical padding is (int) 30.744 = 30 and icon padding (int) 8.4 = 8, and at 1080 px the
      * exit icon is 162 px wide.
      */
     @Override
     public boolean onCreateOptionsMenu(Menu menu)
     {
         ActionBar actionBar = getActionBar();
         actionBar.setCustomView(getLayoutInflater().inflate(R.layout.userpattern_menu, null));
         actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

         Rect rect = new Rect ();
    
         if (null != rect)
         {
             Window mywindow = getWindow();
             View myview = mywindow.getDecorView();
             
             myview.getWindowVisibleDisplayFrame(rect);
             screenWidth = rect.width();

             RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.userpattern_menu);
             menuLayout.setPadding(0, (int) (actionBar.getHeight() * menuVerticalPaddingRatio),0,
                 (int) (actionBar.getHeight() * menuVerticalPaddingRatio));
    
             ImageView exitView = (ImageView) findViewById(R.id.user_menu_exit);
             ViewGroup.LayoutParams params = exitView.getLayoutParams();
             params.width = (int) (0.15f * screenWidth);
             exitView.setLayoutParams(params);
    
             exitView.setPadding((int) (screenWidth * menuHorizontalPaddingRatio), 
                 (int) (actionBar.getHeight() * menuIconPaddingRatio),
                 (int) (screenWidth * menuHorizontalPaddingRatio), 
                 (int) (actionBar.getHeight() * menuIconPaddingRatio));

             exitView.setOnTouchListener(new MenuExitTouchListener(this,exitView));

             TextView patternText = (TextView) findViewById(R.id.user_menu_text);
             patternText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * screenWidth);
    
             // Kept in a field so verifyPatternToModify can hide it once the old pattern is
             // confirmed.
             enterPasswordView = (TextView) findViewById(R.id.user_enter_password);
             enterPasswordView.setPadding(0, 0, (int) (screenWidth * menuHorizontalPaddingRatio), 0);
             enterPasswordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * screenWidth);
             enterPasswordView.setOnTouchListener(new EnterPasswordTouchListener(this));
    
             // The enter-password link appears only in modify and clear modes, where the old
             // pattern must be checked.
             switch (mode)
             {
               case 0:
                   enterPasswordView.setVisibility(View.INVISIBLE);
                   break;
    
               case 1:
                   enterPasswordView.setVisibility(View.VISIBLE);
                   break;
    
               case 2:
                   enterPasswordView.setVisibility(View.VISIBLE);
                   break;
    
               default:
                   break;
             }

         }

         return true;
     }
 }
