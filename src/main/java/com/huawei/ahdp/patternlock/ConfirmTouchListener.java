/*
 * Checks the typed password when the finger lifts: the text goes through
 * LockPatternActivity.convertPassword and must equal activity.inputPassword. On a match the dialog
 * closes. In clear mode the stored pattern is cleared; in any other mode the grid is emptied and
 * the mode switches to create, so the next drawing sets the new pattern.
 */
package com.huawei.ahdp.patternlock;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.ctworkspace.R;

/**
 * OK of the password dialog: the connection's password goes on as the right pattern would (clear
 * clears, modify asks for the new pattern); a wrong one is refused and the dialog stays.
 */
final class ConfirmTouchListener implements View.OnTouchListener
{
    private LockPatternActivity activity;
    private Button button;
    private EditText passwordEdit;

    ConfirmTouchListener(LockPatternActivity activity, Button button, EditText passwordEdit)
    {
        this.activity = activity;
        this.button = button;
        this.passwordEdit = passwordEdit;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Drawn pressed only while the finger is down; moves and lifts release it.
        button.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
        if (event.getAction() != MotionEvent.ACTION_UP)
        {
            // Touches other than the lift are consumed without checking anything.
            return true;
        }
        String typed = LockPatternActivity.convertPassword(activity, passwordEdit.getText().toString());
        if (!typed.equals(activity.inputPassword))
        {
            // On a mismatch the field is emptied for another try and the dialog stays open.
            passwordEdit.setText("");
            Toast.makeText(activity, R.string.alp_password_wrong, Toast.LENGTH_SHORT).show();
            return true;
        }
        activity.passwordDialog.dismiss();
        if (activity.patternMode == PatternMode.ClearPattern)
        {
            activity.clearPattern();
        }
        else
        {
            activity.lockPatternView.clearPattern();
            activity.patternMode = PatternMode.CreatePattern;
            LockPatternActivity.refreshHint(activity, activity.patternMode);
            // The enter-password link is hidden once the password has been accepted.
            activity.enterPasswordView.setVisibility(View.INVISIBLE);
        }
        return true;
    }
}
